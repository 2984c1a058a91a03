package kr.cysavik.photoping.android.module.setting;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.content.Intent;

public class SettingSocialConnectionActivity_$IntentBuilder_ {

    private Context context_;
    private final Intent intent_;
    private Fragment fragment_;
    private android.support.v4.app.Fragment fragmentSupport_;

    public SettingSocialConnectionActivity_$IntentBuilder_(Context context) {
        super();
        context_ = context;
        // The target class is the subclass with bindings, so the started activity gets its fields
        // and views injected.
        intent_ = new Intent(context_, SettingSocialConnectionActivity_.class);
    }

    public SettingSocialConnectionActivity_$IntentBuilder_(android.app.Fragment fragment) {
        super();
        fragment_ = fragment;
        context_ = fragment.getActivity();
        intent_ = new Intent(context_, SettingSocialConnectionActivity_.class);
    }

    public SettingSocialConnectionActivity_$IntentBuilder_(android.support.v4.app.Fragment supportFragment) {
        super();
        fragmentSupport_ = supportFragment;
        context_ = fragmentSupport_.getActivity();
        intent_ = new Intent(context_, SettingSocialConnectionActivity_.class);
    }

    public Intent get() {
        return intent_;
    }

    /**
     * setFlags replaces all existing flags; it does not add to them.
     */
    public SettingSocialConnectionActivity_$IntentBuilder_ flags(int flags) {
        intent_.setFlags(flags);
        return this;
    }

    public void start() {
        context_.startActivity(intent_);
    }

    /**
     * Prefers the support fragment, then the framework fragment, so the result reaches that
     * fragment's onActivityResult. With a non-Activity context the activity is started without a
     * result and requestCode is ignored.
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
