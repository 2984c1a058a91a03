/*
 * Wraps ShopHeaderLinearLayout so that it inflates R.layout.view_header_shop into itself once,
 * binds the banner container from it, and runs banner show and hide on the main thread. The
 * constructor registers this view with its own OnViewChangedNotifier. onFinishInflate then
 * inflates the layout and fires that notifier, which calls onViewChanged to look up
 * shopBannerLinearLayout. displayShopBanners and hideShopBanners post the parent's work to a
 * main-looper Handler.
 */
package kr.cysavik.photoping.android.module.shop;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.LinearLayout;

import java.util.List;

import kr.cysavik.photoping.android.R;
import kr.cysavik.photoping.android.model.ShopBanner;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class ShopHeaderLinearLayout_
    extends ShopHeaderLinearLayout
    implements HasViews, OnViewChangedListener
{

    /**
     * Makes only the first onFinishInflate inflate; any later call skips straight to the parent's
     * onFinishInflate.
     */
    private boolean alreadyInflated_ = false;
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
    /**
     * Bound to the main looper, so posted runnables run on the UI thread in the order they were
     * posted.
     */
    private Handler handler_ = new Handler(Looper.getMainLooper());

    public ShopHeaderLinearLayout_(Context context) {
        super(context);
        init_();
    }

    /**
     * Built in code, onFinishInflate is not called by the framework, so it is called here to
     * inflate the layout and bind the views.
     */
    public static ShopHeaderLinearLayout build(Context context) {
        ShopHeaderLinearLayout_ instance = new ShopHeaderLinearLayout_(context);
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
            inflate(getContext(), R.layout.view_header_shop, this);
            onViewChangedNotifier_.notifyViewChanged(this);
        }
        super.onFinishInflate();
    }

    private void init_() {
        // The static current notifier is swapped for this view's own just long enough to register
        // this view as its listener, then put back as it was.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // Runs after inflation fires the notifier; the cast assumes the layout's
        // shopBannerLinearLayout view is a LinearLayout.
        shopBannerLinearLayout = ((LinearLayout) hasViews.findViewById(R.id.shopBannerLinearLayout));
    }

    @Override
    public void displayShopBanners(final List<ShopBanner> shopBanners) {
        // Posted to the main looper, so the views change later even when called on the main thread.
        handler_.post(new Runnable() {

            @Override
            public void run() {
                ShopHeaderLinearLayout_.super.displayShopBanners(shopBanners);
            }
        }
        );
    }

    @Override
    public void hideShopBanners() {
        // Posted to the same handler as displayShopBanners, so a hide queued after a display runs
        // after it.
        handler_.post(new Runnable() {

            @Override
            public void run() {
                ShopHeaderLinearLayout_.super.hideShopBanners();
            }
        }
        );
    }

}
