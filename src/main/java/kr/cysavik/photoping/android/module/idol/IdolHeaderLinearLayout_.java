/*
 * Concrete idol header that inflates view_header_idol into itself, binds its ten views and the
 * wiki click target, injects CentralRepository and then runs the parent's init. The constructor
 * registers the view with its own OnViewChangedNotifier. build triggers inflation through
 * onFinishInflate, which fires onViewChanged. updateFavoriteCount is overridden to post the
 * parent's version to the main looper, which is how the UiThread rule on it is met.
 */
package kr.cysavik.photoping.android.module.idol;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import kr.cysavik.photoping.android.CentralRepository_;
import kr.cysavik.photoping.android.R;
import kr.cysavik.photoping.android.model.Idol;
import kr.cysavik.photoping.android.util.FragmentStackManager;
import kr.cysavik.photoping.android.widget.OptimalResolutionImageView;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class IdolHeaderLinearLayout_
    extends IdolHeaderLinearLayout
    implements HasViews, OnViewChangedListener
{

    /**
     * Set on the first onFinishInflate so the layout's children are never added twice.
     */
    private boolean alreadyInflated_ = false;
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
    /**
     * Main-looper handler, used only by updateFavoriteCount.
     */
    private Handler handler_ = new Handler(Looper.getMainLooper());

    public IdolHeaderLinearLayout_(Context context, FragmentStackManager fragmentStackManager, Idol idol) {
        super(context, fragmentStackManager, idol);
        // super stores the manager and idol before init_ injects the repository, so all three are
        // in place before init can run.
        init_();
    }

    /**
     * Built in code, onFinishInflate is not called by the framework, so it is called here to
     * inflate the layout and bind the views.
     */
    public static IdolHeaderLinearLayout build(Context context, FragmentStackManager fragmentStackManager, Idol idol) {
        IdolHeaderLinearLayout_ instance = new IdolHeaderLinearLayout_(context, fragmentStackManager, idol);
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
            inflate(getContext(), R.layout.view_header_idol, this);
            onViewChangedNotifier_.notifyViewChanged(this);
        }
        super.onFinishInflate();
    }

    private void init_() {
        // Registers this view on its own notifier, then restores the prior notifier so later
        // registrations go elsewhere.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        centralRepository = CentralRepository_.getInstance_(getContext());
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        profileImageView = ((OptimalResolutionImageView) hasViews.findViewById(R.id.idolHeaderProfileImageView));
        nameTextView = ((TextView) hasViews.findViewById(R.id.idolHeaderNameTextView));
        favoriteCountTextView = ((TextView) hasViews.findViewById(R.id.idolHeaderFavoriteCountTextView));
        wikiNewMarkImageView = ((ImageView) hasViews.findViewById(R.id.idolHeaderWikiNewMarkImageView));
        mediaButton = ((Button) hasViews.findViewById(R.id.idolHeaderMediaButton));
        socialButton = ((Button) hasViews.findViewById(R.id.idolHeaderSocialButton));
        membersButton = ((Button) hasViews.findViewById(R.id.idolHeaderMembersButton));
        chatButton = ((Button) hasViews.findViewById(R.id.idolHeaderChatButton));
        socialNewMarkImageView = ((ImageView) hasViews.findViewById(R.id.idolHeaderSocialNewMarkImageView));
        chatNewMarkImageView = ((ImageView) hasViews.findViewById(R.id.idolHeaderChatNewMarkImageView));
        {
            View view = hasViews.findViewById(R.id.idolHeaderWikiButton);
            if (view!= null) {
                view.setOnClickListener(new OnClickListener() {

                    @Override
                    public void onClick(View view) {
                        IdolHeaderLinearLayout_.this.wikiButton();
                    }
                }
                );
            }
        }
        // init runs after all fields and the wiki listener are set. Its call to
        // updateFavoriteCount(0) goes through the override below, so even the initial count text
        // is set on a later pass of the main looper.
        init();
    }

    @Override
    public void updateFavoriteCount(final int favoriteCount) {
        // Posted to the main looper, so the views change later even when called on the main thread.
        handler_.post(new Runnable() {

            @Override
            public void run() {
                // favoriteCount is captured as final, so each posted update shows the value given
                // in its own call. Several quick calls apply in order, and the last one wins.
                IdolHeaderLinearLayout_.super.updateFavoriteCount(favoriteCount);
            }
        }
        );
    }

}
