package com.welvelix.common.ui;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.widget.ListAdapter;

/**
 * Collects a dialog's title, icon, message or content view, list and buttons, and builds the
 * AlertDialog. title, message and contentView may also be set directly.
 */
public final class DialogBuilder {
    private final Context context;
    /**
     * The last write wins: setting title directly after setTitle replaces the resource text.
     */
    public CharSequence title;
    public CharSequence message;
    public View contentView;
    /**
     * 0 means no icon, and create then skips it.
     */
    private int iconRes;
    private ListAdapter adapter;
    private DialogInterface.OnClickListener adapterListener;
    private CharSequence positiveText;
    private DialogInterface.OnClickListener positiveListener;
    private CharSequence negativeText;
    private DialogInterface.OnClickListener negativeListener;

    public DialogBuilder(Context context) {
        this.context = context;
    }

    public DialogBuilder setTitle(int titleRes) {
        // The resource text is resolved now, with this context, not when create runs.
        title = context.getString(titleRes);
        return this;
    }

    public DialogBuilder setIcon(int iconRes) {
        this.iconRes = iconRes;
        return this;
    }

    public DialogBuilder setMessage(int messageRes) {
        message = context.getString(messageRes);
        return this;
    }

    public DialogBuilder setAdapter(ListAdapter adapter, DialogInterface.OnClickListener listener) {
        this.adapter = adapter;
        this.adapterListener = listener;
        return this;
    }

    /**
     * A null listener still shows the button. Tapping it just dismisses the dialog.
     */
    public DialogBuilder setPositiveButton(int textRes, DialogInterface.OnClickListener listener) {
        positiveText = context.getString(textRes);
        positiveListener = listener;
        return this;
    }

    public DialogBuilder setNegativeButton(int textRes, DialogInterface.OnClickListener listener) {
        negativeText = context.getString(textRes);
        negativeListener = listener;
        return this;
    }

    /**
     * Only the parts that were set reach AlertDialog.Builder, so unset parts keep the builder's
     * defaults. Each call builds a new dialog from the current fields.
     */
    public AlertDialog create() {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        if (title != null) {
            builder.setTitle(title);
        }
        if (iconRes != 0) {
            builder.setIcon(iconRes);
        }
        if (message != null) {
            builder.setMessage(message);
        }
        if (contentView != null) {
            builder.setView(contentView);
        }
        if (adapter != null) {
            // adapterListener may be null when only the list is to be shown.
            builder.setAdapter(adapter, adapterListener);
        }
        if (positiveText != null) {
            builder.setPositiveButton(positiveText, positiveListener);
        }
        if (negativeText != null) {
            builder.setNegativeButton(negativeText, negativeListener);
        }
        return builder.create();
    }
}
