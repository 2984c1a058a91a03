package kr.cysavik.photoping.android.module.megaphone;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.content.Intent;

public class MegaphoneActivity_$IntentBuilder_ {
    private Context context_;
    private final Intent intent_;
    private Fragment fragment_;
    private android.support.v4.app.Fragment fragmentSupport_;

    public MegaphoneActivity_$IntentBuilder_(Context context) {
        context_ = context;
        intent_ = new Intent(context_, MegaphoneActivity_.class);
    }

    public MegaphoneActivity_$IntentBuilder_(Fragment fragment) {
        fragment_ = fragment;
        context_ = fragment_.getActivity();
        intent_ = new Intent(context_, MegaphoneActivity_.class);
    }

    public MegaphoneActivity_$IntentBuilder_(android.support.v4.app.Fragment fragment) {
        fragmentSupport_ = fragment;
        context_ = fragmentSupport_.getActivity();
        intent_ = new Intent(context_, MegaphoneActivity_.class);
    }

    public Intent get() {
        return intent_;
    }

    public MegaphoneActivity_$IntentBuilder_ flags(int flags) {
        intent_.setFlags(flags);
        return this;
    }

    public void start() {
        context_.startActivity(intent_);
    }

    public void startForResult(int requestCode) {
        if (fragmentSupport_ != null) {
            fragmentSupport_.startActivityForResult(intent_, requestCode);
        } else {
            if (fragment_ != null) {
                fragment_.startActivityForResult(intent_, requestCode);
            } else {
                if (context_ instanceof Activity) {
                    Activity activity = ((Activity) context_);
                    activity.startActivityForResult(intent_, requestCode);
                } else {
                    context_.startActivity(intent_);
                }
            }
        }
    }
}
