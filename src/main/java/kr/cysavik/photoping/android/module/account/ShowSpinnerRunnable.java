/*
 * Main-thread runnable that shows the spinner through the base implementation, not the override
 * that posted it.
 */
package kr.cysavik.photoping.android.module.account;

class ShowSpinnerRunnable
    implements Runnable
{

    final LoginMenuForChinaActivity_ activity;

    ShowSpinnerRunnable(LoginMenuForChinaActivity_ activity) {
        this.activity = activity;
    }

    public void run() {
        activity.superShowSpinner();
    }

}
