/*
 * Configures a WebView for in-app pages with JavaScript, plugins, pinch zoom, a zoomed-out wide
 * viewport and a black background. A ProgressDialog created here is handed to
 * PhotopingWebViewClient, which shows it while a page loads and hides it when the page finishes.
 * onDetachedFromWindow dismisses it if it is still showing, so it does not outlive the view.
 */
package kr.cysavik.photoping.android.widget;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Color;
import android.os.Build;
import android.util.AttributeSet;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;

import kr.cysavik.photoping.android.R;

public class PhotopingWebView extends WebView {

	Context context;
	ProgressDialog progressDialog;
	
	public PhotopingWebView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public PhotopingWebView(Context context, AttributeSet attrs, int defStyle){
		super(context, attrs, defStyle);
		init(context);
	}

	@SuppressLint("SetJavaScriptEnabled") void init(Context context){
		this.context = context;
		progressDialog = new ProgressDialog(context);
		// The context is cast to Activity, so this view must be inflated with an Activity context;
		// any other context throws ClassCastException here.
		progressDialog.setOwnerActivity((Activity) context);
		progressDialog.setMessage(context.getString(R.string.default_loading_message));
		PhotopingWebViewClient webviewClient = new PhotopingWebViewClient(
				progressDialog);

		setWebChromeClient(new WebChromeClient());
		setWebViewClient(webviewClient);
		getSettings().setJavaScriptEnabled(true);
		getSettings().setJavaScriptCanOpenWindowsAutomatically(true); //자바스크립트 열기 허용여부
		getSettings().setPluginState(WebSettings.PluginState.ON); //플러그인 허용여부
		getSettings().setSupportZoom(true);
		getSettings().setBuiltInZoomControls(true);
		getSettings().setUseWideViewPort(true);

		setVerticalScrollBarEnabled(false); //위아래 스크롤바 사용여부
		setBackgroundColor(Color.BLACK);

		// An initial scale of 1 together with the wide viewport makes pages open zoomed out to fit
		// the screen width.
		this.setInitialScale(1);

		// setDisplayZoomControls exists from API 11; there the on-screen zoom buttons are hidden
		// while pinch zoom stays enabled.
		if(Build.VERSION.SDK_INT >= 11){
			turnOffZoomControl();
		}
	}
	
	@TargetApi(Build.VERSION_CODES.HONEYCOMB) private void turnOffZoomControl() {
		getSettings().setDisplayZoomControls(false);
	}

	@Override
	protected void onDetachedFromWindow() {
		if (progressDialog != null && progressDialog.isShowing()) {
			progressDialog.dismiss();
		}
		super.onDetachedFromWindow();
	}

	public void setWebViewWhiteBackgroundColor() {
		setBackgroundColor(Color.WHITE);
	}
	
}
