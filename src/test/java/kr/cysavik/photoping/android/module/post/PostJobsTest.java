/*
 * Drives the posting screens through Robolectric as a signed-in user whose email is verified, then
 * fetches each posted item back through the REST clients to check what the backend stored. Each
 * test launches the shell activity and moves from screen to screen with AppHost.next and
 * AppHost.returnResult. It waits with AppHost.runUntil wherever a list or page fills in later. The
 * public static helpers at the end hold the shared steps: a new verified account, a generated
 * image file, answering the album pick, tapping list rows, choosing a group and finding the item
 * page the shell opens after a post.
 */
package kr.cysavik.photoping.android.module.post;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import java.awt.image.BufferedImage;
import java.io.File;
import java.util.concurrent.Callable;

import javax.imageio.ImageIO;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import org.springframework.core.io.FileSystemResource;
import org.springframework.web.client.HttpClientErrorException;

import com.etsy.android.grid.StaggeredGridView;

import kr.cysavik.photoping.android.AppHost;
import kr.cysavik.photoping.android.CentralRepository_;
import kr.cysavik.photoping.android.R;
import kr.cysavik.photoping.android.model.Account;
import kr.cysavik.photoping.android.model.Item;
import kr.cysavik.photoping.android.module.RootFragmentActivity_;
import kr.cysavik.photoping.android.module.media.IdolMediaFragment;
import kr.cysavik.photoping.android.module.media.IdolMediaRestClient_;
import kr.cysavik.photoping.android.util.QueryStringBuilder;

/**
 * Posting items as a user does: the footer post button, the chooser, the preview and the post
 * screen with its pickers, against the backend replacement. Its public helpers serve the howdy and
 * vote tests too.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class PostJobsTest {

    /**
     * This test takes the full album path: footer button, chooser, GIF pick, preview, then the
     * post screen. There a group, one member, a nameplate and two tags are chosen before posting.
     * The stored item is then compared field by field with the selections the post screen kept.
     */
    @Test
    public void postGifFromAlbumWithGroupMembersNameplateAndTags() throws Exception {
        verifiedUser();
        final RootFragmentActivity_ root = AppHost.launchToMain();
        AppHost.tap(root, R.id.fragmentActivityRootPostButton);
        Activity chooser = AppHost.next(root, YoutubePostSelectActivity_.class);

        AppHost.tap(chooser, R.id.post_album_button);
        // The ".gif" ending makes image write a GIF. pickFromAlbum takes the next started activity
        // and requires it to be ACTION_PICK, so it must run right after the album button tap.
        pickFromAlbum(chooser, image(chooser, "album.gif"));
        Activity preview = AppHost.next(chooser, PostImagePreviewActivity_.class);
        // The visible GIF label shows the preview recognised the picked file as a GIF.
        assertEquals(View.VISIBLE, preview.findViewById(R.id.postImagePreviewGifLabelTextView).getVisibility());
        AppHost.tap(preview, R.id.lib_action_bar_use_btn);
        // Once the preview's result is handed back, the chooser must be finishing before the post
        // screen is looked up as its next activity.
        AppHost.returnResult(chooser, preview);
        assertTrue(chooser.isFinishing());
        final PostIdolMediaActivity_ post = AppHost.next(chooser, PostIdolMediaActivity_.class);

        // A group is chosen first because the member row refuses to open without one, as the next
        // test shows.
        chooseFirstGroup(post);
        AppHost.tap(post, R.id.postMemberRelativeLayout);
        Activity members = AppHost.next(post, PostMemberSelectIdolMediaActivity_.class);
        tapRow(members, R.id.listView, 0);
        AppHost.tap(members, R.id.lib_action_bar_ok_btn);
        AppHost.returnResult(post, members);

        AppHost.tap(post, R.id.postNameplateRelativeLayout);
        final Activity nameplates = AppHost.next(post, PostNameplateSelectActivity_.class);
        // The nameplate list fills in later, and row 1 is tapped below. tapRow's own wait only
        // checks for a first child, so this wait asks for more than one child before that tap.
        AppHost.runUntil("the nameplates", new Callable<Boolean>() {
            public Boolean call() {
                return ((ListView) nameplates.findViewById(R.id.post_nameplate_select_list_view)).getChildCount() > 1;
            }
        });
        tapRow(nameplates, R.id.post_nameplate_select_list_view, 1);
        AppHost.returnResult(post, nameplates);

        AppHost.tap(post, R.id.postTagRelativeLayout);
        final Activity tags = AppHost.next(post, PostTagSelectIdolMediaActivity_.class);
        AppHost.runUntil("the group's tags", new Callable<Boolean>() {
            public Boolean call() {
                return ((ListView) tags.findViewById(R.id.lv_input_tag)).getChildCount() > 1;
            }
        });
        // Row 1 is an offered tag. Child 0 is used as an EditText for typing a new tag, so two
        // tags go out: the tapped one and "brandnew".
        tapRow(tags, R.id.lv_input_tag, 1);
        ((EditText) ((ListView) tags.findViewById(R.id.lv_input_tag)).getChildAt(0)).setText("brandnew");
        AppHost.tap(tags, R.id.lib_action_bar_ok_btn);
        AppHost.returnResult(post, tags);

        ((EditText) post.findViewById(R.id.postPhotoLimitedEditText)).setText("Album gif");
        AppHost.tap(post, R.id.lib_action_bar_ok_btn);

        // openedItem waits for the shell to show the page with the posted name and returns the
        // Item from that fragment's arguments. Its id then fetches the server's copy, so the
        // assertions check stored data, not the screen.
        Item stored = new IdolMediaRestClient_().getItem(openedItem(root, "Album gif").getId()).getItem();
        assertTrue(post.isFinishing());
        assertEquals("gif", stored.getResourceType());
        assertEquals(post.selectedIdolGroup.getId(), stored.getGroupId());
        // Members are stored as one comma-wrapped string, so one chosen member with id 7 is
        // expected as ",7,".
        assertEquals("," + post.selectedIdolMembers.get(0).getId() + ",", stored.getMembers());
        assertEquals(post.selectedNameplate.getId(), stored.getNamePlateInfo().getId());
        assertEquals(2, stored.getTagNodes().size());
        // The order the server returns tags in is not checked, so the new tag may sit in either of
        // the two positions.
        assertTrue("brandnew".equals(stored.getTagNodes().get(0).getName()) || "brandnew".equals(stored.getTagNodes().get(1).getName()));
    }

    /**
     * This test covers the order of the post screen's checks. With only a file path, OK first asks
     * for a name. Once a name is set, both the member row and OK ask for a group. After a group is
     * chosen, the photo posts with resource type "photo".
     */
    @Test
    public void postScreenAsksForANameThenAGroupThenPostsThePhoto() throws Exception {
        verifiedUser();
        final RootFragmentActivity_ root = AppHost.launchToMain();
        // The post screen is started straight from its intent with a PNG path, skipping the
        // chooser and the preview.
        PostIdolMediaActivity_ post = (PostIdolMediaActivity_) AppHost.start(PostIdolMediaActivity_.intent(root)
                .filePath(image(root, "photo.png").getPath()).get());
        AppHost.tap(post, R.id.lib_action_bar_ok_btn);
        // confirmMessage matches only a dialog that is still showing and then taps its positive
        // button. That is what lets the two identical group notices below be told apart.
        confirmMessage(post.getString(R.string.label_enter_a_name));

        ((EditText) post.findViewById(R.id.postPhotoLimitedEditText)).setText("Photo");
        AppHost.tap(post, R.id.postMemberRelativeLayout);
        confirmMessage(post.getString(R.string.notice_select_a_star_group));
        AppHost.tap(post, R.id.lib_action_bar_ok_btn);
        confirmMessage(post.getString(R.string.notice_select_a_star_group));

        chooseFirstGroup(post);
        AppHost.tap(post, R.id.lib_action_bar_ok_btn);
        assertEquals("photo", new IdolMediaRestClient_().getItem(openedItem(root, "Photo").getId()).getItem().getResourceType());
    }

    /**
     * The chooser's YouTube button closes the chooser and opens the link screen. The link typed
     * inside other words reaches the post screen as the bare URL, along with a thumbnail URL from
     * the backend.
     */
    @Test
    public void postYoutubeLinkWithTheThumbnailTheBackendGives() throws Exception {
        verifiedUser();
        final RootFragmentActivity_ root = AppHost.launchToMain();
        AppHost.tap(root, R.id.fragmentActivityRootPostButton);
        Activity chooser = AppHost.next(root, YoutubePostSelectActivity_.class);
        AppHost.tap(chooser, R.id.post_youtube_button);
        assertTrue(chooser.isFinishing());
        Activity link = AppHost.next(chooser, PostYoutubeLinkActivity_.class);
        ((EditText) link.findViewById(R.id.post_youtube_link)).setText("my fave https://www.youtube.com/watch?v=Yt0123abcde !");
        AppHost.tap(link, R.id.post_youtube_link_ok_button);

        PostIdolMediaActivity_ post = AppHost.next(link, PostIdolMediaActivity_.class);
        // The words around the link, "my fave" and " !", are dropped, and only the URL token ends
        // up in youtubeUrl.
        assertEquals("https://www.youtube.com/watch?v=Yt0123abcde", post.youtubeUrl);
        // The expected thumbnail URL carries the same video id as the link. Any change in how the
        // backend names thumbnails breaks this assertion.
        assertEquals("http://www.service.example/files/youtube-Yt0123abcde.png", post.thumbnailUrl);
        assertEquals(View.VISIBLE, post.findViewById(R.id.postPhotoYoutubeLabelTextView).getVisibility());
        chooseFirstGroup(post);
        ((EditText) post.findViewById(R.id.postPhotoLimitedEditText)).setText("Fancam");
        AppHost.tap(post, R.id.lib_action_bar_ok_btn);

        Item stored = new IdolMediaRestClient_().getItem(openedItem(root, "Fancam").getId()).getItem();
        assertEquals("youtube", stored.getResourceType());
        assertEquals("https://www.youtube.com/watch?v=Yt0123abcde", stored.getResourceUrl());
    }

    /**
     * This test covers the link screen's two refusals. Text with no URL starts nothing and leaves
     * the screen open. A URL the backend rejects shows the backend's message as a toast, and the
     * screen still stays open.
     */
    @Test
    public void youtubeLinkScreenRefusesTextWithoutUrlAndShowsTheBackendsMessage() throws Exception {
        verifiedUser();
        // The screen is started from the application context without the shell. verifiedUser has
        // already signed in, so the screen's backend call goes out as that user.
        Activity link = AppHost.start(PostYoutubeLinkActivity_.intent(RuntimeEnvironment.getApplication()).get());
        EditText text = (EditText) link.findViewById(R.id.post_youtube_link);

        text.setText("no link in here");
        AppHost.tap(link, R.id.post_youtube_link_ok_button);
        assertFalse(link.isFinishing());
        // A null from peekNextStartedActivity means the refused tap started no activity at all.
        assertEquals(null, shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity());

        text.setText("http://www.service.example/about");
        AppHost.tap(link, R.id.post_youtube_link_ok_button);
        // The second refusal is only known once the backend answers, so the toast text is polled
        // rather than read at once.
        AppHost.runUntil("the backend's message", new Callable<Boolean>() {
            public Boolean call() {
                return "This is not a YouTube video link.".equals(ShadowToast.getTextOfLatestToast());
            }
        });
        assertFalse(link.isFinishing());
    }

    /**
     * The item is posted directly through PostRestClient_ and reached through the ranking grid and
     * the group's items. It is renamed from the item page, then deleted, and a final fetch must
     * fail with 404.
     */
    @Test
    public void editThenDeleteOwnItemFromItsPage() throws Exception {
        verifiedUser();
        final RootFragmentActivity_ root = AppHost.launchToMain();
        // The group comes from the first entry of the ranks CentralRepository_ already holds, so
        // the item goes into a group the app knows.
        long groupId = CentralRepository_.getInstance_(root).getIdolGroupRanks().get(0).getGroupId();
        Item.Post data = new Item.Post();
        data.setName("Before");
        data.setGroupId(groupId + "");
        data.setPhoto(new FileSystemResource(image(root, "mine.png")));
        // buildMultiValueMap turns the Post's fields, including the FileSystemResource photo, into
        // the multi-value map that postItem sends.
        long itemId = new PostRestClient_().postItem(QueryStringBuilder.buildMultiValueMap(data)).getItem().getId();

        AppHost.runUntil("the ranking", new Callable<Boolean>() {
            public Boolean call() {
                // The grid may not be in the layout yet, so it is null-checked before the cast.
                // More than one child is needed because child 1 is clicked next.
                return root.findViewById(com.handmark.pulltorefresh.library.R.id.gridview) != null && ((StaggeredGridView) root.findViewById(com.handmark.pulltorefresh.library.R.id.gridview)).getChildCount() > 1;
            }
        });
        StaggeredGridView ranking = (StaggeredGridView) root.findViewById(com.handmark.pulltorefresh.library.R.id.gridview);
        // This clicks grid position 1 with id 0. The wait that follows is for the fragment that
        // click puts in the main container.
        ranking.performItemClick(ranking.getChildAt(1), 1, 0);
        AppHost.runUntil("the group's items", new Callable<Boolean>() {
            public Boolean call() {
                return current(root).getView().findViewById(R.id.photo_image_view) != null;
            }
        });
        current(root).getView().findViewById(R.id.photo_image_view).performClick();
        // The page opened from the group's photo must be the item posted above, matched by id.
        assertEquals(itemId, openedItem(root, "Before").getId());

        AppHost.tap(root, R.id.lib_action_bar_edit_btn);
        PostIdolMediaActivity_ edit = AppHost.next(root, PostIdolMediaActivity_.class);
        assertEquals("Before", ((EditText) edit.findViewById(R.id.postPhotoLimitedEditText)).getText().toString());
        ((EditText) edit.findViewById(R.id.postPhotoLimitedEditText)).setText("After");
        AppHost.tap(edit, R.id.lib_action_bar_ok_btn);
        // After the save, the shell shows the item page again under its new name. openedItem waits
        // for that before the server copy is read.
        openedItem(root, "After");
        assertEquals("After", new IdolMediaRestClient_().getItem(itemId).getItem().getName());

        // The edit button on the refreshed item page opens the post screen a second time, now to
        // use its delete link.
        AppHost.tap(root, R.id.lib_action_bar_edit_btn);
        final PostIdolMediaActivity_ delete = AppHost.next(root, PostIdolMediaActivity_.class);
        AppHost.tap(delete, R.id.postDeleteTextView);
        AppHost.runUntil("the post screen to close", new Callable<Boolean>() {
            public Boolean call() {
                return delete.isFinishing();
            }
        });
        // A deleted item answers 404, which Spring's RestTemplate raises as
        // HttpClientErrorException. fail covers the case where the fetch still succeeds.
        try {
            new IdolMediaRestClient_().getItem(itemId);
            fail("the item is still there");
        } catch (HttpClientErrorException e) {
            assertEquals(404, e.getStatusCode().value());
        }
    }

    @Test
    public void editOwnHowdyItemOpenedOutsideTheBoard() throws Exception {
        verifiedUser();
        RootFragmentActivity_ root = AppHost.launchToMain();
        Item.Post data = new Item.Post();
        data.setName("Hello");
        // The group id 1000000 is sent here as text and read back as a long at the end. The edit
        // must leave it unchanged.
        data.setGroupId("1000000");
        data.setPhoto(new FileSystemResource(image(root, "howdy.png")));
        long itemId = new PostRestClient_().postItem(QueryStringBuilder.buildMultiValueMap(data)).getItem().getId();
        Item item = new IdolMediaRestClient_().getItem(itemId).getItem();

        // as the item page opened from a profile or a feed starts it: no howdy flag
        final PostIdolMediaActivity_ edit = (PostIdolMediaActivity_) AppHost.start(PostIdolMediaActivity_.intent(root)
                .item(item).groupId(item.getGroupId()).get());
        ((EditText) edit.findViewById(R.id.postPhotoLimitedEditText)).setText("Hello again");
        // The test waits for the post screen to finish before reading the server's copy, so the
        // fetch sees the saved name.
        AppHost.tap(edit, R.id.lib_action_bar_ok_btn);
        AppHost.runUntil("the post screen to close", new Callable<Boolean>() {
            public Boolean call() {
                return edit.isFinishing();
            }
        });
        Item stored = new IdolMediaRestClient_().getItem(itemId).getItem();
        assertEquals("Hello again", stored.getName());
        assertEquals(1000000L, stored.getGroupId());
    }

    /** Waits for a dialog with that message and taps its confirm button. */
    public static void confirmMessage(final String message) throws Exception {
        AppHost.runUntil("the message " + message, new Callable<Boolean>() {
            public Boolean call() {
                AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
                // getMessage gives a CharSequence, hence the toString before equals. A missing or
                // dismissed dialog never matches.
                return dialog != null && dialog.isShowing() && message.equals(shadowOf(dialog).getMessage().toString());
            }
        });
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    /**
     * Opens the group picker from the post screen, taps its first row and returns the result,
     * which sets post.selectedIdolGroup as the first test expects. The picker's list uses the id
     * lv_input_tag, the same id as the tag picker.
     */
    public static void chooseFirstGroup(PostIdolMediaActivity_ post) throws Exception {
        AppHost.tap(post, R.id.postStarNameRelativeLayout);
        Activity groups = AppHost.next(post, PostGroupSelectIdolMediaActivity_.class);
        tapRow(groups, R.id.lv_input_tag, 0);
        AppHost.returnResult(post, groups);
    }

    /** Waits until the shell shows an item page with that text, and gives its item. */
    public static Item openedItem(final RootFragmentActivity_ root, final String text) throws Exception {
        AppHost.runUntil("the item page showing " + text, new Callable<Boolean>() {
            public Boolean call() {
                // Both checks are needed: the current fragment must be an item page, and its texts
                // must contain the given text, so an earlier item page with other text does not
                // match.
                return current(root) instanceof IdolMediaFragment && AppHost.texts(current(root).getView()).contains(text);
            }
        });
        // The Item comes from the fragment's "item" argument, not from the server.
        return current(root).getArguments().getParcelable("item");
    }

    /**
     * A new user whose email is verified through the link the backend mailed, signed in again so
     * the device knows it (with AppHost.signUpNewUser's password).
     */
    public static Account verifiedUser() throws Exception {
        // The account returned is the one signIn gives back after verification, not the one from
        // sign-up.
        Account account = AppHost.signUpNewUser();
        AppHost.verifyEmail(account.getEmail());
        return AppHost.signIn(account.getEmail(), "secret1");
    }

    /** A small PNG or GIF (by the name's ending) in the app's external files, as the album holds it. */
    public static File image(Context context, String name) throws Exception {
        // An existing file of the same name in that directory is overwritten.
        File file = new File(context.getExternalFilesDir(null), name);
        // The format name is whatever follows the last dot, so "album.gif" writes a GIF and
        // "photo.png" writes a PNG. A name with no dot passes the whole name as the format name.
        ImageIO.write(new BufferedImage(64, 48, BufferedImage.TYPE_INT_RGB), name.substring(name.lastIndexOf('.') + 1), file);
        return file;
    }

    /** Answers the album picker the chooser opened with the file. */
    public static void pickFromAlbum(Activity chooser, File file) {
        // getNextStartedActivity removes the intent from the queue. It must be the pick intent, so
        // no other activity may start between the album tap and this call.
        Intent pick = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        // The chosen file is handed back as a file Uri in the result's data, with RESULT_OK.
        shadowOf(chooser).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));
    }

    /**
     * The wait only ensures a first child. Callers tapping a later position wait for enough rows
     * first, as the nameplate and tag steps do, since getChildAt gives null past the last child.
     */
    public static void tapRow(Activity activity, int listId, int position) throws Exception {
        final ListView list = (ListView) activity.findViewById(listId);
        AppHost.runUntil("row " + position, new Callable<Boolean>() {
            public Boolean call() {
                return list.getChildCount() > 0;
            }
        });
        list.getChildAt(position).performClick();
    }

    /**
     * Returns whatever fragment occupies mainContainer, the slot that openedItem and the item-page
     * steps inspect.
     */
    public static Fragment current(RootFragmentActivity_ root) {
        return root.getSupportFragmentManager().findFragmentById(R.id.mainContainer);
    }
}
