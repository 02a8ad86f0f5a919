/*
 * A list row with a title and a ThinkToggleButton, whose on/off state is kept in toggled. Tapping
 * the button either flips the state at once or, when a ToggleListener is set, asks the listener
 * first and reports the new state once the switch animation ends. applyToggleState alone moves the
 * knob and swaps the backgrounds. It animates for taps, switches instantly for bind and
 * setToggleButtonEnabled, and has fallbacks for older API levels.
 */
package com.welvelix.common.ui.thinklist;

import android.content.Context;
import android.os.Build;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.welvelix.common.DisplayUtils;
import com.welvelix.common.ui.ResourceIds.LayoutIds;
import com.welvelix.common.ui.ResourceIds.ViewIds;

public final class ToggleItem extends ThinkIconItem {
    private ThinkToggleButton toggleButton;
    private boolean toggled = false;
    private ToggleListener toggleListener;
    private String title = null;
    
    public ToggleItem(Context context, int id, String title, boolean toggled) {
        super(context, id);
        
        this.title = title;
        this.toggled = toggled;
        this.toggleButton = (ThinkToggleButton) this.findViewById(ViewIds.th_toggle_button);
        // Only the toggle button is wired to onClick, and because bind does not call super.bind,
        // the row itself gets no click listener from bind.
        this.toggleButton.setOnClickListener(this);
    }

    @Override
    protected final int getLayout() {
        return LayoutIds.th_thinklist_item_view_text_toggle;
    }

    @Override
    protected final void bind() {
        ((TextView) findViewById(ViewIds.th_tv_list_item_text)).setText(this.title);
        // Each rebind shows the stored state without animation, so a list refresh does not replay
        // the switch.
        applyToggleState(false, null);
    }
    
    public final void setToggleButtonClickListener(ToggleListener listener){
        this.toggleListener = listener;
    }

    @Override
    public final void onClick(View v) {
        if (v == this.toggleButton) {
            if (this.toggleListener == null) {
                this.toggled = !this.toggled;
                applyToggleState(true, null);
            } else {
                // The listener sees the state before the flip and can refuse it by returning
                // false, which leaves everything unchanged. For example, if toggled is false and
                // the listener returns true, toggled becomes true, the on animation runs, and
                // onToggled(id, true) fires when the off background has finished fading.
                if (this.toggleListener.onToggleRequested(this.getId(), this.toggled)) {
                    this.toggled = !this.toggled;
                    applyToggleState(true, new ThinkToggleButton.AnimationEndCallback() {
                        @Override
                        public void onAnimationEnd() {
                            toggleListener.onToggled(getId(), toggled);
                        }
                    });
                }
            }
        }
    }

    private void applyToggleState(boolean animation, ThinkToggleButton.AnimationEndCallback callback) {
        if (toggled) {
            ThinkToggleButton button = this.toggleButton;
            // The animators and crossFade exist only from API 12, so below that level a tap takes
            // the instant path, where the callback runs synchronously.
            if (animation && Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR1) {
                button.onAnimator.start();
                button.crossFade(button.bgOffView, button.bgOnView, callback);
            } else {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                    button.holderView.setX(DisplayUtils.dipToPixels(button.getContext()));
                } else {
                    // Before API 11 there is no setX, so the holder is placed by gravity instead.
                    FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) button.holderView.getLayoutParams();
                    layoutParams.gravity = Gravity.RIGHT;
                    button.holderView.setLayoutParams(layoutParams);
                }
                // A finished cross-fade can leave the on background at alpha 0, so its alpha is
                // reset to 1 before it is shown.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR1) {
                    button.bgOnView.setAlpha(1.0F);
                }
                button.bgOnView.setVisibility(View.VISIBLE);
                button.bgOffView.setVisibility(View.GONE);
                if (callback != null) {
                    callback.onAnimationEnd();
                }
            }
        } else {
            ThinkToggleButton button = this.toggleButton;
            if (animation && Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR1) {
                button.offAnimator.start();
                button.crossFade(button.bgOnView, button.bgOffView, callback);
            } else {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                    button.holderView.setX(0.0F);
                } else {
                    FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) button.holderView.getLayoutParams();
                    layoutParams.gravity = Gravity.LEFT;
                    button.holderView.setLayoutParams(layoutParams);
                }
                // Restore the alpha a previous cross-fade may have left at 0
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR1) {
                    button.bgOffView.setAlpha(1.0F);
                }
                button.bgOnView.setVisibility(View.GONE);
                button.bgOffView.setVisibility(View.VISIBLE);
                if (callback != null) {
                    callback.onAnimationEnd();
                }
            }
        }
    }
    
    public final boolean getToggleButtonEnabled() {
        return toggled;
    }
    
    /**
     * Sets the state with no animation and without calling the listener.
     */
    public final void setToggleButtonEnabled(boolean enabled) {
        this.toggled = enabled;
        applyToggleState(false, null);
    }
    
    public interface ToggleListener {
        /**
         * wayToToggle is the state before the tap, and returning true allows the switch.
         */
        public boolean onToggleRequested(int itemId, boolean wayToToggle);
        
        /**
         * afterToggle is the new state, delivered after the animation ends, or at once when no
         * animation runs.
         */
        public void onToggled(int itemId, boolean afterToggle);
    }
}
