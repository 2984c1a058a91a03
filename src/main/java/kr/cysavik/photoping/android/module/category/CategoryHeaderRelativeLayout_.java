/*
 * Concrete header view that inflates view_header_category into itself, binds its four views and
 * four click targets, injects CentralRepository and then runs the parent's init. The constructor
 * registers the view with its own OnViewChangedNotifier. The first onFinishInflate inflates the
 * layout and fires that notifier, which calls onViewChanged, so every bound field is null until
 * then. Instances should be made through build, which triggers that inflation right away.
 */
package kr.cysavik.photoping.android.module.category;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import kr.cysavik.photoping.android.CentralRepository_;
import kr.cysavik.photoping.android.R;
import kr.cysavik.photoping.android.widget.OptimalResolutionImageView;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class CategoryHeaderRelativeLayout_
    extends CategoryHeaderRelativeLayout
    implements HasViews, OnViewChangedListener
{

    /**
     * Guards against a second inflation, which would add a second copy of the layout's children to
     * this view.
     */
    private boolean alreadyInflated_ = false;
    /**
     * Per-instance notifier that this view registers itself on in init_; firing it is what calls
     * onViewChanged.
     */
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    public CategoryHeaderRelativeLayout_(Context context) {
        super(context);
        // Runs after super, so centralRepository is set before any view exists or init can run.
        init_();
    }

    /**
     * Built in code, onFinishInflate is not called by the framework, so it is called here to
     * inflate the layout and bind the views.
     */
    public static CategoryHeaderRelativeLayout build(Context context) {
        CategoryHeaderRelativeLayout_ instance = new CategoryHeaderRelativeLayout_(context);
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
            inflate(getContext(), R.layout.view_header_category, this);
            onViewChangedNotifier_.notifyViewChanged(this);
        }
        // super.onFinishInflate runs on every call, inflated or not, so the framework's own
        // handling is never skipped.
        super.onFinishInflate();
    }

    private void init_() {
        // Swaps in this instance's notifier so the static registerOnViewChangedListener call
        // attaches to it. It then restores whatever was current before, so objects registering
        // afterwards are not attached here.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        // The repository comes from CentralRepository_.getInstance_ for this view's context, not
        // from a constructor call.
        centralRepository = CentralRepository_.getInstance_(getContext());
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // Each field is looked up by id in the inflated tree; an id missing from the layout leaves
        // its field null.
        categoryUserPhotoImageView = ((OptimalResolutionImageView) hasViews.findViewById(R.id.categoryUserPhotoImageView));
        categoryUserNicknameTextView = ((TextView) hasViews.findViewById(R.id.categoryUserNicknameTextView));
        categoryVoteNewImageView = ((ImageView) hasViews.findViewById(R.id.categoryVoteNewImageView));
        categoryHowdyNewImageView = ((ImageView) hasViews.findViewById(R.id.categoryHowdyNewImageView));
        {
            View view = hasViews.findViewById(R.id.categoryUserRelativeLayout);
            // A click target gets a listener only when its id is found, so a layout without one
            // simply has no handler for it.
            if (view!= null) {
                view.setOnClickListener(new OnClickListener() {

                    @Override
                    public void onClick(View view) {
                        CategoryHeaderRelativeLayout_.this.categoryUserRelativeLayout();
                    }
                }
                );
            }
        }
        {
            View view = hasViews.findViewById(R.id.categoryVoteRelativeLayout);
            if (view!= null) {
                view.setOnClickListener(new OnClickListener() {

                    @Override
                    public void onClick(View view) {
                        CategoryHeaderRelativeLayout_.this.categoryVoteRelativeLayout();
                    }
                }
                );
            }
        }
        {
            View view = hasViews.findViewById(R.id.categoryHowdyRelativeLayout);
            if (view!= null) {
                view.setOnClickListener(new OnClickListener() {

                    @Override
                    public void onClick(View view) {
                        CategoryHeaderRelativeLayout_.this.categoryHowdyRelativeLayout();
                    }
                }
                );
            }
        }
        {
            View view = hasViews.findViewById(R.id.categorySettingImageView);
            if (view!= null) {
                view.setOnClickListener(new OnClickListener() {

                    @Override
                    public void onClick(View view) {
                        CategoryHeaderRelativeLayout_.this.categorySettingImageView();
                    }
                }
                );
            }
        }
        // Runs last, after every field and listener is set, because updateUserInfo writes to the
        // bound views.
        init();
    }

}
