/*
 * Wraps the wiki posting screen so it is launched with an idol and a language code and gets its
 * views and helpers filled in before use. onCreate copies intent extras and creates the REST
 * client and repository, then runs the parent's onCreate, then sets the layout. Setting the layout
 * fires onViewChanged, which binds the views and the add-image click and only then calls the
 * parent's after-views hooks. Spinner and after-post callbacks are posted to the main thread, and
 * the wiki post request runs on a background executor. The nested builder creates the launching
 * Intent and starts it from a context, platform fragment or support fragment.
 */
package kr.cysavik.photoping.android.module.wiki;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import kr.cysavik.photoping.android.CentralRepository_;
import kr.cysavik.photoping.android.R;
import kr.cysavik.photoping.android.model.Idol;
import kr.cysavik.photoping.android.model.Wiki;
import kr.cysavik.photoping.android.module.ActionBarFragment;
import kr.cysavik.photoping.android.widget.OptimalResolutionImageView;

import org.androidannotations.api.BackgroundExecutor;
import org.androidannotations.api.SdkVersionHelper;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class PostWikiActivity_
    extends PostWikiActivity
    implements HasViews, OnViewChangedListener
{

    /**
     * Extra keys shared by injectExtras_ and IntentBuilder_, so the sender and the reader use the
     * same names.
     */
    public final static String IDOL_EXTRA = "idol";
    public final static String LANGUAGE_CODE_EXTRA = "languageCode";
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
    /**
     * Bound to the main looper, so runnables posted here run on the UI thread whichever thread
     * posts them.
     */
    private Handler handler_ = new Handler(Looper.getMainLooper());

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The shared notifier is swapped for this activity's own during init_ and the parent's
        // onCreate, so listeners registered there attach to onViewChangedNotifier_; the previous
        // one is restored afterwards.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        // Runs before super.onCreate so idol, languageCode and the injected helpers are already
        // set when the parent's onCreate runs.
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        // Each setContentView override calls notifyViewChanged, which leads to onViewChanged
        // binding the views; view fields stay null until this call.
        setContentView(R.layout.activity_modal_wiki_post);
    }

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        injectExtras_();
        inflater = ((LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE));
        wikiRestClient = new WikiRestClient_();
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

    public static IntentBuilder_ intent(Context context) {
        return new IntentBuilder_(context);
    }

    public static IntentBuilder_ intent(Fragment fragment) {
        return new IntentBuilder_(fragment);
    }

    public static IntentBuilder_ intent(android.support.v4.app.Fragment fragment) {
        return new IntentBuilder_(fragment);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                // Devices before Eclair don't call onBackPressed() themselves
                if (SdkVersionHelper.getSdkInt() < Build.VERSION_CODES.ECLAIR) {
                    // Only the first event of a held key counts, so holding back does not call
                    // onBackPressed repeatedly; the event still goes on to super.
                    if (event.getRepeatCount() == 0) {
                        onBackPressed();
                    }
                }
                break;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        wikiIdolProfileOptimalResolutionImageView = ((OptimalResolutionImageView) hasViews.findViewById(R.id.modal_wiki_post_wiki_idol_profile_iv));
        wikiDescriptionEditText = ((EditText) hasViews.findViewById(R.id.modal_wiki_post_wiki_description_et));
        wikiAddImageView = ((ImageView) hasViews.findViewById(R.id.modal_wiki_post_wiki_add_iv));
        wikiIdolNameTextView = ((TextView) hasViews.findViewById(R.id.modal_wiki_post_wiki_idol_name_tv));
        // The action bar is a support fragment, so it comes from the support fragment manager
        // rather than from hasViews.
        actionBarFragment = ((ActionBarFragment) findSupportFragmentById(R.id.modal_wiki_post_actionbar_af));
        {
            View view = hasViews.findViewById(R.id.modal_wiki_post_wiki_add_iv);
            // If the layout has no add-image view, no click handler is set and nothing fails here.
            if (view != null) {
                view.setOnClickListener(new View.OnClickListener() {


                    @Override
                    public void onClick(View view) {
                        wikiAddImageView();
                    }

                }
                );
            }
        }
        // Called after every view field is assigned, so these hooks can rely on the bound views.
        baseFragmentActivityAfterViews();
        init();
    }

    private android.support.v4.app.Fragment findSupportFragmentById(int id) {
        return getSupportFragmentManager().findFragmentById(id);
    }

    private void injectExtras_() {
        // With no extras, or a key that is missing, idol and languageCode keep their previous
        // values.
        Bundle extras_ = getIntent().getExtras();
        if (extras_!= null) {
            if (extras_.containsKey(IDOL_EXTRA)) {
                idol = ((Idol) extras_.getParcelable(IDOL_EXTRA));
            }
            if (extras_.containsKey(LANGUAGE_CODE_EXTRA)) {
                // Read as Serializable because IntentBuilder_.languageCode stores a boxed Integer,
                // which goes in as a Serializable extra.
                languageCode = ((Integer) extras_.getSerializable(LANGUAGE_CODE_EXTRA));
            }
        }
    }

    @Override
    public void setIntent(Intent newIntent) {
        super.setIntent(newIntent);
        // Re-reads the extras so the fields follow the new intent; the views are not bound again.
        injectExtras_();
    }

    @Override
    public void dismissSpinner() {
        // Always posted, even from the main thread, so the spinner change runs later and is safe
        // to call from the background post request.
        handler_.post(new Runnable() {


            @Override
            public void run() {
                PostWikiActivity_ .super.dismissSpinner();
            }

        }
        );
    }

    @Override
    public void showSpinner() {
        handler_.post(new Runnable() {


            @Override
            public void run() {
                PostWikiActivity_ .super.showSpinner();
            }

        }
        );
    }

    @Override
    public void afterPost() {
        handler_.post(new Runnable() {


            @Override
            public void run() {
                PostWikiActivity_ .super.afterPost();
            }

        }
        );
    }

    @Override
    public void requestPostWiki(final Wiki.Post newPost) {
        // Runs the parent's request off the main thread; the parent's follow-up calls to afterPost
        // or the spinner come back through the posted overrides.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "") {


            @Override
            public void execute() {
                try {
                    PostWikiActivity_ .super.requestPostWiki(newPost);
                }catch (Throwable e) {
                    // A failure in the background task goes to the default uncaught exception
                    // handler, as it would on an ordinary thread.
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }

        }
        );
    }

    /**
     * Fluent builder: extras and flags are set on the one Intent, which is then launched with
     * start or startForResult, or returned by get.
     */
    public static class IntentBuilder_ {

        private final Intent intent;
        private Fragment fragment;
        private Context context;
        private android.support.v4.app.Fragment fragmentSupport;

        public IntentBuilder_(Context context) {
            this.context = context;
            intent = new Intent(context, PostWikiActivity_.class);
        }

        public IntentBuilder_(Fragment fragment) {
            this.fragment = fragment;
            // The context comes from the fragment's activity and is used by start and as the last
            // fallback in startForResult.
            context = fragment.getActivity();
            intent = new Intent(context, PostWikiActivity_.class);
        }

        public IntentBuilder_(android.support.v4.app.Fragment fragmentSupport) {
            this.fragmentSupport = fragmentSupport;
            context = fragmentSupport.getActivity();
            intent = new Intent(context, PostWikiActivity_.class);
        }

        public Intent get() {
            return intent;
        }

        public IntentBuilder_ flags(int flags) {
            // Replaces all flags already on the intent rather than adding to them.
            intent.setFlags(flags);
            return this;
        }

        public void start() {
            context.startActivity(intent);
        }

        /**
         * A support fragment is used first, then a platform fragment, then an Activity context, so
         * the result goes back to whichever one built the request.
         */
        public void startForResult(int requestCode) {
            if (fragmentSupport!= null) {
                fragmentSupport.startActivityForResult(intent, requestCode);
            } else {
                if (fragment!= null) {
                    fragment.startActivityForResult(intent, requestCode);
                } else {
                    if (context instanceof Activity) {
                        Activity activity = ((Activity) context);
                        activity.startActivityForResult(intent, requestCode);
                    } else {
                        // A context that is not an Activity cannot receive a result, so the screen
                        // is started plainly and requestCode is ignored.
                        context.startActivity(intent);
                    }
                }
            }
        }

        public IntentBuilder_ idol(Idol idol) {
            intent.putExtra(PostWikiActivity_.IDOL_EXTRA, idol);
            return this;
        }

        /**
         * A null code is stored as a null extra; injectExtras_ then reads it back as null.
         */
        public IntentBuilder_ languageCode(Integer languageCode) {
            intent.putExtra(PostWikiActivity_.LANGUAGE_CODE_EXTRA, languageCode);
            return this;
        }

    }
}
