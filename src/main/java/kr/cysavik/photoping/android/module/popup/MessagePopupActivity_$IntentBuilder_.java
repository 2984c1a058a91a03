package kr.cysavik.photoping.android.module.popup;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.content.Intent;

/**
 * Builds the intent that launches MessagePopupActivity_ with the message to show.
 */
public class MessagePopupActivity_$IntentBuilder_ {

    private Context context_;
    private final Intent intent_;
    private Fragment fragment_;
    private android.support.v4.app.Fragment fragmentSupport_;

    public MessagePopupActivity_$IntentBuilder_(Context context) {
        context_ = context;
        intent_ = new Intent(context, MessagePopupActivity_.class);
    }

    public MessagePopupActivity_$IntentBuilder_(Fragment fragment) {
        fragment_ = fragment;
        context_ = fragment.getActivity();
        intent_ = new Intent(context_, MessagePopupActivity_.class);
    }

    public MessagePopupActivity_$IntentBuilder_(android.support.v4.app.Fragment fragment) {
        fragmentSupport_ = fragment;
        context_ = fragment.getActivity();
        intent_ = new Intent(context_, MessagePopupActivity_.class);
    }

    public Intent get() {
        return intent_;
    }

    public MessagePopupActivity_$IntentBuilder_ flags(int flags) {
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

    public MessagePopupActivity_$IntentBuilder_ message(String message) {
        intent_.putExtra(MessagePopupActivity_.MESSAGE_EXTRA, message);
        return this;
    }

}
