/*
 * Checks profile screens end to end against the backend: counters, folders and favourite groups on
 * two profiles, editing my profile and my cover photo, following from a profile and from a list,
 * and the recommendation screen after start. As the order of steps shows, REST calls act as
 * whoever signed up or signed in last. So a test signs up the other user first, acts as them, then
 * signs up "me". Server state is re-read with new ProfileRestClient_ calls after each UI action.
 * pickAndCrop answers an album pick with a generated picture, checks the crop size the screen
 * asked for and confirms the cropper.
 */
package kr.cysavik.photoping.android.module.profile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;
import java.util.concurrent.Callable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import org.springframework.util.LinkedMultiValueMap;

import kr.cysavik.photoping.android.AppHost;
import kr.cysavik.photoping.android.CentralRepository;
import kr.cysavik.photoping.android.R;
import kr.cysavik.photoping.android.model.Account;
import kr.cysavik.photoping.android.model.Item;
import kr.cysavik.photoping.android.model.User;
import kr.cysavik.photoping.android.module.RootFragmentActivity_;
import kr.cysavik.photoping.android.module.idol.IdolRestClient_;
import kr.cysavik.photoping.android.module.post.PostRestClient_;
import kr.cysavik.photoping.android.util.QueryStringBuilder;

/**
 * Profiles (mine and others'), editing mine and its cover photo, following, the follow lists and
 * the recommended users after start.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class ProfileJobsTest {

    /**
     * The other user marks groups 1 and 3 as favourites and posts one item in group 1, then me
     * follows them. My profile expects 0 uploads, 0 followers, 1 following and no follow button.
     * Theirs expects 1 upload, 1 follower and a visible follow button.
     */
    @Test
    public void profilesShowHeaderCountersArtistFoldersAndFavouriteGroups() throws Exception {
        Account other = AppHost.signUpNewUser();
        LinkedMultiValueMap<String, Object> favourites = new LinkedMultiValueMap<String, Object>();
        // Both group ids go as one comma-separated value under the key "groupids".
        favourites.add("groupids", "1,3");
        new IdolRestClient_().postIdolGroupFavorites(favourites);
        postItem("Profile clip " + other.getNickname(), 1);
        Account me = AppHost.signUpNewUser();
        new ProfileRestClient_().follow(other.getId());
        RootFragmentActivity_ root = AppHost.launchToMain();

        openMyProfile(root);
        assertEquals(me.getNickname(), text(root, R.id.profileNameTextView));
        assertEquals("0", text(root, R.id.profileUploadedCountTextView));
        assertEquals("0", text(root, R.id.profileFollowerCountTextView));
        assertEquals("1", text(root, R.id.profileFollowingCountTextView));
        assertEquals(View.GONE, root.findViewById(R.id.profileFollowImageButton).getVisibility());

        AppHost.tap(root, R.id.profileFollowingRelativeLayout);
        // Tapping the other's row in my following list opens a profile, and its userId argument
        // confirms it is theirs.
        AppHost.row(root, FollowListFragment.class, other.getNickname()).performClick();
        ProfileFragment profile = AppHost.shown(root, ProfileFragment.class);
        assertEquals(other.getId(), profile.getArguments().getLong("userId"));
        // The folder named Starlight shows a count of 1, matching the single item posted to group
        // 1 above.
        View folder = AppHost.row(root, ProfileFragment.class, "Starlight");
        assertEquals("1", ((TextView) folder.findViewById(R.id.artistFolderCountTextView)).getText().toString());
        assertEquals(other.getNickname(), text(root, R.id.profileNameTextView));
        assertEquals("1", text(root, R.id.profileUploadedCountTextView));
        assertEquals("1", text(root, R.id.profileFollowerCountTextView));
        assertEquals(View.VISIBLE, root.findViewById(R.id.profileFollowImageButton).getVisibility());

        // The favourite-group list must show a row for each of the two groups marked at the start.
        AppHost.tap(root, R.id.profileFavoriteStarRelativeLayout);
        AppHost.row(root, FavoriteGroupListFragment.class, "Starlight");
        AppHost.row(root, FavoriteGroupListFragment.class, "Solar Bloom");
    }

    /**
     * My profile photo is set from the album along with a new nickname and introduction, then
     * removed. The final removal must keep the other two fields.
     */
    @Test
    public void editMyProfileChangesNicknameDescriptionAndPhotoThenRemovesThePhoto() throws Exception {
        Account me = signUpFollowingSomeone();
        RootFragmentActivity_ root = AppHost.launchToMain();
        openMyProfile(root);

        AppHost.tap(root, R.id.lib_action_bar_edit_btn);
        Activity edit = AppHost.next(root);
        // AppHost.next without a class gives back whatever was started, so the editor's type is
        // checked here.
        assertTrue(edit instanceof ProfileEditActivity_);
        AppHost.tap(edit, R.id.profile_edit_profile_image_view);
        // Dialog item 2 leads to the album pick that pickAndCrop answers, and the cropper must be
        // asked for 640 by 640.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(2);
        pickAndCrop(edit, 640, 640);
        // The "ed" prefix makes the new nickname differ from the current one.
        String nickname = "ed" + me.getNickname();
        ((EditText) edit.findViewById(R.id.profile_edit_nick_name_limited_edit_text)).setText(nickname);
        ((EditText) edit.findViewById(R.id.profile_edit_self_introduction_limited_edit_text)).setText("Edited here");
        AppHost.tap(edit, R.id.profile_edit_button);
        // The editor's result goes back to root, and the profile header must then show the new
        // nickname.
        AppHost.returnResult(root, edit);
        waitForText(root, R.id.profileNameTextView, nickname);
        assertEquals("Edited here", text(root, R.id.profileDescriptionTextView));
        User saved = new ProfileRestClient_().getUser(me.getId()).getUser();
        assertEquals(nickname, saved.getNickname());
        assertEquals("Edited here", saved.getDesc());
        assertNotNull(saved.getPhoto());

        // The profile image on the header opens the editor too.
        AppHost.tap(root, R.id.profileOptimalResolutionImageView);
        edit = AppHost.next(root);
        AppHost.tap(edit, R.id.profile_edit_profile_image_view);
        // Dialog item 0 clears the photo. After saving, the photo must be null while the nickname
        // and introduction stay as set before.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        AppHost.tap(edit, R.id.profile_edit_button);
        AppHost.returnResult(root, edit);
        saved = new ProfileRestClient_().getUser(me.getId()).getUser();
        assertNull(saved.getPhoto());
        assertEquals(nickname, saved.getNickname());
        assertEquals("Edited here", saved.getDesc());
    }

    @Test
    public void aTakenNicknameShowsTheServersMessageAndKeepsTheEditorOpen() throws Exception {
        Account me = signUpFollowingSomeone();
        RootFragmentActivity_ root = AppHost.launchToMain();
        openMyProfile(root);
        AppHost.tap(root, R.id.lib_action_bar_edit_btn);
        final Activity edit = AppHost.next(root);

        ((EditText) edit.findViewById(R.id.profile_edit_nick_name_limited_edit_text)).setText("Mina");
        AppHost.tap(edit, R.id.profile_edit_button);
        AppHost.runUntil("the server's message", new Callable<Boolean>() {
            public Boolean call() {
                return "This nickname is already taken.".equals(ShadowToast.getTextOfLatestToast());
            }
        });
        assertFalse(edit.isFinishing());
        assertEquals(me.getNickname(), new ProfileRestClient_().getUser(me.getId()).getUser().getNickname());
    }

    @Test
    public void coverPhotoIsChangedFromTheAlbumAndDeleted() throws Exception {
        final Account me = signUpFollowingSomeone();
        RootFragmentActivity_ root = AppHost.launchToMain();
        openMyProfile(root);

        // a cancelled camera capture starts no cropper
        root.findViewById(R.id.coverPhotoOptimalResolutionImageView).performClick();
        // Dialog item 1 starts the camera for a result.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        Intent camera = shadowOf(root).peekNextStartedActivityForResult().intent;
        // The camera intent is answered with RESULT_CANCELED and no data.
        shadowOf(root).receiveResult(camera, Activity.RESULT_CANCELED, null);
        assertSame(camera, shadowOf(root).peekNextStartedActivityForResult().intent);

        root.findViewById(R.id.coverPhotoOptimalResolutionImageView).performClick();
        // Dialog item 0 takes the album path, and the cropper must be asked for 1024 by 480.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        pickAndCrop(root, 1024, 480);
        // The server is polled until a cover photo exists, and its width must then be the 1024
        // that was requested.
        AppHost.runUntil("a cover photo on the server", new Callable<Boolean>() {
            public Boolean call() {
                return new ProfileRestClient_().getUser(me.getId()).getUserDetail().getCoverPhoto() != null;
            }
        });
        assertEquals(1024, new ProfileRestClient_().getUser(me.getId()).getUserDetail().getCoverPhoto().getWidth());

        root.findViewById(R.id.coverPhotoOptimalResolutionImageView).performClick();
        // Dialog item 2 deletes the cover photo, and the server is polled until it reports none.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(2);
        AppHost.runUntil("the cover photo deleted on the server", new Callable<Boolean>() {
            public Boolean call() {
                return new ProfileRestClient_().getUser(me.getId()).getUserDetail().getCoverPhoto() == null;
            }
        });
    }

    @Test
    public void followAndUnfollowFromAProfileAndFromTheFollowerList() throws Exception {
        final Account me = AppHost.signUpNewUser();
        final Account other = AppHost.signUpNewUser();
        new ProfileRestClient_().follow(me.getId());
        AppHost.signIn(me.getEmail(), "secret1");
        final RootFragmentActivity_ root = AppHost.launchToMain();
        openMyProfile(root);
        assertEquals("1", text(root, R.id.profileFollowerCountTextView));

        AppHost.tap(root, R.id.profileFollowerRelativeLayout);
        AppHost.row(root, FollowListFragment.class, other.getNickname()).performClick();
        AppHost.shown(root, ProfileFragment.class);
        waitForText(root, R.id.profileNameTextView, other.getNickname());
        AppHost.tap(root, R.id.profileFollowImageButton);
        AppHost.runUntil("me following the other", new Callable<Boolean>() {
            public Boolean call() {
                // isFollowing on the other's detail, fetched while signed in as me, tells whether
                // me follows them.
                return new ProfileRestClient_().getUser(other.getId()).getUserDetail().isFollowing();
            }
        });
        AppHost.runUntil("the followed image", new Callable<Boolean>() {
            public Boolean call() {
                // The follow button's state is read from its tag, which must hold the btn_follow
                // drawable id once following.
                return Integer.valueOf(R.drawable.btn_follow).equals(root.findViewById(R.id.profileFollowImageButton).getTag());
            }
        });
        AppHost.tap(root, R.id.profileFollowImageButton);
        AppHost.runUntil("me not following the other", new Callable<Boolean>() {
            public Boolean call() {
                return !new ProfileRestClient_().getUser(other.getId()).getUserDetail().isFollowing();
            }
        });

        // Back returns to the follower list, whose row button follows the other again.
        root.onBackPressed();
        AppHost.row(root, FollowListFragment.class, other.getNickname()).findViewById(R.id.imageButton_follow).performClick();
        AppHost.runUntil("me following the other from the list", new Callable<Boolean>() {
            public Boolean call() {
                return new ProfileRestClient_().getUser(other.getId()).getUserDetail().isFollowing();
            }
        });
        List<User> followees = new ProfileRestClient_().getFollowees(me.getId(), 50).getUsers();
        assertEquals(1, followees.size());
        assertEquals(other.getId(), followees.get(0).getId());
    }

    /**
     * A new user with no followees gets the recommendation screen after start. Following the first
     * row gives one followee. Follow-all then closes the screen, after which the followee count
     * must equal the number of rows the adapter held.
     */
    @Test
    public void recommendedUsersAfterStartAreFollowedOneThenAll() throws Exception {
        final Account me = AppHost.signUpNewUser();
        RootFragmentActivity_ root = AppHost.launchToMain();
        final Activity recommend = AppHost.next(root);
        assertTrue(recommend instanceof UserRecommendActivity_);
        final AdapterView<?> list = (AdapterView<?>) recommend.findViewById(R.id.listView);
        AppHost.runUntil("the recommended users", new Callable<Boolean>() {
            public Boolean call() {
                return list.getChildCount() > 1;
            }
        });
        list.getChildAt(0).findViewById(R.id.follow_button).performClick();
        AppHost.runUntil("the first recommended user followed", new Callable<Boolean>() {
            public Boolean call() {
                return new ProfileRestClient_().getFollowees(me.getId(), 50).getUsers().size() == 1;
            }
        });

        // The count is taken before follow-all. The user already followed is counted once, so
        // follow-all must not add them a second time.
        int shown = list.getAdapter().getCount();
        AppHost.tap(recommend, R.id.followAllButton);
        AppHost.runUntil("the recommendations closed", new Callable<Boolean>() {
            public Boolean call() {
                return recommend.isFinishing();
            }
        });
        assertEquals(shown, new ProfileRestClient_().getFollowees(me.getId(), 50).getUsers().size());
    }

    // ---- helpers -----------------------------------------------------------------------------

    /** A new user who follows another new user, so no recommendations pop up after start. */
    private static Account signUpFollowingSomeone() throws Exception {
        Account other = AppHost.signUpNewUser();
        Account me = AppHost.signUpNewUser();
        // The follow goes out as me, the user signed up last.
        new ProfileRestClient_().follow(other.getId());
        return me;
    }

    /** Posts a YouTube item in the group as the signed-in user. */
    private static void postItem(String name, long groupId) {
        Item.Post post = new Item.Post();
        post.setName(name);
        post.setGroupId(String.valueOf(groupId));
        post.setYoutubeUrl("https://www.youtube.com/watch?v=ProfileClip1");
        // No photo is set, only the YouTube URL, name and group, before the fields become a
        // multi-value map for postItem.
        new PostRestClient_().postItem(QueryStringBuilder.buildMultiValueMap(post));
    }

    /** The side menu's user row opens my profile. */
    private static ProfileFragment openMyProfile(RootFragmentActivity_ root) throws Exception {
        AppHost.tap(root, R.id.lib_action_bar_side_menu_btn_rl);
        AppHost.tap(root, R.id.categoryUserRelativeLayout);
        ProfileFragment profile = AppHost.shown(root, ProfileFragment.class);
        // The header is read only after it shows the signed-in account's nickname.
        waitForText(root, R.id.profileNameTextView, CentralRepository.account.getNickname());
        return profile;
    }

    /**
     * Answers the album picker the screen opened with a new picture, then lets the cropper crop it
     * to the size asked and hands its result back.
     */
    private static void pickAndCrop(Activity caller, int width, int height) throws Exception {
        // Taking the album intent off the queue here lets the later call see the cropper's intent.
        Intent album = shadowOf(caller).getNextStartedActivityForResult().intent;
        File picture = new File(RuntimeEnvironment.getApplication().getExternalFilesDir(null), "picked" + System.nanoTime() + ".png");
        // The picture is 1100 by 820, larger than both crop sizes asked for here. The nanoTime in
        // the name keeps files from separate calls apart.
        Bitmap bitmap = Bitmap.createBitmap(1100, 820, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.rgb(200, 40, 120));
        FileOutputStream out = new FileOutputStream(picture);
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
        shadowOf(caller).receiveResult(album, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));

        Intent crop = shadowOf(caller).getNextStartedActivityForResult().intent;
        // Missing extras read as 0 and fail these assertions.
        assertEquals(width, crop.getIntExtra("cropWidth", 0));
        assertEquals(height, crop.getIntExtra("cropHeight", 0));
        // The cropper is started from the exact intent the screen asked for. Its use button
        // confirms, and returnResult delivers the crop to the caller.
        Activity cropper = AppHost.start(crop);
        AppHost.tap(cropper, R.id.lib_action_bar_use_btn);
        AppHost.returnResult(caller, cropper);
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static void waitForText(final Activity activity, final int id, final String text) throws Exception {
        AppHost.runUntil(text + " shown", new Callable<Boolean>() {
            public Boolean call() {
                // The view may not be in the layout yet, so null counts as not shown. The whole
                // text must match.
                View view = activity.findViewById(id);
                return view != null && text.equals(((TextView) view).getText().toString());
            }
        });
    }
}
