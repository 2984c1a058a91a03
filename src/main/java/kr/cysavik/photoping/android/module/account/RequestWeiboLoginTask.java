/*
 * Background-executor task that runs the activity's base Weibo login off the UI thread.
 */
package kr.cysavik.photoping.android.module.account;

import org.androidannotations.api.BackgroundExecutor;

class RequestWeiboLoginTask
    extends BackgroundExecutor.Task
{

    final LoginMenuForChinaActivity_ activity;

    RequestWeiboLoginTask(LoginMenuForChinaActivity_ activity, String id, int delay, String tag) {
        super(id, delay, tag);
        this.activity = activity;
    }

    public void execute() {
        try {
            activity.superRequestLoginViaWeibo();
        } catch (Throwable throwable) {
            // Any throwable goes to the default uncaught handler, so a failure is not lost inside
            // the executor.
            Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), throwable);
        }
    }

}
