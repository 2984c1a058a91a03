package kr.cysavik.photoping.android.module.account;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

/**
 * Builds an Intent for ForgotPasswordActivity_. The constructor used decides which component
 * receives the result.
 */
public class ForgotPasswordActivity_$IntentBuilder_
{

    private Context context_;
    private android.app.Fragment fragment_;
    private android.support.v4.app.Fragment fragmentSupport_;
    private Intent intent_;

    public ForgotPasswordActivity_$IntentBuilder_(Context context) {
        context_ = context;
        intent_ = new Intent(context, ForgotPasswordActivity_.class);
    }

    public ForgotPasswordActivity_$IntentBuilder_(android.app.Fragment fragment) {
        fragment_ = fragment;
        context_ = fragment.getActivity();
        intent_ = new Intent(context_, ForgotPasswordActivity_.class);
    }

    public ForgotPasswordActivity_$IntentBuilder_(android.support.v4.app.Fragment fragment) {
        fragmentSupport_ = fragment;
        context_ = fragment.getActivity();
        intent_ = new Intent(context_, ForgotPasswordActivity_.class);
    }

    public Intent get() {
        return intent_;
    }

    /**
     * setFlags replaces any flags set earlier instead of adding to them.
     */
    public ForgotPasswordActivity_$IntentBuilder_ flags(int flags) {
        intent_.setFlags(flags);
        return this;
    }

    public void start() {
        context_.startActivity(intent_);
    }

    /**
     * Order of preference: support fragment, then platform fragment, then an Activity context. A
     * non-Activity context starts the activity without a result, so requestCode is dropped and no
     * result comes back.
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
