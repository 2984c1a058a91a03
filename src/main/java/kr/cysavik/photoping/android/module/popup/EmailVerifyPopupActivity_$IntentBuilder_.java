package kr.cysavik.photoping.android.module.popup;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.content.Intent;

/**
 * Builds an explicit intent for EmailVerifyPopupActivity_ from a Context or from either kind of
 * Fragment.
 */
public class EmailVerifyPopupActivity_$IntentBuilder_ {

    private Context context_;
    private final Intent intent_;
    private Fragment fragment_;
    private android.support.v4.app.Fragment fragmentSupport_;

    public EmailVerifyPopupActivity_$IntentBuilder_(Context context) {
        super();
        context_ = context;
        intent_ = new Intent(context, EmailVerifyPopupActivity_.class);
    }

    public EmailVerifyPopupActivity_$IntentBuilder_(Fragment fragment) {
        super();
        fragment_ = fragment;
        // The fragment must be attached, because getActivity() supplies the context for the
        // Intent.
        context_ = fragment.getActivity();
        intent_ = new Intent(context_, EmailVerifyPopupActivity_.class);
    }

    public EmailVerifyPopupActivity_$IntentBuilder_(android.support.v4.app.Fragment fragment) {
        super();
        fragmentSupport_ = fragment;
        context_ = fragment.getActivity();
        intent_ = new Intent(context_, EmailVerifyPopupActivity_.class);
    }

    public Intent get() {
        return intent_;
    }

    public EmailVerifyPopupActivity_$IntentBuilder_ flags(int flags) {
        // Replaces all existing flags rather than adding to them.
        intent_.setFlags(flags);
        return this;
    }

    public void start() {
        context_.startActivity(intent_);
    }

    /**
     * Tries the support fragment, then the framework fragment, so that the result returns to that
     * fragment. A non-Activity context cannot receive results, so the activity is just started.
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
                    context_.startActivity(intent_);
                }
            }
        }
    }

}
