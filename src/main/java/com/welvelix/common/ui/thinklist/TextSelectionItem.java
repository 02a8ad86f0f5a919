/*
 * A list row with a title and a check icon, which SingleChoiceAdapter uses to mark the selected
 * entry. The title is stored so bind can restore it on each refresh, and setTitleText also updates
 * the view at once.
 */
package com.welvelix.common.ui.thinklist;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.welvelix.common.ui.ResourceIds.DrawableIds;
import com.welvelix.common.ui.ResourceIds.LayoutIds;
import com.welvelix.common.ui.ResourceIds.ViewIds;

public final class TextSelectionItem extends ThinkIconItem {
    private TextView titleView;
    private String title = null;
    private ImageView checkedIcon;

    public TextSelectionItem(Context context, String title) {
        super(context, 0);
        this.title = title;
        
        titleView = (TextView) findViewById(ViewIds.th_tv_list_item_text);
        checkedIcon = (ImageView) findViewById(ViewIds.th_iv_checked);
        // The icon is tinted once, at construction, with a fixed colour filter.
        checkedIcon.setColorFilter(0xFF9E9C99);
    }

    @Override
    protected final int getLayout() {
        return LayoutIds.th_thinklist_item_view_text_selection;
    }

    @Override
    protected final void bind() {
        super.bind();
        titleView.setText(title);
        setBackgroundResource(DrawableIds.th_list_item_select);
    }

    public final void setTitleText(String title) {
        this.title = title;
        titleView.setText(title);
    }

    public final void setChecked(boolean selected) {
        // INVISIBLE rather than GONE keeps the icon's space, so the title does not shift when the
        // check mark appears or disappears.
        checkedIcon.setVisibility(selected ? View.VISIBLE : View.INVISIBLE);
    }
}
