/*
 * Click listener for the email image that passes each tap to the activity's emailImageView method
 * and ignores the clicked view.
 */
package kr.cysavik.photoping.android.module.account;

import android.view.View;

class EmailImageClickListener
    implements View.OnClickListener
{

    final LoginMenuForChinaActivity_ activity;

    EmailImageClickListener(LoginMenuForChinaActivity_ activity) {
        this.activity = activity;
    }

    public void onClick(View view) {
        activity.emailImageView();
    }

}
