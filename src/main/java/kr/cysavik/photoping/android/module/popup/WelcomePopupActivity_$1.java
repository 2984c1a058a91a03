package kr.cysavik.photoping.android.module.popup;

import android.view.View;

/**
 * Forwards clicks to the activity's welcomeConfirmButton and keeps a strong reference to the
 * activity.
 */
class WelcomePopupActivity_$1
    implements View.OnClickListener
{

    final WelcomePopupActivity_ activity;

    WelcomePopupActivity_$1(WelcomePopupActivity_ activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        activity.welcomeConfirmButton();
    }
}
