/*
 * Shows a popup telling the user to verify the account email, checks the verification state once
 * in the background, and lets the user resend the verification mail. The annotated background
 * methods do the REST calls off the UI thread, and the UI-thread methods show results. A verified
 * check updates the shared account, shows a toast and closes the popup. The onStart/onStop flag
 * gates the progress spinner, and dismissPending holds back a dismiss requested while stopped.
 */
package kr.cysavik.photoping.android.module.popup;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.view.WindowManager;
import android.widget.TextView;
import android.widget.Toast;

import kr.cysavik.photoping.android.CentralRepository;
import kr.cysavik.photoping.android.R;
import kr.cysavik.photoping.android.handler.CommonRestErrorHandler;
import kr.cysavik.photoping.android.model.Response;
import kr.cysavik.photoping.android.module.account.AccountRestClient;
import kr.cysavik.photoping.android.util.GZLog;
import kr.cysavik.photoping.android.util.PhotopingUtil;
import kr.cysavik.photoping.android.util.TimeUtils;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.ViewById;
import org.androidannotations.annotations.rest.RestService;

@EActivity(R.layout.email_verify_popup_layout)
public class EmailVerifyPopupActivity extends Activity {

	/**
	 * True between onStart and onStop. The spinner methods do nothing while it is false; a dismiss
	 * is then held until onStart.
	 */
	private boolean available;

	/**
	 * Set when dismissSpinner arrives while the activity is stopped. onStart then replays the
	 * dismiss once, so a spinner from a finished resend does not stay on screen after the user
	 * returns.
	 */
	private boolean dismissPending;

	@ViewById
	TextView emailVerifyMessageTextView;
	
	@RestService
	AccountRestClient accountRestClient;
	
	@Bean
	CentralRepository centralRepository;
	
	@AfterViews
	void init(){
		// Set before the first request so REST failures go to the common handler and the client
		// returns null, instead of throwing on the background thread.
		accountRestClient.setRestErrorHandler(CommonRestErrorHandler.getInstance(this));
		// Dispatched to the background and returns at once, so setting the message text below is
		// not delayed by the network call.
		requestCheckEmailVerified();
		emailVerifyMessageTextView.setText(getString(R.string.email_verify_message, 
				CentralRepository.account.getEmail(), 
				TimeUtils.getInstance().getEmailVerificationTimeFormat()));
	}
	
	@Background
	void requestCheckEmailVerified(){
		
		Response response = accountRestClient.checkEmailVerified();
		
		// A null response, from a handled error or an empty body, leaves the popup open with no
		// feedback.
		if(response != null && response.isEmailVerified()){
			// The shared account is updated before closing, so other screens see the verified
			// state without another request.
			CentralRepository.account.setEmailVerified(true);
			emailVerified();
		}
	}
	
	@UiThread
	void emailVerified(){
		Toast.makeText(this, R.string.verify_email_complete_message, Toast.LENGTH_SHORT).show();
		
		finish();
	
	}
	
	@Click
	void resendButton(){
		requestResendVerifyEmail();
	}

	@Background
	void requestResendVerifyEmail(){
		
		// Both spinner calls are posted to the main thread, while the request runs between them on
		// this background thread.
		showSpinner();
		
		Response response = accountRestClient.resendVerifyEmail();
		
		dismissSpinner();
		
		// On a handled failure the spinner is dismissed but no dialog appears, and the popup stays
		// open.
		if(response != null)
			showResendEmailVerifyDialog();
	}
	
	@UiThread
	void showResendEmailVerifyDialog(){

		PhotopingUtil.showDialogConfirmOnlyPopup(getString(R.string.resend_email_verify_popup__description, CentralRepository.account.getEmail()), 
				this, 
				new DialogInterface.OnClickListener() {
					
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// Confirming the dialog also closes the popup.
						finish();
					}

				});
	}
	
	@Click
	void closeButton(){
		finish();
	}
	
	@UiThread
	protected void showSpinner() {
		// only while the activity is started
		if (isNotAvailable())
			return;

		// Created lazily and kept, so repeated resends reuse one dialog.
		if (progress == null) {
			progress = new ProgressDialog(this);
			progress.setOwnerActivity(this);
			progress.setCancelable(false);
			progress.setMessage(getString(R.string.progress_message));
		}

		// The isShowing check keeps a second tap on resend from showing the dialog twice.
		if (null != progress && !progress.isShowing()) {
			GZLog.d("progress showing");
			try {
				// If the window token is no longer valid, the exception is swallowed and no
				// spinner is shown.
				progress.show();
			} catch (WindowManager.BadTokenException e) {

			}
		}
	}

	@UiThread
	protected void dismissSpinner() {
		// only while the activity is started
		if (isNotAvailable()) {
			dismissPending = true;
			return;
		}
		
		GZLog.d("progress dismiss called");
		if (null != progress && progress.isShowing()) {
			try {
				progress.dismiss();
			} catch (Exception e) {

			}
		}
	}
	
	public boolean isAvailable() {
		return available;
	}

	public boolean isNotAvailable() {
		return !isAvailable();
	}

	// ============Lifecycle===============//
	private ProgressDialog progress;
	
	@Override
	protected void onStart() {
		super.onStart();
		// Set before replaying the pending dismiss, so that dismissSpinner does not defer itself
		// again.
		this.available = true;
		if (dismissPending) {
			dismissPending = false;
			dismissSpinner();
		}
	}
	
	@Override
	protected void onStop() {
		super.onStop();
		this.available = false;
	}

}
