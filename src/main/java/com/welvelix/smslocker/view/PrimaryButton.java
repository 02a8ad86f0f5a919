/*
 * A FrameLayout that inflates the btn_primary layout into itself and switches between two looks.
 * setEnabled swaps the rl_main background and the status image to the _h and "on" drawables when
 * enabled and to the plain and "off" ones when disabled. It changes only these drawables and
 * leaves the layout's own enabled state as it was.
 */
package com.welvelix.smslocker.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.welvelix.smslocker.R;

public class PrimaryButton extends FrameLayout{


    private View mainView;
    private ImageView statusView;


    public PrimaryButton(Context context) {
        this(context, null);
    }

    public PrimaryButton(Context context,  AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflating with this as the root attaches the layout's views as children, so the
        // findViewById calls below can find them.
        inflater.inflate(R.layout.btn_primary, this);
        mainView = findViewById(R.id.rl_main);
        statusView = (ImageView)findViewById(R.id.iv_button_status);

    }

    @Override
    public void setEnabled(boolean enabled){
        if (enabled){
            mainView.setBackgroundResource(R.drawable.bg_primary_button_circle_h);
            statusView.setImageResource(R.drawable.ic_primary_button_text_on);
        }
        else {
            mainView.setBackgroundResource(R.drawable.bg_primary_button_circle);
            statusView.setImageResource(R.drawable.ic_primary_button_text_off);
        }
    }
}
