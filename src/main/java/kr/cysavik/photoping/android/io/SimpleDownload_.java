/*
 * Subclass that supplies SimpleDownload's dependencies and threading. Each background method
 * queues a BackgroundExecutor task that runs the parent body, and afterDownload is posted to the
 * main looper. The parent's methods call each other virtually, so they pass through these
 * overrides. As a result, lazyDownload waits 1500 ms and then its call to download queues one more
 * task, while download's call to afterDownload lands on the main thread.
 */
package kr.cysavik.photoping.android.io;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.List;

import kr.cysavik.photoping.android.model.ItemHot;

import org.androidannotations.api.BackgroundExecutor;

public final class SimpleDownload_
    extends SimpleDownload
{

    private Context context_;
    private Handler handler_ = new Handler(Looper.getMainLooper());

    private SimpleDownload_(Context context) {
        context_ = context;
        init_();
    }

    public static SimpleDownload_ getInstance_(Context context) {
        // Returns a new instance on every call rather than a cached one.
        return new SimpleDownload_(context);
    }

    private void init_() {
        // The HTTP client is assigned before afterInject runs, so both fields are set once init_
        // returns. rebind repeats this with the new context.
        simpleOkHttp = SimpleOkHttp_.getInstance_(context_);
        afterInject();
    }

    public void rebind(Context context) {
        context_ = context;
        init_();
    }

    @Override
    public void afterDownload(final byte[] bytes, final SimpleDownloadListener listener) {
        handler_.post(new Runnable() {


            @Override
            public void run() {
                SimpleDownload_.super.afterDownload(bytes, listener);
            }
        });
    }

    @Override
    public void lazyDownload(final String url, final String fileName, final boolean isExternal, final SimpleDownloadListener listener) {
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 1500, "") {


            @Override
            public void execute() {
                try {
                    SimpleDownload_.super.lazyDownload(url, fileName, isExternal, listener);
                } catch (Throwable e) {
                    // Any Throwable from the task body is passed to the default uncaught exception
                    // handler with the current thread.
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }

        });
    }

    @Override
    public void download(final List<ItemHot> items, final SimpleDownloadListener listener) {
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "") {


            @Override
            public void execute() {
                try {
                    SimpleDownload_.super.download(items, listener);
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }

        });
    }

    @Override
    public void download(final String url, final String fileName, final boolean isExternal, final SimpleDownloadListener listener) {
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "") {


            @Override
            public void execute() {
                try {
                    SimpleDownload_.super.download(url, fileName, isExternal, listener);
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }

        });
    }

}
