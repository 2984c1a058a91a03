/*
 * Main-thread runnable that hides the spinner through the base implementation, not the override
 * that posted it.
 */
package kr.cysavik.photoping.android.module.account;

class DismissSpinnerRunnable
    implements Runnable
{

    final LoginMenuForChinaActivity_ activity;

    DismissSpinnerRunnable(LoginMenuForChinaActivity_ activity) {
        this.activity = activity;
    }

    public void run() {
        activity.superDismissSpinner();
    }

}
