/*
 * Shows a popup of share targets for one item or one social post and sends its name, link,
 * description or thumbnail to the chosen service. Extras are copied into four share fields after
 * injection, and in the China locale the thumbnail is fetched early so Weibo can attach a shrunken
 * copy. Most targets post a "ShareVia…" log on a background thread, then close the popup with
 * RESULT_OK on the UI thread, first showing any pending CentralRepository.alert. Twitter instead
 * opens ShareEditorActivity, and onActivityResult reads the shared logType field once the editor
 * returns.
 */
package kr.cysavik.photoping.android.module.share;

import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.facebook.FacebookException;
import com.facebook.FacebookOperationCanceledException;
import com.facebook.Session;
import com.facebook.widget.WebDialog;
import com.facebook.widget.WebDialog.OnCompleteListener;
import com.sina.weibo.sdk.api.ImageObject;
import com.sina.weibo.sdk.api.TextObject;
import com.sina.weibo.sdk.api.WebpageObject;
import com.sina.weibo.sdk.api.WeiboMessage;
import com.sina.weibo.sdk.api.WeiboMultiMessage;
import com.sina.weibo.sdk.api.share.BaseResponse;
import com.sina.weibo.sdk.api.share.IWeiboDownloadListener;
import com.sina.weibo.sdk.api.share.IWeiboHandler;
import com.sina.weibo.sdk.api.share.IWeiboShareAPI;
import com.sina.weibo.sdk.api.share.SendMessageToWeiboRequest;
import com.sina.weibo.sdk.api.share.SendMultiMessageToWeiboRequest;
import com.sina.weibo.sdk.api.share.WeiboShareSDK;
import com.sina.weibo.sdk.exception.WeiboShareException;
import com.sina.weibo.sdk.utils.Utility;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.SendMessageToWX;
import com.tencent.mm.sdk.openapi.WXMediaMessage;
import com.tencent.mm.sdk.openapi.WXTextObject;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import kr.cysavik.photoping.android.CentralRepository;
import kr.cysavik.photoping.android.R;
import kr.cysavik.photoping.android.handler.CommonRestErrorHandler_;
import kr.cysavik.photoping.android.io.SimpleDownloadListener;
import kr.cysavik.photoping.android.io.SimpleDownload_;
import kr.cysavik.photoping.android.io.SimpleInternalStorage;
import kr.cysavik.photoping.android.model.Account.FacebookLogin;
import kr.cysavik.photoping.android.model.Item;
import kr.cysavik.photoping.android.model.Log.Post;
import kr.cysavik.photoping.android.model.Photo;
import kr.cysavik.photoping.android.model.Social;
import kr.cysavik.photoping.android.module.BaseFragment;
import kr.cysavik.photoping.android.module.SocialBaseActivity;
import kr.cysavik.photoping.android.module.account.AccountRestClient;
import kr.cysavik.photoping.android.module.account.HttpsAccountRestClient;
import kr.cysavik.photoping.android.sns.GZSns;
import kr.cysavik.photoping.android.sns.GZSnsListener;
import kr.cysavik.photoping.android.util.BitmapUtil;
import kr.cysavik.photoping.android.util.GZLog;
import kr.cysavik.photoping.android.util.PhotopingSnsUtil;
import kr.cysavik.photoping.android.util.PhotopingUtil;
import kr.cysavik.photoping.android.util.QueryStringBuilder;

import org.androidannotations.annotations.AfterInject;
import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.ViewById;
import org.androidannotations.annotations.rest.RestService;

@EActivity(R.layout.activity_share_popup)
public class SharePopupActivity extends SocialBaseActivity implements OnClickListener, IWeiboHandler.Response {
    /**
     * Null until the first Weibo click runs initWeibo, so every Weibo call below depends on that
     * click having happened first.
     */
    private IWeiboShareAPI mWeiboShareAPI = null;
    /**
     * Set once initWeibo finishes, so later Weibo clicks reuse the same client instead of
     * registering again.
     */
    private boolean weiboInited = false;

    @ViewById RelativeLayout sharedPopupRoot;

    @ViewById LinearLayout shareFacebookLinearLayout;
    @ViewById LinearLayout shareWeChatTimeLineLinearLayout;
    @ViewById LinearLayout shareWeChatSessionLinearLayout;
    @ViewById LinearLayout shareWeiboLinearLayout;
    @ViewById LinearLayout shareTwitterLinearLayout;
    @ViewById LinearLayout shareKakaoLinearLayout;
    @ViewById LinearLayout shareLineLinearLayout;
    @ViewById LinearLayout shareEmailLinearLayout;
    @ViewById LinearLayout shareMoreLinearLayout;

    @RestService AccountRestClient accountRestClient;
    @RestService HttpsAccountRestClient httpsAccountRestClient;
    @RestService ShareRestClient shareRestClient;
    
    @Extra Item item;
    @Extra Social social;

    @Bean CentralRepository centralRepository;

    /**
     * These four fields come from item or social in afterInject and are the only content each
     * share target sends.
     */
    private String shareName;
    private String shareWebUrl;
    private String shareDescription;
    private String sharePhotoUrl;
    
    /**
     * Shared between onClick and onActivityResult: the Twitter branch sets it before the editor
     * opens, and the editor's result later posts it as the log type.
     */
    private String logType;

    /**
     * The downloaded thumbnail and every shrunken copy are stored under this one name, so each
     * save replaces the previous file.
     */
    private static final String SHARE_FILE_NAME = "share_weibo.png";
    File shareWeiboImageFile;
    SimpleInternalStorage simpleInternalStorage;
    
    /**
     * Kept so initWeibo, which runs later on a click, can tell whether the activity was rebuilt
     * from saved state.
     */
    private Bundle savedBundle;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The WeChat client is created here, before any click, because both WeChat branches call
        // api.sendReq directly.
        savedBundle = savedInstanceState;
        simpleInternalStorage = SimpleInternalStorage.getInstance();
        api = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID");
    };

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // The Weibo app returns its share result through a new intent to this activity;
        // handleWeiboResponse passes it to onResponse.
        mWeiboShareAPI.handleWeiboResponse(intent, this);
    }

    /**
     * AndroidAnnotations runs this after extras, beans and rest clients are injected but before
     * the views are bound, so it only fills fields and clients.
     */
    @AfterInject
    void afterInject() {
        // Item is checked first, so it wins when both extras are present; with neither, all four
        // share fields stay null.
        if (item != null) {
            shareName = item.getName();
            shareWebUrl = item.getWebUrl();
            shareDescription = item.getDesc();
            sharePhotoUrl = item.getPhoto().getUrl(Photo.Type.PHOTO_DATA_TYPE_THUMBNAIL);
        } else if( social != null ) {
            shareName = social.getTitle();
            shareDescription = social.getDesc();
            shareWebUrl = social.getOriginalUrl();
            sharePhotoUrl = social.getPhoto().getUrl(Photo.Type.PHOTO_DATA_TYPE_THUMBNAIL);
        }
        // The thumbnail is only needed by Weibo, whose row is shown only in the China locale, so
        // other locales skip the download.
        if( PhotopingUtil.isLocaleChina() ) {
            preDownloadAndConvertToBitmap();
        }
        
        // All three clients get the same error handler so that any failed request is handled the
        // same way.
        accountRestClient.setRestErrorHandler(CommonRestErrorHandler_.getInstance(this));
        httpsAccountRestClient.setRestErrorHandler(CommonRestErrorHandler_.getInstance(this));
        shareRestClient.setRestErrorHandler(CommonRestErrorHandler_.getInstance(this));
    }
    
    /**
     * Starts an asynchronous download of the thumbnail into internal storage; the file reference
     * becomes available only when the download finishes.
     */
    void preDownloadAndConvertToBitmap() {
        if ( !TextUtils.isEmpty(sharePhotoUrl) ) {
            SimpleDownload_.getInstance_(this).download(sharePhotoUrl, SHARE_FILE_NAME, false, new SimpleDownloadListener() {
                @Override
                public void onError() {
                }
                @Override
                public void onComplete(byte[] data) {
                    shareWeiboImageFile = simpleInternalStorage.getFile(SHARE_FILE_NAME);
                }
            });
        }
    }
    
    /**
     * Decodes the stored thumbnail and, while the file exceeds the limit, saves a smaller copy and
     * decodes that, returning the last decoded bitmap or null if no file was downloaded.
     */
    private Bitmap getResizeShareWeiboImageFileConvertToBitmap() {
        Bitmap bitmap = null;
        if (shareWeiboImageFile != null) {
            long fileSize = shareWeiboImageFile.length();
            bitmap = BitmapUtil.decodeBitmapFileWithoutOom(shareWeiboImageFile.getAbsolutePath());
            // Halve the short edge until the saved file fits within 32000 bytes
            while (fileSize > 32000) {
                // For example, a 1200x800 bitmap has a short edge of 800, so 400 is passed; the
                // next round halves again if the saved file is still over 32000 bytes.
                int sizeLimit_ = Math.min(bitmap.getWidth(), bitmap.getHeight()) / 2;
                Bitmap newBitmap = BitmapUtil.resizeToMaxOfShortEdgeSize(bitmap, sizeLimit_);
                byte[] data = BitmapUtil.bitmapToByteArray(newBitmap);
                // The loop condition reads the size of the saved file rather than the bitmap, so
                // each round must write the file and reread its length.
                simpleInternalStorage.saveTemp(SHARE_FILE_NAME, data);
                shareWeiboImageFile = simpleInternalStorage.getFile(SHARE_FILE_NAME);
                fileSize = shareWeiboImageFile.length();
                // Re-decoding from the saved file makes the next round halve the bitmap that was
                // actually stored.
                bitmap = BitmapUtil.decodeBitmapFileWithoutOom(shareWeiboImageFile.getAbsolutePath());
            }
        }
        return bitmap;
    }

    /**
     * The Weibo and WeChat rows show in the China locale only.
     */
    void initForChina() {
        if (PhotopingUtil.isLocaleChina()) {
            shareWeiboLinearLayout.setVisibility(View.VISIBLE);
            shareWeChatTimeLineLinearLayout.setVisibility(View.VISIBLE);
            shareWeChatSessionLinearLayout.setVisibility(View.VISIBLE);
        } else {
            shareWeiboLinearLayout.setVisibility(View.GONE);
            shareWeChatTimeLineLinearLayout.setVisibility(View.GONE);
            shareWeChatSessionLinearLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Creates and registers the Weibo client on first use, only in the China locale; outside it
     * mWeiboShareAPI stays null.
     */
    void initWeibo() {
        if( !weiboInited && PhotopingUtil.isLocaleChina() ) {
            mWeiboShareAPI = WeiboShareSDK.createWeiboAPI(this, "YOUR_WEIBO_APP_KEY");
        
            mWeiboShareAPI.registerApp();
        
            // When the Weibo app is missing, the registered listener only shows a toast if the
            // user declines the download offered by the SDK.
            if (!mWeiboShareAPI.isWeiboAppInstalled())
            {
                mWeiboShareAPI.registerWeiboDownloadListener(new IWeiboDownloadListener()
                {
                    @Override
                    public void onCancel()
                    {
                        Toast.makeText(SharePopupActivity.this, R.string.weibosdk_toast_share_canceled, Toast.LENGTH_SHORT)
                                .show();
                    }
                });
            }
        
            // When the activity was rebuilt from saved state, the Weibo result may have arrived in
            // the launching intent instead of through onNewIntent.
            if (savedBundle != null) {
                mWeiboShareAPI.handleWeiboResponse(this.getIntent(), this);
            }
            
            weiboInited = true;
        }
    }

    /**
     * Runs once the layout views are bound; row visibility is set before listeners, and rows
     * hidden with GONE cannot receive clicks.
     */
    @AfterViews
    void init() {
        initForChina();
        // The root layout gets the same listener, and since no switch case matches its id, tapping
        // outside the rows closes the popup through the default branch.
        sharedPopupRoot.setOnClickListener(this);
        shareWeiboLinearLayout.setOnClickListener(this);
        shareWeChatTimeLineLinearLayout.setOnClickListener(this);
        shareWeChatSessionLinearLayout.setOnClickListener(this);
        shareFacebookLinearLayout.setOnClickListener(this);
        shareTwitterLinearLayout.setOnClickListener(this);
        shareKakaoLinearLayout.setOnClickListener(this);
        shareLineLinearLayout.setOnClickListener(this);
        shareEmailLinearLayout.setOnClickListener(this);
        shareMoreLinearLayout.setOnClickListener(this);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only this request code goes to the base class. The Twitter editor's code posts a log
        // first when the tweet went out, or closes the popup when it was cancelled, and every
        // other code closes the popup at once with RESULT_OK.
        if (requestCode == Session.DEFAULT_AUTHORIZE_ACTIVITY_CODE) {
            super.onActivityResult(requestCode, resultCode, data);
        } else if (requestCode == R.id.share_twitter_linear_layout) {
            if (resultCode == RESULT_OK) {
                requestPostLogThenFinish(logType);
            } else {
                finish();
            }
        } else {
            setResult(RESULT_OK);
            finish();
        }
    }
    
    /**
     * Runs on a background thread and links Facebook to the account only when someone is logged
     * in, the account has no Facebook id yet, and a session exists.
     */
    @Background
    void requestLinkFacebook(GZSns facebook) {
        if ( CentralRepository.account != null) {
            if ( CentralRepository.account.getFacebookId() == null || CentralRepository.account.getFacebookId().isEmpty() ) {
                if ( facebook != null && facebook.getSession() != null ) {
                    FacebookLogin facebookLogin = new FacebookLogin();
                    facebookLogin.setAccesstoken( facebook.getSession().getAccessToken() );
                    // The access token is converted into form fields through QueryStringBuilder
                    // before it is sent to the linking endpoint.
                    httpsAccountRestClient.linkFacebook( QueryStringBuilder.buildMultiValueMap(facebookLogin) );
                }
            }
        }
    }

    /**
     * Posts the log on a background thread, then hands off to afterLog on the UI thread, so the
     * popup closes only after the request has returned.
     */
    @Background
    void requestPostLogThenFinish(String logType) {
        Post post = new Post();
        post.setType(logType);
        shareRestClient.postLog( QueryStringBuilder.buildMultiValueMap(post) );
        afterLog();
    }
    
    /**
     * Same log request as above, but the listener's action runs on the UI thread afterwards,
     * before the popup closes.
     */
    @Background
    void requestPostLog(String logType, BaseFragment.ExecuteListener listener) {
        Post post = new Post();
        post.setType(logType);
        shareRestClient.postLog( QueryStringBuilder.buildMultiValueMap(post) );
        execute(listener);
    }
    
    /**
     * When CentralRepository.alert is set, the alert dialog is shown and the listener, result and
     * finish wait for its button; otherwise they run at once.
     */
    @UiThread void execute(final BaseFragment.ExecuteListener listener) {
        if ( CentralRepository.alert != null ) {
            PhotopingUtil.showServerMessage(SharePopupActivity.this, new android.content.DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // The listener runs before finish, so the Kakao, Line or email intent is
                    // started while this activity is still alive.
                    listener.execute();
                    setResult(RESULT_OK);
                    finish();
                }
            });
        } else {
            listener.execute();
            setResult(RESULT_OK);
            finish();
        }
    }
    
    /**
     * The same alert check as execute, without an action: it only sets RESULT_OK and closes.
     */
    @UiThread void afterLog() {
        if ( CentralRepository.alert != null ) {
            PhotopingUtil.showServerMessage(SharePopupActivity.this, new android.content.DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    setResult(RESULT_OK);
                    finish();
                }
            });
        } else {
            setResult(RESULT_OK);
            finish();
        }
    }
    
    void showWeChatErrorToastMessage() {
        Toast.makeText(SharePopupActivity.this, R.string.share_weChat_error_message, Toast.LENGTH_SHORT).show();
    }


    /**
     * Filled on every click before the switch, and read later by the email listener after the log
     * request returns.
     */
    String emailSubject;
    String emailMessage;

    private IWXAPI api;

    @Override
    public void onClick(View v) {
    	GZLog.d("SharedPopupActivity clicked!!");

        // The app name goes into the Kakao link parameters and the Line message text.
        String appName = PhotopingUtil.getAppName(this);

        // Both branches build the same subject and body; logged-in users get a body that also
        // carries their nickname before the name and link.
        if (item != null) {
            emailSubject = getString(R.string.share_subject_email_message_for_item);
            if (centralRepository.isLoggedIn()) {
                emailMessage = getString(R.string.share_body_email_message_invite_logged_in, CentralRepository.account.getNickname(), shareName, shareWebUrl);
            } else {
                emailMessage = getString(R.string.share_body_email_message_invite_logged_out, shareName, shareWebUrl);
            }
        } else if( social != null ) {
            emailSubject = getString(R.string.share_subject_email_message_for_item);
            if (centralRepository.isLoggedIn()) {
                emailMessage = getString(R.string.share_body_email_message_invite_logged_in, CentralRepository.account.getNickname(), shareName, shareWebUrl);
            } else {
                emailMessage = getString(R.string.share_body_email_message_invite_logged_out, shareName, shareWebUrl);
            }
        }

        switch (v.getId()) {
        case R.id.share_facebook_linear_layout:
            // The feed dialog receives name, description and link under the keys "name",
            // "description" and "link".
            final Bundle bundle = new Bundle();
            bundle.putString("name", shareName);
            bundle.putString("description", shareDescription);
            bundle.putString("link", shareWebUrl);
            final GZSns facebook = PhotopingSnsUtil.getFacebook(this);
            // The dialog opens only after makeSession reports success; an error from makeSession
            // does nothing here and leaves the popup open.
            facebook.makeSession(this, new GZSnsListener() {

                @Override
                public void onError(Exception error, String message) {
                }

                @Override
                public void onComplete(String result) {
                	// Runs on a background thread, so the feed dialog opens without waiting for
                	// the account link request.
                	requestLinkFacebook(facebook);
                    WebDialog feedDialog = (new WebDialog.FeedDialogBuilder(SharePopupActivity.this, facebook.getSession(), bundle)).setOnCompleteListener(new OnCompleteListener() {

                        public void onComplete(Bundle values, FacebookException error) {
                            // Success requires both no error and a returned post id; a cancel and
                            // other errors show the same error toast.
                            if (null == error) {
                                final String postId = values.getString("post_id");
                                if (null != postId) {
                                    Toast.makeText(getApplicationContext(), R.string.share_facebook_posted_message_text, Toast.LENGTH_SHORT).show();
                                } else {
                                    Toast.makeText(getApplicationContext(), R.string.share_facebook_posted_error_message_text, Toast.LENGTH_SHORT).show();
                                }
                            } else if (error instanceof FacebookOperationCanceledException) {
                                Toast.makeText(getApplicationContext(), R.string.share_facebook_posted_error_message_text, Toast.LENGTH_SHORT).show();
                            } else {
                                // Only errors other than a cancel drop the Facebook session, so
                                // the next attempt builds a new one.
                                facebook.deleteSession();
                                Toast.makeText(getApplicationContext(), R.string.share_facebook_posted_error_message_text, Toast.LENGTH_SHORT).show();
                            }
                            // The log is posted and the popup closes in every outcome, including a
                            // cancelled post.
                            if ( item != null ) {
                                requestPostLogThenFinish("ShareViaFacebook");
                            } else if ( social != null ) {
                                requestPostLogThenFinish("ShareViaFacebookSocial");
                            }
                        }

                    }).build();
                    feedDialog.show();
                }

            });
            break;

        case R.id.share_we_chat_time_line_linear_layout:

            WXTextObject textObject0 = new WXTextObject();
            // String.valueOf turns a null name into "null", since the StringBuilder constructor
            // throws on a null String; the text is the name, a newline, then the link.
            textObject0.text = new StringBuilder(String.valueOf(shareName)).append("\n").append(shareWebUrl).toString();

            WXMediaMessage msg0 = new WXMediaMessage();
            msg0.mediaObject = textObject0;

            SendMessageToWX.Req req0 = new SendMessageToWX.Req();
            // The transaction is "text" followed by the current millisecond count, for example
            // "text1234" at 1234 ms.
            req0.transaction = buildTransaction("text");
            req0.message = msg0;
            // Timeline scene posts to WeChat Moments, which is why this case logs
            // "ShareViaWeChatMoment".
            req0.scene = SendMessageToWX.Req.WXSceneTimeline;
            // sendReq returns false when WeChat cannot take the request; the popup then stays open
            // behind the error toast and nothing is logged.
            boolean api0 = api.sendReq(req0);
            if ( api0 ) {
                if (item != null) {
                    requestPostLogThenFinish("ShareViaWeChatMoment");
                } else if ( social != null ) {
                    requestPostLogThenFinish("ShareViaWeChatMomentSocial");
                }
            } else {
                showWeChatErrorToastMessage();
            }

            break;

        case R.id.share_we_chat_session_linear_layout:

            WXTextObject textObject1 = new WXTextObject();
            textObject1.text = new StringBuilder(String.valueOf(shareName)).append("\n").append(shareWebUrl).toString();

            WXMediaMessage msg1 = new WXMediaMessage();
            msg1.mediaObject = textObject1;

            SendMessageToWX.Req req1 = new SendMessageToWX.Req();
            req1.transaction = buildTransaction("text");
            req1.message = msg1;
            // Session scene sends to a chat instead of Moments; otherwise this case matches the
            // timeline one.
            req1.scene = SendMessageToWX.Req.WXSceneSession;
            boolean api1 = api.sendReq(req1);

            GZLog.d("wechat session api call success is %b", api1);
            if ( api1 ) {
                if (item != null) {
                    requestPostLogThenFinish("ShareViaWeChatSession");
                } else if ( social != null ) {
                    requestPostLogThenFinish("ShareViaWeChatSessionSocial");
                }
            } else {
                showWeChatErrorToastMessage();
            }

            break;

        case R.id.share_weibo_linear_layout:
            // Creates the Weibo client on the first Weibo click; later clicks skip it through
            // weiboInited.
            initWeibo();
            try {
				// With true, checkEnvironment may throw WeiboShareException rather than returning
				// false, and its message is shown as a long toast.
				if (mWeiboShareAPI.checkEnvironment(true)) {
				    // The click always asks for text and image but no webpage object.
				    sendMessage(true, true, false);
				}
			} catch (WeiboShareException e) {
				e.printStackTrace();
				Toast.makeText(this, e.getMessage(), Toast.LENGTH_LONG).show();
			}
            break;

        case R.id.share_twitter_linear_layout:
            if ( item != null ) {
                // Set before launching so onActivityResult can post the right type when the editor
                // reports RESULT_OK.
                logType = "ShareViaTwitter";
            } else if ( social != null ) {
                logType = "ShareViaTwitterSocial";
            }
            // The view id serves both as the editor's service id and as the request code that
            // onActivityResult matches.
            ShareEditorActivity_.intent(this).item(item).social(social).serviceProviderId(v.getId()).startForResult(R.id.share_twitter_linear_layout);
            // The popup is hidden rather than finished, because it must stay alive to receive the
            // editor's result.
            sharedPopupRoot.setVisibility(View.INVISIBLE);
            break;

        case R.id.share_kakao_linear_layout:
            String msg = null; 
            if( item != null ) {
                msg = getString(R.string.share_body_kakao_message_for_item, shareName);
            }
            
            // The message, link and app name are joined into a kakaolink URL without encoding.
            final String url = "kakaolink://sendurl?msg=" + msg + "&url=" + shareWebUrl + "&appid=kr.cysavik.photoping.android&appver=1.0&appname=" + appName;
            final Intent kakaoTalkIntent = new Intent(Intent.ACTION_SEND, Uri.parse(url));
            kakaoTalkIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

            if (item != null) {
                logType = "ShareViaKakaoTalk";
            } else if ( social != null ) {
                logType = "ShareViaKakaoTalkSocial";
            }
            // The log is posted first; the Kakao intent starts only afterwards on the UI thread,
            // and the popup closes even when KakaoTalk is missing and only a toast appears.
            requestPostLog(logType,  new BaseFragment.ExecuteListener() {
                @Override
                public void execute() {
                    try {
                        startActivity(kakaoTalkIntent);
                    } catch (ActivityNotFoundException e) {
                        e.printStackTrace();
                        Toast.makeText(SharePopupActivity.this, R.string.share_kakao_error_message, Toast.LENGTH_LONG).show();
                    }

                }
            });
            break;

        case R.id.share_line_linear_layout:
            String lineMessage = null;
            if (item != null) {
                lineMessage = getString(R.string.share_body_line_message_for_item, appName, shareName, shareWebUrl);
                try {
                    lineMessage = URLEncoder.encode(lineMessage, "UTF-8");
                } catch (UnsupportedEncodingException e) {
                }
            }

            String lineURL = String.format("line://msg/text/%s", lineMessage);
            final Intent lineIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(lineURL));
            lineIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

            if (item != null) {
                logType = "ShareViaLine";
            } else if ( social != null ) {
                logType = "ShareViaLineSocial";
            }
            // As with Kakao, the log is posted before the Line intent starts, and the popup closes
            // whether Line opens or not.
            requestPostLog(logType, new BaseFragment.ExecuteListener() {
                @Override
                public void execute() {
                    try {
                        startActivity(lineIntent);
                    } catch (ActivityNotFoundException e) {
                        e.printStackTrace();
                        Toast.makeText(SharePopupActivity.this, getString(R.string.share_line_error_message), Toast.LENGTH_LONG).show();
                    }
                }
            });
            break;

        case R.id.share_email_linear_layout:
            if (item != null) {
                logType = "ShareViaEmail";
            } else if ( social != null ) {
                logType = "ShareViaEmailSocial";
            }
            requestPostLog(logType, new BaseFragment.ExecuteListener() {
                @Override
                public void execute() {
                    // The mailto: data limits the ACTION_SENDTO chooser to email apps; when none
                    // exists, the catch only prints the stack trace.
                    Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:"));
                    intent.putExtra(Intent.EXTRA_SUBJECT, emailSubject);
                    intent.putExtra(Intent.EXTRA_TEXT, emailMessage);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    try {
                        startActivity(intent);
                    } catch (ActivityNotFoundException e) {
                        e.printStackTrace();
                    }
                }
            });
            break;

        case R.id.share_more_linear_layout:
            // This branch neither posts a log nor finishes the popup itself; the photo URL, name
            // and description go to PhotopingUtil.shareItem.
            PhotopingUtil.shareItem(this, sharePhotoUrl, shareName, shareDescription);
            

            break;

        default:
            // Reached by the root layout, the only registered view without its own case.
            setResult(RESULT_OK);
            finish();
            break;
        }
    }

    @Override
    public void onBackPressed() {
        // Back returns RESULT_OK rather than a cancelled result, the same as every other way of
        // closing the popup.
        setResult(RESULT_OK);
        finish();
    }

    @Override
    public void onResponse(BaseResponse baseResp) {
        // The Weibo app's result only shows a toast: 0 success, 1 cancelled, 2 failed with the
        // error message appended; other codes show nothing.
        switch (baseResp.errCode) {
        case 0:
        {
            Toast.makeText(this, R.string.weibosdk_demo_toast_share_success, Toast.LENGTH_LONG).show();
            break;
        }
        case 1: {
            Toast.makeText(this, R.string.weibosdk_demo_toast_share_canceled, Toast.LENGTH_LONG).show();
            break;
        }
        case 2: {
            Toast.makeText(this,
                    getString(R.string.weibosdk_demo_toast_share_failed) + "Error Message: " + baseResp.errMsg, Toast.LENGTH_LONG)
                    .show();
            break;
        }
        default:
            break;
        }
    }
    

    /**
     * Picks the multi-message request when the installed Weibo app reports an API level of 10351
     * or higher, and the single-message request otherwise.
     */
    private void sendMessage(boolean hasText, boolean hasImage, boolean hasVideo){
        if (mWeiboShareAPI.isWeiboAppSupportAPI()) {
            int supportApi = mWeiboShareAPI.getWeiboAppSupportAPI();

            if (supportApi >= 10351 ) {
                sendMultiMessage(hasText, hasImage, hasVideo);
            } else {
                sendSingleMessage(hasText, hasImage, hasVideo);
            }
        } else {
            Toast.makeText(this, R.string.weibosdk_not_support_api_hint, Toast.LENGTH_SHORT).show();
        }
    }


    private void sendMultiMessage(boolean hasText, boolean hasImage, boolean hasVideo) {

        // Text, image and webpage fill separate fields here, so all requested parts travel in the
        // one request.
        WeiboMultiMessage weiboMessage = new WeiboMultiMessage();
        if (hasText) {
            weiboMessage.textObject = getTextObj();
        }

        if (hasImage) {
            weiboMessage.imageObject = getImageObj();
        }

        if (hasVideo) {
            weiboMessage.mediaObject = this.getWebpageObj();
        }

        SendMultiMessageToWeiboRequest request = new SendMultiMessageToWeiboRequest();
        request.transaction = String.valueOf(System.currentTimeMillis());
        request.multiMessage = weiboMessage;

        // The log is posted and the popup closes right after sending, without waiting for
        // onResponse.
        mWeiboShareAPI.sendRequest(request);
        if ( item != null ) {
            requestPostLogThenFinish("ShareViaWeibo");
        } else if ( social != null ) {
            requestPostLogThenFinish("ShareViaWeiboSocial");
        }
        
    }

    private void sendSingleMessage(boolean hasText, boolean hasImage, boolean hasVideo) {

        // WeiboMessage has one mediaObject, so each later true flag replaces the earlier one; with
        // the click's text and image flags, only the image is sent.
        WeiboMessage weiboMessage = new WeiboMessage();
        if (hasText) {
            weiboMessage.mediaObject = getTextObj();
        }
        if (hasImage) {
            weiboMessage.mediaObject = getImageObj();
        }
        if (hasVideo) {
            weiboMessage.mediaObject = this.getWebpageObj();
        }
        
        SendMessageToWeiboRequest request = new SendMessageToWeiboRequest();
        request.transaction = String.valueOf(System.currentTimeMillis());
        request.message = weiboMessage;

        mWeiboShareAPI.sendRequest(request);
        if ( item != null ) {
            requestPostLogThenFinish("ShareViaWeibo");
        } else if ( social != null ) {
            requestPostLogThenFinish("ShareViaWeiboSocial");
        }
        
    }


    private TextObject getTextObj() {
        
        TextObject textObject = new TextObject();
        textObject.title = shareName;
        // Same text as the WeChat message: the name, a newline, then the link.
        textObject.text = new StringBuilder(String.valueOf(shareName)).append("\n").append(shareWebUrl).toString();
        
        return textObject;
    }

    private ImageObject getImageObj() {
        ImageObject imageObject = new ImageObject();
        // Passes the shrunken thumbnail, which is null when no download completed.
        imageObject.setImageObject( this.getResizeShareWeiboImageFileConvertToBitmap() );
        return imageObject;
    }

    
    /**
     * Builds a webpage card with a fresh GUID, the share text and the shrunken thumbnail; only
     * reached when hasVideo is true, and the only call in this activity passes false.
     */
    private WebpageObject getWebpageObj() {
        
        WebpageObject mediaObject = new WebpageObject();
        
        mediaObject.identify = Utility.generateGUID();
        mediaObject.title = shareName;
        mediaObject.description = shareDescription;

        mediaObject.setThumbImage(this.getResizeShareWeiboImageFileConvertToBitmap());
        mediaObject.actionUrl = shareWebUrl;
        return mediaObject;
    }





    /**
     * Prefixes the current millisecond count with the type, or returns the count alone when type
     * is null, so requests made in different milliseconds get different ids.
     */
    private String buildTransaction(final String type) {
        return (type == null) ? String.valueOf(System.currentTimeMillis()) : new StringBuilder(type).append(System.currentTimeMillis()).toString();
    };

}
