/*
 * Hosts the media detail screen on top of IdolMediaDetailActivity, wiring its injected fields,
 * views, click handlers and threading around the base class's logic. On creation, intent extras
 * are copied into fields, then the REST clients and the repository are built and afterInject runs.
 * After that the content view is set, which binds the views, attaches click listeners and calls
 * init. Several base methods are overridden so UI updates are posted to the main thread and
 * network requests run on BackgroundExecutor. The nested IntentBuilder_ writes extras under the
 * same keys that injectExtras_ reads back.
 */
package kr.cysavik.photoping.android.module.media;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import kr.cysavik.photoping.android.CentralRepository_;
import kr.cysavik.photoping.android.R;
import kr.cysavik.photoping.android.model.Item;
import kr.cysavik.photoping.android.model.Social;
import kr.cysavik.photoping.android.module.ApiType;
import kr.cysavik.photoping.android.module.idol.IdolRestClient_;
import kr.cysavik.photoping.android.module.profile.ProfileRestClient_;
import kr.cysavik.photoping.android.module.search.SearchRestClient_;
import kr.cysavik.photoping.android.module.social.SocialRestClient_;
import kr.cysavik.photoping.android.widget.HackyViewPager;

import org.androidannotations.api.BackgroundExecutor;
import org.androidannotations.api.SdkVersionHelper;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class IdolMediaDetailActivity_ extends IdolMediaDetailActivity implements HasViews, OnViewChangedListener {


    /**
     * Each key below is shared by the IntentBuilder_ setter that writes it and injectExtras_ that
     * reads it, so renaming one side alone makes that extra silently disappear.
     */
    public final static String PHOTO_URLS_EXTRA = "photoUrls";
    public final static String IDOL_GROUP_ID_EXTRA = "idolGroupId";
    public final static String USER_ID_EXTRA = "userId";
    public final static String KEYWORD_EXTRA = "keyword";
    public final static String SOCIAL_EXTRA = "social";
    public final static String CURRENT_PAGE_EXTRA = "currentPage";
    public final static String SEARCH_INFO_ID_EXTRA = "searchInfoId";
    public final static String NAME_EXTRA = "name";
    public final static String LIST_NEXT_REQUEST_KEY_EXTRA = "listNextRequestKey";
    public final static String SINGLE_EXTRA = "single";
    public final static String ITEM_EXTRA = "item";
    public final static String API_TYPE_EXTRA = "apiType";
    public final static String SAVE_ONLY_EXTRA = "saveOnly";
    public final static String DESC_EXTRA = "desc";
    public final static String PHOTO_CAPTIONS_EXTRA = "photoCaptions";
    public final static String ITEMS_EXTRA = "items";

    /**
     * Owned by this activity, and installed as the current notifier only while init_ and
     * super.onCreate run, so listener registration during that window lands here.
     */
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    /**
     * Bound to the main looper rather than the creating thread, so posted runnables always reach
     * the UI thread, whichever thread posts them.
     */
    private Handler handler_ = new Handler(Looper.getMainLooper());


    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The swap must wrap both init_ and super.onCreate: registerOnViewChangedListener in init_
        // attaches to whichever notifier is current, and restoring the previous one afterwards
        // keeps other components from being affected.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        // Setting the layout resource here triggers the overridden setContentView, which fires
        // onViewChanged; view fields are therefore null until this call returns.
        setContentView(2130903046);
    }

    /**
     * Extras are injected before the clients and repository are created, and afterInject comes
     * last so it can read all of them, though views are not yet bound at that point.
     */
    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        injectExtras_();
        inflater = ((LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE));
        profileRestClient = new ProfileRestClient_();
        idolRestClient = new IdolRestClient_();
        searchRestClient = new SearchRestClient_();
        idolMediaRestClient = new IdolMediaRestClient_();
        socialRestClient = new SocialRestClient_();
        cr = CentralRepository_.getInstance_(this);
        afterInject();
    }

    /**
     * All three setContentView overloads notify after the super call, so onViewChanged sees the
     * newly inflated hierarchy however the content was set.
     */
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

    public static IntentBuilder_ intent(android.app.Fragment fragment) {
        return new IntentBuilder_(fragment);
    }

    public static IntentBuilder_ intent(android.support.v4.app.Fragment supportFragment) {
        return new IntentBuilder_(supportFragment);
    }

    /**
     * On SDK levels below 5 a first, non-repeated back key press is routed to onBackPressed; the
     * event is still passed to super and its result returned in every case.
     */
    @Override
    public boolean onKeyDown(int keyCode, android.view.KeyEvent event) {
        if ((SdkVersionHelper.getSdkInt() < 5) && (keyCode == android.view.KeyEvent.KEYCODE_BACK) && (event.getRepeatCount() == 0)) {
            onBackPressed();
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Called through the notifier once content is set; it fills the view fields, attaches click
     * listeners, then calls init, so init can rely on views and extras being present.
     */
    @Override
    public void onViewChanged(HasViews hasViews) {
        scrollButtonsRelativeLayout = ((RelativeLayout) hasViews.findViewById(R.id.scroll_buttons_relative_layout));
        captionTextView = ((TextView) hasViews.findViewById(R.id.caption_text_view));
        buttonsRelativeLayout = ((RelativeLayout) hasViews.findViewById(R.id.buttons_relative_layout));
        loveImageButton = ((ImageButton) hasViews.findViewById(R.id.love_image_button));
        saveImageButton = ((ImageButton) hasViews.findViewById(R.id.save_image_button));
        shareImageButton = ((ImageButton) hasViews.findViewById(R.id.share_image_button));
        captionRelativeLayout = ((RelativeLayout) hasViews.findViewById(R.id.caption_relative_layout));
        imagesHackyViewPager = ((HackyViewPager) hasViews.findViewById(R.id.images_hacky_view_pager));
        loadingProgressBar = ((ProgressBar) hasViews.findViewById(R.id.loading_progress_bar));
        // A listener is attached only when the view exists in the layout; a missing id simply
        // leaves that button without behaviour instead of throwing.
        View view_left_image_button = hasViews.findViewById(R.id.left_image_button);
        if (view_left_image_button != null) {
            view_left_image_button.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    IdolMediaDetailActivity_.this.leftImageButton();
                }
            });
        }
        // The save and love buttons are looked up again here for their listeners, separately from
        // the field assignments above.
        View view_saveImageButton = hasViews.findViewById(R.id.save_image_button);
        if (view_saveImageButton != null) {
            view_saveImageButton.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    IdolMediaDetailActivity_.this.saveImageButton();
                }
            });
        }
        View view_right_image_button = hasViews.findViewById(R.id.right_image_button);
        if (view_right_image_button != null) {
            view_right_image_button.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    IdolMediaDetailActivity_.this.rightImageButton();
                }
            });
        }
        View view_shareImageButton = hasViews.findViewById(R.id.share_image_button);
        if (view_shareImageButton != null) {
            view_shareImageButton.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    IdolMediaDetailActivity_.this.shareImageButton();
                }
            });
        }
        View view_loveImageButton = hasViews.findViewById(R.id.love_image_button);
        if (view_loveImageButton != null) {
            view_loveImageButton.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    IdolMediaDetailActivity_.this.loveImageButton();
                }
            });
        }
        View view_x_image_button = hasViews.findViewById(R.id.x_image_button);
        if (view_x_image_button != null) {
            view_x_image_button.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    IdolMediaDetailActivity_.this.xImageButton();
                }
            });
        }
        // Runs last so that every view field and click handler is in place before the base class
        // initialises the screen.
        init();
    }

    /**
     * Only keys present in the extras overwrite fields, so an absent key leaves the base class
     * default; for example an intent with only currentPage set changes currentPage and nothing
     * else. With no extras at all, every field keeps its default.
     */
    private void injectExtras_() {
        Bundle extras_ = getIntent().getExtras();
        if (extras_!= null) {
            if (extras_.containsKey(PHOTO_URLS_EXTRA)) {
                // The stored value must be a serializable List of strings;
                // IntentBuilder_.photoUrls writes it under this key.
                photoUrls = ((List<String> ) extras_.getSerializable(PHOTO_URLS_EXTRA));
            }
            if (extras_.containsKey(IDOL_GROUP_ID_EXTRA)) {
                idolGroupId = extras_.getLong(IDOL_GROUP_ID_EXTRA);
            }
            if (extras_.containsKey(USER_ID_EXTRA)) {
                userId = extras_.getLong(USER_ID_EXTRA);
            }
            if (extras_.containsKey(KEYWORD_EXTRA)) {
                keyword = extras_.getString(KEYWORD_EXTRA);
            }
            if (extras_.containsKey(SOCIAL_EXTRA)) {
                social = ((Social) extras_.getParcelable(SOCIAL_EXTRA));
            }
            if (extras_.containsKey(CURRENT_PAGE_EXTRA)) {
                currentPage = extras_.getInt(CURRENT_PAGE_EXTRA);
            }
            if (extras_.containsKey(SEARCH_INFO_ID_EXTRA)) {
                searchInfoId = extras_.getLong(SEARCH_INFO_ID_EXTRA);
            }
            if (extras_.containsKey(NAME_EXTRA)) {
                name = extras_.getString(NAME_EXTRA);
            }
            if (extras_.containsKey(LIST_NEXT_REQUEST_KEY_EXTRA)) {
                listNextRequestKey = extras_.getString(LIST_NEXT_REQUEST_KEY_EXTRA);
            }
            if (extras_.containsKey(SINGLE_EXTRA)) {
                single = extras_.getBoolean(SINGLE_EXTRA);
            }
            if (extras_.containsKey(ITEM_EXTRA)) {
                item = ((Item) extras_.getParcelable(ITEM_EXTRA));
            }
            if (extras_.containsKey(API_TYPE_EXTRA)) {
                apiType = ((ApiType) extras_.getSerializable(API_TYPE_EXTRA));
            }
            if (extras_.containsKey(SAVE_ONLY_EXTRA)) {
                saveOnly = extras_.getBoolean(SAVE_ONLY_EXTRA);
            }
            if (extras_.containsKey(DESC_EXTRA)) {
                desc = extras_.getString(DESC_EXTRA);
            }
            if (extras_.containsKey(PHOTO_CAPTIONS_EXTRA)) {
                photoCaptions = ((List<String> ) extras_.getSerializable(PHOTO_CAPTIONS_EXTRA));
            }
            if (extras_.containsKey(ITEMS_EXTRA)) {
                // Read as a parcelable list, matching IntentBuilder_.items, which takes an
                // ArrayList of Item.
                items = extras_.getParcelableArrayList(ITEMS_EXTRA);
            }
        }
    }

    /**
     * Re-running injection means a new intent overwrites fields for keys it contains, while fields
     * for keys it lacks keep their earlier values.
     */
    @Override
    public void setIntent(Intent newIntent) {
        super.setIntent(newIntent);
        injectExtras_();
    }

    /**
     * The base method runs later on the main thread, not before this returns; calls posted from
     * one thread run in the order they were posted.
     */
    @Override
    public void addItems(final List<Item> more) {
        handler_.post(new Runnable() {
            @Override
            public void run() {
                IdolMediaDetailActivity_.super.addItems(more);
            }
        });
    }

    /**
     * Posted like addItems, so a caller on a background thread can request a pager update without
     * touching views off the UI thread.
     */
    @Override
    public void updateViewPager(final int currentItem) {
        handler_.post(new Runnable() {
            @Override
            public void run() {
                IdolMediaDetailActivity_.super.updateViewPager(currentItem);
            }
        });
    }

    /**
     * Showing and dismissing are both posted to the same handler, so a show followed by a dismiss
     * from one thread is applied in that order.
     */
    @Override
    public void showSpinner() {
        handler_.post(new Runnable() {
            @Override
            public void run() {
                IdolMediaDetailActivity_.super.showSpinner();
            }
        });
    }

    @Override
    public void dismissSpinner() {
        handler_.post(new Runnable() {
            @Override
            public void run() {
                IdolMediaDetailActivity_.super.dismissSpinner();
            }
        });
    }

    /**
     * The base method runs on BackgroundExecutor with zero delay, so this returns at once and the
     * request's outcome arrives asynchronously.
     */
    @Override
    public void requestPostLike() {
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "") {
            @Override
            public void execute() {
                try {
                    IdolMediaDetailActivity_.super.requestPostLike();
                } catch (Throwable e) {
                    // Any Throwable from the background work is passed to the default uncaught
                    // exception handler, so it is not silently dropped.
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
        });
    }

    @Override
    public void requestGetItems(final int currentItem) {
        // Unlike the other background tasks this one carries the id requestGetItems, and the page
        // index is captured as a final copy for the task.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("requestGetItems", 0, "") {
            @Override
            public void execute() {
                try {
                    IdolMediaDetailActivity_.super.requestGetItems(currentItem);
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
        });
    }

    @Override
    public void requestDummy() {
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "") {
            @Override
            public void execute() {
                try {
                    IdolMediaDetailActivity_.super.requestDummy();
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
        });
    }

    /**
     * Collects extras into one Intent aimed at this activity and remembers where it came from, so
     * startForResult can deliver the result to the right caller.
     */
    public static class IntentBuilder_
    {

        private Context context_;
        private android.support.v4.app.Fragment fragmentSupport_;
        private Fragment fragment_;
        private final Intent intent_;

        public IntentBuilder_(Context context)
        {
            context_ = context;
            intent_ = new Intent(context, IdolMediaDetailActivity_.class);
        }

        /**
         * The context comes from the fragment's activity, so the fragment should be attached when
         * the builder is created.
         */
        public IntentBuilder_(Fragment fragment)
        {
            fragment_ = fragment;
            context_ = fragment.getActivity();
            intent_ = new Intent(context_, IdolMediaDetailActivity_.class);
        }

        public IntentBuilder_(android.support.v4.app.Fragment fragment)
        {
            fragmentSupport_ = fragment;
            context_ = fragment.getActivity();
            intent_ = new Intent(context_, IdolMediaDetailActivity_.class);
        }

        /**
         * Returns the builder's own Intent, so later setter calls still change what a caller
         * already holds.
         */
        public Intent get() {
            return intent_;
        }

        /**
         * setFlags replaces every earlier flag instead of adding to them, so calling this twice
         * keeps only the last value.
         */
        public IntentBuilder_ flags(int flags) {
            intent_.setFlags(flags);
            return this;
        }

        /**
         * Starts from the stored context even when built from a fragment, so any result would not
         * reach that fragment.
         */
        public void start() {
            context_.startActivity(intent_);
        }

        /**
         * A support fragment takes priority, then a framework fragment, then an Activity context;
         * a plain non-activity context falls back to startActivity and no result comes back.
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

        /**
         * The cast requires a serializable list implementation such as ArrayList; another List
         * type fails here with a ClassCastException.
         */
        public IntentBuilder_ photoUrls(List<String> photoUrls) {
            intent_.putExtra(IdolMediaDetailActivity_.PHOTO_URLS_EXTRA, ((Serializable) photoUrls));
            return this;
        }

        public IntentBuilder_ idolGroupId(long idolGroupId) {
            intent_.putExtra(IdolMediaDetailActivity_.IDOL_GROUP_ID_EXTRA, idolGroupId);
            return this;
        }

        public IntentBuilder_ userId(long userId) {
            intent_.putExtra(IdolMediaDetailActivity_.USER_ID_EXTRA, userId);
            return this;
        }

        public IntentBuilder_ keyword(String keyword) {
            intent_.putExtra(IdolMediaDetailActivity_.KEYWORD_EXTRA, keyword);
            return this;
        }

        public IntentBuilder_ social(Social social) {
            intent_.putExtra(IdolMediaDetailActivity_.SOCIAL_EXTRA, social);
            return this;
        }

        /**
         * Stored as an int to match getInt in injectExtras_; writing another type under this key
         * would make injection fall back to zero.
         */
        public IntentBuilder_ currentPage(int currentPage) {
            intent_.putExtra(IdolMediaDetailActivity_.CURRENT_PAGE_EXTRA, currentPage);
            return this;
        }

        public IntentBuilder_ searchInfoId(long searchInfoId) {
            intent_.putExtra(IdolMediaDetailActivity_.SEARCH_INFO_ID_EXTRA, searchInfoId);
            return this;
        }

        public IntentBuilder_ name(String name) {
            intent_.putExtra(IdolMediaDetailActivity_.NAME_EXTRA, name);
            return this;
        }

        public IntentBuilder_ listNextRequestKey(String listNextRequestKey) {
            intent_.putExtra(IdolMediaDetailActivity_.LIST_NEXT_REQUEST_KEY_EXTRA, listNextRequestKey);
            return this;
        }

        /**
         * The flags saveOnly and single are read back with getBoolean, so they must be written as
         * booleans, as these setters do.
         */
        public IntentBuilder_ single(boolean single) {
            intent_.putExtra(IdolMediaDetailActivity_.SINGLE_EXTRA, single);
            return this;
        }

        public IntentBuilder_ item(Item item) {
            intent_.putExtra(IdolMediaDetailActivity_.ITEM_EXTRA, item);
            return this;
        }

        public IntentBuilder_ apiType(ApiType apiType) {
            intent_.putExtra(IdolMediaDetailActivity_.API_TYPE_EXTRA, apiType);
            return this;
        }

        public IntentBuilder_ saveOnly(boolean saveOnly) {
            intent_.putExtra(IdolMediaDetailActivity_.SAVE_ONLY_EXTRA, saveOnly);
            return this;
        }

        public IntentBuilder_ desc(String desc) {
            intent_.putExtra(IdolMediaDetailActivity_.DESC_EXTRA, desc);
            return this;
        }

        /**
         * Subject to the same serializable-list requirement as photoUrls.
         */
        public IntentBuilder_ photoCaptions(List<String> photoCaptions) {
            intent_.putExtra(IdolMediaDetailActivity_.PHOTO_CAPTIONS_EXTRA, ((Serializable) photoCaptions));
            return this;
        }

        public IntentBuilder_ items(ArrayList<Item> items) {
            intent_.putExtra(IdolMediaDetailActivity_.ITEMS_EXTRA, items);
            return this;
        }

    }
}
