/*
 * Shows one web page in a PhotopingWebView and puts a cancel button in the bar that closes the
 * screen. The address comes from the url extra, and nothing is loaded when that extra is null or
 * empty.
 */
package kr.cysavik.photoping.android.module.web;

import android.text.TextUtils;
import android.view.View;

import kr.cysavik.photoping.android.module.BaseFragmentActivity;
import kr.cysavik.photoping.android.widget.PhotopingWebView;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;
import org.androidannotations.annotations.ViewById;

@EActivity(2130903079)
public class WebActivity extends BaseFragmentActivity {
    @ViewById
    PhotopingWebView photopingWebView;

    @Extra
    String url;

    @AfterViews
    void init() {
        initGnb();

        photopingWebView.setWebViewWhiteBackgroundColor();
        // TextUtils.isEmpty is true for both null and "", so a start without the extra leaves the
        // web view blank instead of failing in loadUrl.
        if (!TextUtils.isEmpty(url)) {
            photopingWebView.loadUrl(url);
        }
    }

    void initGnb(){
        visibleCancelButton(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }
}
