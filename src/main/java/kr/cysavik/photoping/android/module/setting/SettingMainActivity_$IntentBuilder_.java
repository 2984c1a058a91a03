package kr.cysavik.photoping.android.module.setting;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.content.Intent;

/**
 * Builds and launches intents for SettingMainActivity_ from a context or from either fragment
 * type.
 */
public class SettingMainActivity_$IntentBuilder_ {

    private Context context_;
    private final Intent intent_;
    private Fragment fragment_;
    private android.support.v4.app.Fragment fragmentSupport_;

    public SettingMainActivity_$IntentBuilder_(Context context) {
        context_ = context;
        intent_ = new Intent(context, SettingMainActivity_.class);
    }

    public SettingMainActivity_$IntentBuilder_(Fragment fragment) {
        fragment_ = fragment;
        // The fragment must be attached, because its activity becomes the context.
        context_ = fragment.getActivity();
        intent_ = new Intent(context_, SettingMainActivity_.class);
    }

    public SettingMainActivity_$IntentBuilder_(android.support.v4.app.Fragment fragment) {
        fragmentSupport_ = fragment;
        context_ = fragment.getActivity();
        intent_ = new Intent(context_, SettingMainActivity_.class);
    }

    /**
     * This returns the builder's own intent, so later flags calls still change it.
     */
    public Intent get() {
        return intent_;
    }

    public SettingMainActivity_$IntentBuilder_ flags(int flags) {
        // This replaces all existing flags rather than adding to them.
        intent_.setFlags(flags);
        return this;
    }

    public void start() {
        context_.startActivity(intent_);
    }

    public void startForResult(int requestCode) {
        // Launch order is support fragment, then framework fragment, then an Activity context, so
        // the result reaches whoever asked for it.
        if (fragmentSupport_!= null) {
            fragmentSupport_.startActivityForResult(intent_, requestCode);
        } else {
            if (fragment_!= null) {
                fragment_.startActivityForResult(intent_, requestCode);
            } else {
                if (context_ instanceof Activity) {
                    ((Activity) context_).startActivityForResult(intent_, requestCode);
                } else {
                    // A non-Activity context cannot receive a result, so this falls back to a
                    // plain start and requestCode is ignored.
                    context_.startActivity(intent_);
                }
            }
        }
    }
}
