/*
 * Builds the wiki header in code. The constructor injects the shared repository and registers this
 * view with its own notifier. build then calls onFinishInflate, which inflates view_header_wiki
 * once and fires that notifier. onViewChanged binds the image and name views, wires the write
 * button to wikiHeaderWriteButton and finally runs init, which needs both the bound views and the
 * idol set in the constructor.
 */
package kr.cysavik.photoping.android.module.wiki;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import kr.cysavik.photoping.android.CentralRepository_;
import kr.cysavik.photoping.android.R;
import kr.cysavik.photoping.android.model.Idol;
import kr.cysavik.photoping.android.widget.OptimalResolutionImageView;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

/**
 * Takes the superclass constructor's arguments unchanged and adds the injection and binding.
 */
public final class WikiHeaderLinearLayout_
    extends WikiHeaderLinearLayout
    implements HasViews, OnViewChangedListener
{

    /**
     * Keeps a second onFinishInflate call from adding the layout's children again.
     */
    private boolean alreadyInflated_ = false;
    /**
     * Per-instance notifier that holds this view as its listener until the layout is inflated.
     */
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    public WikiHeaderLinearLayout_(Context context, Idol idol, Integer languageCode, WikiFragment wikiFragment) {
        super(context, idol, languageCode, wikiFragment);
        init_();
    }

    /**
     * Built in code, onFinishInflate is not called by the framework, so it is called here to
     * inflate the layout and bind the views.
     */
    public static WikiHeaderLinearLayout build(Context context, Idol idol, Integer languageCode, WikiFragment wikiFragment) {
        WikiHeaderLinearLayout_ instance = new WikiHeaderLinearLayout_(context, idol, languageCode, wikiFragment);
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
            inflate(getContext(), R.layout.view_header_wiki, this);
            onViewChangedNotifier_.notifyViewChanged(this);
        }
        super.onFinishInflate();
    }

    private void init_() {
        // The static current notifier is swapped so registration lands on this instance's
        // notifier, and is then restored for whatever used it before.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        centralRepository = CentralRepository_.getInstance_(getContext());
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // Null if the layout lacks the id; init dereferences both fields, so both ids must exist.
        wikiHeaderProfileImageView = ((OptimalResolutionImageView) hasViews.findViewById(R.id.wikiHeaderProfileImageView));
        wikiHeaderNameTextView = ((TextView) hasViews.findViewById(R.id.wikiHeaderNameTextView));
        {
            // The write button is looked up only to attach its listener and has no field; if it is
            // missing, no click is wired.
            View view = hasViews.findViewById(R.id.wikiHeaderWriteButton);
            if (view!= null) {
                view.setOnClickListener(new OnClickListener() {

                    @Override
                    public void onClick(View view) {
                        WikiHeaderLinearLayout_.this.wikiHeaderWriteButton();
                    }
                }
                );
            }
        }
        // Runs after binding, since init writes into the two bound views.
        init();
    }

}
