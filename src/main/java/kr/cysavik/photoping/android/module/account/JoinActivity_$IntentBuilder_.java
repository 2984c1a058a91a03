package kr.cysavik.photoping.android.module.account;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.content.Intent;

/**
 * Builds the intent that launches JoinActivity_. The social flags and the prefilled profile are
 * optional; without them an email sign-up runs.
 */
public class JoinActivity_$IntentBuilder_ {

    private Context context_;
    private final Intent intent_;
    private Fragment fragment_;
    private android.support.v4.app.Fragment fragmentSupport_;

    public JoinActivity_$IntentBuilder_(Context context) {
        context_ = context;
        intent_ = new Intent(context, JoinActivity_.class);
    }

    public JoinActivity_$IntentBuilder_(Fragment fragment) {
        fragment_ = fragment;
        context_ = fragment.getActivity();
        intent_ = new Intent(context_, JoinActivity_.class);
    }

    public JoinActivity_$IntentBuilder_(android.support.v4.app.Fragment fragment) {
        fragmentSupport_ = fragment;
        context_ = fragment.getActivity();
        intent_ = new Intent(context_, JoinActivity_.class);
    }

    public Intent get() {
        return intent_;
    }

    public JoinActivity_$IntentBuilder_ flags(int flags) {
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

    public JoinActivity_$IntentBuilder_ photoUrl(String photoUrl) {
        intent_.putExtra(JoinActivity_.PHOTO_URL_EXTRA, photoUrl);
        return this;
    }

    public JoinActivity_$IntentBuilder_ email(String email) {
        intent_.putExtra(JoinActivity_.EMAIL_EXTRA, email);
        return this;
    }

    public JoinActivity_$IntentBuilder_ nickname(String nickname) {
        intent_.putExtra(JoinActivity_.NICKNAME_EXTRA, nickname);
        return this;
    }

    public JoinActivity_$IntentBuilder_ facebook(boolean facebook) {
        intent_.putExtra(JoinActivity_.FACEBOOK_EXTRA, facebook);
        return this;
    }

    public JoinActivity_$IntentBuilder_ twitter(boolean twitter) {
        intent_.putExtra(JoinActivity_.TWITTER_EXTRA, twitter);
        return this;
    }

    public JoinActivity_$IntentBuilder_ weibo(boolean weibo) {
        intent_.putExtra(JoinActivity_.WEIBO_EXTRA, weibo);
        return this;
    }

}
