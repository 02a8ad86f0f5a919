/*
 * Builds and redraws an activity's title bar: a left button, a title text and up to two right
 * action buttons, with a popup menu for extra actions. The Builder sets fields on a new instance,
 * and build() looks up the bar's views by ID and then calls refresh(). refresh() reads the shared
 * fields (mode, showBack, title and the two item lists) and rewrites the views' text, icons,
 * listeners and visibility. It must run after the views are found, and it can run again after
 * fields change; the close button in alternate mode switches the mode back and calls it itself.
 */
package com.welvelix.common.ui;

import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.welvelix.common.UiUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Holds the view references and display state; instances are created only through Builder because
 * the constructor is private.
 */
public final class TitleBar {
    FragmentActivity activity;
    private View customView;
    /**
     * Selects which item list refresh() shows and what the left button does: DEFAULT uses items,
     * while ALTERNATE uses alternateItems and turns the left button into a close button.
     */
    int mode = Mode.DEFAULT;
    /**
     * When true and mode is DEFAULT, refresh() shows the left button as a back button; otherwise
     * in DEFAULT mode the left button is hidden.
     */
    boolean showBack = false;
    public String title;
    /**
     * Menu items for DEFAULT mode; only entries with visible set are laid out, and a null list is
     * treated as empty.
     */
    private List<MenuItem> items;
    private List<MenuItem> alternateItems;
    TextUtils.TruncateAt ellipsize = TextUtils.TruncateAt.END;
    /**
     * Click handler for the back button; if it is still null when refresh() shows the back button,
     * it is filled with one that finishes the activity.
     */
    public View.OnClickListener backClickListener;
    /**
     * Called after the close button in ALTERNATE mode has switched the bar back to DEFAULT and
     * refreshed it.
     */
    View.OnClickListener leftClickListener;
    ImageButton leftButton;
    ImageButton rightButton;
    ImageButton rightButton2;
    ProgressBar progressBar;
    TextView titleView;
    /**
     * The popup menu currently shown, or null; a click on a menu row dismisses it and clears this
     * field.
     */
    PopupWindow popupWindow;

    private TitleBar(FragmentActivity activity) {
        this.activity = activity;
        customView = null;
    }


    public static final class Style {
        public static final int FIRST = 1;
        public static final int SECOND = 2;
        public static final int THIRD = 3;
        private static final int[] VALUES = new int[]{1, 2, 3};
    }

    public static final class Mode {
        public static final int DEFAULT = 1;
        public static final int ALTERNATE = 2;
        private static final int[] VALUES = new int[]{1, 2};
    }

    /**
     * Describes one action: an icon, a label string resource used for the long-press toast and the
     * popup row, and flags that decide whether it is laid out and whether a highlight dot is
     * shown.
     */
    public static final class MenuItem {
        View.OnClickListener clickListener;
        public int iconRes;
        public int textRes;
        public boolean visible = true;
        public boolean highlighted;
        public int style = Style.FIRST;
    }

    /**
     * Rebuilds the bar from the current fields. Both right buttons and their dots are hidden
     * first, then the visible items are assigned. One item goes to rightButton, and two go to
     * rightButton2 and then rightButton in list order. With three or more, the first goes on
     * rightButton2 and rightButton becomes a "more" button for the rest. Finally the left button
     * is set for the current mode.
     */
    public final void refresh() {
        titleView.setText(title);
        // Text size and padding are applied only when the title goes from GONE to VISIBLE, so a
        // later change of mode or showBack does not resize a title that is already visible.
        if (titleView.getVisibility() == View.GONE) {
            titleView.setVisibility(View.VISIBLE);
            // With no left button, the title gets a left padding of 10 dp (for example 20 px at
            // density 2.0) and the second text size.
            if (mode == Mode.DEFAULT && !showBack) {
                titleView.setPadding((int) (activity.getResources().getDisplayMetrics().density * 10.0f), 0, 0, 0);
                titleView.setTextSize(TypedValue.COMPLEX_UNIT_PX, activity.getResources().getDimensionPixelSize(ResourceIds.DimenIds.title_bar_title_text_size_2));
            } else {
                titleView.setTextSize(TypedValue.COMPLEX_UNIT_PX, activity.getResources().getDimensionPixelSize(ResourceIds.DimenIds.title_bar_title_text_size));
            }
        }
        // Starting from a hidden state means that with zero visible items both right buttons stay
        // hidden.
        rightButton.setVisibility(View.GONE);
        rightButton2.setVisibility(View.GONE);
        // The highlight dots are optional in the layout, so each use is null-checked.
        ImageView ivHighlightDot = (ImageView) findView(ResourceIds.ViewIds.iv_right_button_highlight_dot);
        ImageView ivRight2HighlightDot = (ImageView) findView(ResourceIds.ViewIds.iv_right_button_highlight_dot_2);
        if (ivHighlightDot != null) {
            ivHighlightDot.setVisibility(View.GONE);
        }
        if (ivRight2HighlightDot != null) {
            ivRight2HighlightDot.setVisibility(View.GONE);
        }
        // In ALTERNATE mode, a null alternateItems list leaves the right buttons hidden.
        List<MenuItem> list = mode == Mode.ALTERNATE ? alternateItems : items;
        List<MenuItem> visibleItems = new ArrayList<>();
        if (list != null) {
            for (MenuItem item : list) {
                if (item.visible) {
                    visibleItems.add(item);
                }
            }
        }
        if (visibleItems.size() > 0) {
            if (visibleItems.size() == 1) {
                bindButton(rightButton, visibleItems.get(0));
                if(rightButton.getVisibility() == View.GONE){
                    rightButton.setVisibility(View.VISIBLE);
                }
                if(rightButton2.getVisibility() == View.VISIBLE){
                    rightButton2.setVisibility(View.GONE);
                }

                if (ivHighlightDot != null) {
                    ivHighlightDot.setVisibility(visibleItems.get(0).highlighted ? View.VISIBLE : View.GONE);
                }
            } else {
                if (visibleItems.size() == 2) {
                    bindButton(rightButton2, visibleItems.get(0));
                    bindButton(rightButton, visibleItems.get(1));
                    if (ivHighlightDot != null) {
                        ivHighlightDot.setVisibility(visibleItems.get(1).highlighted ? View.VISIBLE : View.GONE);
                    }
                    if (ivRight2HighlightDot != null) {
                        ivRight2HighlightDot.setVisibility(visibleItems.get(0).highlighted ? View.VISIBLE : View.GONE);
                    }
                } else {
                    // For example, with four visible items A, B, C and D, A goes on rightButton2
                    // and rightButton opens a popup listing B, C and D.
                    bindButton(rightButton2, visibleItems.get(0));
                    if (ivRight2HighlightDot != null) {
                        ivRight2HighlightDot.setVisibility(visibleItems.get(0).highlighted ? View.VISIBLE : View.GONE);
                    }
                    // All items after the first go into the "more" popup menu
                    final List<MenuItem> moreItems = new ArrayList<>(visibleItems);
                    // Removing index 0 leaves only the items after the one already placed on
                    // rightButton2.
                    moreItems.remove(0);
                    ImageButton moreButton = rightButton;
                    moreButton.setImageResource(ResourceIds.DrawableIds.th_ic_action_more);
                    // The popup content is built anew on every click from the moreItems captured
                    // during this refresh.
                    moreButton.setOnClickListener(new View.OnClickListener(){
                        public final void onClick(View view) {
                            final TitleBar titleBar = TitleBar.this;
                            final LinearLayout popView = (LinearLayout) View.inflate(activity, ResourceIds.LayoutIds.th_popup_actionbar, null);
                            // Clears any children that the inflated layout brings, so the popup
                            // holds only the rows added below.
                            popView.removeAllViewsInLayout();
                            for (int i = 0; i < moreItems.size(); i++) {
                                final MenuItem item = moreItems.get(i);
                                // A divider goes before every row but the first, so n rows get n -
                                // 1 dividers.
                                if (i > 0) {
                                    View divider = new View(activity);
                                    divider.setBackgroundColor(Color.parseColor("#ffd7d7d7"));
                                    divider.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, activity.getResources().getDimensionPixelSize(ResourceIds.DimenIds.th_list_item_divider_height)));
                                    popView.addView(divider);
                                }
                                LinearLayout menuItemView = (LinearLayout) View.inflate(activity, ResourceIds.LayoutIds.th_popup_action_menu_item, null);
                                ImageView iconImageView = (ImageView) menuItemView.findViewById(ResourceIds.ViewIds.iv_menu_item_icon);
                                iconImageView.setImageResource(item.iconRes);
                                iconImageView.setColorFilter(activity.getResources().getColor(ResourceIds.ColorIds.th_menu_front_color));
                                ((TextView) menuItemView.findViewById(ResourceIds.ViewIds.tv_menu_item_name)).setText(item.textRes);
                                menuItemView.setOnClickListener(new View.OnClickListener(){
                                    public final void onClick(final View view) {
                                        // The item's listener runs first; the dismissal is posted
                                        // with a 10 ms delay, so it happens after this click
                                        // handler returns.
                                        item.clickListener.onClick(view);
                                        view.postDelayed(new Runnable() {
                                            public final void run() {
                                                final TitleBar titleBar = TitleBar.this;

                                                if (titleBar.popupWindow != null) {
                                                    titleBar.popupWindow.dismiss();
                                                    titleBar.popupWindow = null;
                                                }
                                            }
                                        }, 10);
                                    }
                                });
                                if (item.highlighted) {
                                    menuItemView.findViewById(ResourceIds.ViewIds.iv_highlight_dot).setVisibility(View.VISIBLE);
                                }
                                popView.addView(menuItemView);
                            }
                            // Measuring with unspecified specs gives the width the rows need, and
                            // the popup uses that width.
                            popView.measure(0, 0);
                            int popupWidth = popView.getMeasuredWidth();
                            titleBar.popupWindow = new PopupWindow(popView, popupWidth, ViewGroup.LayoutParams.WRAP_CONTENT);
                            // A background drawable is set so that, with outside touches enabled
                            // below, a touch outside the popup can dismiss it.
                            titleBar.popupWindow.setBackgroundDrawable(new BitmapDrawable());
                            int offsetX = activity.getResources().getDimensionPixelOffset(ResourceIds.DimenIds.th_menu_right_margin);
                            // Offsets are negated, moving the popup left by the right margin and
                            // up by the top margin. The gravity overload only exists from API 19.
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                                titleBar.popupWindow.showAsDropDown(view, -1 * offsetX, activity.getResources().getDimensionPixelOffset(ResourceIds.DimenIds.th_menu_top_margin) * -1, Gravity.BOTTOM | Gravity.RIGHT);
                            } else {
                                titleBar.popupWindow.showAsDropDown(view, -1 * offsetX, activity.getResources().getDimensionPixelOffset(ResourceIds.DimenIds.th_menu_top_margin) * -1);
                            }
                            // These flags change after the popup is already showing, so update()
                            // is called to apply them.
                            titleBar.popupWindow.setFocusable(true);
                            titleBar.popupWindow.setTouchable(true);
                            titleBar.popupWindow.setOutsideTouchable(true);
                            titleBar.popupWindow.update();
                        }
                    });
                    // The more button gets its own long-press label in place of any item's label.
                    setLongClickToast(moreButton, ResourceIds.StringIds.th_btn_more);
                    // The more button's dot is shown if any item in the popup is highlighted; for
                    // example, if only C among B, C and D is highlighted, the dot still shows.
                    boolean hasMoreItemHighlighted = false;
                    for (MenuItem menuItem : moreItems) {
                        if(menuItem.highlighted)
                            hasMoreItemHighlighted = true;
                    }
                    if (ivHighlightDot != null) {
                        ivHighlightDot.setVisibility(hasMoreItemHighlighted ? View.VISIBLE : View.GONE);
                    }

                }
                // Reached in both the two-item case and the popup case, where both right buttons
                // are used.
                if(rightButton.getVisibility() == View.GONE){
                    rightButton.setVisibility(View.VISIBLE);
                }
                if(rightButton2.getVisibility() == View.GONE){
                    rightButton2.setVisibility(View.VISIBLE);
                }

            }
        }
        // ALTERNATE takes precedence over showBack.
        if (mode == Mode.ALTERNATE) {
            leftButton.setImageResource(ResourceIds.DrawableIds.th_title_button_close);
            // The mode is reset and the bar redrawn before leftClickListener is called, so that
            // listener sees the DEFAULT layout.
            leftButton.setOnClickListener(new View.OnClickListener() {
                public final void onClick(View view) {
                    mode = Mode.DEFAULT;
                    refresh();
                    leftClickListener.onClick(view);
                }
            });
            if (leftButton.getVisibility() == View.GONE) {
                leftButton.setVisibility(View.VISIBLE);
            }
        } else if (showBack) {
            leftButton.setImageResource(ResourceIds.DrawableIds.th_title_button_back);
            // This first assignment is replaced below, once a default listener exists.
            leftButton.setOnClickListener(backClickListener);
            // Created lazily and stored, so later refresh() calls reuse the same default handler.
            if (backClickListener == null) {
                backClickListener = new View.OnClickListener() {
                    public final void onClick(View view) {
                        activity.finish();
                    }
                };
            }
            leftButton.setOnClickListener(backClickListener);
            if (leftButton.getVisibility() == View.GONE) {
                leftButton.setVisibility(View.VISIBLE);
            }
        } else if (leftButton.getVisibility() == View.VISIBLE) {
            leftButton.setVisibility(View.GONE);
        }
    }

    /**
     * Copies an item's icon and click listener onto a button, and adds its long-press toast only
     * when the label resource is positive.
     */
    private void bindButton(ImageButton imageButton, MenuItem menuItem) {
        imageButton.setImageResource(menuItem.iconRes);
        if (menuItem.textRes > 0) {
            setLongClickToast(imageButton, menuItem.textRes);
        }
        imageButton.setOnClickListener(menuItem.clickListener);
    }

    /**
     * Shows the string as a short toast placed below the button, anchored top-left.
     */
    private void setLongClickToast(ImageButton imageButton, final int textRes) {
        imageButton.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public final boolean onLongClick(View view) {
                // For example, a button at screen x 30 with an x offset dimension of 50 gives -20,
                // which is clamped to 0 to keep the toast on screen; y is the button's top plus
                // its height plus the y offset, which places the toast below the button.
                int[] location = new int[2];
                view.getLocationOnScreen(location);
                int xOff = location[0];
                int yOff = location[1];
                xOff -= activity.getResources().getDimensionPixelOffset(ResourceIds.DimenIds.th_menu_toast_offset_x);
                if (xOff < 0) {
                    xOff = 0;
                }
                yOff += view.getHeight() + activity.getResources().getDimensionPixelOffset(ResourceIds.DimenIds.th_menu_toast_offset_y);
                Toast toast = Toast.makeText(activity, activity.getString(textRes), Toast.LENGTH_SHORT);
                toast.setGravity(Gravity.TOP | Gravity.LEFT, xOff, yOff);
                toast.show();
                // Each toast shown here is reported to UiUtils.
                UiUtils.onLongClickToastShown(activity);
                // Returning true consumes the long press, so the button's click listener is not
                // also triggered.
                return true;
            }
        });
    }

    /**
     * Looks views up in customView when it is set, otherwise in the activity's content, and
     * returns null when neither exists.
     */
    final View findView(final int id) {
        if (customView != null) {
            return customView.findViewById(id);
        }
        if (activity != null) {
            return activity.findViewById(id);
        }
        return null;
    }

    /**
     * Collects settings on a new TitleBar. build() must be called once the activity's content view
     * holding the bar's views is set, because it looks those views up by ID.
     */
    public static final class Builder {
        public TitleBar titleBar;

        public Builder(FragmentActivity activity) {
            titleBar = new TitleBar(activity);
        }

        public final Builder enableBackButton() {
            titleBar.showBack = true;
            return this;
        }

        /**
         * The string is resolved at once, using the activity's resources.
         */
        public final Builder setTitle(final int titleRes) {
            titleBar.title = titleBar.activity.getString(titleRes);
            return this;
        }

        /**
         * refresh() uses titleView, rightButton, rightButton2 and leftButton without null checks,
         * so the layout must contain them; only the progress bar and the highlight dots may be
         * missing.
         */
        public final TitleBar build() {
            TitleBar titleBar = this.titleBar;
            titleBar.leftButton = (ImageButton) titleBar.findView(ResourceIds.ViewIds.th_btn_title_left_button);
            titleBar.rightButton = (ImageButton) titleBar.findView(ResourceIds.ViewIds.th_btn_title_right_button);
            titleBar.rightButton2 = (ImageButton) titleBar.findView(ResourceIds.ViewIds.th_btn_title_right_button_2);
            titleBar.progressBar = (ProgressBar) titleBar.findView(ResourceIds.ViewIds.th_progress_bar);
            // On API 21 and above, the indeterminate spinner is tinted with a fixed color using
            // SRC_IN, which keeps the drawable's shape and replaces its color.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP && titleBar.progressBar != null) {
                titleBar.progressBar.getIndeterminateDrawable().setColorFilter(Color.parseColor("#AAffffff"), PorterDuff.Mode.SRC_IN);
            }
            titleBar.titleView = (TextView) titleBar.findView(ResourceIds.ViewIds.th_tv_title);
            if (titleBar.titleView != null) {
                // ellipsize defaults to truncating at the end.
                titleBar.titleView.setEllipsize(titleBar.ellipsize);
            }
            titleBar.refresh();
            return this.titleBar;
        }
    }

}
