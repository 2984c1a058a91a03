/*
 * Robolectric tests of the idol pages, which check the app against what the backend returns for
 * the same queries through plain HTTP. Pages are opened by tapping a group's row in the home
 * ranking, and every switch of tab or page waits in AppHost.runUntil until the adapter counts and
 * texts match. The tall screen qualifier lets more rows lay out, because the row lookups only see
 * rows that are on screen. The public helpers openFromRanking, firstPhotos and tapPhoto work on
 * any IdolFragment. The private post and get helpers reach the backend directly with a session
 * cookie or without one.
 */
package kr.cysavik.photoping.android.module.idol;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import com.etsy.android.grid.StaggeredGridView;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.Callable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import kr.cysavik.photoping.android.AppHost;
import kr.cysavik.photoping.android.CentralRepository_;
import kr.cysavik.photoping.android.R;
import kr.cysavik.photoping.android.model.IdolGroup;
import kr.cysavik.photoping.android.model.IdolMember;
import kr.cysavik.photoping.android.model.Item;
import kr.cysavik.photoping.android.module.RootFragmentActivity_;
import kr.cysavik.photoping.android.module.chatnote.ChatFragment;

/**
 * Idol pages: a group's page from the ranking with its media, social, members
 * and talk tabs and its favourite count, and a member's page from the members tab.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h1600dp-xhdpi")
public class IdolJobsTest {

    @Test
    public void groupPageFromRankingShowsItsTabsAndFavoriteCount() throws Exception {
        final RootFragmentActivity_ root = AppHost.launchToMain();
        // The group's name and content id come from the app's own repository, so the test follows
        // whatever group has id 1.
        final IdolGroup group = CentralRepository_.getInstance_(root).getIdolGroupById(1);
        final IdolFragment page = openFromRanking(root, group.getName());

        // Same query as the page's first load (50 items for group 1 and its content id), so the
        // expected count and favourite total match what the page shows.
        JsonObject items = get("/items/?groupid=1&count=50&contentid=" + group.getContentId());
        final int itemCount = items.getAsJsonArray("items").size();
        final JsonArray socials = get("/socials/?groupid=1&count=50").getAsJsonArray("socials");
        AppHost.runUntil("the group's photos", new Callable<Boolean>() {
            public Boolean call() {
                // items is null until the first load, and the name check makes sure the header is
                // filled too.
                return page.items != null && page.groupAdapter.getCount() == itemCount
                        && AppHost.texts(page.getView()).contains(group.getName());
            }
        });
        // The favourite count is compared through the same format string the header uses.
        assertEquals(root.getString(R.string.idol_header_favorite_count, items.get("favoriteCount").getAsInt()),
                page.groupHeaderLinearLayout.favoriteCountTextView.getText().toString());

        // The social tab reuses the same adapter, so the count must become the number of socials
        // and the first title must show.
        page.groupHeaderLinearLayout.socialButton.performClick();
        AppHost.runUntil("the group's socials", new Callable<Boolean>() {
            public Boolean call() {
                return page.groupAdapter.getCount() == socials.size()
                        && AppHost.texts(page.getView()).contains(socials.get(0).getAsJsonObject().get("title").getAsString());
            }
        });

        page.groupHeaderLinearLayout.membersButton.performClick();
        List<IdolMember> members = CentralRepository_.getInstance_(root).getIdolMembersByIdolGroup(group);
        // The members tab is checked right after the click, with no wait, so it fills from the
        // local repository at once.
        assertEquals(members.size(), page.groupAdapter.getCount());
        final IdolMember first = members.get(0);
        // A member missing from memberFavoriteCounts is expected to show "0".
        final String firstCount = countOf(items.getAsJsonArray("memberFavoriteCounts"), first.getId());
        AppHost.runUntil("the members with their fan counts", new Callable<Boolean>() {
            public Boolean call() {
                View row = rowNamed(page.groupMediaPtrStaggeredGridView.getRefreshableView(), first.getName());
                return row != null && firstCount.equals(((TextView) row.findViewById(R.id.favorite_count_text_view)).getText().toString());
            }
        });

        // a member's own page, from the members tab
        rowNamed(page.groupMediaPtrStaggeredGridView.getRefreshableView(), first.getName()).findViewById(R.id.profile_image_view).performClick();
        // The member's page is the same fragment class, so it is told apart by the name in its
        // header.
        final IdolFragment memberPage = shownIdolPage(root, first.getName());
        final JsonObject memberItems = get("/items/?memberid=" + first.getId() + "&count=50&contentid=" + first.getContentId());
        AppHost.runUntil("the member's photos and fan count", new Callable<Boolean>() {
            public Boolean call() {
                return memberPage.items != null && memberPage.groupAdapter.getCount() == memberItems.getAsJsonArray("items").size()
                        && memberPage.groupHeaderLinearLayout.favoriteCountTextView.getText().toString().equals(
                        root.getString(R.string.idol_header_favorite_count, memberItems.get("favoriteCount").getAsInt()));
            }
        });
        // A member's page has no members tab.
        assertEquals(View.GONE, memberPage.groupHeaderLinearLayout.membersButton.getVisibility());

        // the talk tab opens the group's talk board
        root.onBackPressed();
        // Back must return to the group's own page, checked by name, before its talk tab is
        // tapped.
        shownIdolPage(root, group.getName()).groupHeaderLinearLayout.chatButton.performClick();
        AppHost.runUntil("the talk board", new Callable<Boolean>() {
            public Boolean call() {
                return root.getSupportFragmentManager().findFragmentById(R.id.mainContainer) instanceof ChatFragment;
            }
        });
    }

    @Test
    public void mediaTabPagesToTheEndWithoutRepeatingPhotos() throws Exception {
        AppHost.signUpNewUser();
        // The raw POSTs below need the new user's session id, sent as a cookie.
        String session = CentralRepository_.getInstance_(RuntimeEnvironment.getApplication()).getSessionId();
        for (int i = 0; i < 51; i++) {
            // "+" is a form-encoded space, so the names are "Clip 0" to "Clip 50". The video URLs
            // repeat in groups of ten (PagingClip0 to PagingClip9).
            post("/items/", "name=Clip+" + i + "&groupid=5&youtubeurl=https://www.youtube.com/watch?v=PagingClip" + (i % 10), session);
        }
        // The total comes from the backend with a count far above 51 rather than being assumed. It
        // therefore includes anything else group 5 holds and whatever the backend kept of the
        // repeated URLs.
        final int total = get("/items/?groupid=5&count=1000").getAsJsonArray("items").size();

        final RootFragmentActivity_ root = AppHost.launchToMain();
        final IdolFragment page = openFromRanking(root, CentralRepository_.getInstance_(root).getIdolGroupById(5).getName());
        AppHost.runUntil("the first page of photos", new Callable<Boolean>() {
            public Boolean call() {
                return page.items != null && page.items.size() == 50;
            }
        });
        // scroll to the last photo: the next page comes; after it, scroll to the end again
        final StaggeredGridView grid = page.groupMediaPtrStaggeredGridView.getRefreshableView();
        // Reaching the last photo triggers the next page. If pages are still missing, the wait
        // below keeps polling until the total has loaded.
        scrollToEnd(page, grid);
        AppHost.runUntil("every photo of the group", new Callable<Boolean>() {
            public Boolean call() {
                return page.items.size() >= total;
            }
        });
        // A second scroll at the very end, then a full second of polling, gives any extra load
        // time to arrive before the count is checked.
        scrollToEnd(page, grid);
        final long until = System.currentTimeMillis() + 1000;
        AppHost.runUntil("a while at the end", new Callable<Boolean>() {
            public Boolean call() {
                return System.currentTimeMillis() > until;
            }
        });
        Set<Long> ids = new HashSet<Long>();
        for (Item item : page.items) {
            ids.add(item.getId());
        }
        assertEquals(total, page.items.size());
        // Comparing the id-set size with the total catches a page that was loaded twice or that
        // overlaps the one before it.
        assertEquals(total, ids.size());
    }

    /** Drags the grid up until its last photo shows. */
    private static void scrollToEnd(final IdolFragment page, final StaggeredGridView grid) throws Exception {
        // At most 20 drags. The assert after the loop fails if the end has not shown by then.
        for (int i = 0; i < 20 && grid.getLastVisiblePosition() < page.items.size(); i++) {
            AppHost.dragUp(grid);
        }
        assertTrue("the last photo shows", grid.getLastVisiblePosition() >= page.items.size());
    }

    /** Taps the group's row in the home ranking and returns the idol page it opens. */
    public static IdolFragment openFromRanking(final RootFragmentActivity_ root, final String name) throws Exception {
        // The home ranking grid is found by the pull-to-refresh library's gridview id within the
        // whole activity.
        final AdapterView<?> grid = (AdapterView<?>) root.findViewById(com.handmark.pulltorefresh.library.R.id.gridview);
        AppHost.runUntil("the ranking row of " + name, new Callable<Boolean>() {
            public Boolean call() {
                return rowNamed(grid, name) != null;
            }
        });
        View row = rowNamed(grid, name);
        int position = grid.getPositionForView(row);
        // performItemClick sends the row, position and id the way a tap would, so the grid's item
        // click listener opens the page.
        grid.performItemClick(row, position, grid.getItemIdAtPosition(position));
        return shownIdolPage(root, name);
    }

    /** The photos of the idol page's first page, once they show. */
    public static List<Item> firstPhotos(final IdolFragment page) throws Exception {
        AppHost.runUntil("the first page of photos", new Callable<Boolean>() {
            public Boolean call() {
                // 50 is the page size the first load fills.
                return page.items != null && page.items.size() == 50;
            }
        });
        return page.items;
    }

    /** Taps the photo at that position of the idol page's grid. */
    public static void tapPhoto(IdolFragment page, int position) {
        ViewGroup grid = page.groupMediaPtrStaggeredGridView.getRefreshableView();
        // The view is built fresh from the adapter with no recycled view, so a position that is
        // not laid out can still be tapped. The click goes to the listener that getView sets on
        // the photo.
        page.groupAdapter.getView(position, null, grid).findViewById(R.id.photo_image_view).performClick();
    }

    private static IdolFragment shownIdolPage(final RootFragmentActivity_ root, final String name) throws Exception {
        AppHost.runUntil("the idol page of " + name, new Callable<Boolean>() {
            public Boolean call() {
                Fragment shown = root.getSupportFragmentManager().findFragmentById(R.id.mainContainer);
                // The view must exist before the header is read, and the name must match, because
                // the container can briefly hold the previous idol page.
                return shown instanceof IdolFragment && shown.getView() != null
                        && name.equals(((IdolFragment) shown).groupHeaderLinearLayout.nameTextView.getText().toString());
            }
        });
        return (IdolFragment) root.getSupportFragmentManager().findFragmentById(R.id.mainContainer);
    }

    /** The shown row of a list or grid that holds that text. */
    private static View rowNamed(ViewGroup list, String text) {
        for (int i = 0; i < list.getChildCount(); i++) {
            // texts returns a list, so this needs one text equal to the whole string, unlike the
            // substring match on the joined list in the feed tests. Only laid-out children are
            // searched, and null means no shown row has it.
            if (AppHost.texts(list.getChildAt(i)).contains(text)) {
                return list.getChildAt(i);
            }
        }
        return null;
    }

    private static String countOf(JsonArray counts, long id) {
        for (JsonElement count : counts) {
            if (count.getAsJsonObject().get("id").getAsLong() == id) {
                // The count is returned as a string so it can be compared directly with the row's
                // TextView text.
                return count.getAsJsonObject().get("count").getAsString();
            }
        }
        return "0";
    }

    /** A form POST on the backend in that session. */
    private static void post(String path, String form, String session) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL("http://www.service.example/kactor" + path).openConnection();
        connection.setRequestMethod("POST");
        connection.setDoOutput(true);
        connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
        // The backend reads the session from the sessionid cookie, so this posts as the signed-in
        // user.
        connection.setRequestProperty("Cookie", "sessionid=" + session);
        connection.getOutputStream().write(form.getBytes("UTF-8"));
        assertEquals(200, connection.getResponseCode());
        // Reading and closing the body finishes the exchange after the 200 status has been
        // checked.
        connection.getInputStream().close();
    }

    /** A GET on the backend, as any client sees it. */
    private static JsonObject get(String path) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL("http://www.service.example/kactor" + path).openConnection();
        // There is no status check here: HttpURLConnection throws on getInputStream for error
        // responses, so the test fails there. The body must be a JSON object.
        InputStreamReader reader = new InputStreamReader(connection.getInputStream(), "UTF-8");
        try {
            return new JsonParser().parse(reader).getAsJsonObject();
        } finally {
            reader.close();
        }
    }
}
