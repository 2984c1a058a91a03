package com.google.ads;

/**
 * Stand-in for the old AdMob SDK's AdRequest: what an AdView is asked to load. The stand-in AdView
 * loads nothing, so the test devices named here change nothing.
 */
public class AdRequest {

    public AdRequest addTestDevice(String deviceId) {
        return this;
    }
}
