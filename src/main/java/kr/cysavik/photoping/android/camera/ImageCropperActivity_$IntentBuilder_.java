package kr.cysavik.photoping.android.camera;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.content.Intent;

/**
 * Builds an intent for ImageCropperActivity_ and starts it from the context or fragment it was
 * created with.
 */
public class ImageCropperActivity_$IntentBuilder_
{
  private Fragment fragment;
  private android.support.v4.app.Fragment fragmentSupport;
  private Context context;
  private final Intent intent;

  public ImageCropperActivity_$IntentBuilder_(Context context)
  {
    this.context = context;
    this.intent = new Intent(context, ImageCropperActivity_.class);
  }

  public ImageCropperActivity_$IntentBuilder_(Fragment fragment) {
    this.fragment = fragment;
    // The context comes from the fragment's activity, so the fragment must be attached when the
    // builder is made.
    this.context = fragment.getActivity();
    this.intent = new Intent(this.context, ImageCropperActivity_.class);
  }

  public ImageCropperActivity_$IntentBuilder_(android.support.v4.app.Fragment fragment)
  {
    this.fragmentSupport = fragment;
    this.context = fragment.getActivity();
    this.intent = new Intent(this.context, ImageCropperActivity_.class);
  }

  public Intent get() {
    return this.intent;
  }

  public ImageCropperActivity_$IntentBuilder_ flags(int flags)
  {
    // setFlags replaces any flags set earlier rather than adding to them.
    this.intent.setFlags(flags);return this;
  }

  public void start()
  {
    this.context.startActivity(this.intent);
  }

  public void startForResult(int requestCode)
  {
    // The support fragment is tried first, then the framework fragment, then an Activity context,
    // so the result reaches that caller. A plain context cannot receive a result and only starts
    // the activity.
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
