/*
 * Lets a locked-out user prove who they are through one of three dialog fragments. Each dialog
 * reports back to the hosting activity only when that activity implements ForgotPasscodeListener.
 * AuthEmailDialog asks the activity for a mail and later checks typed digits against a code stored
 * in LockerConfig. SendResetMailTask, run with a recipient, shows SendingMailDialog, fetches that
 * code off the UI thread, stores it with a ten-minute deadline and reveals the open dialog's entry
 * field. Each of the three checking dialogs wires its OK button in onResume, so a wrong entry
 * shakes the field instead of closing the dialog.
 */
package com.welvelix.smslocker;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.welvelix.common.ui.DialogBuilder;
import com.welvelix.common.DebugLog;
import com.welvelix.smslocker.lockscreen.AccountApi;
import com.welvelix.smslocker.lockscreen.LockScreenView;

import java.io.IOException;
import java.lang.ref.WeakReference;

public class ForgotPasscodeDialogs {

	private static DebugLog logger = new DebugLog(ForgotPasscodeDialogs.class.getSimpleName());

	/**
	 * Every call on this interface is guarded by an instanceof check, so an activity that does not
	 * implement it simply gets no callbacks.
	 */
	public static interface ForgotPasscodeListener {
		void onSendMailRequested();
		void onPasscodeVerified();
		void onForgotDialogDismissed();
	}

	/**
	 * Shows the dialog of a password reset method (a LockScreenView.LockMode); false when the
	 * method is unknown.
	 */
	public static boolean show(FragmentActivity activity, int method) {
		// As coded, PATTERN opens the emailed-code dialog, FINGERPRINT the security question and
		// RESET the recovery code; the "authEmailDialog" tag must match the lookup in
		// SendResetMailTask.onPostExecute.
		if (method == LockScreenView.LockMode.PATTERN) {
			AuthEmailDialog.newInstance(LockerConfig.getAuthenticationEmail(activity)).show(activity.getSupportFragmentManager(), "authEmailDialog");
		} else if (method == LockScreenView.LockMode.FINGERPRINT) {
			SecurityQuestionDialog.newInstance(LockerConfig.getPatternForgotQuestion(activity)).show(activity.getSupportFragmentManager(), "qAndADialog");
		} else if (method == LockScreenView.LockMode.RESET) {
			SuperAuthNumberDialog.newInstance(DeviceUtils.getAndroidId(activity),
					LockerConfig.getAuthenticationEmail(activity)).show(activity.getSupportFragmentManager(), "superAuthNumberDialog");
		} else {
			return false;
		}
		return true;
	}

	/**
	 * Two stages: first only a button to request an emailed code, then, once an unexpired code is
	 * stored, a field to type it in. onResume picks the stage from LockerConfig, and
	 * SendResetMailTask switches an open dialog to the second stage after a successful send.
	 */
	public static final class AuthEmailDialog extends DialogFragment {

		/**
		 * The full address goes into the arguments; it is masked only when displayed.
		 */
		public static AuthEmailDialog newInstance(String emailAddress) {
			AuthEmailDialog frag = new AuthEmailDialog();

			Bundle args = new Bundle();
			args.putString("emailAddress", emailAddress);
			frag.setArguments(args);

			return frag;
		}

		public final Dialog onCreateDialog(Bundle savedInstanceState) {
			View dialogView = LayoutInflater.from(getActivity()).inflate(R.layout.dialog_auth_email, null);
			DialogBuilder builder = new DialogBuilder(getActivity())
					.setTitle(R.string.dialog_forgot_title_email);
			builder.contentView = dialogView;

			return builder
					.setPositiveButton(R.string.btn_ok, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
						}
					})
					.setNegativeButton(R.string.dialog_forgot_button_cancel, null)
					.create();
		}

		public final void onResume() {
			super.onResume();

			// Runs after the dialog was shown in onStart, so getButton and findViewById find their
			// views here; running on every resume also refreshes the stage below.
			final AlertDialog dialog = (AlertDialog) getDialog();

			// set dialog view
			final TextView emailView = (TextView) dialog.findViewById(R.id.tv_email);
			String email = getArguments().getString("emailAddress");

			// 对邮件地址强行*化（只显示首字母、@前一个字符及@后面部分）
			int atIndex = email.indexOf('@');
			if (atIndex > 2) {
				StringBuilder sb = new StringBuilder(email.length());
				sb.append(email.charAt(0));
				for (int i = 0; i < atIndex-2; i++) {
					sb.append('*');
				}
				sb.append(email.substring(atIndex - 1));

				email = sb.toString();
			}

			emailView.setText(email);

			// set request email button action
			final Button sendMailBtn = (Button) dialog.findViewById(R.id.btn_send_mail);
			// Only forwards the request, so nothing happens if the activity does not implement the
			// listener.
			sendMailBtn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// request activity to send the auth mail
					if (getActivity() instanceof ForgotPasscodeListener) {
						((ForgotPasscodeListener) getActivity()).onSendMailRequested();
					}
				}
			});

			// set confirm button action
			final Button okButton = dialog.getButton(DialogInterface.BUTTON_POSITIVE);
			okButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// check the auth number
					EditText authNumberEdit = (EditText) dialog.findViewById(R.id.et_auth_number);
					String number = authNumberEdit.getText().toString();

					// Empty or non-numeric text makes parseInt throw, which leaves correct false
					// and counts as a wrong guess. The stored code is compared as is; the deadline
					// only decides whether the field is shown.
					boolean correct = false;
					try {
						if (Integer.parseInt(number) == LockerConfig.getAuthenticationCode(getActivity())) {
							correct = true;
						}
					} catch (NumberFormatException ignored) {
					}
					// On success the dismissal also runs onDismiss, so the listener gets
					// onForgotDialogDismissed as well as onPasscodeVerified.
					if (!correct) {
						Animation shake = AnimationUtils.loadAnimation(getActivity(), R.anim.shake);
						dialog.findViewById(R.id.et_auth_number).startAnimation(shake);
					} else {
						// dialog dismiss
						AuthEmailDialog.this.dismiss();

						// request activity to execute confirm action
						if (getActivity() instanceof ForgotPasscodeListener) {
							((ForgotPasscodeListener) getActivity()).onPasscodeVerified();
						}
					}
				}
			});

			// set button text and visibility
			long now = System.currentTimeMillis();
			// A code counts only while its deadline lies ahead; otherwise, or when it is zero or
			// negative, the request stage shows. Example: with deadline T+600000 ms the field
			// shows at T+300000 and is hidden at T+600001.
			long deadline = LockerConfig.getAuthenticationCodeDeadline(getActivity());
			int authNumber = deadline > now ? LockerConfig.getAuthenticationCode(getActivity()) : 0;
			if (authNumber <= 0) {
				sendMailBtn.setText(R.string.dialog_forgot_button_request_number);

				okButton.setVisibility(View.GONE);
				dialog.findViewById(R.id.ll_enter_number).setVisibility(View.GONE);
			} else {
				sendMailBtn.setText(R.string.dialog_forgot_button_request_number_again);

				okButton.setVisibility(View.VISIBLE);
				dialog.findViewById(R.id.ll_enter_number).setVisibility(View.VISIBLE);
				dialog.findViewById(R.id.et_auth_number).requestFocus();
			}
		}

		/**
		 * Fires on every dismissal: Cancel, back, or a verified code.
		 */
		public final void onDismiss(DialogInterface dialog) {
			super.onDismiss(dialog);
			if (getActivity() instanceof ForgotPasscodeListener) {
				((ForgotPasscodeListener) getActivity()).onForgotDialogDismissed();
			}
		}
	}

	/**
	 * The question text comes from the arguments; the correct answer is read from LockerConfig at
	 * click time.
	 */
	public static final class SecurityQuestionDialog extends DialogFragment {

		public static SecurityQuestionDialog newInstance(String question) {
			SecurityQuestionDialog frag = new SecurityQuestionDialog();

			Bundle args = new Bundle();
			args.putString("question", question);
			frag.setArguments(args);

			return frag;
		}

		public final Dialog onCreateDialog(Bundle savedInstanceState) {
			View dialogView = LayoutInflater.from(getActivity()).inflate(R.layout.dialog_question_and_answer, null);
			DialogBuilder builder = new DialogBuilder(getActivity())
					.setTitle(R.string.dialog_forgot_title_question_and_answer);
			builder.contentView = dialogView;

			return builder
					.setPositiveButton(R.string.btn_ok, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
						}
					})
					.setNegativeButton(R.string.dialog_forgot_button_cancel, null)
					.create();
		}

		public final void onResume() {
			super.onResume();

			final AlertDialog dialog = (AlertDialog) getDialog();

			// set dialog view
			TextView questionView = (TextView) getDialog().findViewById(R.id.tv_forgot_pattern_question);
			String question = getArguments().getString("question");
			questionView.setText(question);

			final EditText answerInput = (EditText) getDialog().findViewById(R.id.et_forgot_pattern_answer);

			// set positive button action
			final Button okButton = dialog.getButton(DialogInterface.BUTTON_POSITIVE);
			okButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					String correctAnswer = LockerConfig.getPatternForgotAnswer(getActivity());
					String answer = answerInput.getText().toString();

					// Case is ignored but spaces are not, so "Blue" matches "blue" while " blue"
					// does not; an empty stored answer rejects all input.
					boolean correct = !TextUtils.isEmpty(correctAnswer) && !TextUtils.isEmpty(answer) && answer.equalsIgnoreCase(correctAnswer);
					if (!correct) {
						Animation shake = AnimationUtils.loadAnimation(getActivity(), R.anim.shake);
						answerInput.startAnimation(shake);
					} else {
						if (getActivity() instanceof ForgotPasscodeListener) {
							((ForgotPasscodeListener) getActivity()).onPasscodeVerified();
						}
						dialog.dismiss();
					}
				}
			});
		}

		public final void onDismiss(DialogInterface dialog) {
			super.onDismiss(dialog);
			if (getActivity() instanceof ForgotPasscodeListener) {
				((ForgotPasscodeListener) getActivity()).onForgotDialogDismissed();
			}
		}
	}
	
	/**
	 * Shows the Android ID and, if set, the authentication email, the values the recovery code is
	 * derived from, and checks the typed code with PatternLockUtils.verifyRecoveryCode.
	 */
	public static final class SuperAuthNumberDialog extends DialogFragment {

		public static SuperAuthNumberDialog newInstance(String androidId, String authMail) {
			SuperAuthNumberDialog frag = new SuperAuthNumberDialog();

			Bundle args = new Bundle();
			args.putString("androidId", androidId);
			args.putString("authMail", authMail);
			frag.setArguments(args);

			return frag;
		}

		public final Dialog onCreateDialog(Bundle savedInstanceState) {
			View dialogView = LayoutInflater.from(getActivity()).inflate(R.layout.dialog_super_auth_number, null);
			DialogBuilder builder = new DialogBuilder(getActivity())
					.setTitle(R.string.dialog_title_super_auth_number);
			builder.contentView = dialogView;

			return builder
					.setPositiveButton(R.string.btn_ok, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
						}
					})
					.setNegativeButton(R.string.btn_cancel, null)
					.create();
		}

		public final void onResume() {
			super.onResume();

			final AlertDialog dialog = (AlertDialog) getDialog();

			// set dialog view
			TextView androidIdView = (TextView) getDialog().findViewById(R.id.tv_android_id);
			String androidIdMsg = getString(R.string.dialog_android_id, getArguments().getString("androidId"));
			String authMail = getArguments().getString("authMail");
			// The mail line appears only when a mail is set, just as verifyRecoveryCode leaves an
			// empty mail out of its input.
			if (!TextUtils.isEmpty(authMail)) {
				androidIdMsg += "\nAuth Mail: " + authMail;
			}
			androidIdView.setText(androidIdMsg);

			final EditText numberInput = (EditText) getDialog().findViewById(R.id.et_super_auth_number);

			// set positive button action
			final Button okButton = dialog.getButton(DialogInterface.BUTTON_POSITIVE);
			okButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					String androidId = getArguments().getString("androidId");
					// The mail is read again from LockerConfig at click time; the argument copy is
					// used only for display.
					String authMail = LockerConfig.getAuthenticationEmail(getActivity());
					String authNumber = numberInput.getText().toString();
					boolean correct = PatternLockUtils.verifyRecoveryCode(androidId, authMail, authNumber);
					if (!correct) {
						Animation shake = AnimationUtils.loadAnimation(getActivity(), R.anim.shake);
						numberInput.startAnimation(shake);
					} else {
						if (getActivity() instanceof ForgotPasscodeListener) {
							((ForgotPasscodeListener) getActivity()).onPasscodeVerified();
						}
						dialog.dismiss();
					}
				}
			});
		}

		public final void onDismiss(DialogInterface dialog) {
			super.onDismiss(dialog);
			if (getActivity() instanceof ForgotPasscodeListener) {
				((ForgotPasscodeListener) getActivity()).onForgotDialogDismissed();
			}
		}
	}

	/**
	 * Non-cancelable, so back or an outside touch cannot close it; SendResetMailTask dismisses it
	 * by its "sendingMailDialog" tag.
	 */
	public static final class SendingMailDialog extends DialogFragment {

		public static SendingMailDialog create() {
			SendingMailDialog frag = new SendingMailDialog();
			frag.setCancelable(false);
			return frag;
		}

		public final Dialog onCreateDialog(Bundle savedInstanceState) {
			ProgressDialog dlg = new ProgressDialog(getActivity());
			dlg.setMessage(getString(R.string.dialog_sending_mail));
			dlg.setIndeterminate(true);

			return dlg;
		}
	}

	// 触发发送回复邮件的异步任务
	public static final class SendResetMailTask extends AsyncTask<String, Void, Boolean> {

		/**
		 * Held weakly so a pending send does not keep the activity alive; each stage re-reads it
		 * and skips its UI work once it is gone.
		 */
		public WeakReference<FragmentActivity> contextRef;
		/**
		 * Set in doInBackground only on success and parsed to an int in onPostExecute.
		 */
		private String passcodeId = null;


		public SendResetMailTask(FragmentActivity context) {
			contextRef = new WeakReference<>(context);
		}

		@Override
		protected final void onPreExecute() {
			// show sending mail
			FragmentActivity dataContext = contextRef.get();
			// Shown on the UI thread before the background work starts.
			if (dataContext != null) {
				SendingMailDialog dialog = SendingMailDialog.create();
				dialog.show(dataContext.getSupportFragmentManager(), "sendingMailDialog");
			}
		}

		@Override
		protected final Boolean doInBackground(String... emailStr) {
			// The first string is the recipient; any others are ignored.
			return sendResetMail(emailStr);
		}

		@Override
		protected final void onPostExecute(Boolean success) {
			// dismiss sending mail
			FragmentActivity dataContext = contextRef.get();
			if (dataContext != null) {

				// Fragment work after the activity saved its state can throw
				// IllegalStateException; it is logged so the toast and storage below still run.
				try {
					// dismiss sending dialog
					DialogFragment sendingDialog = (DialogFragment) dataContext.getSupportFragmentManager().findFragmentByTag("sendingMailDialog");
					if (sendingDialog != null) {
						sendingDialog.dismiss();
					}

					// enable number input
					DialogFragment numberDialog = (AuthEmailDialog) dataContext.getSupportFragmentManager().findFragmentByTag("authEmailDialog");
					// Only an open emailed-code dialog is updated; on success it gets the same
					// second stage onResume shows for an unexpired code.
					if (numberDialog != null) {
						AlertDialog dialog = (AlertDialog) numberDialog.getDialog();
						if (success) {
							((Button) dialog.findViewById(R.id.btn_send_mail)).setText(R.string.dialog_forgot_button_request_number_again);
							dialog.findViewById(R.id.ll_enter_number).setVisibility(View.VISIBLE);
							dialog.findViewById(R.id.et_auth_number).requestFocus();
							dialog.getButton(DialogInterface.BUTTON_POSITIVE).setVisibility(View.VISIBLE);
						}
					}
				} catch (IllegalStateException e) {
					logger.error(e.getMessage());
				}

				// The verify code must be a decimal integer string, since it is stored through
				// Integer.parseInt. A failed send sets the deadline to 0, so the next onResume of
				// AuthEmailDialog shows the request stage.
				if (success) {
					// show send succeed
					Toast.makeText(dataContext, R.string.toast_send_mail_succeeded, Toast.LENGTH_LONG).show();

					// store the received verification code
					LockerConfig.setAuthenticationCode(dataContext, Integer.parseInt(passcodeId));
					// deadline time is 10min
					LockerConfig.setAuthenticationCodeDeadline(dataContext, System.currentTimeMillis() + 600000L);
				} else {
					// show send failed
					Toast.makeText(dataContext, R.string.toast_send_mail_failed, Toast.LENGTH_LONG).show();

					// reset deadline time
					LockerConfig.setAuthenticationCodeDeadline(dataContext, 0L);
				}
			}
		}

		/**
		 * Runs on the worker thread; returns false when the activity is gone, the server reports
		 * no success, or the API call throws.
		 */
		private Boolean sendResetMail(String... strings) {
			FragmentActivity context = contextRef.get();
			if (context == null) {
				return false;
			}

			String to = strings[0];

			try {
				AccountApi.VerifyResult result = AccountApi.getInstance(context)
						.sendVerifyEmail(to, AccountApi.ActionType.RESET_PASSWORD);
				if (result.success) {
					passcodeId = result.verifyCode;
					return true;
				}
			} catch (AccountApi.ApiException e) {
				logger.error("Send reset passcode failed", e);
			} catch (IOException e) {
				logger.error("Send reset passcode failed", e);
			}

			return false;
		}
	}
}
