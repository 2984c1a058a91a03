/*
 * Lets the user pick a region of an image through a fixed crop frame and returns it as a PNG of a
 * requested size. The image comes from the intent's Uri or a "filePath" extra. It is downsampled,
 * rotated and resized, then shown in an ImageView whose matrix the user drags and pinches.
 * matrixTurning clamps every matrix change so the frame stays inside the image. The use button
 * runs ProgressWork, which calls saveImage off the UI thread to crop through the inverse of that
 * matrix and write the file to the cache dir, then goImageViewer on the UI thread to register it
 * in MediaStore and finish with the result.
 */
package kr.cysavik.photoping.android.camera;

import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import kr.cysavik.photoping.android.R;
import kr.cysavik.photoping.android.io.SimpleInternalStorage;
import kr.cysavik.photoping.android.module.BaseFragmentActivity;
import kr.cysavik.photoping.android.util.BitmapUtil;
import kr.cysavik.photoping.android.util.GZLog;

import org.androidannotations.annotations.AfterInject;
import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EActivity;
import org.apache.commons.io.IOUtils;

@EActivity(R.layout.activity_image_cropper)
public class ImageCropperActivity extends BaseFragmentActivity implements View.OnTouchListener {

    /**
     * Usable view width in pixels, taken from the display metrics.
     */
    private int mWidth;
    /**
     * Display height minus the top bar (7.5% of it), e.g. 1920 total gives a 144 px bar and 1776
     * here; every frame position is centered in this height.
     */
    private int mHeight;
    /**
     * Requested output size of the crop in pixels, from the "cropWidth" and "cropHeight" extras
     * (200 each by default).
     */
    private int cropOriginalWidth;
    private int cropOriginalHeight;
    /**
     * On-screen size of the crop frame: the requested aspect ratio scaled to fill the view along
     * one side.
     */
    private int cropWidth;
    private int cropHeight;
    private boolean needToRotate = false;
    private String mFilename;
    private Uri mUri;
    private SimpleInternalStorage simpleInternalStorage;
    ProgressDialog dialog;

    /**
     * Pixel size of the displayed bitmap (mRotateImage), and its ratio to the fitted on-screen
     * size.
     */
    private float mGetImageWidth, mGetImageHeight, mGetImageWidthRatio, mGetImageHeightRatio;

    private int mTotalHeight;
    private int mTopBarHeight;

    /**
     * Current image matrix of the ImageView; onTouch changes it and matrixTurning clamps it.
     */
    Matrix matrix = new Matrix();
    /**
     * Snapshot taken at the start of a drag or pinch; each move re-applies the full gesture to it
     * so moves do not add up error.
     */
    private Matrix savedMatrix = new Matrix();
    /**
     * Last matrix accepted by matrixTurning, restored when a change would go past the scale cap.
     * It starts as the identity.
     */
    private Matrix savedMatrix2 = new Matrix();
    static final int NONE = 0;
    static final int DRAG = 1;
    static final int ZOOM = 2;
    int mode = NONE;

    /**
     * On-screen pixel size of the image at the current scale, not a scale factor.
     */
    float mScaleWidth, mScaleHeight;
    /**
     * Set from the fitted pixel size (at least 3), and matrixTurning compares the matrix scale
     * factor against it.
     */
    private float maxScaleWidth, maxScaleHeight;

    PointF start = new PointF();
    PointF mid = new PointF();
    /**
     * Finger distance at the start of a pinch; the zoom factor is the current distance divided by
     * this.
     */
    float oldDist = 1f;

    private static final int WIDTH = 0;
    private static final int HEIGHT = 1;

    private ImageCropperHighlightView highlightView;
    private ImageView imageView;
    private Bitmap mGetImage, mRotateImage;
    /**
     * An empty value means no saved file, and goImageViewer then reports failure.
     */
    private String mSaveImageFilename = "";

    /**
     * Runs before the views are bound, so the screen sizes are ready for initGetIntent and the
     * fitting code.
     */
    @AfterInject
    void afterInject() {
        final DisplayMetrics dm = getResources().getDisplayMetrics();
        mWidth = dm.widthPixels;
        mTotalHeight = dm.heightPixels;
        mTopBarHeight = (int) (mTotalHeight * 0.075f);
        mHeight = mTotalHeight - mTopBarHeight;
        simpleInternalStorage = SimpleInternalStorage.getInstance();
        dialog = new ProgressDialog(this);
        GZLog.i("cropper display w:" + mWidth + " h:" +  mHeight + " th:" + mTotalHeight + " toph:" + mTopBarHeight);
    }

    /**
     * Order matters: initGetIntent sets mFilename and the crop sizes that getImageCompressSize
     * reads, and initUI binds imageView before initImage draws into it.
     */
    @AfterViews
    void init() {
        initActionBar();
        initGetIntent();
        initUI();
        initImage();
    }

    private void initActionBar() {
        visibleCancelButton(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ImageCropperActivity.this.onBackPressed();
            }
        });

        visibleUseButton(getString(R.string.title_bt_hint_use), new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // When external storage is not mounted, the button does nothing.
                if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED) == false)
                    return;

                float[] value = new float[9];
                matrix.getValues(value);
                final float scale = Math.min(mScaleWidth, mScaleHeight);

                // saveImage runs in the background; onPostExecute then calls goImageViewer on the
                // UI thread.
                ProgressWork task = new ProgressWork(ImageCropperActivity.this);
                task.execute("saveImage");
            }
        });
    }

    /**
     * Static nested task holding an explicit activity reference; it uses the activity's dialog and
     * its package-visible saveImage and goImageViewer.
     */
    static class ProgressWork extends AsyncTask<String, Void, Void> {

        final ImageCropperActivity activity;

        ProgressWork(ImageCropperActivity activity) {
            this.activity = activity;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            activity.dialog.setMessage(activity.getString(R.string.loadingImage));
            activity.dialog.setIndeterminate(true);
            // Not cancelable, so the user cannot dismiss it while the crop is being written.
            activity.dialog.setCancelable(false);
            activity.dialog.show();
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);

            if (activity.dialog.isShowing())
                activity.dialog.dismiss();

            activity.goImageViewer();
        }

        @Override
        protected Void doInBackground(String... param) {

            // "saveImage" is the only command acted on; any other string does nothing.
            if (param[0].equals("saveImage"))
                activity.saveImage();

            return null;
        }

        @Override
        protected void onCancelled() {
        }
    }

    /**
     * With a data Uri, resolves it to a file path. When that fails or names a cloud or shared
     * source, decodes the stream, resizes it, and stores it as tmpfile.png in external storage,
     * using that path. Without a Uri, the "filePath" extra is the path.
     */
    private void initGetIntent() {
        final Intent intent = getIntent();
        mUri = intent.getData();

        if (mUri != null) {
            mFilename = BitmapUtil.getFilePathFromUri(getApplicationContext(), mUri);
            // 구글 드라이브나 드랍박스, 다른앱을 통해 들어온 경우 input stream으로 처리
            if (mFilename == null || mFilename.contains("dropbox") || mFilename.contains("googleusercontent")) {
                InputStream inputStream = null;
                try {
                    BitmapFactory.Options o2 = new BitmapFactory.Options();
                    inputStream = getContentResolver().openInputStream(intent.getData());
                    Bitmap b = BitmapFactory.decodeStream(inputStream, null, o2);
                    b = BitmapUtil.resizeToMaxOfShortEdgeSize(b, 1024);
                    byte[] bytes = BitmapUtil.bitmapToByteArray(b);
                    simpleInternalStorage.saveExternal("tmpfile.png", bytes);
                    mFilename = simpleInternalStorage.getExternalPath("tmpfile.png");
                    inputStream.close();
                } catch (IOException e) {
                    GZLog.e("cropper : failed to read shared image ex:" + e.toString());
                } finally {
                    IOUtils.closeQuietly(inputStream);
                }
            }
        }
        else {
            mFilename = intent.getStringExtra("filePath");
        }

        GZLog.d("filename = " + mFilename);
        cropOriginalWidth = intent.getIntExtra("cropWidth", 200);
        cropOriginalHeight = intent.getIntExtra("cropHeight", 200);

        // 비율을 유지하면서 아래의 화면에 맞도록 reset
        if (cropOriginalWidth / (float) cropOriginalHeight > mWidth / (float) mHeight) {
            cropWidth = mWidth;
            cropHeight = (int) ((float) cropOriginalHeight * mWidth / cropOriginalWidth);
        }
        else {
            cropWidth = (int) ((float) cropOriginalWidth * mHeight / cropOriginalHeight);
            cropHeight = mHeight;
        }

        // When set, initImage rotates by 90 degrees and skips the file's own orientation.
        needToRotate = intent.getBooleanExtra("needToRotate", false);
        GZLog.i(String.format("cropper crop area ow:%d oh:%d, w:%d h:%d", cropOriginalWidth, cropOriginalHeight, cropWidth, cropHeight));
    }

    /**
     * Reads rotation in degrees: the MediaStore orientation column for content Uris, the EXIF tag
     * for file Uris. Returns 0 for other schemes, an empty cursor or an EXIF read error.
     */
    public static float rotationForImage(Context context, Uri uri) {
        if (uri.getScheme().equals("content")) {
            String[] projection = {MediaStore.Images.ImageColumns.ORIENTATION};
            Cursor c = context.getContentResolver().query(uri, projection, null, null, null);
            if (c != null) {
                try {
                    if (c.moveToFirst()) {
                        return c.getInt(0);
                    }
                } finally {
                    c.close();
                }
            }
        } else if (uri.getScheme().equals("file")) {
            try {
                ExifInterface exif = new ExifInterface(uri.getPath());
                int rotation = (int) exifOrientationToDegrees(
                        exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL));
                return rotation;
            } catch (IOException e) {
                GZLog.e("Error checking exif" + e.getMessage());
            }
        }
        return 0f;
    }

    /**
     * Only the three pure rotation tags map to degrees; normal, flipped and transposed values all
     * give 0.
     */
    private static float exifOrientationToDegrees(int exifOrientation) {
        if (exifOrientation == ExifInterface.ORIENTATION_ROTATE_90) {
            return 90;
        } else if (exifOrientation == ExifInterface.ORIENTATION_ROTATE_180) {
            return 180;
        } else if (exifOrientation == ExifInterface.ORIENTATION_ROTATE_270) {
            return 270;
        }
        return 0;
    }

    /**
     * Writes to the cache dir. PNG ignores the quality value. A null bitmap writes nothing. On an
     * error the file name is cleared, so goImageViewer reports the failure instead of a result.
     */
    private void saveImageFile(Bitmap _saveImage, String _fileName) {
        Context mContext = getApplicationContext();
        // Must build the same folder string as goImageViewer, so the MediaStore path points at the
        // written file.
        String mImageFolder = mContext.getCacheDir().getAbsolutePath() + "/";

        if (_saveImage != null) {
            try {
                File file = new File(mImageFolder + _fileName);
                OutputStream os;
                os = new FileOutputStream(file);

                _saveImage.compress(Bitmap.CompressFormat.PNG, 100, os);
                os.flush();
                IOUtils.closeQuietly(os);

            } catch (Exception e) {
                e.printStackTrace();
                mSaveImageFilename = "";
            }
        }
    }

    /**
     * Shows a toast and closes when the size cannot be read or decoding returns null. Otherwise
     * mRotateImage becomes the bitmap both shown and cropped, and mGetImage is kept only so
     * onDestroy can recycle it.
     */
    private void initImage() {

        int sampleSize = getImageCompressSize(mFilename);
        if (sampleSize == -1) {
            Toast.makeText(this, R.string.cannot_recognize_image_file, Toast.LENGTH_LONG).show();
            finish();
            return;
        }

        BitmapFactory.Options mOpt = new BitmapFactory.Options();
        mOpt.inSampleSize = sampleSize;
        GZLog.i("cropper sample size:" + sampleSize);

        mGetImage = BitmapUtil.decodeBitmapFilePathWithoutOom(mFilename, sampleSize);
        if (mGetImage == null) {
            Toast.makeText(this, R.string.cannot_recognize_image_file, Toast.LENGTH_LONG).show();
            finish();
        }
        else {
            GZLog.i(String.format("cropper before rotation w:%d, h:%d", mGetImage.getWidth(), mGetImage.getHeight()));
            // The forced 90 degree turn replaces the degree BitmapUtil.getDegree reads from the
            // file.
            if (needToRotate) {
                mGetImage = BitmapUtil.getRotatedBitmap(mGetImage, 90);
                GZLog.i(String.format("cropper needToRotate after rotation w:%d, h:%d", mGetImage.getWidth(), mGetImage.getHeight()));
            }
            else {
                int degree = BitmapUtil.getDegree(mFilename);
                mGetImage = BitmapUtil.getRotatedBitmap(mGetImage, degree);
                GZLog.i(String.format("cropper after rotation w:%d, h:%d", mGetImage.getWidth(), mGetImage.getHeight()));
            }

            mRotateImage = BitmapUtil.resizeToMaxOfShortEdgeSize(mGetImage, 1024);
            GZLog.i(String.format("cropper after resize w:%d, h:%d", mRotateImage.getWidth(), mRotateImage.getHeight()));
            imageView.setImageBitmap(mRotateImage);
            // All matrix math below measures the image in these displayed-bitmap pixels.
            mGetImageWidth = mRotateImage.getWidth();
            mGetImageHeight = mRotateImage.getHeight();
            setImageFit();
        }
    }

    /**
     * Raises the sample size while the next step still keeps both sides at or above the requested
     * crop size, or while a side is still over 2048. All of it is integer division. E.g. 3000x3000
     * with crop 1080x1080: at 1, 3000/2=1500 fits, so 2; at 2, 3000/3=1000 is too small and 1500
     * is not over 2048, so 2.
     */
    private int getImageCompressSize(String filePath) {
        int imageWidth = BitmapUtil.getBitmapOfWidth(filePath);
        int imageHeight = BitmapUtil.getBitmapOfHeight(filePath);
        // Returns -1 when the size can't be read, and initImage then says so and closes.
        if (imageWidth == 0 || imageHeight == 0) {
            return -1;
        }

        int sampleSize = 1;
        while ((imageWidth / (sampleSize + 1) >= cropOriginalWidth && imageHeight / (sampleSize + 1) >= cropOriginalHeight)
                || imageWidth / (sampleSize) > 2048 || imageHeight / (sampleSize) > 2048) {
            sampleSize++;
        }
        return sampleSize;
    }

    private void initUI() {
        imageView = (ImageView) findViewById(R.id.image_imagecropper);
        // Touches on the image drive onTouch; the highlight view only draws the frame.
        imageView.setOnTouchListener(this);
        highlightView = (ImageCropperHighlightView) findViewById(R.id.highlight_view_imagecropper);
    }

    /**
     * Maps the on-screen frame into bitmap coordinates by undoing the matrix translation and
     * scale. E.g. scale 2, translation (-100,-50), frame 1080x810 at (0,483): left 50, top 266,
     * size 540x405.
     */
    final void saveImage() {
        float[] value = new float[9];
        matrix.getValues(value);
        float transX = value[2];
        float transY = value[5];
        float scaleX = value[0];
        float scaleY = value[4];

        int startPositionX = (mWidth - cropWidth) / 2;
        int startPositionY = (mHeight - cropHeight) / 2;

        // 원본 이미지의 좌표계로 변환
        float width = cropWidth / scaleX;
        float height = cropHeight / scaleY;
        float left = (startPositionX - transX) / scaleX;
        float top = (startPositionY - transY) / scaleY;

        Bitmap scaledBitmap = null;
        Bitmap croppedBitmap = null;
        try {
            // Throws when the rectangle leaves the bitmap. The method then returns without setting
            // mSaveImageFilename, so while it is still empty goImageViewer shows the failure
            // toast.
            croppedBitmap = Bitmap.createBitmap(mRotateImage, (int) left, (int) top, (int) width, (int) height);
        } catch (IllegalArgumentException e) {
            GZLog.e("cropper : failed to crop ex:" + e.toString());
            return;
        }

        try {
            // Scales to the requested output size; on out-of-memory it falls back to the unscaled
            // crop.
            scaledBitmap = Bitmap.createScaledBitmap(croppedBitmap, cropOriginalWidth, cropOriginalHeight, true);
        }
        catch (OutOfMemoryError e) {
            GZLog.i("scaledBitmap out of memory" + mSaveImageFilename);
            scaledBitmap = croppedBitmap;
        }

        // Names the file by the current time in milliseconds; saveImageFile clears it again if
        // writing fails.
        long filename = System.currentTimeMillis();
        mSaveImageFilename = filename + ".png";
        saveImageFile(scaledBitmap, mSaveImageFilename);
        GZLog.i("mSaveImageFilename =====================>> " + mSaveImageFilename);

        if (croppedBitmap != null) {
            croppedBitmap.recycle();
        }

        if (scaledBitmap != null) {
            scaledBitmap.recycle();
        }

        // Keeps the background thread busy for one second after requesting a collection, so the
        // dialog stays up at least that long.
        try {
            System.gc();
            Thread.sleep(1000);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }

    /**
     * Registers the saved file in MediaStore and returns both the bare file name, relative to the
     * cache dir, and the new content Uri. When the save failed, it says so and the cropper stays.
     */
    final void goImageViewer() {
        if (mSaveImageFilename.length() == 0) {
            Toast.makeText(this, R.string.cannot_recognize_image_file, Toast.LENGTH_LONG).show();
            return;
        }
        Intent i = new Intent();
        Context mContext = getApplicationContext();
        // Same folder as saveImageFile, so the registered path matches the written file.
        String mImageFolder = mContext.getCacheDir().getAbsolutePath() + "/";
        Uri uri = getLocalImageUri(mImageFolder, mSaveImageFilename);

        i.putExtra("filePath", mSaveImageFilename);
        i.setData(uri);
        setResult(RESULT_OK, i);
        finish();
    }

    /**
     * Centers the frame in the view area and tells the highlight view where to draw it. When the
     * image is larger than the area, it scales by view width or view height, chosen by comparing
     * the image's width at frame height with the frame width. It then centers any side smaller
     * than the area. Finally it records the fitted size and scale cap and runs the result through
     * matrixTurning.
     */
    public void setImageFit() {
        float[] value = new float[9];
        matrix.getValues(value);

        int w = mWidth;
        int h = mHeight;

        int startPositionX = (w - cropWidth) / 2;
        int startPositionY = (h - cropHeight) / 2;

        highlightView.setFullViewSize(w, h);
        highlightView.setViewSize(startPositionX, startPositionY, startPositionX + cropWidth, startPositionY + cropHeight);

        int fitType;

        int imageWidth = (int) mGetImageWidth;
        int imageHeight = (int) mGetImageHeight;

        int fitWidth = (int) (imageWidth * value[0]);
        int fitHeight = (int) (imageHeight * value[4]);
        // Translation is reset so that fitting starts from the origin.
        value[2] = 0;
        value[5] = 0;

        // An image that already fits keeps the matrix's current scale (1 for the initial
        // identity). E.g. a 1024x1365 bitmap in 1080x1776 keeps scale 1 and is centered at (28,
        // 205.5).
        if (imageWidth > w || imageHeight > h) {
            if ((cropHeight * imageWidth / imageHeight) < cropWidth) {
                fitType = WIDTH;
            }
            else {
                fitType = HEIGHT;
            }

            if (fitType == WIDTH) {
                value[0] = value[4] = (float) w / imageWidth;
            }

            if (fitType == HEIGHT) {
                value[0] = value[4] = (float) h / imageHeight;
            }
        }

        fitWidth = (int) (imageWidth * value[0]);
        fitHeight = (int) (imageHeight * value[4]);

        if (fitWidth < w) {
            value[2] = w / 2f - fitWidth / 2f;
        }

        if (fitHeight < h) {
            value[5] = h / 2f - fitHeight / 2f;
        }

        mScaleWidth = fitWidth;
        mScaleHeight = fitHeight;

        // Must be set before matrixTurning below, which reads it as the scale cap.
        maxScaleWidth = Math.max(mScaleWidth, 3);
        maxScaleHeight = Math.max(mScaleHeight, 3);

        matrix.setValues(value);
        matrixTurning(matrix, imageView);
        imageView.setImageMatrix(matrix);

        mGetImageWidthRatio = mGetImageWidth / mScaleWidth;
        mGetImageHeightRatio = mGetImageHeight / mScaleHeight;

        if (mGetImageWidthRatio == 0) {
            mGetImageWidthRatio = 1;
        }

        if (mGetImageHeightRatio == 0) {
            mGetImageHeightRatio = 1;
        }
    }

    private float mX, mY;

    /**
     * Each event ends by clamping and applying the matrix, so no gesture state can leave the frame
     * uncovered.
     */
    @Override
    public boolean onTouch(View v, MotionEvent event) {

        WrapMotionEvent wrap = WrapMotionEvent.wrap(event);

        switch (wrap.getAction() & MotionEvent.ACTION_MASK) {

        case MotionEvent.ACTION_DOWN:
            savedMatrix.set(matrix);
            start.set(wrap.getX(), wrap.getY());
            mode = DRAG;
            break;
        // A second finger starts a pinch only when the fingers are more than 10 px apart;
        // otherwise the drag mode stays.
        case MotionEvent.ACTION_POINTER_DOWN:
            oldDist = spacing(wrap);
            if (oldDist > 10f) {
                savedMatrix.set(matrix);
                midPoint(mid, wrap);
                mode = ZOOM;
            }
            break;
        case MotionEvent.ACTION_MOVE:
            if (mode == DRAG) {
                matrix.set(savedMatrix);
                // Offset since ACTION_DOWN, applied to the snapshot and not to the previous move.
                mX = wrap.getX() - start.x;
                mY = wrap.getY() - start.y;
                matrix.postTranslate(mX, mY);
            }
            else if (mode == ZOOM) {
                float newDist = spacing(wrap);
                if (newDist > 10f) {
                    matrix.set(savedMatrix);
                    // Scale relative to the pinch start, centered on the midpoint the fingers had
                    // then.
                    float tScale = (newDist / oldDist);
                    matrix.postScale(tScale, tScale, mid.x, mid.y);
                }
            }
            break;
        case MotionEvent.ACTION_UP:
        case MotionEvent.ACTION_POINTER_UP:
            // Lifting any finger ends the gesture; a remaining finger does nothing until a new
            // ACTION_DOWN.
            mode = NONE;
            break;
        }
        matrixTurning(matrix, imageView);
        imageView.setImageMatrix(matrix);
        return true;
    }

    /**
     * Euclidean distance between the first two pointers.
     */
    private float spacing(WrapMotionEvent event) {
        float x = event.getX(0) - event.getX(1);
        float y = event.getY(0) - event.getY(1);
        return (float) Math.sqrt(x * x + y * y);
    }

    private void midPoint(PointF point, WrapMotionEvent event) {
        float x = event.getX(0) + event.getX(1);
        float y = event.getY(0) + event.getY(1);
        point.set(x / 2, y / 2);
    }

    /**
     * Raises the scale until the image covers the frame. When the image is taller in proportion
     * than the frame, width decides; otherwise height. It clamps the translation so no image edge
     * moves inside the frame, and reverts to the last accepted matrix when the scale goes past the
     * cap. E.g. 1024x1365 at scale 1 with frame 1080x810: scale becomes 1080/1024, about 1.055,
     * giving 1080x1440. transX 28 clamps to 0; transY 205.5 lies between -147 and 483 and stays.
     */
    private void matrixTurning(Matrix matrix, ImageView imageView) {
        float[] value = new float[9];
        matrix.getValues(value);

        float[] savedValue = new float[9];
        savedMatrix2.getValues(savedValue);

        float transX = value[2];
        float transY = value[5];
        float scaleX = value[0];
        float scaleY = value[4];

        int w = mWidth;
        int h = mHeight;

        int imageWidth = (int) mGetImageWidth;
        int imageHeight = (int) mGetImageHeight;

        if ((cropHeight / (float) cropWidth) < (imageHeight / (float) imageWidth)) {
            if (imageWidth * scaleX < cropWidth) {
                scaleX = cropWidth / (float) imageWidth;
                scaleY = cropWidth / (float) imageWidth;
            }
        }
        else {
            if (imageHeight * scaleY < cropHeight) {
                scaleY = cropHeight / (float) imageHeight;
                scaleX = cropHeight / (float) imageHeight;
            }
        }

        int fitWidth = Math.round(imageWidth * scaleX);
        int fitHeight = Math.round(imageHeight * scaleY);

        int startPositionX = (w - cropWidth) / 2;
        int endPositionX = (w + cropWidth) / 2;
        int startPositionY = (h - cropHeight) / 2;
        int endPositionY = (h + cropHeight) / 2;

        // Left and top edges may not pass the frame's left and top; the next two checks stop the
        // right and bottom edges from passing the frame's right and bottom.
        if (transX > startPositionX)
            transX = startPositionX;
        if (transY > startPositionY)
            transY = startPositionY;
        if (transX < endPositionX - fitWidth)
            transX = endPositionX - fitWidth;
        if (transY < endPositionY - fitHeight)
            transY = endPositionY - fitHeight;

        value[Matrix.MSCALE_X] = scaleX;
        value[Matrix.MSCALE_Y] = scaleY;
        value[Matrix.MTRANS_X] = transX;
        value[Matrix.MTRANS_Y] = transY;

        // All four values revert together, so a rejected pinch also drops its translation.
        if (value[0] > maxScaleWidth || value[4] > maxScaleHeight) {
            value[0] = savedValue[0];
            value[4] = savedValue[4];
            value[2] = savedValue[2];
            value[5] = savedValue[5];
        }

        matrix.setValues(value);
        savedMatrix2.set(matrix);

        mScaleWidth = fitWidth;
        mScaleHeight = fitHeight;

        mGetImageWidthRatio = mGetImageWidth / mScaleWidth;
        mGetImageHeightRatio = mGetImageHeight / mScaleHeight;
    }

    /**
     * Registers the file at _path plus _filename as a PNG image. The bucket id is the hash of the
     * lowercased folder path and the bucket name is the lowercased folder name. Returns the Uri
     * that the insert gives back.
     */
    public Uri getLocalImageUri(String _path, String _filename) {
        File folder = new File(_path);

        String dirPath = folder.toString();
        dirPath = dirPath.toLowerCase();
        String name = folder.getName();
        name = name.toLowerCase();

        ContentValues values = new ContentValues();
        values.put(MediaStore.Images.Media.TITLE, "Image");
        values.put(MediaStore.Images.Media.BUCKET_ID, dirPath.hashCode());
        values.put(MediaStore.Images.Media.BUCKET_DISPLAY_NAME, name);
        values.put(MediaStore.Images.Media.MIME_TYPE, "image/png");
        values.put(MediaStore.Images.Media.DESCRIPTION, "capture imagefile");
        values.put(MediaStore.Images.Media.DATA, (_path + _filename));

        Uri uri = getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);

        return uri;
    }

    /**
     * Same as the two-argument form, but _path is the whole file path, so the bucket fields come
     * from that path.
     */
    public Uri getLocalImageUri(String _path) {
        File folder = new File(_path);
        folder = new File(folder.getPath());

        String dirPath = folder.toString();
        dirPath = dirPath.toLowerCase();
        String name = folder.getName();
        name = name.toLowerCase();

        ContentValues values = new ContentValues();
        values.put(MediaStore.Images.Media.TITLE, "Image");
        values.put(MediaStore.Images.Media.BUCKET_ID, dirPath.hashCode());
        values.put(MediaStore.Images.Media.BUCKET_DISPLAY_NAME, name);
        values.put(MediaStore.Images.Media.MIME_TYPE, "image/png");
        values.put(MediaStore.Images.Media.DESCRIPTION, "capture imagefile");
        values.put(MediaStore.Images.Media.DATA, _path);

        Uri uri = getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
        return uri;
    }

    /**
     * Removes the MediaStore row for the given Uri, such as one created by getLocalImageUri.
     */
    public void deleteLocalImageUri(Uri _uri) {
        getContentResolver().delete(_uri, null, null);
    }

    /**
     * Frees both decoded bitmaps when the activity goes away.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (mGetImage != null) {
            mGetImage.recycle();
            mGetImage = null;
        }
        if (mRotateImage != null)
            mRotateImage.recycle();
        mRotateImage = null;
    }
}
