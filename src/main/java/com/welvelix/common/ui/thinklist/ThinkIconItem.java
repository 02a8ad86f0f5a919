/*
 * Base for list rows that may show an icon, a comment and a new tag, and that report taps. The
 * constructor sets the row id and looks up those views in the layout that ThinkListItem inflated.
 * bind makes the row its own click listener. onClick then passes the position stored by
 * ThinkList.refreshItems and that id to an ItemClickListener, if one is set.
 */
package com.welvelix.common.ui.thinklist;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.welvelix.common.ui.ResourceIds.ViewIds;

public abstract class ThinkIconItem extends ThinkListItem implements View.OnClickListener {
    protected TextView commentView;
    protected TextView newTagView;
    protected ImageView icon;
    protected ItemClickListener itemClickListener = null;

    public ThinkIconItem(Context context, int id) {
        super(context);
        setId(id);
        icon = (ImageView) findViewById(ViewIds.iv_tv_list_item_icon);
        commentView = (TextView) findViewById(ViewIds.th_tv_list_item_comment);
        newTagView = (TextView) findViewById(ViewIds.th_tv_new_tag);
    }

    public void setThinkItemClickListener(ItemClickListener listener) {
        itemClickListener = listener;
    }

    @Override
    protected void bind() {
        setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Only clicks on the row itself are forwarded, and subclasses that register this listener
        // on child views handle those clicks in their own onClick.
        if (v == this && itemClickListener != null) {
            itemClickListener.onItemClick(getPosition(), this.getId());
        }
    }
    
    public void setComment(CharSequence comment) {
        commentView.setText(comment);
        commentView.setVisibility(View.VISIBLE);
    }
    
    public void setIcon(int drawable) {
        icon.setImageResource(drawable);
        icon.setVisibility(View.VISIBLE);
    }

    public void setIcon(Drawable drawable) {
        icon.setImageDrawable(drawable);
        icon.setVisibility(View.VISIBLE);
    }

    public interface ItemClickListener {
        void onItemClick(int position, int id);
    }
}
