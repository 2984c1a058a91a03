package kr.cysavik.photoping.android.sns;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;

/**
 * 오류가 발생하면 알림 대화상자를 띄우는 기본 리스너
 */
public abstract class SimpleGZSnsListener implements GZSnsListener{
	@Override
	public void onComplete(String data) {}
	
	@Override
	public void onError(Exception e,final String data) {
		// A worker thread may call back, as GZSnsTwitter's photo upload does, so the dialog is built
		// and shown on the UI thread.
		getActivity().runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// Needs getActivity to return a live activity, since both the builder and the title and
				// button strings depend on it.
				AlertDialog ad = new AlertDialog.Builder(getActivity())
					.setTitle(getActivity().getString(2131230920))
					.setMessage(data)
					.setPositiveButton(getActivity().getString(2131230919), new DialogInterface.OnClickListener() {
				
						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
						}
					})
					.create();
				ad.show();
			}
		});
	}
	

	/**
	 * Supplies the context for the error dialog.
	 */
	protected abstract Activity getActivity();
}
