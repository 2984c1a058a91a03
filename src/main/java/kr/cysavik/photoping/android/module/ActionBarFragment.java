/*
 * Drives one action bar whose buttons, title, language label, feed toggles, notice and shop
 * new-marks and banner ad area are switched between fixed layouts. The mode methods restore,
 * editMode, feedMode, writeMode and titleMode each call hideAll first, then show only their own
 * views and attach the caller's listeners, so one mode never leaves views behind for the next. The
 * ForActivity methods instead add single views on top of whatever is showing. The new-marks read
 * flags from centralRepository, and init decides once the views are bound whether a banner AdView
 * is added, which onDestroy later releases.
 */
package kr.cysavik.photoping.android.module;

import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.ads.AdRequest;
import com.google.ads.AdSize;
import com.google.ads.AdView;

import java.util.Locale;

import kr.cysavik.photoping.android.R;
import kr.cysavik.photoping.android.util.GZLog;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.ViewById;

@EFragment(R.layout.action_bar_fragment)
public class ActionBarFragment extends BaseFragment {

    /**
     * Created only in init when no in-app purchase is recorded; it stays null otherwise, which is
     * why onDestroy checks it before destroying.
     */
    AdView adView;

    @ViewById
    Button actionBarShopButton;

    @ViewById
    RelativeLayout noticeIconRelativeLayout;

    @ViewById
    Button actionBarMyFeedButton, actionBarFollowFeedButton;

    @ViewById
    Button actionBarCancelButton, actionBarUseButton,
            actionBarEditButton, actionBarOkButton,
            actionBarBackButton, actionBarQuestionButton, actionBarRightQuestionButton;

	@ViewById
	TextView actionBarTitleTextView, actionBarLanguageTextView;
	
	@ViewById
	RelativeLayout actionBarSideMenuButtonRelativeLayout;

    @ViewById
    ImageView actionBarLogoImageView, noticeImageView, followFeedNewMarkImageView, noticeNewMarkImageView, shopNewMarkImageView;

    @ViewById
    LinearLayout adViewLinearLayout;


    /**
     * Runs after the views are bound. A purchased user gets the ad container hidden; otherwise the
     * container is shown and a smart-banner AdView is built, added to it and given one ad request
     * to load. Any exception is caught and dropped, leaving the container in whatever state it had
     * reached.
     */
    @AfterViews
	void init() {
        try {
            if (centralRepository.isInAppPurchased()) {
                hideAdView();
            } else {
                adViewLinearLayout.setVisibility(View.VISIBLE);
                adView = new AdView(getActivity(), AdSize.SMART_BANNER, "YOUR_AD_UNIT_ID");
                adViewLinearLayout.addView(adView);
                AdRequest adRequest = new AdRequest();
                adRequest.addTestDevice("YOUR_TEST_DEVICE_ID");
                adView.loadAd(adRequest);
            }
        }
        catch (Exception e) {
        }
	}

    /**
     * Public so callers can hide the ad area later; any exception, such as a NullPointerException
     * while the container field is still unbound, is ignored.
     */
    public void hideAdView() {
        try {
            adViewLinearLayout.setVisibility(View.GONE);
        }
        catch (Exception e) {
        }
    }

	/**
	 * Sets every switchable view to GONE so each mode starts from an empty bar. A view added to
	 * the layout must also be added here, or it stays visible from one mode into the next. The ad
	 * container is not touched.
	 */
	private void hideAll() {
        actionBarShopButton.setVisibility(View.GONE);
		actionBarLogoImageView.setVisibility(View.GONE);
		actionBarTitleTextView.setVisibility(View.GONE);
		actionBarEditButton.setVisibility(View.GONE);
        actionBarOkButton.setVisibility(View.GONE);
		actionBarBackButton.setVisibility(View.GONE);
		actionBarCancelButton.setVisibility(View.GONE);
		actionBarUseButton.setVisibility(View.GONE);
		actionBarSideMenuButtonRelativeLayout.setVisibility(View.GONE);
		actionBarLanguageTextView.setVisibility(View.GONE);
		actionBarMyFeedButton.setVisibility(View.GONE);
		actionBarFollowFeedButton.setVisibility(View.GONE);
        noticeIconRelativeLayout.setVisibility(View.GONE);
        noticeNewMarkImageView.setVisibility(View.GONE);
        followFeedNewMarkImageView.setVisibility(View.GONE);
        actionBarQuestionButton.setVisibility(View.GONE);
        actionBarRightQuestionButton.setVisibility(View.GONE);
        shopNewMarkImageView.setVisibility(View.GONE);
	}
	
	/**
	 * Default bar: logo, side menu and shop button, with its new-mark re-evaluated. It also
	 * re-enables the edit button, resets its background to the selectable drawable and detaches
	 * the listeners of six views so handlers from an earlier mode can't fire.
	 */
	public void restore() {
		hideAll();
        // Must follow hideAll: showShopButton makes the button visible before refreshing the mark,
        // and the refresh only shows the mark while the button is VISIBLE.
        showShopButton();
		actionBarLogoImageView.setVisibility(View.VISIBLE);
		actionBarSideMenuButtonRelativeLayout.setVisibility(View.VISIBLE);
		actionBarEditButton.setEnabled(true);
		
		actionBarEditButton.setBackgroundResource(R.drawable.select_btn_2);
		
		actionBarOkButton.setOnClickListener(null);
		actionBarCancelButton.setOnClickListener(null);
		actionBarEditButton.setOnClickListener(null);
		actionBarLanguageTextView.setOnClickListener(null);
		actionBarQuestionButton.setOnClickListener(null);
		actionBarRightQuestionButton.setOnClickListener(null);
	}

	/**
	 * Titled edit layout. The enabled state is the negation of enable, so editMode(title,
	 * listener, true) leaves the edit button disabled and false enables it.
	 */
	public void editMode(String title, OnClickListener listener,
			boolean enable) {
		hideAll();
		actionBarTitleTextView.setVisibility(View.VISIBLE);
		actionBarTitleTextView.setText(title);
		actionBarEditButton.setVisibility(View.VISIBLE);
		actionBarSideMenuButtonRelativeLayout.setVisibility(View.VISIBLE);
		actionBarEditButton.setOnClickListener(listener);
		actionBarEditButton.setEnabled(!enable);
        GZLog.d("editMode : %b", actionBarEditButton.isEnabled());
	}

	/**
	 * Same as the titled editMode but shows the logo instead of a title; enable is negated in the
	 * same way.
	 */
	public void editMode(OnClickListener listener, boolean enable) {
		hideAll();
		actionBarLogoImageView.setVisibility(View.VISIBLE);
		actionBarEditButton.setVisibility(View.VISIBLE);
		actionBarSideMenuButtonRelativeLayout.setVisibility(View.VISIBLE);
		actionBarEditButton.setOnClickListener(listener);
		actionBarEditButton.setEnabled(!enable);
	}

	/**
	 * Feed switcher: shows both feed buttons and the notice icon, sets both new-marks from the
	 * repository and highlights the button picked by focusButton.
	 */
	public void feedMode(OnClickListener myFeedListener, OnClickListener followFeedListener, OnClickListener noticeListener, int focusButton) {
		hideAll();
		actionBarMyFeedButton.setVisibility(View.VISIBLE);
		actionBarFollowFeedButton.setVisibility(View.VISIBLE);
        noticeIconRelativeLayout.setVisibility(View.VISIBLE);
        // Called after the notice icon is made visible, because the refresh shows the mark only
        // while the icon is VISIBLE.
        refreshNoticeNewMarkImageView();

        if(centralRepository.isExistNewFollowingFeed())
            followFeedNewMarkImageView.setVisibility(View.VISIBLE);
        else
            followFeedNewMarkImageView.setVisibility(View.GONE);

		// 0 highlights my feed and 1 the follow feed; any other value leaves both buttons with
		// whatever backgrounds and colors an earlier call gave them.
		if(focusButton == 0)
			setClickedMyFeedButtonStyle();
		else if(focusButton == 1)
			setClickedFollowFeedButtonStyle();

		actionBarMyFeedButton.setOnClickListener(myFeedListener);
		actionBarFollowFeedButton.setOnClickListener(followFeedListener);
		noticeImageView.setOnClickListener(noticeListener);
	}

	/**
	 * Selected look for my feed, unselected for follow feed; setClickedFollowFeedButtonStyle sets
	 * the reverse pairing.
	 */
	public void setClickedMyFeedButtonStyle()
	{
        // getResources() throws IllegalStateException when the fragment has no activity, so in
        // that case the whole restyle is skipped and only a log line is written.
        try {
            actionBarMyFeedButton.setBackgroundResource(R.drawable.left_btn_3);
            actionBarMyFeedButton.setTextColor(getResources().getColor(
                    R.color.t_menu_slt_txt));
            actionBarFollowFeedButton.setBackgroundResource(R.drawable.right_btn2);
            actionBarFollowFeedButton.setTextColor(getResources().getColor(
                    R.color.t_menu_unslt_txt));
        }
        catch (Exception e) {
            GZLog.d("not attacted toActivity");
        }

	}

	/**
	 * Reverse of setClickedMyFeedButtonStyle, without a catch, so an exception from getResources()
	 * while detached reaches the caller.
	 */
	public void setClickedFollowFeedButtonStyle()
	{
		actionBarMyFeedButton.setBackgroundResource(R.drawable.left_btn4);
		actionBarMyFeedButton.setTextColor(getResources().getColor(
				R.color.t_menu_unslt_txt));
		actionBarFollowFeedButton.setBackgroundResource(R.drawable.right_btn_3);
		actionBarFollowFeedButton.setTextColor(getResources().getColor(
				R.color.t_menu_slt_txt));
	}

	
	/**
	 * Changes only the background drawable, gray when false and selectable when true; the enabled
	 * state itself is set by editMode and restore.
	 */
	public void setEnableEditButton(boolean enable)
	{
		if(!enable) {
			actionBarEditButton.setBackgroundResource(R.drawable.gray_btn_small);
		}
		else {
			actionBarEditButton.setBackgroundResource(R.drawable.select_btn_2);
		}
	}

	/**
	 * Compose layout with title, OK and cancel only and no side menu; this method attaches no
	 * listeners to OK or cancel.
	 */
	public void writeMode(String title) {
		hideAll();
		actionBarTitleTextView.setText(title);
		actionBarTitleTextView.setVisibility(View.VISIBLE);
		actionBarOkButton.setVisibility(View.VISIBLE);
		actionBarCancelButton.setVisibility(View.VISIBLE);
	}

	/**
	 * Title with shop button and side menu; the shop new-mark is re-evaluated because
	 * showShopButton runs after hideAll.
	 */
	public void titleMode(String title) {
		hideAll();
        showShopButton();
		actionBarTitleTextView.setVisibility(View.VISIBLE);
		actionBarSideMenuButtonRelativeLayout.setVisibility(View.VISIBLE);
		actionBarTitleTextView.setText(title);
	}

	// #activity
	public void restoreForActivity() {
		// Activity counterpart of restore: only the logo comes back, the shop button and side menu
		// stay hidden, and only the OK, cancel and edit listeners are cleared.
		hideAll();
		actionBarLogoImageView.setVisibility(View.VISIBLE);
		actionBarEditButton.setEnabled(true);

		actionBarOkButton.setOnClickListener(null);
		actionBarCancelButton.setOnClickListener(null);
		actionBarEditButton.setOnClickListener(null);
	}

	// #activity
	public void changeTitleForActivity(String title) {
		// Does not call hideAll; it swaps the logo and side menu for the title and leaves any
		// other visible views as they are.
		actionBarTitleTextView.setVisibility(View.VISIBLE);
		actionBarTitleTextView.setText(title);
		actionBarLogoImageView.setVisibility(View.GONE);
		actionBarSideMenuButtonRelativeLayout.setVisibility(View.GONE);
	}

	// #activity
	public void visibleOkButtonForActivity(OnClickListener listener) {
		// Each visible...ForActivity method returns without changes when isNotAvailable() reports
		// true.
		if (isNotAvailable())
			return;
		actionBarOkButton.setOnClickListener(listener);
		actionBarOkButton.setVisibility(View.VISIBLE);
	}

    public void visibleRightQuestionButtonForActivity(OnClickListener listener) {
        if (isNotAvailable())
            return;
        actionBarRightQuestionButton.setOnClickListener(listener);
        actionBarRightQuestionButton.setVisibility(View.VISIBLE);
    }

	// #activity
	public void visibleBackButtonForActivity(OnClickListener listener) {
		if (isNotAvailable())
			return;
		actionBarBackButton.setOnClickListener(listener);
		actionBarBackButton.setVisibility(View.VISIBLE);
	}

	// #activity
	public void visibleCancelButtonForActivity(OnClickListener listener) {
		if (isNotAvailable())
			return;
		actionBarCancelButton.setOnClickListener(listener);
		actionBarCancelButton.setVisibility(View.VISIBLE);
	}

	// #activity
	public void visibleUseButtonForActivity(String string,
			OnClickListener listener) {
		if (isNotAvailable())
			return;
		actionBarUseButton.setText(string);
		actionBarUseButton.setOnClickListener(listener);
		actionBarUseButton.setVisibility(View.VISIBLE);
	}

	// #activity
	public void visibleLanguageSelectForActivity(OnClickListener listener) {
		if (isNotAvailable())
			return;
		actionBarLanguageTextView.setOnClickListener(listener);
		// The language label takes the side menu's place, so the side menu is hidden while it
		// shows.
		actionBarSideMenuButtonRelativeLayout.setVisibility(View.GONE);
		String defaultLanguage = getDefaultLanguage();
		actionBarLanguageTextView.setText(defaultLanguage);
		actionBarLanguageTextView.setVisibility(View.VISIBLE);
	}

	/**
	 * Maps the default Locale to a display string. Locale.equals compares language, country and
	 * variant, so only exactly ko_KR, ja_JP and zh_CN match; a plain "ko" locale or zh_TW falls
	 * through to English.
	 */
	private String getDefaultLanguage() {
		Locale defaultLocale = Locale.getDefault();
		
		if (Locale.KOREA.equals(defaultLocale)) {
			return getString(R.string.Korean);
		} else if (Locale.JAPAN.equals(defaultLocale)) {
			return getString(R.string.Japanese);
		} else if (defaultLocale.equals(Locale.SIMPLIFIED_CHINESE)) {
            return getString(R.string.Chinese);
        }
		else
			return getString(R.string.English);
	}

	/**
	 * Updates the text only; visibility and listener stay as visibleLanguageSelectForActivity set
	 * them.
	 */
	public void changeLanguageDisplay(String string) {
		actionBarLanguageTextView.setText(string);
	}

	@Override
	public void onResume() {
		super.onResume();
    }

	@Override
	public void onPause() {
		super.onPause();
    }

	@Override
	public void onDestroy() {
		// adView is null when the user had purchased or when init failed before creating it; it is
		// destroyed before super.onDestroy runs.
		if (adView != null) {
			adView.destroy();
		}
		super.onDestroy();
	}

    public void hideFollowFeedNewMarkImageView()
    {
        // Calls the repository's readExistFollowingFeed first, then hides the mark directly
        // without checking isExistNewFollowingFeed again.
        centralRepository.readExistFollowingFeed();
        followFeedNewMarkImageView.setVisibility(View.GONE);
    }

    /**
     * Puts the question button where the shop button was; the shop new-mark is hidden along with
     * the button, matching what refreshShopNewMarkImageView does while the button is gone.
     */
    public void showQuestionButton(View.OnClickListener listener) {
        actionBarShopButton.setVisibility(View.GONE);
        shopNewMarkImageView.setVisibility(View.GONE);
        actionBarQuestionButton.setVisibility(View.VISIBLE);
        actionBarQuestionButton.setOnClickListener(listener);
    }

    public void refreshShopNewMarkImageView() {
        // Both conditions are needed: a new shop version alone does not show the mark unless the
        // shop button is VISIBLE, so call this after changing the button's visibility.
        if(centralRepository.isExistNewShopVersion() && actionBarShopButton.getVisibility() == View.VISIBLE)//새로운 상점 아이템 마크
            shopNewMarkImageView.setVisibility(View.VISIBLE);
        else
            shopNewMarkImageView.setVisibility(View.GONE);
    }

    public void hideShopNewMarkImageView() {
        shopNewMarkImageView.setVisibility(View.GONE);
    }

    public void showShopButton() {
        actionBarShopButton.setVisibility(View.VISIBLE);
        refreshShopNewMarkImageView();
    }

    public void refreshNoticeNewMarkImageView() {

        // Same rule as the shop mark: it needs both a new notice version and a VISIBLE notice
        // icon, and with the icon GONE the mark is forced GONE.
        if(centralRepository.isExistNewNoticeVersion() && noticeIconRelativeLayout.getVisibility() == View.VISIBLE)//새로운 노티 이미지
            noticeNewMarkImageView.setVisibility(View.VISIBLE);
        else
            noticeNewMarkImageView.setVisibility(View.GONE);
    }
}
