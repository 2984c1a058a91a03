/*
 * Activity that closes itself when its welcome confirm button is clicked.
 */
package kr.cysavik.photoping.android.module.popup;

import android.app.Activity;

import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;

/**
 * Welcome popup; its confirm button closes it.
 */
@EActivity(2130903080)
public class WelcomePopupActivity extends Activity {

    @Click
    void welcomeConfirmButton() {
        finish();
    }

}
