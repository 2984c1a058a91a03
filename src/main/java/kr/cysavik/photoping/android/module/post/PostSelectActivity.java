/*
 * Lets the user pick an image from the album (request 100) or take one with the camera (request
 * 101), then routes it onward. In mode 1 the image goes to ImageCropperActivity_ (request 4) at
 * 1024 by 272, and the cropped file is handed to PostVoteActivity_. In the other modes the image
 * goes to PostImagePreviewActivity_ (request 1007). If the preview returns RESULT_OK this screen
 * finishes; otherwise it reopens whichever picker postAction recorded. filePath carries the chosen
 * file between these steps.
 */
package kr.cysavik.photoping.android.module.post;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.MediaStore;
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

@EActivity(R.layout.post_select_activity)
public class PostSelectActivity extends Activity {

    /**
     * A value of 1 sends picked images through the cropper instead of the preview.
     */
    @Extra
    int mode;
    /**
     * Forwarded unchanged to the preview screen.
     */
    @Extra
    long groupId;
    @Extra
    String postInformationMessage;
    @ViewById
    TextView postInformationMessageTextView;
    SimpleInternalStorage simpleInternalStorage;
    /**
     * Set from the camera file, the album URI or a temporary copy, then passed to the next screen.
     */
    String filePath;
    /**
     * Records the last picker used, 0 for album and 1 for camera, so a cancelled preview can
     * reopen it.
     */
    int postAction;

    @AfterViews
    void init() {
        simpleInternalStorage = SimpleInternalStorage.getInstance();
        if (postInformationMessage!= null) {
            postInformationMessageTextView.setText(postInformationMessage);
        }
    }

    @Click
    void postAlbumButton() {
        // If no album intent is available nothing is started, but postAction is still set to 0.
        if (PhotopingUtil.createAlbumActionIntent()!= null) {
            startActivityForResult(PhotopingUtil.createAlbumActionIntent(), 100);
        }
        postAction = 0;
    }

    @Click
    void postCameraButton() {
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // The camera writes to one fixed file in the external directory, so each capture
        // overwrites the previous one; the result branch reads it back by the same name.
        intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(SimpleInternalStorage.EXTERNAL_DIRECTORY+ "/".concat("camera_take_file.png"))));
        startActivityForResult(intent, 101);
        postAction = 1;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Returning from the preview without posting reopens the last picker
        if (requestCode==1007) {
            if (resultCode == RESULT_OK) {
                finish();
                return;
            } else {
                // After reopening a picker the method does not return, so execution continues into
                // the checks below with the preview's data and result code.
                if (postAction == 0) {
                    postAlbumButton();
                } else if (postAction == 1) {
                    postCameraButton();
                } 
            }
        }
        // A cancelled picker with no data ends here; a camera result that has no data but is not
        // cancelled continues, because its image is on disk.
        if (data == null || data.getData() == null) {
            if (resultCode == RESULT_CANCELED) {
                return;
            }
        }

        if (requestCode == 101) {
            // The camera returns no URI, so the path of the fixed capture file is used.
            filePath = simpleInternalStorage.getExternalPath("camera_take_file.png");
        }

        // In mode 1 any result except the cropper's own is sent to the cropper, by URI when the
        // picker supplied one, otherwise by the file path.
        if (mode == 1 && requestCode!= 4) {
            Intent intent = new Intent(PostSelectActivity.this, ImageCropperActivity_.class);
            if (data!= null && data.getData()!= null) {
                intent.setData(data.getData());
            } else {
                intent.putExtra("filePath", filePath);
            }
            intent.putExtra("cropWidth", 1024);
            intent.putExtra("cropHeight", 272);
            startActivityForResult(intent, 4);
        } else if (requestCode == 4) {
            // The cropper returns a file name that is resolved under the cache directory; for
            // example "crop.png" becomes cacheDir + "/crop.png".
            filePath = getCacheDir().getAbsolutePath() + "/" + data.getStringExtra("filePath");
            PostVoteActivity_.intent(this).filePath(filePath).start();
            finish();
        } else {
            if (requestCode == 100) {
                // The album URI is resolved to a local path; the check below decides whether the
                // image must be copied.
                filePath = BitmapUtil.getFilePathFromUri(PostSelectActivity.this, data.getData());
                // Remote providers give no local path, so the image is copied to a temporary file
                if (filePath==null || filePath.contains("dropbox") || filePath.contains("googleusercontent")) {
                    InputStream in = null;
                    try {
                        BitmapFactory.Options options = new BitmapFactory.Options();
                        in = getContentResolver().openInputStream(data.getData());
                        // The image is decoded, passed to resizeToMaxOfShortEdgeSize with 1024,
                        // and saved as tmpfile.png, whose external path replaces filePath.
                        Bitmap b = BitmapFactory.decodeStream(in, null, options);
                        b = BitmapUtil.resizeToMaxOfShortEdgeSize(b, 1024);
                        byte[] byteArray = BitmapUtil.bitmapToByteArray(b);
                        simpleInternalStorage.saveExternal("tmpfile.png", byteArray);
                        filePath = simpleInternalStorage.getExternalPath("tmpfile.png");
                        // Recycled only after its bytes are saved, since the saved copy is what
                        // later screens read.
                        b.recycle();
                    } catch (IOException e1) {
                        // An unreadable stream shows a toast and returns, so no preview is
                        // started.
                        Toast.makeText(this, R.string.cannot_recognize_image_file, Toast.LENGTH_SHORT).show();
                        return;
                    } finally {
                        if (in != null) {
                            try {
                                // The stream is closed on every path; a failure while closing is
                                // ignored.
                                in.close();
                            } catch (IOException e2) {
                            }
                        }
                    }
                }
            }
            // Started with request 1007, so its result comes back through the first branch of this
            // method.
            Intent intent = new Intent(PostSelectActivity.this, PostImagePreviewActivity_.class);
            intent.putExtra("filePath", filePath);
            intent.putExtra("mode", mode);
            intent.putExtra("groupId", groupId);
            // Always sent as true from this screen, along with the mode, group id and message
            // extras.
            intent.putExtra("postSelected", true);
            intent.putExtra("postInformationMessage", postInformationMessage);
            startActivityForResult(intent, 1007);
        }
    }

}
