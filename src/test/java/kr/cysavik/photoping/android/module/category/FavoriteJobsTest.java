/*
 * Checks favourite groups and members end to end. Each test signs up a new user and may seed
 * favourites with form POSTs to the backend. It then works the side menu, the group pick grid and
 * the drag-sort edit list through clicks and synthetic touch events. Afterwards it reads the
 * account back with me() to check the stored order, membership and birthday-alarm flags. Screens
 * opened over the main screen are bracketed by leave and returnTo, which walk its lifecycle by
 * hand, while frames and settle move the clock so list animations finish. Both backend helpers
 * send CentralRepository's session id as a cookie.
 */
package kr.cysavik.photoping.android.module.category;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Instrumentation;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import androidx.test.platform.app.InstrumentationRegistry;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.time.Duration;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.shadows.ShadowToast;

import kr.cysavik.photoping.android.AppHost;
import kr.cysavik.photoping.android.CentralRepository;
import kr.cysavik.photoping.android.CentralRepository_;
import kr.cysavik.photoping.android.R;
import kr.cysavik.photoping.android.module.RootFragmentActivity_;
import kr.cysavik.photoping.android.module.idol.IdolFavoriteCheckActivity_;
import kr.cysavik.photoping.android.module.idol.IdolFragment;

/**
 * Favourites: picking favourite groups from the side menu, and reordering
 * or removing favourite groups and members and their birthday alarms; both stored in the backend
 * and shown in the side menu.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h1600dp-xhdpi")
public class FavoriteJobsTest {

    @Test
    public void pickFavoriteGroupsFromTheSideMenu() throws Exception {
        AppHost.signUpNewUser();
        final RootFragmentActivity_ root = AppHost.launchToMain();
        CentralRepository repository = CentralRepository_.getInstance_(root);
        // Group names are read by id so rows can be found by their text; ids 1 and 3 are the ones
        // asserted at the end.
        String starlight = repository.getIdolGroupById(1).getName();
        String solarBloom = repository.getIdolGroupById(3).getName();

        AppHost.tap(root, R.id.lib_action_bar_side_menu_btn_rl);
        ListView menu = (ListView) root.findViewById(R.id.categoryListView);
        // A new account has no favourites, so the side menu shows a guide row, and clicking it
        // opens the pick screen.
        AppHost.runUntil("the side menu's guide", () -> shown(menu, R.id.noFavoriteGuideTextView));
        menu.findViewById(R.id.noFavoriteGuideTextView).performClick();

        final IdolFavoriteCheckActivity_ pick = AppHost.next(root, IdolFavoriteCheckActivity_.class);
        // The pick screen covers the main screen, so the main screen is paused and stopped here
        // and brought back by returnTo once the pick screen finishes.
        leave(root);
        final ViewGroup grid = (ViewGroup) pick.findViewById(com.handmark.pulltorefresh.library.R.id.gridview);
        // The grid fills after the screen opens; rows are matched by the group name anywhere in
        // their text.
        AppHost.runUntil("the groups to pick", () -> rowWith(grid, solarBloom) != null);
        // The groups are clicked in this order, starlight (1) then solarBloom (3), which matches
        // the stored order [1, 3] asserted below.
        rowWith(grid, starlight).performClick();
        rowWith(grid, solarBloom).performClick();
        AppHost.tap(pick, R.id.lib_action_bar_use_btn);
        AppHost.runUntil("the pick screen to close", () -> pick.isFinishing());
        returnTo(root);

        // ids turns the JSON array into Longs, so the whole list, including its order, compares
        // equal to Arrays.asList(1L, 3L).
        assertEquals(Arrays.asList(1L, 3L), ids(me().getAsJsonArray("favoriteIdolGroupIds")));
        AppHost.tap(root, R.id.lib_action_bar_side_menu_btn_rl);
        AppHost.runUntil("the picked groups in the side menu", () -> rowWith(menu, starlight) != null && rowWith(menu, solarBloom) != null);

        // a favourite in the side menu opens its page
        rowWith(menu, solarBloom).performClick();
        // Clicking a favourite swaps the main container's fragment for an IdolFragment.
        AppHost.runUntil("the group's page", () -> root.getSupportFragmentManager().findFragmentById(R.id.mainContainer) instanceof IdolFragment);
    }

    @Test
    public void addFavoriteGroupsFromTheEditScreen() throws Exception {
        AppHost.signUpNewUser();
        // Group 2 is stored in the backend before the main screen launches, so the side menu shows
        // it from the start.
        post("/me/favorites/groups/", "groupids=2");
        final RootFragmentActivity_ root = AppHost.launchToMain();
        CentralRepository repository = CentralRepository_.getInstance_(root);
        final String moonwave = repository.getIdolGroupById(2).getName();
        final String solarBloom = repository.getIdolGroupById(3).getName();

        AppHost.tap(root, R.id.lib_action_bar_side_menu_btn_rl);
        final ListView menu = (ListView) root.findViewById(R.id.categoryListView);
        AppHost.runUntil("the favourites in the side menu", () -> rowWith(menu, moonwave) != null);
        rowWith(menu, root.getString(R.string.favorite)).performClick();
        final FavoriteCategoryEditActivity_ edit = AppHost.next(root, FavoriteCategoryEditActivity_.class);
        leave(root);
        final ListView list = edit.favoriteDragSortListView;
        // More than one child means at least one favourite row plus the last row, which is the add
        // row clicked next.
        AppHost.runUntil("the add row", () -> list.getChildCount() > 1);
        list.getChildAt(list.getChildCount() - 1).performClick();

        // the pick screen shows the favourite already marked; one more is picked
        ShadowActivity.IntentForResult started = shadowOf(edit).getNextStartedActivityForResult();
        final IdolFavoriteCheckActivity_ pick = (IdolFavoriteCheckActivity_) AppHost.start(started.intent);
        final ViewGroup grid = (ViewGroup) pick.findViewById(com.handmark.pulltorefresh.library.R.id.gridview);
        AppHost.runUntil("the groups to pick", () -> rowWith(grid, solarBloom) != null);
        // The heart image marks a group that is already a favourite: group 2 shows it and group 3
        // does not.
        assertEquals(View.VISIBLE, rowWith(grid, moonwave).findViewById(R.id.heart_image_view).getVisibility());
        assertEquals(View.GONE, rowWith(grid, solarBloom).findViewById(R.id.heart_image_view).getVisibility());
        rowWith(grid, solarBloom).performClick();
        AppHost.tap(pick, R.id.lib_action_bar_use_btn);
        AppHost.returnResult(edit, pick);

        // Both rows must be present, so the added group joins the list rather than replacing it.
        AppHost.runUntil("the added group on the edit screen", () -> rowWith(list, solarBloom) != null && rowWith(list, moonwave) != null);
        AppHost.tap(edit, R.id.lib_action_bar_ok_btn);
        AppHost.runUntil("the editor to close", () -> edit.isFinishing());
        // The existing group comes first and the added one after: [2, 3].
        assertEquals(Arrays.asList(2L, 3L), ids(me().getAsJsonArray("favoriteIdolGroupIds")));
    }

    @Test
    public void reorderAndRemoveFavoritesAndToggleBirthdayAlarms() throws Exception {
        AppHost.signUpNewUser();
        // Three groups and three members are seeded; member 101 alone has its birthday alarm on,
        // so the click on it below turns the alarm off.
        post("/me/favorites/groups/", "groupids=1,3,4");
        post("/me/favorites/members/", "memberids=101,102,301&birthdayids=101");
        final RootFragmentActivity_ root = AppHost.launchToMain();
        CentralRepository repository = CentralRepository_.getInstance_(root);
        final String starlight = repository.getIdolGroupById(1).getName();
        final String solarBloom = repository.getIdolGroupById(3).getName();
        final String haneul = repository.getIdolGroupById(4).getName();

        // groups: move the first to the end, remove one, turn the birthday alarm on
        AppHost.tap(root, R.id.lib_action_bar_side_menu_btn_rl);
        final ListView menu = (ListView) root.findViewById(R.id.categoryListView);
        AppHost.runUntil("the favourites in the side menu", () -> rowWith(menu, haneul) != null);
        rowWith(menu, root.getString(R.string.favorite)).performClick();
        final FavoriteCategoryEditActivity_ groups = AppHost.next(root, FavoriteCategoryEditActivity_.class);
        leave(root);
        final ListView list = groups.favoriteDragSortListView;
        AppHost.runUntil("the favourite groups to edit", () -> rowWith(list, haneul) != null);
        // The starlight row is held by its profile image and dropped on the haneul row. From 1, 3,
        // 4 this gives 3, 4, 1, so position 2 of the adapter holds id 1.
        drag(rowWith(list, starlight).findViewById(R.id.item_idol_favorite_profile_image), rowWith(list, haneul));
        AppHost.runUntil("the moved group", () -> list.getAdapter().getItemId(2) == 1);
        // Removing solarBloom (3) leaves 4 then 1, the order asserted after saving.
        swipeAway(rowWith(list, solarBloom));
        AppHost.runUntil("the removed group", () -> rowWith(list, solarBloom) == null);
        // haneul's alarm starts off, so one click turns it on, as checked through
        // favoriteIdolGroupStats.
        rowWith(list, haneul).findViewById(R.id.item_favorite_idol_alarm_button).performClick();
        AppHost.tap(groups, R.id.lib_action_bar_ok_btn);
        AppHost.runUntil("the group editor to close", () -> groups.isFinishing());

        JsonObject account = me();
        assertEquals(Arrays.asList(4L, 1L), ids(account.getAsJsonArray("favoriteIdolGroupIds")));
        assertTrue(stat(account.getAsJsonArray("favoriteIdolGroupStats"), "groupId", 4).get("receiveBirthdayAlarm").getAsBoolean());
        returnTo(root);
        AppHost.tap(root, R.id.lib_action_bar_side_menu_btn_rl);
        // indexOfChild compares the on-screen positions of the two rows, so haneul must sit above
        // starlight.
        AppHost.runUntil("the new order in the side menu", () -> rowWith(menu, solarBloom) == null && rowWith(menu, starlight) != null
                && menu.indexOfChild(rowWith(menu, haneul)) < menu.indexOfChild(rowWith(menu, starlight)));

        // members: remove one, turn one alarm off and another on
        final String hana = repository.getIdolMemberById(101).getName();
        final String second = repository.getIdolMemberById(102).getName();
        final String third = repository.getIdolMemberById(301).getName();
        rowWith(menu, root.getString(R.string.category_favorite_member)).performClick();
        final FavoriteCategoryEditActivity_ members = AppHost.next(root, FavoriteCategoryEditActivity_.class);
        final ListView memberList = members.favoriteDragSortListView;
        AppHost.runUntil("the favourite members to edit", () -> rowWith(memberList, third) != null);
        swipeAway(rowWith(memberList, second));
        AppHost.runUntil("the removed member", () -> rowWith(memberList, second) == null);
        // One click each toggles the alarm: 101 goes from on to off, and 301 goes from off to on.
        rowWith(memberList, hana).findViewById(R.id.item_favorite_idol_alarm_button).performClick();
        rowWith(memberList, third).findViewById(R.id.item_favorite_idol_alarm_button).performClick();
        AppHost.tap(members, R.id.lib_action_bar_ok_btn);
        AppHost.runUntil("the member editor to close", () -> members.isFinishing());

        account = me();
        JsonArray memberStats = account.getAsJsonArray("favoriteIdolMemberStats");
        // Of 101, 102 and 301, the swiped-away 102 is gone, leaving two stats.
        assertEquals(2, memberStats.size());
        assertEquals(false, stat(memberStats, "memberId", 101).get("receiveBirthdayAlarm").getAsBoolean());
        assertEquals(true, stat(memberStats, "memberId", 301).get("receiveBirthdayAlarm").getAsBoolean());

        // a save that fails says so, and the editor stays open with the edits
        returnTo(root);
        rowWith(menu, root.getString(R.string.favorite)).performClick();
        final FavoriteCategoryEditActivity_ failing = AppHost.next(root, FavoriteCategoryEditActivity_.class);
        AppHost.runUntil("the favourite groups to edit again", () -> rowWith(failing.favoriteDragSortListView, haneul) != null);
        // Logging the app's session out through the backend leaves the app holding that session,
        // so the save that follows is expected to fail.
        HttpURLConnection logout = (HttpURLConnection) new URL("http://www.service.example/kactor/auth/logout/").openConnection();
        logout.setRequestProperty("Cookie", "sessionid=" + CentralRepository_.getInstance_(root).getSessionId());
        assertEquals(200, logout.getResponseCode());
        AppHost.tap(failing, R.id.lib_action_bar_ok_btn);
        AppHost.runUntil("the error", () -> root.getString(R.string.common_error_message).equals(ShadowToast.getTextOfLatestToast()));
        // A failed save leaves the editor open rather than finishing it.
        assertFalse(failing.isFinishing());
    }

    /**
     * findViewById returns null until the row with that id is in the tree, hence the null check.
     */
    private static boolean shown(View root, int id) {
        View view = root.findViewById(id);
        return view != null && view.isShown();
    }

    /** The shown row of a list or grid that holds that text. */
    private static View rowWith(ViewGroup list, String text) {
        // Only the list's current children are searched; a ListView has child views only for the
        // rows it has laid out, so rows off screen return null.
        for (int i = 0; i < list.getChildCount(); i++) {
            if (AppHost.texts(list.getChildAt(i)).contains(text)) {
                return list.getChildAt(i);
            }
        }
        return null;
    }

    /** The shell goes to the background while another screen of the app covers it. */
    private static void leave(Activity activity) {
        Instrumentation instrumentation = InstrumentationRegistry.getInstrumentation();
        // Pause then stop, the order Android uses when another activity covers this one; the
        // activity is not finished.
        instrumentation.callActivityOnPause(activity);
        instrumentation.callActivityOnStop(activity);
    }

    /** The covering screen has closed: the shell comes back to the front. */
    private static void returnTo(Activity activity) {
        Instrumentation instrumentation = InstrumentationRegistry.getInstrumentation();
        // Restart, start, resume: the order for a stopped activity coming back to the front.
        instrumentation.callActivityOnRestart(activity);
        instrumentation.callActivityOnStart(activity);
        instrumentation.callActivityOnResume(activity);
    }

    /** A finger holding the view and moving it onto the target row, then letting go. */
    private static void drag(View handle, View target) throws Exception {
        float[] from = center(handle);
        // The drop point is 2 px above the target's bottom edge: with a top at 200 and a height of
        // 100, the centre is 250 and to = 250 + 50 - 2 = 298.
        float to = center(target)[1] + target.getHeight() / 2f - 2;
        View window = handle.getRootView();
        long down = SystemClock.uptimeMillis();
        // Events go to the root view so that normal dispatch reaches the list, and every event
        // shares the same down time, so they form one gesture; the last argument is the meta
        // state.
        window.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, from[0], from[1], 0));
        // Time passes with the finger held down before any move arrives.
        settle();
        // The moves go down in 10 px steps; the extra move after the loop lands exactly on to,
        // which the steps can fall short of.
        for (float y = from[1]; y < to; y += 10) {
            window.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_MOVE, from[0], y, 0));
        }
        window.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_MOVE, from[0], to, 0));
        settle();
        window.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, from[0], to, 0));
        // Frames run after the finger lifts, so that the list's drop animation can finish.
        frames();
    }

    /** A finger sliding the row off to the right side. */
    private static void swipeAway(View row) throws Exception {
        float[] from = center(row);
        View window = row.getRootView();
        long down = SystemClock.uptimeMillis();
        window.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, from[0], from[1], 0));
        // The moves go right in 20 px steps up to the window's width, and the finger lifts at
        // width - 1, inside the window.
        for (float x = from[0]; x < window.getWidth(); x += 20) {
            window.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_MOVE, x, from[1], 0));
        }
        window.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, window.getWidth() - 1, from[1], 0));
        frames();
    }

    /** The view's centre in its window. */
    private static float[] center(View view) {
        int[] at = new int[2];
        view.getLocationInWindow(at);
        // Location plus half the size: at (0, 120) with a width of 360 and a height of 80, the
        // centre is (180, 160).
        return new float[] {at[0] + view.getWidth() / 2f, at[1] + view.getHeight() / 2f};
    }

    /**
     * Lets half a second pass frame by frame, so that an animation that asks for the next frame at
     * once (the list's drop and remove) sees the clock move.
     */
    private static void frames() {
        ShadowLooper looper = shadowOf(Looper.getMainLooper());
        // 30 frames of 16 ms is 480 ms. Each frame runs at most 20 queued tasks, so a task that
        // keeps posting itself cannot hold the loop.
        for (int frame = 0; frame < 30; frame++) {
            ShadowSystemClock.advanceBy(Duration.ofMillis(16));
            for (int task = 0; task < 20 && !looper.isIdle(); task++) {
                looper.runOneTask();
            }
        }
    }

    /** Lets the screen's animations run for a moment. */
    private static void settle() throws Exception {
        // Wall-clock time, unlike frames, which moves the shadow clock; the wait ends once 300 ms
        // have passed.
        final long until = System.currentTimeMillis() + 300;
        AppHost.runUntil("a moment", () -> System.currentTimeMillis() > until);
    }

    private static JsonObject stat(JsonArray stats, String key, long id) {
        for (JsonElement stat : stats) {
            if (stat.getAsJsonObject().get(key).getAsLong() == id) {
                return stat.getAsJsonObject();
            }
        }
        // A missing entry fails the test with the whole array in the message, instead of returning
        // null.
        throw new AssertionError("no stat for " + id + " in " + stats);
    }

    private static List<Long> ids(JsonArray array) {
        List<Long> ids = new ArrayList<Long>();
        for (JsonElement id : array) {
            ids.add(id.getAsLong());
        }
        return ids;
    }

    /** A form POST of the signed-in user to the backend. */
    private static void post(String path, String form) throws Exception {
        // The session is read from the application's repository, so calls made before any activity
        // exists still run as the signed-in user.
        String session = CentralRepository_.getInstance_(RuntimeEnvironment.getApplication()).getSessionId();
        HttpURLConnection connection = (HttpURLConnection) new URL("http://www.service.example/kactor" + path).openConnection();
        connection.setRequestMethod("POST");
        connection.setDoOutput(true);
        connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
        connection.setRequestProperty("Cookie", "sessionid=" + session);
        // The form is written as UTF-8, and getResponseCode sends the request and waits for the
        // status.
        connection.getOutputStream().write(form.getBytes("UTF-8"));
        assertEquals(200, connection.getResponseCode());
        connection.getInputStream().close();
    }

    /** The signed-in account as the backend has it. */
    private static JsonObject me() throws Exception {
        String session = CentralRepository_.getInstance_(RuntimeEnvironment.getApplication()).getSessionId();
        HttpURLConnection connection = (HttpURLConnection) new URL("http://www.service.example/kactor/me/").openConnection();
        connection.setRequestProperty("Cookie", "sessionid=" + session);
        InputStreamReader reader = new InputStreamReader(connection.getInputStream(), "UTF-8");
        try {
            // Only the "account" object of the response is returned; the reader is closed even if
            // parsing throws.
            return new JsonParser().parse(reader).getAsJsonObject().getAsJsonObject("account");
        } finally {
            reader.close();
        }
    }
}
