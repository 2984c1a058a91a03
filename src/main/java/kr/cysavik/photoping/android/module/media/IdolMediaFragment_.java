/*
 * Wraps IdolMediaFragment so that its arguments and collaborators are set before the base
 * lifecycle runs, and its view-ready hook fires once the view exists. It also makes selected
 * methods run on the right thread. onCreate injects Bundle arguments and dependencies,
 * onCreateView keeps the root view, and onViewCreated notifies listeners, which calls back into
 * onViewChanged to start the base setup. UI-facing overrides re-post the base call to the main
 * looper, while request overrides hand the base call to BackgroundExecutor. FragmentBuilder_
 * writes the same argument keys that injectFragmentArguments_ later reads.
 */
package kr.cysavik.photoping.android.module.media;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;

import kr.cysavik.photoping.android.CentralRepository_;
import kr.cysavik.photoping.android.io.SimpleDownload_;
import kr.cysavik.photoping.android.model.Comment;
import kr.cysavik.photoping.android.model.Item;
import kr.cysavik.photoping.android.model.Response;
import kr.cysavik.photoping.android.module.ApiType;
import kr.cysavik.photoping.android.module.BaseFragment;
import kr.cysavik.photoping.android.module.account.AccountRestClient_;

import org.androidannotations.api.BackgroundExecutor;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

/**
 * Instances should be made through builder() so the argument Bundle uses the keys below. A
 * fragment created without arguments skips injection and keeps the base class field defaults.
 */
public final class IdolMediaFragment_
    extends IdolMediaFragment
    implements HasViews, OnViewChangedListener
{

    /**
     * These Bundle keys are shared by FragmentBuilder_, which writes them, and
     * injectFragmentArguments_, which reads them. Both sides refer to these constants, so changing
     * a string changes both at once.
     */
    public final static String POST_VOTE_ARG = "postVote";
    public final static String ITEMS_ARG = "items";
    public final static String ITEM_ARG = "item";
    public final static String KEYWORD_ARG = "keyword";
    public final static String USER_ID_ARG = "userId";
    public final static String POST_HOWDY_ARG = "postHowdy";
    public final static String API_TYPE_ARG = "apiType";
    public final static String LIST_NEXT_REQUEST_KEY_ARG = "listNextRequestKey";
    public final static String SEARCH_INFO_ID_ARG = "searchInfoId";
    /**
     * Holds the root view returned from onCreateView. It stays null until then, which is what
     * findViewById checks.
     */
    private View contentView_;
    /**
     * Per-instance notifier that holds this fragment as its view-changed listener once init_
     * registers it.
     */
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
    /**
     * Bound to the main looper at construction, so every posted Runnable runs on the UI thread
     * whichever thread posts it.
     */
    private Handler handler_ = new Handler(Looper.getMainLooper());

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Makes this instance's notifier the static current one, so the
        // registerOnViewChangedListener call inside init_ attaches to it rather than to whatever
        // notifier was active before.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        // Runs before super.onCreate so that arguments and collaborators are already set when the
        // base onCreate runs. It calls getActivity(), so the fragment must already be attached
        // here.
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        // Restores the previous notifier, so whichever notifier was current before this call keeps
        // receiving registrations afterwards.
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    /**
     * Searches only inside the view kept from onCreateView. Before that view exists, or if none
     * was produced, it returns null rather than throwing.
     */
    public View findViewById(int id) {
        if (contentView_ == null) {
            return null;
        }
        return contentView_.findViewById(id);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The base class may supply its own view; the fixed layout below is inflated only when it
        // returns null.
        contentView_ = super.onCreateView(inflater, container, savedInstanceState);
        if (contentView_ == null) {
            // attachToRoot is false because the fragment manager attaches the returned view to
            // container itself.
            contentView_ = inflater.inflate(2130903148, container, false);
        }
        return contentView_;
    }

    private void init_(Bundle savedInstanceState) {
        // Arguments are injected first so that afterInject and the rest of init_ can already read
        // fields such as item, apiType and userId.
        injectFragmentArguments_();
        // The inflater comes from the activity's system service, which is another reason init_
        // needs an attached activity.
        inflater = ((LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE));
        accountRestClient = new AccountRestClient_();
        idolMediaRestClient = new IdolMediaRestClient_();
        // The repository and the downloader come from getInstance_ with the activity as context,
        // while the two REST clients are new objects for each fragment.
        centralRepository = CentralRepository_.getInstance_(getActivity());
        simpleDownload = SimpleDownload_.getInstance_(getActivity());
        // afterInject runs only after every field above is assigned. Moving an assignment below
        // this call would leave that field unset inside afterInject.
        afterInject();
        // Registers with the notifier made current in onCreate, so onViewChanged is called when
        // onViewCreated notifies it.
        OnViewChangedNotifier.registerOnViewChangedListener(this);
    }

    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Fires after super.onViewCreated, so the base handling of the new view has finished
        // before onViewChanged runs.
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    /**
     * Example: builder().userId(7L).keyword("a").build() yields a fragment whose Bundle holds only
     * userId=7 and keyword="a". At onCreate those two fields are set and the rest keep their
     * defaults.
     */
    public static IdolMediaFragment_ .FragmentBuilder_ builder() {
        return new IdolMediaFragment_ .FragmentBuilder_();
    }

    /**
     * Each field is copied only when its key is present. An absent key leaves the existing field
     * value untouched instead of overwriting it with a Bundle default such as 0, false or null.
     */
    private void injectFragmentArguments_() {
        Bundle args = getArguments();
        if (args!= null) {
            if (args.containsKey(LIST_NEXT_REQUEST_KEY_ARG)) {
                listNextRequestKey = args.getString(LIST_NEXT_REQUEST_KEY_ARG);
            }
            if (args.containsKey(POST_VOTE_ARG)) {
                postVote = args.getBoolean(POST_VOTE_ARG);
            }
            if (args.containsKey(ITEMS_ARG)) {
                items = args.getParcelableArrayList(ITEMS_ARG);
            }
            if (args.containsKey(SEARCH_INFO_ID_ARG)) {
                searchInfoId = args.getLong(SEARCH_INFO_ID_ARG);
            }
            if (args.containsKey(ITEM_ARG)) {
                item = ((Item) args.getParcelable(ITEM_ARG));
            }
            if (args.containsKey(API_TYPE_ARG)) {
                // The value was stored with putSerializable in the builder, so it is read back
                // with getSerializable and cast to ApiType.
                apiType = ((ApiType) args.getSerializable(API_TYPE_ARG));
            }
            if (args.containsKey(USER_ID_ARG)) {
                userId = args.getLong(USER_ID_ARG);
            }
            if (args.containsKey(KEYWORD_ARG)) {
                keyword = args.getString(KEYWORD_ARG);
            }
            if (args.containsKey(POST_HOWDY_ARG)) {
                postHowdy = args.getBoolean(POST_HOWDY_ARG);
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // super.onActivityResult runs first. Request code 1010 then goes to mediaDetailResult with
        // the result code and data, 1014 goes to mediaShareResult with neither, and any other code
        // is ignored here.
        switch (requestCode) {
            case 1010:
                mediaDetailResult(resultCode, data);
                break;
            case 1014:
                mediaShareResult();
                break;
            default:
                break;
        }
    }

    /**
     * Called once the view exists. baseFragmentAfterViews must come before init so the base class
     * has set up its views before this fragment's init uses them.
     */
    public void onViewChanged(HasViews hasViews) {
        baseFragmentAfterViews();
        init();
    }

    @Override
    public void showYoutubePostSelect(final int mode, final String informationMessage) {
        // Posts instead of calling directly, even when already on the main thread, so the base
        // method runs on the UI thread after the current message finishes. Callers cannot rely on
        // it having run when this returns. Each UI-facing override below follows the same pattern.
        handler_.post(new Runnable() {


            @Override
            public void run() {
                // IdolMediaFragment_.super names the base implementation. A plain call would
                // re-enter this override and post again without end.
                IdolMediaFragment_ .super.showYoutubePostSelect(mode, informationMessage);
            }
        });
    }

    @Override
    public void showCommentInputFormAndKeyboard() {
        handler_.post(new Runnable() {


            @Override
            public void run() {
                IdolMediaFragment_ .super.showCommentInputFormAndKeyboard();
            }
        });
    }

    @Override
    public void executeListener(final BaseFragment.ExecuteListener listener) {
        handler_.post(new Runnable() {


            @Override
            public void run() {
                IdolMediaFragment_ .super.executeListener(listener);
            }
        });
    }

    @Override
    public void showEmailVerifyPopup() {
        handler_.post(new Runnable() {


            @Override
            public void run() {
                IdolMediaFragment_ .super.showEmailVerifyPopup();
            }
        });
    }

    @Override
    public void showSpinner() {
        handler_.post(new Runnable() {


            @Override
            public void run() {
                IdolMediaFragment_ .super.showSpinner();
            }
        });
    }

    @Override
    public void showPostSelect(final int mode, final String informationMessage) {
        handler_.post(new Runnable() {


            @Override
            public void run() {
                IdolMediaFragment_ .super.showPostSelect(mode, informationMessage);
            }
        });
    }

    @Override
    public void dismissSpinner() {
        // showSpinner and dismissSpinner both go through the same main-looper handler with no
        // delay, so they run in the order they were posted.
        handler_.post(new Runnable() {


            @Override
            public void run() {
                IdolMediaFragment_ .super.dismissSpinner();
            }
        });
    }

    @Override
    public void showYoutubePostSelect(final int mode, final String informationMessage, final long groupId) {
        handler_.post(new Runnable() {


            @Override
            public void run() {
                IdolMediaFragment_ .super.showYoutubePostSelect(mode, informationMessage, groupId);
            }
        });
    }

    @Override
    public void showPostCommentCompletePopup() {
        handler_.post(new Runnable() {


            @Override
            public void run() {
                IdolMediaFragment_ .super.showPostCommentCompletePopup();
            }
        });
    }

    @Override
    public void updateTalkAdapter() {
        handler_.post(new Runnable() {


            @Override
            public void run() {
                IdolMediaFragment_ .super.updateTalkAdapter();
            }
        });
    }

    @Override
    public void hideCommentInputForm(final boolean clear) {
        handler_.post(new Runnable() {


            @Override
            public void run() {
                IdolMediaFragment_ .super.hideCommentInputForm(clear);
            }
        });
    }

    @Override
    public void clearThenRequestComments() {
        handler_.post(new Runnable() {


            @Override
            public void run() {
                IdolMediaFragment_ .super.clearThenRequestComments();
            }
        });
    }

    @Override
    public void showReportCompletePopup() {
        handler_.post(new Runnable() {


            @Override
            public void run() {
                IdolMediaFragment_ .super.showReportCompletePopup();
            }
        });
    }

    @Override
    public void refreshCommentCount() {
        handler_.post(new Runnable() {


            @Override
            public void run() {
                IdolMediaFragment_ .super.refreshCommentCount();
            }
        });
    }

    /**
     * The response and generation are captured as finals and handed unchanged to the base method
     * on the UI thread. This lets the method be called from any thread with page data.
     */
    @Override
    public void processCommentsPage(final Response response, final int generation) {
        handler_.post(new Runnable() {


            @Override
            public void run() {
                IdolMediaFragment_ .super.processCommentsPage(response, generation);
            }
        });
    }

    @Override
    public void processResponse(final Response response) {
        handler_.post(new Runnable() {


            @Override
            public void run() {
                IdolMediaFragment_ .super.processResponse(response);
            }
        });
    }

    @Override
    public void showAD() {
        handler_.post(new Runnable() {


            @Override
            public void run() {
                IdolMediaFragment_ .super.showAD();
            }
        });
    }

    @Override
    public void afterPostComment() {
        handler_.post(new Runnable() {


            @Override
            public void run() {
                IdolMediaFragment_ .super.afterPostComment();
            }
        });
    }

    @Override
    public void refreshComplete() {
        handler_.post(new Runnable() {


            @Override
            public void run() {
                IdolMediaFragment_ .super.refreshComplete();
            }
        });
    }

    @Override
    public void requestCheckEmailVerified(final BaseFragment.ExecuteListener listener) {
        // The base call runs on BackgroundExecutor's threads rather than the calling thread, and
        // this method returns at once. The zero argument means no delay before the task runs. Each
        // request override below follows the same pattern.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "") {


            @Override
            public void execute() {
                try {
                    IdolMediaFragment_.super.requestCheckEmailVerified(listener);
                } catch (Throwable e) {
                    // Any failure in the base call is passed to the default uncaught-exception
                    // handler together with the current thread, so it is handled as an uncaught
                    // error on that thread.
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
        });
    }

    @Override
    public void requestGetListData() {
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "") {


            @Override
            public void execute() {
                try {
                    IdolMediaFragment_.super.requestGetListData();
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
        });
    }

    @Override
    public void requestLikeComment(final Comment comment) {
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "") {


            @Override
            public void execute() {
                try {
                    IdolMediaFragment_.super.requestLikeComment(comment);
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
        });
    }

    @Override
    public void requestUnLikeComment(final Comment comment) {
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "") {


            @Override
            public void execute() {
                try {
                    IdolMediaFragment_.super.requestUnLikeComment(comment);
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
        });
    }

    @Override
    public void requestPostComment() {
        // This task and the one in requestCheckComment carry their method name as the task id,
        // which BackgroundExecutor can use to cancel pending tasks with that id.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("requestPostComment", 0, "") {


            @Override
            public void execute() {
                try {
                    IdolMediaFragment_.super.requestPostComment();
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
        });
    }

    @Override
    public void requestDeleteComment(final long commentId) {
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "") {


            @Override
            public void execute() {
                try {
                    IdolMediaFragment_.super.requestDeleteComment(commentId);
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
        });
    }

    @Override
    public void requestPostItemCommentReport(final long itemId, final long commentId) {
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "") {


            @Override
            public void execute() {
                try {
                    IdolMediaFragment_.super.requestPostItemCommentReport(itemId, commentId);
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
        });
    }

    @Override
    public void requestCheckComment() {
        BackgroundExecutor.execute(new BackgroundExecutor.Task("requestCheckComment", 0, "") {


            @Override
            public void execute() {
                try {
                    IdolMediaFragment_.super.requestCheckComment();
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
        });
    }

    @Override
    public void requestCheckCommentLikes() {
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "") {


            @Override
            public void execute() {
                try {
                    IdolMediaFragment_.super.requestCheckCommentLikes();
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
        });
    }

    /**
     * Collects arguments into a Bundle before the fragment exists. Each setter returns the builder
     * so calls can be chained, and a later call for the same key replaces the earlier value.
     */
    public static class FragmentBuilder_ {

        private Bundle args_;

        FragmentBuilder_() {
            // Each builder starts with its own new Bundle, so arguments from two builders never
            // mix.
            args_ = new Bundle();
        }

        /**
         * Returns the base type, but the object is an IdolMediaFragment_, so the overrides in this
         * class are the ones that run.
         */
        public IdolMediaFragment build() {
            IdolMediaFragment_ fragment_ = new IdolMediaFragment_();
            fragment_.setArguments(args_);
            return fragment_;
        }

        public IdolMediaFragment_ .FragmentBuilder_ listNextRequestKey(String listNextRequestKey) {
            args_.putString(LIST_NEXT_REQUEST_KEY_ARG, listNextRequestKey);
            return this;
        }

        public IdolMediaFragment_ .FragmentBuilder_ postVote(boolean postVote) {
            args_.putBoolean(POST_VOTE_ARG, postVote);
            return this;
        }

        /**
         * Stores the items as a parcelable list. injectFragmentArguments_ reads them back with
         * getParcelableArrayList under the same key.
         */
        public IdolMediaFragment_ .FragmentBuilder_ items(ArrayList<Item> items) {
            args_.putParcelableArrayList(ITEMS_ARG, items);
            return this;
        }

        public IdolMediaFragment_ .FragmentBuilder_ searchInfoId(long searchInfoId) {
            args_.putLong(SEARCH_INFO_ID_ARG, searchInfoId);
            return this;
        }

        public IdolMediaFragment_ .FragmentBuilder_ item(Item item) {
            args_.putParcelable(ITEM_ARG, item);
            return this;
        }

        public IdolMediaFragment_ .FragmentBuilder_ apiType(ApiType apiType) {
            args_.putSerializable(API_TYPE_ARG, apiType);
            return this;
        }

        public IdolMediaFragment_ .FragmentBuilder_ userId(long userId) {
            args_.putLong(USER_ID_ARG, userId);
            return this;
        }

        public IdolMediaFragment_ .FragmentBuilder_ keyword(String keyword) {
            args_.putString(KEYWORD_ARG, keyword);
            return this;
        }

        public IdolMediaFragment_ .FragmentBuilder_ postHowdy(boolean postHowdy) {
            args_.putBoolean(POST_HOWDY_ARG, postHowdy);
            return this;
        }

    }

}
