/*
 * Runs the sign-up screen. The user enters a nickname, an email and, for email sign-up only, a
 * password, may pick a profile photo, and submits. Each edit to the nickname or email starts a
 * background server check, and the UI thread then shows a mark and an error message. joinButton
 * treats those visible messages as the validation state. It then hands off to one of four join
 * methods, which build a request object and pass it to a background create call that stores the
 * returned account and calls PhotopingUtil.afterJoin.
 */
package kr.cysavik.photoping.android.module.account;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.sina.weibo.sdk.auth.Oauth2AccessToken;

import java.io.File;

import kr.cysavik.photoping.android.R;
import kr.cysavik.photoping.android.camera.ImageCropperActivity_;
import kr.cysavik.photoping.android.handler.CommonRestErrorHandler;
import kr.cysavik.photoping.android.io.SimpleDownloadListener;
import kr.cysavik.photoping.android.io.SimpleDownload_;
import kr.cysavik.photoping.android.io.SimpleInternalStorage;
import kr.cysavik.photoping.android.model.Account;
import kr.cysavik.photoping.android.model.Photo;
import kr.cysavik.photoping.android.model.Response;
import kr.cysavik.photoping.android.module.BaseFragmentActivity;
import kr.cysavik.photoping.android.util.BitmapUtil;
import kr.cysavik.photoping.android.util.GZLog;
import kr.cysavik.photoping.android.util.PhotopingSnsUtil;
import kr.cysavik.photoping.android.util.PhotopingUtil;
import kr.cysavik.photoping.android.util.QueryStringBuilder;
import kr.cysavik.photoping.android.widget.OptimalResolutionImageView;

import org.androidannotations.annotations.AfterInject;
import org.androidannotations.annotations.AfterTextChange;
import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.ViewById;
import org.androidannotations.annotations.rest.RestService;
import org.springframework.core.io.FileSystemResource;
import org.springframework.web.client.HttpStatusCodeException;

@EActivity(R.layout.activity_join)
public class JoinActivity extends BaseFragmentActivity {

    /**
     * Used only for the live nickname and email availability checks. An error status is expected
     * to arrive as an HttpStatusCodeException, which those check methods catch.
     */
    @RestService
    AccountRestClient accountRestClient;

    /**
     * Used for the four account-creation calls. Its error handler is set in afterInject.
     */
    @RestService
    HttpsAccountRestClient httpsAccountRestClient;

    @ViewById
    LinearLayout joinRootLinearLayout;

    @ViewById
    OptimalResolutionImageView joinProfileOptimalResolutionImageView;

    @ViewById
    EditText joinNickNameLimitedEditText;

    @ViewById
    TextView joinNickNameLimitedCountTextView;

    @ViewById
    TextView registerEmailWarningMessageTextView;

    @ViewById
    TextView joinNicknameErrorMessageTextView;

    @ViewById
    EditText joinEmailEditText;

    @ViewById
    TextView joinEmailErrorMessageTextView;

    @ViewById
    ImageView joinEmailImageView;

    @ViewById
    EditText joinPasswordEditText;

    @ViewById
    TextView joinPasswordErrorMessageTextView;

    @ViewById
    ImageView joinPasswordImageView;

    @ViewById
    LinearLayout joinPasswordLinearLayout;

    boolean validEmail;

    boolean validNickname;

    boolean validPassword;

    /**
     * Remote profile photo from the social provider. It is shown in init, and is downloaded and
     * attached at join only when no local photo was picked. The delete-photo menu item clears it.
     */
    @Extra
    String photoUrl;

    @Extra
    String email;

    @Extra
    String nickname;

    /**
     * joinButton tests facebook, then twitter, then weibo, so if more than one is set the first
     * one wins. Any of the three makes init hide the password row.
     */
    @Extra
    boolean facebook;

    @Extra
    boolean twitter;

    @Extra
    boolean weibo;

    @ViewById
    RelativeLayout termsRelativeLayout;

    /**
     * Set just before the camera is launched and read when request code 3 returns. The camera
     * writes to this location instead of returning the image in the result intent.
     */
    Uri takeImageUri;

    /**
     * Path of the picked and cropped photo. When it is non-null, every join method attaches this
     * file in place of photoUrl.
     */
    String filePath;

    /**
     * Assigned in init. The download listeners use it to find tmpfile.png once a provider photo
     * has been saved.
     */
    SimpleInternalStorage simpleInternalStorage;

    @AfterInject
    void afterInject() {
        // Set here, right after injection, so the handler is already in place before any create
        // call can run.
        httpsAccountRestClient.setRestErrorHandler(CommonRestErrorHandler.getInstance(this));
    }

    @AfterViews
    void init() {
        simpleInternalStorage = SimpleInternalStorage.getInstance();
        changeTitle(getString(R.string.title_signup));
        addHideKeyboardListener(joinRootLinearLayout);

        // For social sign-up the password row and the email warning are hidden, and the nickname
        // and email fields are prefilled from the extras.
        if (facebook || twitter || weibo) {
            joinPasswordLinearLayout.setVisibility(View.GONE);
            registerEmailWarningMessageTextView.setVisibility(View.GONE);

            joinNickNameLimitedEditText.setText(nickname);
            joinEmailEditText.setText(email);

            // A null or empty URL leaves the layout's default image in place.
            if(!TextUtils.isEmpty(photoUrl)) {
                joinProfileOptimalResolutionImageView.display(photoUrl);
            }
        }

        termsRelativeLayout.setOnClickListener(new TermsClickListener(this));
    }

    /**
     * Every edit starts a new background check. Earlier checks are not cancelled; their replies
     * are ignored once the text has changed.
     */
    @AfterTextChange
    void joinNickNameLimitedEditText(Editable editable, TextView textView) {
        requestCheckNickname();
    }

    @AfterTextChange
    void joinEmailEditText(Editable editable, TextView textView) {
        requestCheckEmail();
    }

    /**
     * Checked locally with no server call. The text is trimmed before its length is measured: "
     * abc12 " trims to 5 characters and fails, while "abc123" passes. joinButton later tests the
     * error view's visibility.
     */
    @AfterTextChange
    void joinPasswordEditText(Editable editable, TextView textView) {
        if (joinPasswordEditText.getText().toString().trim().length() < 6) {
            joinPasswordImageView.setImageResource(R.drawable.ic_cacelfeed);
            joinPasswordErrorMessageTextView.setVisibility(View.VISIBLE);
        } else {
            joinPasswordImageView.setImageResource(R.drawable.ic_confirm);
            joinPasswordErrorMessageTextView.setVisibility(View.GONE);
        }

        // Made visible in both branches, so the mark appears after the first edit and then stays
        // on screen.
        joinPasswordImageView.setVisibility(View.VISIBLE);
    }

    /**
     * Runs off the UI thread because it calls the server. A normal return means the email is
     * accepted. Any HTTP error status counts as a rejection, and its parsed error is shown. An
     * empty field only clears the mark and the message. A reply for text that has since changed
     * is dropped.
     */
    @Background
    void requestCheckEmail() {
        String requested = joinEmailEditText.getText().toString();
        if (!TextUtils.isEmpty(requested)) {
            try {
                accountRestClient.checkEmail(requested);
                if (requested.equals(joinEmailEditText.getText().toString())) {
                    checkEmailSuccess();
                }
            } catch (HttpStatusCodeException e) {
                if (requested.equals(joinEmailEditText.getText().toString())) {
                    checkEmailFail(CommonRestErrorHandler.getError(e));
                }
            }
        } else {
            emailUnChecked();
        }
    }

    /**
     * Works like requestCheckEmail, but for the nickname. The text is read before the call and
     * compared again afterwards, so a reply for text the user has since edited changes nothing. An
     * empty field only clears the mark and the message.
     */
    @Background
    void requestCheckNickname() {
        String requested = joinNickNameLimitedEditText.getText().toString();
        if (!TextUtils.isEmpty(requested)) {
            try {
                accountRestClient.checkNickname(requested);
                if (requested.equals(joinNickNameLimitedEditText.getText().toString())) {
                    checkNicknameSuccess();
                }
            } catch (HttpStatusCodeException e) {
                if (requested.equals(joinNickNameLimitedEditText.getText().toString())) {
                    checkNicknameFail(CommonRestErrorHandler.getError(e));
                }
            }
        } else {
            nicknameUnChecked();
        }
    }

    /**
     * The nickname mark is the top compound drawable of the count view, so clearing it means
     * passing 0 for all four slots.
     */
    @UiThread
    void nicknameUnChecked() {
        joinNickNameLimitedCountTextView.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
        joinNicknameErrorMessageTextView.setVisibility(View.GONE);
    }

    @UiThread
    void emailUnChecked() {
        joinEmailImageView.setVisibility(View.GONE);
        joinEmailErrorMessageTextView.setVisibility(View.GONE);
    }

    @UiThread
    void checkEmailSuccess() {
        joinEmailImageView.setImageResource(R.drawable.ic_confirm);
        joinEmailImageView.setVisibility(View.VISIBLE);
        joinEmailErrorMessageTextView.setVisibility(View.GONE);
    }

    /**
     * If the error is null, only the mark changes; the message view keeps whatever text and
     * visibility it already had.
     */
    @UiThread
    void checkEmailFail(kr.cysavik.photoping.android.model.Error error) {
        joinEmailImageView.setImageResource(R.drawable.ic_cacelfeed);
        joinEmailImageView.setVisibility(View.VISIBLE);
        if (error != null) {
            joinEmailErrorMessageTextView.setText(error.getMessage());
            joinEmailErrorMessageTextView.setVisibility(View.VISIBLE);
        }
    }

    @UiThread
    void checkNicknameSuccess() {
        // The confirm icon goes in the top slot of the count view, above the character count.
        joinNickNameLimitedCountTextView.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.ic_confirm, 0, 0);
        joinNicknameErrorMessageTextView.setVisibility(View.GONE);
    }

    /**
     * As with the email, a null error leaves the message view as it was and changes only the mark.
     */
    @UiThread
    void checkNicknameFail(kr.cysavik.photoping.android.model.Error error) {
        joinNickNameLimitedCountTextView.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.ic_cacelfeed, 0, 0);
        if (error != null) {
            joinNicknameErrorMessageTextView.setText(error.getMessage());
            joinNicknameErrorMessageTextView.setVisibility(View.VISIBLE);
        }
    }


    /**
     * Converts the request object, including any photo resource, into a multi-value form map and
     * sends it over the HTTPS client. If the response carries an account, that account is stored
     * in centralRepository and afterJoin is called with true. A null response, or one without an
     * account, does nothing more. An HTTP error status becomes a popup. The finally block
     * dismisses the spinner on every path, exceptions included.
     */
    @Background
    void requestCreateViaFacebook(final Account.FacebookJoin account) {
        try {
            Response response = httpsAccountRestClient.createViaFacebook(QueryStringBuilder.buildMultiValueMap(account));

            if (response != null && response.getAccount() != null) {
                GZLog.d("account : %s", response.getAccount().toString());

                if (response.getAccount().getPhoto() != null)
                    GZLog.d("account photo: %s", response.getAccount().getPhoto().getUrl(Photo.Type.PHOTO_DATA_TYPE_ORIGINAL));

                centralRepository.setAccount(response.getAccount());
                PhotopingUtil.afterJoin(this,true);
            }
        } catch (HttpStatusCodeException e) {
            showErrorPopup(CommonRestErrorHandler.getError(e));
        } finally {
            dismissSpinner();
        }
    }

    /**
     * Same flow as requestCreateViaFacebook, but sends a TwitterJoin request to the Twitter
     * endpoint.
     */
    @Background
    void requestCreateViaTwitter(final Account.TwitterJoin account) {
        try {
            Response response = httpsAccountRestClient.createViaTwitter(QueryStringBuilder.buildMultiValueMap(account));

            if (response != null && response.getAccount() != null) {
                GZLog.d("account : %s", response.getAccount().toString());

                if (response.getAccount().getPhoto() != null)
                    GZLog.d("account photo: %s", response.getAccount().getPhoto().getUrl(Photo.Type.PHOTO_DATA_TYPE_ORIGINAL));

                centralRepository.setAccount(response.getAccount());
                PhotopingUtil.afterJoin(this,true);
            }
        } catch (HttpStatusCodeException e) {
            showErrorPopup(CommonRestErrorHandler.getError(e));
        } finally {
            dismissSpinner();
        }
    }

    /**
     * Same flow as requestCreateViaFacebook, but sends a WeiboJoin request to the Weibo endpoint.
     */
    @Background
    void requestCreateViaWeibo(final Account.WeiboJoin account) {
        try {
            Response response = httpsAccountRestClient.createViaWeibo(QueryStringBuilder.buildMultiValueMap(account));

            if (response != null && response.getAccount() != null) {
                GZLog.d("account : %s", response.getAccount().toString());

                if (response.getAccount().getPhoto() != null)
                    GZLog.d("account photo: %s", response.getAccount().getPhoto().getUrl(Photo.Type.PHOTO_DATA_TYPE_ORIGINAL));

                centralRepository.setAccount(response.getAccount());
                PhotopingUtil.afterJoin(this,true);
            }
        } catch (HttpStatusCodeException e) {
            showErrorPopup(CommonRestErrorHandler.getError(e));
        } finally {
            dismissSpinner();
        }
    }

    /**
     * Same flow as the social variants, except that the photo is not logged and afterJoin is
     * called with false.
     */
    @Background
    void requestCreateViaEmail(final Account.Join account) {
        try {
            Response response = httpsAccountRestClient.createViaEmail(QueryStringBuilder.buildMultiValueMap(account));

            if (response != null && response.getAccount() != null) {
                GZLog.d("account : %s", response.getAccount().toString());

                centralRepository.setAccount(response.getAccount());
                PhotopingUtil.afterJoin(this,false);
            }
        } catch (HttpStatusCodeException e) {
            showErrorPopup(CommonRestErrorHandler.getError(e));
        } finally {
            dismissSpinner();
        }
    }

    /**
     * Runs on the UI thread because the background create calls reach it. A null error shows no
     * popup, so the user only sees the spinner disappear.
     */
    @UiThread
    void showErrorPopup(kr.cysavik.photoping.android.model.Error error) {
        if (error != null) {
            PhotopingUtil.showErrorPopup(error.getMessage(), this);
        }
    }

    /**
     * Shows the spinner first. It stays up until a create call's finally block, or a download
     * listener's onError, dismisses it.
     */
    @UiThread
    void joinFacebook() {
        showSpinner();

        final Account.FacebookJoin account = new Account.FacebookJoin();
        // The token comes from the current session of the SDK object that PhotopingSnsUtil
        // returns.
        account.setAccesstoken(PhotopingSnsUtil.getFacebook(this).getSession().getAccessToken());
        account.setEmail(joinEmailEditText.getText().toString());
        account.setNickname(joinNickNameLimitedEditText.getText().toString());

        account.setDeviceToken(centralRepository.getGcmRegistrationId());
        // Concatenating with an empty string turns the numeric version code into text; for
        // example, 42 becomes "42".
        account.setDeviceVersion("" + centralRepository.getVersionCode());
        account.setDeviceType("android");
        account.setLn(centralRepository.getDisplayLanguage());

        //new profile photo
        if (filePath != null){
            // A photo the user picked on this screen takes precedence over the provider's photo.
            FileSystemResource resource = new FileSystemResource(filePath);
            account.setPhoto(resource);
            requestCreateViaFacebook(account);
        }
        else if(photoUrl != null){
            // The provider photo is first downloaded to tmpfile.png. FacebookPhotoDownloadListener
            // then attaches that file and makes the create call, so sign-up waits for the download
            // to finish.
            SimpleDownload_ simpleDownload = SimpleDownload_.getInstance_(this);

            simpleDownload.download(photoUrl, "tmpfile.png", false, new FacebookPhotoDownloadListener(this, account));
        }
        else{
            // With no photo of either kind, the request goes without one.
            requestCreateViaFacebook(account);
        }
    }

    @UiThread
    void joinTwitter() {
        showSpinner();

        final Account.TwitterJoin account = new Account.TwitterJoin();
        // This request needs both the access token and its secret.
        account.setAccesstoken(PhotopingSnsUtil.getTwitter(this).getAccessToken());
        account.setAccesstokenSecret(PhotopingSnsUtil.getTwitter(this).getAccessTokenSecret());
        account.setEmail(joinEmailEditText.getText().toString());
        account.setNickname(joinNickNameLimitedEditText.getText().toString());

        account.setDeviceToken(centralRepository.getGcmRegistrationId());
        account.setDeviceVersion("" + centralRepository.getVersionCode());
        account.setDeviceType("android");
        account.setLn(centralRepository.getDisplayLanguage());

        //new profile photo
        if (filePath != null){
            FileSystemResource resource = new FileSystemResource(filePath);
            account.setPhoto(resource);
            requestCreateViaTwitter(account);
        }
        else if(photoUrl != null){
            SimpleDownload_ simpleDownload = SimpleDownload_.getInstance_(this);
            simpleDownload.download(photoUrl, "tmpfile.png", false, new TwitterPhotoDownloadListener(this, account));
        }else{
            requestCreateViaTwitter(account);
        }
    }

    @UiThread
    void joinWeibo() {
        showSpinner();

        final Account.WeiboJoin account = new Account.WeiboJoin();
        // The token is read from storage. If none is stored, the spinner is dismissed and sign-up
        // stops without any message.
        Oauth2AccessToken accessToken = AccessTokenKeeper.readAccessToken(this);

        if (accessToken == null) {
            dismissSpinner();
            return;
        }

        String token = accessToken.getToken();
        // The uid is sent along with the token.
        String uid = accessToken.getUid();

        account.setAccesstoken(token);
        account.setUid(uid);
        account.setEmail(joinEmailEditText.getText().toString());
        account.setNickname(joinNickNameLimitedEditText.getText().toString());

        account.setDeviceToken(centralRepository.getGcmRegistrationId());
        account.setDeviceVersion("" + centralRepository.getVersionCode());
        account.setDeviceType("android");
        account.setLn(centralRepository.getDisplayLanguage());

        //new profile photo
        if (filePath != null){
            FileSystemResource resource = new FileSystemResource(filePath);
            account.setPhoto(resource);
            requestCreateViaWeibo(account);
        } else if(photoUrl != null){
            SimpleDownload_ simpleDownload = SimpleDownload_.getInstance_(this);
            // The file is attached and the create call is made by WeiboPhotoDownloadListener once
            // the download finishes.
            simpleDownload.download(photoUrl, "tmpfile.png", false, new WeiboPhotoDownloadListener(this, account));
        }else{
            requestCreateViaWeibo(account);
        }
    }

    /**
     * Email sign-up has no provider photo, so only a locally picked file is attached, and the
     * create call starts straight away.
     */
    @UiThread
    void joinEmail() {
        showSpinner();

        final Account.Join account = new Account.Join();

        account.setEmail(joinEmailEditText.getText().toString());
        // The password is sent exactly as typed. The length rule, by contrast, measures the
        // trimmed text.
        account.setPassword(joinPasswordEditText.getText().toString());
        account.setNickname(joinNickNameLimitedEditText.getText().toString());

        account.setDeviceToken(centralRepository.getGcmRegistrationId());
        account.setDeviceVersion("" + centralRepository.getVersionCode());
        account.setDeviceType("android");
        account.setLn(centralRepository.getDisplayLanguage());

        //new profile photo
        if (filePath != null){
            FileSystemResource resource = new FileSystemResource(filePath);
            account.setPhoto(resource);
        }

        requestCreateViaEmail(account);
    }

    /**
     * Validates using the UI state left by the live checks instead of asking the server again. A
     * visible error message blocks submission and is repeated in a popup; after that, empty fields
     * are rejected. Checks run in the order nickname, email, password, and the password checks
     * apply only while its row is visible. A check whose reply has not arrived yet does not block,
     * because its message is still hidden.
     */
    @Click
    void joinButton() {
        if (joinNicknameErrorMessageTextView.getVisibility() == View.VISIBLE) {
            PhotopingUtil.showErrorPopup(joinNicknameErrorMessageTextView.getText().toString(), this);
            return;
        }

        // The text is trimmed, so a nickname made only of spaces counts as empty.
        if (joinNickNameLimitedEditText.getText().toString().trim().isEmpty()) {
            PhotopingUtil.showErrorPopup(R.string.instruction_nickname, this);
            return;
        }

        if (joinEmailErrorMessageTextView.getVisibility() == View.VISIBLE) {
            PhotopingUtil.showErrorPopup(joinEmailErrorMessageTextView.getText().toString(), this);
            return;
        }

        if (joinEmailEditText.getText().toString().trim().isEmpty()) {
            PhotopingUtil.showErrorPopup(R.string.instruction_email, this);
            return;
        }

        if (joinPasswordLinearLayout.getVisibility() == View.VISIBLE) {
            if (joinPasswordErrorMessageTextView.getVisibility() == View.VISIBLE) {
                PhotopingUtil.showErrorPopup(joinPasswordErrorMessageTextView.getText().toString(), this);
                return;
            }

            if (joinPasswordEditText.getText().toString().trim().isEmpty()) {
                PhotopingUtil.showErrorPopup(R.string.instruction_password, this);
                return;
            }
        }

        // With none of the social flags set, the email path runs.
        if (facebook) {
            joinFacebook();
        } else if (twitter) {
            joinTwitter();
        } else if (weibo) {
            joinWeibo();
        } else {
            joinEmail();
        }
    }

    /**
     * Item positions 0, 1 and 2 are handled by index in ProfilePhotoMenuClickListener, so
     * reordering items must keep those cases aligned.
     */
    @Click
    void joinProfileOptimalResolutionImageView() {

        String[] items = new String[]{getString(R.string.take_photo_from_album), getString(R.string.take_photo_from_camera), getString(R.string.delete_photo)};

        new AlertDialog.Builder(this)
                .setTitle(R.string.input_profile_photo)
                .setItems(items, new ProfilePhotoMenuClickListener(this))
                .show();
    }

    /**
     * Request code 2 is matched in onActivityResult, which passes the returned content URI to the
     * cropper.
     */
    final void doTakePhotoFromAlbum() {

        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_GET_CONTENT);
        intent.setType("image/*");
        startActivityForResult(intent, 2);
    }

    /**
     * The full-size image goes to a file on external storage named "tmp_" plus the current
     * milliseconds. Request code 3 brings control back to onActivityResult.
     */
    final void doTakePhotoFromCamera() {
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        String fileName = "tmp_" + System.currentTimeMillis() + ".jpg";
        takeImageUri = Uri.fromFile(new File(Environment.getExternalStorageDirectory(), fileName));

        intent.putExtra(MediaStore.EXTRA_OUTPUT, takeImageUri);
        intent.putExtra(MediaStore.EXTRA_VIDEO_QUALITY, 1);

        startActivityForResult(intent, 3);
    }


    /**
     * A filePath extra on a newly delivered intent is used as a full path. The cropper result in
     * onActivityResult, by contrast, is joined to the cache directory.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);

        String filePath = intent.getStringExtra("filePath");
        if (filePath != null) {
            handleImageFilePath(filePath);
        }
    }

    /**
     * Picking a photo takes two steps. Codes 2 and 3 both open the cropper with a 640 by 640
     * target under code 4, and code 4 returns a file name inside the cache directory. Any result
     * other than RESULT_OK is ignored, and super is not called for it.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                // 앨범에서 가져오기
                case 2:
                    if (data != null && data.getData() != null) {
                        Intent intent = new Intent(getApplicationContext(), ImageCropperActivity_.class);
                        intent.setData(data.getData());
                        intent.putExtra("cropWidth", 640);
                        intent.putExtra("cropHeight", 640);
                        startActivityForResult(intent, 4);
                    }
                    break;
                // 카메라에서 가져오기
                case 3:
                    if (resultCode == RESULT_OK && takeImageUri != null) {
                        Intent intent = new Intent(getApplicationContext(), ImageCropperActivity_.class);
                        intent.setData(takeImageUri);
                        intent.putExtra("cropWidth", 640);
                        intent.putExtra("cropHeight", 640);
                        startActivityForResult(intent, 4);
                    }
                    break;
                case 4:
                    if (data != null) {
                        // For example, a cropper result of "crop.jpg" becomes the cache directory
                        // path, then "/", then "crop.jpg".
                        String basePath = getApplicationContext().getCacheDir().getAbsolutePath() + "/";
                        String cropFilePath = data.getStringExtra("filePath");
                        handleImageFilePath(basePath + cropFilePath);
                    }
                    break;
            }

            // Called only for RESULT_OK results, since it sits inside the result check.
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * The decoded bitmap, made with 1024 as the size argument, is used only for the preview.
     * Uploads use the file at filePath, not this bitmap.
     */
    private void handleImageFilePath(String filePath) {
        Bitmap bitmap = BitmapUtil.findSamepleSizeAndDecodeBitmap(filePath, 1024);
        joinProfileOptimalResolutionImageView.setImageBitmap(bitmap);
        this.filePath = filePath;
    }

    /**
     * Opens the terms screen when the terms row, registered in init, is tapped.
     */
    static class TermsClickListener
      implements View.OnClickListener
    {
      final JoinActivity activity;

      TermsClickListener(JoinActivity activity)
      {
        this.activity = activity;
      }

      public void onClick(View view)
      {
        PhotopingUtil.showTerms(this.activity);
      }
    }

    /**
     * Continues joinFacebook after the provider photo has downloaded. On completion it ignores the
     * byte array, attaches tmpfile.png from internal storage and makes the create call, whose
     * finally block ends the spinner. On error it only dismisses the spinner, so no account is
     * created until join is pressed again.
     */
    static class FacebookPhotoDownloadListener
      implements SimpleDownloadListener
    {
      final JoinActivity activity;
      private final Account.FacebookJoin account;

      FacebookPhotoDownloadListener(JoinActivity activity, Account.FacebookJoin join)
      {
        this.activity = activity;
        this.account = join;
      }

      public void onComplete(byte[] data)
      {
        FileSystemResource resource = new FileSystemResource(this.activity.simpleInternalStorage.getPath("tmpfile.png"));
        this.account.setPhoto(resource);
        this.activity.requestCreateViaFacebook(this.account);
      }

      public void onError()
      {
        this.activity.dismissSpinner();
      }
    }

    /**
     * Same as FacebookPhotoDownloadListener, but continues the Twitter join.
     */
    static class TwitterPhotoDownloadListener
      implements SimpleDownloadListener
    {
      final JoinActivity activity;
      private final Account.TwitterJoin account;

      TwitterPhotoDownloadListener(JoinActivity activity, Account.TwitterJoin join)
      {
        this.activity = activity;
        this.account = join;
      }

      public void onComplete(byte[] data)
      {
        FileSystemResource resource = new FileSystemResource(this.activity.simpleInternalStorage.getPath("tmpfile.png"));
        this.account.setPhoto(resource);
        this.activity.requestCreateViaTwitter(this.account);
      }

      public void onError()
      {
        this.activity.dismissSpinner();
      }
    }

    /**
     * Same as FacebookPhotoDownloadListener, but continues the Weibo join.
     */
    static class WeiboPhotoDownloadListener
      implements SimpleDownloadListener
    {
      final JoinActivity activity;
      private final Account.WeiboJoin account;

      WeiboPhotoDownloadListener(JoinActivity activity, Account.WeiboJoin join)
      {
        this.activity = activity;
        this.account = join;
      }

      public void onComplete(byte[] data)
      {
        FileSystemResource resource = new FileSystemResource(this.activity.simpleInternalStorage.getPath("tmpfile.png"));
        this.account.setPhoto(resource);
        this.activity.requestCreateViaWeibo(this.account);
      }

      public void onError()
      {
        this.activity.dismissSpinner();
      }
    }

    /**
     * Turns the tapped dialog item index into an action on the activity. Any index outside 0 to 2
     * does nothing.
     */
    static class ProfilePhotoMenuClickListener
      implements DialogInterface.OnClickListener
    {
      final JoinActivity activity;

      ProfilePhotoMenuClickListener(JoinActivity activity)
      {
        this.activity = activity;
      }

      public void onClick(DialogInterface dialog, int which)
      {
        switch (which)
        {
        case 0:
          this.activity.doTakePhotoFromAlbum();
          break;
        case 1:
          this.activity.doTakePhotoFromCamera();
          break;
        case 2:
          // Both sources are cleared, so a later join sends no photo at all, not even the
          // provider's.
          this.activity.filePath = null;
          this.activity.photoUrl = null;
          // Puts a fixed drawable resource back into the preview.
          this.activity.joinProfileOptimalResolutionImageView.setImageResource(2130837798);
          break;
        default:
          break;
        }
      }
    }
}
