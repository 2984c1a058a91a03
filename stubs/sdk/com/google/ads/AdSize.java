package com.google.ads;

/**
 * Stand-in for the old AdMob SDK's AdSize: the size of a banner (SMART_BANNER: full width, height
 * to suit the screen). The stand-in AdView shows nothing at any size.
 */
public class AdSize {

    public static final AdSize SMART_BANNER = new AdSize();

    private AdSize() {
    }
}
