/*
 * Makes GCM broadcasts start the intent service named below instead of the receiver's default
 * class.
 */
package kr.cysavik.photoping.android;

import android.content.Context;

import com.google.android.gcm.GCMBroadcastReceiver;

public class PhotopingGCMBroadcastReceiver extends GCMBroadcastReceiver {
	@Override
	protected String getGCMIntentServiceClassName(Context context) {
		return "kr.cysavik.photoping.android.GCMIntentService_";
	}
}
