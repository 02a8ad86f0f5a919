/*
 * Inflates the what's-new layout and fills its list with one row per entry of contents, using a
 * SimpleAdapter keyed by a single map key. The view is then wrapped in a DialogBuilder, with the
 * version put into the title string and one OK button.
 */
package com.welvelix.smslocker;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.welvelix.common.ui.DialogBuilder;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Builds a dialog listing one row per string in contents, titled with the version.
 */
public final class WhatIsNewDialog {

	public static Dialog createWhatIsNewDialog(final Context context, String[] contents, String version) {
        LayoutInflater layoutInflater = LayoutInflater.from(context);
        View whatIsNewDialogView = layoutInflater.inflate(R.layout.th_dialog_what_is_new, null);
        ListView lvWhatIsNew = (ListView)whatIsNewDialogView.findViewById(R.id.th_lv_what_is_new);
        final String ITEM_MESSAGE = "ItemMessage";

        String[] from = { ITEM_MESSAGE };
        int[] to = { R.id.th_tv_list_item_what_is_new_content, };
        
        // Each row is a one-entry map under ITEM_MESSAGE, which the from/to arrays bind to the
        // row's text view. contents must be non-null; an empty array yields an empty list.
        List<HashMap<String, String>>data = new ArrayList<HashMap<String, String>>();
	    for (String content : contents) {
		     HashMap<String, String> map = new HashMap<String, String>();
		     map.put(ITEM_MESSAGE, content);
		     data.add(map);
	    }
	    SimpleAdapter adapter = new SimpleAdapter(context, data, R.layout.th_list_item_what_is_new, from, to);
	    adapter.setViewBinder(new SimpleAdapter.ViewBinder() {
			@Override
			public boolean setViewValue(View view, Object data, String textRepresentation) {
				// Returning false for null data lets SimpleAdapter fall back to its default
				// binding.
				if (data == null) {
					return false;
				}
				switch (view.getId()) {
				case R.id.th_tv_list_item_what_is_new_content:
					((TextView)view).setText((String)data);
					break;
				default:
					break;
				}
				// Returning true for any non-null value marks the view as bound, including views
				// the switch ignores.
				return true;
			}
	    });
        lvWhatIsNew.setAdapter(adapter);
        
        DialogBuilder dialogBuilder = new DialogBuilder(context);
        dialogBuilder.title = context.getString(R.string.th_dialog_what_is_new_title, version);
        dialogBuilder.contentView = whatIsNewDialogView;
        return dialogBuilder.setPositiveButton(R.string.th_dialog_ok, null).create();
	}
}
