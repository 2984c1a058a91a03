package com.google.ads;

import android.app.Activity;
import android.view.View;

/**
 * Stand-in for the old AdMob SDK's AdView: a plain view that loads no ad and shows nothing.
 */
public class AdView extends View {

    public AdView(Activity activity, AdSize adSize, String adUnitId) {
        super(activity);
    }

    public void loadAd(AdRequest adRequest) {
    }

    /** Nothing loads, so there is nothing to release. */
    public void destroy() {
    }

    /** Takes a phone banner's place (the full width, 50dp high), as a loaded banner would. */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int height = (int) (50 * getResources().getDisplayMetrics().density);
        setMeasuredDimension(MeasureSpec.getSize(widthMeasureSpec), height);
    }
}
