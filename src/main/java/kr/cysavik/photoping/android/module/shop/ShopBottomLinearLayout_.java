/*
 * Lets ShopBottomLinearLayout work when built in code. The constructor registers the instance for
 * view-change callbacks. onFinishInflate then inflates the layout once and fires those callbacks,
 * and onViewChanged binds the heart count view and runs init. The order is constructor,
 * onFinishInflate, then onViewChanged.
 */
package kr.cysavik.photoping.android.module.shop;

import android.content.Context;
import android.widget.TextView;

import kr.cysavik.photoping.android.R;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class ShopBottomLinearLayout_
    extends ShopBottomLinearLayout
    implements HasViews, OnViewChangedListener
{

    /**
     * Guards onFinishInflate so that a second call, from build and from the framework, does not
     * inflate the layout twice or fire the callbacks again.
     */
    private boolean alreadyInflated_ = false;
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    public ShopBottomLinearLayout_(Context context) {
        super(context);
        init_();
    }

    /**
     * Built in code, onFinishInflate is not called by the framework, so it is called here to
     * inflate the layout and bind the views.
     */
    public static ShopBottomLinearLayout build(Context context) {
        ShopBottomLinearLayout_ instance = new ShopBottomLinearLayout_(context);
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
            inflate(getContext(), R.layout.view_bottom_shop, this);
            onViewChangedNotifier_.notifyViewChanged(this);
        }
        super.onFinishInflate();
    }

    private void init_() {
        // Swaps in this instance's notifier so the static register call adds this view to it. The
        // previous notifier is then put back for other views.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // init needs this text view, so it is found first; init then shows the current heart
        // points.
        shopHeartCountTextView = ((TextView) hasViews.findViewById(R.id.shopHeartCountTextView));
        init();
    }

}
