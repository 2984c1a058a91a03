package kr.cysavik.photoping.android.module.shop;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.content.Intent;

/**
 * Builds an Intent aimed at ShopListActivity_. It remembers a fragment, if given, so results
 * return to it.
 */
public class ShopListActivity_$IntentBuilder_ {

    private Context context_;
    private Fragment fragment_;
    private final Intent intent_;
    private android.support.v4.app.Fragment fragmentSupport_;

    public ShopListActivity_$IntentBuilder_(Context context) {
        context_ = context;
        intent_ = new Intent(context, ShopListActivity_.class);
    }

    /**
     * The fragment must be attached, because its activity becomes the context.
     */
    public ShopListActivity_$IntentBuilder_(Fragment fragment) {
        fragment_ = fragment;
        context_ = fragment.getActivity();
        intent_ = new Intent(context_, ShopListActivity_.class);
    }

    public ShopListActivity_$IntentBuilder_(android.support.v4.app.Fragment fragment) {
        fragmentSupport_ = fragment;
        context_ = fragment.getActivity();
        intent_ = new Intent(context_, ShopListActivity_.class);
    }

    public Intent get() {
        return intent_;
    }

    /**
     * setFlags replaces any earlier flags; it does not add to them.
     */
    public ShopListActivity_$IntentBuilder_ flags(int flags) {
        intent_.setFlags(flags);
        return this;
    }

    public void start() {
        context_.startActivity(intent_);
    }

    /**
     * Order is support fragment, then framework fragment, then Activity. A non-Activity context
     * falls back to a plain start, where requestCode is ignored and no result comes back.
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
