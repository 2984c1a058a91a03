/*
 * Drives the settings screen against the running backend. The test first reads the terms address
 * straight from the backend's update infos. It waits until the app's repository holds the same
 * address, then opens settings from the side menu. It taps the bug report row and checks the mail
 * intent's recipient and body. It then taps the terms row and checks that the web screen loaded
 * that address and that the page served there carries the terms text.
 */
package kr.cysavik.photoping.android.module.setting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.webkit.WebView;

import com.google.gson.JsonElement;
import com.google.gson.JsonParser;

import java.io.InputStreamReader;
import java.net.URL;
import java.time.Duration;
import java.util.Scanner;
import java.util.concurrent.Callable;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowChoreographer;

import kr.cysavik.photoping.android.AppHost;
import kr.cysavik.photoping.android.CentralRepository_;
import kr.cysavik.photoping.android.R;
import kr.cysavik.photoping.android.model.Account;
import kr.cysavik.photoping.android.module.RootFragmentActivity_;
import kr.cysavik.photoping.android.module.web.WebActivity_;

/**
 * The settings screen's rows that are not about the account: the bug report mail and the terms
 * page the backend names.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class SettingMainJobsTest {

    /** Frames come with the clock, as on a device (the main screen's megaphone ticker animates). */
    @Before
    public void framesFollowTheClock() {
        ShadowChoreographer.setPaused(true);
        // 16 ms between frames is about 60 frames per second of clock.
        ShadowChoreographer.setFrameDelay(Duration.ofMillis(16));
    }

    @Test
    public void bugReportMailAndTermsPage() throws Exception {
        Account me = AppHost.signUpNewUser();
        final RootFragmentActivity_ root = AppHost.launchToMain();
        // The address comes from the backend, not from the app, so the later web-screen check
        // compares against what the server advertises.
        final String termsUrl = termsUrlOnServer();
        // The condition holds once the repository's terms address equals the server's. Waiting on
        // it keeps the terms row from being tapped before the app has that address.
        AppHost.runUntil("the update check", new Callable<Boolean>() {
            public Boolean call() {
                return termsUrl.equals(CentralRepository_.getInstance_(root).getTermsUrl());
            }
        });
        AppHost.tap(root, R.id.lib_action_bar_side_menu_btn_rl);
        AppHost.tap(root, R.id.categorySettingImageView);
        // Two taps reach settings: first the side menu, then its settings entry. AppHost.next then
        // gives the activity the root started.
        SettingMainActivity_ settings = AppHost.next(root, SettingMainActivity_.class);

        AppHost.tap(settings, R.id.bugReportRelativeLayout);
        Intent mail;
        // Other activities may have been started before the mail, so started intents are drained
        // until one with ACTION_SENDTO appears. If the queue runs dry, getNextStartedActivity
        // returns null and mail.getAction() throws NullPointerException.
        do {
            mail = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        } while (!Intent.ACTION_SENDTO.equals(mail.getAction()));
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertEquals(Uri.parse("mailto:contact@mail.example"), mail.getData());
        String report = mail.getStringExtra(Intent.EXTRA_TEXT);
        // The body must name the app version and the signed-in account's email. Passing report as
        // the message prints the whole body when the check fails.
        assertTrue(report, report.contains("App version: 1.0") && report.contains("Account: " + me.getEmail()));

        AppHost.tap(settings, R.id.termsRelativeLayout);
        WebActivity_ terms = AppHost.next(settings, WebActivity_.class);
        WebView page = (WebView) terms.findViewById(R.id.photopingWebView);
        assertEquals(termsUrl, shadowOf(page).getLastLoadedUrl());
        // The \A delimiter matches only at the start of input, so next() returns the whole served
        // page as one token.
        Scanner served = new Scanner(new URL(termsUrl).openStream(), "UTF-8").useDelimiter("\\A");
        assertTrue(served.next().contains("Terms of use"));
    }

    /** The terms address among the update infos the backend gives at start. */
    private static String termsUrlOnServer() throws Exception {
        InputStreamReader reader = new InputStreamReader(new URL("http://www.service.example/kactor/infos/").openStream(), "UTF-8");
        try {
            // Each update info is an object with a key and a value1. The first whose key is
            // termsUrl wins, and its value1 is the address.
            for (JsonElement info : new JsonParser().parse(reader).getAsJsonObject().getAsJsonArray("updateInfos")) {
                if ("termsUrl".equals(info.getAsJsonObject().get("key").getAsString())) {
                    return info.getAsJsonObject().get("value1").getAsString();
                }
            }
        } finally {
            // Closing in finally runs whether the address is found, the loop ends without it, or
            // parsing throws.
            reader.close();
        }
        // Reached only when the loop ends without a termsUrl entry, so the test fails with a
        // readable reason instead of returning null.
        throw new AssertionError("no termsUrl among the update infos");
    }
}
