/*
 * Extends the ad popup to fill its mode from the launching intent and bind its views. onCreate
 * reads the extras, then sets the layout, which fires onViewChanged. That step finds the message
 * view and the ad container, attaches the close handler and runs init. The static intent builders
 * write the same "mode" key that injectExtras_ reads.
 */
package kr.cysavik.photoping.android.module.ads;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import kr.cysavik.photoping.android.R;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

/**
 * Subclass that reads the mode extra, binds the message, the ad container and the close button
 * once the layout is set.
 */
public final class AdmobPopupActivity_
    extends AdmobPopupActivity
    implements HasViews, OnViewChangedListener
{

    /**
     * Extra key written by the builder's mode method and read by injectExtras_.
     */
    public final static String MODE_EXTRA = "mode";
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Swaps in this activity's notifier while init_ registers the listener, then restores the
        // previous one.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        // Extras are read before the layout is set, so init already sees the requested mode.
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        // Setting the layout fires onViewChanged, which ends by calling init.
        setContentView(R.layout.admob_popup_layout);
    }

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        injectExtras_();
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
        admobPopupMessageTextView = ((TextView) hasViews.findViewById(R.id.admobPopupMessageTextView));
        admobPopupAdViewLinearLayout = ((LinearLayout) hasViews.findViewById(R.id.admobPopupAdViewLinearLayout));
        {
            // The close handler is attached only if the layout has that view.
            View view = hasViews.findViewById(R.id.admobPopupCloseButton);
            if (view!= null) {
                view.setOnClickListener(new View.OnClickListener() {


                    @Override
                    public void onClick(View view) {
                        admobPopupCloseButton();
                    }

                }
                );
            }
        }
        // init runs only after both views are assigned, because it calls setText, setVisibility
        // and addView on them.
        init();
    }

    private void injectExtras_() {
        Bundle extras_ = getIntent().getExtras();
        // An intent with no extras, or without the mode key, leaves mode unchanged, which is 0 on
        // first launch.
        if (extras_!= null) {
            if (extras_.containsKey(MODE_EXTRA)) {
                mode = extras_.getInt(MODE_EXTRA);
            }
        }
    }

    @Override
    public void setIntent(Intent newIntent) {
        super.setIntent(newIntent);
        // Re-reads mode when a new intent is set; init is not run again here, so the views keep
        // what they already show.
        injectExtras_();
    }

    /**
     * Builds the intent that launches AdmobPopupActivity_ with its mode.
     */
    public static class IntentBuilder_ {

        private Context context_;
        private final Intent intent_;
        private Fragment fragment_;
        private android.support.v4.app.Fragment fragmentSupport_;

        public IntentBuilder_(Context context) {
            context_ = context;
            intent_ = new Intent(context, AdmobPopupActivity_.class);
        }

        public IntentBuilder_(Fragment fragment) {
            fragment_ = fragment;
            context_ = fragment.getActivity();
            intent_ = new Intent(context_, AdmobPopupActivity_.class);
        }

        public IntentBuilder_(android.support.v4.app.Fragment fragment) {
            fragmentSupport_ = fragment;
            context_ = fragment.getActivity();
            intent_ = new Intent(context_, AdmobPopupActivity_.class);
        }

        public Intent get() {
            return intent_;
        }

        public IntentBuilder_ flags(int flags) {
            intent_.setFlags(flags);
            return this;
        }

        public void start() {
            context_.startActivity(intent_);
        }

        public void startForResult(int requestCode) {
            // Result requests prefer the support fragment, then the platform fragment, then an
            // Activity context; any other context starts the popup with no result delivered.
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

        public IntentBuilder_ mode(int mode) {
            // Stored as an int extra, matching the getInt read in injectExtras_.
            intent_.putExtra(AdmobPopupActivity_.MODE_EXTRA, mode);
            return this;
        }

    }
}
