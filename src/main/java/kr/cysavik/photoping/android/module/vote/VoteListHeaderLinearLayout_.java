/*
 * Inflates the vote header layout into this view, binds voteTitleImageView and then calls init.
 * Each constructor registers the instance on its own notifier. onFinishInflate inflates once and
 * fires that notifier, which leads to onViewChanged. The build methods call onFinishInflate
 * themselves, because only views created by an XML inflater receive it from the framework.
 */
package kr.cysavik.photoping.android.module.vote;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

import kr.cysavik.photoping.android.R;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class VoteListHeaderLinearLayout_
    extends VoteListHeaderLinearLayout
    implements HasViews, OnViewChangedListener
{

    /**
     * Set on the first onFinishInflate. A later call, for example from the framework after build
     * already ran it, does not inflate the children a second time.
     */
    private boolean alreadyInflated_ = false;

    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    public VoteListHeaderLinearLayout_(Context context) {
        super(context);
        init_();
    }

    public VoteListHeaderLinearLayout_(Context context, AttributeSet attrs) {
        super(context, attrs);
        init_();
    }

    public VoteListHeaderLinearLayout_(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init_();
    }

    /**
     * Inflates the layout only on the first call.
     */
    @Override
    public void onFinishInflate() {
        if (!alreadyInflated_) {
            alreadyInflated_ = true;
            inflate(getContext(), 2130903179, this);
            // Fired after inflation so that findViewById in onViewChanged finds the new children.
            onViewChangedNotifier_.notifyViewChanged(this);
        }
        // Runs on every call, including repeats that skip inflation.
        super.onFinishInflate();
    }

    private void init_() {
        // The swap points registerOnViewChangedListener at this instance's notifier. Restoring the
        // previous one keeps an enclosing notifier, for example a fragment's during its onCreate,
        // from receiving this view.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    /**
     * The explicit onFinishInflate inflates the layout, binds the image and runs init before the
     * instance is returned.
     */
    public static VoteListHeaderLinearLayout build(Context context) {
        VoteListHeaderLinearLayout_ instance = new VoteListHeaderLinearLayout_(context);
        instance.onFinishInflate();
        return instance;
    }

    public static VoteListHeaderLinearLayout build(Context context, AttributeSet attrs) {
        VoteListHeaderLinearLayout_ instance = new VoteListHeaderLinearLayout_(context, attrs);
        instance.onFinishInflate();
        return instance;
    }

    public static VoteListHeaderLinearLayout build(Context context, AttributeSet attrs, int defStyle) {
        VoteListHeaderLinearLayout_ instance = new VoteListHeaderLinearLayout_(context, attrs, defStyle);
        instance.onFinishInflate();
        return instance;
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        voteTitleImageView = ((ImageView) hasViews.findViewById(R.id.voteTitleImageView));
        // Runs only after the field is bound, so the language-based image choice has a view to act
        // on.
        init();
    }

}
