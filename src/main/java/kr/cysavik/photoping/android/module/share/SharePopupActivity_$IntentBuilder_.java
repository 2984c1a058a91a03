package kr.cysavik.photoping.android.module.share;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.content.Intent;

import kr.cysavik.photoping.android.model.Item;
import kr.cysavik.photoping.android.model.Social;

public class SharePopupActivity_$IntentBuilder_ {

    private final Intent intent_;
    private Fragment fragment_;
    private Context context_;
    private android.support.v4.app.Fragment fragmentSupport_;

    public SharePopupActivity_$IntentBuilder_(Context context) {
        super();
        context_ = context;
        intent_ = new Intent(context, SharePopupActivity_.class);
    }

    public SharePopupActivity_$IntentBuilder_(Fragment fragment) {
        super();
        fragment_ = fragment;
        // The fragment must already be attached, because the intent's target component is built
        // from its activity.
        context_ = fragment.getActivity();
        intent_ = new Intent(context_, SharePopupActivity_.class);
    }

    public SharePopupActivity_$IntentBuilder_(android.support.v4.app.Fragment fragment) {
        super();
        fragmentSupport_ = fragment;
        context_ = fragment.getActivity();
        intent_ = new Intent(context_, SharePopupActivity_.class);
    }

    /**
     * Returns the live intent, so later builder calls still change it.
     */
    public Intent get() {
        return intent_;
    }

    public SharePopupActivity_$IntentBuilder_ flags(int flags) {
        // setFlags replaces every flag already set.
        intent_.setFlags(flags);
        return this;
    }

    public void start() {
        context_.startActivity(intent_);
    }

    public void startForResult(int requestCode) {
        // Result goes to the support fragment first, then the framework fragment, then the
        // activity.
        if (fragmentSupport_!= null) {
            fragmentSupport_.startActivityForResult(intent_, requestCode);
        } else {
            if (fragment_!= null) {
                fragment_.startActivityForResult(intent_, requestCode);
            } else {
                if (context_ instanceof Activity) {
                    ((Activity) context_).startActivityForResult(intent_, requestCode);
                } else {
                    // A non-Activity context cannot receive a result, so requestCode is dropped
                    // and a plain start is used.
                    context_.startActivity(intent_);
                }
            }
        }
    }

    public SharePopupActivity_$IntentBuilder_ item(Item item) {
        // Key must match SharePopupActivity_.ITEM_EXTRA, or injectExtras_ will not find it.
        intent_.putExtra("item", item);
        return this;
    }

    public SharePopupActivity_$IntentBuilder_ social(Social social) {
        intent_.putExtra("social", social);
        return this;
    }

}
