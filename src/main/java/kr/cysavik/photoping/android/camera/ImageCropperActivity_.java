/*
 * Extends ImageCropperActivity with dependency injection, view-change callbacks, main-thread
 * spinner calls and an intent builder for launching the activity. onCreate installs its own
 * OnViewChangedNotifier, injects the inflater and repository and calls afterInject before the
 * superclass onCreate runs, then restores the previous notifier and sets the layout. Each
 * setContentView override notifies the listener registered during injection, which leads to
 * onViewChanged. There the action bar fragment is looked up before baseFragmentActivityAfterViews
 * and init run, so both can use it.
 */
package kr.cysavik.photoping.android.camera;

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

import kr.cysavik.photoping.android.CentralRepository_;
import kr.cysavik.photoping.android.module.ActionBarFragment;

import org.androidannotations.api.SdkVersionHelper;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class ImageCropperActivity_
  extends ImageCropperActivity
  implements HasViews, OnViewChangedListener
{
  private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
  private Handler handler_ = new Handler(Looper.getMainLooper());

  public void onCreate(Bundle savedInstanceState)
  {
    // The notifier is swapped only around injection and super.onCreate, so that
    // registerOnViewChangedListener binds this activity to its own notifier; restoring the
    // previous one afterwards leaves any outer notifier as it was.
    OnViewChangedNotifier onViewChangedNotifierPrevious = OnViewChangedNotifier.replaceNotifier(this.onViewChangedNotifier_);
    injectDependencies(savedInstanceState);
    super.onCreate(savedInstanceState);
    OnViewChangedNotifier.replaceNotifier(onViewChangedNotifierPrevious);
    // Setting the layout after the notifier is restored still reaches onViewChanged, because the
    // instance field keeps the listener registered during injection.
    setContentView(2130903047);
  }

  private void injectDependencies(Bundle savedInstanceState)
  {
    // This works only while onViewChangedNotifier_ is the current notifier, which onCreate
    // arranges; called at any other time, the listener would be added to a different notifier.
    OnViewChangedNotifier.registerOnViewChangedListener(this);
    this.inflater = ((LayoutInflater)getSystemService("layout_inflater"));
    this.centralRepository = CentralRepository_.getInstance_(this);
    // afterInject runs before super.onCreate and before any layout is set, so it can use inflater
    // and centralRepository but no views.
    afterInject();
  }

  public void setContentView(int layoutResID)
  {
    super.setContentView(layoutResID);
    this.onViewChangedNotifier_.notifyViewChanged(this);
  }

  public void setContentView(View view, ViewGroup.LayoutParams params)
  {
    super.setContentView(view, params);
    this.onViewChangedNotifier_.notifyViewChanged(this);
  }

  public void setContentView(View view)
  {
    super.setContentView(view);
    this.onViewChangedNotifier_.notifyViewChanged(this);
  }

  public static IntentBuilder_ intent(Context context)
  {
    return new IntentBuilder_(context);
  }

  public static IntentBuilder_ intent(Fragment fragment)
  {
    return new IntentBuilder_(fragment);
  }

  public static IntentBuilder_ intent(android.support.v4.app.Fragment supportFragment)
  {
    return new IntentBuilder_(supportFragment);
  }

  public boolean onKeyDown(int keyCode, KeyEvent event)
  {
    // On SDK levels below 5, a first, non-repeated press of key code 4 is routed to onBackPressed,
    // and the event is still passed on to the superclass afterwards.
    if ((SdkVersionHelper.getSdkInt() < 5) && (keyCode == 4) && (event.getRepeatCount() == 0))
      onBackPressed();
    return super.onKeyDown(keyCode, event);
  }

  private android.support.v4.app.Fragment findSupportFragmentById(int id)
  {
    return getSupportFragmentManager().findFragmentById(id);
  }

  /**
   * Runs after every setContentView call, and the fragment lookup must come first because the two
   * hooks that follow may read actionBarFragment.
   */
  public void onViewChanged(HasViews hasViews)
  {
    this.actionBarFragment = ((ActionBarFragment)findSupportFragmentById(2131427396));
    baseFragmentActivityAfterViews();
    init();
  }

  public void dismissSpinner()
  {
    // Posting to the main looper lets callers use this from any thread, but the superclass call
    // runs later and not before this method returns.
    this.handler_.post(new Runnable()
    {
      public void run()
      {
        ImageCropperActivity_.super.dismissSpinner();
      }
    });
  }

  public void showSpinner()
  {
    this.handler_.post(new Runnable()
    {
      public void run()
      {
        ImageCropperActivity_.super.showSpinner();
      }
    });
  }

    /**
     * Builds an explicit intent for this activity from a Context, a framework Fragment or a
     * support Fragment, and the source used decides which object starts the activity in
     * startForResult.
     */
    public static class IntentBuilder_
    {
      private Fragment fragment;
      private android.support.v4.app.Fragment fragmentSupport;
      private Context context;
      private final Intent intent;

      public IntentBuilder_(Context context)
      {
        this.context = context;
        this.intent = new Intent(context, ImageCropperActivity_.class);
      }

      public IntentBuilder_(Fragment fragment) {
        this.fragment = fragment;
        // The fragment must be attached so that getActivity returns a context for the intent and
        // for start().
        this.context = fragment.getActivity();
        this.intent = new Intent(this.context, ImageCropperActivity_.class);
      }

      public IntentBuilder_(android.support.v4.app.Fragment fragment)
      {
        this.fragmentSupport = fragment;
        this.context = fragment.getActivity();
        this.intent = new Intent(this.context, ImageCropperActivity_.class);
      }

      public Intent get() {
        return this.intent;
      }

      public IntentBuilder_ flags(int flags)
      {
        // setFlags replaces any flags set earlier instead of adding to them, and the builder is
        // returned for chaining.
        this.intent.setFlags(flags);return this;
      }

      public void start()
      {
        // start always goes through the context, even when the builder came from a fragment, so no
        // result comes back.
        this.context.startActivity(this.intent);
      }

      public void startForResult(int requestCode)
      {
        // The order of precedence is support fragment, then framework fragment, then an Activity
        // context; a context that is not an Activity falls back to startActivity, and requestCode
        // is dropped.
        if (this.fragmentSupport != null)
          this.fragmentSupport.startActivityForResult(this.intent, requestCode);
        else if (this.fragment != null)
          this.fragment.startActivityForResult(this.intent, requestCode);
        else if ((this.context instanceof Activity))
          ((Activity)this.context).startActivityForResult(this.intent, requestCode);
        else
          this.context.startActivity(this.intent);
      }
    }
}
