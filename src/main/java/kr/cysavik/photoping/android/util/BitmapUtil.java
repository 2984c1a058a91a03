package kr.cysavik.photoping.android.util;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.net.Uri;
import android.provider.MediaStore;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

import kr.cysavik.photoping.android.CentralRepository;

/**
 * Bitmap helpers for picked and captured photos: decoding without running out of memory, EXIF
 * rotation, shrinking, and reading a file path back from a gallery Uri.
 */
public class BitmapUtil {

    /**
     * Used until the GL surface of the intro screen has reported the device's own limit.
     */
    private static final int DEFAULT_MAX_TEXTURE_SIZE = 2048;

    /**
     * The largest bitmap side the GPU can draw, as read by GetMaxtextureSizeSurfaceView.
     */
    public static int getMaxTextureSize() {
        return CentralRepository.maxTextureSize > 0 ? CentralRepository.maxTextureSize : DEFAULT_MAX_TEXTURE_SIZE;
    }

    /** PNG bytes of the bitmap. */
    public static byte[] bitmapToByteArray(Bitmap bitmap) {
        ByteArrayOutputStream stream = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
        return stream.toByteArray();
    }

    /**
     * Decodes the file subsampled by sampleSize; when memory runs out the sample size is doubled
     * and the decode tried again. Null when the file can't be decoded.
     */
    public static Bitmap decodeBitmapFilePathWithoutOom(String filePath, int sampleSize) {
        if (filePath == null) {
            return null;
        }
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inSampleSize = Math.max(1, sampleSize);
        while (true) {
            try {
                return BitmapFactory.decodeFile(filePath, options);
            } catch (OutOfMemoryError e) {
                if (options.inSampleSize >= 64) {
                    return null;
                }
                options.inSampleSize *= 2;
            }
        }
    }

    /** The whole file, subsampled only if memory runs out. */
    public static Bitmap decodeBitmapFileWithoutOom(String filePath) {
        return decodeBitmapFilePathWithoutOom(filePath, 1);
    }

    /** The photo of a picked or captured file, as it would be shown in a preview. */
    public static Bitmap getBitmapWithFilePath(String filePath) {
        return decodeBitmapFileWithoutOom(filePath);
    }

    /**
     * Decodes the file with the largest power-of-two sample size that keeps its short edge at
     * least maxShortEdge: a 4000x3000 photo and 1024 give sample size 2 (2000x1500).
     */
    public static Bitmap findSamepleSizeAndDecodeBitmap(String filePath, int maxShortEdge) {
        int width = getBitmapOfWidth(filePath);
        int height = getBitmapOfHeight(filePath);
        int shortEdge = Math.min(width, height);
        int sampleSize = 1;
        while (shortEdge / (sampleSize * 2) >= maxShortEdge) {
            sampleSize *= 2;
        }
        return decodeBitmapFilePathWithoutOom(filePath, sampleSize);
    }

    public static int getBitmapOfWidth(String filePath) {
        return decodeBounds(filePath).outWidth;
    }

    public static int getBitmapOfHeight(String filePath) {
        return decodeBounds(filePath).outHeight;
    }

    /** Only the size is read; outWidth and outHeight stay 0 when the file is no image. */
    private static BitmapFactory.Options decodeBounds(String filePath) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        if (filePath != null) {
            BitmapFactory.decodeFile(filePath, options);
        }
        options.outWidth = Math.max(0, options.outWidth);
        options.outHeight = Math.max(0, options.outHeight);
        return options;
    }

    /**
     * The clockwise rotation (0, 90, 180 or 270) the file's EXIF orientation asks for; 0 when there
     * is none or it can't be read.
     */
    public static int getDegree(String filePath) {
        if (filePath == null) {
            return 0;
        }
        try {
            ExifInterface exif = new ExifInterface(filePath);
            switch (exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL)) {
                case ExifInterface.ORIENTATION_ROTATE_90:
                    return 90;
                case ExifInterface.ORIENTATION_ROTATE_180:
                    return 180;
                case ExifInterface.ORIENTATION_ROTATE_270:
                    return 270;
                default:
                    return 0;
            }
        } catch (IOException e) {
            return 0;
        }
    }

    /**
     * The bitmap turned clockwise by degree; the same bitmap for 0, or when memory runs out.
     */
    public static Bitmap getRotatedBitmap(Bitmap bitmap, int degree) {
        if (bitmap == null || degree % 360 == 0) {
            return bitmap;
        }
        Matrix matrix = new Matrix();
        matrix.postRotate(degree);
        try {
            return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
        } catch (OutOfMemoryError e) {
            return bitmap;
        }
    }

    /**
     * Scales the bitmap down so its short edge is at most maxShortEdge, keeping its shape: 3000x2000
     * and 1024 give 1536x1024. A bitmap already within the limit is returned as it is.
     */
    public static Bitmap resizeToMaxOfShortEdgeSize(Bitmap bitmap, int maxShortEdge) {
        if (bitmap == null) {
            return null;
        }
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        int shortEdge = Math.min(width, height);
        if (shortEdge <= maxShortEdge || maxShortEdge <= 0) {
            return bitmap;
        }
        float scale = maxShortEdge / (float) shortEdge;
        int newWidth = Math.max(1, Math.round(width * scale));
        int newHeight = Math.max(1, Math.round(height * scale));
        return Bitmap.createScaledBitmap(bitmap, newWidth, newHeight, true);
    }

    /**
     * The file behind a picked image: the path of a file Uri, or the MediaStore data column of a
     * content Uri. Null when the provider gives no file path (for example a cloud document).
     */
    public static String getFilePathFromUri(Context context, Uri uri) {
        if (uri == null) {
            return null;
        }
        if ("file".equals(uri.getScheme())) {
            return uri.getPath();
        }
        Cursor cursor = null;
        try {
            cursor = context.getContentResolver().query(uri, new String[] { MediaStore.Images.Media.DATA }, null, null, null);
            if (cursor != null && cursor.moveToFirst()) {
                int column = cursor.getColumnIndex(MediaStore.Images.Media.DATA);
                return column < 0 ? null : cursor.getString(column);
            }
        } catch (Exception e) {
            GZLog.e("no file path for %s: %s", uri, e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return null;
    }
}
