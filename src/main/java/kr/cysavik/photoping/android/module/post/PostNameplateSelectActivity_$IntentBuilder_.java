package kr.cysavik.photoping.android.module.post;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.content.Intent;

/**
 * Builds an Intent that opens PostNameplateSelectActivity_, from a Context, a framework Fragment
 * or a support Fragment.
 */
public class PostNameplateSelectActivity_$IntentBuilder_ {


    private Context context_;
    private Fragment fragment_;
    private android.support.v4.app.Fragment fragmentSupport_;
    private final Intent intent_;

    public PostNameplateSelectActivity_$IntentBuilder_(Context context) {
        super();
        context_ = context;
        intent_ = new Intent(context, PostNameplateSelectActivity_.class);
    }

    public PostNameplateSelectActivity_$IntentBuilder_(Fragment fragment) {
        super();
        fragment_ = fragment;
        // start() uses this context, so the fragment must already be attached to an activity when
        // the builder is created.
        context_ = fragment.getActivity();
        intent_ = new Intent(context_, PostNameplateSelectActivity_.class);
    }

    public PostNameplateSelectActivity_$IntentBuilder_(android.support.v4.app.Fragment fragment) {
        super();
        fragmentSupport_ = fragment;
        context_ = fragment.getActivity();
        intent_ = new Intent(context_, PostNameplateSelectActivity_.class);
    }

    public Intent get() {
        return intent_;
    }

    public PostNameplateSelectActivity_$IntentBuilder_ flags(int flags) {
        // setFlags replaces any flags set earlier; it does not combine them.
        intent_.setFlags(flags);
        return this;
    }

    public void start() {
        context_.startActivity(intent_);
    }

    /**
     * The result goes to the support fragment first, then the framework fragment, then an Activity
     * context. A plain Context falls back to startActivity, and no result comes back.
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

}
