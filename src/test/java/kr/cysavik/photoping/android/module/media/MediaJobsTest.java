/*
 * Drives item screens end to end against the backend, through the generated REST clients and the
 * raw http helper. Each test first posts content as one new user, then signs up another user (or
 * clears the account) and launches the main activity, so the app views that content as someone
 * else's. Navigation goes through the popular tab via popularRow and openFromPopular. Every wait
 * is an AppHost.runUntil poll whose Callable may also act, for example by scrolling, before it
 * checks. The public static helpers are used by other job tests too, so their wait conditions
 * matter beyond this class.
 */
package kr.cysavik.photoping.android.module.media;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.handmark.pulltorefresh.library.PullToRefreshBase;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

import javax.imageio.ImageIO;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import org.springframework.core.io.FileSystemResource;
import org.springframework.util.LinkedMultiValueMap;

import pl.droidsonroids.gif.GifDrawable;

import kr.cysavik.photoping.android.AppHost;
import kr.cysavik.photoping.android.CentralRepository;
import kr.cysavik.photoping.android.CentralRepository_;
import kr.cysavik.photoping.android.R;
import kr.cysavik.photoping.android.io.SimpleInternalStorage;
import kr.cysavik.photoping.android.model.Account;
import kr.cysavik.photoping.android.model.Comment;
import kr.cysavik.photoping.android.model.Item;
import kr.cysavik.photoping.android.model.PopularItem;
import kr.cysavik.photoping.android.module.RootFragmentActivity_;
import kr.cysavik.photoping.android.module.profile.ProfileFragment;
import kr.cysavik.photoping.android.module.ads.AdmobPopupActivity_;
import kr.cysavik.photoping.android.module.idol.IdolFragment;
import kr.cysavik.photoping.android.module.idol.IdolJobsTest;
import kr.cysavik.photoping.android.module.popup.EmailVerifyPopupActivity_;
import kr.cysavik.photoping.android.module.popup.LoginPopupActivity_;
import kr.cysavik.photoping.android.module.post.PostRestClient_;
import kr.cysavik.photoping.android.widget.GenericBaseAdapter;

/**
 * Items as a user meets them: an item's detail opened from the popular tab (photo, GIF
 * and YouTube, with its comments), liking it and seeing who liked it, commenting, reporting, and
 * the full-screen viewer over a user's uploaded items. The helpers below serve the other job tests
 * too (lists, popular, share, social).
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class MediaJobsTest {

    @Test
    public void viewPhotoItemWithDetailsAndPagedComments() throws Exception {
        // 55 comments span two pages: the first wait expects 50 loaded, and scrolling must bring
        // in the other 5.
        Item posted = postItem("photo", 55);
        AppHost.signUpNewUser();
        final RootFragmentActivity_ root = AppHost.launchToMain();

        final IdolMediaFragment fragment = openFromPopular(root, posted.getName());
        List<String> shown = AppHost.texts(root.getWindow().getDecorView());
        // Each string comes from postItem or the server: name, description, member, tag, like
        // count "x0", the writer's nickname and the comment count "55".
        for (String text : new String[] {posted.getName(), "Pink candles", "Hana", "stage", "x0", posted.getWriter().getNickname(), "55"}) {
            assertTrue(shown + " lacks " + text, shown.contains(text));
        }
        assertEquals(View.VISIBLE, root.findViewById(R.id.idolMediaPopularSelectedRelativeLayout).getVisibility());
        // The nameplate's background is set later, so the check waits for it to become a
        // BitmapDrawable.
        AppHost.runUntil("the nameplate", new Callable<Boolean>() {
            public Boolean call() {
                return root.findViewById(R.id.nameplateRelativeLayout).getBackground() instanceof BitmapDrawable;
            }
        });
        // the title, in the default plate's colour, reads on the plate
        View backdrop = (View) root.findViewById(R.id.idolMediaTitleTextView).getParent();
        // Climbs from the title's parent to the first ancestor with a background; the assert needs
        // that ancestor to be the nameplate itself, so no backdrop in between covers it.
        while (backdrop.getBackground() == null) {
            backdrop = (View) backdrop.getParent();
        }
        assertEquals(root.findViewById(R.id.nameplateRelativeLayout), backdrop);

        // The list is resolved once, from the inner view of the pull-to-refresh wrapper.
        final ListView list = commentList(root);
        AppHost.runUntil("the first comment page", new Callable<Boolean>() {
            public Boolean call() {
                return fragment.comments.size() == 50;
            }
        });
        // Each poll scrolls toward the last row, which makes the fragment request the next page,
        // until all 55 are held.
        AppHost.runUntil("the second comment page", new Callable<Boolean>() {
            public Boolean call() {
                list.smoothScrollToPosition(list.getCount() - 1);
                return fragment.comments.size() == 55;
            }
        });
        // setSelection jumps to the end so that the row of "comment 1" is attached; childShowing
        // sees only attached rows.
        AppHost.runUntil("the oldest comment at the end of the list", new Callable<Boolean>() {
            public Boolean call() {
                list.setSelection(list.getCount() - 1);
                return childShowing(list, "comment 1") != null;
            }
        });

        // The member text "Hana" inside the detail's header links to that member's page.
        viewWithText(header(root), "Hana").performClick();
        AppHost.runUntil("Hana's page", new Callable<Boolean>() {
            public Boolean call() {
                return current(root) instanceof IdolFragment && AppHost.texts(root.getWindow().getDecorView()).contains("Hana");
            }
        });
    }

    @Test
    public void viewGifAndYoutubeItems() throws Exception {
        Item gif = postItem("gif", 3);
        Item youtube = postItem("youtube", 3);
        AppHost.signUpNewUser();
        final RootFragmentActivity_ root = AppHost.launchToMain();

        // A GIF item shows in the GIF view with a GifDrawable background, while the still-image
        // view is GONE.
        openFromPopular(root, gif.getName());
        AppHost.runUntil("the GIF playing in the detail", new Callable<Boolean>() {
            public Boolean call() {
                View view = root.findViewById(R.id.contentGifImageView);
                return view.getVisibility() == View.VISIBLE && view.getBackground() instanceof GifDrawable;
            }
        });
        assertEquals(View.GONE, root.findViewById(R.id.contentOptimalResoultionImageView).getVisibility());

        // Opening the second item through the popular tab replaces the GIF detail as the current
        // fragment.
        final IdolMediaFragment detail = openFromPopular(root, youtube.getName());
        assertEquals(View.VISIBLE, root.findViewById(R.id.youtubeFrameLayout).getVisibility());
        // The same condition is reused after the profile round trip; it needs the current fragment
        // to be this very detail instance, its player fragment added, and the static player
        // playing.
        Callable<Boolean> playing = new Callable<Boolean>() {
            public Boolean call() {
                return current(root) == detail && detail.header.youtubeFragment != null && detail.header.youtubeFragment.isAdded()
                        && CentralRepository.youtubePlayer != null && CentralRepository.youtubePlayer.isPlaying();
            }
        };
        AppHost.runUntil("the video playing in the detail", playing);
        // back from the writer's profile, it plays again
        AppHost.tap(root, R.id.writerRelativeLayout);
        AppHost.shown(root, ProfileFragment.class);
        root.onBackPressed();
        AppHost.runUntil("the video playing again", playing);
    }

    @Test
    public void likeItemSeeWhoLikedAndUnlike() throws Exception {
        final Item posted = postItem("photo", 1);
        final Account viewer = AppHost.signUpNewUser();
        final RootFragmentActivity_ root = AppHost.launchToMain();
        openFromPopular(root, posted.getName());
        final IdolMediaRestClient_ client = new IdolMediaRestClient_();

        // The heart is tapped only once the header holds the item's like state.
        AppHost.runUntil("the like state", new Callable<Boolean>() {
            public Boolean call() {
                return ((IdolMediaFragment) current(root)).header.like != null;
            }
        });
        AppHost.tap(root, R.id.idolMediaHeartImageView);
        // Both the server, through getLike, and the shown count "x1" must agree before moving on.
        AppHost.runUntil("the item liked", new Callable<Boolean>() {
            public Boolean call() {
                return client.getLike(posted.getId()).getLike().isLiked() && shownText(root, R.id.idolMediaHeartCountTextView).equals("x1");
            }
        });

        // The count icon opens a UserListFragment whose texts must include the viewer's nickname.
        AppHost.tap(root, R.id.idolMediaHeartCountImageView);
        AppHost.runUntil("the likers list with the viewer", new Callable<Boolean>() {
            public Boolean call() {
                return current(root) instanceof UserListFragment && AppHost.texts(root.getWindow().getDecorView()).contains(viewer.getNickname());
            }
        });
        root.onBackPressed();
        AppHost.runUntil("the detail again, still liked once", new Callable<Boolean>() {
            public Boolean call() {
                return current(root) instanceof IdolMediaFragment && ((IdolMediaFragment) current(root)).header.like != null
                        && shownText(root, R.id.idolMediaHeartCountTextView).equals("x1");
            }
        });

        // A second tap toggles the like off, which the server and the count "x0" both confirm.
        AppHost.tap(root, R.id.idolMediaHeartImageView);
        AppHost.runUntil("the item unliked", new Callable<Boolean>() {
            public Boolean call() {
                return !client.getLike(posted.getId()).getLike().isLiked() && shownText(root, R.id.idolMediaHeartCountTextView).equals("x0");
            }
        });
    }

    /** Real graphics, so the attached photo is encoded as a picture the backend takes. */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void commentReplyWithPhotoLikeDeleteAndReport() throws Exception {
        final Item posted = postItem("photo", 1);
        final String poster = posted.getWriter().getNickname();
        // The last test shows that an unverified user tapping the comment box gets the email
        // verify popup, so this one verifies first.
        verifiedNewUser();
        final RootFragmentActivity_ root = AppHost.launchToMain();
        openFromPopular(root, posted.getName());
        final IdolMediaRestClient_ client = new IdolMediaRestClient_();
        // The list is resolved once and reused by every row helper below.
        final ListView list = commentList(root);

        // a comment
        ((TextView) root.findViewById(R.id.shared_comment_fragment_comment_limitededittext)).setText("Nice one");
        AppHost.tap(root, R.id.shared_comment_fragment_comment_submit_relativeLayout);
        // The comment must be both stored on the server and listed as a row.
        AppHost.runUntil("the comment listed", new Callable<Boolean>() {
            public Boolean call() {
                return comment(client, posted, "Nice one") != null && commentRow(list, "Nice one") != null;
            }
        });

        // a reply with a photo from the album
        openRowSlide(list, "comment 1");
        // The slide comment button on the poster's "comment 1" opens a reply form addressed to the
        // poster.
        tapInRow(list, "comment 1", R.id.shared_comment_fragment_image_view_slide_comment);
        AppHost.runUntil("the reply form", new Callable<Boolean>() {
            public Boolean call() {
                return AppHost.texts(root.getWindow().getDecorView()).contains("Replying to " + poster);
            }
        });
        AppHost.tap(root, R.id.shared_comment_fragment_comment_extra_add_photo_linearlayout_wrapper);
        AppHost.tap(root, R.id.shared_comment_fragment_comment_extra_add_photo_album_button);
        // The album button starts an ACTION_PICK activity for a result; the test takes that intent
        // and answers it with a generated PNG's file URI, which the fragment then shows as a
        // thumbnail.
        ShadowActivity.IntentForResult album = shadowOf(root).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_PICK, album.intent.getAction());
        shadowOf(root).receiveResult(album.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture("png"))));
        assertEquals(View.VISIBLE, root.findViewById(R.id.shared_comment_fragment_comment_extra_thumnail_image).getVisibility());
        ((TextView) root.findViewById(R.id.shared_comment_fragment_comment_limitededittext)).setText("Thanks");
        AppHost.tap(root, R.id.shared_comment_fragment_comment_submit_relativeLayout);
        AppHost.runUntil("the reply listed", new Callable<Boolean>() {
            public Boolean call() {
                return comment(client, posted, "Thanks") != null && commentRow(list, "Thanks") != null;
            }
        });
        // The reply as the server stores it: addressed to the poster, with a photo, and its row
        // reads "To" plus the poster's nickname.
        Comment reply = comment(client, posted, "Thanks");
        assertEquals(poster, reply.getReceiverNickname());
        assertTrue(reply.getPhoto() != null);
        assertTrue(rowShows(list, "Thanks", "To " + poster));

        // like and unlike the poster's comment
        tapInRow(list, "comment 1", R.id.text_view_like);
        AppHost.runUntil("the comment liked", new Callable<Boolean>() {
            public Boolean call() {
                return comment(client, posted, "comment 1").isLiked() && rowShows(list, "comment 1", "Unlike");
            }
        });
        tapInRow(list, "comment 1", R.id.text_view_like);
        AppHost.runUntil("the comment unliked", new Callable<Boolean>() {
            public Boolean call() {
                return !comment(client, posted, "comment 1").isLiked() && rowShows(list, "comment 1", "Like");
            }
        });

        // delete one's own comment
        openRowSlide(list, "Nice one");
        // Deleting asks for confirmation, and only after confirm is the comment gone from both the
        // server and the list.
        tapInRow(list, "Nice one", R.id.shared_comment_fragment_image_view_slide_delete);
        confirm();
        AppHost.runUntil("the comment deleted", new Callable<Boolean>() {
            public Boolean call() {
                return comment(client, posted, "Nice one") == null && commentRow(list, "Nice one") == null;
            }
        });

        // report the poster's comment: a second report from someone else makes two
        long reported = comment(client, posted, "comment 1").getId();
        openRowSlide(list, "comment 1");
        tapInRow(list, "comment 1", R.id.shared_comment_fragment_image_view_slide_repoert);
        confirm();
        AppHost.runUntil("the report sent", new Callable<Boolean>() {
            public Boolean call() {
                return "Your report has been sent. Thank you.".equals(ShadowToast.getTextOfLatestToast());
            }
        });
        // reportCount has one more new user report the same comment and returns the server's
        // count, so 2 is this test's report plus that one.
        assertEquals(2, reportCount("/items/" + posted.getId() + "/comments/" + reported + "/report/"));
    }

    @Test
    public void reportItem() throws Exception {
        Item posted = postItem("photo", 1);
        AppHost.signUpNewUser();
        RootFragmentActivity_ root = AppHost.launchToMain();
        openFromPopular(root, posted.getName());

        AppHost.tap(root, R.id.idolMediaReportImageButton);
        confirm();
        AppHost.runUntil("the report sent", new Callable<Boolean>() {
            public Boolean call() {
                return "Your report has been sent. Thank you.".equals(ShadowToast.getTextOfLatestToast());
            }
        });
        // As with the comment: this user's report plus one from reportCount makes 2.
        assertEquals(2, reportCount("/items/" + posted.getId() + "/report/"));
    }

    @Test
    public void likingAndCommentingAskLoggedOutUsersToLogInAndUnverifiedToVerify() throws Exception {
        Item posted = postItem("photo", 1);
        // Clearing the stored account makes the next launch run logged out.
        CentralRepository_.getInstance_(RuntimeEnvironment.getApplication()).clearAccount();
        RootFragmentActivity_ root = AppHost.launchToMain();
        openFromPopular(root, posted.getName());
        // Each of the three taps, on heart, report and comment box, must start the login popup;
        // started consumes pending starts up to the match.
        for (int id : new int[] {R.id.idolMediaHeartImageView, R.id.idolMediaReportImageButton, R.id.shared_comment_fragment_comment_dummy_edittext}) {
            AppHost.tap(root, id);
            started(LoginPopupActivity_.class);
        }

        AppHost.signUpNewUser();
        // Empties the queue of activity starts left by sign-up and the earlier launch, so started
        // below sees only starts from the next launch on.
        while (shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity() != null) {
            // screens the first start opened, such as the recommended users
        }
        root = AppHost.launchToMain();
        openFromPopular(root, posted.getName());
        // A signed-in user who is not verified gets the real edit text INVISIBLE, and the dummy
        // box stands in for it.
        assertEquals(View.INVISIBLE, root.findViewById(R.id.shared_comment_fragment_comment_limitededittext).getVisibility());
        AppHost.tap(root, R.id.shared_comment_fragment_comment_dummy_edittext);
        started(EmailVerifyPopupActivity_.class);
    }

    @Test
    @Config(qualifiers = "w360dp-h1600dp-xhdpi")
    public void fullScreenViewerSwipesWithPagingLikesAndSaves() throws Exception {
        AppHost.signUpNewUser();
        // 52 items in group "4" are more than the viewer's first page, so swiping far enough must
        // load the next one.
        List<Item> posted = postItems("Haneul night", "4", 52);
        // the item the viewer ends on names a member; the tapped one names none
        LinkedMultiValueMap<String, Object> members = new LinkedMultiValueMap<String, Object>();
        // Member 401 is put on posted item index 3 only.
        members.add("members", "401");
        new PostRestClient_().putItem(posted.get(3).getId(), members);
        AppHost.signUpNewUser();
        final RootFragmentActivity_ root = AppHost.launchToMain();
        // the second newest: the viewer opens on the list's second page
        final Item tapped = posted.get(50);

        IdolFragment group = IdolJobsTest.openFromRanking(root, "Haneul");
        // Index 1 of the group's first photos is posted index 50, so the list runs newest first.
        assertEquals(tapped.getId(), IdolJobsTest.firstPhotos(group).get(1).getId());
        // a comment meanwhile: the item page loads the item again, with another count than the list's
        LinkedMultiValueMap<String, Object> comment = new LinkedMultiValueMap<String, Object>();
        comment.add("text", "Lovely");
        // A comment added after the group list loaded, so the item page's data differs from the
        // list's copy.
        new IdolMediaRestClient_().postComment(tapped.getId(), comment);
        IdolJobsTest.tapPhoto(group, 1);
        AppHost.runUntil("the detail of " + tapped.getName(), new Callable<Boolean>() {
            public Boolean call() {
                return current(root) instanceof IdolMediaFragment && ((IdolMediaFragment) current(root)).items != null
                        && AppHost.texts(root.getWindow().getDecorView()).contains(tapped.getName());
            }
        });
        // Tapping the large image opens the full-screen viewer, taken from the started activities
        // by AppHost.next.
        AppHost.tap(root, R.id.contentOptimalResoultionImageView);
        final IdolMediaDetailActivity viewer = AppHost.next(root, IdolMediaDetailActivity_.class);
        // The viewer opens on the tapped item's position, 1.
        assertEquals(1, viewer.imagesHackyViewPager.getCurrentItem());

        AppHost.tap(viewer, R.id.love_image_button);
        final IdolMediaRestClient_ client = new IdolMediaRestClient_();
        AppHost.runUntil("the shown item liked", new Callable<Boolean>() {
            public Boolean call() {
                return client.getLike(tapped.getId()).getLike().isLiked();
            }
        });

        // 47 right taps, one for each page from 2 to 48, with 500 ms of main looper time after
        // each; from position 1 this ends at 48.
        for (int page = 2; page <= 48; page++) {
            AppHost.tap(viewer, R.id.right_image_button);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        }
        // Newest first, position 48 is posted index 51 − 48 = 3, the item with member 401.
        AppHost.runUntil("the next page of the list in the viewer", new Callable<Boolean>() {
            public Boolean call() {
                // the 52 posted and the seed's own photo of the group
                return viewer.items.size() == 53 && viewer.imagesHackyViewPager.getAdapter().getCount() == 53;
            }
        });
        assertEquals(48, viewer.imagesHackyViewPager.getCurrentItem());

        final File saved = new File(SimpleInternalStorage.EXTERNAL_DIRECTORY);
        // list() gives null for a missing directory, counted as zero files.
        final int before = saved.list() == null ? 0 : saved.list().length;
        AppHost.tap(viewer, R.id.save_image_button);
        // Saving starts AdmobPopupActivity_ and adds exactly one file to that directory.
        started(AdmobPopupActivity_.class);
        assertEquals(before + 1, saved.list().length);

        // back on the item page, which now shows the item the viewer ended on, with its member
        final String member = CentralRepository_.getInstance_(root).getIdolMemberById(401).getName();
        viewer.onBackPressed();
        // Hands the viewer's result to the root activity, which switches the item page to the item
        // the viewer ended on.
        AppHost.returnResult(root, viewer);
        AppHost.runUntil("the member of the item the viewer ended on", new Callable<Boolean>() {
            public Boolean call() {
                View tags = root.findViewById(R.id.idolMediaTagLinearLayout);
                return tags.getVisibility() == View.VISIBLE && AppHost.texts(tags).contains(member);
            }
        });
    }

    @Test
    public void viewerOfPlainPhotosGoesFromPhotoToPhoto() throws Exception {
        // No sign-up: the viewer is started directly with three plain URLs through the photoUrls
        // extra, and the right button must move to index 1.
        RootFragmentActivity_ root = AppHost.launchToMain();
        List<String> urls = Arrays.asList("http://www.service.example/files/a.png", "http://www.service.example/files/b.png",
                "http://www.service.example/files/c.png");
        final IdolMediaDetailActivity viewer = (IdolMediaDetailActivity) AppHost.start(IdolMediaDetailActivity_.intent(root)
                .photoUrls(new ArrayList<String>(urls)).get());
        AppHost.tap(viewer, R.id.right_image_button);
        AppHost.runUntil("the second photo", new Callable<Boolean>() {
            public Boolean call() {
                return viewer.imagesHackyViewPager.getCurrentItem() == 1;
            }
        });
    }

    // ---- helpers ------------------------------------------------------------------------------

    /**
     * A new user posts an item (photo, gif or youtube) on Starlight with Hana and the tag "stage",
     * and writes that many comments on it; it comes back as the server sent it.
     */
    public static Item postItem(String kind, int comments) throws Exception {
        // Each call signs up a new user, so the item's writer differs from the viewer the test
        // signs up next.
        AppHost.signUpNewUser();
        LinkedMultiValueMap<String, Object> data = new LinkedMultiValueMap<String, Object>();
        // The suffix below one million keeps the name specific to this run, since popularRow
        // matches it exactly.
        data.add("name", kind + " item " + (System.nanoTime() % 1000000L));
        data.add("desc", "Pink candles");
        data.add("groupid", "1");
        data.add("members", "101");
        data.add("tags", "1");
        // A YouTube item sends a URL; the others attach a file under a field named by kind, for
        // example "photo" with a PNG or "gif" with a GIF.
        if (kind.equals("youtube")) {
            data.add("youtubeurl", "https://www.youtube.com/watch?v=Candle00001");
        } else {
            data.add(kind, new FileSystemResource(picture(kind.equals("gif") ? "gif" : "png")));
        }
        Item item = new PostRestClient_().postItem(data).getItem();
        IdolMediaRestClient_ client = new IdolMediaRestClient_();
        // Comments are posted in order by the writer, as "comment 1" to "comment N", so "comment
        // 1" is the oldest and is the poster's own.
        for (int i = 1; i <= comments; i++) {
            LinkedMultiValueMap<String, Object> comment = new LinkedMultiValueMap<String, Object>();
            comment.add("text", "comment " + i);
            client.postComment(item.getId(), comment);
        }
        return item;
    }

    public static File picture(String format) throws Exception {
        // Fills a 64 × 48 RGB picture split at x = 32 into two colours, then writes it with
        // ImageIO in the given format to a new temp file on each call.
        BufferedImage image = new BufferedImage(64, 48, BufferedImage.TYPE_INT_RGB);
        for (int x = 0; x < 64; x++) {
            for (int y = 0; y < 48; y++) {
                image.setRGB(x, y, x < 32 ? 0xE91E63 : 0x3F51B5);
            }
        }
        File file = File.createTempFile("picture", "." + format);
        ImageIO.write(image, format, file);
        return file;
    }

    /** The signed-in user posts that many photo items on that board, named with a number. */
    public static List<Item> postItems(String name, String groupId, int count) throws Exception {
        // For example "Moon shot 12345 #1" to "#52"; the suffix below 100000 separates runs.
        String prefix = name + " " + (System.nanoTime() % 100000L) + " #";
        List<Item> items = new ArrayList<Item>();
        for (int i = 1; i <= count; i++) {
            LinkedMultiValueMap<String, Object> data = new LinkedMultiValueMap<String, Object>();
            data.add("name", prefix + i);
            data.add("groupid", groupId);
            data.add("photo", new FileSystemResource(picture("png")));
            // One post request per item, and the list keeps posting order, so index 0 is the first
            // posted.
            items.add(new PostRestClient_().postItem(data).getItem());
        }
        return items;
    }

    /**
     * Opens the writer's profile from the popular row of that item, then the writer's uploaded
     * items, and waits for the one named shown.
     */
    public static void openUploadedList(final RootFragmentActivity_ root, String popular, final String writer, final String shown) throws Exception {
        // The writer area of the popular row opens the writer's profile.
        popularRow(root, popular).findViewById(R.id.writerLayout).performClick();
        AppHost.runUntil("the profile of " + writer, new Callable<Boolean>() {
            public Boolean call() {
                // The profile counts as shown when its uploaded button exists and the writer's
                // nickname appears.
                return root.findViewById(R.id.profileUploadedRelativeLayout) != null
                        && AppHost.texts(root.getWindow().getDecorView()).contains(writer);
            }
        });
        AppHost.tap(root, R.id.profileUploadedRelativeLayout);
        AppHost.runUntil("the uploaded items with " + shown, new Callable<Boolean>() {
            public Boolean call() {
                View grid = root.findViewById(R.id.pullToRefreshStaggeredGridView);
                return grid != null && viewWithText(grid, shown) != null;
            }
        });
    }

    /** Opens the popular tab and the item's detail through the comment icon of its row. */
    public static IdolMediaFragment openFromPopular(final RootFragmentActivity_ root, final String name) throws Exception {
        // The comment icon of the row leads to the detail; the wait also needs the header built so
        // that callers can use it.
        popularRow(root, name).findViewById(R.id.commentLayout).performClick();
        AppHost.runUntil("the detail of " + name, new Callable<Boolean>() {
            public Boolean call() {
                Fragment shown = current(root);
                return shown instanceof IdolMediaFragment && ((IdolMediaFragment) shown).header != null
                        && AppHost.texts(root.getWindow().getDecorView()).contains(name);
            }
        });
        return (IdolMediaFragment) current(root);
    }

    /** Opens the popular tab and scrolls to the row of the item with that name. */
    public static View popularRow(final RootFragmentActivity_ root, final String name) throws Exception {
        // Waits for the tab, then for the adapter to hold the item's data, and only then scrolls,
        // polling until its row is attached.
        AppHost.tap(root, R.id.fragmentActivityRootPopularButton);
        AppHost.runUntil("the popular tab", new Callable<Boolean>() {
            public Boolean call() {
                return root.findViewById(R.id.fragment_popular_staggeredGridView) != null;
            }
        });
        final AbsListView grid = (AbsListView) ((PullToRefreshBase<?>) root.findViewById(R.id.fragment_popular_staggeredGridView)).getRefreshableView();
        AppHost.runUntil("the popular row of " + name, new Callable<Boolean>() {
            public Boolean call() {
                ListAdapter adapter = grid.getAdapter();
                // Only PopularItem entries are compared; other adapter entries are skipped.
                for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
                    Object row = adapter.getItem(i);
                    if (row instanceof PopularItem && ((PopularItem) row).getItemRank().getItem().getName().equals(name)) {
                        return true;
                    }
                }
                return false;
            }
        });
        final View[] row = new View[1];
        AppHost.runUntil("the popular row of " + name + " on screen", new Callable<Boolean>() {
            public Boolean call() {
                row[0] = childShowing(grid, name);
                if (row[0] == null) {
                    // Scrolls only while the row is not attached, so it stops on the first poll
                    // that finds it.
                    scrollDown(grid);
                }
                return row[0] != null;
            }
        });
        return row[0];
    }

    /** Drags the list's content up by half its height, as a finger does. */
    public static void scrollDown(View list) {
        // Starts at 75% of the height and moves up in ten steps of 5%, 20 ms apart; with height
        // 640 that is 480 down to 160, where the finger lifts at 400 ms.
        long time = SystemClock.uptimeMillis();
        float x = list.getWidth() / 2f;
        float from = list.getHeight() * 0.75f;
        list.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, x, from, 0));
        for (int step = 1; step <= 10; step++) {
            list.dispatchTouchEvent(MotionEvent.obtain(time, time + step * 20, MotionEvent.ACTION_MOVE, x, from - step * list.getHeight() * 0.05f, 0));
        }
        list.dispatchTouchEvent(MotionEvent.obtain(time, time + 400, MotionEvent.ACTION_UP, x, from - list.getHeight() * 0.5f, 0));
    }

    /** Waits for the app to start an activity of that class, and gives its intent. */
    public static Intent started(final Class<?> type) throws Exception {
        // Each poll reads pending starts until one matches by component class name; the
        // non-matching starts read before it are consumed and gone.
        final Intent[] found = new Intent[1];
        AppHost.runUntil("the start of " + type.getSimpleName(), new Callable<Boolean>() {
            public Boolean call() {
                Intent next;
                while (found[0] == null && (next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null) {
                    if (next.getComponent().getClassName().equals(type.getName())) {
                        found[0] = next;
                    }
                }
                return found[0] != null;
            }
        });
        return found[0];
    }

    /** A new user who followed the link of the verification mail. */
    public static Account verifiedNewUser() throws Exception {
        Account account = AppHost.signUpNewUser();
        AppHost.verifyEmail(account.getEmail());
        return account;
    }

    /** A JSON request to the backend; the session, if given, as its cookie. */
    @SuppressWarnings("unchecked")
    public static Map<?, ?> http(String method, String path, String session, String form) throws Exception {
        // The path is appended to a fixed base, the session goes as a sessionid cookie, and a form
        // is sent as a URL-encoded UTF-8 body.
        HttpURLConnection connection = (HttpURLConnection) new URL("http://www.service.example/kactor" + path).openConnection();
        connection.setRequestMethod(method);
        if (session != null) {
            connection.setRequestProperty("Cookie", "sessionid=" + session);
        }
        if (form != null) {
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            connection.getOutputStream().write(form.getBytes("UTF-8"));
        }
        // For status 400 and up the error stream is read, so an error's JSON body is still parsed
        // into the map.
        InputStream in = connection.getResponseCode() < 400 ? connection.getInputStream() : connection.getErrorStream();
        Map<?, ?> reply = new Gson().fromJson(new InputStreamReader(in, "UTF-8"), Map.class);
        // A header like "sessionid=abc; Path=/" stores "abc" under "session"; a header without
        // that form does not match the pattern and is stored unchanged.
        String cookie = connection.getHeaderField("Set-Cookie");
        if (cookie != null && reply != null) {
            ((Map<String, Object>) reply).put("session", cookie.replaceAll("^sessionid=([^;]*).*$", "$1"));
        }
        return reply;
    }

    /** The count of reports after another new user also reports the target at that path. */
    public static int reportCount(String path) throws Exception {
        String name = "other" + (System.nanoTime() % 100000000L);
        // Joins a new user through the raw endpoint, with %40 URL-encoding the at sign, and takes
        // its session from the reply.
        String session = (String) http("POST", "/auth/join/", null,
                "email=" + name + "%40fans.example&nickname=" + name + "&password=secret1&devicetype=android").get("session");
        // Posts an empty form to the report path as that user and reads totalItemCount from the
        // JSON reply.
        return ((Number) http("POST", path, session, "").get("totalItemCount")).intValue();
    }

    /** The item's comment with that text as the server has it now, or null. */
    public static Comment comment(IdolMediaRestClient_ client, Item item, String text) {
        // Fetches fresh from the server on each call, so polls see changes; the first comment
        // whose text matches exactly wins.
        for (Comment comment : client.getComments(item.getId(), 100).getComments()) {
            if (text.equals(comment.getText())) {
                return comment;
            }
        }
        return null;
    }

    /** The row of the comment with that text, scrolled into view; null when it is not listed. */
    public static View commentRow(ListView list, String text) {
        // List positions count header views first, so comment k sits at position k + headers; for
        // example, with one header, the first comment is position 1.
        int headers = ((HeaderViewListAdapter) list.getAdapter()).getHeadersCount();
        List<?> comments = ((GenericBaseAdapter<?>) ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter()).getList();
        for (int i = headers; i < headers + comments.size(); i++) {
            Object row = comments.get(i - headers);
            if (row instanceof Comment && text.equals(((Comment) row).getText())) {
                if (i < list.getFirstVisiblePosition() || i > list.getLastVisiblePosition()) {
                    // Jumps only when the row is outside the visible range; the new row may not be
                    // laid out yet, so childShowing can return null and callers poll.
                    list.setSelection(i);
                }
                return childShowing(list, text);
            }
        }
        return null;
    }

    /** Taps the view with that id in the comment's row. */
    public static void tapInRow(final ListView list, final String text, int id) throws Exception {
        AppHost.runUntil("the row of " + text, new Callable<Boolean>() {
            public Boolean call() {
                return commentRow(list, text) != null;
            }
        });
        // The row is looked up again after the wait, since list rows can be rebuilt between polls.
        commentRow(list, text).findViewById(id).performClick();
    }

    /**
     * True only when the comment's row is attached and one of its texts equals shown.
     */
    public static boolean rowShows(ListView list, String text, String shown) {
        View row = commentRow(list, text);
        return row != null && AppHost.texts(row).contains(shown);
    }

    /** Taps the row's menu so that its slide buttons come out. */
    public static void openRowSlide(final ListView list, final String text) throws Exception {
        // The slide counts as open once the row's slide comment button is enabled.
        tapInRow(list, text, R.id.shared_comment_fragment_linear_layout_hamburger);
        AppHost.runUntil("the slide buttons of " + text, new Callable<Boolean>() {
            public Boolean call() {
                View row = commentRow(list, text);
                return row != null && row.findViewById(R.id.shared_comment_fragment_image_view_slide_comment).isEnabled();
            }
        });
    }

    /** Taps the confirm button of the dialog shown. */
    public static void confirm() throws Exception {
        AppHost.runUntil("a dialog", new Callable<Boolean>() {
            public Boolean call() {
                // Uses the latest AlertDialog only, and only once it is showing.
                return ShadowAlertDialog.getLatestAlertDialog() != null && ShadowAlertDialog.getLatestAlertDialog().isShowing();
            }
        });
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    public static String shownText(RootFragmentActivity_ root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /**
     * Casts the current fragment, so it must be an IdolMediaFragment.
     */
    public static View header(RootFragmentActivity_ root) {
        return ((IdolMediaFragment) current(root)).header;
    }

    public static ListView commentList(RootFragmentActivity_ root) {
        return (ListView) ((PullToRefreshBase<?>) root.findViewById(R.id.shared_comment_fragment_swipe_listview)).getRefreshableView();
    }

    /** The child of the list whose texts hold that text. */
    public static View childShowing(ViewGroup list, String text) {
        // Only direct, attached children are searched, and a child matches when one of its texts
        // equals the given text exactly.
        for (int i = 0; i < list.getChildCount(); i++) {
            if (AppHost.texts(list.getChildAt(i)).contains(text)) {
                return list.getChildAt(i);
            }
        }
        return null;
    }

    /** The shown text view with exactly that text under the view, or null. */
    public static View viewWithText(View view, String text) {
        // A view that is not VISIBLE is skipped with its whole subtree; the search is depth first
        // and returns the first match in child order.
        if (view.getVisibility() != View.VISIBLE) {
            return null;
        }
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
            return view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = viewWithText(((ViewGroup) view).getChildAt(i), text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    public static Fragment current(RootFragmentActivity_ root) {
        // The fragment filling the main container, or null when none has been added yet.
        return root.getSupportFragmentManager().findFragmentById(R.id.mainContainer);
    }
}
