/*
 * Runs the shop's flows against the backend and the test-controlled BillingService. Tests reach
 * the shop from the action bar or from the megaphone screen's get-more link, and wait for product
 * texts to appear. They compare the screen with the account the backend holds, read with the app's
 * session cookie. A heart purchase must show on screen and on the server, and a purchase with too
 * few hearts must keep the detail open with the backend's message. The premium product goes
 * through BillingBuyActivity and must end with no in-app purchase and the ad view still shown. The
 * store price is set before binding and reset after each test.
 */
package kr.cysavik.photoping.android.module.shop;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.android.vending.billing.BillingBuyActivity;
import com.android.vending.billing.BillingService;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.time.Duration;
import java.util.List;
import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowToast;
import org.springframework.util.LinkedMultiValueMap;

import kr.cysavik.photoping.android.AppHost;
import kr.cysavik.photoping.android.CentralRepository_;
import kr.cysavik.photoping.android.R;
import kr.cysavik.photoping.android.module.RootFragmentActivity_;
import kr.cysavik.photoping.android.module.megaphone.MegaphoneActivity_;

/**
 * The shop: products, banners, heart points and the premium item's store price; buying with
 * hearts (from the megaphone screen's "get more"), the shortfall the backend refuses, and the
 * premium item through the billing stand-in, which ends unpaid.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class ShopJobsTest {

    /** Frames come with the clock, as on a device (the main screen's megaphone ticker animates). */
    @Before
    public void framesFollowTheClock() {
        ShadowChoreographer.setPaused(true);
        ShadowChoreographer.setFrameDelay(Duration.ofMillis(16));
    }

    @After
    public void forgetStore() {
        // Test prices are set on BillingService through static calls, so they would outlive a test
        // unless reset here.
        BillingService.resetForTest();
    }

    @Test
    public void browseShopFromActionBar() throws Exception {
        AppHost.signUpNewUser();
        // The premium price is set before bindBillingService, so it is in place when the shop asks
        // the store for premium's price.
        BillingService.setSkuPriceForTest("premium", "US$ 2.99");
        AppHost.bindBillingService();
        RootFragmentActivity_ root = AppHost.launchToMain();

        AppHost.tap(root, R.id.lib_action_bar_shop_btn);
        ShopListActivity_ shop = AppHost.next(root, ShopListActivity_.class);
        // "Megaphone x3" appearing marks the first product page as loaded. The checks below read
        // every text in the window at that moment.
        waitForText(shop, "Megaphone x3");
        List<String> shown = AppHost.texts(shop.getWindow().getDecorView());
        assertTrue(shown.toString(), shown.contains("Gold megaphone"));
        // A new account starts with 100 hearts, which is 70 left plus the 30 spent in the
        // heart-purchase test.
        assertTrue(shown.toString(), shown.contains("100"));
        View banners = shop.findViewById(R.id.shopBannerLinearLayout);
        assertTrue(banners.isShown());
        assertEquals(2, ((ViewGroup) banners).getChildCount());

        // The all-items tab lists more products. Premium sits further down, so the grid is swiped
        // up before waiting for it and for its store price.
        AppHost.tap(shop, R.id.allItemButton);
        waitForText(shop, "Pink megaphone x5");
        // This grid id comes from the pull-to-refresh library's resources, not the app's.
        swipeUp(shop.findViewById(com.handmark.pulltorefresh.library.R.id.gridview));
        waitForText(shop, "Premium");
        waitForText(shop, "US$ 2.99");
    }

    @Test
    public void buyWithHeartsFromMegaphoneScreen() throws Exception {
        AppHost.signUpNewUser();
        RootFragmentActivity_ root = AppHost.launchToMain();
        // The megaphone screen runs under its own controller, so the test drives its pause, stop,
        // restart and resume itself.
        ActivityController<MegaphoneActivity_> megaphoneScreen = openMyMegaphoneScreen(root);
        final MegaphoneActivity_ megaphone = megaphoneScreen.get();
        AppHost.runUntil("my megaphones", new Callable<Boolean>() {
            public Boolean call() {
                return megaphone.findViewById(R.id.get_megaphone_text_view) != null;
            }
        });
        AppHost.tap(megaphone, R.id.get_megaphone_text_view);
        // The screen is paused and stopped by hand, as it would be once the shop opens over it.
        megaphoneScreen.pause().stop();

        ShopListActivity_ shop = AppHost.next(megaphone, ShopListActivity_.class);
        waitForText(shop, "Megaphone x3");
        AppHost.tapText(shop.getWindow().getDecorView(), "Megaphone x3");
        final ShopDetailActivity_ detail = AppHost.next(shop, ShopDetailActivity_.class);
        assertTrue(AppHost.texts(detail.getWindow().getDecorView()).contains("30 hearts"));
        AppHost.tap(detail, R.id.shopDetailBuyButton);
        // Handing the detail's result to the shop brings the done toast and the new heart count:
        // 100 − 30 = 70.
        AppHost.returnResult(shop, detail);
        assertEquals(detail.getString(R.string.shop_detail_buy_complete), ShadowToast.getTextOfLatestToast());
        assertEquals("70", ((TextView) shop.findViewById(R.id.shopHeartCountTextView)).getText().toString());

        JsonObject account = myAccountOnServer();
        assertEquals(70, account.get("heartPoint").getAsInt());
        // The server agrees: 70 hearts left and three normal megaphones from the x3 product.
        assertEquals(3, account.getAsJsonObject("megaphone").get("normal").getAsInt());

        AppHost.tap(shop, R.id.lib_action_bar_cancel_btn);
        assertTrue(shop.isFinishing());
        // After restart and resume the megaphone screen must show the new count, so "3" appears
        // among its texts.
        megaphoneScreen.restart().resume();
        AppHost.runUntil("my three megaphones", new Callable<Boolean>() {
            public Boolean call() {
                return AppHost.texts(megaphone.getWindow().getDecorView()).contains("3");
            }
        });
    }

    @Test
    public void tooFewHeartsShowsTheBackendsMessage() throws Exception {
        AppHost.signUpNewUser();
        ShopRestClient_ client = new ShopRestClient_();
        // Two purchases of product 2 through the REST client, made before the app starts, leave
        // the account at 0 hearts, as the shop's heart count then shows.
        client.buyProduct(2, new LinkedMultiValueMap<String, Object>());
        client.buyProduct(2, new LinkedMultiValueMap<String, Object>());
        RootFragmentActivity_ root = AppHost.launchToMain();
        AppHost.tap(root, R.id.lib_action_bar_shop_btn);
        ShopListActivity_ shop = AppHost.next(root, ShopListActivity_.class);
        waitForText(shop, "Megaphone x3");
        assertEquals("0", ((TextView) shop.findViewById(R.id.shopHeartCountTextView)).getText().toString());
        AppHost.tapText(shop.getWindow().getDecorView(), "Megaphone x3");
        final ShopDetailActivity_ detail = AppHost.next(shop, ShopDetailActivity_.class);
        AppHost.tap(detail, R.id.shopDetailBuyButton);
        AppHost.runUntil("the refusal", new Callable<Boolean>() {
            public Boolean call() {
                AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
                // The refusal is recognised by its error title. Its message is the backend's own
                // text, naming the product, its price of 30 and the 0 hearts held.
                return dialog != null && detail.getString(R.string.dialog_title_error).equals(shadowOf(dialog).getTitle());
            }
        });
        AlertDialog refusal = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("You do not have enough hearts: Megaphone x3 costs 30 and you have 0.",
                shadowOf(refusal).getMessage().toString());
        // After a refusal the detail stays open and the server's heart count stays at 0.
        assertFalse(detail.isFinishing());
        assertEquals(0, myAccountOnServer().get("heartPoint").getAsInt());
    }

    @Test
    public void premiumPurchaseThroughStoreEndsUnpaidAndAdsStay() throws Exception {
        AppHost.signUpNewUser();
        BillingService.setSkuPriceForTest("premium", "US$ 2.99");
        AppHost.bindBillingService();
        RootFragmentActivity_ root = AppHost.launchToMain();
        AppHost.tap(root, R.id.lib_action_bar_shop_btn);
        ShopListActivity_ shop = AppHost.next(root, ShopListActivity_.class);
        waitForText(shop, "Megaphone x3");
        AppHost.tap(shop, R.id.allItemButton);
        waitForText(shop, "Pink megaphone x5");
        swipeUp(shop.findViewById(com.handmark.pulltorefresh.library.R.id.gridview));
        waitForText(shop, "US$ 2.99");
        AppHost.tapText(shop.getWindow().getDecorView(), "Premium");

        final ShopDetailActivity_ detail = AppHost.next(shop, ShopDetailActivity_.class);
        assertTrue(AppHost.texts(detail.getWindow().getDecorView()).contains("US$ 2.99"));
        AppHost.runUntil("the billing service bound", new Callable<Boolean>() {
            public Boolean call() {
                // The buy button is tapped only after detail.mService has been set, that is, once
                // the billing service has connected.
                return detail.mService != null;
            }
        });
        AppHost.tap(detail, R.id.shopDetailBuyButton);
        Activity store = AppHost.next(detail, BillingBuyActivity.class);
        ShadowActivity shadowStore = shadowOf(store);
        assertTrue(store.isFinishing());
        // The store activity has already finished, so its result code and intent are passed to the
        // detail by hand. They go under the request code of the detail's last intent-sender
        // request.
        shadowOf(detail).callOnActivityResult(shadowOf(detail).getLastIntentSenderRequest().requestCode,
                shadowStore.getResultCode(), shadowStore.getResultIntent());
        AppHost.runUntil("the store's answer", new Callable<Boolean>() {
            public Boolean call() {
                return detail.getString(R.string.shop_detail_purchase_failed).equals(ShadowToast.getTextOfLatestToast());
            }
        });
        // After the failure toast the detail stays open, no purchase is recorded, and the main
        // screen still shows exactly one ad view.
        assertFalse(detail.isFinishing());
        assertFalse(CentralRepository_.getInstance_(detail).isInAppPurchased());
        View ads = root.findViewById(R.id.lib_ad_view_line);
        assertTrue(ads.isShown());
        assertEquals(1, ((ViewGroup) ads).getChildCount());
    }

    /** Side menu, my name at its top, then the megaphone button of my profile. */
    private static ActivityController<MegaphoneActivity_> openMyMegaphoneScreen(final RootFragmentActivity_ root) throws Exception {
        AppHost.tap(root, R.id.lib_action_bar_side_menu_btn_rl);
        AppHost.tap(root, R.id.categoryUserRelativeLayout);
        AppHost.runUntil("my profile's megaphone button", new Callable<Boolean>() {
            public Boolean call() {
                View button = root.findViewById(R.id.megaphoneButton);
                return button != null && button.isShown();
            }
        });
        AppHost.tap(root, R.id.megaphoneButton);
        final Intent[] started = new Intent[1];
        AppHost.runUntil("the megaphone screen", new Callable<Boolean>() {
            public Boolean call() {
                // Started intents are drained until the megaphone screen's shows up; any other
                // intent taken on the way is dropped.
                started[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
                return started[0] != null && MegaphoneActivity_.class.getName().equals(started[0].getComponent().getClassName());
            }
        });
        // The found intent builds a real activity; setup() takes it through create, start and
        // resume.
        return Robolectric.buildActivity(MegaphoneActivity_.class, started[0]).setup();
    }

    /** The signed-in account as the backend holds it. */
    private static JsonObject myAccountOnServer() throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL("http://www.service.example/kactor/me/").openConnection();
        connection.setRequestProperty("Cookie", "sessionid="
                + CentralRepository_.getInstance_(RuntimeEnvironment.getApplication()).getSessionId());
        InputStreamReader reader = new InputStreamReader(connection.getInputStream(), "UTF-8");
        try {
            // Only the response's account object is returned; the heart points and megaphone
            // counts sit inside it.
            return new JsonParser().parse(reader).getAsJsonObject().getAsJsonObject("account");
        } finally {
            reader.close();
        }
    }

    /** Drags the list up by most of its height, as a finger does. */
    private static void swipeUp(View list) {
        long now = SystemClock.uptimeMillis();
        float x = list.getWidth() / 2f;
        float from = list.getHeight() * 0.9f;
        // One down, ten moves and one up carry the finger from 90% to 10% of the height. On a
        // 640-pixel list that is 576 to 64, in steps of 51.2.
        float to = list.getHeight() * 0.1f;
        // Every event shares the same down time, as the events of one gesture must.
        list.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, from, 0));
        for (int i = 1; i <= 10; i++) {
            list.dispatchTouchEvent(MotionEvent.obtain(now, now + i * 10, MotionEvent.ACTION_MOVE, x, from + (to - from) * i / 10, 0));
        }
        // The up comes 200 ms after the down and 100 ms after the last move, at the end point.
        list.dispatchTouchEvent(MotionEvent.obtain(now, now + 200, MotionEvent.ACTION_UP, x, to, 0));
    }

    private static void waitForText(final Activity activity, final String text) throws Exception {
        AppHost.runUntil("\"" + text + "\" on " + activity.getClass().getSimpleName(), new Callable<Boolean>() {
            public Boolean call() {
                // Every text in the window is read again on each check, so text that appears
                // later, after loading or scrolling, is found.
                return AppHost.texts(activity.getWindow().getDecorView()).contains(text);
            }
        });
    }
}
