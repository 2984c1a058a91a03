/*
 * Exercises the vote screens reached from the side menu under Robolectric: the list, a vote's page
 * with entries and heart, a new vote with a cropped cover, photo and video-link entries, the
 * writer's edit and delete, and a vote deleted after the list loaded. Set-up data is made through
 * the app's REST clients (createVote, PostRestClient_) so each test starts from a known vote; then
 * the UI is driven and the backend is read again to check the outcome. The helpers chain: openVote
 * calls openVoteList, then voteCell to click the vote's picture, then waits for the VoteFragment.
 * Every helper waits through AppHost.runUntil instead of asserting at once, because loads finish
 * asynchronously.
 */
package kr.cysavik.photoping.android.module.vote;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.app.Activity;
import android.content.DialogInterface;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.EditText;
import android.widget.TextView;

import java.util.Collections;
import java.util.concurrent.Callable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import org.springframework.core.io.FileSystemResource;
import org.springframework.web.client.HttpClientErrorException;

import kr.cysavik.photoping.android.AppHost;
import kr.cysavik.photoping.android.R;
import kr.cysavik.photoping.android.camera.ImageCropperActivity_;
import kr.cysavik.photoping.android.model.IdolGroup;
import kr.cysavik.photoping.android.model.Item;
import kr.cysavik.photoping.android.module.RootFragmentActivity_;
import kr.cysavik.photoping.android.module.idol.IdolRestClient_;
import kr.cysavik.photoping.android.module.media.IdolMediaRestClient_;
import kr.cysavik.photoping.android.module.post.PostIdolMediaActivity_;
import kr.cysavik.photoping.android.module.post.PostImagePreviewActivity_;
import kr.cysavik.photoping.android.module.post.PostJobsTest;
import kr.cysavik.photoping.android.module.post.PostRestClient_;
import kr.cysavik.photoping.android.module.post.PostSelectActivity_;
import kr.cysavik.photoping.android.module.post.PostYoutubeLinkActivity_;
import kr.cysavik.photoping.android.module.post.YoutubePostSelectActivity_;
import kr.cysavik.photoping.android.util.QueryStringBuilder;

/**
 * Votes (user-made vote groups), from the side menu's vote entry: the list, a vote's page with its
 * entries and its heart, a new vote, a new entry, the writer's edit and delete, and a vote gone
 * meanwhile.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class VoteJobsTest {

    @Test
    public void browseVotesThenOpenOneWithItsEntriesAndLikeIt() throws Exception {
        // The vote and its entry exist before the app launches, so the first load of the list
        // already includes them.
        AppHost.signUpNewUser();
        IdolGroup vote = createVote("Best stage");
        Item.Post entry = new Item.Post();
        entry.setName("My pick");
        // The entry is tied to the vote by the vote's id, sent as a string.
        entry.setGroupId(vote.getId() + "");
        entry.setYoutubeUrl("https://youtu.be/V0te0000001");
        // QueryStringBuilder turns the model into the multi-value map that the client posts as
        // form fields.
        new PostRestClient_().postItem(QueryStringBuilder.buildMultiValueMap(entry));
        final RootFragmentActivity_ root = AppHost.launchToMain();

        final VoteFragment page = openVote(root, "Best stage");
        AppHost.runUntil("the vote's entries", new Callable<Boolean>() {
            public Boolean call() {
                return AppHost.texts(page.getView()).contains("My pick");
            }
        });
        // createVote sets the description to "About " plus the name, so this checks the page shows
        // the vote's own description.
        assertTrue(AppHost.texts(page.getView()).contains("About Best stage"));

        // The heart button sits inside a VoteHeaderLinearLayout; the loop climbs parents until it
        // reaches that header, whose like field tells whether the heart's state has loaded.
        View heart = page.getView().findViewById(R.id.voteImageButton);
        ViewParent parent = heart.getParent();
        while (!(parent instanceof VoteHeaderLinearLayout)) {
            parent = parent.getParent();
        }
        final VoteHeaderLinearLayout header = (VoteHeaderLinearLayout) parent;
        // Waits until the header holds this vote's like state, so the click below starts from a
        // loaded state.
        AppHost.runUntil("the heart's state", new Callable<Boolean>() {
            public Boolean call() {
                return header.like != null;
            }
        });
        heart.performClick();
        // A new vote has no hearts, so one click by this user must make the count read "1".
        AppHost.runUntil("the heart counted", new Callable<Boolean>() {
            public Boolean call() {
                return "1".equals(((TextView) page.getView().findViewById(R.id.voteCountTextView)).getText().toString());
            }
        });
        // Confirms the heart reached the backend, not only the counter on screen.
        assertTrue(new VoteRestClient_().getLike(vote.getId()).getLike().isLiked());
    }

    @Test
    public void createVoteWithTitleTextAndCroppedPhoto() throws Exception {
        PostJobsTest.verifiedUser();
        RootFragmentActivity_ root = AppHost.launchToMain();
        openVoteList(root);
        // From the vote list the root's post button opens PostSelectActivity_, the chooser for a
        // new vote's cover.
        AppHost.tap(root, R.id.fragmentActivityRootPostButton);
        Activity chooser = AppHost.next(root, PostSelectActivity_.class);
        AppHost.tap(chooser, R.id.postAlbumButton);
        // pickFromAlbum hands the chooser the image file as the album's pick.
        PostJobsTest.pickFromAlbum(chooser, PostJobsTest.image(chooser, "cover.png"));

        Activity cropper = AppHost.next(chooser, ImageCropperActivity_.class);
        // Accepting the crop and returning its result to the chooser is what moves it on to the
        // vote form.
        AppHost.tap(cropper, R.id.lib_action_bar_use_btn);
        AppHost.returnResult(chooser, cropper);
        final PostVoteActivity_ post = AppHost.next(chooser, PostVoteActivity_.class);
        // without a title the backend's message shows, and the screen stays for another try
        AppHost.tap(post, R.id.lib_action_bar_ok_btn);
        AppHost.runUntil("the missing title's message", new Callable<Boolean>() {
            public Boolean call() {
                return "Please enter a title.".equals(ShadowToast.getTextOfLatestToast());
            }
        });
        // The form must still be open after the refusal, so the title can be typed on the same
        // screen.
        assertFalse(post.isFinishing());
        type(post, R.id.vote_title_text_view, "Summer songs");
        type(post, R.id.vote_description_text_view, "Which one wins?");
        AppHost.tap(post, R.id.lib_action_bar_ok_btn);
        // Waits for the app's own post-completed message before the list is reopened.
        PostJobsTest.confirmMessage(post.getString(R.string.text_bubble_post_completed));
        // Reopening the list and finding the cell shows the new vote reached the list.
        voteCell(openVoteList(root), "Summer songs");

        // Takes the first of up to 50 votes, which relies on the newest vote coming first in the
        // reply.
        IdolGroup created = new VoteRestClient_().getVotes(50).getIdolGroups().get(0);
        assertEquals("Summer songs", created.getName());
        assertEquals("Which one wins?", created.getDesc());
        // The stored cover must measure 1024 by 272 after the crop.
        assertEquals(1024, created.getUserCoverPhoto().getWidth());
        assertEquals(272, created.getUserCoverPhoto().getHeight());
    }

    @Test
    public void addAPhotoThenAYoutubeEntryToAVote() throws Exception {
        PostJobsTest.verifiedUser();
        IdolGroup vote = createVote("Dance cover");
        final RootFragmentActivity_ root = AppHost.launchToMain();
        // On a vote's page the post button opens YoutubePostSelectActivity_, which offers both an
        // album photo and a video link.
        final VoteFragment page = openVote(root, "Dance cover");

        AppHost.tap(root, R.id.fragmentActivityRootPostButton);
        Activity chooser = AppHost.next(root, YoutubePostSelectActivity_.class);
        AppHost.tap(chooser, R.id.post_album_button);
        PostJobsTest.pickFromAlbum(chooser, PostJobsTest.image(chooser, "entry.png"));
        Activity preview = AppHost.next(chooser, PostImagePreviewActivity_.class);
        AppHost.tap(preview, R.id.lib_action_bar_use_btn);
        PostIdolMediaActivity_ post = AppHost.next(preview, PostIdolMediaActivity_.class);
        // The star-name row must be hidden on this path; the entry's group comes from the vote
        // page instead, as the group id check below confirms.
        assertEquals(View.GONE, post.findViewById(R.id.postStarNameRelativeLayout).getVisibility());
        ((EditText) post.findViewById(R.id.postPhotoLimitedEditText)).setText("My cover");
        AppHost.tap(post, R.id.lib_action_bar_ok_btn);

        // openedItem waits for the posted entry to open and returns it, so its id can be read back
        // from the backend.
        Item entry = PostJobsTest.openedItem(root, "My cover");
        // The backend must store the entry under this vote's id.
        assertEquals(vote.getId(), new IdolMediaRestClient_().getItem(entry.getId()).getItem().getGroupId());

        // the page's bar takes entries for this vote once the page has loaded again
        root.onBackPressed();
        // Waits for the same page instance to show again with the photo entry, so the next
        // post-button tap belongs to this vote.
        AppHost.runUntil("the photo entry on the vote's page", new Callable<Boolean>() {
            public Boolean call() {
                return PostJobsTest.current(root) == page && AppHost.texts(page.getView()).contains("My cover");
            }
        });
        AppHost.tap(root, R.id.fragmentActivityRootPostButton);
        chooser = AppHost.next(root, YoutubePostSelectActivity_.class);
        // The video-link path goes through PostYoutubeLinkActivity_ and then the same
        // PostIdolMediaActivity_ form.
        AppHost.tap(chooser, R.id.post_youtube_button);
        Activity link = AppHost.next(chooser, PostYoutubeLinkActivity_.class);
        type(link, R.id.post_youtube_link, "https://www.youtube.com/watch?v=V0te0000002");
        AppHost.tap(link, R.id.post_youtube_link_ok_button);
        post = AppHost.next(link, PostIdolMediaActivity_.class);
        type(post, R.id.postPhotoLimitedEditText, "My clip");
        AppHost.tap(post, R.id.lib_action_bar_ok_btn);
        PostJobsTest.openedItem(root, "My clip");

        root.onBackPressed();
        AppHost.runUntil("both entries on the vote's page", new Callable<Boolean>() {
            public Boolean call() {
                // Requires exactly two items and one "My clip" row, so a reload that appended
                // entries twice would fail.
                return PostJobsTest.current(root) == page && page.items.size() == 2
                        && Collections.frequency(AppHost.texts(page.getView()), "My clip") == 1;
            }
        });
        // The photo entry must also show once, not duplicated by the reload.
        assertEquals(1, Collections.frequency(AppHost.texts(page.getView()), "My cover"));
    }

    @Test
    public void writerEditsThenDeletesTheVote() throws Exception {
        AppHost.signUpNewUser();
        IdolGroup vote = createVote("Old title");
        final RootFragmentActivity_ root = AppHost.launchToMain();
        final VoteFragment page = openVote(root, "Old title");

        // For the writer the edit button reopens PostVoteActivity_ with the vote's current title
        // filled in, as the assertion below checks.
        AppHost.tap(root, R.id.lib_action_bar_edit_btn);
        PostVoteActivity_ edit = AppHost.next(root, PostVoteActivity_.class);
        assertEquals("Old title", ((TextView) edit.findViewById(R.id.vote_title_text_view)).getText().toString());
        type(edit, R.id.vote_title_text_view, "New title");
        AppHost.tap(edit, R.id.lib_action_bar_ok_btn);
        // Passing the edit's result back to the root is what lets the page show the new title.
        AppHost.returnResult(root, edit);
        AppHost.runUntil("the new title on the vote's page", new Callable<Boolean>() {
            public Boolean call() {
                return AppHost.texts(page.getView()).contains("New title");
            }
        });

        AppHost.tap(root, R.id.lib_action_bar_edit_btn);
        PostVoteActivity_ delete = AppHost.next(root, PostVoteActivity_.class);
        // Delete asks for confirmation; the latest dialog's positive button gives it.
        AppHost.tap(delete, R.id.post_delete_text_view);
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppHost.returnResult(root, delete);
        // After the result returns, the app must go back to the vote list.
        AppHost.runUntil("the vote list again", new Callable<Boolean>() {
            public Boolean call() {
                return PostJobsTest.current(root) instanceof VoteListFragment;
            }
        });
        // The vote must be gone on the backend: reading it as an idol group has to fail with 404,
        // and any other status or a successful read fails the test.
        try {
            new IdolRestClient_().getIdolGroup(vote.getId());
            fail("the vote is still there");
        } catch (HttpClientErrorException e) {
            assertEquals(404, e.getStatusCode().value());
        }
    }

    @Test
    public void voteDeletedMeanwhileShowsItsPopup() throws Exception {
        AppHost.signUpNewUser();
        IdolGroup vote = createVote("Short lived");
        final RootFragmentActivity_ root = AppHost.launchToMain();
        // The cell is found while the vote still exists, then the vote is deleted behind the app,
        // so the click opens a vote the backend no longer has.
        View cell = voteCell(openVoteList(root), "Short lived");
        new VoteRestClient_().deleteVote(vote.getId());
        cell.performClick();
        // The app must show its vote error message and return to the list.
        PostJobsTest.confirmMessage(root.getString(R.string.vote_error_message));
        AppHost.runUntil("the vote list again", new Callable<Boolean>() {
            public Boolean call() {
                return PostJobsTest.current(root) instanceof VoteListFragment;
            }
        });
    }

    /** Types into the field with that id, once it shows. */
    private static void type(Activity activity, int id, String text) throws Exception {
        // Goes through AppHost.tap first, so the field is shown and has been tapped before its
        // text is replaced.
        AppHost.tap(activity, id);
        ((EditText) activity.findViewById(id)).setText(text);
    }

    /** Creates a vote through the app's own client, as the signed-in user, with a cover photo. */
    private static IdolGroup createVote(String name) throws Exception {
        IdolGroup.PostVote vote = new IdolGroup.PostVote();
        vote.setName(name);
        vote.setDesc("About " + name);
        // The cover image is posted as a Spring FileSystemResource, so the client sends it as a
        // file part of the form.
        vote.setPhoto(new FileSystemResource(PostJobsTest.image(RuntimeEnvironment.getApplication(), "vote.png")));
        // Returns the vote as the backend created it, with its id, which callers use for entries,
        // likes and deletes.
        return new VoteRestClient_().postVote(QueryStringBuilder.buildMultiValueMap(vote)).getIdolGroup();
    }

    /** Opens the side menu and its vote entry. */
    private static VoteListFragment openVoteList(final RootFragmentActivity_ root) throws Exception {
        // The side menu must be open before its vote entry can be tapped.
        AppHost.tap(root, R.id.fragmentActivityRootActionBarSideMenuButtonRelativeLayout);
        AppHost.tap(root, R.id.categoryVoteRelativeLayout);
        AppHost.runUntil("the vote list", new Callable<Boolean>() {
            public Boolean call() {
                return PostJobsTest.current(root) instanceof VoteListFragment;
            }
        });
        return (VoteListFragment) PostJobsTest.current(root);
    }

    /** The picture of the vote of that name in the list, once the list shows it. */
    private static View voteCell(final VoteListFragment list, final String name) throws Exception {
        // A one-element array lets the callable, which can only read final locals, hand the found
        // view out.
        final View[] cell = new View[1];
        AppHost.runUntil("the vote " + name + " in the list", new Callable<Boolean>() {
            public Boolean call() {
                // Only children laid out now are scanned; the wait keeps polling while the list
                // loads.
                ViewGroup grid = list.pullToRefreshStaggeredGridView.getRefreshableView();
                for (int i = 0; i < grid.getChildCount(); i++) {
                    TextView text = (TextView) grid.getChildAt(i).findViewById(R.id.technique_name_text_view);
                    if (text != null && name.equals(text.getText().toString())) {
                        // The match is on the name text, but the view returned is the cell's
                        // picture, which takes the click; if two cells share the name, the last
                        // one wins.
                        cell[0] = grid.getChildAt(i).findViewById(R.id.art_image_view);
                    }
                }
                return cell[0] != null;
            }
        });
        return cell[0];
    }

    /**
     * Opens the vote list and taps the vote of that name; its page is ready (its buttons set) once
     * its header shows.
     */
    private static VoteFragment openVote(final RootFragmentActivity_ root, final String name) throws Exception {
        voteCell(openVoteList(root), name).performClick();
        AppHost.runUntil("the vote's page", new Callable<Boolean>() {
            public Boolean call() {
                // The page counts as open when the current fragment is a VoteFragment whose texts
                // include the vote's name.
                return PostJobsTest.current(root) instanceof VoteFragment
                        && AppHost.texts(PostJobsTest.current(root).getView()).contains(name);
            }
        });
        return (VoteFragment) PostJobsTest.current(root);
    }
}
