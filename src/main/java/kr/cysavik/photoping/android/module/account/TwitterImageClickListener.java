/*
 * Click listener for the Twitter image that passes each tap to the activity's twitterImageView
 * method and does not use the clicked view.
 */
package kr.cysavik.photoping.android.module.account;

import android.view.View;

class TwitterImageClickListener
    implements View.OnClickListener
{

    final LoginMenuForChinaActivity_ activity;

    TwitterImageClickListener(LoginMenuForChinaActivity_ activity) {
        this.activity = activity;
    }

    public void onClick(View view) {
        activity.twitterImageView();
    }

}
