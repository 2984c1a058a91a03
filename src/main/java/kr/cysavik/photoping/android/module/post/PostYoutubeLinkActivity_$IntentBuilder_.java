package kr.cysavik.photoping.android.module.post;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

/**
 * Fluent builder that launches PostYoutubeLinkActivity_ with mode and groupId extras.
 */
public class PostYoutubeLinkActivity_$IntentBuilder_ {

    private Context context_;
    private final Intent intent_;
    private android.app.Fragment fragment_;
    private android.support.v4.app.Fragment fragmentSupport_;

    public PostYoutubeLinkActivity_$IntentBuilder_(Context context) {
        context_ = context;
        intent_ = new Intent(context, PostYoutubeLinkActivity_.class);
    }

    public PostYoutubeLinkActivity_$IntentBuilder_(android.app.Fragment fragment) {
        fragment_ = fragment;
        // The fragment must be attached, so that getActivity() returns the host used as context.
        context_ = fragment.getActivity();
        intent_ = new Intent(context_, PostYoutubeLinkActivity_.class);
    }

    public PostYoutubeLinkActivity_$IntentBuilder_(android.support.v4.app.Fragment fragment) {
        fragmentSupport_ = fragment;
        context_ = fragment.getActivity();
        intent_ = new Intent(context_, PostYoutubeLinkActivity_.class);
    }

    public Intent get() {
        return intent_;
    }

    public PostYoutubeLinkActivity_$IntentBuilder_ flags(int flags) {
        intent_.setFlags(flags);
        return this;
    }

    /**
     * This always starts through the context, even when built from a fragment, so no result comes
     * back.
     */
    public void start() {
        context_.startActivity(intent_);
    }

    /**
     * The result goes to the most specific caller: support fragment first, then framework
     * fragment, then the Activity. A non-Activity context cannot receive results, so it falls back
     * to a plain start and requestCode is dropped.
     */
    public void startForResult(int requestCode) {
        if (fragmentSupport_!= null) {
            fragmentSupport_.startActivityForResult(intent_, requestCode);
        } else {
            if (fragment_!= null) {
                fragment_.startActivityForResult(intent_, requestCode);
            } else {
                if (context_ instanceof Activity) {
                    Activity originalActivity = ((Activity) context_);
                    originalActivity.startActivityForResult(intent_, requestCode);
                } else {
                    context_.startActivity(intent_);
                }
            }
        }
    }

    public PostYoutubeLinkActivity_$IntentBuilder_ mode(int mode) {
        // These keys must stay equal to the ones the activity's injectExtras_ reads.
        intent_.putExtra("mode", mode);
        return this;
    }

    public PostYoutubeLinkActivity_$IntentBuilder_ groupId(long groupId) {
        intent_.putExtra("groupId", groupId);
        return this;
    }

}
