/*
 * Tests the wiki flow for group 1 under Robolectric: the group's page is opened from the home
 * ranking, its wiki links are shown, a link opens in the web screen, the board language is
 * switched, and an entry is written with text and a gallery photo. Expected values are read
 * straight from the backend over HTTP and parsed with Gson (get, recentWikiId), apart from the
 * app's clients, then compared with the screens. rowWith finds a row by its texts and serves both
 * the ranking and the links list.
 */
package kr.cysavik.photoping.android.module.wiki;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

import kr.cysavik.photoping.android.AppHost;
import kr.cysavik.photoping.android.CentralRepository_;
import kr.cysavik.photoping.android.R;
import kr.cysavik.photoping.android.model.Account;
import kr.cysavik.photoping.android.model.IdolGroup;
import kr.cysavik.photoping.android.module.RootFragmentActivity_;
import kr.cysavik.photoping.android.module.post.PostImagePreviewActivity_;
import kr.cysavik.photoping.android.module.post.PostJobsTest;
import kr.cysavik.photoping.android.module.web.WebActivity_;

/**
 * The idol wiki: the links of a group from its page's header, a link opening in
 * the web screen, and a wiki entry with text and a photo in the chosen language.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h1600dp-xhdpi")
public class WikiJobsTest {

    @Test
    public void wikiLinksOpenInTheWebScreenAndAnEntryIsWrittenWithAPhoto() throws Exception {
        Account me = AppHost.signUpNewUser();
        AppHost.verifyEmail(me.getEmail());
        final RootFragmentActivity_ root = AppHost.launchToMain();
        // The group is taken from the app's central repository, so its name matches what the
        // ranking shows.
        IdolGroup group = CentralRepository_.getInstance_(root).getIdolGroupById(1);
        openFromRanking(root, group.getName());
        root.findViewById(R.id.idolHeaderWikiButton).performClick();

        // The expected links are fetched apart from the app; the wait below needs the same count
        // and the first link's name on screen.
        final JsonArray links = get("/infos/links/?groupid=1").getAsJsonArray("links");
        final String firstLink = links.get(0).getAsJsonObject().get("name").getAsString();
        AppHost.runUntil("the wiki links", () -> {
            // The shown fragment is read anew on each poll, as the wiki screen replaces the idol
            // page in mainContainer.
            Fragment shown = root.getSupportFragmentManager().findFragmentById(R.id.mainContainer);
            return shown instanceof WikiFragment && ((WikiFragment) shown).links.size() == links.size()
                    && rowWith(((WikiFragment) shown).pullToRefreshListView.getRefreshableView(), firstLink) != null;
        });
        final WikiFragment wiki = (WikiFragment) root.getSupportFragmentManager().findFragmentById(R.id.mainContainer);
        final ListView list = wiki.pullToRefreshListView.getRefreshableView();

        // a link opens in the web screen
        rowWith(list, firstLink).performClick();
        Activity web = AppHost.next(root, WebActivity_.class);
        // The web screen's WebView must load the URL the backend gives for the first link.
        assertEquals(links.get(0).getAsJsonObject().get("url").getAsString(),
                shadowOf((WebView) web.findViewById(R.id.photopingWebView)).getLastLoadedUrl());

        // the Japanese board: the write button opens the entry screen
        AppHost.tap(root, R.id.lib_action_bar_language_txt);
        // Item 1 of the language dialog must select Japanese, as the action bar text asserted next
        // confirms.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        // Switching languages reloads the links; the full count again means the reload finished.
        AppHost.runUntil("the links again", () -> wiki.links.size() == links.size());
        assertEquals(root.getString(R.string.good_tab_japanese),
                ((TextView) root.findViewById(R.id.lib_action_bar_language_txt)).getText().toString());
        // The board's content id is taken at index 1, the same index as the language item chosen;
        // its newest entry id is noted so a new entry can be detected after posting.
        long contentId = group.getContentId(1);
        long before = recentWikiId(contentId);
        root.findViewById(R.id.wikiHeaderWriteButton).performClick();
        final PostWikiActivity_ post = AppHost.next(root, PostWikiActivity_.class);

        // an empty entry is refused on the screen
        AppHost.tap(post, R.id.lib_action_bar_ok_btn);
        // The dialog must be showing and carry the app's empty-entry message; dismissing it leaves
        // the screen open for the real entry.
        AppHost.runUntil("the empty-text message", () -> ShadowAlertDialog.getLatestAlertDialog() != null
                && ShadowAlertDialog.getLatestAlertDialog().isShowing()
                && post.getString(R.string.wiki_post_empty_message).equals(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString()));
        ShadowAlertDialog.getLatestAlertDialog().dismiss();
        assertFalse(post.isFinishing());

        // a photo from the gallery, through its preview
        post.findViewById(R.id.modal_wiki_post_wiki_add_iv).performClick();
        // Item 0 of the photo dialog must start an ACTION_PICK intent; its result is fed back by
        // hand with a test image's file Uri.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        ShadowActivity.IntentForResult gallery = shadowOf(post).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_PICK, gallery.intent.getAction());
        shadowOf(post).receiveResult(gallery.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(PostJobsTest.image(post, "gallery-wiki.png"))));
        // The picked image then goes through a preview started for result, which the test launches
        // itself.
        ShadowActivity.IntentForResult previewStart = shadowOf(post).getNextStartedActivityForResult();
        final Activity preview = AppHost.start(previewStart.intent);
        assertTrue(preview instanceof PostImagePreviewActivity_);
        AppHost.tap(preview, R.id.lib_action_bar_use_btn);
        // Using the preview finishes it, and returning its result must set a drawable on the add
        // image.
        assertTrue(preview.isFinishing());
        AppHost.returnResult(post, preview);
        assertNotNull(((ImageView) post.findViewById(R.id.modal_wiki_post_wiki_add_iv)).getDrawable());

        ((EditText) post.findViewById(R.id.modal_wiki_post_wiki_description_et)).setText("Their first concert was in a small hall.");
        AppHost.tap(post, R.id.lib_action_bar_ok_btn);
        // Sending finishes the screen with RESULT_OK, and the board's newest entry id must then
        // exceed the one noted before.
        AppHost.runUntil("the entry to be sent", () -> post.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(post).getResultCode());
        assertTrue(recentWikiId(contentId) > before);
    }

    /** The newest wiki entry of that board, as the idol page's reply tells it. */
    private static long recentWikiId(long contentId) throws Exception {
        // The group id is derived as contentId / 100, so content id 101 asks for group 1; only the
        // reply's recentWikiId field is read.
        return get("/items/?groupid=" + contentId / 100 + "&count=1&contentid=" + contentId).get("recentWikiId").getAsLong();
    }

    /** Taps the group's row in the home ranking. */
    private static void openFromRanking(final RootFragmentActivity_ root, final String name) throws Exception {
        final AdapterView<?> grid = (AdapterView<?>) root.findViewById(com.handmark.pulltorefresh.library.R.id.gridview);
        AppHost.runUntil("the ranking row of " + name, () -> rowWith(grid, name) != null);
        View row = rowWith(grid, name);
        int position = grid.getPositionForView(row);
        // performItemClick is used because the ranking reacts through its item-click listener,
        // which takes the row's position and id.
        grid.performItemClick(row, position, grid.getItemIdAtPosition(position));
        // The page counts as open once its header's wiki button exists.
        AppHost.runUntil("the idol page", () -> root.findViewById(R.id.idolHeaderWikiButton) != null);
    }

    /** The shown row of a list or grid that holds that text. */
    private static View rowWith(ViewGroup list, String text) {
        // Only children laid out now are searched; the first whose texts contain the text is
        // returned, else null.
        for (int i = 0; i < list.getChildCount(); i++) {
            if (AppHost.texts(list.getChildAt(i)).contains(text)) {
                return list.getChildAt(i);
            }
        }
        return null;
    }

    /** A GET on the backend, as any client sees it. */
    private static JsonObject get(String path) throws Exception {
        // Each call opens a new connection and parses the whole reply as one JSON object; the
        // reader is closed in finally even when parsing fails.
        HttpURLConnection connection = (HttpURLConnection) new URL("http://www.service.example/kactor" + path).openConnection();
        InputStreamReader reader = new InputStreamReader(connection.getInputStream(), "UTF-8");
        try {
            return new JsonParser().parse(reader).getAsJsonObject();
        } finally {
            reader.close();
        }
    }
}
