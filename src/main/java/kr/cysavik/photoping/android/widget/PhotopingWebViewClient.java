/*
 * Ties a ProgressDialog to page loading: it is shown when a page starts and dismissed when it
 * finishes, and the isShowing checks keep repeated callbacks from showing or dismissing it twice.
 * With the no-argument constructor the dialog is null and only the default WebViewClient behavior
 * runs.
 */
package kr.cysavik.photoping.android.widget;

import android.app.ProgressDialog;
import android.graphics.Bitmap;
import android.webkit.WebView;
import android.webkit.WebViewClient;

public class PhotopingWebViewClient extends WebViewClient {

	ProgressDialog pd;
	
	public PhotopingWebViewClient(){
		
	}
	
	public PhotopingWebViewClient(ProgressDialog pd){
		this.pd = pd;
	}
	
	@Override
	public void onPageFinished(WebView view, String url) {
		super.onPageFinished(view, url);
		if(pd != null && pd.isShowing()){
			pd.dismiss();
		}
	}
	
	@Override
	public void onPageStarted(WebView view, String url, Bitmap favicon) {
		super.onPageStarted(view, url, favicon);
		if(pd != null && !pd.isShowing()){
			pd.show();
		}
	}
	
	@Override
	public void onLoadResource(WebView view, String url) {
		super.onLoadResource(view, url);
	}
	
}
