/*
 * Adapter that checks only the row whose position equals selectedPosition. Every item must be a
 * TextSelectionItem, or the cast in getView throws.
 */
package com.welvelix.common.ui.thinklist;

import android.view.View;
import android.view.ViewGroup;

import java.util.List;

public final class SingleChoiceAdapter extends ThinkAdapter {
    /**
     * A change here takes effect only on the next getView pass, such as after notifyDataChanged,
     * and a value outside the item range checks no row.
     */
    public int selectedPosition;

    public SingleChoiceAdapter(List<ThinkListItem> thinkListItems, int initialSelectedPosition) {
        super(thinkListItems);
        this.selectedPosition = initialSelectedPosition;
    }

    @Override
    public final ThinkListItem getView(int position, View recycleView, ViewGroup parent) {
        TextSelectionItem textSelectionItem = (TextSelectionItem) super.getView(position, recycleView, parent);
        textSelectionItem.setChecked(position == this.selectedPosition);
        return textSelectionItem;
    }
}
