/*
 * Downloads an image from the URL given as the first execute argument off the UI thread, then on
 * the UI thread decodes the bytes and sets them as the background of the view passed to the
 * constructor. The running SDK level decides between the API 16 setter and the older one.
 */
package kr.cysavik.photoping.android.asynctask;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Build;
import android.view.View;

import kr.cysavik.photoping.android.io.SimpleOkHttp;

public class DownloadBackgroundImageAsyncTask extends AsyncTask<String, Void, byte[]> {

    private Context context;
    private View view;
    private SimpleOkHttp http;
    public DownloadBackgroundImageAsyncTask(Context context, View view) {
        this.context = context;
        this.view = view;
        http = new SimpleOkHttp();
    }

    @Override
    protected byte[] doInBackground(String... params) {

        // Only params[0] is read; any further arguments are ignored.
        String url = params[0];
        return http.download(url);
    }

    @Override
    protected void onPostExecute(byte[] s) {

        // A null download result leaves the view's current background untouched.
        if(s != null) {

            Bitmap bitmap = BitmapFactory.decodeByteArray(s, 0, s.length);
            BitmapDrawable drawable = new BitmapDrawable(context.getResources(), bitmap);
            // View.setBackground exists only from API 16, so older devices take the deprecated
            // setBackgroundDrawable path.
            if(Build.VERSION.SDK_INT >= 16) {
                setBackGround(drawable);
            } else {
                view.setBackgroundDrawable(drawable);
            }
        }
    }

    /**
     * The annotation lets the newer call pass lint; callers must check the SDK level first, as
     * onPostExecute does.
     */
    @TargetApi(16)
    private void setBackGround(Drawable drawable) {
        view.setBackground(drawable);
    }
}
