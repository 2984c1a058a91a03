/*
 * Click listener for the skip text that passes each tap to the activity's skipTextView method and
 * ignores the clicked view.
 */
package kr.cysavik.photoping.android.module.account;

import android.view.View;

class SkipTextClickListener
    implements View.OnClickListener
{

    final LoginMenuForChinaActivity_ activity;

    SkipTextClickListener(LoginMenuForChinaActivity_ activity) {
        this.activity = activity;
    }

    public void onClick(View view) {
        activity.skipTextView();
    }

}
