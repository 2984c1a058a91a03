/*
 * Drives the idol talk board under Robolectric against the backend in four tests. The first seeds
 * 35 talks from another account, then pages, posts with a photo, replies, likes, deletes and
 * reports from a verified account. The second checks the input's login and email gates, and that
 * blank text posts nothing. The third opens a board from a notification link. The fourth checks
 * that a Korean-locale device lands on the Korean board. Setup goes straight to the backend with
 * form POSTs and GETs carrying a session cookie that session() captures right after each sign-up,
 * while UI steps find rows by their visible text in the board's grid. Checks pair what the screen
 * shows with what the backend lists, paging the talks listing by its next cursor.
 */
package kr.cysavik.photoping.android.module.chatnote;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import kr.cysavik.photoping.android.AppHost;
import kr.cysavik.photoping.android.CentralRepository;
import kr.cysavik.photoping.android.CentralRepository_;
import kr.cysavik.photoping.android.R;
import kr.cysavik.photoping.android.model.Account;
import kr.cysavik.photoping.android.model.IdolGroup;
import kr.cysavik.photoping.android.model.IdolMember;
import kr.cysavik.photoping.android.module.NotiActivity;
import kr.cysavik.photoping.android.module.RootFragmentActivity_;
import kr.cysavik.photoping.android.module.popup.EmailVerifyPopupActivity_;
import kr.cysavik.photoping.android.module.popup.LoginPopupActivity_;
import kr.cysavik.photoping.android.module.post.PostJobsTest;

/**
 * The talk board of an idol: read with paging, post text with a photo and a
 * reply target, like and unlike, delete one's own talk, report another's.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h1600dp-xhdpi")
public class TalkJobsTest {

    /** The board of group 2 in the fourth language of the picker. */
    private static final int LANGUAGE = 3;

    @Test
    public void talkBoardPagesPostsRepliesLikesDeletesAndReports() throws Exception {
        Account other = AppHost.signUpNewUser();
        // Captured right after this sign-up, because each later sign-up replaces the repository's
        // current session.
        String otherSession = session();
        IdolGroup moonwave = new IdolGroup(2);
        // LANGUAGE serves both as the board's content-id index here and as the picker item chosen
        // in openTalkBoard; the test relies on the two matching.
        long board = moonwave.getContentId(LANGUAGE);
        // Thirty-five talks are expected to span more than one page, since talk 0 only appears
        // after scrolling; talk 34 is the newest.
        for (int i = 0; i < 35; i++) {
            post("/talks/", "contentid=" + board + "&text=" + URLEncoder.encode("Moonwave talk " + i, "UTF-8"), otherSession);
        }
        AppHost.signUpNewUser();
        // This second account's session files the extra report at the end of the test.
        String reporterSession = session();
        Account me = AppHost.signUpNewUser();
        AppHost.verifyEmail(me.getEmail());
        final RootFragmentActivity_ root = AppHost.launchToMain();
        final ChatFragment chat = openTalkBoard(root, CentralRepository_.getInstance_(root).getIdolGroupById(2).getName());
        // The talk list is the pull-to-refresh library's grid view inside the chat fragment.
        final ViewGroup list = (ViewGroup) chat.getView().findViewById(com.handmark.pulltorefresh.library.R.id.gridview);

        // read: the newest page first, the older talks when scrolled to the end
        AppHost.runUntil("the newest talks", () -> rowWith(list, "Moonwave talk 34") != null);
        // rowWith only sees rows that are laid out, so the older page is checked through the
        // fragment's loaded chats instead.
        scrollToEnd(list);
        AppHost.runUntil("the older talks", () -> textOfChats(chat).contains("Moonwave talk 0"));

        // post a text with a photo from the gallery
        chat.getView().findViewById(R.id.shared_comment_fragment_comment_extra_add_photo_album_button).performClick();
        ShadowActivity.IntentForResult gallery = shadowOf(root).getNextStartedActivityForResult();
        // Answering the gallery's result intent with a file Uri plays the photo pick before the
        // send.
        shadowOf(root).receiveResult(gallery.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(PostJobsTest.image(root, "gallery-talk.png"))));
        send(chat, "Hello from the gallery");
        // The photo view on my row becomes visible only once the uploaded talk is listed with its
        // photo.
        AppHost.runUntil("my talk with its photo", () -> {
            View row = rowWith(list, "Hello from the gallery");
            return row != null && row.findViewById(R.id.message_my_chat_item_attached_photo_image_view).getVisibility() == View.VISIBLE;
        });
        JsonObject mine = talk(board, "Hello from the gallery");
        assertTrue(mine.has("photo") && !mine.get("photo").isJsonNull());

        // reply to the other user's talk
        rowWith(list, "Moonwave talk 34").findViewById(R.id.message_other_chat_item_reply_image).performClick();
        // The reply icon tapped above sets the reply target for this send.
        send(chat, "Replying to you");
        AppHost.runUntil("my reply", () -> rowWith(list, "Replying to you") != null);
        // The backend records the replied-to user as receiverNickname.
        assertEquals(other.getNickname(), talk(board, "Replying to you").get("receiverNickname").getAsString());

        // like, then unlike, the other user's talk
        final long liked = talk(board, "Moonwave talk 34").get("id").getAsLong();
        likeButton(list, "Moonwave talk 34").performClick();
        // The like counter is read as text: "1" after the like, then "0" after the unlike, each
        // matched against the backend's likeCount.
        AppHost.runUntil("the like", () -> "1".equals(likeButton(list, "Moonwave talk 34").getText().toString()));
        assertEquals(1, talk(board, "Moonwave talk 34").get("likeCount").getAsInt());
        likeButton(list, "Moonwave talk 34").performClick();
        AppHost.runUntil("the unlike", () -> "0".equals(likeButton(list, "Moonwave talk 34").getText().toString()));
        assertEquals(0, talk(board, "Moonwave talk 34").get("likeCount").getAsInt());

        // delete my talk after confirming
        rowWith(list, "Hello from the gallery").findViewById(R.id.message_my_chat_item_delete_image).performClick();
        // Deleting asks for confirmation first, so nothing is removed until the positive button is
        // pressed.
        confirm();
        // My talk must be gone while my reply stays, which shows the list was updated rather than
        // just cleared.
        AppHost.runUntil("my talk gone", () -> rowWith(list, "Hello from the gallery") == null && rowWith(list, "Replying to you") != null);
        assertEquals(null, talk(board, "Hello from the gallery"));

        // report the other user's talk after confirming: a third user's report then makes two
        rowWith(list, "Moonwave talk 34").findViewById(R.id.message_other_chat_item_report_image).performClick();
        confirm();
        AppHost.runUntil("the report", () -> root.getString(R.string.util_report_complete_message).equals(ShadowToast.getTextOfLatestToast()));
        // The talk's id, kept in liked, is the report target; the reporter's POST returns the
        // count including the app's report, so 2 is expected.
        assertEquals(2, post("/talks/" + liked + "/report/", "", reporterSession).get("totalItemCount").getAsInt());
    }

    @Test
    public void talkInputNeedsLoginAndAVerifiedEmailAndBlankTextIsNotSent() throws Exception {
        long board = new IdolGroup(2).getContentId(LANGUAGE);
        RootFragmentActivity_ root = AppHost.launchToMain();
        CentralRepository repository = CentralRepository_.getInstance_(root);
        // The dummy field covers the real input while writing is gated; tapping it opens the
        // gate's popup.
        View input = openTalkBoard(root, repository.getIdolGroupById(2).getName()).getView().findViewById(R.id.shared_comment_fragment_comment_dummy_edittext);
        assertEquals(View.VISIBLE, input.getVisibility());
        input.performClick();
        assertTrue(AppHost.next(root) instanceof LoginPopupActivity_);

        Account me = AppHost.signUpNewUser();
        // The board is opened again from a fresh launch after the sign-up, now with an account
        // that has not been verified.
        root = relaunch();
        input = openTalkBoard(root, repository.getIdolGroupById(2).getName()).getView().findViewById(R.id.shared_comment_fragment_comment_dummy_edittext);
        assertEquals(View.VISIBLE, input.getVisibility());
        input.performClick();
        AppHost.next(root, EmailVerifyPopupActivity_.class);

        AppHost.verifyEmail(me.getEmail());
        root = relaunch();
        final ChatFragment chat = openTalkBoard(root, repository.getIdolGroupById(2).getName());
        // Once verified, the dummy cover is hidden and the real input is usable.
        assertEquals(View.GONE, chat.getView().findViewById(R.id.shared_comment_fragment_comment_dummy_edittext).getVisibility());
        int before = talkCount(board);
        // Blank text is sent; with no screen change to wait for, a one-second wall-clock wait
        // gives any post time to land before the count is compared.
        send(chat, "");
        final long until = System.currentTimeMillis() + 1000;
        AppHost.runUntil("a moment", () -> System.currentTimeMillis() > until);
        assertEquals(before, talkCount(board));
    }

    @Test
    public void talkLinkOfANotificationOpensTheBoardOfItsMemberAndLanguage() throws Exception {
        AppHost.signUpNewUser();
        // Member 201's board in language index 2, posted to in the new account's session.
        long board = new IdolMember(201).getContentId(2);
        post("/talks/", "contentid=" + board + "&text=" + URLEncoder.encode("On Taeo's board", "UTF-8"), session());
        Activity start = AppHost.launchToMain();

        // The notification carries the app's talk link with the board's id as its "uri" extra.
        Intent notification = new Intent(start, NotiActivity.class).putExtra("uri", "kactorphotoping://talk/" + board);
        final RootFragmentActivity_ root = AppHost.next(AppHost.start(notification), RootFragmentActivity_.class);
        // The board counts as open only when the shown chat lists the talk posted above.
        AppHost.runUntil("the member's talk board", () -> shownChat(root) != null
                && rowWith((ViewGroup) shownChat(root).getView().findViewById(com.handmark.pulltorefresh.library.R.id.gridview), "On Taeo's board") != null);
    }

    /** Starts the app again from its launcher, the screens the last run opened left behind. */
    private static RootFragmentActivity_ relaunch() throws Exception {
        // getNextStartedActivity pops one queued intent each call, so this loop empties the queue
        // the previous run left and later checks see only the new launch's intents.
        while (shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity() != null) {
            // dropped
        }
        return AppHost.launchToMain();
    }

    /**
     * Sums the talks over every page, following the next cursor until a page has none, as an
     * anonymous GET with no session.
     */
    private static int talkCount(long board) throws Exception {
        int count = 0;
        String next = null;
        do {
            JsonObject page = get("/talks/?contentid=" + board + (next == null ? "" : "&next=" + next), null);
            count += page.getAsJsonArray("talks").size();
            next = page.has("next") ? page.get("next").getAsString() : null;
        } while (next != null);
        return count;
    }

    private static TextView likeButton(ViewGroup list, String text) {
        // The same like view id is looked up on other users' rows too; it throws if no shown row
        // holds the text.
        return (TextView) rowWith(list, text).findViewById(R.id.message_my_chat_item_like_textview);
    }

    /** Types the text into the talk input and taps send. */
    private static void send(ChatFragment chat, String text) {
        ((EditText) chat.getView().findViewById(R.id.shared_comment_fragment_comment_limitededittext)).setText(text);
        // Sending is a tap on the submit layout after setText; nothing here checks whether the
        // text was blank.
        chat.getView().findViewById(R.id.shared_comment_fragment_comment_submit_relativeLayout).performClick();
    }

    /** Taps the confirm button of the dialog on the screen. */
    private static void confirm() throws Exception {
        // The wait ends only once the latest dialog exists and is showing; then its positive
        // button is pressed.
        AppHost.runUntil("the confirm dialog", () -> ShadowAlertDialog.getLatestAlertDialog() != null
                && ShadowAlertDialog.getLatestAlertDialog().isShowing());
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    @Test
    @Config(qualifiers = "ko-rKR-w360dp-h1600dp-xhdpi")
    public void aKoreanDeviceOpensTheKoreanBoard() throws Exception {
        AppHost.signUpNewUser();
        // Content-id index 0 is posted to, and the board is opened without the picker, so the
        // device locale alone must choose this board.
        post("/talks/", "contentid=" + new IdolGroup(2).getContentId(0) + "&text=" + URLEncoder.encode("On the Korean board", "UTF-8"), session());
        RootFragmentActivity_ root = AppHost.launchToMain();
        final ChatFragment chat = openTalkBoardInDeviceLanguage(root, CentralRepository_.getInstance_(root).getIdolGroupById(2).getName());
        AppHost.runUntil("the Korean board", () -> textOfChats(chat).contains("On the Korean board"));
        // The action bar's language label must read Korean.
        assertEquals(root.getString(R.string.monoping_common_language_korean),
                ((TextView) root.findViewById(R.id.lib_action_bar_language_txt)).getText().toString());
    }

    private static String textOfChats(ChatFragment chat) {
        // Joins the text of every chat the fragment holds, newline-separated, so contains() also
        // finds talks scrolled off screen.
        StringBuilder texts = new StringBuilder();
        for (kr.cysavik.photoping.android.model.ChatAndMessage talk : chat.chats) {
            texts.append(talk.getText()).append('\n');
        }
        return texts.toString();
    }

    /** Opens the group's talk board, then the board of another language from the action bar's picker. */
    private static ChatFragment openTalkBoard(final RootFragmentActivity_ root, final String name) throws Exception {
        openTalkBoardInDeviceLanguage(root, name);
        // The language picker is a list dialog whose item LANGUAGE is clicked.
        AppHost.tap(root, R.id.lib_action_bar_language_txt);
        AlertDialog picker = ShadowAlertDialog.getLatestAlertDialog();
        shadowOf(picker).clickOnItem(LANGUAGE);
        // Returns null if the chosen board is not yet the fragment shown in the main container.
        return shownChat(root);
    }

    /** Taps the group's row in the home ranking, then the talk tab of its page. */
    private static ChatFragment openTalkBoardInDeviceLanguage(final RootFragmentActivity_ root, final String name) throws Exception {
        // On the home screen, the same grid id holds the ranking.
        final AdapterView<?> grid = (AdapterView<?>) root.findViewById(com.handmark.pulltorefresh.library.R.id.gridview);
        AppHost.runUntil("the ranking row of " + name, () -> rowWith(grid, name) != null);
        View row = rowWith(grid, name);
        int position = grid.getPositionForView(row);
        // performItemClick passes the row, its position and its id, the same arguments a real tap
        // would give the item-click listener.
        grid.performItemClick(row, position, grid.getItemIdAtPosition(position));
        AppHost.runUntil("the idol page", () -> root.findViewById(R.id.idolHeaderChatButton) != null);
        root.findViewById(R.id.idolHeaderChatButton).performClick();
        AppHost.runUntil("the talk board", () -> shownChat(root) != null);
        return shownChat(root);
    }

    private static ChatFragment shownChat(RootFragmentActivity_ root) {
        // Only a ChatFragment whose view exists counts, so callers can read getView() without a
        // null view.
        Fragment shown = root.getSupportFragmentManager().findFragmentById(R.id.mainContainer);
        return shown instanceof ChatFragment && shown.getView() != null ? (ChatFragment) shown : null;
    }

    /** Drags the list up until its last row shows. */
    private static void scrollToEnd(final ViewGroup list) throws Exception {
        AdapterView<?> adapterView = (AdapterView<?>) list;
        // Stops after 20 drags or once the last item is visible; for example, with 30 items it
        // stops when position 29 shows.
        for (int i = 0; i < 20 && adapterView.getLastVisiblePosition() < adapterView.getCount() - 1; i++) {
            AppHost.dragUp(list);
        }
    }

    /** The shown row of a list that holds that text. */
    private static View rowWith(ViewGroup list, String text) {
        // Walks only the laid-out children, so rows scrolled away return null.
        for (int i = 0; i < list.getChildCount(); i++) {
            if (AppHost.texts(list.getChildAt(i)).contains(text)) {
                return list.getChildAt(i);
            }
        }
        return null;
    }

    /** The talk of that board with that text, as the backend lists it, or null. */
    private static JsonObject talk(long board, String text) throws Exception {
        // Uses the current session and pages by the next cursor, returning the first talk whose
        // text matches exactly, or null after the last page.
        String next = null;
        do {
            JsonObject page = get("/talks/?contentid=" + board + (next == null ? "" : "&next=" + next), session());
            for (JsonElement talk : page.getAsJsonArray("talks")) {
                if (text.equals(talk.getAsJsonObject().get("text").getAsString())) {
                    return talk.getAsJsonObject();
                }
            }
            next = page.has("next") ? page.get("next").getAsString() : null;
        } while (next != null);
        return null;
    }

    private static String session() {
        // The current session of the app's repository, which belongs to the account signed up or
        // in most recently.
        return CentralRepository_.getInstance_(RuntimeEnvironment.getApplication()).getSessionId();
    }

    /** A form POST on the backend in that session. */
    private static JsonObject post(String path, String form, String session) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL("http://www.service.example/kactor" + path).openConnection();
        connection.setRequestMethod("POST");
        // setDoOutput is required before writing the form body to the request.
        connection.setDoOutput(true);
        connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
        connection.setRequestProperty("Cookie", "sessionid=" + session);
        // The form must already be URL-encoded; callers encode each text with URLEncoder.
        connection.getOutputStream().write(form.getBytes("UTF-8"));
        return read(connection);
    }

    /** A GET on the backend, in that session when there is one. */
    private static JsonObject get(String path, String session) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL("http://www.service.example/kactor" + path).openConnection();
        // Without a session, no cookie is sent and the request is anonymous.
        if (session != null) {
            connection.setRequestProperty("Cookie", "sessionid=" + session);
        }
        return read(connection);
    }

    private static JsonObject read(HttpURLConnection connection) throws Exception {
        // Any status other than 200 fails the test before the body is parsed, and the reader is
        // closed even if parsing throws.
        assertEquals(200, connection.getResponseCode());
        InputStreamReader reader = new InputStreamReader(connection.getInputStream(), "UTF-8");
        try {
            return new JsonParser().parse(reader).getAsJsonObject();
        } finally {
            reader.close();
        }
    }
}
