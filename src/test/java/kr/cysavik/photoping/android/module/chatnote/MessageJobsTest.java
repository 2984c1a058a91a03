/*
 * Drives the app under Robolectric against the backend to check 1:1 messaging end to end. One test
 * sends a message with an album photo from a followed user's profile. One checks that an
 * unverified account is sent to email verification instead. One walks the inbox through opening,
 * blocking, unblocking, reporting and deleting a conversation. Each test sets up accounts, follows
 * and messages through AppHost and the REST clients before launching the main screen, then taps
 * through the UI and checks results both on screen and from the backend. The static helpers share
 * navigation to a followee's profile, confirm-dialog handling, a generated picture file and a raw
 * POST carrying a session cookie.
 */
package kr.cysavik.photoping.android.module.chatnote;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.view.View;
import android.widget.EditText;

import com.google.gson.JsonParser;

import java.io.File;
import java.io.FileOutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;
import java.util.Scanner;
import java.util.concurrent.Callable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import kr.cysavik.photoping.android.AppHost;
import kr.cysavik.photoping.android.CentralRepository_;
import kr.cysavik.photoping.android.R;
import kr.cysavik.photoping.android.model.Account;
import kr.cysavik.photoping.android.model.Message;
import kr.cysavik.photoping.android.model.MessageList;
import kr.cysavik.photoping.android.module.RootFragmentActivity_;
import kr.cysavik.photoping.android.module.popup.EmailVerifyPopupActivity_;
import kr.cysavik.photoping.android.module.profile.FollowListFragment;
import kr.cysavik.photoping.android.module.profile.ProfileFragment;
import kr.cysavik.photoping.android.module.profile.ProfileRestClient_;
import kr.cysavik.photoping.android.util.QueryStringBuilder;

/** 1:1 messages: sending one from a user's profile, and my inbox with its row actions. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class MessageJobsTest {

    @Test
    public void messageWithAPhotoIsSentFromAUsersProfile() throws Exception {
        // Order matters here: the follow below is issued after me signs up, so the test relies on
        // it running in me's session, pointed at the account created first.
        Account other = AppHost.signUpNewUser();
        Account me = AppHost.signUpNewUser();
        // Verification comes before the message button is used; the next test shows that an
        // unverified account is stopped at that button.
        AppHost.verifyEmail(me.getEmail());
        new ProfileRestClient_().follow(other.getId());
        RootFragmentActivity_ root = AppHost.launchToMain();
        openFolloweeProfile(root, other.getNickname());

        AppHost.tap(root, R.id.profileMessageImageButton);
        AppHost.shown(root, MessageFragment.class);
        // Tapped once with the text field still empty; the backend check below expects exactly one
        // sent message, so this tap must not post one.
        AppHost.tap(root, R.id.shared_comment_fragment_comment_submit_relativeLayout);
        // the form's photo row shows with the soft keyboard, which the host has not: its buttons are
        // clicked as they are
        root.findViewById(R.id.shared_comment_fragment_comment_extra_add_photo_linearlayout_wrapper).performClick();
        root.findViewById(R.id.shared_comment_fragment_comment_extra_add_photo_album_button).performClick();
        // The album button started an activity for result, and handing its own intent back with
        // RESULT_OK and a file Uri plays the user's pick in the album, which should make the
        // thumbnail show.
        shadowOf(root).receiveResult(shadowOf(root).getNextStartedActivityForResult().intent, Activity.RESULT_OK,
                new Intent().setData(Uri.fromFile(picture())));
        assertEquals(View.VISIBLE, root.findViewById(R.id.shared_comment_fragment_comment_extra_thumnail_image).getVisibility());
        ((EditText) root.findViewById(R.id.shared_comment_fragment_comment_limitededittext)).setText("Hello with a photo");
        AppHost.tap(root, R.id.shared_comment_fragment_comment_submit_relativeLayout);

        AppHost.row(root, MessageFragment.class, "Hello with a photo");
        // The backend's list of the conversation with the other user must hold exactly this one
        // message, carrying both the text and a photo.
        List<Message> sent = new ChatAndMessageRestClient_().getChats(other.getId()).getChats();
        assertEquals(1, sent.size());
        assertEquals("Hello with a photo", sent.get(0).getText());
        assertNotNull(sent.get(0).getPhoto());
        // After the send, the thumbnail frame is hidden again, so the form no longer holds the
        // picked photo.
        assertEquals(View.GONE, root.findViewById(R.id.shared_comment_fragment_comment_extra_thumnail_frameLayout).getVisibility());
    }

    @Test
    public void messageButtonAsksAnUnverifiedUserToVerifyTheEmail() throws Exception {
        Account other = AppHost.signUpNewUser();
        // A second sign-up with no verifyEmail call makes the viewer an unverified account.
        AppHost.signUpNewUser();
        new ProfileRestClient_().follow(other.getId());
        RootFragmentActivity_ root = AppHost.launchToMain();
        openFolloweeProfile(root, other.getNickname());

        AppHost.tap(root, R.id.profileMessageImageButton);
        // The tap must open the verification popup while the profile stays the current screen, so
        // no message form is reached.
        assertTrue(AppHost.next(root) instanceof EmailVerifyPopupActivity_);
        assertTrue(AppHost.current(root) instanceof ProfileFragment);
    }

    @Test
    public void inboxOpensAConversationBlocksUnblocksReportsAndDeletes() throws Exception {
        final Account me = AppHost.signUpNewUser();
        AppHost.verifyEmail(me.getEmail());
        final Account other = AppHost.signUpNewUser();
        // The chat is posted after the other user signs up and before signing back in as me, so it
        // reaches me's inbox as a message from the other user.
        Message.Post post = new Message.Post();
        post.setText("Hi from the other side");
        new ChatAndMessageRestClient_().postChat(me.getId(), QueryStringBuilder.buildMultiValueMap(post));
        AppHost.signIn(me.getEmail(), "secret1");
        new ProfileRestClient_().follow(other.getId());
        final RootFragmentActivity_ root = AppHost.launchToMain();
        // The footer's new-message mark is the first sign that the unread chat has been loaded.
        AppHost.runUntil("the message mark on the footer", new Callable<Boolean>() {
            public Boolean call() {
                return root.findViewById(R.id.fragmentActivityRootProfileNewMarkImageView).getVisibility() == View.VISIBLE;
            }
        });
        AppHost.tap(root, R.id.lib_action_bar_side_menu_btn_rl);
        AppHost.tap(root, R.id.categoryUserRelativeLayout);
        AppHost.shown(root, ProfileFragment.class);
        AppHost.runUntil("the message mark on my profile", new Callable<Boolean>() {
            public Boolean call() {
                // The mark's view can be missing while the profile is still being built, hence the
                // null check before reading its visibility.
                View mark = root.findViewById(R.id.profileMessageNewImageButton);
                return mark != null && mark.getVisibility() == View.VISIBLE;
            }
        });

        AppHost.tap(root, R.id.profileMessageNewImageButton);
        View conversation = AppHost.row(root, MessageListFragment.class, "Hi from the other side");
        // Opening the inbox must clear the footer mark.
        assertEquals(View.GONE, root.findViewById(R.id.fragmentActivityRootProfileNewMarkImageView).getVisibility());
        conversation.performClick();
        AppHost.row(root, MessageFragment.class, "Hi from the other side");
        // Back to the inbox list, where the row actions below are used.
        root.onBackPressed();

        // The edit button makes the row's block, report and delete buttons usable.
        AppHost.tap(root, R.id.lib_action_bar_edit_btn);
        AppHost.row(root, MessageListFragment.class, other.getNickname()).findViewById(R.id.chatListBlockLinearLayout).performClick();
        confirm();
        AppHost.runUntil("the conversation blocked", new Callable<Boolean>() {
            public Boolean call() {
                // get(0) is enough because the inbox holds a single conversation, the one posted
                // above.
                return inbox().get(0).isBlocked();
            }
        });
        AppHost.tap(root, R.id.lib_action_bar_edit_btn);
        // After a block, the row's button reads "unblock", so finding the row by that label also
        // checks that the UI has caught up with the backend.
        AppHost.row(root, MessageListFragment.class, root.getString(R.string.button_name_unblock))
                .findViewById(R.id.chatListBlockLinearLayout).performClick();
        confirm();
        AppHost.runUntil("the conversation unblocked", new Callable<Boolean>() {
            public Boolean call() {
                return !inbox().get(0).isBlocked();
            }
        });

        AppHost.tap(root, R.id.lib_action_bar_edit_btn);
        // Likewise, after the unblock the row is found by its "block" label again.
        AppHost.row(root, MessageListFragment.class, root.getString(R.string.button_name_block))
                .findViewById(R.id.chatListReportLinearLayout).performClick();
        confirm();
        AppHost.runUntil("the report's completion", new Callable<Boolean>() {
            public Boolean call() {
                return root.getString(R.string.util_report_complete_message).equals(ShadowToast.getTextOfLatestToast());
            }
        });

        // The row is found by the other user's nickname for the delete.
        AppHost.row(root, MessageListFragment.class, other.getNickname()).findViewById(R.id.chatListDeleteLinearLayout).performClick();
        confirm();
        AppHost.runUntil("the conversation deleted", new Callable<Boolean>() {
            public Boolean call() {
                return inbox().isEmpty();
            }
        });
        // The server-side deletion is awaited first, then the row's removal from the shown list.
        AppHost.runUntil("the row gone", new Callable<Boolean>() {
            public Boolean call() {
                return !AppHost.texts(AppHost.current(root).getView()).contains(other.getNickname());
            }
        });

        // A third account files a second report on the same user; together with the report made in
        // the app, this makes totalItemCount 2.
        AppHost.signUpNewUser();
        String reports = post("http://www.service.example/kactor/users/" + other.getId() + "/report/",
                CentralRepository_.getInstance_(root).getSessionId());
        assertEquals(2, new JsonParser().parse(reports).getAsJsonObject().get("totalItemCount").getAsInt());
    }

    // ---- helpers -----------------------------------------------------------------------------

    private static List<MessageList> inbox() {
        // The inbox as the backend lists it for the current session, which is me's by this point.
        return new ChatAndMessageRestClient_().getChatList().getChatLists();
    }

    /** My profile's following counter, then the followee's row. */
    private static void openFolloweeProfile(final RootFragmentActivity_ root, final String nickname) throws Exception {
        // Side menu, then the user category, leads to my own profile.
        AppHost.tap(root, R.id.lib_action_bar_side_menu_btn_rl);
        AppHost.tap(root, R.id.categoryUserRelativeLayout);
        AppHost.shown(root, ProfileFragment.class);
        AppHost.runUntil("my profile's header", new Callable<Boolean>() {
            public Boolean call() {
                return root.findViewById(R.id.profileFollowingRelativeLayout) != null;
            }
        });
        AppHost.tap(root, R.id.profileFollowingRelativeLayout);
        AppHost.row(root, FollowListFragment.class, nickname).performClick();
        // The nickname check is needed because my own ProfileFragment was already current, so an
        // instanceof test alone would pass before the followee's profile opens.
        AppHost.runUntil(nickname + "'s profile", new Callable<Boolean>() {
            public Boolean call() {
                return AppHost.current(root) instanceof ProfileFragment
                        && AppHost.texts(AppHost.current(root).getView()).contains(nickname);
            }
        });
    }

    /** Posts as the session's user, the way a second reporter's app would. */
    private static String post(String url, String session) throws Exception {
        // The request sends no body, only the session cookie, and any status other than 200 fails
        // the test.
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        connection.setRequestMethod("POST");
        connection.setRequestProperty("Cookie", "sessionid=" + session);
        assertEquals(200, connection.getResponseCode());
        // The "\A" delimiter makes Scanner return the whole response body as one token.
        return new Scanner(connection.getInputStream(), "UTF-8").useDelimiter("\\A").next();
    }

    /** A new picture in the device's storage, as the album hands it over. */
    private static File picture() throws Exception {
        // The nanoTime suffix gives each call a new file name in the app's external files
        // directory.
        File picture = new File(RuntimeEnvironment.getApplication().getExternalFilesDir(null), "picked" + System.nanoTime() + ".png");
        Bitmap bitmap = Bitmap.createBitmap(800, 600, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.rgb(30, 120, 200));
        FileOutputStream out = new FileOutputStream(picture);
        // PNG is lossless, so the quality value of 100 has no effect on the output.
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
        return picture;
    }

    /** Waits for the confirm dialog the tap opened and presses its positive button. */
    private static void confirm() throws Exception {
        // The wait ends only once the latest dialog is actually showing, not merely created.
        AppHost.runUntil("a confirm dialog", new Callable<Boolean>() {
            public Boolean call() {
                AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
                return dialog != null && dialog.isShowing();
            }
        });
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }
}
