package kr.cysavik.photoping.android.module.post;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.content.Intent;

public class PostGroupSelectIdolMediaActivity_$IntentBuilder_
{

    private Context context_;
    private Intent intent_;
    private Fragment fragment_;
    private android.support.v4.app.Fragment fragmentSupport_;

    public PostGroupSelectIdolMediaActivity_$IntentBuilder_(Context context)
    {
        context_ = context;
        intent_ = new Intent(context_, kr.cysavik.photoping.android.module.post.PostGroupSelectIdolMediaActivity_.class);
    }

    public PostGroupSelectIdolMediaActivity_$IntentBuilder_(Fragment fragment)
    {
        fragment_ = fragment;
        // The fragment must be attached, because its activity is the context the intent is built
        // against.
        context_ = fragment.getActivity();
        intent_ = new Intent(context_, kr.cysavik.photoping.android.module.post.PostGroupSelectIdolMediaActivity_.class);
    }

    public PostGroupSelectIdolMediaActivity_$IntentBuilder_(android.support.v4.app.Fragment fragment)
    {
        fragmentSupport_ = fragment;
        context_ = fragment.getActivity();
        intent_ = new Intent(context_, kr.cysavik.photoping.android.module.post.PostGroupSelectIdolMediaActivity_.class);
    }

    /**
     * Returns the builder's own intent instance, so edits to it carry into start().
     */
    public Intent get()
    {
        return intent_;
    }

    /**
     * Overwrites all existing flags instead of adding to them.
     */
    public PostGroupSelectIdolMediaActivity_$IntentBuilder_ flags(int flags)
    {
        intent_.setFlags(flags);
        return this;
    }

    /**
     * Always starts through the context, even when built from a fragment, so no result is
     * returned.
     */
    public void start()
    {
        context_.startActivity(intent_);
    }

    public void startForResult(int requestCode)
    {
        // The result is routed to the support fragment first, then the platform fragment, then the
        // activity. A plain context starts without a result and ignores the request code.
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
