/*
 * Shows a two-button login prompt: login opens the China-specific login menu when PhotopingUtil
 * reports a Chinese locale, or the standard menu otherwise, then closes the prompt; cancel just
 * closes it.
 */
package kr.cysavik.photoping.android.module.popup;

import android.app.Activity;
import android.content.Intent;

import kr.cysavik.photoping.android.R;
import kr.cysavik.photoping.android.module.account.LoginMenuActivity_;
import kr.cysavik.photoping.android.module.account.LoginMenuForChinaActivity_;
import kr.cysavik.photoping.android.util.PhotopingUtil;

import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;

@EActivity(R.layout.login_popup_layout)
public class LoginPopupActivity extends Activity {
	
	@Click
	void loginButton(){
		Intent intent = null;
		if(PhotopingUtil.isLocaleChina()){
			intent = new Intent(this, LoginMenuForChinaActivity_.class);
		}
		else{
			intent = new Intent(this, LoginMenuActivity_.class);
		}
		startActivity(intent);
		// Finishing after the start removes the prompt from the back stack, so backing out of the
		// login menu does not return to it.
		finish();
	}
	
	@Click
	void cancelButton(){
		finish();
	}
	
}
