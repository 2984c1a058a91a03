/*
 * Runs one push end to end in a single test, after the before-each step ties animation frames to
 * the clock. The app signs up a new user and reaches the main screen; the test then broadcasts the
 * push, hands the started service its intent, and waits for the notification. It opens the
 * notification, walks the started activities to the one for the main screen, and delivers that
 * intent to the running main screen. The test ends once the profile named in the push shows, and
 * checks that both marks, which were off at the start, now show.
 */
package kr.cysavik.photoping.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Instrumentation;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.Fragment;

import java.time.Duration;
import java.util.concurrent.Callable;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowChoreographer;

import kr.cysavik.photoping.android.module.NotiActivity;
import kr.cysavik.photoping.android.module.RootFragmentActivity_;
import kr.cysavik.photoping.android.module.profile.ProfileFragment;

/**
 * A push message: delivered through the GCM stand-in to GCMIntentService, posted as a
 * notification, and opened through NotiActivity into the running main screen, which goes to what
 * the message points to and raises the feed and message marks.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class PushJobsTest {

    /** Frames come with the clock, as on a device (the main screen's megaphone ticker animates). */
    @Before
    public void framesFollowTheClock() {
        // While paused, the choreographer runs a frame only when the clock moves. AppHost.runUntil
        // moves the clock 16 ms at a step, so each step brings one frame.
        ShadowChoreographer.setPaused(true);
        ShadowChoreographer.setFrameDelay(Duration.ofMillis(16));
    }

    @Test
    public void pushNotificationOpensWhatItPointsTo() throws Exception {
        AppHost.signUpNewUser();
        final RootFragmentActivity_ root = AppHost.launchToMain();
        Application app = RuntimeEnvironment.getApplication();
        CentralRepository repository = CentralRepository_.getInstance_(app);
        assertFalse(root.isShowingFeedNewMark());
        assertFalse(root.findViewById(R.id.fragmentActivityRootProfileNewMarkImageView).isShown());
        // Both ids sit above the stored recent ones so that the push counts as news. For example,
        // a stored feed id of 10 sends "mid" as 15.
        long feedId = repository.getMyFeedRecentId() + 5;
        long messageId = repository.getMessageRecentId() + 5;

        app.sendBroadcast(new Intent("com.google.android.c2dm.intent.RECEIVE")
                .setPackage(app.getPackageName())
                .addCategory(app.getPackageName())
                .putExtra("id", "7")
                .putExtra("title", "Mina")
                .putExtra("message", "Mina sent you a message")
                .putExtra("ticker", "Mina: a new message")
                .putExtra("uri", "kactorphotoping://user/2")
                .putExtra("mid", String.valueOf(feedId))
                .putExtra("msgid", String.valueOf(messageId)));
        // The broadcast does not run the service here; it only records a service start. Earlier
        // starts with other actions are drained until the RECEIVE one comes.
        final Intent[] service = new Intent[1];
        AppHost.runUntil("the push handed to the service", new Callable<Boolean>() {
            public Boolean call() {
                // the registration at start went the same way before
                service[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
                return service[0] != null && "com.google.android.c2dm.intent.RECEIVE".equals(service[0].getAction());
            }
        });
        // startCommand takes flags 0 and start id 1, as the first start of a new service.
        Robolectric.buildService(GCMIntentService_.class, service[0]).create().startCommand(0, 1);
        final NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        AppHost.runUntil("the notification", new Callable<Boolean>() {
            public Boolean call() {
                // The notification is looked up under the number sent as the push's "id" extra.
                return shadowOf(notifications).getNotification(7) != null;
            }
        });
        Notification notification = shadowOf(notifications).getNotification(7);
        assertEquals("Mina", shadowOf(notification).getContentTitle().toString());
        assertEquals("Mina sent you a message", shadowOf(notification).getContentText().toString());

        Intent opened = shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals(NotiActivity.class.getName(), opened.getComponent().getClassName());
        AppHost.start(opened);
        Intent toRoot;
        // Opening the push may start other activities first, so they are skipped until the intent
        // for the main screen comes.
        do {
            toRoot = shadowOf(app).getNextStartedActivity();
        } while (!RootFragmentActivity_.class.getName().equals(toRoot.getComponent().getClassName()));
        // With these two flags the running main screen takes the intent rather than a new
        // instance. So it goes to the existing root through onNewIntent and is not started again.
        assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP, toRoot.getFlags());
        new Instrumentation().callActivityOnNewIntent(root, toRoot);

        AppHost.runUntil("Mina's profile", new Callable<Boolean>() {
            public Boolean call() {
                Fragment shown = root.getSupportFragmentManager().findFragmentById(R.id.mainContainer);
                return shown instanceof ProfileFragment && AppHost.texts(shown.getView()).contains("Mina");
            }
        });
        assertTrue(root.isShowingFeedNewMark());
        assertTrue(root.findViewById(R.id.fragmentActivityRootProfileNewMarkImageView).isShown());
    }
}
