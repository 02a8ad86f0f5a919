/*
 * Asks for a QQ number in a dialog and turns a valid one into an "@qq.com" address. newInstance
 * stores a starting address in the fragment arguments. onCreateDialog reads it back, pre-fills the
 * number when the address is digits followed by "@qq.com", and wires up the input field, the error
 * label and the buttons. The OK button's handler is attached only after the dialog is shown, so
 * the handler can check the input and keep the dialog open until a number passes. The finished
 * address then goes to the hosting activity.
 */
package com.welvelix.smslocker.emaildialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import com.welvelix.common.ui.DialogBuilder;
import com.welvelix.smslocker.R;

public final class QqEmailDialog extends DialogFragment {
    
    public static interface OnEmailSetListener {
        void onEmailSet(String email);
    }

    /**
     * True only when Long.parseLong accepts the whole string. It therefore takes an optional
     * leading sign and rejects empty text, spaces, decimals and values outside the long range; a
     * null input throws inside the try and gives false.
     */
    private static boolean isNumeric(final String s) {
        boolean result = false;
        try {
            Long.parseLong(s);
            result = true;
        } catch (final Exception e) {
            // ignore e
        }
        return result;
    }

    /**
     * The address goes into the arguments bundle rather than a field, so it is still there when
     * the fragment is recreated; null is allowed and leaves the field empty.
     */
    public static QqEmailDialog newInstance(final String emailAddress) {
        final QqEmailDialog fragment = new QqEmailDialog();
        final Bundle bundle = new Bundle();
        bundle.putString("EMAIL_ADDRESS", emailAddress);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        final String emailAddress = getArguments().getString("EMAIL_ADDRESS");
        String qqNumber = null;
        if (emailAddress != null && emailAddress.endsWith("@qq.com") && emailAddress.length() > 7) {
            qqNumber = emailAddress.substring(0, emailAddress.indexOf("@qq.com"));
        }

        final View view = View.inflate(getActivity(), R.layout.dialog_no_email_address, null);
        final EditText editText = (EditText) view.findViewById(R.id.et_qq_number);
        if (qqNumber != null && isNumeric(qqNumber)) {
            editText.setText(qqNumber);
        }

        final TextView textView = (TextView) view.findViewById(R.id.tv_error_message);
        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(final CharSequence s, final int start, final int before, final int count) {
            }

            @Override
            public void beforeTextChanged(final CharSequence s, final int start, final int count, final int after) {
            }

            @Override
            public void afterTextChanged(final Editable s) {
                // Any edit hides the error label, so an old format warning never stays under new
                // text.
                textView.setVisibility(View.GONE);
            }
        });

        final DialogBuilder builder = new DialogBuilder(getActivity()).setTitle(R.string.dialog_title_no_email_address);
        builder.contentView = view;
        final Dialog dialog = builder.setPositiveButton(R.string.btn_ok, null).setNegativeButton(R.string.btn_cancel, null).create();

        // Replacing the positive button's click listener after show means a click runs only this
        // code. Empty or non-numeric input therefore leaves the dialog open, and only the valid
        // branch dismisses it.
        dialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialogInterface) {
                ((AlertDialog) dialogInterface).getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        final String number = editText.getText().toString();
                        if (TextUtils.isEmpty(number)) {
                            // Empty input shakes the field instead of showing a message.
                            final Animation animation = AnimationUtils.loadAnimation(getActivity(), R.anim.shake);
                            editText.startAnimation(animation);
                        } else if (!isNumeric(number)) {
                            textView.setVisibility(View.VISIBLE);
                            textView.setText(R.string.dialog_text_incorrect_qq_number_format);
                        } else {
                            final String qqEmailAddress = number + "@qq.com";
                            // The address is delivered only when getActivity() implements
                            // OnEmailSetListener; otherwise it is accepted without being passed
                            // on.
                            if (getActivity() instanceof OnEmailSetListener) {
                                ((OnEmailSetListener) getActivity()).onEmailSet(qqEmailAddress);
                            }
                            QqEmailDialog.this.dismiss();
                        }
                    }
                });

                // Asks for the soft keyboard on the number field once the dialog is visible.
                final InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.showSoftInput(editText, InputMethodManager.SHOW_IMPLICIT);
            }
        });

        return dialog;
    }

}
