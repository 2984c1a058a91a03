/*
 * Adapts an existing FadeInBitmapDisplayer to the BitmapDisplayer interface by delegation: the
 * wrapper keeps no state beyond that reference, and every display call hands its bitmap, target
 * and source straight through.
 */
package kr.cysavik.photoping.android.widget;

import android.graphics.Bitmap;

import com.nostra13.universalimageloader.core.assist.LoadedFrom;
import com.nostra13.universalimageloader.core.display.BitmapDisplayer;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.core.imageaware.ImageAware;

/**
 * Shows images through the given fade-in displayer, so each loaded image fades in over its
 * duration.
 */
public class CustomizedFadeInBitmapDisplayer implements BitmapDisplayer {

    /**
     * Fixed at construction and not checked for null; display calls it directly.
     */
    private final FadeInBitmapDisplayer fadeInBitmapDisplayer;

    public CustomizedFadeInBitmapDisplayer(FadeInBitmapDisplayer fadeInBitmapDisplayer) {
        this.fadeInBitmapDisplayer = fadeInBitmapDisplayer;
    }

    @Override
    public void display(Bitmap bitmap, ImageAware imageAware, LoadedFrom loadedFrom) {
        fadeInBitmapDisplayer.display(bitmap, imageAware, loadedFrom);
    }
}
