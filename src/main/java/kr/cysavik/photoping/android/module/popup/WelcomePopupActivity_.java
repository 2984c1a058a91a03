/*
 * Extends WelcomePopupActivity to attach its views and to offer ways of launching it. During
 * onCreate it swaps in its own view-change notifier so that init_ registers this activity as a
 * listener, then puts the previous notifier back before loading the layout. Each setContentView
 * overload calls the superclass and then fires the notifier, which runs onViewChanged. That method
 * binds the confirm view's clicks to welcomeConfirmButton. IntentBuilder_ builds an Intent aimed
 * at this class and starts it from a Context, a framework Fragment or a support Fragment.
 */
package kr.cysavik.photoping.android.module.popup;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class WelcomePopupActivity_
    extends WelcomePopupActivity
    implements HasViews, OnViewChangedListener
{

    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The swap must wrap both init_ and super.onCreate. registerOnViewChangedListener is a
        // static call and binds to whichever notifier is current, so registering outside the swap
        // would attach this activity to some other notifier.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        // The layout is loaded only after the old notifier is restored; the overridden
        // setContentView then fires onViewChangedNotifier_ directly.
        setContentView(2130903080);
    }

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        // Firing after super.setContentView means the layout's views exist, so onViewChanged can
        // find them.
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

    @Override
    public void onViewChanged(HasViews hasViews) {
        // If the current layout has no view with this id, findViewById returns null and the
        // confirm action stays unbound.
        View _view = hasViews.findViewById(2131427625);
        if (_view!= null) {
            _view.setOnClickListener(new WelcomeConfirmClickListener(this));
        }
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

    /**
     * Forwards each click to welcomeConfirmButton on the activity instance it was built with.
     */
    static class WelcomeConfirmClickListener
        implements View.OnClickListener
    {

        final WelcomePopupActivity_ activity;

        WelcomeConfirmClickListener(WelcomePopupActivity_ activity) {
            this.activity = activity;
        }

        @Override
        public void onClick(View view) {
            activity.welcomeConfirmButton();
        }
    }

    /**
     * Holds the target Intent and the object that launches it; only the constructor that was
     * called sets its fragment field, and the other stays null.
     */
    public static class IntentBuilder_
    {

        private Context context_;
        private Intent intent_;
        private Fragment fragment_;
        private android.support.v4.app.Fragment fragmentSupport_;

        public IntentBuilder_(Context context)
        {
            context_ = context;
            intent_ = new Intent(context_, kr.cysavik.photoping.android.module.popup.WelcomePopupActivity_.class);
        }

        public IntentBuilder_(Fragment fragment)
        {
            fragment_ = fragment;
            // context_ is the fragment's host activity at the moment the builder is made, and
            // start() uses it.
            context_ = fragment.getActivity();
            intent_ = new Intent(context_, kr.cysavik.photoping.android.module.popup.WelcomePopupActivity_.class);
        }

        public IntentBuilder_(android.support.v4.app.Fragment fragment)
        {
            fragmentSupport_ = fragment;
            context_ = fragment.getActivity();
            intent_ = new Intent(context_, kr.cysavik.photoping.android.module.popup.WelcomePopupActivity_.class);
        }

        public Intent get()
        {
            return intent_;
        }

        public IntentBuilder_ flags(int flags)
        {
            intent_.setFlags(flags);
            return this;
        }

        /**
         * Ignores both fragment fields; only startForResult routes the launch through a fragment.
         */
        public void start()
        {
            context_.startActivity(intent_);
        }

        /**
         * Picks the launcher in order: support fragment, framework fragment, then an Activity
         * context. For a builder made from a non-Activity Context, control reaches the last
         * branch, requestCode is dropped and no result comes back.
         */
        public void startForResult(int requestCode)
        {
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
}
