/*
 * Extends PostGroupSelectIdolMediaActivity with injection, view binding and launch helpers. init_
 * fills inflater and centralRepository while a private notifier is installed and this activity is
 * registered as its listener. Loading the layout fires that notifier, and onViewChanged then looks
 * up listView and the action bar fragment before it runs the base after-view hook and init, in
 * that order. showSpinner and dismissSpinner post to the main thread instead of running inline.
 * IntentBuilder_ builds the launch Intent and chooses who starts it.
 */
package kr.cysavik.photoping.android.module.post;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import kr.cysavik.photoping.android.CentralRepository_;
import kr.cysavik.photoping.android.module.ActionBarFragment;

import org.androidannotations.api.SdkVersionHelper;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class PostGroupSelectIdolMediaActivity_
    extends PostGroupSelectIdolMediaActivity
    implements HasViews, OnViewChangedListener
{

    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
    /**
     * Bound to the main looper, so posted spinner work runs on the UI thread whichever thread
     * calls it, after the calling code returns.
     */
    private Handler handler_ = new Handler(Looper.getMainLooper());

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The swap wraps init_ and super.onCreate so the static registration in init_ binds this
        // activity to onViewChangedNotifier_ and not to another notifier.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        // Runs after the old notifier is restored; the override below fires onViewChangedNotifier_
        // itself, and that drives onViewChanged and init.
        setContentView(2130903182);
    }

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        // Set before super.onCreate, so both fields are ready by the time init runs after the
        // layout loads.
        inflater = ((LayoutInflater) getSystemService("layout_inflater"));
        inflater = ((LayoutInflater) getSystemService("layout_inflater"));
        centralRepository = CentralRepository_.getInstance_(this);
        centralRepository = CentralRepository_.getInstance_(this);
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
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

    // Pre-Eclair devices do not call onBackPressed on their own
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // repeatCount 0 limits this to the first down event, so a held back key calls
        // onBackPressed once; super.onKeyDown still runs in every case.
        if ((SdkVersionHelper.getSdkInt()<5)&&(keyCode == KeyEvent.KEYCODE_BACK)&&(event.getRepeatCount() == 0)) {
            onBackPressed();
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // Views are assigned before the hooks below run, because init calls setAdapter on
        // listView.
        listView = ((ListView) hasViews.findViewById(2131427621));
        actionBarFragment = ((ActionBarFragment) findSupportFragmentById(2131427396));
        baseFragmentActivityAfterViews();
        init();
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
    public void showSpinner() {
        // Posting defers super.showSpinner to the main queue; a showSpinner followed by
        // dismissSpinner from one thread keeps its order because both go through the same handler.
        handler_.post(new Runnable() {


            @Override
            public void run() {
                PostGroupSelectIdolMediaActivity_.super.showSpinner();
            }

        }
        );
    }

    @Override
    public void dismissSpinner() {
        handler_.post(new Runnable() {


            @Override
            public void run() {
                PostGroupSelectIdolMediaActivity_.super.dismissSpinner();
            }

        }
        );
    }

    /**
     * Looks up through the support fragment manager, which is where actionBarFragment is found.
     */
    private android.support.v4.app.Fragment findSupportFragmentById(int id) {
      return getSupportFragmentManager().findFragmentById(id);
    }

    public static class IntentBuilder_
    {

        private Context context_;
        private Intent intent_;
        private Fragment fragment_;
        private android.support.v4.app.Fragment fragmentSupport_;

        public IntentBuilder_(Context context)
        {
            context_ = context;
            intent_ = new Intent(context_, kr.cysavik.photoping.android.module.post.PostGroupSelectIdolMediaActivity_.class);
        }

        public IntentBuilder_(Fragment fragment)
        {
            fragment_ = fragment;
            context_ = fragment.getActivity();
            intent_ = new Intent(context_, kr.cysavik.photoping.android.module.post.PostGroupSelectIdolMediaActivity_.class);
        }

        public IntentBuilder_(android.support.v4.app.Fragment fragment)
        {
            fragmentSupport_ = fragment;
            context_ = fragment.getActivity();
            intent_ = new Intent(context_, kr.cysavik.photoping.android.module.post.PostGroupSelectIdolMediaActivity_.class);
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

        public void start()
        {
            context_.startActivity(intent_);
        }

        /**
         * Same order as the other builder: support fragment, framework fragment, Activity context,
         * then a plain start that drops requestCode.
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
