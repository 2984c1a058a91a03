package kr.cysavik.photoping.android.io;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import kr.cysavik.photoping.android.asynctask.DownloadBackgroundImageAsyncTask;
import kr.cysavik.photoping.android.asynctask.DownloadFileStoreAsyncTask;
import kr.cysavik.photoping.android.model.Resource;

/**
 * Shows a stored image (a nameplate) as a view's background. The first time an image is asked for it
 * is downloaded for the view and, once, stored in the internal storage; later it is read from there.
 * Runs on the UI thread.
 */
public class StoreImageLoader {

    /**
     * The files being downloaded and stored (file name to url); DownloadFileStoreAsyncTask removes
     * each when it ends.
     */
    public static final Map<String, String> DOWNLOAD_MAP = new HashMap<String, String>();

    public void displayBackground(Context context, Resource resource, View view) {
        String url = resource.getUrl();
        String fileName = "store_" + url.replaceAll("[^A-Za-z0-9._-]", "_");

        File file = SimpleInternalStorage.getInstance().getFile(fileName);
        if (file.exists() && !DOWNLOAD_MAP.containsKey(fileName)) {
            Bitmap bitmap = BitmapFactory.decodeFile(file.getAbsolutePath());
            if (bitmap != null) {
                view.setBackgroundDrawable(new BitmapDrawable(context.getResources(), bitmap));
                return;
            }
        }

        new DownloadBackgroundImageAsyncTask(context, view).execute(url);

        if (!DOWNLOAD_MAP.containsKey(fileName)) {
            DOWNLOAD_MAP.put(fileName, url);
            new DownloadFileStoreAsyncTask().execute(fileName, url);
        }
    }
}
