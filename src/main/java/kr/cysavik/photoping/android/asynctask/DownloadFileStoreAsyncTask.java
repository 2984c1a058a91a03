/*
 * Downloads the URL in params[1] off the UI thread, then on the UI thread stores the bytes in
 * internal storage under the name in params[0]. On both the null and the non-null result, the task
 * removes that name from StoreImageLoader.DOWNLOAD_MAP, after the save when there is one.
 */
package kr.cysavik.photoping.android.asynctask;

import android.os.AsyncTask;

import java.util.Arrays;

import kr.cysavik.photoping.android.io.SimpleInternalStorage;
import kr.cysavik.photoping.android.io.SimpleOkHttp;
import kr.cysavik.photoping.android.io.StoreImageLoader;
import kr.cysavik.photoping.android.util.GZLog;

public class DownloadFileStoreAsyncTask extends AsyncTask<String, Void, byte[]> {

    /**
     * Set in doInBackground and read in onPostExecute; AsyncTask runs these in that order, so the
     * name is present when the result arrives.
     */
    private String fileName;

    @Override
    protected byte[] doInBackground(String... params) {

        SimpleOkHttp http = new SimpleOkHttp();
        fileName = params[0];
        String url = params[1];

        GZLog.d("DownloadFileStoreAsyncTask fileName: %s, url: %s", fileName, url);

        return http.download(url);
    }

    @Override
    protected void onPostExecute(byte[] bytes) {

        if(bytes == null) {
            StoreImageLoader.DOWNLOAD_MAP.remove(fileName);
        } else {
            SimpleInternalStorage s = SimpleInternalStorage.getInstance();
            s.save(fileName, bytes);
            StoreImageLoader.DOWNLOAD_MAP.remove(fileName);

            GZLog.d("DownloadFileStoreAsyncTask %s saved", fileName);
            // Logs every stored file name after each save.
            GZLog.d(Arrays.toString(s.list()));
        }
    }
}
