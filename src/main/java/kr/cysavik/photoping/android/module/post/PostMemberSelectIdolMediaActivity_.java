/*
 * Extends PostMemberSelectIdolMediaActivity to wire it up. onCreate reads the idolGroup and
 * selectedIdolMembersExtra extras into the parent's fields and looks up the inflater and
 * repository, all before the parent's onCreate runs, then sets the layout. Each setContentView
 * notifies onViewChangedNotifier_, whose callback onViewChanged binds listView and
 * actionBarFragment, then runs the parent's after-views hook and init(). showSpinner and
 * dismissSpinner are posted to the main looper so any thread may call them.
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
import kr.cysavik.photoping.android.R;
import kr.cysavik.photoping.android.model.IdolGroup;
import kr.cysavik.photoping.android.model.IdolMember;
import kr.cysavik.photoping.android.module.ActionBarFragment;

import org.androidannotations.api.SdkVersionHelper;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

import java.util.ArrayList;
import java.util.List;

/**
 * Subclass that reads the group and the current selection, binds the list and injects the
 * repository. Start it through intent(...).
 */
public final class PostMemberSelectIdolMediaActivity_
    extends PostMemberSelectIdolMediaActivity
    implements HasViews, OnViewChangedListener
{

    /**
     * Bundle keys written by IntentBuilder_ and read back by injectExtras_; renaming one side
     * without the other silently drops the value.
     */
    public static final String IDOL_GROUP_EXTRA = "idolGroup";
    public static final String SELECTED_IDOL_MEMBERS_EXTRA = "selectedIdolMembersExtra";
    /**
     * Receives the listener registered in init_ and fires it after every setContentView, which is
     * what drives onViewChanged.
     */
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
    /**
     * Bound to the main looper, so the posted spinner calls always run on the UI thread whatever
     * thread calls them.
     */
    private Handler handler_ = new Handler(Looper.getMainLooper());

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Makes this activity's notifier the current one while init_ and super.onCreate run, so
        // the registration in init_ attaches to it; the previous notifier is put back right after.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        // Extras and looked-up fields are in place before super.onCreate, so the parent can
        // already use them there.
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        // Called after the notifier is restored; the override below still notifies this activity's
        // own notifier, which triggers onViewChanged and init().
        setContentView(R.layout.activity_post_member_select);
    }

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        injectExtras_();
        inflater = ((LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE));
        inflater = ((LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE));
        centralRepository = CentralRepository_.getInstance_(this);
        centralRepository = CentralRepository_.getInstance_(this);
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        // Notifies only after the view is set, so onViewChanged can find listView; every later
        // content change binds again and runs init() again.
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

    public static IntentBuilder_ intent(android.app.Fragment fragment) {
        return new IntentBuilder_(fragment);
    }

    public static IntentBuilder_ intent(android.support.v4.app.Fragment supportFragment) {
        return new IntentBuilder_(supportFragment);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Below API level 5 the platform does not call onBackPressed by itself, so a first,
        // non-repeated back press is routed there; on later levels this branch is skipped and the
        // key goes straight to super.
        if ((SdkVersionHelper.getSdkInt() < 5) && (keyCode == KeyEvent.KEYCODE_BACK) && (event.getRepeatCount() == 0)) {
            onBackPressed();
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // Looked up again on each content change; a layout without these ids leaves the fields
        // null.
        listView = ((ListView) hasViews.findViewById(R.id.listView));
        actionBarFragment = ((ActionBarFragment) findSupportFragmentById(R.id.actionBarFragment));
        // Order matters: fields are bound first, then the base class's after-views step, then this
        // screen's init().
        baseFragmentActivityAfterViews();
        init();
    }

    private android.support.v4.app.Fragment findSupportFragmentById(int id) {
        return getSupportFragmentManager().findFragmentById(id);
    }

    /**
     * The selection travels as a parcelable list, the same form the activity answers with.
     */
    private void injectExtras_() {
        Bundle extras_ = getIntent().getExtras();
        // Without extras the fields keep their defaults; an absent key leaves its field untouched,
        // so a later setIntent with fewer extras keeps the old value.
        if (extras_!= null) {
            if (extras_.containsKey(IDOL_GROUP_EXTRA)) {
                idolGroup = ((IdolGroup) extras_.getParcelable(IDOL_GROUP_EXTRA));
            }
            if (extras_.containsKey(SELECTED_IDOL_MEMBERS_EXTRA)) {
                selectedIdolMembersExtra = extras_.getParcelableArrayList(SELECTED_IDOL_MEMBERS_EXTRA);
            }
        }
    }

    @Override
    public void setIntent(Intent newIntent) {
        super.setIntent(newIntent);
        // Reads the extras again so a new intent replaces the group and the selection.
        injectExtras_();
    }

    @Override
    public void showSpinner() {
        // Posting defers the call even when already on the main thread, so it runs after the
        // current message, not at once.
        handler_.post(new Runnable() {


            @Override
            public void run() {
                PostMemberSelectIdolMediaActivity_.super.showSpinner();
            }

        }
        );
    }

    @Override
    public void dismissSpinner() {
        handler_.post(new Runnable() {


            @Override
            public void run() {
                PostMemberSelectIdolMediaActivity_.super.dismissSpinner();
            }

        }
        );
    }

    /**
     * Builds the intent that launches PostMemberSelectIdolMediaActivity_ with the group and the members
     * already chosen.
     */
    public static class IntentBuilder_ {

        /**
         * Set by every constructor, from the fragment's activity when a fragment is given; start()
         * always uses it.
         */
        private Context context_;
        private final Intent intent_;
        private Fragment fragment_;
        private android.support.v4.app.Fragment fragmentSupport_;

        public IntentBuilder_(Context context) {
            context_ = context;
            intent_ = new Intent(context, PostMemberSelectIdolMediaActivity_.class);
        }

        public IntentBuilder_(Fragment fragment) {
            fragment_ = fragment;
            // getActivity() supplies the context, so the fragment must be attached when the
            // builder is made, or the intent is built with a null context.
            context_ = fragment.getActivity();
            intent_ = new Intent(context_, PostMemberSelectIdolMediaActivity_.class);
        }

        public IntentBuilder_(android.support.v4.app.Fragment fragment) {
            fragmentSupport_ = fragment;
            context_ = fragment.getActivity();
            intent_ = new Intent(context_, PostMemberSelectIdolMediaActivity_.class);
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
            // Prefers the support fragment, then the platform fragment, so the result reaches that
            // fragment's onActivityResult; a context that is not an Activity cannot get a result,
            // so it starts plainly and requestCode is dropped.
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

        public IntentBuilder_ idolGroup(IdolGroup idolGroup) {
            intent_.putExtra(PostMemberSelectIdolMediaActivity_.IDOL_GROUP_EXTRA, idolGroup);
            return this;
        }

        public IntentBuilder_ selectedIdolMembersExtra(List<IdolMember> selectedIdolMembersExtra) {
            if (selectedIdolMembersExtra!= null) {
                // A null list adds no extra and the activity keeps its default selection;
                // otherwise the members are copied into an ArrayList, the type
                // putParcelableArrayListExtra takes.
                intent_.putParcelableArrayListExtra(PostMemberSelectIdolMediaActivity_.SELECTED_IDOL_MEMBERS_EXTRA, new ArrayList<IdolMember>(selectedIdolMembersExtra));
            }
            return this;
        }

    }
}
