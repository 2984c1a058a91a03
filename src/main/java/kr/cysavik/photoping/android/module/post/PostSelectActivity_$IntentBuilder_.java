package kr.cysavik.photoping.android.module.post;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.content.Intent;

/**
 * Builds the intent that launches PostSelectActivity_ with the post mode, the group and the
 * message shown above the buttons.
 */
public class PostSelectActivity_$IntentBuilder_ {

    private Context context_;
    private final Intent intent_;
    private Fragment fragment_;
    private android.support.v4.app.Fragment fragmentSupport_;

    public PostSelectActivity_$IntentBuilder_(Context context) {
        context_ = context;
        intent_ = new Intent(context, PostSelectActivity_.class);
    }

    public PostSelectActivity_$IntentBuilder_(Fragment fragment) {
        fragment_ = fragment;
        context_ = fragment.getActivity();
        intent_ = new Intent(context_, PostSelectActivity_.class);
    }

    public PostSelectActivity_$IntentBuilder_(android.support.v4.app.Fragment fragment) {
        fragmentSupport_ = fragment;
        context_ = fragment.getActivity();
        intent_ = new Intent(context_, PostSelectActivity_.class);
    }

    public Intent get() {
        return intent_;
    }

    public PostSelectActivity_$IntentBuilder_ flags(int flags) {
        intent_.setFlags(flags);
        return this;
    }

    public void start() {
        context_.startActivity(intent_);
    }

    public void startForResult(int requestCode) {
        if (fragmentSupport_!= null) {
            fragmentSupport_.startActivityForResult(intent_, requestCode);
        } else {
            if (fragment_!= null) {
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

    public PostSelectActivity_$IntentBuilder_ mode(int mode) {
        intent_.putExtra(PostSelectActivity_.MODE_EXTRA, mode);
        return this;
    }

    public PostSelectActivity_$IntentBuilder_ groupId(long groupId) {
        intent_.putExtra(PostSelectActivity_.GROUP_ID_EXTRA, groupId);
        return this;
    }

    public PostSelectActivity_$IntentBuilder_ postInformationMessage(String postInformationMessage) {
        intent_.putExtra(PostSelectActivity_.POST_INFORMATION_MESSAGE_EXTRA, postInformationMessage);
        return this;
    }

}
