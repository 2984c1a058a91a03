package kr.cysavik.photoping.android.module.main;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;

import com.etsy.android.grid.StaggeredGridView;
import com.handmark.pulltorefresh.library.PullToRefreshBase;

import java.util.Locale;

import kr.cysavik.photoping.android.CentralRepository;
import kr.cysavik.photoping.android.R;
import kr.cysavik.photoping.android.model.ItemHot;
import kr.cysavik.photoping.android.model.UpdateInfo;
import kr.cysavik.photoping.android.util.FragmentStackManager;
import kr.cysavik.photoping.android.util.PhotopingDispatchUtil;
import kr.cysavik.photoping.android.util.PhotopingUtil;
import kr.cysavik.photoping.android.util.Tuples.Tuple2;
import kr.cysavik.photoping.android.widget.OptimalResolutionImageView;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EViewGroup;
import org.androidannotations.annotations.ViewById;

/**
 * Header of the main ranking grid: a pair of hot photos (downloaded at startup, see ItemHot) and the
 * main event banner of the display language (UpdateInfo mainEvent*: value1 image url, value2 link).
 */
@EViewGroup(R.layout.view_header_main)
public class MainHeaderLinearLayout extends LinearLayout {

    @ViewById
    OptimalResolutionImageView mainHotPhotoLeftImageView;
    @ViewById
    OptimalResolutionImageView mainHotPhotoRightImageView;
    @ViewById
    OptimalResolutionImageView mainEventBannerImageView;

    @Bean
    CentralRepository centralRepository;
    @Bean
    PhotopingDispatchUtil photopingDispatchUtil;

    FragmentStackManager fragmentStackManager;
    Tuple2<ItemHot, ItemHot> hotItemTuple2;
    UpdateInfo mainEvent;

    public MainHeaderLinearLayout(Context context, FragmentStackManager fragmentStackManager) {
        super(context);
        this.fragmentStackManager = fragmentStackManager;
    }

    @AfterViews
    void init() {
        updateHotPhotos();
        updateMainEventBanner();
    }

    /**
     * Pull to refresh: the banner now; the shell asks the server for newer data, and its refresh
     * of the main screen shows the next hot pair.
     */
    public void update(PullToRefreshBase<StaggeredGridView> refreshView) {
        updateMainEventBanner();
        if (CentralRepository.rootFragmentActivity != null) {
            CentralRepository.rootFragmentActivity.requestUpdateCheck();
        }
        refreshView.onRefreshComplete();
    }

    /**
     * Shows the next pair of hot items from their downloaded files.
     */
    public void updateHotPhotos() {
        hotItemTuple2 = centralRepository.getHotItemTuple2();
        if (hotItemTuple2 == null) {
            return;
        }
        mainHotPhotoLeftImageView.displayHotPhoto(hotItemTuple2.getT1().getPhotoFilePath());
        mainHotPhotoRightImageView.displayHotPhoto(hotItemTuple2.getT2().getPhotoFilePath());
    }

    public void updateMainEventBanner() {
        Locale locale = Locale.getDefault();
        if (Locale.KOREA.equals(locale)) {
            mainEvent = centralRepository.getMainEventKo();
        } else if (Locale.JAPAN.equals(locale)) {
            mainEvent = centralRepository.getMainEventJa();
        } else if (locale.equals(Locale.SIMPLIFIED_CHINESE)) {
            mainEvent = centralRepository.getMainEventZh();
        } else {
            mainEvent = centralRepository.getMainEventEn();
        }

        if (mainEvent == null || TextUtils.isEmpty(mainEvent.getValue1())) {
            mainEventBannerImageView.setVisibility(View.GONE);
        } else {
            mainEventBannerImageView.setVisibility(View.VISIBLE);
            mainEventBannerImageView.displayMainEventBanner(mainEvent.getValue1());
        }
    }

    /**
     * The side menu here is a plain panel without a swipe gesture, so no view needs to be kept out
     * of one.
     */
    public void addIgnoreView() {
    }

    public void removeIgnoreView() {
    }

    @Click
    void mainHotPhotoLeftImageView() {
        if (hotItemTuple2 != null) {
            PhotopingUtil.dispatchIdolMediaFragment(hotItemTuple2.getT1().getItem(), fragmentStackManager);
        }
    }

    @Click
    void mainHotPhotoRightImageView() {
        if (hotItemTuple2 != null) {
            PhotopingUtil.dispatchIdolMediaFragment(hotItemTuple2.getT2().getItem(), fragmentStackManager);
        }
    }

    @Click
    void mainEventBannerImageView() {
        if (mainEvent != null && !TextUtils.isEmpty(mainEvent.getValue2())) {
            photopingDispatchUtil.dispatch(fragmentStackManager, mainEvent.getValue2());
        }
    }
}
