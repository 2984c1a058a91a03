/*
 * Subclass that inflates the header layout into itself once and binds its views. Each constructor
 * registers this view on its own notifier. The first onFinishInflate inflates
 * megaphone_list_header and fires onViewChanged, which binds both fields and then runs init. The
 * build methods call onFinishInflate directly because views built in code never get it from layout
 * inflation.
 */
package kr.cysavik.photoping.android.module.megaphone;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.EditText;
import android.widget.TextView;

import kr.cysavik.photoping.android.R;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class MegaphoneHeaderLinearLayout_
    extends MegaphoneHeaderLinearLayout
    implements HasViews, OnViewChangedListener
{

    /**
     * Guards against inflating twice when onFinishInflate is called both by build and by the
     * framework.
     */
    private boolean alreadyInflated_ = false;
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    public MegaphoneHeaderLinearLayout_(Context context) {
        super(context);
        init_();
    }

    public MegaphoneHeaderLinearLayout_(Context context, AttributeSet attrs) {
        super(context, attrs);
        init_();
    }

    public MegaphoneHeaderLinearLayout_(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init_();
    }

    public static MegaphoneHeaderLinearLayout build(Context context) {
        MegaphoneHeaderLinearLayout_ instance = new MegaphoneHeaderLinearLayout_(context);
        // The instance was built in code, so nothing else calls onFinishInflate; without this the
        // children would never be inflated or bound.
        instance.onFinishInflate();
        return instance;
    }

    @Override
    public void onFinishInflate() {
        if (!alreadyInflated_) {
            alreadyInflated_ = true;
            // Passing this as root attaches the inflated children to this layout.
            inflate(getContext(), R.layout.megaphone_list_header, this);
            onViewChangedNotifier_.notifyViewChanged(this);
        }
        super.onFinishInflate();
    }

    private void init_() {
        // Swaps in this view's notifier only long enough to register on it, then restores the
        // previous one.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    public static MegaphoneHeaderLinearLayout build(Context context, AttributeSet attrs) {
        MegaphoneHeaderLinearLayout_ instance = new MegaphoneHeaderLinearLayout_(context, attrs);
        instance.onFinishInflate();
        return instance;
    }

    public static MegaphoneHeaderLinearLayout build(Context context, AttributeSet attrs, int defStyle) {
        MegaphoneHeaderLinearLayout_ instance = new MegaphoneHeaderLinearLayout_(context, attrs, defStyle);
        instance.onFinishInflate();
        return instance;
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        megaphoneEditTextWriterTextView = ((TextView) hasViews.findViewById(R.id.megaphone_edittext_writer_textview));
        megaphoneEditText = ((EditText) hasViews.findViewById(R.id.megaphone_edit_text));
        // Runs init only after both fields are assigned, because init dereferences them.
        init();
    }

}
