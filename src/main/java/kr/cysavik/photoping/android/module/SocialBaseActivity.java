/*
 * Passes activity results for the Facebook authorize request code to the active Facebook session,
 * but only when a session exists; every result goes to the superclass first.
 */
package kr.cysavik.photoping.android.module;

import android.app.Activity;
import android.content.Intent;

import com.facebook.Session;

public abstract class SocialBaseActivity  extends Activity {

    @Override
    public void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Facebook login request code
        if (requestCode == Session.DEFAULT_AUTHORIZE_ACTIVITY_CODE
                && Session.getActiveSession() != null) {
            Session.getActiveSession().onActivityResult(this, requestCode, resultCode, data);
        }
    }
}
