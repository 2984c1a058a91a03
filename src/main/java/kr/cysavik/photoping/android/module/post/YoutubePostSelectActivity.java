/*
 * Lets the user pick the source of a post: an album photo, a new camera shot, or a YouTube link,
 * with the link button hidden in a China locale. Picked images come back through onActivityResult,
 * keyed by request code: 100 for album, 101 for camera, 4 for the cropper and 1007 for the
 * preview. In mode 1 the image is first cropped to 1024 by 272 and handed to PostVoteActivity_;
 * otherwise its path goes to PostImagePreviewActivity_. postAction remembers the last picker, so a
 * preview that does not return RESULT_OK reopens that same picker.
 */
package kr.cysavik.photoping.android.module.post;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;

import kr.cysavik.photoping.android.R;
import kr.cysavik.photoping.android.camera.ImageCropperActivity_;
import kr.cysavik.photoping.android.io.SimpleInternalStorage;
import kr.cysavik.photoping.android.module.vote.PostVoteActivity_;
import kr.cysavik.photoping.android.util.BitmapUtil;
import kr.cysavik.photoping.android.util.PhotopingUtil;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;
import org.androidannotations.annotations.ViewById;

@EActivity(R.layout.post_select_youtube_dialog)
public class YoutubePostSelectActivity extends Activity{
    @ViewById
    TextView postInformationMessageTextView;
    @ViewById
    Button postYoutubeButton;

    @Extra
    long groupId;
    @Extra
    int mode;
    @Extra
    String postInformationMessage;

    /**
     * The last picker launched, set to 0 for album and 1 for camera. onActivityResult reads it to
     * reopen that picker after the preview ends without RESULT_OK.
     */
    int postAction;

    SimpleInternalStorage simpleInternalStorage;
    /**
     * Path of the image being posted. It is set by the camera branch, the album branch or the
     * cropper result, and is passed on as an extra.
     */
    String filePath;

    @AfterViews
    void init(){
        // simpleInternalStorage is first assigned here, so the camera and album branches of
        // onActivityResult depend on init having run.
        simpleInternalStorage = SimpleInternalStorage.getInstance();
        if(postInformationMessage!=null)
            postInformationMessageTextView.setText(postInformationMessage);

        // INVISIBLE hides the YouTube button but keeps its space in the layout.
        if(PhotopingUtil.isLocaleChina())
            postYoutubeButton.setVisibility(View.INVISIBLE);
        else
            postYoutubeButton.setVisibility(View.VISIBLE);
    }

    @Click
    void postAlbumButton(){
        // When no album Intent is available nothing is launched, yet postAction is still set to 0.
        if(PhotopingUtil.createAlbumActionIntent() !=null){
            startActivityForResult(PhotopingUtil.createAlbumActionIntent(), 100);

        }
        postAction = 0;
    }

    @Click
    void postCameraButton(){
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // The camera writes its picture to this fixed file, and the 101 branch in onActivityResult
        // reads it back by the same name.
        intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(SimpleInternalStorage.EXTERNAL_DIRECTORY + '/' + "camera_take_file.png")));
        startActivityForResult(intent,101);
        postAction = 1;
    }


    @Click
    void postYoutubeButton(){
        // Forwards mode and groupId to the link screen and finishes this one, so this flow does
        // not return here.
        PostYoutubeLinkActivity_.intent(this).mode(mode).groupId(groupId).start();
        finish();
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        //미리보기 화면 결과
        if( requestCode == 1007) {
            // A preview that returns RESULT_OK ends the whole selection. Any other result reopens
            // the last picker; for example, postAction 1 relaunches the camera.
            if(resultCode == RESULT_OK){
                finish();
                return;
            }else{
                if(postAction == 0)
                    postAlbumButton();
                else if(postAction  == 1)
                    postCameraButton();
                else if(postAction  == 2)
                    postYoutubeButton();
            }
        }

        // && binds tighter than ||, so processing continues when a URI came back or when the
        // result is anything but RESULT_CANCELED. This covers a camera that returns RESULT_OK with
        // no data.
        if( data != null && data.getData() != null || resultCode!=RESULT_CANCELED ) {
            if(requestCode == 101){
                // Camera results carry no path, so the path is rebuilt from the fixed file name
                // given in postCameraButton.
                filePath = simpleInternalStorage.getExternalPath("camera_take_file.png");

            }

            //투표 모드에서는 먼저 이미지를 자른다
            if(mode == 1 && requestCode != 4){
                final Intent intent = new Intent(this, ImageCropperActivity_.class);
                // The camera may return no data, so its saved file is cropped instead.
                intent.setData(requestCode == 101 ? Uri.fromFile(new File(filePath)) : data.getData());
                // Fixed crop size of 1024 by 272; the cropper's result comes back under request
                // code 4.
                intent.putExtra("cropWidth", 1024);
                intent.putExtra("cropHeight", 272);
                startActivityForResult(intent, 4);

            }else if(requestCode == 4){
                // The cropper returns a file name relative to the cache directory, which is joined
                // here into a full path.
                filePath = getCacheDir().getAbsolutePath() + "/" + data.getStringExtra("filePath");
                PostVoteActivity_.intent(this).filePath(filePath).start();
                finish();
            }else {

                if(requestCode == 100){
                    Uri albumUri = data.getData();
                    if (albumUri != null) {
                        filePath = BitmapUtil.getFilePathFromUri(this, albumUri);
                    }
                    // When no local path resolves, or the path contains one of these provider
                    // names, the image is read through the content resolver and saved as
                    // tmpfile.png.
                    if(filePath == null || filePath.contains("dropbox") || filePath.contains("googleusercontent")){
                        final Bitmap tmpImage;
                        InputStream attachedPhotoStream = null;
                        try {
                            BitmapFactory.Options options = new BitmapFactory.Options();
                            attachedPhotoStream = getContentResolver().openInputStream(data.getData());
                            tmpImage = BitmapFactory.decodeStream(attachedPhotoStream, null, options);
                            // Scales the image so its shorter edge is at most 1024 before it is
                            // encoded and saved.
                            final Bitmap resizedThumbail = BitmapUtil.resizeToMaxOfShortEdgeSize(tmpImage, 1024);
                            byte[] filteredImageBytes = BitmapUtil.bitmapToByteArray(resizedThumbail);
                            simpleInternalStorage.saveExternal("tmpfile.png", filteredImageBytes);
                            filePath = simpleInternalStorage.getExternalPath("tmpfile.png");
                            resizedThumbail.recycle();
                        } catch (IOException e) {
                            // On a read failure the user is told, and no preview is opened.
                            Toast.makeText(this, R.string.cannot_recognize_image_file, Toast.LENGTH_SHORT).show();
                            return;
                        } finally {
                            if (attachedPhotoStream != null) {
                                try {
                                    attachedPhotoStream.close();
                                } catch (IOException ignored) {
                                }
                            }
                        }
                    }
                }
                // The preview gets the file, the same mode, groupId and message, and
                // youtubePostSelected set to true. Its result returns under 1007 and is handled at
                // the top of onActivityResult.
                Intent intent = new Intent(this, PostImagePreviewActivity_.class);
                intent.putExtra("filePath", filePath);
                intent.putExtra("mode", mode);
                intent.putExtra("groupId", groupId);
                intent.putExtra("youtubePostSelected", true);
                intent.putExtra("postInformationMessage", postInformationMessage);
                startActivityForResult(intent, 1007);
            }


        }

    }
}
