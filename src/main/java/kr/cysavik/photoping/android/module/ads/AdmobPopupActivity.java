/*
 * Shows a banner ad in a small popup with a close button, and in mode 0 a save-complete message
 * above it. init runs once the views are bound, builds the banner a single time and adds it to the
 * container; onDestroy releases it.
 */
package kr.cysavik.photoping.android.module.ads;

import android.app.Activity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.ads.AdRequest;
import com.google.ads.AdSize;
import com.google.ads.AdView;

import kr.cysavik.photoping.android.R;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;
import org.androidannotations.annotations.ViewById;

/**
 * Ad popup shown to users without the premium item. Mode 0 follows a saved image and also shows
 * the save message.
 */
@EActivity(R.layout.admob_popup_layout)
public class AdmobPopupActivity extends Activity {

    /**
     * Stays 0 when no extra sets it, and 0 is the mode that shows the save message.
     */
    @Extra
    int mode;

    @ViewById
    TextView admobPopupMessageTextView;

    @ViewById
    LinearLayout admobPopupAdViewLinearLayout;

    AdView adView;

    @AfterViews
    void init() {
        if (mode == 0) {
            admobPopupMessageTextView.setText(R.string.save_result_complete);
            admobPopupMessageTextView.setVisibility(View.VISIBLE);
        } else {
            admobPopupMessageTextView.setVisibility(View.GONE);
        }

        // Built once; a new content view only re-adds the same banner.
        if (adView == null) {
            adView = new AdView(this, AdSize.SMART_BANNER, "YOUR_AD_UNIT_ID");
            // The ad starts loading as soon as the view is built, before it is attached.
            adView.loadAd(new AdRequest());
        }
        // addView throws for a view that already has a parent, so the banner is added only while
        // detached.
        if (adView.getParent() == null) {
            admobPopupAdViewLinearLayout.addView(adView);
        }
    }

    @Click
    void admobPopupCloseButton() {
        finish();
    }

    @Override
    protected void onDestroy() {
        if (adView != null) {
            // Releases the ad and clears the field, so a later init would build a fresh banner.
            adView.destroy();
            adView = null;
        }
        super.onDestroy();
    }

}
