/*
 * Main-thread runnable that shows the retry popup through the base implementation, not the posting
 * override.
 */
package kr.cysavik.photoping.android.module.account;

class ShowRetryPopupRunnable
    implements Runnable
{

    final LoginMenuForChinaActivity_ activity;

    ShowRetryPopupRunnable(LoginMenuForChinaActivity_ activity) {
        this.activity = activity;
    }

    public void run() {
        activity.superShowRetryPopup();
    }

}
