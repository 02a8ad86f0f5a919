/*
 * Inflates a switch made of a sliding holder view over two background views and prepares the
 * animations that move the holder. The animators and views are package-visible so that ToggleItem
 * can drive them directly: it starts onAnimator or offAnimator together with crossFade, and on
 * older platforms it moves the holder itself. The animators exist only from API level 12, so
 * callers must check the version before using them.
 */
package com.welvelix.common.ui.thinklist;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

import com.welvelix.common.DisplayUtils;
import com.welvelix.common.ui.ResourceIds.LayoutIds;
import com.welvelix.common.ui.ResourceIds.ViewIds;

/**
 * A two-state switch. The holder slides between x=0 and x=the knob's travel while the on and
 * off backgrounds cross-fade.
 */
public class ThinkToggleButton extends FrameLayout {
    /* package */ ValueAnimator onAnimator;
    /* package */ValueAnimator offAnimator;
    /* package */View bgOnView;
    /* package */View bgOffView;
    /* package */View holderView;
    
    public ThinkToggleButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews(context);
    }

    public ThinkToggleButton(Context context) {
        super(context);
        initViews(context);
    }
    
    private void initViews(Context context) {
        LayoutInflater layoutInflater = (LayoutInflater) context.getSystemService(
                Context.LAYOUT_INFLATER_SERVICE);
        layoutInflater.inflate(LayoutIds.th_toggle_button, this);
        
        bgOnView = findViewById(ViewIds.v_bg_on);
        bgOffView = findViewById(ViewIds.v_bg_off);
        holderView = this.findViewById(ViewIds.v_holder);
        
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR1) {
            // Each animator moves the holder's x over 150 ms between 0 and the distance
            // DisplayUtils.dipToPixels returns for this context, and offAnimator runs that range
            // in reverse.
            offAnimator = ObjectAnimator.ofFloat(holderView, "x",
                    new float[] {DisplayUtils.dipToPixels(getContext()), 0}).setDuration(150);
            onAnimator = ObjectAnimator.ofFloat(holderView, "x",
                    new float[] {0, DisplayUtils.dipToPixels(getContext())}).setDuration(150);
        }
    }
    
    @TargetApi(Build.VERSION_CODES.HONEYCOMB_MR1)
    /* package */ final void crossFade(final View hideView, final View showView, final AnimationEndCallback callback) {
        // The incoming view starts fully transparent and is made visible before it fades in, so it
        // never flashes at full opacity.
        showView.setAlpha(0f);
        showView.setVisibility(View.VISIBLE);
        
        showView.animate()
                .alpha(1f)
                .setDuration(150)
                .setListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        showView.setVisibility(View.VISIBLE);
                    }
                });
        
        // The outgoing view fades to 0 and is then set to GONE, and it is left at alpha 0, which
        // ToggleItem's instant path later resets. The callback fires only when this fade ends, so
        // it runs once, after the 150 ms that both fades share.
        hideView.animate()
                .alpha(0f)
                .setDuration(150)
                .setListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        hideView.setVisibility(View.GONE);
                        if (callback != null) {
                            callback.onAnimationEnd();
                        }
                    }
                });
    }
    
    protected interface AnimationEndCallback {
        public void onAnimationEnd();
    }
}
