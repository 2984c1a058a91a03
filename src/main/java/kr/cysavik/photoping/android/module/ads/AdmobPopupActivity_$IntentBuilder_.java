package kr.cysavik.photoping.android.module.ads;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.content.Intent;

/**
 * Builds the intent that launches AdmobPopupActivity_ with its mode.
 */
public class AdmobPopupActivity_$IntentBuilder_ {

    private Context context_;
    private final Intent intent_;
    private Fragment fragment_;
    private android.support.v4.app.Fragment fragmentSupport_;

    public AdmobPopupActivity_$IntentBuilder_(Context context) {
        context_ = context;
        intent_ = new Intent(context, AdmobPopupActivity_.class);
    }

    public AdmobPopupActivity_$IntentBuilder_(Fragment fragment) {
        fragment_ = fragment;
        context_ = fragment.getActivity();
        intent_ = new Intent(context_, AdmobPopupActivity_.class);
    }

    public AdmobPopupActivity_$IntentBuilder_(android.support.v4.app.Fragment fragment) {
        fragmentSupport_ = fragment;
        context_ = fragment.getActivity();
        intent_ = new Intent(context_, AdmobPopupActivity_.class);
    }

    public Intent get() {
        return intent_;
    }

    public AdmobPopupActivity_$IntentBuilder_ flags(int flags) {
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

    public AdmobPopupActivity_$IntentBuilder_ mode(int mode) {
        intent_.putExtra(AdmobPopupActivity_.MODE_EXTRA, mode);
        return this;
    }

}
