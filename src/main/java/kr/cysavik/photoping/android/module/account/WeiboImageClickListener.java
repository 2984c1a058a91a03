/*
 * Click listener for the Weibo image that passes each tap to the activity's weiboImageView method
 * and ignores the clicked view.
 */
package kr.cysavik.photoping.android.module.account;

import android.view.View;

class WeiboImageClickListener
    implements View.OnClickListener
{

    final LoginMenuForChinaActivity_ activity;

    WeiboImageClickListener(LoginMenuForChinaActivity_ activity) {
        this.activity = activity;
    }

    public void onClick(View view) {
        activity.weiboImageView();
    }

}
