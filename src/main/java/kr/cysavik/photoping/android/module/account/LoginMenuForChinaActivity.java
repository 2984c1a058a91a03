/*
 * Presents a sign-in menu with Facebook, Twitter, Weibo and email options plus a skip link. Each
 * social button gets a token through its SDK. A @Background method then posts that token with
 * device details through the HTTPS account client. A returned account is stored in the central
 * repository and the post-login step runs. When the server answers with an HTTP error status, an
 * error handler shared by both REST clients reads the body and, if it carries social account info,
 * opens the join screen prefilled for the network recorded in requestSocialName; the available
 * flag, kept by onStart and onStop, decides when the progress spinner may appear.
 */
package kr.cysavik.photoping.android.module.account;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.WindowManager;
import android.widget.Toast;

import com.facebook.Session;
import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.google.gson.reflect.TypeToken;
import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.sina.weibo.sdk.auth.WeiboAuth;
import com.sina.weibo.sdk.auth.WeiboAuthListener;
import com.sina.weibo.sdk.auth.sso.SsoHandler;
import com.sina.weibo.sdk.exception.WeiboException;

import kr.cysavik.photoping.android.CentralRepository;
import kr.cysavik.photoping.android.R;
import kr.cysavik.photoping.android.model.Account;
import kr.cysavik.photoping.android.model.Response;
import kr.cysavik.photoping.android.sns.GZSns;
import kr.cysavik.photoping.android.sns.GZSnsListener;
import kr.cysavik.photoping.android.util.GZLog;
import kr.cysavik.photoping.android.util.PhotopingSnsUtil;
import kr.cysavik.photoping.android.util.PhotopingUtil;
import kr.cysavik.photoping.android.util.QueryStringBuilder;

import org.androidannotations.annotations.AfterInject;
import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.rest.RestService;
import org.androidannotations.api.rest.RestErrorHandler;
import org.springframework.web.client.HttpStatusCodeException;
import org.springframework.web.client.RestClientException;

@EActivity(R.layout.activity_login_menu_china)
public class LoginMenuForChinaActivity extends Activity {

	/** 이메일 이미지뷰 클릭 시 반환되는 값 */
	private static final int EMAIL_JOIN = 0;

	/** 이메일 이미지뷰 클릭 시 반환되는 값 */
	private static final int EMAIL_LOGIN = 1;

	/**
	 * afterInject gives this client and the HTTPS one below the same error handler; the login
	 * calls here use only the HTTPS client.
	 */
	@RestService
	AccountRestClient accountRestClient;

	@RestService
	HttpsAccountRestClient httpsAccountRestClient;

	@Bean
	CentralRepository centralRepository;

	/**
	 * Replaced on every Facebook click; showRetryPopup reads this instance to delete its session.
	 */
	GZSns facebook;

	GZSns twitter;

	/** 페이스북 로그인 시 카테고리로 사용됨 */
	private static final String FACEBOOK = "facebook";

	/** 트위터 로그인 시 카테고리로 사용 됨. */
	private static final String TWITTER = "twitter";

	/**
	 * Used both as a requestSocialName value and as the key of the boolean extra sent to the join
	 * screen.
	 */
	private static final String WEIBO = "weibo";

	/** 어떤 SNS, 즉 페이스북이나, 트위터로 요청을 했는지 저장하는 변수. */
	String requestSocialName;

	/** 네트워크 대기시 사용하는 스피너 */
	private ProgressDialog progress;

	/**
	 * True only between onStart and onStop; showSpinner and dismissSpinner read it.
	 */
	private boolean available;

	/**
	 * Written by afterAuthComplete and read by requestLoginViaWeibo, which runs only after a valid
	 * token has been stored here.
	 */
	private Oauth2AccessToken mAccessToken;

	/** 处理 SSO 授权回调 */
	private SsoHandler mSsoHandler;

	/** Weibo Web 授权类，提供登录等功能 */
	private WeiboAuth mWeiboAuth;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The Weibo auth object built right after this must exist before weiboImageView wraps it
		// in an SsoHandler.
		super.onCreate(savedInstanceState);

		// 创建微博实例
		mWeiboAuth = new WeiboAuth(this, "YOUR_WEIBO_APP_KEY", "http://www.app.example",
				"email,direct_messages_read,direct_messages_write,"
				+ "friendships_groups_read,friendships_groups_write,statuses_to_me_read,"
				+ "follow_app_official_microblog," + "invitation_write");
	}

	/**
	 * Runs once the injected REST clients are set, so both can take the handler here.
	 */
	@AfterInject
	void afterInject() {

		RestErrorHandler errorHandler = new RestErrorHandler() {

			@Override
			public void onRestClientExceptionThrown(RestClientException exception) {
				// Other RestClientExceptions get no action from this handler, and the login
				// methods below then only dismiss the spinner.
				if (exception instanceof HttpStatusCodeException) {

					Gson gson = new Gson();
					Response response = null;
					// A body Gson cannot parse leaves response null, so neither branch below
					// fires.
					try {
						response =
								gson.fromJson(((HttpStatusCodeException) exception).getResponseBodyAsString(),
										new TypeToken<Response>() {
										}.getType());
					} catch (JsonParseException e) {
						// An empty or non-JSON body leaves response null.
					}

					if (response != null && response.getError() != null) {
						GZLog.d("error: %s", ((HttpStatusCodeException) exception).getResponseBodyAsString());
					}

					// Social account info sends the user to the join screen prefilled from it. The
					// network is marked with a boolean extra keyed by its name. Only the Facebook
					// branch passes an email.
					if (response != null && response.getSocialAccountInfo() != null) {

						// requestSocialName was set at the start of the request method whose call
						// raised this error.
						if (requestSocialName.equals(FACEBOOK)) {

							Intent intent = new Intent(LoginMenuForChinaActivity.this, JoinActivity_.class);
							intent.putExtra(FACEBOOK, true);
							intent.putExtra("email", response.getSocialAccountInfo().getEmail());
							intent.putExtra("nickname", response.getSocialAccountInfo()
									.getNickname());
							intent.putExtra("photoUrl", response.getSocialAccountInfo()
									.getPhotoUrl());
							startActivity(intent);
							finish();
						} else if (requestSocialName.equals(TWITTER)) {
							Intent intent = new Intent(LoginMenuForChinaActivity.this, JoinActivity_.class);
							intent.putExtra(TWITTER, true);
							intent.putExtra("nickname", response.getSocialAccountInfo()
									.getNickname());
							intent.putExtra("photoUrl", response.getSocialAccountInfo()
									.getPhotoUrl());
							startActivity(intent);
							finish();
						} else if (requestSocialName.equals(WEIBO)) {
							Intent intent = new Intent(LoginMenuForChinaActivity.this, JoinActivity_.class);
							intent.putExtra(WEIBO, true);
							intent.putExtra("nickname", response.getSocialAccountInfo()
									.getNickname());
							intent.putExtra("photoUrl", response.getSocialAccountInfo()
									.getPhotoUrl());
							startActivity(intent);
							finish();
						}
					} else {
						// A Facebook error without social info offers a retry. Other networks fall
						// through, and their request methods close the spinner themselves.
						if (requestSocialName.equals(FACEBOOK)) {
							showRetryPopup();
						}
					}
				}

			}
		};

		this.accountRestClient.setRestErrorHandler(errorHandler);
		this.httpsAccountRestClient.setRestErrorHandler(errorHandler);
	}

	/**
	 * 회원가입정보를 가져오는 때 에러코드가 응답됬을때 뷰생성하고 이벤트를 처리하는 인터페이스.
	 */
	@UiThread
	void showRetryPopup() {
		// Closes the spinner first so it does not sit over the dialog.
		dismissSpinner();
		PhotopingUtil.showDialogPopup(getString(R.string.dialog_title_error),
				getString(R.string.sso_dialog_retry_message), getString(R.string.dialog_retry),
				LoginMenuForChinaActivity.this, new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						// Drops the stored session and reruns the click flow, so the next attempt
						// fetches a new token.
						facebook.deleteSession();
						facebookImageView();
					}
				}, null);
	}

	/**
	 * 페이스북 토큰을 서버로 전달해서 응답을 받아낼때까지 blocking하는 로직.
	 */
	@Background
	void requestLoginViaFacebook() {
		// Set before the call because the error handler, which runs during that call, branches on
		// it.
		requestSocialName = FACEBOOK;
		// Annotated @UiThread, so from this background thread the call is posted to the main
		// thread.
		showSpinner();
		Account.FacebookLogin param = new Account.FacebookLogin();
		// Uses the instance assigned in facebookImageView; this method is reached only from its
		// onComplete callback.
		param.setAccesstoken(facebook.getSession().getAccessToken());
		param.setDeviceToken(centralRepository.getGcmRegistrationId());
		param.setDeviceVersion(centralRepository.getVersionCode() + "");
		param.setDeviceType("android");
		param.setLn(centralRepository.getDisplayLanguage());
		// Blocks this background thread until the server answers or the error handler has run.
		Response response =
				this.httpsAccountRestClient.loginViaFacebook(QueryStringBuilder.buildMultiValueMap(param));

		// The account is stored before afterLogin runs; a null response or a missing account skips
		// both steps.
		if (response != null && response.getAccount() != null) {
			centralRepository.setAccount(response.getAccount());
			PhotopingUtil.afterLogin(this);
		}
		// Runs on success and failure alike, so the spinner never outlives the request.
		dismissSpinner();
	}

	/**
	 * 트위터로그인 요청을 서버로 전달해 응답을 수신할때까지 blocking하는 로직.
	 */
	@Background
	void requestLoginViaTwitter() {
		requestSocialName = TWITTER;
		showSpinner();

		Account.TwitterLogin param = new Account.TwitterLogin();

		// Twitter login sends both the token and its secret.
		param.setAccesstoken(this.twitter.getAccessToken());
		param.setAccesstokenSecret(this.twitter.getAccessTokenSecret());

		param.setDeviceToken(centralRepository.getGcmRegistrationId());
		param.setDeviceVersion(centralRepository.getVersionCode() + "");
		param.setDeviceType("android");
		param.setLn(centralRepository.getDisplayLanguage());

		Response response =
				this.httpsAccountRestClient.loginViaTwitter(QueryStringBuilder.buildMultiValueMap(param));

		if (response != null && response.getAccount() != null) {
			centralRepository.setAccount(response.getAccount());
			PhotopingUtil.afterLogin(this);
		}
		dismissSpinner();
	}

	/**
	 * 웨이보 토큰을 서버로 전달해서 응답을 받아낼때까지 blocking하는 로직.
	 */
	@Background
	void requestLoginViaWeibo() {
		requestSocialName = WEIBO;
		showSpinner();
		Account.WeiboLogin param = new Account.WeiboLogin();
		// The token and the uid come from the Weibo result parsed in afterAuthComplete.
		param.setAccesstoken(this.mAccessToken.getToken());
		param.setUid(this.mAccessToken.getUid());
		param.setDeviceToken(centralRepository.getGcmRegistrationId());
		param.setDeviceVersion(centralRepository.getVersionCode() + "");
		param.setDeviceType("android");
		param.setLn(centralRepository.getDisplayLanguage());
		Response response =
				this.httpsAccountRestClient.loginViaWeibo(QueryStringBuilder.buildMultiValueMap(param));

		if (response != null && response.getAccount() != null) {
			centralRepository.setAccount(response.getAccount());
			PhotopingUtil.afterLogin(this);
		}
		dismissSpinner();
	}

	@Click
	void facebookImageView() {
		
		// A fresh instance each click, whose session callback starts the server login.
		facebook = PhotopingSnsUtil.getFacebook(this);
		facebook.makeSession(this, new GZSnsListener() {
			@Override
			public void onError(Exception e, String message) {
				PhotopingUtil.showErrorPopup(message, LoginMenuForChinaActivity.this);
			}

			@Override
			public void onComplete(String message) {
				requestLoginViaFacebook();
			}
		});
	}

	@Click
	void twitterImageView() {
		twitter = PhotopingSnsUtil.getTwitter(this);
		twitter.initInstance();
		// An enabled Twitter instance is logged out first. Whether logout completes or fails, the
		// click handler runs again on the UI thread, and the authenticate branch runs once
		// isEnabled is false.
		if (twitter.isEnabled()) {
			twitter.doLogout(this, new GZSnsListener() {
				@Override
				public void onError(Exception e, String message) {
					GZLog.d("" + message);
					runOnUiThread(new Runnable() {

						@Override
						public void run() {
							twitterImageView();
						}
					});

				}

				@Override
				public void onComplete(String message) {
					GZLog.d("" + message);
					runOnUiThread(new Runnable() {

						@Override
						public void run() {
							twitterImageView();
						}
					});
				}
			});
		} else {
			// On success the login request starts; errors are only logged.
			twitter.doAuthenticate(this, new GZSnsListener() {
				@Override
				public void onError(Exception e, String message) {
					GZLog.d("" + message);
				}

				@Override
				public void onComplete(String message) {
					GZLog.d(message);
					requestLoginViaTwitter();
				}
			});
		}
	}

	@Click
	void emailImageView() {
		showEmailDialog();
	}
	
	@Click
	void weiboImageView() {
        // SSO 授权, 仅客户端
		mSsoHandler = new SsoHandler(this, mWeiboAuth);
        // The SSO result returns through onActivityResult, which hands it to authorizeCallBack on
        // this handler.
        mSsoHandler.authorize(new WeiboAuthListener() {

            @Override
            public void onComplete(Bundle values) {
                // 从 Bundle 中解析 Token
            	afterAuthComplete(values);
            }
            @Override
            public void onWeiboException(WeiboException e) {
                Toast.makeText(LoginMenuForChinaActivity.this, 
                        "Auth exception : " + e.getMessage(), Toast.LENGTH_LONG).show();
            }

            @Override
            public void onCancel() {
                Toast.makeText(LoginMenuForChinaActivity.this, 
                        R.string.weibosdk_demo_toast_auth_canceled, Toast.LENGTH_LONG).show();
            }
        });
	}

	@Click
	void skipTextView() {
		// Leaves the menu with no login.
		finish();
	}

	/** 이메일 선택 이미지뷰 클릭 시 이메일 가입, 로그인 중 선택하게 하는 대화창 보여줌 */
	private void showEmailDialog() {
		// Order matters: index 0 is join and index 1 is login, matching EMAIL_JOIN and
		// EMAIL_LOGIN.
		String[] list = {getString(R.string.login_selector_email_join),
				getString(R.string.login_selector_email_login)};

		new AlertDialog.Builder(this)
				.setTitle(R.string.login_selector_email)
				.setItems(list, new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						switch (which) {
							case EMAIL_JOIN:
								goEmailJoin();
								break;
							case EMAIL_LOGIN:
								goLogin();
								break;
							default:
								break;
						}
					}
				}).show();

	}

	/** 이메일 가입 액티비티 이동 */
	void goEmailJoin() {
		Intent intent = new Intent(LoginMenuForChinaActivity.this, JoinActivity_.class);
		startActivity(intent);
		// Finishing removes the menu from the back stack, so Back from the next screen does not
		// return here.
		finish();
	}

	/** 이메일 로그인 액티비티 이동 */
	void goLogin() {
		Intent intent = new Intent(LoginMenuForChinaActivity.this, LoginActivity_.class);
		startActivity(intent);
		finish();
	}

	

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// The Facebook request code goes to the active session. Any other code goes to the Weibo
		// SSO handler once a Weibo click has created it. The superclass gets a result only when
		// neither applies.
		if (requestCode == Session.DEFAULT_AUTHORIZE_ACTIVITY_CODE) {
			if (Session.getActiveSession() != null) {
				Session.getActiveSession().onActivityResult(this, requestCode, resultCode, data);
			}
		} else if (mSsoHandler != null) {
            mSsoHandler.authorizeCallBack(requestCode, resultCode, data);
        } else {
			super.onActivityResult(requestCode, resultCode, data);
		}
	}

	@UiThread
	void showSpinner() {
		// available is true only between onStart and onStop. While the activity is not started,
		// show calls are skipped; dismiss calls still close a showing spinner.
		if (isNotAvailable()) {
			return;
		}
		// Built once and reused, so repeated requests share one dialog.
		if (progress == null) {
			progress = new ProgressDialog(this);
			progress.setOwnerActivity(this);
			// Not cancelable, so the user cannot dismiss it while a request is still running.
			progress.setCancelable(false);
			progress.setMessage(getString(R.string.dialog_progress_title));
		}

		if (progress != null && !progress.isShowing()) {
			GZLog.d("progress showing");

			// show can throw BadTokenException if the window is gone; the spinner is then left
			// unshown.
			try {
				progress.show();
			} catch (WindowManager.BadTokenException badTokenException) {
				// ignore
			}
		}
	}

	@UiThread
	void dismissSpinner() {
		// Returns only when the activity is stopped and nothing is showing. Example: a response
		// arriving after onStop, with the spinner still up, still dismisses it.
		if (isNotAvailable() && (progress == null || !progress.isShowing())) {
			return;
		}
		GZLog.d("progress dismiss called");
		if (progress != null && progress.isShowing()) {
			try {
				progress.dismiss();
			} catch (Exception e) {
				// ignore
			}
		}
	}

	public boolean isAvailable() {
		return available;
	}

	public boolean isNotAvailable() {
		return !isAvailable();
	}

	@Override
	protected void onStart() {
		super.onStart();
		// Set after super.onStart, so spinners are allowed from here on.
		this.available = true;
	}

	@Override
	protected void onStop() {
		super.onStop();
		// Cleared on stop, so later showSpinner calls do nothing until the next onStart.
		this.available = false;
	}
	
	final void afterAuthComplete(Bundle values) {
    	// Builds the token from the SSO result bundle and keeps it in mAccessToken for the server
    	// request.
    	mAccessToken = Oauth2AccessToken.parseAccessToken(values);
        if (mAccessToken.isSessionValid()) {
            // The valid token is handed to AccessTokenKeeper before the server login starts.
            AccessTokenKeeper.writeAccessToken(LoginMenuForChinaActivity.this, mAccessToken);
            GZLog.d("Weibo session is valid");
            requestLoginViaWeibo();
        } else {
            // An invalid session is only logged; no server request is made and no message is
            // shown.
            GZLog.d("Weibo session is invalid");
        }
    }

}
