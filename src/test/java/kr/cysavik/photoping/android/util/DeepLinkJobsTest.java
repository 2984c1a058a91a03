/*
 * Dispatches deep links through PhotopingDispatchUtil_ on the launched main shell and checks which
 * screen opens and which id it carries. open dispatches a link and waits for a new fragment of the
 * expected class in mainContainer. argument then finds the fragment argument of a given type, so
 * the id check does not depend on bundle keys. The links run in sequence on the same shell, each
 * compared to the fragment shown just before it.
 */
package kr.cysavik.photoping.android.util;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;

import java.time.Duration;
import java.util.concurrent.Callable;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowChoreographer;

import kr.cysavik.photoping.android.AppHost;
import kr.cysavik.photoping.android.R;
import kr.cysavik.photoping.android.model.Idol;
import kr.cysavik.photoping.android.model.Item;
import kr.cysavik.photoping.android.model.Social;
import kr.cysavik.photoping.android.module.RootFragmentActivity_;
import kr.cysavik.photoping.android.module.chatnote.ChatFragment;
import kr.cysavik.photoping.android.module.chatnote.MessageListFragment;
import kr.cysavik.photoping.android.module.feed.FeedFragment;
import kr.cysavik.photoping.android.module.idol.IdolFragment;
import kr.cysavik.photoping.android.module.media.IdolMediaFragment;
import kr.cysavik.photoping.android.module.profile.ProfileFragment;
import kr.cysavik.photoping.android.module.social.IdolSocialFragment;
import kr.cysavik.photoping.android.module.web.WebActivity_;

/**
 * Deep links (feed rows, pushes, banners): each in-app type opens its screen in the main shell,
 * with the id from the last path segment or from the text after "?"; an http link opens the web
 * screen.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class DeepLinkJobsTest {

    /** Frames come with the clock, as on a device (the main screen's megaphone ticker animates). */
    @Before
    public void framesFollowTheClock() {
        // With the choreographer paused, frames are posted only as the clock advances, one per 16
        // ms of clock time.
        ShadowChoreographer.setPaused(true);
        ShadowChoreographer.setFrameDelay(Duration.ofMillis(16));
    }

    @Test
    public void deepLinksOpenTheirScreens() throws Exception {
        AppHost.signUpNewUser();
        RootFragmentActivity_ root = AppHost.launchToMain();

        // The item link carries its id in the last path segment, so the Item argument must have id
        // 1.
        assertEquals(1L, ((Item) argument(open(root, "kactorphotoping://item/1", IdolMediaFragment.class), Item.class)).getId());
        // Here the id follows "?", as in the group link below.
        assertEquals(2L, ((Social) argument(open(root, "kactorphotoping://social?2", IdolSocialFragment.class), Social.class)).getId());
        // Talk and user links pass their id as a Long argument rather than a model object.
        assertEquals(3L, argument(open(root, "kactorphotoping://talk/3", ChatFragment.class), Long.class));
        assertEquals(2L, argument(open(root, "kactorphotoping://user/2", ProfileFragment.class), Long.class));
        // Message and feed links carry no id, so only the screen class is checked.
        open(root, "kactorphotoping://message", MessageListFragment.class);
        // Member and group links both open IdolFragment, each carrying an Idol with the link's id.
        assertEquals(101L, ((Idol) argument(open(root, "kactorphotoping://member/101", IdolFragment.class), Idol.class)).getId());
        assertEquals(4L, ((Idol) argument(open(root, "kactorphotoping://group?4", IdolFragment.class), Idol.class)).getId());
        open(root, "kactorphotoping://feed", FeedFragment.class);

        String page = "http://www.service.example/kactor/web/items/1/?lang=en";
        // An http link starts the web screen as an activity instead of showing a fragment.
        PhotopingDispatchUtil_.getInstance_(root).dispatch(root.getFragmentStackManager(), page);
        Intent web;
        // Started intents are drained until the web activity's, skipping any others queued before
        // it.
        do {
            web = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        } while (!WebActivity_.class.getName().equals(web.getComponent().getClassName()));
        // The URL reaches the web screen unchanged, query included, in its "url" extra.
        assertEquals(page, web.getStringExtra("url"));
    }

    /** Dispatches the link and waits for the screen it opens in the main shell. */
    private static Fragment open(final RootFragmentActivity_ root, String link, final Class<? extends Fragment> screen) throws Exception {
        // The previous fragment is kept, so a link for a screen of the same class still needs a
        // new instance to count.
        final Fragment before = shown(root);
        PhotopingDispatchUtil_.getInstance_(root).dispatch(root.getFragmentStackManager(), link);
        AppHost.runUntil(screen.getSimpleName() + " for " + link, new Callable<Boolean>() {
            public Boolean call() {
                Fragment now = shown(root);
                return now != before && screen.isInstance(now);
            }
        });
        return shown(root);
    }

    private static Fragment shown(RootFragmentActivity_ root) {
        return root.getSupportFragmentManager().findFragmentById(R.id.mainContainer);
    }

    /** The fragment's argument of that type. */
    private static Object argument(Fragment fragment, Class<?> type) {
        // Returns the first value of that type in the bundle's key order; if none matches, it
        // fails and lists the bundle's contents.
        Bundle arguments = fragment.getArguments();
        for (String key : arguments.keySet()) {
            if (type.isInstance(arguments.get(key))) {
                return arguments.get(key);
            }
        }
        throw new AssertionError("no " + type.getSimpleName() + " in " + arguments);
    }
}
