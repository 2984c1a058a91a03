package kr.cysavik.photoping.android.module.popup;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.content.Intent;

public class WelcomePopupActivity_$IntentBuilder_
{

    private Context context_;
    private Intent intent_;
    private Fragment fragment_;
    private android.support.v4.app.Fragment fragmentSupport_;

    public WelcomePopupActivity_$IntentBuilder_(Context context)
    {
        context_ = context;
        intent_ = new Intent(context_, kr.cysavik.photoping.android.module.popup.WelcomePopupActivity_.class);
    }

    public WelcomePopupActivity_$IntentBuilder_(Fragment fragment)
    {
        fragment_ = fragment;
        // The fragment must be attached, because its activity becomes the context the intent is
        // built against.
        context_ = fragment.getActivity();
        intent_ = new Intent(context_, kr.cysavik.photoping.android.module.popup.WelcomePopupActivity_.class);
    }

    public WelcomePopupActivity_$IntentBuilder_(android.support.v4.app.Fragment fragment)
    {
        fragmentSupport_ = fragment;
        context_ = fragment.getActivity();
        intent_ = new Intent(context_, kr.cysavik.photoping.android.module.popup.WelcomePopupActivity_.class);
    }

    /**
     * Returns the builder's own intent, so later changes to it also affect start().
     */
    public Intent get()
    {
        return intent_;
    }

    /**
     * Replaces any flags already set rather than adding to them.
     */
    public WelcomePopupActivity_$IntentBuilder_ flags(int flags)
    {
        intent_.setFlags(flags);
        return this;
    }

    /**
     * Always starts through the context, even when built from a fragment, so no result is
     * delivered.
     */
    public void start()
    {
        context_.startActivity(intent_);
    }

    public void startForResult(int requestCode)
    {
        // The result goes to the support fragment, else the platform fragment, else the activity.
        // A non-activity context starts plainly and the request code is dropped.
        if(fragmentSupport_ != null)
            fragmentSupport_.startActivityForResult(intent_, requestCode);
        else
        if(fragment_ != null)
            fragment_.startActivityForResult(intent_, requestCode);
        else
        if(context_ instanceof Activity)
            ((Activity)context_).startActivityForResult(intent_, requestCode);
        else
            context_.startActivity(intent_);
    }
}
