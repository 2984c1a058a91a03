/*
 * Wires up MainHeaderLinearLayout: build makes an instance, then onFinishInflate inflates the
 * header layout and notifies onViewChanged. onViewChanged finds the three image views, attaches
 * their click handlers, and only then runs init. The order matters. init_ runs in the constructor
 * and registers this object on its own notifier before that notifier fires. It also fetches the
 * repository and dispatch beans, which init needs once the views exist.
 */
package kr.cysavik.photoping.android.module.main;

import android.content.Context;
import android.view.View;

import kr.cysavik.photoping.android.CentralRepository_;
import kr.cysavik.photoping.android.R;
import kr.cysavik.photoping.android.util.FragmentStackManager;
import kr.cysavik.photoping.android.util.PhotopingDispatchUtil_;
import kr.cysavik.photoping.android.widget.OptimalResolutionImageView;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class MainHeaderLinearLayout_
    extends MainHeaderLinearLayout
    implements HasViews, OnViewChangedListener
{

    /**
     * Makes the inflation and view binding happen once, even if onFinishInflate runs again after
     * build has already called it.
     */
    private boolean alreadyInflated_ = false;
    /**
     * Only listeners that register while this notifier is the current one (see init_) hear its
     * notifyViewChanged.
     */
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    public MainHeaderLinearLayout_(Context context, FragmentStackManager fragmentStackManager) {
        super(context, fragmentStackManager);
        init_();
    }

    /**
     * Built in code, onFinishInflate is not called by the framework, so it is called here to
     * inflate the layout and bind the views.
     */
    public static MainHeaderLinearLayout build(Context context, FragmentStackManager fragmentStackManager) {
        MainHeaderLinearLayout_ instance = new MainHeaderLinearLayout_(context, fragmentStackManager);
        instance.onFinishInflate();
        return instance;
    }

    /**
     * Inflates the layout only on the first call.
     */
    @Override
    public void onFinishInflate() {
        if (!alreadyInflated_) {
            alreadyInflated_ = true;
            inflate(getContext(), R.layout.view_header_main, this);
            onViewChangedNotifier_.notifyViewChanged(this);
        }
        super.onFinishInflate();
    }

    private void init_() {
        // Makes this instance's notifier the current one for registerOnViewChangedListener; the
        // one it replaced is put back at the end, leaving the shared state as it was found.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        // Filled here in the constructor, so both beans are ready before onViewChanged calls init.
        centralRepository = CentralRepository_.getInstance_(getContext());
        photopingDispatchUtil = PhotopingDispatchUtil_.getInstance_(getContext());
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // findViewById gives null for an id missing from the layout; the click wiring below checks
        // for that, and these fields would stay null.
        mainHotPhotoLeftImageView = ((OptimalResolutionImageView) hasViews.findViewById(R.id.mainHotPhotoLeftImageView));
        mainHotPhotoRightImageView = ((OptimalResolutionImageView) hasViews.findViewById(R.id.mainHotPhotoRightImageView));
        mainEventBannerImageView = ((OptimalResolutionImageView) hasViews.findViewById(R.id.mainEventBannerImageView));
        {
            View view = hasViews.findViewById(R.id.mainHotPhotoLeftImageView);
            if (view!= null) {
                view.setOnClickListener(new OnClickListener() {

                    @Override
                    public void onClick(View view) {
                        MainHeaderLinearLayout_.this.mainHotPhotoLeftImageView();
                    }
                }
                );
            }
        }
        {
            View view = hasViews.findViewById(R.id.mainHotPhotoRightImageView);
            if (view!= null) {
                view.setOnClickListener(new OnClickListener() {

                    @Override
                    public void onClick(View view) {
                        MainHeaderLinearLayout_.this.mainHotPhotoRightImageView();
                    }
                }
                );
            }
        }
        {
            View view = hasViews.findViewById(R.id.mainEventBannerImageView);
            if (view!= null) {
                view.setOnClickListener(new OnClickListener() {

                    @Override
                    public void onClick(View view) {
                        MainHeaderLinearLayout_.this.mainEventBannerImageView();
                    }
                }
                );
            }
        }
        // Runs last, after the three fields are assigned, because updateHotPhotos and
        // updateMainEventBanner draw into those views.
        init();
    }

}
