/*
 * Lets the user edit their nickname, self-introduction and profile photo, then sends only the
 * fields that changed. init fills the fields from the User extra and the account email. Tapping
 * the photo opens a four-item menu; the camera and gallery choices both go through
 * onActivityResult into a 640x640 crop, and the cropped file's path is stored in filePath. The
 * edit button runs requestUpdateProfile off the UI thread, and a non-null response is returned to
 * the caller through setResult. useDefaultProfileImage and filePath link the photo flow to the
 * post.
 */
package kr.cysavik.photoping.android.module.profile;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.widget.TextView;

import java.io.File;

import kr.cysavik.photoping.android.CentralRepository;
import kr.cysavik.photoping.android.R;
import kr.cysavik.photoping.android.camera.ImageCropperActivity_;
import kr.cysavik.photoping.android.handler.CommonRestErrorHandler;
import kr.cysavik.photoping.android.io.SimpleInternalStorage;
import kr.cysavik.photoping.android.model.Response;
import kr.cysavik.photoping.android.model.User;
import kr.cysavik.photoping.android.module.BaseFragmentActivity;
import kr.cysavik.photoping.android.module.account.AccountRestClient;
import kr.cysavik.photoping.android.util.BitmapUtil;
import kr.cysavik.photoping.android.util.QueryStringBuilder;
import kr.cysavik.photoping.android.widget.LimitedEditText;
import kr.cysavik.photoping.android.widget.OptimalResolutionImageView;

import org.androidannotations.annotations.AfterInject;
import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;
import org.androidannotations.annotations.InstanceState;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.ViewById;
import org.androidannotations.annotations.rest.RestService;
import org.springframework.core.io.FileSystemResource;

@EActivity(R.layout.activity_profile_edit)
public class ProfileEditActivity extends BaseFragmentActivity {

    SimpleInternalStorage simpleInternalStorage;

    /**
     * Absolute path of the most recent cropped image in the cache directory. It stays null until a
     * crop result arrives, and then it is sent as the new photo.
     */
    String filePath;

    /**
     * The order of the menu labels must match the cases in the dialog listener: 0 default, 1
     * camera, 2 gallery, 3 cancel.
     */
    String[] profilePhotoContextMenu;

    /**
     * Kept in saved state because the camera result is read from this URI and not from the
     * returned intent, and the activity may be recreated while the camera app is open.
     */
    @InstanceState
    Uri takeImageUri;

    @ViewById
    LimitedEditText profileEditNickNameLimitedEditText;

    @ViewById
    LimitedEditText profileEditSelfIntroductionLimitedEditText;

    @ViewById
    OptimalResolutionImageView profileEditProfileImageView;

    @ViewById
    TextView profileEditEmailTextView;

    /**
     * The profile as it was before editing. It fills the fields and is also the baseline that
     * requestUpdateProfile compares against, so the activity must be started with it.
     */
    @Extra
    User user;

    @Bean
    CentralRepository centralRepository;

    @RestService
    AccountRestClient accountRestClient;

    /**
     * Checked before filePath when posting; cleared when a photo is picked or taken later.
     */
    boolean useDefaultProfileImage;

    @AfterInject
    void afterInject() {
        simpleInternalStorage = SimpleInternalStorage.getInstance();
        // The error handler is attached before any request can be made, because
        // requestUpdateProfile uses this client.
        accountRestClient.setRestErrorHandler(CommonRestErrorHandler.getInstance(this));

        profilePhotoContextMenu = new String[4];
        profilePhotoContextMenu[0] = getString(R.string.change_profile_photo_context_menu_default);
        profilePhotoContextMenu[1] = getString(R.string.change_profile_photo_context_menu_take_photo);
        profilePhotoContextMenu[2] = getString(R.string.change_profile_photo_context_menu_select_from_gallery);
        profilePhotoContextMenu[3] = getString(R.string.change_profile_photo_context_menu_cancel);

    }

    @AfterViews
    void init() {
        profileEditNickNameLimitedEditText.setText(user.getNickname());
        profileEditEmailTextView.setText(centralRepository.account.getEmail());
        profileEditSelfIntroductionLimitedEditText.setText(user.getDesc());
        profileEditProfileImageView.display(user.getPhoto(), 140, 140);
    }

    @Click
    void profileEditButton() {
        requestUpdateProfile();
    }

    @Click
    void profileEditProfileImageView() {
        new AlertDialog.Builder(this)
                .setTitle(R.string.change_profile_photo_context_menu_title)
                .setItems(profilePhotoContextMenu, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // which is the index of the tapped item in profilePhotoContextMenu.
                        switch (which) {
                            case 0: {
                                // This only marks the choice and shows the placeholder; nothing is
                                // sent until the edit button is pressed.
                                useDefaultProfileImage = true;
                                profileEditProfileImageView.setImageResource(R.drawable.default_image);
                                break;
                            }

                            case 1: {
                                doTakePhotoFromCamera();
                                break;
                            }

                            case 2: {
                                doTakePhotoFromAlbum();
                                break;
                            }

                            case 3: {
                                dialog.dismiss();
                                break;
                            }
                        }
                    }
                })
                .show();
    }

    final void doTakePhotoFromAlbum() {
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_GET_CONTENT);
        intent.setType("image/*");
        // Request code 2 is handled by the gallery case in onActivityResult.
        startActivityForResult(intent, 2);
    }

    final void doTakePhotoFromCamera() {
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // The timestamp gives each capture its own file name, so earlier captures are not
        // overwritten.
        String fileName = "tmp_" + System.currentTimeMillis() + ".jpg";
        // Set before launching so that case 3 can find the photo, since that case reads only this
        // field.
        takeImageUri = Uri.fromFile(new File(Environment.getExternalStorageDirectory(), fileName));

        intent.putExtra(MediaStore.EXTRA_OUTPUT, takeImageUri);
        intent.putExtra(MediaStore.EXTRA_VIDEO_QUALITY, 1);
        startActivityForResult(intent, 3);
    }

    // Request codes: 2 = picked from album, 3 = taken with camera, 4 = cropped image
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        // Cancelled or failed results are ignored completely, including the super call below.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case 2: {
                    if (intent != null && intent.getData() != null) {
                        Intent cropIntent = new Intent(getApplicationContext(), ImageCropperActivity_.class);
                        cropIntent.setData(intent.getData());
                        // Photos from the gallery and the camera are both cropped to the same
                        // 640x640 size.
                        cropIntent.putExtra("cropWidth", 640);
                        cropIntent.putExtra("cropHeight", 640);
                        startActivityForResult(cropIntent, 4);
                    }

                    break;
                }

                case 3: {
                    if (resultCode == RESULT_OK) {

                        if (takeImageUri != null) {
                            Intent cropIntent = new Intent(getApplicationContext(), ImageCropperActivity_.class);
                            cropIntent.setData(takeImageUri);
                            cropIntent.putExtra("cropWidth", 640);
                            cropIntent.putExtra("cropHeight", 640);
                            startActivityForResult(cropIntent, 4);
                        }

                    }

                    break;
                }

                case 4: {
                    if (intent != null) {
                        // The cropper's filePath extra is joined onto the cache directory path, so
                        // it is used as a name relative to that directory.
                        String cacheDir = getApplicationContext().getCacheDir().getAbsolutePath() + "/";
                        String filePath = intent.getStringExtra("filePath");
                        handleImageFilePath(cacheDir + filePath);
                    }

                    break;
                }
            }

            super.onActivityResult(requestCode, resultCode, intent);
        }

    }

    /**
     * Shows a preview of the cropped image and records its path. Clearing the default flag means a
     * photo chosen after "default" replaces that choice.
     */
    private void handleImageFilePath(String filePath) {
        Bitmap bitmap = BitmapUtil.findSamepleSizeAndDecodeBitmap(filePath, 1024);
        profileEditProfileImageView.setImageBitmap(bitmap);
        this.filePath = filePath;
        useDefaultProfileImage = false;
    }

    @Background
    void requestUpdateProfile() {
        // The subclass posts spinner calls to the main thread, so calling them from this
        // background method is allowed.
        showSpinner();

        User.Post post = new User.Post();

        String nickName = profileEditNickNameLimitedEditText.getText().toString();
        String selfIntroduction = profileEditSelfIntroductionLimitedEditText.getText().toString();

        // Unchanged fields are left unset in the post. For example, editing only the introduction
        // sends desc and no nickname.
        if (!nickName.equals(user.getNickname())) {
            post.setNickname(nickName);
        }

        if (!selfIntroduction.equals(user.getDesc())) {
            post.setDesc(selfIntroduction);
        }

        // The default flag takes priority. Only the most recent photo action decides which branch
        // runs, because handleImageFilePath clears the flag and choosing the default sets it.
        if (useDefaultProfileImage) {
            post.setPhotoDelete("yes");
        } else if (filePath != null) {
            post.setPhoto(new FileSystemResource(filePath));
        }

        Response response = accountRestClient.updateProfile(QueryStringBuilder.buildMultiValueMap(post));
        dismissSpinner();
        // If the call returns null, only the spinner is closed and the screen stays open.
        if (response != null) {
            afterUpdated(response);
        }
    }

    @UiThread
    void afterUpdated(Response response) {
        Intent intent = new Intent();
        // The caller receives the server's updated user and userDetail under these keys.
        intent.putExtra("user", response.getUser());
        intent.putExtra("userDetail", response.getUserDetail());
        setResult(RESULT_OK, intent);
        finish();
    }

    @Override
    public void onBackPressed() {
        // A back press reports an explicit cancel, so the caller does not treat it as an update.
        setResult(RESULT_CANCELED);
        super.onBackPressed();
    }
}
