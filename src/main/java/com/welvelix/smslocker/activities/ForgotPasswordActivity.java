/*
 * Lets the user choose how a forgotten password is recovered, either by email address or by a
 * question and answer, and stores that choice in LockerConfig. onCreate wires up the method list,
 * the edit fields and the save button. Tapping a list row updates methodChoice and swaps the
 * visible input group through showMethodLayout. Save checks the input for the current method,
 * stores it and finishes with RESULT_OK. When started with the force-set extra, going back shows a
 * dialog instead of closing, so the screen is left by saving or by leaving the app, which
 * onUserLeaveHint turns into finish.
 */
package com.welvelix.smslocker.activities;

import android.accounts.Account;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.text.Selection;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.crashlytics.android.Crashlytics;
import com.welvelix.common.ui.DialogBuilder;
import com.welvelix.common.ui.TitleBar;
import com.welvelix.common.ui.thinklist.ThinkIconItem;
import com.welvelix.common.ui.thinklist.ThinkList;
import com.welvelix.common.ui.thinklist.ThinkListItem;
import com.welvelix.common.ui.thinklist.SingleChoiceAdapter;
import com.welvelix.common.ui.thinklist.TextSelectionItem;
import com.welvelix.smslocker.DeviceUtils;
import com.welvelix.smslocker.LockerConfig;
import com.welvelix.smslocker.R;
import com.welvelix.smslocker.emaildialog.QqEmailDialog;

import java.util.LinkedList;
import java.util.List;
import java.util.Locale;

public class ForgotPasswordActivity extends BaseActivity implements QqEmailDialog.OnEmailSetListener {
    /**
     * Read from the "IntentKeyForceSet" extra. While true, both the title-bar back button and the
     * system back key show ForceSetDialogFragment instead of closing.
     */
    boolean forceSet = false;

    /**
     * Index of the selected recovery method, the same as the list row position: 0 is email and 1
     * is question and answer. It is kept across recreation and written to LockerConfig on save.
     */
    int methodChoice;
    EditText emailEdit;
    EditText questionEdit;
    EditText answerEdit;
    ViewGroup emailLayout;
    private ViewGroup questionAnswerLayout;
    private SingleChoiceAdapter methodAdapter;

    private ThinkIconItem.ItemClickListener methodClickListener = new ThinkIconItem.ItemClickListener() {
        @Override
        public final void onItemClick(int position, int id) {
            // Keeps the adapter's highlighted row, the stored choice and the visible input group
            // in step. All three use the same row position.
            methodAdapter.selectedPosition = position;
            methodAdapter.notifyDataChanged();
            methodAdapter.notifyDataChanged();

            methodChoice = position;
            showMethodLayout(position);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_retrieve_password);

        Intent intent = getIntent();
        forceSet = intent.getBooleanExtra("IntentKeyForceSet", false);

        adjustStatusBar(findViewById(R.id.v_status_bar));

        TitleBar.Builder titleBarBuilder = new TitleBar.Builder(this)
                .setTitle(R.string.title_message_forgot_password)
                .enableBackButton();
        titleBarBuilder.titleBar.backClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!forceSet) {
                    finish();
                } else {
                    ForceSetDialogFragment.newInstance().show(getSupportFragmentManager(), "forceSetDialog");
                }
            }
        };
        titleBarBuilder.build();

        TextView descriptionTextView = (TextView) findViewById(R.id.tv_description);
        // Optional text from the caller shown above the form. When it is absent or empty, the view
        // is removed from the layout rather than left blank.
        String description = getIntent().getStringExtra("IntentKeyDescription");
        if (!TextUtils.isEmpty(description)) {
            descriptionTextView.setText(description);
        } else {
            descriptionTextView.setVisibility(View.GONE);
        }

        questionEdit = (EditText) findViewById(R.id.et_question);
        answerEdit = (EditText) findViewById(R.id.et_answer);

        Button saveButton = (Button) findViewById(R.id.btn_save);
        saveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // emailEdit is assigned further down in onCreate, after this listener is
                // registered. That works because the listener only runs on a click after onCreate
                // has returned.
                boolean isSavable = false;

                if (methodChoice == 0) {
                    String email = emailEdit.getText().toString().replaceAll(" ", "");
                    emailEdit.setText(email);
                    if (!DeviceUtils.isValidEmail(email)) {
                        emailLayout.startAnimation(AnimationUtils.loadAnimation(
                                ForgotPasswordActivity.this, R.anim.shake));
                        Toast.makeText(getApplicationContext(),
                                getString(R.string.dialog_content_email_format_error),
                                Toast.LENGTH_SHORT).show();
                    } else {
                        isSavable = true;
                    }
                } else if (methodChoice == 1) {
                    // Both the question and the answer must be non-empty, and text made only of
                    // whitespace counts as content here.
                    if (!(questionEdit.getText().length() > 0 && answerEdit.getText().length() > 0)) {
                        QuestionErrorDialogFragment.newInstance().show(getSupportFragmentManager(), "incorrectQAndAFormatDialog");
                    } else {
                        isSavable = true;
                    }
                } else {
                    // Any other method value is saved without checks, and no email or question
                    // fields are written.
                    isSavable = true;
                }

                if (isSavable) {
                    // The method is stored first, then only the fields that belong to that method
                    // are written. Data for the other method stays as it was in LockerConfig.
                    LockerConfig.setPasswordRetrieveMethod(ForgotPasswordActivity.this, methodChoice);

                    if (methodChoice == 0) {
                        LockerConfig.setAuthenticationEmail(ForgotPasswordActivity.this, emailEdit.getText().toString());
                        // The same email text is also passed to Crashlytics as the user
                        // identifier.
                        Crashlytics.setUserIdentifier(emailEdit.getText().toString());
                    } else if (methodChoice == 1) {
                        LockerConfig.setPatternForgotQuestion(ForgotPasswordActivity.this, questionEdit.getText().toString());
                        LockerConfig.setPatternForgotAnswer(ForgotPasswordActivity.this, answerEdit.getText().toString());
                    }
                    // RESULT_OK is returned only on this path. Leaving by back or through
                    // onUserLeaveHint finishes without setting a result.
                    setResult(RESULT_OK);
                    finish();
                }
            }
        });

        emailEdit = (EditText) findViewById(R.id.et_email);
        emailLayout = (LinearLayout) findViewById(R.id.ll_email);
        questionAnswerLayout = (LinearLayout) findViewById(R.id.ll_question_and_answer);

        final TextView noEmailTextView = (TextView) findViewById(R.id.tv_no_email);

        // Region: configured value, else network country, else SIM country, else locale country
        Context applicationContext = getApplicationContext();
        String region;
        // The LockerConfig override wins whenever it is non-empty; otherwise each telephony source
        // is tried in turn. Example: an empty network ISO and a SIM ISO of "cn" give region "cn",
        // which the case-insensitive check below treats as "CN".
        if (!TextUtils.isEmpty(LockerConfig.getFakeRegion(applicationContext))) {
            region = LockerConfig.getFakeRegion(applicationContext);
        } else {
            TelephonyManager telephonyManager = (TelephonyManager) applicationContext.getSystemService(Context.TELEPHONY_SERVICE);
            region = telephonyManager.getNetworkCountryIso();
            if (TextUtils.isEmpty(region)) {
                region = telephonyManager.getSimCountryIso();
                if (TextUtils.isEmpty(region)) {
                    region = Locale.getDefault().getCountry();
                }
            }
        }

        // The no-email link is offered only for region CN and only when no authentication email
        // has been stored yet. An address typed into the field but not saved does not count.
        if (region.equalsIgnoreCase("CN")
                && TextUtils.isEmpty(LockerConfig.getAuthenticationEmail(this))) {
            noEmailTextView.setMovementMethod(LinkMovementMethod.getInstance());
            final SpannableString text = new SpannableString(getString(R.string.no_email_address));
            ClickableSpan clickableSpan = new ClickableSpan() {

                @Override
                public void onClick(View widget) {
                    // The dialog opens prefilled with the current field text. Its result comes
                    // back through onEmailSet.
                    QqEmailDialog.newInstance(emailEdit.getText().toString()).show(getSupportFragmentManager(), "NoEmailAddressDialogFragment");
                    // Collapses the selection that the tap leaves on the span, so the link text
                    // does not stay highlighted. The view shows its own copy of the text.
                    Selection.setSelection((android.text.Spannable) noEmailTextView.getText(), 0);
                }

            };
            // The span covers the whole string, so a tap anywhere on the text opens the dialog.
            text.setSpan(clickableSpan, 0, text.length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);
            noEmailTextView.setText(text);
            noEmailTextView.setVisibility(View.VISIBLE);
        } else {
            noEmailTextView.setVisibility(View.GONE);
        }


        // On recreation only the method index comes from the bundle. The edit fields are not
        // reloaded from LockerConfig, so their current text is not overwritten.
        if (savedInstanceState != null) {
            methodChoice = savedInstanceState.getInt("MethodChoice");
        } else {
            String email = LockerConfig.getAuthenticationEmail(this);
            if (!TextUtils.isEmpty(email)) {
                emailEdit.setText(email);
            } else {
                // With no stored email, the first Google account name is offered as a default. If
                // getGoogleAccounts returns null or an empty array, the field stays empty.
                Account[] accounts = DeviceUtils.getGoogleAccounts(this);
                if (accounts != null && accounts.length > 0) {
                    emailEdit.setText(accounts[0].name);
                }
            }

            questionEdit.setText(LockerConfig.getPatternForgotQuestion(this));
            answerEdit.setText(LockerConfig.getPatternForgotAnswer(this));
            methodChoice = LockerConfig.getPasswordRetrieveMethod(this);
        }


        List<ThinkListItem> thinkListItemList = new LinkedList<ThinkListItem>();

        TextSelectionItem emailItem = new TextSelectionItem(this, getString(R.string.item_text_email_authentication));
        emailItem.setThinkItemClickListener(methodClickListener);
        thinkListItemList.add(emailItem);

        TextSelectionItem qaItem = new TextSelectionItem(this, getString(R.string.item_text_question_and_answer));
        qaItem.setThinkItemClickListener(methodClickListener);
        thinkListItemList.add(qaItem);

        ThinkList thinkList = (ThinkList) findViewById(R.id.tlv_find_back_method);
        // The adapter starts with the restored or stored method selected, so the highlighted row
        // matches the layout that showMethodLayout shows just after.
        methodAdapter = new SingleChoiceAdapter(thinkListItemList, methodChoice);
        thinkList.setAdapter(methodAdapter);

        showMethodLayout(methodChoice);
    }

    /**
     * Hides both groups first so that at most one is visible. A value other than 0 or 1 leaves
     * both hidden; a stored method of 2, for example, shows neither group.
     */
    private void showMethodLayout(int methodChoice) {
        emailLayout.setVisibility(View.GONE);
        questionAnswerLayout.setVisibility(View.GONE);
        if (methodChoice == 0) {
            emailLayout.setVisibility(View.VISIBLE);
        } else if (methodChoice == 1) {
            questionAnswerLayout.setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        // Paired with the "MethodChoice" read in onCreate.
        outState.putInt("MethodChoice", methodChoice);
    }

    @Override
    public void onBackPressed() {
        if (!forceSet) {
            super.onBackPressed();
        } else {
            ForceSetDialogFragment.newInstance().show(getSupportFragmentManager(), "forceSetDialog");
        }
    }

    @Override
    public void onUserLeaveHint() {
        // Closes the screen whenever the user leaves it for another task, such as by pressing
        // home, without saving or setting a result.
        finish();
    }

    /**
     * Callback from QqEmailDialog. A null email leaves the field unchanged.
     */
    @Override
    public final void onEmailSet(String email) {
        if (email != null) {
            emailEdit.setText(email);
        }
    }

    /**
     * Shown when the question or the answer is empty on save. Its OK button only closes the
     * dialog, so the user can correct the fields.
     */
    public static final class QuestionErrorDialogFragment extends android.support.v4.app.DialogFragment {
        public static QuestionErrorDialogFragment newInstance() {
            return new QuestionErrorDialogFragment();
        }

        @Override
        public final Dialog onCreateDialog(Bundle savedInstanceState) {
            return new DialogBuilder(getActivity())
                    .setMessage(R.string.dialog_content_set_question_error)
                    .setPositiveButton(R.string.btn_ok, null)
                    .create();
        }
    }

    /**
     * Shown in force-set mode when the user tries to go back. Its OK button only closes the dialog
     * and leaves the user on the form.
     */
    public static final class ForceSetDialogFragment extends android.support.v4.app.DialogFragment {
        public static ForceSetDialogFragment newInstance() {
            return new ForceSetDialogFragment();
        }

        @Override
        public final Dialog onCreateDialog(Bundle savedInstanceState) {
            return new DialogBuilder(getActivity())
                    .setMessage(R.string.dialog_content_force_set_retrieve_method)
                    .setPositiveButton(R.string.btn_ok, null)
                    .create();
        }
    }
}
