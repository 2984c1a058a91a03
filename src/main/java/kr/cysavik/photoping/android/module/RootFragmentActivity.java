/*
 * Hosts the app's main screen and keeps it in step with the shared CentralRepository. It registers
 * itself there at injection, and on destroy clears that reference only while it is still the
 * registered shell. afterViews resets the FragmentStackManager singleton, builds each tab's
 * default fragment, wires the buttons, shows the MAIN tab and starts a background update check
 * whose results are stored in the repository and then shown on the UI thread by refresh and
 * showPopup. While the activity is resumed, a Handler polls megaphones at an interval the update
 * check can change. Extras from the launching intent or a later one dispatch a uri and advance the
 * recent ids behind the "new" marks.
 */
package kr.cysavik.photoping.android.module;

import android.content.Intent;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.List;
import java.util.Locale;

import kr.cysavik.photoping.android.CentralRepository;
import kr.cysavik.photoping.android.R;
import kr.cysavik.photoping.android.handler.CommonRestErrorHandler_;
import kr.cysavik.photoping.android.io.SimpleDownloadListener;
import kr.cysavik.photoping.android.io.SimpleDownload_;
import kr.cysavik.photoping.android.model.Megaphone;
import kr.cysavik.photoping.android.model.RecentInfo;
import kr.cysavik.photoping.android.model.Response;
import kr.cysavik.photoping.android.model.UpdateInfo;
import kr.cysavik.photoping.android.module.account.AccountRestClient;
import kr.cysavik.photoping.android.module.category.CategoryFragment;
import kr.cysavik.photoping.android.module.category.CategoryFragment_;
import kr.cysavik.photoping.android.module.feed.FeedFragment_;
import kr.cysavik.photoping.android.module.intro.IntroRestClient;
import kr.cysavik.photoping.android.module.main.MainFragment;
import kr.cysavik.photoping.android.module.main.MainFragment_;
import kr.cysavik.photoping.android.module.megaphone.MegaphoneRestClient;
import kr.cysavik.photoping.android.module.popular.PopularFragment_;
import kr.cysavik.photoping.android.module.popup.EmailVerifyPopupActivity_;
import kr.cysavik.photoping.android.module.popup.LoginPopupActivity_;
import kr.cysavik.photoping.android.module.post.YoutubePostSelectActivity_;
import kr.cysavik.photoping.android.module.profile.UserRecommendActivity_;
import kr.cysavik.photoping.android.module.search.SearchFragment_;
import kr.cysavik.photoping.android.module.shop.ShopListActivity_;
import kr.cysavik.photoping.android.util.FragmentStackManager;
import kr.cysavik.photoping.android.util.FragmentStackManager.TabStack;
import kr.cysavik.photoping.android.util.PhotopingDispatchUtil;
import kr.cysavik.photoping.android.util.PhotopingUtil;
import kr.cysavik.photoping.android.widget.ShiftingLinearLayout;
import kr.cysavik.photoping.android.widget.SoftKeyboardHandledRelativeLayout;

import org.androidannotations.annotations.AfterInject;
import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.FragmentById;
import org.androidannotations.annotations.SystemService;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.ViewById;
import org.androidannotations.annotations.rest.RestService;

/**
 * The main shell: action bar, megaphone ticker, side menu (CategoryFragment), the content stacks of
 * FragmentStackManager and the footer tabs Home / Popular / Post / Feed / Search. Start
 * RootFragmentActivity_.
 */
@EActivity(R.layout.fragment_activity_root)
public class RootFragmentActivity extends FragmentActivity {

    /**
     * Used once, in afterViews, to inflate the side menu panel.
     */
    @SystemService
    LayoutInflater inflater;

    /**
     * Each of the three REST clients below is given the shared error handler in afterInject,
     * before afterViews starts any request.
     */
    @RestService
    AccountRestClient accountRestClient;
    @RestService
    MegaphoneRestClient megaphoneRestClient;
    @RestService
    IntroRestClient introRestClient;

    /**
     * Routes a uri from a notification extra into the fragment stacks.
     */
    @Bean
    PhotopingDispatchUtil photopingDispatchUtil;
    /**
     * Shared store read and written throughout: login state, data versions, recent ids, "new"
     * flags and megaphone settings.
     */
    @Bean
    CentralRepository centralRepository;

    /**
     * Its shop and side-menu buttons get listeners in afterViews, and the action-bar methods of
     * this class forward to it.
     */
    @FragmentById(R.id.fragmentActivityRootActionBarFragment)
    ActionBarFragment actionBarFragment;

    /**
     * Reports soft keyboard show and hide, which hide and show the footer; dispatchKeyEventToRoot
     * also feeds it pre-IME key events.
     */
    @ViewById(R.id.fragmentActivityRootSoftKeyboardHandledRelativeLayout)
    SoftKeyboardHandledRelativeLayout root;
    @ViewById(R.id.fragmentActivityRootHeaderRelativeLayout)
    RelativeLayout headerRelativeLayout;
    @ViewById(R.id.fragmentActivityRootContentRelativeLayout)
    RelativeLayout contentRelativeLayout;
    /**
     * processResponse asks it isShifting to decide between starting a new pass and queueing the
     * list.
     */
    @ViewById(R.id.fragmentActivityRootMegaPhoneShiftingLinearLayout)
    ShiftingLinearLayout megaPhoneDisplayerShiftingLinearLayout;
    @ViewById(R.id.fragmentActivityRootFooterLinearLayout)
    LinearLayout footerLinearLayout;
    @ViewById(R.id.fragmentActivityRootHomeButton)
    Button homeButton;
    @ViewById(R.id.fragmentActivityRootHomeTextView)
    TextView homeTextView;
    @ViewById(R.id.fragmentActivityRootPopularButton)
    Button popularButton;
    @ViewById(R.id.fragmentActivityRootPopularTextView)
    TextView popularTextView;
    /**
     * Hidden and shown together with the footer, so the post button never stays without its bar.
     */
    @ViewById(R.id.fragmentActivityRootPostButtonRelativeLayout)
    RelativeLayout postButtonRelativeLayout;
    /**
     * Its click listener is swapped by the changeTo methods; changeToDefaultPostButton restores
     * the login and email check.
     */
    @ViewById(R.id.fragmentActivityRootPostButton)
    Button postButton;
    @ViewById(R.id.fragmentActivityRootFeedButton)
    Button feedButton;
    @ViewById(R.id.fragmentActivityRootFeedTextView)
    TextView feedTextView;
    /**
     * Both marks are set by refreshNewMarkImageViews from the repository's flags.
     */
    @ViewById(R.id.fragmentActivityRootFeedNewMarkImageView)
    ImageView feedNewMarkImageView;
    @ViewById(R.id.fragmentActivityRootSearchButton)
    Button searchButton;
    @ViewById(R.id.fragmentActivityRootSearchTextView)
    TextView searchTextView;
    @ViewById(R.id.fragmentActivityRootProfileNewMarkImageView)
    ImageView profileNewMarkImageView;

    /**
     * The side menu panel (view_root_side_menu), laid over the content; it holds categoryFragment.
     */
    View sideMenuView;
    /**
     * Null until afterViews builds it, hence the null check in categoryUpdate; its view exists
     * only after its transaction has run.
     */
    CategoryFragment categoryFragment;

    /**
     * Set in afterViews; getFragmentStackManager fills it on first use if something asks earlier.
     */
    private FragmentStackManager fragmentStackManager;

    /**
     * True between onStart and onStop.
     */
    private boolean available;

    private final Handler megaphoneHandler = new Handler();

    /**
     * Asks for the megaphones now and again after the interval stored in CentralRepository (seconds),
     * while the shell is resumed.
     */
    private final Runnable megaphoneRequestRunnable = new Runnable() {
        @Override
        public void run() {
            requestGetMegaphone();
            // The interval is stored in seconds and multiplied as a long; a stored 30 posts the
            // next run 30000 ms later. Each run reposts itself until onPause removes it.
            megaphoneHandler.postDelayed(this, centralRepository.getMegaphoneRequestIntervalTime() * 1000L);
        }
    };

    /**
     * Logged out, a tap opens the login popup; logged in, it checks the email before the post
     * selection can open.
     */
    private final View.OnClickListener defaultPostButtonOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (centralRepository.isLoggedIn()) {
                requestCheckEmailVerified();
            } else {
                showLoginPopup();
            }
        }
    };

    @AfterInject
    void afterInject() {
        // Runs before super.onCreate, so fragments created from the layout already find this shell.
        centralRepository.setRootFragmentActivity(this);
        // All three clients share the error handler got for this activity, so their failures are
        // handled in the same way.
        accountRestClient.setRestErrorHandler(CommonRestErrorHandler_.getInstance(this));
        megaphoneRestClient.setRestErrorHandler(CommonRestErrorHandler_.getInstance(this));
        introRestClient.setRestErrorHandler(CommonRestErrorHandler_.getInstance(this));
    }

    @AfterViews
    void afterViews() {
        // The stack manager is a singleton holding one FragmentManager, and the tabs' default
        // fragments are static: a new shell (login, logout) starts new ones, since the previous
        // shell may not be destroyed yet. The Search tab uses the PROFILE stack.
        FragmentStackManager.getInstance(getSupportFragmentManager()).clear();
        // Read after clear so the field holds the manager this shell works with from now on.
        fragmentStackManager = FragmentStackManager.getInstance(getSupportFragmentManager());
        // The fragments are only built here; nothing is shown until changeTab(TabStack.MAIN)
        // below.
        TabStack.MAIN.setFragment(MainFragment_.builder().build());
        TabStack.FEED.setFragment(FeedFragment_.builder().build());
        TabStack.POPULAR.setFragment(PopularFragment_.builder().build());
        TabStack.PROFILE.setFragment(SearchFragment_.builder().build());

        // The action bar's own shop and side-menu buttons lead to the same handlers.
        actionBarFragment.actionBarShopButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                actionBarShopButton();
            }
        });
        actionBarFragment.actionBarSideMenuButtonRelativeLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                actionBarSideMenuButtonRelativeLayout();
            }
        });

        // Hiding the footer and post button while the keyboard is up, and showing them again when
        // it goes.
        root.setOnSoftKeyboardVisibilityChangeListener(new SoftKeyboardHandledRelativeLayout.SoftKeyboardVisibilityChangeListener() {
            @Override
            public void onSoftKeyboardShow() {
                hideFooterLinearLayout();
            }

            @Override
            public void onSoftKeyboardHide() {
                showFooterLinearLayout();
            }
        });

        // attachToRoot false gives the panel layout params from contentRelativeLayout; addView
        // then puts it last, so it draws above the content added before it.
        sideMenuView = inflater.inflate(R.layout.view_root_side_menu, contentRelativeLayout, false);
        contentRelativeLayout.addView(sideMenuView);
        categoryFragment = CategoryFragment_.builder().build();
        // commit is asynchronous, so categoryFragment may still have no view right after this;
        // refresh and the side-menu button check getView for null.
        getSupportFragmentManager().beginTransaction().replace(R.id.rootSideMenuFrameLayout, categoryFragment).commit();
        // The side menu starts hidden; opening it is up to actionBarSideMenuButtonRelativeLayout.
        closeSlidingMenu();

        // The action bar is restored, the default post listener set and MAIN shown before the
        // marks are read from the repository.
        restoreGlobalNavi();
        changeToDefaultPostButton();
        fragmentStackManager.changeTab(TabStack.MAIN);
        refreshNewMarkImageViews();

        // Runs after the MAIN tab is shown, so a dispatched uri acts on stacks that are already
        // set up.
        handleNotificationExtras(getIntent());

        // Runs off the UI thread; only this first check may open the notice and recommendation
        // popups.
        updateCheck();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent makes later getIntent calls return this intent rather than the one that
        // started the shell.
        setIntent(intent);
        handleNotificationExtras(intent);
        // Then the side menu is updated and a fresh update check runs, this time without popups.
        categoryUpdate();
        requestUpdateCheck();
    }

    /**
     * The extras NotiActivity copies from a push (all Strings): uri is dispatched in the app;
     * myFeedId, followFeedId and messageId raise the recent ids behind the "new" marks.
     */
    void handleNotificationExtras(Intent intent) {
        // A missing uri skips dispatching but the id extras are still read.
        String uri = intent.getStringExtra("uri");
        if (uri != null) {
            photopingDispatchUtil.dispatch(getFragmentStackManager(), uri);
        }

        String myFeedId = intent.getStringExtra("myFeedId");
        // Each id only moves forward: with 100 stored, "120" stores 120 and "90" leaves 100. A
        // non-numeric string makes Long.parseLong throw NumberFormatException.
        if (myFeedId != null && Long.parseLong(myFeedId) > centralRepository.getMyFeedRecentId()) {
            centralRepository.setMyFeedRecentId(Long.parseLong(myFeedId));
        }
        String followFeedId = intent.getStringExtra("followFeedId");
        if (followFeedId != null && Long.parseLong(followFeedId) > centralRepository.getFollowFeedRecentId()) {
            centralRepository.setFollowFeedRecentId(Long.parseLong(followFeedId));
        }
        String messageId = intent.getStringExtra("messageId");
        if (messageId != null && Long.parseLong(messageId) > centralRepository.getMessageRecentId()) {
            centralRepository.setMessageRecentId(Long.parseLong(messageId));
        }

        // The marks are recomputed even when no id changed.
        refreshNewMarkImageViews();
    }

    @Override
    protected void onStart() {
        super.onStart();
        available = true;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Posted with no delay, so each resume sends a megaphone request at once and then repeats
        // at the stored interval.
        megaphoneHandler.post(megaphoneRequestRunnable);
    }

    @Override
    protected void onPause() {
        // Removed before super.onPause so no new request is scheduled while paused; a request
        // already running in the background is not stopped.
        megaphoneHandler.removeCallbacks(megaphoneRequestRunnable);
        super.onPause();
    }

    @Override
    protected void onStop() {
        super.onStop();
        available = false;
    }

    @Override
    protected void onDestroy() {
        // A newer shell may already have taken the place.
        if (CentralRepository.rootFragmentActivity == this) {
            CentralRepository.rootFragmentActivity = null;
        }
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        // Back closes an open side menu first; with an empty global stack it falls to the default
        // behaviour, which finishes the activity; otherwise it pops a fragment.
        if (sideMenuView.getVisibility() == View.VISIBLE) {
            closeSlidingMenu();
        } else if (getFragmentStackManager().isGlobalEmpty()) {
            super.onBackPressed();
        } else {
            getFragmentStackManager().back();
        }
    }

    public boolean isAvailable() {
        return available;
    }

    public FragmentStackManager getFragmentStackManager() {
        // Lets callers that run before afterViews still reach the singleton manager.
        if (fragmentStackManager == null) {
            fragmentStackManager = FragmentStackManager.getInstance(getSupportFragmentManager());
        }
        return fragmentStackManager;
    }

    // footer tabs

    @Click({R.id.fragmentActivityRootHomeButton, R.id.fragmentActivityRootOverlayViewhomeButton})
    void homeButton() {
        // Each tab handler is bound to both the footer button and a second overlay button id.
        getFragmentStackManager().changeTab(TabStack.MAIN);
    }

    @Click({R.id.fragmentActivityRootPopularButton, R.id.fragmentActivityRootOverlayViewpopularButton})
    void popularButton() {
        getFragmentStackManager().changeTab(TabStack.POPULAR);
    }

    /**
     * The feeds belong to an account, so a logged-out user gets the login popup.
     */
    @Click({R.id.fragmentActivityRootFeedButton, R.id.fragmentActivityRootOverlayViewfeedButton})
    void feedButton() {
        if (centralRepository.isLoggedIn()) {
            getFragmentStackManager().changeTab(TabStack.FEED);
        } else {
            showLoginPopup();
        }
    }

    @Click({R.id.fragmentActivityRootSearchButton, R.id.fragmentActivityRootOverlayViewsearchButton})
    void searchButton() {
        getFragmentStackManager().changeTab(TabStack.PROFILE);
    }

    @Click(R.id.fragmentActivityRootActionBarShopButton)
    void actionBarShopButton() {
        // Opening the shop clears the flag processUpdateInfos sets when shopVersion changes, then
        // hides the mark before the shop starts.
        centralRepository.setExistNewShopVersion(false);
        actionBarFragment.hideShopNewMarkImageView();
        ShopListActivity_.intent(this).start();
    }

    @Click(R.id.fragmentActivityRootActionBarSideMenuButtonRelativeLayout)
    void actionBarSideMenuButtonRelativeLayout() {
        if (sideMenuView.getVisibility() == View.VISIBLE) {
            closeSlidingMenu();
        } else {
            // The keyboard is hidden and the menu's marks refreshed before the panel becomes
            // visible.
            PhotopingUtil.hideKeyboard(this);
            // The view is null while the side menu transaction has not run yet.
            if (categoryFragment.getView() != null) {
                categoryFragment.refreshNewMarkImageView();
            }
            sideMenuView.setVisibility(View.VISIBLE);
        }
    }

    public void closeSlidingMenu() {
        sideMenuView.setVisibility(View.GONE);
    }

    public void showContent() {
        // Showing the content only means closing the side menu.
        closeSlidingMenu();
    }

    public void categoryUpdate() {
        // Does nothing before afterViews has built the fragment.
        if (categoryFragment != null) {
            categoryFragment.update();
        }
    }

    public void toggleHomeBottomActionBar() {
        // Each of these selects one tab and deselects the others; repeating a call leaves the same
        // state.
        setSelectedTab(homeButton, homeTextView);
    }

    public void togglePopularBottomActionBar() {
        setSelectedTab(popularButton, popularTextView);
    }

    public void toggleFeedBottomActionBar() {
        setSelectedTab(feedButton, feedTextView);
    }

    public void toggleSearchBottomActionBar() {
        setSelectedTab(searchButton, searchTextView);
    }

    public void clearBottomActionBar() {
        setSelectedTab(null, null);
    }

    /**
     * Marks one footer tab as selected (its drawables and colours follow the selected state) and
     * the others not; null clears them all.
     */
    private void setSelectedTab(Button button, TextView textView) {
        for (Button b : new Button[]{homeButton, popularButton, feedButton, searchButton}) {
            // Matching is by identity, so the null passed by clearBottomActionBar matches no
            // button and deselects all.
            b.setSelected(b == button);
        }
        for (TextView t : new TextView[]{homeTextView, popularTextView, feedTextView, searchTextView}) {
            t.setSelected(t == textView);
        }
    }

    public void hideFooterLinearLayout() {
        // The footer and the post button are hidden or shown as a pair.
        footerLinearLayout.setVisibility(View.GONE);
        postButtonRelativeLayout.setVisibility(View.GONE);
    }

    public void showFooterLinearLayout() {
        footerLinearLayout.setVisibility(View.VISIBLE);
        postButtonRelativeLayout.setVisibility(View.VISIBLE);
    }

    /**
     * Hands the key to the root layout before the IME, where BACK reports the keyboard as hidden.
     */
    public void dispatchKeyEventToRoot(KeyEvent event) {
        root.dispatchKeyEventPreIme(event);
    }

    // action bar

    public void restoreGlobalNavi() {
        // These action-bar methods only forward to actionBarFragment.
        actionBarFragment.restore();
    }

    public void titleGlobalNavi(String title) {
        actionBarFragment.titleMode(title);
    }

    public void editModeGlobalNavi(View.OnClickListener listener, boolean enable) {
        actionBarFragment.editMode(listener, enable);
    }

    public void editModeGlobalNavi(String title, View.OnClickListener listener, boolean enable) {
        actionBarFragment.editMode(title, listener, enable);
    }

    public void feedModeGlobalNavi(View.OnClickListener myFeedListener, View.OnClickListener followFeedListener,
                                   View.OnClickListener noticeListener, int focusButton) {
        actionBarFragment.feedMode(myFeedListener, followFeedListener, noticeListener, focusButton);
    }

    public void visibleLanguageSelect(View.OnClickListener listener) {
        actionBarFragment.visibleLanguageSelectForActivity(listener);
    }

    public void changeLanguageDisplay(String language) {
        actionBarFragment.changeLanguageDisplay(language);
    }

    public void showQuestionButton(View.OnClickListener listener) {
        actionBarFragment.showQuestionButton(listener);
    }

    public void setEnableEditButton(boolean enable) {
        actionBarFragment.setEnableEditButton(enable);
    }

    public void setClickedMyFeedButtonStyle() {
        actionBarFragment.setClickedMyFeedButtonStyle();
    }

    public void setClickedFollowFeedButtonStyle() {
        actionBarFragment.setClickedFollowFeedButtonStyle();
    }

    public void hideFollowFeedNewMarkImageView() {
        actionBarFragment.hideFollowFeedNewMarkImageView();
    }

    public void refreshNoticeNewMarkImageView() {
        actionBarFragment.refreshNoticeNewMarkImageView();
    }

    // post button

    public void changeToDefaultPostButton() {
        postButton.setOnClickListener(defaultPostButtonOnClickListener);
    }

    public void changeToHowdyPostButton(View.OnClickListener listener) {
        // Both this and changeToVoteAddImageButton replace the post button's listener; only
        // changeToDefaultPostButton brings the default back.
        postButton.setOnClickListener(listener);
    }

    public void changeToVoteAddImageButton(View.OnClickListener listener) {
        postButton.setOnClickListener(listener);
    }

    /**
     * Posting needs a verified email; the stored flag is asked of the server before the popup.
     */
    @Background
    void requestCheckEmailVerified() {
        // CentralRepository.account holds a verified flag once it is true, which skips the network
        // call on later taps.
        if (CentralRepository.account.isEmailVerified()) {
            showYoutubePostSelectActivity();
            return;
        }
        // Runs on a background thread; a null response counts as unverified and leads to the email
        // popup.
        Response response = accountRestClient.checkEmailVerified();
        if (response != null && response.isEmailVerified()) {
            // Stored so the next tap goes straight to the post selection.
            CentralRepository.account.setEmailVerified(true);
            showYoutubePostSelectActivity();
        } else {
            showEmailVerifyPopup();
        }
    }

    @UiThread
    void showYoutubePostSelectActivity() {
        YoutubePostSelectActivity_.intent(this).mode(0).start();
    }

    @UiThread
    void showEmailVerifyPopup() {
        EmailVerifyPopupActivity_.intent(this).start();
    }

    @UiThread
    void showLoginPopup() {
        LoginPopupActivity_.intent(this).start();
    }

    // "new" marks

    public boolean isShowingFeedNewMark() {
        return feedNewMarkImageView.getVisibility() == View.VISIBLE;
    }

    /**
     * Opening the feed reads my feed; the following feed is read from its own button.
     */
    public void hideFeedNewMarkImageView() {
        // The repository is told my feed was read before the mark is hidden.
        centralRepository.readExistMyFeed();
        feedNewMarkImageView.setVisibility(View.GONE);
    }

    public void hideProfileNewMarkImageView() {
        profileNewMarkImageView.setVisibility(View.GONE);
    }

    void refreshNewMarkImageViews() {
        // The feed mark shows when either feed has something new; the profile mark needs both a
        // login and a new message, so logged out it stays hidden.
        feedNewMarkImageView.setVisibility(centralRepository.isExistNewMyFeed()
                || centralRepository.isExistNewFollowingFeed() ? View.VISIBLE : View.GONE);
        profileNewMarkImageView.setVisibility(centralRepository.isLoggedIn()
                && centralRepository.isExistNewMessage() ? View.VISIBLE : View.GONE);
    }

    // megaphone ticker

    @Background
    void requestGetMegaphone() {
        Response response = megaphoneRestClient.getMegaphones();
        // A null response or a missing list leaves the ticker as it is until the next poll.
        if (response != null && response.getMegaphones() != null) {
            processResponse(response.getMegaphones());
        }
    }

    /**
     * The first list starts the ticker; later lists wait in CentralRepository until the running
     * pass ends.
     */
    @UiThread
    void processResponse(List<Megaphone> megaphones) {
        // An empty list is ignored, so neither the running pass nor the waiting list changes.
        if (megaphones.size() == 0) {
            return;
        }
        // While a pass runs, the list is stored in the repository rather than interrupting it.
        if (megaPhoneDisplayerShiftingLinearLayout.isShifting()) {
            centralRepository.setNextMegaphones(megaphones);
        } else {
            megaPhoneDisplayerShiftingLinearLayout.shift(megaphones);
        }
    }

    // update check

    /**
     * At start: the update check, then the popups it calls for.
     */
    @Background
    void updateCheck() {
        // Popups open only when the check returned usable data.
        if (checkUpdate()) {
            showPopup();
        }
    }

    @Background
    public void requestUpdateCheck() {
        // The result is ignored, so this path never opens popups.
        checkUpdate();
    }

    /**
     * Sends the stored versions like IntroActivity and stores what came back: the changed data
     * sections, the recommended users, the update infos and the account's recent ids. New hot photos
     * are downloaded before the screens are refreshed. False when nothing usable came back.
     */
    private boolean checkUpdate() {
        // The versions go in the order member, group rank, group, hot item, search info; the
        // server sends a section back with its version only when it changed.
        Response response = introRestClient.updateCheck(
                centralRepository.getIdolMemberVer()
                , centralRepository.getIdolGroupRankVer()
                , centralRepository.getIdolGroupVer()
                , centralRepository.getItemHotVer()
                , centralRepository.getSearchInfoVer()
        );
        // A maintenance state in the repository stops the whole update, so nothing is stored and
        // no popup opens.
        if (response == null || CentralRepository.maintenance != null) {
            return false;
        }

        if (response.getRecommendUsers() != null) {
            centralRepository.setRecommendUsers(response.getRecommendUsers());
        }
        // Each data section is applied only when the reply carries both its version and its list.
        if (response.getIdolGroupVer() != null && response.getIdolGroups() != null) {
            centralRepository.convertIdolGroupsToMap(response);
        }
        if (response.getIdolMemberVer() != null && response.getIdolMembers() != null) {
            centralRepository.updateMembers(response);
        }
        if (response.getIdolGroupRankVer() != null && response.getIdolGroupRanks() != null) {
            centralRepository.updateIdolGroupRanks(response);
        }
        if (response.getSearchInfoVer() != null && response.getSearchInfos() != null) {
            centralRepository.updateSearchInfos(response);
        }
        if (response.getUpdateInfos() != null) {
            processUpdateInfos(response.getUpdateInfos());
        }
        // The account's recent ids are only used while logged in.
        if (centralRepository.isLoggedIn() && CentralRepository.account.getRecentInfo() != null) {
            processRecentInfo(CentralRepository.account.getRecentInfo());
        }

        // With new hot items, refresh runs from the download listener on completion or error;
        // otherwise it runs at once.
        if (response.getItemHotVer() != null && response.getItemHots() != null) {
            centralRepository.updateItemHots(response);
            download();
        } else {
            refresh();
        }
        // True even when no section changed, which still lets showPopup run.
        return true;
    }

    /**
     * Update infos by key (value1..value5):
     * noticePopup (version; message ko, en, ja, zh), mainEventKo/En/Ja/Zh (banner image url; link),
     * shopVersion and noticeVersion (version), recentVoteGroupId and recentAnnyongItemId (id),
     * megaphone (speed; request interval in seconds), termsUrl (url).
     * A main event missing from the list is removed.
     */
    void processUpdateInfos(List<UpdateInfo> updateInfos) {
        // The main events start as null, so a language whose key is absent is cleared by the
        // setters after the loop.
        UpdateInfo mainEventKo = null, mainEventEn = null, mainEventJa = null, mainEventZh = null;

        for (UpdateInfo updateInfo : updateInfos) {
            String key = updateInfo.getKey();
            String value1 = updateInfo.getValue1();

            if ("noticePopup".equals(key)) {
                // Only a different version is taken: with "3" stored, "4" stores the version and
                // the popup, while "3" again changes nothing. showPopup clears the popup once
                // shown.
                if (value1 != null && !value1.equals(centralRepository.getNoticePopupVer())) {
                    centralRepository.setNoticePopupVer(value1);
                    centralRepository.setNoticePopup(updateInfo);
                }
            } else if ("mainEventKo".equals(key)) {
                mainEventKo = updateInfo;
            } else if ("mainEventEn".equals(key)) {
                mainEventEn = updateInfo;
            } else if ("mainEventJa".equals(key)) {
                mainEventJa = updateInfo;
            } else if ("mainEventZh".equals(key)) {
                mainEventZh = updateInfo;
            } else if ("shopVersion".equals(key)) {
                if (value1 != null && !value1.equals(centralRepository.getShopVersion())) {
                    centralRepository.setShopVersion(value1);
                    centralRepository.setExistNewShopVersion(true);
                }
            } else if ("noticeVersion".equals(key)) {
                if (value1 != null && !value1.equals(centralRepository.getNoticeVersion())) {
                    centralRepository.setNoticeVersion(value1);
                    centralRepository.setExistNewNoticeVersion(true);
                }
            } else if ("recentVoteGroupId".equals(key)) {
                // value1 must be a number; null or text makes Long.parseLong throw
                // NumberFormatException, which stops the rest of the list.
                if (Long.parseLong(value1) > centralRepository.getRecentVoteGroupId()) {
                    centralRepository.setRecentVoteGroupId(Long.parseLong(value1));
                }
            } else if ("recentAnnyongItemId".equals(key)) {
                if (Long.parseLong(value1) > centralRepository.getRecentAnnyongItemId()) {
                    centralRepository.setRecentAnnyongItemId(Long.parseLong(value1));
                }
            } else if ("megaphone".equals(key)) {
                // value1 is the ticker speed as a float and value2 the poll interval in seconds
                // read by megaphoneRequestRunnable.
                centralRepository.setMegaphoneSpeed(Float.parseFloat(value1));
                centralRepository.setMegaphoneRequestIntervalTime(Integer.parseInt(updateInfo.getValue2()));
            } else if ("termsUrl".equals(key)) {
                centralRepository.setTermsUrl(value1);
            }
        }

        // Written after the loop, so if a main event key appears twice the later entry wins.
        centralRepository.setMainEventKo(mainEventKo);
        centralRepository.setMainEventEn(mainEventEn);
        centralRepository.setMainEventJa(mainEventJa);
        centralRepository.setMainEventZh(mainEventZh);
    }

    /**
     * The recent ids only move forward.
     */
    void processRecentInfo(RecentInfo recentInfo) {
        // Only a larger id is stored: with 50 stored, 70 replaces it and 40 is ignored.
        if (recentInfo.getMyFeedRecentId() > centralRepository.getMyFeedRecentId()) {
            centralRepository.setMyFeedRecentId(recentInfo.getMyFeedRecentId());
        }
        if (recentInfo.getFollowFeedRecentId() > centralRepository.getFollowFeedRecentId()) {
            centralRepository.setFollowFeedRecentId(recentInfo.getFollowFeedRecentId());
        }
        if (recentInfo.getMessageRecentId() > centralRepository.getMessageRecentId()) {
            centralRepository.setMessageRecentId(recentInfo.getMessageRecentId());
        }
    }

    @Background
    void download() {
        // The hot items just stored are downloaded; both outcomes lead to refresh, so the screens
        // update even when the download fails.
        SimpleDownload_.getInstance_(this).download(centralRepository.getItemHots(), new SimpleDownloadListener() {
            @Override
            public void onError() {
                refresh();
            }

            @Override
            public void onComplete(byte[] data) {
                refresh();
            }
        });
    }

    /**
     * Shows the stored data again: the "new" marks, the side menu marks and the main screen's hot
     * photos, ranking and event banner.
     */
    @UiThread
    void refresh() {
        // The footer marks, the action bar's notice and shop marks and the side menu marks are all
        // read again from the repository.
        refreshNewMarkImageViews();
        actionBarFragment.refreshNoticeNewMarkImageView();
        actionBarFragment.refreshShopNewMarkImageView();
        // Skipped while the side menu fragment has no view yet.
        if (categoryFragment.getView() != null) {
            categoryFragment.refreshNewMarkImageView();
        }
        Fragment mainFragment = TabStack.MAIN.getFragment();
        // Only when MAIN's stored fragment is a MainFragment that is attached; a detached one has
        // no views to refresh.
        if (mainFragment instanceof MainFragment && mainFragment.isAdded()) {
            ((MainFragment) mainFragment).refresh();
            ((MainFragment) mainFragment).updateMainEventBanner();
        }
    }

    /**
     * A new notice popup once, in the display language; then the recommended users, if the server
     * sent any.
     */
    @UiThread
    void showPopup() {
        UpdateInfo noticePopup = centralRepository.getNoticePopup();
        if (noticePopup != null) {
            // Cleared before showing, so the popup opens once per new version even if its message
            // is empty.
            centralRepository.setNoticePopup(null);
            String message = getNoticePopupMessage(noticePopup);
            if (!TextUtils.isEmpty(message)) {
                PhotopingUtil.showDialogConfirmOnlyPopup(message, this, null);
            }
        }

        // The recommendation screen opens whenever the stored list is non-empty, after the notice
        // popup.
        if (centralRepository.getRecommendUsers() != null && centralRepository.getRecommendUsers().size() > 0) {
            UserRecommendActivity_.intent(this).start();
        }
    }

    private String getNoticePopupMessage(UpdateInfo noticePopup) {
        // Locale matches are exact: ko_KR gives value2, ja_JP value4, zh_CN value5, and any other
        // locale, such as en_US or plain ko with no country, gives value3.
        Locale locale = Locale.getDefault();
        if (Locale.KOREA.equals(locale)) {
            return noticePopup.getValue2();
        } else if (Locale.JAPAN.equals(locale)) {
            return noticePopup.getValue4();
        } else if (locale.equals(Locale.SIMPLIFIED_CHINESE)) {
            return noticePopup.getValue5();
        }
        return noticePopup.getValue3();
    }
}
