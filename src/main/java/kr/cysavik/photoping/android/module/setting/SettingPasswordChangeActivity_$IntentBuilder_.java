package kr.cysavik.photoping.android.module.setting;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.content.Intent;

public class SettingPasswordChangeActivity_$IntentBuilder_ {

    private Context context_;
    private Fragment fragment_;
    private android.support.v4.app.Fragment fragmentSupport_;
    private final Intent intent_;

    public SettingPasswordChangeActivity_$IntentBuilder_(Context context) {
        this.context_ = context;
        intent_ = new Intent(context, SettingPasswordChangeActivity_.class);
    }

    public SettingPasswordChangeActivity_$IntentBuilder_(Fragment fragment) {
        fragment_ = fragment;
        // The context is read once here, so the fragment must already be attached to an activity.
        context_ = fragment.getActivity();
        intent_ = new Intent(context_, SettingPasswordChangeActivity_.class);
    }

    public SettingPasswordChangeActivity_$IntentBuilder_(android.support.v4.app.Fragment fragment) {
        fragmentSupport_ = fragment;
        context_ = fragment.getActivity();
        intent_ = new Intent(context_, SettingPasswordChangeActivity_.class);
    }

    public Intent get() {
        return intent_;
    }

    /**
     * Replaces any flags set earlier instead of adding to them.
     */
    public SettingPasswordChangeActivity_$IntentBuilder_ flags(int flags) {
        intent_.setFlags(flags);
        return this;
    }

    /**
     * Always starts through the context, even when built from a fragment.
     */
    public void start() {
        context_.startActivity(intent_);
    }

    /**
     * Prefers the support fragment, then the framework fragment, then an Activity, so the result
     * reaches the caller. A non-Activity context starts without a result and ignores requestCode.
     */
    public void startForResult(int requestCode) {
        if (fragmentSupport_!= null) {
            fragmentSupport_.startActivityForResult(intent_, requestCode);
        } else {
            if (fragment_!= null) {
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
