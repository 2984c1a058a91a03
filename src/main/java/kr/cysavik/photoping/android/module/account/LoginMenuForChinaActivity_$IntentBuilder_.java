package kr.cysavik.photoping.android.module.account;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.content.Intent;

/**
 * Builds the intent that launches LoginMenuForChinaActivity_, from a context, a framework fragment
 * or a support fragment.
 */
public class LoginMenuForChinaActivity_$IntentBuilder_ {

    private Fragment fragment_;
    private Context context_;
    private final Intent intent_;
    private android.support.v4.app.Fragment fragmentSupport_;

    public LoginMenuForChinaActivity_$IntentBuilder_(Context context) {
        context_ = context;
        intent_ = new Intent(context_, LoginMenuForChinaActivity_.class);
    }

    public LoginMenuForChinaActivity_$IntentBuilder_(Fragment fragment) {
        fragment_ = fragment;
        context_ = fragment.getActivity();
        intent_ = new Intent(context_, LoginMenuForChinaActivity_.class);
    }

    public LoginMenuForChinaActivity_$IntentBuilder_(android.support.v4.app.Fragment fragment) {
        fragmentSupport_ = fragment;
        context_ = fragment.getActivity();
        intent_ = new Intent(context_, LoginMenuForChinaActivity_.class);
    }

    public Intent get() {
        return intent_;
    }

    public LoginMenuForChinaActivity_$IntentBuilder_ flags(int flags) {
        // setFlags replaces any flags set earlier rather than adding to them.
        intent_.setFlags(flags);
        return this;
    }

    public void start() {
        context_.startActivity(intent_);
    }

    public void startForResult(int requestCode) {
        // The support fragment is preferred, then the framework fragment, so the result goes to
        // that fragment's onActivityResult.
        if (fragmentSupport_!= null) {
            fragmentSupport_.startActivityForResult(intent_, requestCode);
        } else {
            if (fragment_!= null) {
                fragment_.startActivityForResult(intent_, requestCode);
            } else {
                if (context_ instanceof Activity) {
                    ((Activity) context_).startActivityForResult(intent_, requestCode);
                } else {
                    // A context that is not an Activity cannot receive a result. It falls back to
                    // a plain start, and requestCode is ignored.
                    context_.startActivity(intent_);
                }
            }
        }
    }

}
