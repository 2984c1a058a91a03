/*
 * Notification preferences screen with eight checkboxes that mirror settings held in one flag
 * value on the server. After injection, a shared Notification model and a single toggle listener
 * are created. After the views load, the boxes get their padding and the listener, and the current
 * flag is fetched in the background. Each tap changes the model for the box's tag and posts the
 * whole flag back. Both requests redraw every box on the UI thread from the model once a non-null
 * response arrives, so each box needs a tag naming its setting.
 */
package kr.cysavik.photoping.android.module.setting;

import android.os.Build;
import android.view.View;
import android.widget.CheckBox;

import kr.cysavik.photoping.android.handler.CommonRestErrorHandler_;
import kr.cysavik.photoping.android.model.Account.Flag;
import kr.cysavik.photoping.android.model.Notification;
import kr.cysavik.photoping.android.model.Response;
import kr.cysavik.photoping.android.module.BaseFragmentActivity;
import kr.cysavik.photoping.android.module.account.AccountRestClient;
import kr.cysavik.photoping.android.util.QueryStringBuilder;
import kr.cysavik.photoping.android.widget.ToggleOnClickListener;

import org.androidannotations.annotations.AfterInject;
import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.ViewById;
import org.androidannotations.annotations.rest.RestService;

@EActivity(2130903071)
public class SettingNotificationActivity extends BaseFragmentActivity {
	
	@RestService
	AccountRestClient accountRestClient;
	
	@ViewById
	CheckBox noticeCheckBox;
	
	@ViewById
	CheckBox popularCheckBox;

	@ViewById
	CheckBox likeCheckBox;

	@ViewById
	CheckBox commentCheckBox;

	@ViewById
	CheckBox followCheckBox;

	@ViewById
	CheckBox fanCheckBox;
	
	@ViewById
	CheckBox chatCheckBox;
	
	@ViewById
	CheckBox messageCheckBox;
	
	/**
	 * Shared state for the screen. Taps change it, the fetch replaces it, and updateCheckBox reads
	 * it to draw the boxes.
	 */
	Notification notification;

	ToggleOnClickListener toggleOnClickListener;
	
	@AfterInject
	void afterInject() {
		accountRestClient.setRestErrorHandler(CommonRestErrorHandler_.getInstance(this));
		
		notification = new Notification();
		
		// One listener serves all eight boxes, and a box is identified only by its tag string.
		// onUnChecked passes true to changeFlag and onChecked passes false.
		toggleOnClickListener = new ToggleOnClickListener() {
			
			@Override
			public void onUnChecked(View view) {
				notification.changeFlag(true, view.getTag().toString());
				
				requestPostAlarmFlag();
			}
			
			@Override
			public void onChecked(View view) {
				notification.changeFlag(false, view.getTag().toString());
				
				requestPostAlarmFlag();
			}
		};
	}
	
	@AfterViews
	void init() {
		changeTitle(getString(2131231548));
		
		setCheckBoxPadding();
		
		setListener();
		
		// The initial state comes from the server. Until it answers, the boxes show their layout
		// defaults.
		requestGetAlarmFlag();
	}
	
	void setListener() {
		noticeCheckBox.setOnClickListener(toggleOnClickListener);
		popularCheckBox.setOnClickListener(toggleOnClickListener);
		likeCheckBox.setOnClickListener(toggleOnClickListener);
		commentCheckBox.setOnClickListener(toggleOnClickListener);
		followCheckBox.setOnClickListener(toggleOnClickListener);
		fanCheckBox.setOnClickListener(toggleOnClickListener);
		chatCheckBox.setOnClickListener(toggleOnClickListener);
		messageCheckBox.setOnClickListener(toggleOnClickListener);
	}

	@Background(id="requestGetAlarmFlag")
	void requestGetAlarmFlag() {
		Response response = accountRestClient.getAlarmFlag();
		
		if (response != null) {
			// A null response leaves both the model and the boxes untouched.
			notification.setFlag(response.getFlag());
			updateCheckBox(noticeCheckBox, popularCheckBox, likeCheckBox, commentCheckBox, followCheckBox, fanCheckBox, chatCheckBox, messageCheckBox);
		}
	}
	
	@Background(id="requestPostAlarmFlag")
	void requestPostAlarmFlag() {
		Flag flag = new Flag();
		// The flag is turned into its string form by concatenation, wrapped in Flag, and encoded
		// as multi-value form parameters.
		flag.setFlag(notification.getFlag() + "");

		Response response = accountRestClient.postAlarmFlag(QueryStringBuilder.buildMultiValueMap(flag));
		
		// On a null response the boxes are not redrawn. They keep the state from the tap, while
		// the model already holds the change.
		if (response != null) {
			updateCheckBox(noticeCheckBox, popularCheckBox, likeCheckBox, commentCheckBox, followCheckBox, fanCheckBox, chatCheckBox, messageCheckBox);
		}
	}
	
	@UiThread
	void updateCheckBox(CheckBox... checkBoxs) {
		for (CheckBox checkBox : checkBoxs) {
			checkBox.setChecked(notification.getNotificationFlag(checkBox.getTag().toString()));
		}
	}
	
	void setCheckBoxPadding() {
		// From SDK 17 on, the boxes get no padding. Older versions get a right padding of 110
		// pixels.
		if (Build.VERSION.SDK_INT >= 17) {
			noticeCheckBox.setPadding(0, 0, 0, 0);
			popularCheckBox.setPadding(0, 0, 0, 0);
			likeCheckBox.setPadding(0, 0, 0, 0);
			commentCheckBox.setPadding(0, 0, 0, 0);
			followCheckBox.setPadding(0, 0, 0, 0);
			fanCheckBox.setPadding(0, 0, 0, 0);
			chatCheckBox.setPadding(0, 0, 0, 0);
			messageCheckBox.setPadding(0, 0, 0, 0);
		} else {
			noticeCheckBox.setPadding(0, 0, 110, 0);
			popularCheckBox.setPadding(0, 0, 110, 0);
			likeCheckBox.setPadding(0, 0, 110, 0);
			commentCheckBox.setPadding(0, 0, 110, 0);
			followCheckBox.setPadding(0, 0, 110, 0);
			fanCheckBox.setPadding(0, 0, 110, 0);
			chatCheckBox.setPadding(0, 0, 110, 0);
			messageCheckBox.setPadding(0, 0, 110, 0);
		}
	}
}
