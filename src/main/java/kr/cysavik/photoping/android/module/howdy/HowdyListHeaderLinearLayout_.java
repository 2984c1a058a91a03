/*
 * Inflates R.layout.view_header_howdy into this header once, binds howdyTitleImageView from it,
 * then runs the parent's init(). Each constructor registers this object with its own notifier. The
 * static build methods call onFinishInflate at once, so instances made in code get their children
 * too. A flag makes any later onFinishInflate call skip the inflate and only reach the parent.
 */
package kr.cysavik.photoping.android.module.howdy;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

import kr.cysavik.photoping.android.R;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class HowdyListHeaderLinearLayout_
    extends HowdyListHeaderLinearLayout
    implements HasViews, OnViewChangedListener
{

    private boolean alreadyInflated_ = false;
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    public HowdyListHeaderLinearLayout_(Context context) {
        super(context);
        init_();
    }

    public HowdyListHeaderLinearLayout_(Context context, AttributeSet attrs) {
        super(context, attrs);
        init_();
    }

    public HowdyListHeaderLinearLayout_(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init_();
    }

    public static HowdyListHeaderLinearLayout build(Context context) {
        HowdyListHeaderLinearLayout_ instance = new HowdyListHeaderLinearLayout_(context);
        instance.onFinishInflate();
        return instance;
    }

    public static HowdyListHeaderLinearLayout build(Context context, AttributeSet attrs) {
        HowdyListHeaderLinearLayout_ instance = new HowdyListHeaderLinearLayout_(context, attrs);
        instance.onFinishInflate();
        return instance;
    }

    public static HowdyListHeaderLinearLayout build(Context context, AttributeSet attrs, int defStyle) {
        HowdyListHeaderLinearLayout_ instance = new HowdyListHeaderLinearLayout_(context, attrs, defStyle);
        instance.onFinishInflate();
        return instance;
    }

    @Override
    public void onFinishInflate() {
        // Guards against a second inflate, which would add a duplicate set of child views when
        // both build and the view framework call this method.
        if (!alreadyInflated_) {
            alreadyInflated_ = true;
            inflate(getContext(), R.layout.view_header_howdy, this);
            // Runs the listener registered in init_, which is this object's onViewChanged, now
            // that the children exist.
            onViewChangedNotifier_.notifyViewChanged(this);
        }
        super.onFinishInflate();
    }

    private void init_() {
        // The notifier in use is held statically, so it is swapped for this object's own while
        // registering and then restored. This keeps the listener off another object's notifier and
        // gives back the previous one to whatever else is being built.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    public void onViewChanged(HasViews hasViews) {
        howdyTitleImageView = ((ImageView) hasViews.findViewById(R.id.howdy_title_image_view));
        // Parent init runs only after the image view field has been bound.
        init();
    }

}
