/*
 * Holds the list's item views and hands them to ThinkList one position at a time, binding each one
 * and setting its divider. ThinkList.setAdapter fills in thinkList, so notifyDataChanged can
 * rebuild the list.
 */
package com.welvelix.common.ui.thinklist;

import android.view.View;
import android.view.ViewGroup;

import java.util.LinkedList;
import java.util.List;

public class ThinkAdapter {
	protected List<ThinkListItem> items;
	ThinkList thinkList = null;
	/**
	 * Draw divider at the bottom of each item if enabled 
	 */
	private boolean dividerEnabled = true;

	public ThinkAdapter() {
		items = new LinkedList<ThinkListItem>();
	}
	
	public ThinkAdapter(List<ThinkListItem> items) {
		this.items = items;
	}

	public final int getCount() {
		return items.size();
	}

	public ThinkListItem getView(int position, View recycleView, ViewGroup parent) {
		ThinkListItem item = items.get(position);
		item.bind();
		
		// Every item except the last gets a bottom divider: with three items, positions 0 and 1
		// show one and position 2 does not.
		if (position < items.size() - 1 && dividerEnabled) {
			item.setDividerVisible(true);
		} else {
			item.setDividerVisible(false);
		}
		return item;
	}

	public final void notifyDataChanged() {
		if (thinkList != null) {
			thinkList.refreshItems();
		}
	}
}
