package kr.cysavik.photoping.android.util;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.BitmapDisplayer;

/**
 * The app's image loading options: images are cached in memory and on disc unless a caller turns
 * that off. getInstance gives a new builder each time, so one view's changes (displayer, scale
 * type, caching) never reach another's.
 */
public class DisplayImageOptionsBuilder {

    /** The default options, for loads that change nothing. */
    public static final DisplayImageOptions DEFAULT = getInstance().build();

    private final DisplayImageOptions.Builder builder;

    private DisplayImageOptionsBuilder() {
        builder = new DisplayImageOptions.Builder()
                .cacheInMemory(true)
                .cacheOnDisc(true);
    }

    public static DisplayImageOptionsBuilder getInstance() {
        return new DisplayImageOptionsBuilder();
    }

    public DisplayImageOptionsBuilder cacheInMemory(boolean cacheInMemory) {
        builder.cacheInMemory(cacheInMemory);
        return this;
    }

    public DisplayImageOptionsBuilder cacheOnDisc(boolean cacheOnDisc) {
        builder.cacheOnDisc(cacheOnDisc);
        return this;
    }

    public void displayer(BitmapDisplayer displayer) {
        builder.displayer(displayer);
    }

    public void imageScaleType(ImageScaleType imageScaleType) {
        builder.imageScaleType(imageScaleType);
    }

    public DisplayImageOptions build() {
        return builder.build();
    }
}
