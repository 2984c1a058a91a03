/*
 * Click listener for the Facebook image that passes each tap to the activity's facebookImageView
 * method and does not use the clicked view.
 */
package kr.cysavik.photoping.android.module.account;

import android.view.View;

class FacebookImageClickListener
    implements View.OnClickListener
{

    final LoginMenuForChinaActivity_ activity;

    FacebookImageClickListener(LoginMenuForChinaActivity_ activity) {
        this.activity = activity;
    }

    public void onClick(View view) {
        activity.facebookImageView();
    }

}
