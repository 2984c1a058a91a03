/*
 * Side-menu header view that shows the logged-in account's nickname and photo, or a login prompt
 * with a placeholder picture, and shows or hides the "new" marks for the vote and howdy rows. Taps
 * on the user, vote and howdy rows push fragments through the root activity's FragmentStackManager
 * and close the sliding menu. Login and settings taps start activities instead.
 * CategoryHeaderRelativeLayout_ binds the views and the repository before it calls init, so
 * updateUserInfo works only after that binding. Being public, updateUserInfo can be run again
 * later to refresh the header.
 */
package kr.cysavik.photoping.android.module.category;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import kr.cysavik.photoping.android.CentralRepository;
import kr.cysavik.photoping.android.R;
import kr.cysavik.photoping.android.module.account.LoginMenuActivity_;
import kr.cysavik.photoping.android.module.account.LoginMenuForChinaActivity_;
import kr.cysavik.photoping.android.module.howdy.HowdyListFragment_;
import kr.cysavik.photoping.android.module.setting.SettingMainActivity_;
import kr.cysavik.photoping.android.module.vote.VoteListFragment_;
import kr.cysavik.photoping.android.util.FragmentStackManager;
import kr.cysavik.photoping.android.util.PhotopingUtil;
import kr.cysavik.photoping.android.widget.OptimalResolutionImageView;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EViewGroup;
import org.androidannotations.annotations.ViewById;

/**
 * Header of the side menu: the user (my profile, or the login menu when logged out), the vote and
 * howdy boards with their "new" marks, and the settings.
 */
@EViewGroup(R.layout.view_header_category)
public class CategoryHeaderRelativeLayout extends RelativeLayout {

    @ViewById
    OptimalResolutionImageView categoryUserPhotoImageView;
    @ViewById
    TextView categoryUserNicknameTextView;
    @ViewById
    ImageView categoryVoteNewImageView;
    @ViewById
    ImageView categoryHowdyNewImageView;

    @Bean
    CentralRepository centralRepository;

    public CategoryHeaderRelativeLayout(Context context) {
        super(context);
    }

    @AfterViews
    void init() {
        updateUserInfo();
    }

    /**
     * Nickname and photo come from the static CentralRepository.account, which is read only when
     * isLoggedIn is true. Each branch sets both the text and an image. A logged-in account without
     * a photo and every logged-out state get the placeholder drawable.
     */
    public void updateUserInfo() {
        if (centralRepository.isLoggedIn()) {
            categoryUserNicknameTextView.setText(CentralRepository.account.getNickname());
            if (CentralRepository.account.getPhoto() != null) {
                categoryUserPhotoImageView.display(CentralRepository.account.getPhoto(), 60, 60);
            } else {
                categoryUserPhotoImageView.setImageResource(R.drawable.img_no_photo_user);
            }
        } else {
            categoryUserNicknameTextView.setText(R.string.category_header_login);
            categoryUserPhotoImageView.setImageResource(R.drawable.img_no_photo_user);
        }
    }

    public void showVoteNewImageView() {
        categoryVoteNewImageView.setVisibility(View.VISIBLE);
    }

    public void hideVoteNewImageView() {
        categoryVoteNewImageView.setVisibility(View.GONE);
    }

    public void showHowdyNewImageView() {
        categoryHowdyNewImageView.setVisibility(View.VISIBLE);
    }

    public void hideHowdyNewImageView() {
        categoryHowdyNewImageView.setVisibility(View.GONE);
    }

    /**
     * Reads the manager from the static root activity on each call, so
     * CentralRepository.rootFragmentActivity must be set by the time any row is tapped.
     */
    FragmentStackManager getFragmentStackManager() {
        return CentralRepository.rootFragmentActivity.getFragmentStackManager();
    }

    /**
     * Logged in, this opens the user's own profile fragment and closes the menu. Logged out, it
     * starts the login menu activity and leaves the menu open; the China variant is used when
     * PhotopingUtil.isLocaleChina holds.
     */
    @Click
    void categoryUserRelativeLayout() {
        if (centralRepository.isLoggedIn()) {
            PhotopingUtil.dispatchProfileFragment(CentralRepository.account.getId(), getFragmentStackManager());
            CentralRepository.rootFragmentActivity.closeSlidingMenu();
        } else if (PhotopingUtil.isLocaleChina()) {
            LoginMenuForChinaActivity_.intent(getContext()).start();
        } else {
            LoginMenuActivity_.intent(getContext()).start();
        }
    }

    @Click
    void categoryVoteRelativeLayout() {
        // Marks votes read in the repository first, then hides the mark, pushes a new
        // VoteListFragment onto the main stack and closes the menu.
        centralRepository.readExistVote();
        hideVoteNewImageView();
        getFragmentStackManager().linkToMainStack(VoteListFragment_.builder().build());
        CentralRepository.rootFragmentActivity.closeSlidingMenu();
    }

    /**
     * The howdy list marks itself read once it has loaded.
     */
    @Click
    void categoryHowdyRelativeLayout() {
        // Only the mark is hidden here; unlike the vote row, no read call is made on the
        // repository.
        hideHowdyNewImageView();
        getFragmentStackManager().linkToMainStack(HowdyListFragment_.builder().build());
        CentralRepository.rootFragmentActivity.closeSlidingMenu();
    }

    @Click
    void categorySettingImageView() {
        // Settings open as a separate activity, without touching the fragment stack or closing the
        // menu.
        SettingMainActivity_.intent(getContext()).start();
    }
}
