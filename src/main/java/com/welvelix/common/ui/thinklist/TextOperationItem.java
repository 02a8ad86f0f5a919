/*
 * A tappable list row with a title, an optional value text and a highlight dot that can be shown
 * or hidden. The constructor caches those three views from the layout the superclass has already
 * inflated. Unlike KeyValueItem, the setters write straight to the views, so they take effect
 * without a list refresh. bind re-applies the stored title and the selectable background.
 */
package com.welvelix.common.ui.thinklist;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.welvelix.common.ui.ResourceIds.DrawableIds;
import com.welvelix.common.ui.ResourceIds.LayoutIds;
import com.welvelix.common.ui.ResourceIds.ViewIds;

public final class TextOperationItem extends ThinkIconItem {
    private TextView titleView;
    private TextView valueView;
    private String title = null;
    private ImageView highlightDot;
    private boolean showIcon = false;

    public TextOperationItem(Context context, int id, String title) {
        super(context, id);
        this.title = title;
        showIcon = true;

        // These lookups work here because the ThinkListItem constructor has inflated getLayout()
        // before this body runs.
        titleView = (TextView) findViewById(ViewIds.th_tv_list_item_text);
        valueView = (TextView) findViewById(ViewIds.th_tv_list_item_value);
        highlightDot = (ImageView) findViewById(ViewIds.iv_highlight_dot);
    }

    @Override
    protected final int getLayout() {
        return LayoutIds.th_thinklist_item_view_text_operation;
    }

    @Override
    protected final void bind() {
        super.bind();
        titleView.setText(title);
        setBackgroundResource(DrawableIds.th_list_item_select);
        if (!showIcon) {
            findViewById(ViewIds.th_iv_icon).setVisibility(View.GONE);
        }
    }

    public final void setTitleText(String title) {
        this.title = title;
        titleView.setText(title);
    }

    public final void setValue(CharSequence commentText) {
        // The value view becomes visible only once a value has been set.
        valueView.setText(commentText);
        valueView.setVisibility(View.VISIBLE);
    }

    public final void setValueTextColor(int color) {
        valueView.setTextColor(color);
    }

    public final void showHighlight() {
        highlightDot.setVisibility(View.VISIBLE);
    }

    public final void hideHighlight() {
        highlightDot.setVisibility(View.GONE);
    }

}
