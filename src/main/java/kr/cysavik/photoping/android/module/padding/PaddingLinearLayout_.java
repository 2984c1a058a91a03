/*
 * Subclass that inflates the padding layout into itself and binds its spacer view before running
 * init(). Each constructor registers this instance with its own OnViewChangedNotifier.
 * onFinishInflate then inflates the layout once and notifies, which calls onViewChanged to look up
 * padding_view and call init(). The build factories construct an instance and call onFinishInflate
 * directly, because nothing else triggers inflation for a view made in code. By then the padding
 * constructor has already stored padding, so init() uses it.
 */
package kr.cysavik.photoping.android.module.padding;

import android.content.Context;
import android.util.AttributeSet;

import kr.cysavik.photoping.android.R;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class PaddingLinearLayout_
    extends PaddingLinearLayout
    implements HasViews, OnViewChangedListener
{

    private boolean alreadyInflated_ = false;

    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    public PaddingLinearLayout_(Context context) {
        super(context);
        init_();
    }

    public PaddingLinearLayout_(Context context, int padding) {
        super(context, padding);
        init_();
    }

    public PaddingLinearLayout_(Context context, AttributeSet attrs) {
        super(context, attrs);
        init_();
    }

    public static PaddingLinearLayout build(Context context) {
        PaddingLinearLayout_ instance = (new PaddingLinearLayout_(context));
        instance.onFinishInflate();
        return instance;
    }

    public void onFinishInflate() {
        // The flag means that if onFinishInflate is called more than once, only the first call
        // inflates the layout and notifies; later calls only reach the superclass.
        if (!alreadyInflated_) {
            alreadyInflated_ = true;
            inflate(getContext(), R.layout.partial_padding_linearlayout, this);
            onViewChangedNotifier_.notifyViewChanged(this);
        }
        super.onFinishInflate();
    }

    private void init_() {
        // Swaps in this instance's notifier only for the registration call, then restores the
        // previous one, so the listener is registered on onViewChangedNotifier_ alone.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    public static PaddingLinearLayout build(Context context, AttributeSet attrs) {
        PaddingLinearLayout_ instance = (new PaddingLinearLayout_(context, attrs));
        instance.onFinishInflate();
        return instance;
    }

    public static PaddingLinearLayout build(Context context, int padding) {
        PaddingLinearLayout_ instance = (new PaddingLinearLayout_(context, padding));
        instance.onFinishInflate();
        return instance;
    }

    public void onViewChanged(HasViews hasViews) {
        paddingView = hasViews.findViewById(R.id.padding_view);
        init();
    }

}
