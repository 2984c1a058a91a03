/*
 * Covers the megaphone feature end to end against a live backend, driving the app's activities
 * under Robolectric. Both tests start from a fresh signed-up user and reach the megaphone screen
 * through openMyMegaphoneScreen. The first test buys megaphones, sends one, and checks it on the
 * server, in the root activity's ticker and through the sender link. The second test checks the
 * two refusals: no text, then no megaphone left. Polling goes through AppHost.runUntil, except for
 * the ticker, whose looper clock is pushed forward by runTickerUntil.
 */
package kr.cysavik.photoping.android.module.megaphone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import java.net.URL;
import java.time.Duration;
import java.util.Scanner;
import java.util.concurrent.Callable;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowToast;
import org.springframework.util.LinkedMultiValueMap;

import kr.cysavik.photoping.android.AppHost;
import kr.cysavik.photoping.android.R;
import kr.cysavik.photoping.android.model.Account;
import kr.cysavik.photoping.android.module.RootFragmentActivity_;
import kr.cysavik.photoping.android.module.profile.ProfileFragment;
import kr.cysavik.photoping.android.module.shop.ShopRestClient_;

/**
 * Megaphones: sent from my profile's megaphone screen, then scrolling in the main screen's ticker
 * with the sender's name leading to the sender's profile.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class MegaphoneJobsTest {

    /**
     * Frames come with the clock, 60 a second, as on a device: otherwise Robolectric runs the
     * ticker's animation frames back to back without the clock moving, and idling never ends.
     */
    @Before
    public void framesFollowTheClock() {
        ShadowChoreographer.setPaused(true);
        // 16 ms per frame is 1000/60 rounded down; it has an effect only because the choreographer
        // was paused on the line above.
        ShadowChoreographer.setFrameDelay(Duration.ofMillis(16));
    }

    @Test
    public void sendMegaphoneShowsInTicker() throws Exception {
        final Account me = AppHost.signUpNewUser();
        // The purchase happens before launch, so the megaphone screen loads a count that already
        // includes it; the wait below expects that count to read 3.
        new ShopRestClient_().buyProduct(1, new LinkedMultiValueMap<String, Object>());
        final RootFragmentActivity_ root = AppHost.launchToMain();
        final MegaphoneActivity_ megaphone = openMyMegaphoneScreen(root);
        AppHost.runUntil("my three megaphones", new Callable<Boolean>() {
            public Boolean call() {
                TextView name = (TextView) megaphone.findViewById(R.id.megaphone_name_text_view);
                // The name check rules out a screen whose views exist but whose data has not yet
                // been bound.
                return name != null && "Megaphone".equals(name.getText().toString())
                        && AppHost.texts(megaphone.getWindow().getDecorView()).contains("3");
            }
        });

        // The nickname makes the text unique to this new user, so the contains checks on the
        // server list and the ticker match only this test's message.
        final String text = "Hello from " + me.getNickname();
        ((EditText) megaphone.findViewById(R.id.megaphone_edit_text)).setText(text);
        AppHost.tapText(megaphone.getWindow().getDecorView(), "Send megaphone");
        AppHost.runUntil("the megaphone sent", new Callable<Boolean>() {
            public Boolean call() {
                // The screen closing is taken as the sign that the send finished, since nothing
                // else on it changes.
                return megaphone.isFinishing();
            }
        });
        assertEquals(megaphone.getString(R.string.megaphone_message_posting), ShadowToast.getTextOfLatestToast());
        assertTrue(megaphonesOnServer().contains(text));

        // The ticker belongs to the root activity, not the megaphone screen, so it stays reachable
        // after that screen finishes.
        final View ticker = root.findViewById(R.id.fragmentActivityRootMegaPhoneShiftingLinearLayout);
        // Ordinary runUntil is not used here because the ticker's poll and scroll need looper time
        // far beyond a few steps.
        runTickerUntil("the megaphone in the ticker", new Callable<Boolean>() {
            public Boolean call() {
                return AppHost.texts(ticker).contains(text);
            }
        });
        AppHost.tapText(ticker, me.getNickname());
        AppHost.runUntil("the sender's profile", new Callable<Boolean>() {
            public Boolean call() {
                // Only the fragment currently in mainContainer is checked, so a profile still on
                // the back stack would not pass.
                Fragment shown = root.getSupportFragmentManager().findFragmentById(R.id.mainContainer);
                return shown instanceof ProfileFragment && AppHost.texts(shown.getView()).contains(me.getNickname());
            }
        });
    }

    @Test
    public void sendingNeedsTextAndAMegaphoneLeft() throws Exception {
        // No purchase is made here, so the account starts with no megaphones and the count waited
        // for below is 0.
        Account me = AppHost.signUpNewUser();
        RootFragmentActivity_ root = AppHost.launchToMain();
        final MegaphoneActivity_ megaphone = openMyMegaphoneScreen(root);
        AppHost.runUntil("my megaphones, none", new Callable<Boolean>() {
            public Boolean call() {
                return AppHost.texts(megaphone.getWindow().getDecorView()).contains("0");
            }
        });

        // The text field is still empty, so the no-text refusal is expected; the text check
        // therefore comes before the megaphone check.
        AppHost.tapText(megaphone.getWindow().getDecorView(), "Send megaphone");
        assertEquals(megaphone.getString(R.string.megaphone_error_message_for_no_text), ShadowToast.getTextOfLatestToast());
        String text = "Anyone there? " + me.getNickname();
        ((EditText) megaphone.findViewById(R.id.megaphone_edit_text)).setText(text);
        AppHost.tapText(megaphone.getWindow().getDecorView(), "Send megaphone");
        // With text present, the remaining refusal is for having no megaphone to use.
        assertEquals(megaphone.getString(R.string.megaphone_error_message_for_no_megaphone_selected), ShadowToast.getTextOfLatestToast());
        AppHost.runUntil("a moment", new Callable<Boolean>() {
            int steps;

            public Boolean call() {
                // The condition turns true only on its 26th call, so this wait lasts a fixed
                // number of checks instead of waiting for some state to appear.
                return ++steps > 25;
            }
        });
        assertFalse(megaphone.isFinishing());
        // The server is checked for this test's unique text, not for an empty list, since other
        // users may have sent megaphones.
        assertFalse(megaphonesOnServer().contains(text));
    }

    /** The megaphone list as the backend gives it. */
    private static String megaphonesOnServer() throws Exception {
        return new Scanner(new URL("http://www.service.example/kactor/infos/megaphone/").openStream(), "UTF-8")
                .useDelimiter("\\A").next();
    }

    /** Side menu, my name at its top, then the megaphone button of my profile. */
    private static MegaphoneActivity_ openMyMegaphoneScreen(final RootFragmentActivity_ root) throws Exception {
        AppHost.tap(root, R.id.lib_action_bar_side_menu_btn_rl);
        AppHost.tap(root, R.id.categoryUserRelativeLayout);
        AppHost.runUntil("my profile's megaphone button", new Callable<Boolean>() {
            public Boolean call() {
                View button = root.findViewById(R.id.megaphoneButton);
                // isShown also requires every ancestor to be visible, which excludes a button that
                // exists while the profile is still being laid out.
                return button != null && button.isShown();
            }
        });
        AppHost.tap(root, R.id.megaphoneButton);
        return AppHost.next(root, MegaphoneActivity_.class);
    }

    /**
     * The ticker asks for megaphones every half minute and a pass lasts tens of seconds: the main
     * looper's clock runs ahead half a second a step.
     */
    private static void runTickerUntil(String what, Callable<Boolean> condition) throws Exception {
        for (int i = 0; i < 600; i++) {
            // Each step moves the main looper's clock 500 ms and runs what falls due, so 600 steps
            // cover 300 seconds of app time.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
            if (condition.call()) {
                return;
            }
            // The real-time pause gives threads outside the looper, such as network calls, a
            // chance to finish between steps.
            Thread.sleep(20);
        }
        throw new AssertionError("timed out waiting for " + what);
    }
}
