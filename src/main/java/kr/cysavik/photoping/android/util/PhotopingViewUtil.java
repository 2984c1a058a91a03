/*
 * Helpers for the root activity's chrome and for hit-testing a point against a view in screen
 * coordinates.
 */
package kr.cysavik.photoping.android.util;

import android.view.View;

import kr.cysavik.photoping.android.CentralRepository;
import kr.cysavik.photoping.android.module.RootFragmentActivity;

public class PhotopingViewUtil {

    public static void restoreActionBar() {
        RootFragmentActivity rootFragmentActivity = CentralRepository.rootFragmentActivity;

        // Does nothing when no root activity is registered or it reports itself unavailable.
        if (rootFragmentActivity != null && rootFragmentActivity.isAvailable()) {
            rootFragmentActivity.showContent();
            rootFragmentActivity.restoreGlobalNavi();
            rootFragmentActivity.changeToDefaultPostButton();
        }
    }

    public static boolean isViewContains(View view, int rx, int ry) {
        int[] l = new int[2];
        view.getLocationOnScreen(l);
        int x = l[0];
        int y = l[1];
        int w = view.getWidth();
        int h = view.getHeight();

        // Edges are inclusive and compared in screen coordinates. For a view at x=10 with width
        // 100, rx=110 counts as inside and rx=111 does not.
        if (rx < x || rx > x + w || ry < y || ry > y + h) {
            return false;
        }
        return true;
    }
}
