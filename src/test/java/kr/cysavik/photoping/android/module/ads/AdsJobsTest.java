/*
 * Checks ads end to end under Robolectric through the AppHost helpers: a new user is signed up,
 * the main screen is launched, and ad views are looked for in the main screen's banner and after
 * saving a photo opened from the Popular tab. The premium test marks a store purchase before
 * billing is bound, then opens the shop and waits until CentralRepository reports it. Only then
 * does it relaunch the main screen and check that the banner is hidden and that no
 * AdmobPopupActivity_ start was queued. Choreographer frames are paused before each test, and
 * BillingService.resetForTest runs after each one.
 */
package kr.cysavik.photoping.android.module.ads;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;

import com.android.vending.billing.BillingService;
import com.google.ads.AdView;

import java.time.Duration;
import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowToast;

import kr.cysavik.photoping.android.AppHost;
import kr.cysavik.photoping.android.CentralRepository_;
import kr.cysavik.photoping.android.R;
import kr.cysavik.photoping.android.module.RootFragmentActivity_;
import kr.cysavik.photoping.android.module.media.IdolMediaDetailActivity_;
import kr.cysavik.photoping.android.module.shop.ShopListActivity_;

/**
 * Ads through the ad stand-in: the banner under the main screen's action bar and the ad popup
 * after saving an image, both left out for an account whose store purchase of the premium item
 * the shop has seen.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class AdsJobsTest {

    /** Frames come with the clock, as on a device (the main screen's megaphone ticker animates). */
    @Before
    public void framesFollowTheClock() {
        // With frames paused, Robolectric hands out choreographer frames only as the clock moves,
        // one per 16 ms (about 60 a second), so an endlessly animating view cannot flood the
        // looper.
        ShadowChoreographer.setPaused(true);
        ShadowChoreographer.setFrameDelay(Duration.ofMillis(16));
    }

    @After
    public void forgetStore() {
        // An @After method runs even when the test failed, so the purchase set with
        // setPurchasedForTest is reset after every test.
        BillingService.resetForTest();
    }

    @Test
    public void bannerOnMainScreenAndPopupAfterSavingAnImage() throws Exception {
        AppHost.signUpNewUser();
        RootFragmentActivity_ root = AppHost.launchToMain();
        final View banner = root.findViewById(R.id.lib_ad_view_line);
        // isShown is true only when the view and all its ancestors are visible and attached, so a
        // hidden banner container fails here.
        assertTrue(banner.isShown());
        assertTrue(((ViewGroup) banner).getChildAt(0) instanceof AdView);
        // A height above zero shows that layout has run for the banner; runUntil takes a label and
        // a condition that it waits on.
        AppHost.runUntil("the banner laid out", new Callable<Boolean>() {
            public Boolean call() {
                return banner.getHeight() > 0;
            }
        });

        IdolMediaDetailActivity_ viewer = openPhotoFromPopular(root);
        AppHost.tap(viewer, R.id.save_image_button);
        // next gives the activity of the named class that was started from viewer.
        AdmobPopupActivity_ popup = AppHost.next(viewer, AdmobPopupActivity_.class);
        assertTrue(AppHost.texts(popup.getWindow().getDecorView()).contains(popup.getString(R.string.save_result_complete)));
        assertTrue(((ViewGroup) popup.findViewById(R.id.admobPopupAdViewLinearLayout)).getChildAt(0) instanceof AdView);
        AppHost.tap(popup, R.id.admobPopupCloseButton);
        assertTrue(popup.isFinishing());
    }

    @Test
    public void premiumAccountSeesNoAds() throws Exception {
        AppHost.signUpNewUser();
        // The purchase is set before billing is bound, so that the bound service already reports
        // it.
        BillingService.setPurchasedForTest("premium");
        AppHost.bindBillingService();
        RootFragmentActivity_ root = AppHost.launchToMain();
        AppHost.tap(root, R.id.lib_action_bar_shop_btn);
        final Activity shop = AppHost.next(root, ShopListActivity_.class);
        // The flag is polled through the repository that the shop screen updates; the relaunch
        // below depends on it already being true.
        AppHost.runUntil("the store's purchases read", new Callable<Boolean>() {
            public Boolean call() {
                return CentralRepository_.getInstance_(shop).isInAppPurchased();
            }
        });

        // A fresh launch, so the main screen reads the premium flag again at start.
        RootFragmentActivity_ again = AppHost.launchToMain();
        assertFalse(again.findViewById(R.id.lib_ad_view_line).isShown());
        final IdolMediaDetailActivity_ viewer = openPhotoFromPopular(again);
        AppHost.tap(viewer, R.id.save_image_button);
        // With no popup, the save result is expected as a toast instead.
        AppHost.runUntil("the saved message", new Callable<Boolean>() {
            public Boolean call() {
                return viewer.getString(R.string.save_result_complete).equals(ShadowToast.getTextOfLatestToast());
            }
        });
        Intent started;
        // getNextStartedActivity consumes the queue of started intents, returning null once it is
        // empty, so every start since launch is checked once.
        while ((started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null) {
            assertFalse(started.toString(), AdmobPopupActivity_.class.getName().equals(started.getComponent().getClassName()));
        }
    }

    /** The Popular tab, then the first ranked photo, full screen. */
    private static IdolMediaDetailActivity_ openPhotoFromPopular(final RootFragmentActivity_ root) throws Exception {
        AppHost.tap(root, R.id.fragmentActivityRootPopularButton);
        // A one-element array, because the anonymous Callable cannot assign a local variable.
        final View[] photo = new View[1];
        AppHost.runUntil("a photo in the popular list", new Callable<Boolean>() {
            public Boolean call() {
                // The search is run again on each poll, since the popular list fills after the
                // tap.
                photo[0] = findShownWithClick(root.findViewById(R.id.mainContainer), R.id.contentImage);
                return photo[0] != null;
            }
        });
        photo[0].performClick();
        return AppHost.next(root, IdolMediaDetailActivity_.class);
    }

    private static View findShownWithClick(View view, int id) {
        // The view must have the id, be shown and have a click listener, and its parent's playIcon
        // must not be visible; rows whose play icon shows are skipped.
        if (view.getId() == id && view.isShown() && view.hasOnClickListeners()
                && ((View) view.getParent()).findViewById(R.id.playIcon).getVisibility() != View.VISIBLE) {
            return view;
        }
        // Depth-first in child order, so the first match in layout order wins.
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = findShownWithClick(((ViewGroup) view).getChildAt(i), id);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
