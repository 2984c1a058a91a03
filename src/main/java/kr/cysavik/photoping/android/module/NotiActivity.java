/*
 * Relays a notification launch: it copies every extra through getString, so non-string extras
 * arrive as null, into an intent for RootFragmentActivity_, starts that activity and finishes
 * itself.
 */
package kr.cysavik.photoping.android.module;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import java.util.Iterator;
import java.util.Set;

import kr.cysavik.photoping.android.R;

public class NotiActivity extends Activity{
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_noti);
		
		Bundle bundle = getIntent().getExtras();
	    Intent intent = new Intent(NotiActivity.this, RootFragmentActivity_.class);
	    if(bundle != null) {
	    	Set<String> keySet = bundle.keySet();
	    	Iterator<String> iter = keySet.iterator();
	    	while(iter.hasNext()) {
	    		String key = iter.next();
	    		String value = bundle.getString(key);
	    		intent.putExtra(key, value);
	    	}
	    }
	    // CLEAR_TOP with SINGLE_TOP clears activities above an existing root instance and delivers
	    // the intent to it instead of creating another.
	    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
	    startActivity(intent);
	    finish();
	}
}
