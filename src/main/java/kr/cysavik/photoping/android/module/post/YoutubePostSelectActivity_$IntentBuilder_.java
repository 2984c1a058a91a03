package kr.cysavik.photoping.android.module.post;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

/**
 * Fluent builder that launches YoutubePostSelectActivity_ with groupId, message and mode extras.
 */
public class YoutubePostSelectActivity_$IntentBuilder_ {

    private Context context_;
    private final Intent intent_;
    private android.app.Fragment fragment_;
    private android.support.v4.app.Fragment fragmentSupport_;

    public YoutubePostSelectActivity_$IntentBuilder_(Context context) {
        context_ = context;
        intent_ = new Intent(context, YoutubePostSelectActivity_.class);
    }

    public YoutubePostSelectActivity_$IntentBuilder_(android.app.Fragment fragment) {
        fragment_ = fragment;
        // The fragment must be attached, so that getActivity() returns the host used as context.
        context_ = fragment.getActivity();
        intent_ = new Intent(context_, YoutubePostSelectActivity_.class);
    }

    public YoutubePostSelectActivity_$IntentBuilder_(android.support.v4.app.Fragment fragment) {
        fragmentSupport_ = fragment;
        context_ = fragment.getActivity();
        intent_ = new Intent(context_, YoutubePostSelectActivity_.class);
    }

    public Intent get() {
        return intent_;
    }

    public YoutubePostSelectActivity_$IntentBuilder_ flags(int flags) {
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
     * The result goes to the most specific caller: support fragment, then framework fragment, then
     * the Activity. A non-Activity context falls back to a plain start and requestCode is dropped.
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

    public YoutubePostSelectActivity_$IntentBuilder_ groupId(long groupId) {
        intent_.putExtra("groupId", groupId);
        return this;
    }

    /**
     * A null message is still stored under the key, so the activity's field ends up null.
     */
    public YoutubePostSelectActivity_$IntentBuilder_ postInformationMessage(String postInformationMessage) {
        intent_.putExtra("postInformationMessage", postInformationMessage);
        return this;
    }

    public YoutubePostSelectActivity_$IntentBuilder_ mode(int mode) {
        // These keys must stay equal to the ones the activity's injectExtras_ reads.
        intent_.putExtra("mode", mode);
        return this;
    }

}
