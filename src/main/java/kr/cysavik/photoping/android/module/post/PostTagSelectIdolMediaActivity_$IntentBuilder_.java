package kr.cysavik.photoping.android.module.post;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.content.Intent;

import java.io.Serializable;
import java.util.List;

import kr.cysavik.photoping.android.model.Tag;

/**
 * Builds the intent for PostTagSelectIdolMediaActivity_. The constructor used decides who receives
 * the result in startForResult.
 */
public class PostTagSelectIdolMediaActivity_$IntentBuilder_ {

    private Context context_;
    private Fragment fragment_;
    private android.support.v4.app.Fragment fragmentSupport_;
    private final Intent intent_;

    public PostTagSelectIdolMediaActivity_$IntentBuilder_(Context context) {
        super();
        context_ = context;
        intent_ = new Intent(context, PostTagSelectIdolMediaActivity_.class);
    }

    public PostTagSelectIdolMediaActivity_$IntentBuilder_(Fragment fragment) {
        super();
        fragment_ = fragment;
        // The context is taken from the fragment's activity, so the fragment must be attached when
        // the builder is created.
        context_ = fragment.getActivity();
        intent_ = new Intent(context_, PostTagSelectIdolMediaActivity_.class);
    }

    public PostTagSelectIdolMediaActivity_$IntentBuilder_(android.support.v4.app.Fragment fragment) {
        super();
        fragmentSupport_ = fragment;
        context_ = fragment.getActivity();
        intent_ = new Intent(context_, PostTagSelectIdolMediaActivity_.class);
    }

    public Intent get() {
        return intent_;
    }

    public PostTagSelectIdolMediaActivity_$IntentBuilder_ flags(int flags) {
        intent_.setFlags(flags);
        return this;
    }

    public void start() {
        context_.startActivity(intent_);
    }

    /**
     * The support fragment is tried first, then the platform fragment, then an Activity context,
     * so the result reaches whoever started the screen. Any other context cannot receive results,
     * so the screen is started plainly and requestCode is dropped.
     */
    public void startForResult(int requestCode) {
        if (fragmentSupport_!= null) {
            fragmentSupport_.startActivityForResult(intent_, requestCode);
        } else {
            if (fragment_ != null) {
                fragment_.startActivityForResult(intent_, requestCode);
            } else {
                if (context_ instanceof Activity) {
                    ((Activity) context_).startActivityForResult(intent_, requestCode);
                } else {
                    context_.startActivity(intent_);
                }
            }
        }
    }

    public PostTagSelectIdolMediaActivity_$IntentBuilder_ selectedTagsExtra(List<Tag> selectedTagsExtra) {
        // This key and "groupId" must match SELECTED_TAGS_EXTRA and GROUP_ID_EXTRA, which
        // injectExtras_ reads. A List that is not Serializable fails the cast here.
        intent_.putExtra("selectedTagsExtra", ((Serializable) selectedTagsExtra));
        return this;
    }

    public PostTagSelectIdolMediaActivity_$IntentBuilder_ groupId(Long groupId) {
        intent_.putExtra("groupId", groupId);
        return this;
    }

}
