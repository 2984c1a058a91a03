/*
 * Wires LoginPopupActivity at run time. onCreate sets the layout, and the layout change notifies
 * this class. It then attaches click listeners that forward the cancel and login buttons to the
 * parent methods. Unlike the email popup there is no injection, background work or init call.
 * IntentBuilder_ builds and starts intents for this activity from a Context or either Fragment
 * type.
 */
package kr.cysavik.photoping.android.module.popup;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import kr.cysavik.photoping.android.R;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class LoginPopupActivity_
    extends LoginPopupActivity
    implements HasViews, OnViewChangedListener
{

    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // This instance's notifier is installed while init_ and super.onCreate run, so the
        // listener registration in init_ attaches to it; the previous notifier is restored
        // afterwards.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        // Sets the layout after super.onCreate. The override below then triggers onViewChanged,
        // which binds the buttons.
        setContentView(R.layout.login_popup_layout);
    }

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        // Each setContentView overload notifies, so the listeners are attached again for whatever
        // layout is current.
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    @Override
    public void setContentView(View view, ViewGroup.LayoutParams params) {
        super.setContentView(view, params);
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    @Override
    public void setContentView(View view) {
        super.setContentView(view);
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    public static IntentBuilder_ intent(Context context) {
        return new IntentBuilder_(context);
    }

    public static IntentBuilder_ intent(Fragment fragment) {
        return new IntentBuilder_(fragment);
    }

    public static IntentBuilder_ intent(android.support.v4.app.Fragment supportFragment) {
        return new IntentBuilder_(supportFragment);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        {
            View view = hasViews.findViewById(R.id.cancelButton);
            // A button missing from the layout is skipped without error, so that tap does nothing.
            if (view!= null) {
                view.setOnClickListener(new View.OnClickListener() {


                    @Override
                    public void onClick(View view) {
                        cancelButton();
                    }

                }
                );
            }
        }
        {
            View view = hasViews.findViewById(R.id.loginButton);
            if (view!= null) {
                view.setOnClickListener(new View.OnClickListener() {


                    @Override
                    public void onClick(View view) {
                        loginButton();
                    }

                }
                );
            }
        }
    }

    /**
     * Each builder owns one Intent aimed at this subclass, so the generated button wiring runs
     * when the activity starts.
     */
    public static class IntentBuilder_ {

        private Context context_;
        private final Intent intent_;
        private Fragment fragment_;
        private android.support.v4.app.Fragment fragmentSupport_;

        public IntentBuilder_(Context context) {
            super();
            context_ = context;
            intent_ = new Intent(context, LoginPopupActivity_.class);
        }

        public IntentBuilder_(Fragment fragment) {
            super();
            fragment_ = fragment;
            // Uses the fragment's host activity as the context, so the fragment must be attached
            // when the builder is created.
            context_ = fragment.getActivity();
            intent_ = new Intent(context_, LoginPopupActivity_.class);
        }

        public IntentBuilder_(android.support.v4.app.Fragment fragment) {
            super();
            fragmentSupport_ = fragment;
            context_ = fragment.getActivity();
            intent_ = new Intent(context_, LoginPopupActivity_.class);
        }

        public Intent get() {
            return intent_;
        }

        /**
         * Replaces, not adds to, any flags already on the intent, and returns the builder for
         * chaining.
         */
        public IntentBuilder_ flags(int flags) {
            intent_.setFlags(flags);
            return this;
        }

        public void start() {
            // Always starts through the context, even when built from a fragment, so no result is
            // routed back.
            context_.startActivity(intent_);
        }

        /**
         * Checks the support fragment first, then the framework fragment, then an Activity
         * context. With a plain Context the intent starts without a result, and requestCode is
         * ignored.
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
}
