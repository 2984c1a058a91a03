package kr.cysavik.photoping.android.module.web;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.content.Intent;

public class WebActivity_$IntentBuilder_ {

    private Context context_;
    private Fragment fragment_;
    private android.support.v4.app.Fragment fragmentSupport_;
    private final Intent intent_;

    /**
     * Every constructor targets WebActivity_, which does the injection, and not WebActivity.
     */
    public WebActivity_$IntentBuilder_(Context context) {
        context_ = context;
        intent_ = new Intent(context, kr.cysavik.photoping.android.module.web.WebActivity_.class);
    }

    public WebActivity_$IntentBuilder_(Fragment fragment) {
        fragment_ = fragment;
        context_ = fragment.getActivity();
        intent_ = new Intent(context_, kr.cysavik.photoping.android.module.web.WebActivity_.class);
    }

    public WebActivity_$IntentBuilder_(android.support.v4.app.Fragment fragmentSupport) {
        fragmentSupport_ = fragmentSupport;
        context_ = fragmentSupport.getActivity();
        intent_ = new Intent(context_, kr.cysavik.photoping.android.module.web.WebActivity_.class);
    }

    /**
     * The same Intent instance is returned each time, so later builder calls still change it.
     */
    public Intent get() {
        return intent_;
    }

    /**
     * setFlags replaces any flags set before and does not add to them.
     */
    public WebActivity_$IntentBuilder_ flags(int flags) {
        intent_.setFlags(flags);
        return this;
    }

    public void start() {
        context_.startActivity(intent_);
    }

    /**
     * A support fragment is tried first, then a framework fragment, then an Activity context, so
     * the result goes back to the caller that built the intent. A non-Activity context can't
     * receive a result and falls back to a plain start.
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

    public WebActivity_$IntentBuilder_ url(String url) {
        intent_.putExtra("url", url);
        return this;
    }

}
