/*
 * Shows a key text and a value text in one list row, with optional colour for the key and optional
 * colour, size and bold style for the value. The setters only store values, and bind copies them
 * onto the inflated text views. ThinkAdapter.getView calls bind on each refresh, so a change
 * appears after the owning list next refreshes.
 */
package com.welvelix.common.ui.thinklist;

import android.content.Context;
import android.graphics.Typeface;
import android.util.TypedValue;
import android.widget.TextView;

import com.welvelix.common.ui.ResourceIds.LayoutIds;
import com.welvelix.common.ui.ResourceIds.ViewIds;

public final class KeyValueItem extends ThinkIconItem {
    private String key;
    private String value;
    /**
     * For both colours and the value size, 0 means keep the layout's own setting, because bind
     * applies each one only when it is non-zero.
     */
    private int keyTextColor = 0;
    private int valueTextColor = 0;
    private float valueTextSize = 0;
    private boolean valueTextBold = false;

    public KeyValueItem(Context context, String key, String value) {
        super(context, 0);
        this.key = key;
        this.value = value;
    }

    @Override
    protected final int getLayout() {
        return LayoutIds.th_thinklist_item_view_text_key_value;
    }

    @Override
    protected final void bind() {
        super.bind();

        TextView tv = (TextView)findViewById(ViewIds.th_tv_list_item_text_key);
        tv.setText(key);
        if (keyTextColor != 0) {
            tv.setTextColor(keyTextColor);
        }

        tv = (TextView) findViewById(ViewIds.th_tv_list_item_text_value);
        tv.setText(value);
        if (valueTextColor != 0) {
            tv.setTextColor(valueTextColor);
        }
        if (valueTextSize != 0) {
            // The size is read as density-independent pixels, so 14 gives 14dp scaled to the
            // screen density.
            tv.setTextSize(TypedValue.COMPLEX_UNIT_DIP, valueTextSize);
        }
        if (valueTextBold) {
            // Passing the current typeface keeps its family and only adds the bold style.
            Typeface old = tv.getTypeface();
            tv.setTypeface(old, Typeface.BOLD);
        }
    }

    public final void setKeyTextColor(int color) {
        keyTextColor = color;
    }

    public final void setValueTextColor(int color) {
        valueTextColor = color;
    }
    
    public final void setValueTextBold(boolean bold) {
        valueTextBold = bold;
    }

    /**
     * 设置value文本的大小
     * 
     * @param sizeInDip
     */
    public final void setValueTextSizeInDip(float sizeInDip) {
        valueTextSize = sizeInDip;
    }

    public final void setKey(String key) {
        this.key = key;
    }

    public final void setValue(String value) {
        this.value = value;
    }
}
