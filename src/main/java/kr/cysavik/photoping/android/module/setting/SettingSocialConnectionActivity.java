/*
 * Shows and changes which social accounts (Facebook, Twitter and, in the China locale, Weibo) are
 * linked to the signed-in account held in CentralRepository.account. Every row click goes through
 * one shared toggle listener. An unchecked box starts that service's login and then a background
 * link request. A checked box asks for confirmation and, if the account has no password and no
 * other counted link, points the user to setting a password instead. Server calls run on
 * background threads and, on a non-null reply, hand off to UI-thread methods that set the box's
 * label and checked state, so a click never flips a box by itself.
 */
package kr.cysavik.photoping.android.module.setting;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.CheckedTextView;
import android.widget.Checkable;
import android.widget.RelativeLayout;

import com.facebook.Session;
import com.sina.weibo.sdk.auth.Oauth2AccessToken;

import kr.cysavik.photoping.android.CentralRepository;
import kr.cysavik.photoping.android.R;
import kr.cysavik.photoping.android.handler.CommonRestErrorHandler_;
import kr.cysavik.photoping.android.model.Account;
import kr.cysavik.photoping.android.module.BaseFragmentActivity;
import kr.cysavik.photoping.android.module.account.AccessTokenKeeper;
import kr.cysavik.photoping.android.module.account.AccountRestClient;
import kr.cysavik.photoping.android.module.account.HttpsAccountRestClient;
import kr.cysavik.photoping.android.sns.GZSns;
import kr.cysavik.photoping.android.sns.GZSnsListener;
import kr.cysavik.photoping.android.util.GZLog;
import kr.cysavik.photoping.android.util.PhotopingSnsUtil;
import kr.cysavik.photoping.android.util.PhotopingUtil;
import kr.cysavik.photoping.android.util.QueryStringBuilder;

import org.androidannotations.annotations.AfterInject;
import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.ViewById;
import org.androidannotations.annotations.rest.RestService;

/**
 * AndroidAnnotations generates a subclass named with a trailing underscore from this class, and
 * that subclass wires the annotated fields, click handlers and threaded methods below.
 */
@EActivity(2130903073)
public class SettingSocialConnectionActivity extends BaseFragmentActivity {

    /**
     * Created in afterInject; linkFacebook opens its session, and requestLinkFacebook reads the
     * access token from that session.
     */
    GZSns facebook;
    /**
     * Created in afterInject; linkTwitter logs it out or authenticates it, and requestLinkTwitter
     * reads its token and secret.
     */
    GZSns twitter;
    
    /**
     * initView hides this row outside the China locale, so the Weibo click handler can only be
     * reached there.
     */
    @ViewById
    RelativeLayout weiboConnectionRelativeLayout;
    
    /**
     * Each box shows whether its service is linked and carries the linked name as its text; the
     * unlink rules read the other boxes' checked state, not the account.
     */
    @ViewById
    CheckedTextView facebookCheckbox;
    @ViewById
    CheckedTextView twitterCheckbox;
    @ViewById
    CheckedTextView weiboCheckbox;
    
    @ViewById
    View weiboLineView;
    
    /**
     * Unlinking goes through this client, while linking goes through the HTTPS client below; both
     * get the common error handler in afterInject.
     */
    @RestService
    AccountRestClient accountRestClient;
    @RestService
    HttpsAccountRestClient httpsAccountRestClient;

    /**
     * Shared by all three rows; the row handlers pass the checkbox rather than the row, so
     * v.getId() selects the service in every branch.
     */
    private View.OnClickListener toggleOnClickListener = new View.OnClickListener() {

        // Starts linking: Facebook and Twitter first run their SDK login, while Weibo goes
        // straight to a background request that uses a token already stored by AccessTokenKeeper.
        private void onChecked(View v) {

            switch (v.getId()) {
                case R.id.facebookCheckbox:
                    SettingSocialConnectionActivity.this.linkFacebook();
                    break;

                case R.id.twitterCheckbox:
                    SettingSocialConnectionActivity.this.linkTwitter();
                    break;
                    
                case R.id.weiboCheckbox:
                    SettingSocialConnectionActivity.this.requestLinkWeibo();
                    break;

                default:
                    break;
            }

        }
        
        // Asks before unlinking; the box stays checked while the dialog is open and is cleared
        // only by an updateUnlink method after the server answers.
        private void onUnChecked(final View v) {
            
            AlertDialog.Builder builder = new AlertDialog.Builder(SettingSocialConnectionActivity.this);
            
            // Stays empty for an id outside the three boxes, giving a dialog with no message.
            String desc = "";

            switch (v.getId()) {
                case R.id.facebookCheckbox:
                    desc = getString(2131231052);
                    break;

                case R.id.twitterCheckbox:
                    desc = getString(2131231060);
                    break;
                    
                case R.id.weiboCheckbox:
                    desc = getString(2131231726);
                    break;

                default:
                    break;
            }
            
            builder.setMessage(desc)
            .setPositiveButton(getString(2131231063), 
                    new DialogInterface.OnClickListener() 
                    {
                        // With a password any service can be unlinked; without one, unlinking goes
                        // ahead only while another counted box is still checked, and otherwise the
                        // password dialog is shown.
                        public void onClick(DialogInterface dialog, int id) 
                        {
                            switch (v.getId()) {
                                case R.id.facebookCheckbox:
                                    if (CentralRepository.account.isHasPassword()) {
                                        SettingSocialConnectionActivity.this.requestUnlinkFacebook();
                                        break;
                                    }
                                    
                                    // In the China locale both other services count as a remaining
                                    // link; elsewhere only Twitter does. Example: no password,
                                    // non-China locale, Twitter unchecked, so confirming opens the
                                    // password dialog instead of unlinking Facebook.
                                    if (PhotopingUtil.isLocaleChina()) {
                                        
                                        if (twitterCheckbox.isChecked() || weiboCheckbox.isChecked()) {
                                            SettingSocialConnectionActivity.this.requestUnlinkFacebook();
                                        } else {
                                            SettingSocialConnectionActivity.this.needRegisterPasswordBeforeUnlinkEverySnsAccount();
                                        }
                                        
                                    } else {
                                        
                                        if (twitterCheckbox.isChecked()) {
                                            SettingSocialConnectionActivity.this.requestUnlinkFacebook();
                                        } else {
                                            SettingSocialConnectionActivity.this.needRegisterPasswordBeforeUnlinkEverySnsAccount();
                                        }
                                    }
                                    break;
                    
                                case R.id.twitterCheckbox:
                                    if (CentralRepository.account.isHasPassword()) {
                                        SettingSocialConnectionActivity.this.requestUnlinkTwitter();
                                        break;
                                    }
                                    
                                    // Mirrors the Facebook rule: Facebook or Weibo counts in the
                                    // China locale, and only Facebook counts elsewhere.
                                    if (PhotopingUtil.isLocaleChina()) {
                                        
                                        if (facebookCheckbox.isChecked() || weiboCheckbox.isChecked()) {
                                            SettingSocialConnectionActivity.this.requestUnlinkTwitter();
                                        } else {
                                            SettingSocialConnectionActivity.this.needRegisterPasswordBeforeUnlinkEverySnsAccount();
                                        }
                                        
                                    } else {
                                        
                                        if (facebookCheckbox.isChecked()) {
                                            SettingSocialConnectionActivity.this.requestUnlinkTwitter();
                                        } else {
                                            SettingSocialConnectionActivity.this.needRegisterPasswordBeforeUnlinkEverySnsAccount();
                                        }
                                    }
                                    break;
                                    
                                case R.id.weiboCheckbox:
                                    if (CentralRepository.account.isHasPassword()) {
                                        SettingSocialConnectionActivity.this.requestUnlinkWeibo();
                                        break;
                                    }
                                    
                                    // No locale check is made here because the Weibo row is
                                    // visible only in the China locale; either Facebook or Twitter
                                    // counts as the remaining link.
                                    if (facebookCheckbox.isChecked() || twitterCheckbox.isChecked()) {
                                        SettingSocialConnectionActivity.this.requestUnlinkWeibo();
                                    } else {
                                        SettingSocialConnectionActivity.this.needRegisterPasswordBeforeUnlinkEverySnsAccount();
                                    }
                                    break;
                    
                                default:
                                    break;
                            }
                        }
                    })
            .setNegativeButton(getString(2131231061), 
                    new DialogInterface.OnClickListener() 
                    {
                        // Cancel re-checks the box; since the click never changed its state, this
                        // leaves it checked as it was.
                        public void onClick(DialogInterface dialog, int id)
                        {
                            if (v instanceof Checkable) {
                                    ((Checkable)v).setChecked(true);
                                }
                            }
                    })
            .create().show();
        }

        // Checked means linked, so the click asks to unlink; unchecked starts linking. The cast
        // holds for every caller because each passes one of the three CheckedTextView boxes.
        @Override
        public void onClick(View v) {

            // Checked 상태일 때
            if (((CheckedTextView)v).isChecked()) {
                onUnChecked(v);
            }
            // UnChecked 상태일 때
            else {
                onChecked(v);
            }
        }
    };
    
    /**
     * The method name matches the row's view id, which the annotation uses to bind the click; the
     * row forwards the click to its checkbox.
     */
    @Click
    void facebookConnectionRelativeLayout() {
        toggleOnClickListener.onClick(facebookCheckbox);
    }
    
    @Click
    void twitterConnectionRelativeLayout() {
        toggleOnClickListener.onClick(twitterCheckbox);
    }
    
    @Click
    void weiboConnectionRelativeLayout() {
        toggleOnClickListener.onClick(weiboCheckbox);
    }

    /**
     * Runs after the REST clients are injected and before views are bound, so the error handlers
     * and SNS wrappers are ready before any click can reach them.
     */
    @AfterInject
    void afterInject() {
        // Error Handler 설정
        accountRestClient.setRestErrorHandler(CommonRestErrorHandler_.getInstance(this));
        httpsAccountRestClient.setRestErrorHandler(CommonRestErrorHandler_.getInstance(this));
        
        facebook = PhotopingSnsUtil.getFacebook(this);
        twitter = PhotopingSnsUtil.getTwitter(this);
    }

    @AfterViews
    void init() {
        
        initView();
    }
    
    /**
     * A box is checked only when both name and id are non-empty: a name with an empty id leaves
     * the box unchecked with blank text.
     */
    void initView() {

        if (PhotopingUtil.isLocaleChina()) {
            weiboLineView.setVisibility(View.VISIBLE);
            weiboConnectionRelativeLayout.setVisibility(View.VISIBLE);
        } else {
            weiboLineView.setVisibility(View.GONE);
            weiboConnectionRelativeLayout.setVisibility(View.GONE);
        }

        // Facebook
        if (TextUtils.isEmpty(CentralRepository.account.getFacebookName()) || 
                TextUtils.isEmpty(CentralRepository.account.getFacebookId())) {
            facebookCheckbox.setChecked(false);
            facebookCheckbox.setText("");
        } else {
            facebookCheckbox.setChecked(true);
            facebookCheckbox.setText(CentralRepository.account.getFacebookName());
        }
        
        // Twitter
        if (TextUtils.isEmpty(CentralRepository.account.getTwitterName()) || 
                TextUtils.isEmpty(CentralRepository.account.getTwitterId())) {
            twitterCheckbox.setChecked(false);
            twitterCheckbox.setText("");
        } else {
            twitterCheckbox.setChecked(true);
            twitterCheckbox.setText(CentralRepository.account.getTwitterName());
        }
        
        // Weibo
        if (TextUtils.isEmpty(CentralRepository.account.getWeiboName()) || 
                TextUtils.isEmpty(CentralRepository.account.getWeiboId())) {
            weiboCheckbox.setChecked(false);
            weiboCheckbox.setText("");
        } else {
            weiboCheckbox.setChecked(true);
            weiboCheckbox.setText(CentralRepository.account.getWeiboName());
        }
    }
    
    // Background
    
    @Background
    void requestLinkFacebook() {

        // Reads the token from the session opened by linkFacebook, so this is called only from
        // that session's onComplete.
        Account.FacebookLogin facabookLoginInfo = new Account.FacebookLogin();
        facabookLoginInfo.setAccesstoken(facebook.getSession().getAccessToken());

        // On a null result nothing is updated and the box stays unchecked; on success the UI
        // update runs through updateLinkFacebook.
        Account returAccount = httpsAccountRestClient.linkFacebook(QueryStringBuilder.buildMultiValueMap(facabookLoginInfo));

        if (returAccount != null) {
            GZLog.d("Link facebook name is %s", CentralRepository.account.getFacebookName());
            
            updateLinkFacebook();
        }
    }
    
    /**
     * Called only after doAuthenticate completes in linkTwitter, which supplies the token and
     * secret read below.
     */
    @Background
    void requestLinkTwitter() {

        Account.TwitterLogin twitterLoginInfo = new Account.TwitterLogin();
        twitterLoginInfo.setAccesstoken(twitter.getAccessToken());
        twitterLoginInfo.setAccesstokenSecret(twitter.getAccessTokenSecret());

        Account returAccount = httpsAccountRestClient.linkTwitter(QueryStringBuilder.buildMultiValueMap(twitterLoginInfo));

        if (returAccount != null) {
            GZLog.d("Link twitter name is %s", CentralRepository.account.getTwitterName());
            
            updateLinkTwitter();
        }
    }
    
    @Background
    void requestLinkWeibo() {

        Account.WeiboLogin weiboLoginInfo = new Account.WeiboLogin();
        
        // Without a stored token no request is made; the spinner is dismissed and the box stays
        // unchecked.
        Oauth2AccessToken mAccessToken = AccessTokenKeeper.readAccessToken(this);
        if (mAccessToken == null) {
            dismissSpinner();
            return;
        }
        
        String token = mAccessToken.getToken();
        String uid = mAccessToken.getUid();
        
        weiboLoginInfo.setAccesstoken(token);
        weiboLoginInfo.setUid(uid);

        Account returAccount = httpsAccountRestClient.linkWeibo(QueryStringBuilder.buildMultiValueMap(weiboLoginInfo));

        if (returAccount != null) {
            GZLog.d("Link weibo name is %s", CentralRepository.account.getWeiboName());
            
            updateLinkWeibo();
        }
    }
    
    @Background
    void requestUnlinkFacebook() {
        
        // Only a non-null response clears the box; on null it stays checked as linked.
        kr.cysavik.photoping.android.model.Response returAccount = accountRestClient.unlinkFacebook();

        if (returAccount != null) {
            GZLog.d("UnLink facebook name is %s", CentralRepository.account.getFacebookName());
            
            updateUnlinkFacebook();
        }
    }
    
    /**
     * Called from a background method, so the annotation posts it to the UI thread before touching
     * the view; the label is read from CentralRepository.account.
     */
    @UiThread
    void updateLinkFacebook() {

        facebookCheckbox.setText(CentralRepository.account.getFacebookName());
        
        facebookCheckbox.setChecked(true);
    }
    
    @UiThread
    void updateUnlinkFacebook() {

        facebookCheckbox.setText("");
        
        facebookCheckbox.setChecked(false);
    }
    
    /**
     * Same pattern as requestUnlinkFacebook: a non-null response leads to updateUnlinkTwitter, and
     * null leaves the box checked.
     */
    @Background
    void requestUnlinkTwitter() {
        
        kr.cysavik.photoping.android.model.Response returAccount = accountRestClient.unlinkTwitter();

        if (returAccount != null) {
            GZLog.d("UnLink twitter name is %s", CentralRepository.account.getTwitterName());
            
            updateUnlinkTwitter();
        }
    }
    
    @UiThread
    void updateLinkTwitter() {

        twitterCheckbox.setText(CentralRepository.account.getTwitterName());
        
        twitterCheckbox.setChecked(true);
    }
    
    @UiThread
    void updateUnlinkTwitter() {

        twitterCheckbox.setText("");
        
        twitterCheckbox.setChecked(false);
    }
    
    /**
     * Same pattern for Weibo; reached only through the confirm dialog, after the password or
     * remaining-link rule has passed.
     */
    @Background
    void requestUnlinkWeibo() {
        kr.cysavik.photoping.android.model.Response returAccount = accountRestClient.unlinkWeibo();

        if (returAccount != null) {
            GZLog.d("UnLink weibo name is %s", CentralRepository.account.getWeiboName());
            
            updateUnlinkWeibo();
        }
    }
    
    @UiThread
    void updateLinkWeibo() {

        weiboCheckbox.setText(CentralRepository.account.getWeiboName());
        
        weiboCheckbox.setChecked(true);
    }
    
    @UiThread
    void updateUnlinkWeibo() {

        weiboCheckbox.setText("");
        
        weiboCheckbox.setChecked(false);
    }
    
    // Method - SNS Connection
    
    void linkFacebook() {
        // Completion of makeSession starts the background link request; on error the message is
        // shown and the session is deleted.
        facebook.makeSession(SettingSocialConnectionActivity.this, new GZSnsListener() {
            @Override
            public void onError(Exception e, String description) {
                PhotopingUtil.showErrorPopup(description, SettingSocialConnectionActivity.this);
                facebook.deleteSession();
            }

            @Override
            public void onComplete(String result) {
                requestLinkFacebook();
            }
        });
    }
    
    void linkTwitter() {

        // initInstance runs on every call, including each re-entry from the logout callbacks
        // below.
        twitter.initInstance();

        // An enabled instance is logged out first; both outcomes re-enter linkTwitter on the UI
        // thread, and authentication is reached only once isEnabled returns false.
        if (twitter.isEnabled()) {

            twitter.doLogout(SettingSocialConnectionActivity.this, new GZSnsListener() {
                @Override
                public void onError(Exception e, String description) {
                    GZLog.d("" + description);
                    SettingSocialConnectionActivity.this.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            linkTwitter();
                        }
                    });
                }

                @Override
                public void onComplete(String result) {
                    GZLog.d("" + result);
                    SettingSocialConnectionActivity.this.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            linkTwitter();
                        }
                    });
                }
            });

        } else {

            // A successful login starts the background link request; a failure is only logged,
            // leaving the box unchecked.
            twitter.doAuthenticate(SettingSocialConnectionActivity.this, new GZSnsListener() {
                @Override
                public void onError(Exception e, String description) {
                    GZLog.d("" + description);
                }

                @Override
                public void onComplete(String result) {
                    GZLog.d(result);
                    requestLinkTwitter();
                }
            });
        }
    }
    
    /**
     * Shown when unlinking would remove the last counted link from an account with no password;
     * the positive button opens the password screen through its generated intent builder, and
     * nothing is unlinked with either button.
     */
    final void needRegisterPasswordBeforeUnlinkEverySnsAccount() {
        new AlertDialog.Builder(this)
        .setTitle(getString(2131231057))
        .setMessage(2131231056)
        .setPositiveButton(getString(2131230922), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
            	SettingPasswordChangeActivity_.intent(SettingSocialConnectionActivity.this).start();
            	dialog.dismiss();
            }
        })
        
        .setNegativeButton(getString(2131230921), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                dialog.dismiss();
            }
        })
        .create().show();
    }
    
    /**
     * Only the Facebook SDK's request code is forwarded, and only when a session is active, so
     * that session can finish the login started by linkFacebook.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Facebook SDK login request code
        if (requestCode == Session.DEFAULT_AUTHORIZE_ACTIVITY_CODE) {
            if (Session.getActiveSession() != null) {
                Session.getActiveSession().onActivityResult(this, requestCode, resultCode, data);
            }
        }
    }
}
