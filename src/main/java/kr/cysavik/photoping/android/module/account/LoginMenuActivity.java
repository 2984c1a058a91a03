/*
 * Shows the sign-in choices: Facebook, Twitter, email join or email login, and skip. A social
 * click first gets a token through the GZSns wrapper. A background request then sends that token
 * with device details to the HTTPS account client. If the response holds an account, it is stored
 * in the central repository and passed to PhotopingUtil.afterLogin. HTTP status failures go to one
 * shared error handler, which either opens the join screen filled in from the returned social
 * profile or shows a retry popup. lastLoginTwitter tells that popup which flow to restart, and the
 * available flag, set in onStart and cleared in onStop, controls the progress spinner.
 */
package kr.cysavik.photoping.android.module.account;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.WindowManager;

import com.facebook.Session;
import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.google.gson.reflect.TypeToken;

import kr.cysavik.photoping.android.CentralRepository;
import kr.cysavik.photoping.android.model.Account.FacebookLogin;
import kr.cysavik.photoping.android.model.Account.TwitterLogin;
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

/**
 * The annotation value is the same layout resource that LoginMenuActivity_ passes to
 * setContentView after onCreate.
 */
@EActivity(2130903052)
public class LoginMenuActivity extends Activity {

    /**
     * Indexes into the two-item list built in showEmailDialog. The item order there must match
     * these values for the switch to send each choice to goEmailJoin or goLogin.
     */
    private static final int    EMAIL_JOIN   = 0;
    private static final int    EMAIL_LOGIN  = 1;

    @Bean
    CentralRepository mCentralRepository;

    /**
     * Created on the first showSpinner call and reused after that. It cannot be cancelled, so only
     * dismissSpinner closes it.
     */
    private ProgressDialog      progress;

    /**
     * Written on the background thread by each request method and read on the UI thread by the
     * retry popup's click listener. Being volatile makes the background write visible to that
     * read.
     */
    private volatile boolean    lastLoginTwitter;

    @AfterInject
    void afterInject() {
        // One handler is shared by both REST clients, so an HTTP status failure from either login
        // call lands here. Other RestClientException types, such as network failures, show the retry popup.
        RestErrorHandler errorHandler = new RestErrorHandler() {
            @Override
            public void onRestClientExceptionThrown(RestClientException e) {
                if (e instanceof HttpStatusCodeException) {
                    Gson gson = new Gson();
                    Response response = null;
                    try {
                        // A body that is not JSON throws, which leaves response null.
                        response = gson.fromJson(((HttpStatusCodeException) e).getResponseBodyAsString(),
                                new TypeToken<Response>() {
                                }.getType());
                    }
                    catch (JsonParseException parseException) {
                        // the body is not JSON; handled below
                    }

                    // With nothing parsed there is no profile to act on, so the only choice left
                    // is a retry.
                    if (response == null) {
                        showRetryPopup();
                        return;
                    }

                    if (response.getError() != null) {
                        GZLog.d("error: %s", ((HttpStatusCodeException) e).getResponseBodyAsString());
                    }

                    // When the error body carries social account info, the join screen opens with
                    // that data instead of the retry popup. In both branches finish removes this
                    // menu from the back stack.
                    if (response.getSocialAccountInfo() != null) {
                        // A present email picks the Facebook flag and adds the email extra.
                        // Without an email the Twitter flag is sent and no email extra is added.
                        if (response.getSocialAccountInfo().getEmail() != null) {
                            Intent intent = new Intent(LoginMenuActivity.this, JoinActivity_.class);
                            intent.putExtra("facebook", true);
                            intent.putExtra("email", response.getSocialAccountInfo().getEmail());
                            intent.putExtra("nickname", response.getSocialAccountInfo().getNickname());
                            intent.putExtra("photoUrl", response.getSocialAccountInfo().getPhotoUrl());
                            startActivity(intent);
                            finish();
                        }
                        else {
                            Intent intent = new Intent(LoginMenuActivity.this, JoinActivity_.class);
                            intent.putExtra("twitter", true);
                            intent.putExtra("nickname", response.getSocialAccountInfo().getNickname());
                            intent.putExtra("photoUrl", response.getSocialAccountInfo().getPhotoUrl());
                            startActivity(intent);
                            finish();
                        }
                    }
                    else {
                        showRetryPopup();
                    }
                }
                else {
                    showRetryPopup();
                }
            }
        };

        // Both clients get the same handler, but only httpsAccountRestClient is called from this
        // class.
        accountRestClient.setRestErrorHandler(errorHandler);
        httpsAccountRestClient.setRestErrorHandler(errorHandler);
    }

    @UiThread
    void showRetryPopup() {
        // Runs on the UI thread. Accepting restarts the flow of the last login attempted; for
        // Facebook the stored session is cleared first, so a new token is requested.
        dismissSpinner();
        PhotopingUtil.showDialogPopup(getString(2131230920), getString(2131231244), getString(2131230997), this,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Retrying Twitter replays the click handler, which logs out any enabled
                        // session before it authenticates again.
                        if (lastLoginTwitter) {
                            twitterImageView();
                        }
                        else {
                            facebook.deleteSession();
                            facebookImageView();
                        }
                    }
                }, null);
    }

    /* ##### 웹 API 요청 ##### */
    @Background
    void requestLoginViaFacebook() {
        // Set before the request starts, so that if the request fails, the error handler's retry
        // popup restarts the Facebook flow.
        lastLoginTwitter = false;
        showSpinner();

        FacebookLogin facebookLogin = new FacebookLogin();
        // Reads the token from the session that makeSession completed. facebook must already be
        // assigned by facebookImageView.
        facebookLogin.setAccesstoken(facebook.getSession().getAccessToken());
        facebookLogin.setDeviceToken(mCentralRepository.getGcmRegistrationId());
        // The integer version code is sent in its decimal string form.
        facebookLogin.setDeviceVersion("" + mCentralRepository.getVersionCode());
        facebookLogin.setDeviceType("android");
        facebookLogin.setLn(mCentralRepository.getDisplayLanguage());

        // QueryStringBuilder turns the login bean into a MultiValueMap for the HTTPS client.
        // Failures go to the shared error handler set in afterInject.
        Response response = httpsAccountRestClient.loginViaFacebook(QueryStringBuilder.buildMultiValueMap(facebookLogin));
        // A null response, or one without an account, leaves the user on this screen. In every
        // case the spinner is dismissed below.
        if (response != null) {
            if (response.getAccount() != null) {
                mCentralRepository.setAccount(response.getAccount());
                PhotopingUtil.afterLogin(this);
            }
        }
        dismissSpinner();
    }

    @Background
    void requestLoginViaTwitter() {
        // Marks Twitter as the flow for the retry popup to restart.
        lastLoginTwitter = true;
        showSpinner();

        TwitterLogin twitterLogin = new TwitterLogin();
        // Twitter needs both the access token and its secret, taken from the wrapper that
        // twitterImageView authenticated.
        twitterLogin.setAccesstoken(twitter.getAccessToken());
        twitterLogin.setAccesstokenSecret(twitter.getAccessTokenSecret());
        twitterLogin.setDeviceToken(mCentralRepository.getGcmRegistrationId());
        twitterLogin.setDeviceVersion("" + mCentralRepository.getVersionCode());
        twitterLogin.setDeviceType("android");
        twitterLogin.setLn(mCentralRepository.getDisplayLanguage());

        Response response = httpsAccountRestClient.loginViaTwitter(QueryStringBuilder.buildMultiValueMap(twitterLogin));
        if (response != null) {
            if (response.getAccount() != null) {
                mCentralRepository.setAccount(response.getAccount());
                PhotopingUtil.afterLogin(this);
            }
        }
        dismissSpinner();
    }


    /**
     * Both clients are assigned by the subclass's init_ before afterInject sets their error
     * handler.
     */
    @RestService AccountRestClient   accountRestClient;
    @RestService HttpsAccountRestClient httpsAccountRestClient;
    /**
     * Each click fetches the Facebook wrapper again. Once a session is made, the background login
     * starts. A session error is shown in an error popup and no request is sent.
     */
    @Click void facebookImageView() {
        facebook = PhotopingSnsUtil.getFacebook(this);
        facebook.makeSession(this, new GZSnsListener() {

            @Override
            public void onError(Exception e, String msg) {
                PhotopingUtil.showErrorPopup(msg, LoginMenuActivity.this);
            }

            @Override
            public void onComplete(String msg) {
                requestLoginViaFacebook();
            }
        });
    }

    /**
     * If a Twitter session is enabled, it is logged out first. Both logout outcomes replay this
     * click on the UI thread, so the next pass can reach the authenticate branch.
     */
    @Click void twitterImageView() {
        twitter = PhotopingSnsUtil.getTwitter(this);
        twitter.initInstance();
        if (twitter.isEnabled()) {
            twitter.doLogout(this, new GZSnsListener() {

                @Override
                public void onError(Exception e, String msg) {
                    GZLog.d("" + msg);

                    // 로그아웃 후 바로 로그인 window 나오도록.
                    runOnUiThread(new Runnable() {

                        @Override
                        public void run() {
                            twitterImageView();
                        }
                    });
                }

                @Override
                public void onComplete(String msg) {
                    GZLog.d("" + msg);

                    // 로그아웃 후 바로 로그인 window 나오도록.
                    runOnUiThread(new Runnable() {

                        @Override
                        public void run() {
                            twitterImageView();
                        }
                    });
                }

            });
        }
        else {
            // Only a completed authentication starts the background login. Errors are just logged
            // and the user stays on the menu.
            twitter.doAuthenticate(this, new GZSnsListener() {

                @Override
                public void onError(Exception e, String msg) {
                    GZLog.d("" + msg);
                }

                @Override
                public void onComplete(String msg) {
                    GZLog.d(msg);
                    requestLoginViaTwitter();
                }
            });
        }
    }

    @Click void emailImageView() {
        showEmailDialog();
    }

    @Click void skipTextView() {
        finish();
    }

    /* ##### 소셜 ##### */
    GZSns   facebook, twitter;

    /* ##### 메일 로그인 ##### */
    private void showEmailDialog() {
        // The first item is the join choice and the second is the login choice, matching
        // EMAIL_JOIN and EMAIL_LOGIN.
        String[] items = { getString(2131231031), getString(2131231030) };
        new AlertDialog.Builder(this).setTitle(2131231032).setItems(items, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                switch (which) {
                case EMAIL_JOIN:
                    goEmailJoin();
                    break;
                case EMAIL_LOGIN:
                    goLogin();
                    break;
                }
            }
        }).show();
    }

    /**
     * Opens a blank join screen, with none of the social extras that the error handler adds. This
     * menu is finished so back does not return to it.
     */
    void goEmailJoin() {
        Intent intent = new Intent(LoginMenuActivity.this, JoinActivity_.class);
        startActivity(intent);
        finish();
    }

    void goLogin() {
        Intent intent = new Intent(LoginMenuActivity.this, LoginActivity_.class);
        startActivity(intent);
        finish();
    }

    /* ##### 액티비티 라이프 사이클 ##### */

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only results with the Facebook SDK's default authorize request code go to the active
        // session, and only when a session exists. Other request codes are ignored here.
        if (requestCode == Session.DEFAULT_AUTHORIZE_ACTIVITY_CODE) {
            if (Session.getActiveSession() != null) {
                Session.getActiveSession().onActivityResult(this, requestCode, resultCode, data);
            }
        }
    }

    /* ##### 로딩 표시 ##### */
    @UiThread
    void showSpinner(){
        // While the activity is stopped, no dialog is created or shown.
        if(isNotAvailable()){
            return;
        }

        if(progress == null){
            progress = new ProgressDialog(this);
            // Ties the dialog to this activity.
            progress.setOwnerActivity(this);
            progress.setCancelable(false);
            progress.setMessage(getString(2131231185));
        }

        if(progress != null && !progress.isShowing()){
            GZLog.d("progress showing");
            // show can throw BadTokenException if the activity's window is gone. The exception is
            // swallowed, so the login request keeps going without a spinner.
            try {
                progress.show();
            }
            catch (WindowManager.BadTokenException e) {
                // ignore this exception
            }
        }
    }

    @UiThread
    void dismissSpinner(){
        // While stopped, only a dialog still showing is dismissed.
        if(isNotAvailable() && (progress == null || !progress.isShowing())){
            return;
        }

        GZLog.d("progress dismiss called");
        // A dialog that was never created or is already hidden needs nothing, so calling this
        // twice is harmless.
        if(progress != null && progress.isShowing()){
            try {
                progress.dismiss();
            }
            catch (Exception e) {
                // ignore this exception
            }
        }
    }

    /**
     * True only between onStart and onStop. It starts false, so spinner calls before onStart do
     * nothing.
     */
    private boolean available;
    public boolean isAvailable(){ return available; }
    public boolean isNotAvailable(){ return !isAvailable(); }

    @Override
    protected void onStart() {
        super.onStart();
        available = true;
    }

    @Override
    protected void onStop() {
        super.onStop();
        available = false;
    }
}
