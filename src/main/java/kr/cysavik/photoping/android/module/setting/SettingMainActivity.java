/*
 * Settings home screen. It shows the account section only to a signed-in user, sends row taps to
 * the notification, password and social-connection screens, the terms or a mail composer, and
 * confirms logout. Logout runs in two phases. The UI thread shows a confirmation dialog whose
 * positive button calls requestLogout. The subclass then moves requestLogout to a background
 * thread, which makes the server call, clears local account data and returns to the main screen.
 * Facebook authorization results that come back to this activity are forwarded to the active
 * Facebook session.
 */
package kr.cysavik.photoping.android.module.setting;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.facebook.Session;

import kr.cysavik.photoping.android.CentralRepository;
import kr.cysavik.photoping.android.handler.CommonRestErrorHandler_;
import kr.cysavik.photoping.android.module.BaseFragmentActivity;
import kr.cysavik.photoping.android.module.account.AccountRestClient;
import kr.cysavik.photoping.android.util.PhotopingUtil;

import org.androidannotations.annotations.AfterInject;
import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;
import org.androidannotations.annotations.rest.RestService;

@EActivity(2130903070)
public class SettingMainActivity extends BaseFragmentActivity {

	/**
	 * Client for the account endpoints. Its error handler is attached in afterInject, before any
	 * request from this screen can run.
	 */
	@RestService
	AccountRestClient accountRestClient;

	@ViewById
	LinearLayout accountSettingLinearLayout;
	
	@AfterViews
	void init() {
		changeTitle(getString(2131231548));
		
		// Decided when the views are bound, so a logged-out user does not see the account section.
		if (centralRepository.isLoggedIn()) {
			accountSettingLinearLayout.setVisibility(View.VISIBLE);
		} else {
			accountSettingLinearLayout.setVisibility(View.GONE);
		}
	}
	
	@Click
	void bugReportRelativeLayout() {
		// Any failure to start the mail activity is swallowed, such as when no app handles a
		// mailto URI, and the tap then does nothing.
		try {
			Uri uri = Uri.parse("mailto:contact@mail.example");
			
			Intent intent = new Intent(Intent.ACTION_SENDTO, uri);
			
			intent.putExtra(Intent.EXTRA_TEXT, PhotopingUtil.getBugReportDefalutContent(this));
			
			startActivity(intent);
		} catch (Exception e) {
			// nothing to do ...
		}
	}
	
	@Click
	void termsRelativeLayout() {
		PhotopingUtil.showTerms(this);
	}
	
	@Click
	void notiSettingRelativeLayout() {
		startActivity(new Intent(this , SettingNotificationActivity_.class));
	}
	
	@Click
	void passwordChangeRelativeLayout() {
		startActivity(new Intent(this , SettingPasswordChangeActivity_.class));
	}
	
	@Click
	void socialConnectionRelativeLayout() {
		startActivity(new Intent(this , SettingSocialConnectionActivity_.class));
	}
	
	@Click
	void logoutRelativeLayout() {
		// Without a signed-in account the tap does nothing. The message is chosen in the order
		// Facebook, Twitter, Weibo. An account with several social IDs gets the Facebook text, and
		// only an account with none of them gets the text formatted with its email.
		if (centralRepository.isLoggedIn()) {
			String message = null;
			if (!TextUtils.isEmpty(CentralRepository.account.getFacebookId())) {
				message = getString(2131231234);
			} else if (!TextUtils.isEmpty(CentralRepository.account.getTwitterId())) {
				message = getString(2131231235);
			} else if (!TextUtils.isEmpty(CentralRepository.account.getWeiboId())) {
				message = getString(2131231236);
			} else {
				message = getString(2131231233, CentralRepository.account.getEmail());
			}
			
			new AlertDialog.Builder(this)
					.setTitle(2131231238)
					.setMessage(message)
					.setPositiveButton(2131231239, new DialogInterface.OnClickListener() {
						
						@Override
						public void onClick(DialogInterface dialog, int which) {
							// requestLogout returns at once because it runs in the background, so
							// the toast appears before the server call and the local clearing
							// finish.
							requestLogout();
							
							Toast.makeText(SettingMainActivity.this, 2131231232, Toast.LENGTH_LONG).show();
						}
					})
					.setNegativeButton(2131231237, null)
					.create()
					.show();
		}
	}
	
	@Background
	void requestLogout() {
		// The version code is turned into a string by concatenation. The call's result is not
		// inspected, so the local account and session are cleared after it returns whatever it
		// answered.
		accountRestClient.logout(centralRepository.getGcmRegistrationId(), "" + centralRepository.getVersionCode(), "android", centralRepository.getDisplayLanguage());
		
		// Clearing comes before dispatchMain, so the main screen starts without the old account or
		// session.
		centralRepository.clearAccount();
		centralRepository.clearSessionId();
		
		PhotopingUtil.dispatchMain(this);
	}
	
	@AfterInject
	void afterInject() {
		accountRestClient.setRestErrorHandler(CommonRestErrorHandler_.getInstance(this));
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		
		// Facebook login result
		if (requestCode == Session.DEFAULT_AUTHORIZE_ACTIVITY_CODE) {
			if (Session.getActiveSession() != null) {
				Session.getActiveSession().onActivityResult(this, requestCode, resultCode, data);
			}
		}
	}
}
