/*
 * A form where the user writes a wiki entry for the idol passed in, attaches a photo from the
 * album or camera if they want, and sends it. A picked image is turned into a file path, shown in
 * PostImagePreviewActivity_ (request 1007), and on acceptance put into wikiAddImageView. filePath
 * is the state shared between picking, clearing and sending. The OK button builds a Wiki.Post and
 * sends it in the background; on success the screen returns RESULT_OK and closes. postAction
 * remembers the last picker so that a cancelled preview reopens it.
 */
package kr.cysavik.photoping.android.module.wiki;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;

import kr.cysavik.photoping.android.CentralRepository;
import kr.cysavik.photoping.android.io.SimpleInternalStorage;
import kr.cysavik.photoping.android.model.Idol;
import kr.cysavik.photoping.android.model.Wiki;
import kr.cysavik.photoping.android.module.BaseFragmentActivity;
import kr.cysavik.photoping.android.module.post.PostImagePreviewActivity_;
import kr.cysavik.photoping.android.util.BitmapUtil;
import kr.cysavik.photoping.android.util.PhotopingUtil;
import kr.cysavik.photoping.android.util.QueryStringBuilder;
import kr.cysavik.photoping.android.widget.OptimalResolutionImageView;

import org.springframework.core.io.FileSystemResource;
import org.springframework.web.client.RestClientException;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.ViewById;
import org.androidannotations.annotations.rest.RestService;

@EActivity(2130903066)
public class PostWikiActivity extends BaseFragmentActivity {

    @ViewById
    EditText wikiDescriptionEditText;

    @RestService
    WikiRestClient wikiRestClient;

    /**
     * init and the OK handler call methods on idol without a null check, so the launching intent
     * must carry it.
     */
    @Extra
    Idol idol;

    @ViewById
    ImageView wikiAddImageView;

    @ViewById
    OptimalResolutionImageView wikiIdolProfileOptimalResolutionImageView;

    @ViewById
    TextView wikiIdolNameTextView;

    @Bean
    CentralRepository centralRepository;

    @Extra
    Integer languageCode;

    /**
     * null means no photo is attached. It is set by onActivityResult, cleared by the third menu
     * choice, and read when the post is sent.
     */
    String filePath;

    SimpleInternalStorage simpleInternalStorage;
    int postAction; //0 is album, 1 is camera

    @AfterViews
    void init() {
        simpleInternalStorage = SimpleInternalStorage.getInstance();
        setActionBar();

        PhotopingUtil.showKeyboard(wikiDescriptionEditText);
        wikiIdolNameTextView.setText(idol.getName());
        wikiIdolProfileOptimalResolutionImageView.display(idol.getProfileImage(), 62, 62);
    }

    @Click
    void wikiAddImageView(){

        // The order of these strings matches the which values 0, 1 and 2 in the switch below:
        // album, camera, and removing the photo.
        String[] addPhotoPopupStrings = {getString(2131230897),
                getString(2131230896),
                getString(2131231029)};

        new AlertDialog.Builder(this)
                .setItems(addPhotoPopupStrings, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        switch (which) {
                            case 0:
                                postAlbum();
                                break;
                            case 1:
                                postCamera();
                                break;
                            case 2:
                                // Brings back the placeholder icon and the padding that
                                // onActivityResult removes. Clearing filePath also means no photo
                                // will be sent.
                                int padding = (int) getResources().getDimensionPixelSize(2131165231);
                                wikiAddImageView.setImageResource(2130837953);
                                wikiAddImageView.setPadding(padding, padding, padding, padding);
                                filePath = null;
                                break;
                        }
                    }
                }).show();
    }

    public void postCamera() {
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);

        // The camera writes to a fixed file name. The request 101 branch of onActivityResult reads
        // "camera_take_file.png" back through getExternalPath.
        intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(
                new File(SimpleInternalStorage.EXTERNAL_DIRECTORY + "/" + "camera_take_file.png")));
        startActivityForResult(intent, 101);
        // postAction is only read when the preview screen comes back without RESULT_OK.
        postAction = 1;
    }

    public void postAlbum() {
        // When no album intent can be built, no picker opens, but postAction is still set to 0.
        if (PhotopingUtil.createAlbumActionIntent() != null) {
            startActivityForResult(PhotopingUtil.createAlbumActionIntent(), 100);
        }
        postAction = 0;
    }

    @Background
    void requestPostWiki(Wiki.Post wikiPost){
        try {
            wikiRestClient.postWiki(QueryStringBuilder.buildMultiValueMap(wikiPost));
            afterPost();
        } catch (RestClientException e) {
            // The screen stays open with its text and photo, so the user can send again.
            dismissSpinner();
        }
    }

    @UiThread
    void afterPost() {
        dismissSpinner();
        setResult(RESULT_OK);
        finish();
    }

    private void setActionBar() {
        changeTitle(getString(2131231698));
        visibleOkButton(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Sending requires text. A photo with an empty description shows an error popup
                // and sends nothing.
                if (TextUtils.isEmpty(wikiDescriptionEditText.getText().toString())) {
                    PhotopingUtil.showErrorPopup(2131231693, PostWikiActivity.this);
                } else {
                    showSpinner();
                    Wiki.Post wikiPost = new Wiki.Post();
                    // Appending "" turns the content id for languageCode into the string that
                    // setContentId takes.
                    wikiPost.setContentId(idol.getContentId(languageCode) + "");
                    if (filePath != null) {
                        FileSystemResource resource = new FileSystemResource(filePath);
                        wikiPost.setPhoto(resource);
                    }
                    wikiPost.setText(wikiDescriptionEditText.getText().toString());
                    requestPostWiki(wikiPost);
                }
            }
        });
        visibleCancelButton(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Cancel asks first. Only the dialog's confirm listener sets RESULT_CANCELED and
                // finishes.
                PhotopingUtil.showDialogPopup(2131231690,
                        PostWikiActivity.this,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                setResult(RESULT_CANCELED);
                                finish();
                            }
                        });
            }
        });
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // 1007 is the preview screen returning. If it is not accepted, the last picker opens
        // again; for example, postAction 1 starts the camera again.
        if (requestCode == 1007) {
            if (resultCode == RESULT_OK) {
                Bundle bundle = data.getExtras();
                filePath = bundle.getString("filePath", null);

                if (filePath != null) {
                    //파일 경로로부터 bitmap을 얻어 이미지뷰에 설정한다.
                    Bitmap previewBitmap = BitmapUtil.getBitmapWithFilePath(filePath);
                    // The padding is removed so the photo fills the view. Choice 2 in the menu
                    // puts it back.
                    wikiAddImageView.setPadding(0, 0, 0, 0);
                    wikiAddImageView.setImageBitmap(previewBitmap);
                    PhotopingUtil.showKeyboard(wikiDescriptionEditText);
                }
            } else {
                if (postAction == 0) postAlbum();
                else if (postAction == 1) postCamera();
            }
        }
        else {
            // RESULT_CANCELED is 0, so a camera that returns RESULT_OK with null data still gets
            // through. A cancelled pick with no data URI is ignored.
            if ((data != null && data.getData() != null) || resultCode != 0) {
                if (requestCode == 101) {
                    filePath = simpleInternalStorage.getExternalPath("camera_take_file.png");
                }
                if (requestCode == 100) {
                    Uri selectedImageUri = data.getData();
                    // First tries to map the URI to a real file path. If that gives null, the
                    // image is copied instead.
                    if (selectedImageUri != null) filePath = BitmapUtil.getFilePathFromUri(this, selectedImageUri);

                    if (filePath == null) {
                        InputStream fileStream = null;
                        try {
                            // Fallback: the image is decoded from the content stream, passed to
                            // resizeToMaxOfShortEdgeSize with 1024, saved as tmpfile.png in
                            // external storage, and that path is used.
                            BitmapFactory.Options options = new BitmapFactory.Options();
                            fileStream = getContentResolver().openInputStream(data.getData());
                            Bitmap bitmap = BitmapFactory.decodeStream(fileStream, null, options);
                            Bitmap resizeBitmap = BitmapUtil.resizeToMaxOfShortEdgeSize(bitmap, 1024);
                            byte [] bitmapByteArray = BitmapUtil.bitmapToByteArray(resizeBitmap);
                            simpleInternalStorage.saveExternal("tmpfile.png", bitmapByteArray);
                            filePath = simpleInternalStorage.getExternalPath("tmpfile.png");
                            resizeBitmap.recycle();
                        } catch (IOException e) {
                            // On a read failure the preview is not opened and filePath stays null.
                            // The finally block still closes the stream.
                            return;
                        } finally {
                            if (fileStream != null) {
                                try {
                                    fileStream.close();
                                } catch (IOException ignored) {
                                }
                            }
                        }
                    }
                }

                // Each accepted album or camera pick goes through the preview in mode 3 before it
                // is attached. Its answer comes back as request 1007 above.
                Intent intent = new Intent(this, PostImagePreviewActivity_.class);
                intent.putExtra("mode", 3);
                intent.putExtra("filePath", filePath);
                startActivityForResult(intent, 1007);
            }
        }
    }

}
