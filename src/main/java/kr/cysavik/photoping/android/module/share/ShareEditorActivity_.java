/*
 * Subclass that wires ShareEditorActivity to its intent extras and views, plus a builder for
 * launching it. onCreate registers this instance as a view listener, copies the extras into the
 * parent's fields and calls afterInject before super.onCreate. It then sets the layout, whose
 * notification binds the three views and calls init, so the name and URL are ready before the
 * editor is filled. IntentBuilder_ puts the extras under the same keys that injectExtras_ reads
 * back and starts the activity from a context or fragment.
 */
package kr.cysavik.photoping.android.module.share;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import kr.cysavik.photoping.android.R;
import kr.cysavik.photoping.android.model.Item;
import kr.cysavik.photoping.android.model.Social;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class ShareEditorActivity_
    extends ShareEditorActivity
    implements HasViews, OnViewChangedListener
{

    /**
     * These keys are shared by IntentBuilder_ and injectExtras_. Changing one side alone means the
     * extra is silently never found.
     */
    public final static String SOCIAL_EXTRA = "social";
    public final static String SERVICE_PROVIDER_ID_EXTRA = "serviceProviderId";
    public final static String ITEM_EXTRA = "item";
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Swapping in this instance's notifier makes registerOnViewChangedListener in init_ attach
        // to it. The previous notifier is restored once super.onCreate returns.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        // Called after the notifier is restored; the overridden setContentView still notifies the
        // instance's own notifier, which triggers onViewChanged.
        setContentView(R.layout.activity_share_editor);
    }

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        injectExtras_();
        afterInject();
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        // Every overload notifies, so replacing the content view rebinds the fields and runs init
        // again.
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

    public static ShareEditorActivity_ .IntentBuilder_ intent(Context context) {
        return new ShareEditorActivity_ .IntentBuilder_(context);
    }

    public static ShareEditorActivity_ .IntentBuilder_ intent(android.support.v4.app.Fragment supportFragment) {
        return new ShareEditorActivity_ .IntentBuilder_(supportFragment);
    }

    public static ShareEditorActivity_ .IntentBuilder_ intent(android.app.Fragment fragment) {
        return new ShareEditorActivity_ .IntentBuilder_(fragment);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        shareEditorIconImageView = ((ImageView) hasViews.findViewById(R.id.shareEditorIconImageView));
        shareEditorTitleTextView = ((TextView) hasViews.findViewById(R.id.shareEditorTitleTextView));
        shareEditorEditText = ((EditText) hasViews.findViewById(R.id.shareEditorEditText));
        // init runs only after all three fields are bound, because it writes to each of them.
        init();
    }

    private void injectExtras_() {
        // A missing key leaves its field untouched, so without a provider id extra
        // serviceProviderId stays 0.
        Bundle extras_ = getIntent().getExtras();
        if (extras_!= null) {
            if (extras_.containsKey(SOCIAL_EXTRA)) {
                social = ((Social) extras_.getParcelable(SOCIAL_EXTRA));
            }
            if (extras_.containsKey(SERVICE_PROVIDER_ID_EXTRA)) {
                serviceProviderId = extras_.getInt(SERVICE_PROVIDER_ID_EXTRA);
            }
            if (extras_.containsKey(ITEM_EXTRA)) {
                item = ((Item) extras_.getParcelable(ITEM_EXTRA));
            }
        }
    }

    @Override
    public void setIntent(Intent newIntent) {
        // Only the extras are refreshed; afterInject is not called here, so shareName and
        // shareWebUrl keep the values from the first intent.
        super.setIntent(newIntent);
        injectExtras_();
    }

    public static class IntentBuilder_ {

        private Context context_;
        private final Intent intent_;
        private Fragment fragment_;
        private android.support.v4.app.Fragment fragmentSupport_;

        public IntentBuilder_(Context context) {
            super();
            context_ = context;
            // Every constructor targets ShareEditorActivity_ so that the injection in this
            // subclass runs.
            intent_ = new Intent(context_, ShareEditorActivity_ .class);
        }

        public IntentBuilder_(android.support.v4.app.Fragment fragment) {
            super();
            fragmentSupport_ = fragment;
            // Fragment constructors take their context from getActivity and keep the fragment so
            // startForResult can launch through it.
            context_ = fragment.getActivity();
            intent_ = new Intent(context_, ShareEditorActivity_ .class);
        }

        public IntentBuilder_(android.app.Fragment fragment) {
            super();
            fragment_ = fragment;
            context_ = fragment.getActivity();
            intent_ = new Intent(context_, ShareEditorActivity_ .class);
        }

        public Intent get() {
            return intent_;
        }

        /**
         * setFlags replaces any flags set earlier instead of adding to them.
         */
        public ShareEditorActivity_ .IntentBuilder_ flags(int flags) {
            intent_.setFlags(flags);
            return this;
        }

        public void start() {
            context_.startActivity(intent_);
        }

        public void startForResult(int requestCode) {
            // Launches through the support fragment first, then the framework fragment, then an
            // Activity context, so the result reaches whoever asked for it. With any other context
            // it falls back to a plain start and requestCode is unused.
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

        /**
         * Each setter returns the builder so calls can be chained before get, start or
         * startForResult.
         */
        public ShareEditorActivity_ .IntentBuilder_ social(Social social) {
            intent_.putExtra(SOCIAL_EXTRA, social);
            return this;
        }

        public ShareEditorActivity_ .IntentBuilder_ serviceProviderId(int serviceProviderId) {
            intent_.putExtra(SERVICE_PROVIDER_ID_EXTRA, serviceProviderId);
            return this;
        }

        public ShareEditorActivity_ .IntentBuilder_ item(Item item) {
            intent_.putExtra(ITEM_EXTRA, item);
            return this;
        }

    }

}
