package kr.cysavik.photoping.android.module.intro;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

/**
 * Every intent built here targets the generated activity, not the annotated base class.
 */
public class IntroActivity_$IntentBuilder_ {

        private Context context_;
        private final Intent intent_;
        private android.app.Fragment fragment_;
        private android.support.v4.app.Fragment fragmentSupport_;

        public IntroActivity_$IntentBuilder_(Context context) {
            context_ = context;
            intent_ = new Intent(context, IntroActivity_.class);
        }

        public IntroActivity_$IntentBuilder_(android.app.Fragment fragment) {
            fragment_ = fragment;
            // The fragment must already be attached, since the context is taken from its activity.
            context_ = fragment.getActivity();
            intent_ = new Intent(context_, IntroActivity_.class);
        }

        public IntroActivity_$IntentBuilder_(android.support.v4.app.Fragment fragment) {
            fragmentSupport_ = fragment;
            context_ = fragment.getActivity();
            intent_ = new Intent(context_, IntroActivity_.class);
        }

        public Intent get() {
            return intent_;
        }

        /**
         * Replaces every flag already on the intent instead of adding to them.
         */
        public IntroActivity_$IntentBuilder_ flags(int flags) {
            intent_.setFlags(flags);
            return this;
        }

        public void start() {
            context_.startActivity(intent_);
        }

        /**
         * The result goes to the support fragment, then to the framework fragment, then to the
         * activity. A plain context cannot receive results, so there it starts with no request
         * code.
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
