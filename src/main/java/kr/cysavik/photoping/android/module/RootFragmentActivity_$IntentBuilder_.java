package kr.cysavik.photoping.android.module;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

/**
 * Builds the Intent for RootFragmentActivity_. flags() replaces any flags set earlier rather than
 * adding to them.
 */
public class RootFragmentActivity_$IntentBuilder_ {

    private Context context_;
    private final Intent intent_;
    private android.support.v4.app.Fragment fragmentSupport_;
    private android.app.Fragment fragment_;

    public RootFragmentActivity_$IntentBuilder_(Context context) {
        context_ = context;
        intent_ = new Intent(context_, RootFragmentActivity_.class);
    }

    public RootFragmentActivity_$IntentBuilder_(android.app.Fragment fragment) {
        fragment_ = fragment;
        // The context is the fragment's activity, so the fragment must be attached when the
        // builder is created.
        context_ = fragment.getActivity();
        intent_ = new Intent(context_, RootFragmentActivity_.class);
    }

    public RootFragmentActivity_$IntentBuilder_(android.support.v4.app.Fragment fragment) {
        fragmentSupport_ = fragment;
        context_ = fragment.getActivity();
        intent_ = new Intent(context_, RootFragmentActivity_.class);
    }

    public Intent get() {
        return intent_;
    }

    public RootFragmentActivity_$IntentBuilder_ flags(int flags) {
        intent_.setFlags(flags);
        return this;
    }

    public void start() {
        context_.startActivity(intent_);
    }

    /**
     * Prefers the support fragment, then the platform fragment, so the result is delivered to that
     * fragment's onActivityResult.
     */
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
                    // A non-activity context cannot receive a result, so it falls back to a plain
                    // start and requestCode is ignored.
                    context_.startActivity(intent_);
                }
            }
        }
    }
}
