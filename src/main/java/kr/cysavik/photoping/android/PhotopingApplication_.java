/*
 * Wires the dependencies into PhotopingApplication before its onCreate runs, keeps the running
 * instance in a static field, and moves requestUpdateDeviceInfo onto a background executor.
 */
package kr.cysavik.photoping.android;

import kr.cysavik.photoping.android.module.account.AccountRestClient_;
import kr.cysavik.photoping.android.util.PhotopingDispatchUtil_;

import org.androidannotations.api.BackgroundExecutor;

public final class PhotopingApplication_
    extends PhotopingApplication
{
    /**
     * Stays null until onCreate runs; setForTesting can replace it.
     */
    private static PhotopingApplication INSTANCE_;

    public static PhotopingApplication getInstance() {
        return INSTANCE_;
    }

    public static void setForTesting(PhotopingApplication instance) {
        INSTANCE_ = instance;
    }

    @Override
    public void onCreate() {
        // Set before init_ so code reached during initialization can already call getInstance.
        INSTANCE_ = this;
        init_();
        super.onCreate();
    }

    private void init_() {
        accountRestClient = new AccountRestClient_();
        photopingDispatchUtil = PhotopingDispatchUtil_.getInstance_(this);
        centralRepository = CentralRepository_.getInstance_(this);
        // The error handler must be installed before init starts updateDeviceInfo, which may issue
        // a request.
        afterInject();
        init();
    }

    @Override
    public void requestUpdateDeviceInfo(final int versionCode, final String lang, final String regId, final String prevRegistrationId) {
        // Wraps the superclass call in a task so the network request leaves the calling thread.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "") {
            @Override
            public void execute() {
                try {
                    PhotopingApplication_.super.requestUpdateDeviceInfo(versionCode, lang, regId, prevRegistrationId);
                } catch (Throwable e) {
                    // Any Throwable goes to the default uncaught-exception handler instead of
                    // being lost inside the executor.
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
        });
    }

}
