/*
 * Shows search results for a keyword. onCreate reads the keyword argument, injects the inflater,
 * account and search clients and repository, and calls afterInject. onCreateView supplies the
 * content view, and onViewCreated fires onViewChanged, which binds the grid, search bar and
 * button, attaches the click and text listeners, then calls baseFragmentAfterViews and init.
 * View-updating methods are posted to the main thread, and the search and email-verification
 * requests run on BackgroundExecutor.
 */
package kr.cysavik.photoping.android.module.search;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import kr.cysavik.photoping.android.CentralRepository_;
import kr.cysavik.photoping.android.R;
import kr.cysavik.photoping.android.module.BaseFragment.ExecuteListener;
import kr.cysavik.photoping.android.module.account.AccountRestClient_;
import kr.cysavik.photoping.android.widget.PullToRefreshStaggeredGridView;

import org.androidannotations.api.BackgroundExecutor;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

/**
 * Subclass that reads the keyword argument, injects the search client, binds the search bar and
 * the result grid, tracks the typed keyword and sends the annotated methods to their threads.
 */
public final class SearchResultFragment_
    extends SearchResultFragment
    implements HasViews, OnViewChangedListener
{

    /**
     * Key shared by FragmentBuilder_ and injectFragmentArguments_; if the two used different
     * strings the keyword would never be read.
     */
    public final static String KEYWORD_ARG = "keyword";
    /**
     * Set only in onCreateView, so it is null until the view exists.
     */
    private View contentView_;
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
    private Handler handler_ = new Handler(Looper.getMainLooper());

    @Override
    public void onCreate(Bundle savedInstanceState) {
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public View findViewById(int id) {
        // Searches only inside this fragment's content view and returns null before it exists;
        // onViewChanged binds its fields through this.
        return (contentView_ == null) ? null : contentView_.findViewById(id);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The superclass view takes priority; the layout is inflated only when that returns null,
        // with attach set to false because the fragment manager adds the view to the container
        // itself.
        contentView_ = super.onCreateView(inflater, container, savedInstanceState);
        if (contentView_ == null) {
            contentView_ = inflater.inflate(R.layout.fragment_search_result, container, false);
        }
        return contentView_;
    }

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        // Arguments are read before afterInject, so keyword is already set when afterInject runs.
        injectFragmentArguments_();
        // getActivity() has a value here because init_ runs from onCreate, which comes after the
        // fragment is attached.
        inflater = ((LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE));
        accountRestClient = new AccountRestClient_();
        searchRestClient = new SearchRestClient_();
        centralRepository = CentralRepository_.getInstance_(getActivity());
        afterInject();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Binding follows the superclass onViewCreated; by then contentView_ is set, so the
        // lookups in onViewChanged can find the views.
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    public static FragmentBuilder_ builder() {
        return new FragmentBuilder_();
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        searchResultPullToRefreshStaggeredGridView = ((PullToRefreshStaggeredGridView) hasViews.findViewById(R.id.searchResultPullToRefreshStaggeredGridView));
        searchBarEditText = ((EditText) hasViews.findViewById(R.id.searchBarEditText));
        searchBarSearchButton = ((Button) hasViews.findViewById(R.id.searchBarSearchButton));
        {
            View view = hasViews.findViewById(R.id.searchBarSearchButton);
            if (view!= null) {
                view.setOnClickListener(new View.OnClickListener() {


                    @Override
                    public void onClick(View view) {
                        SearchResultFragment_.this.searchBarSearchButton();
                    }

                }
                );
            }
        }
        {
            // Only afterTextChanged is forwarded, once for each edit after the text has changed;
            // the other two callbacks do nothing.
            final TextView view = ((TextView) hasViews.findViewById(R.id.searchBarEditText));
            if (view!= null) {
                view.addTextChangedListener(new TextWatcher() {


                    @Override
                    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                    }

                    @Override
                    public void onTextChanged(CharSequence s, int start, int before, int count) {
                    }

                    @Override
                    public void afterTextChanged(Editable s) {
                        SearchResultFragment_.this.afterTextChangedOnSearchBarEditText();
                    }

                }
                );
            }
        }
        // The base fragment's view setup runs before this fragment's init, so init can build on
        // it.
        baseFragmentAfterViews();
        init();
    }

    private void injectFragmentArguments_() {
        Bundle args_ = getArguments();
        // With no arguments, or no keyword key, keyword keeps its current value; a key stored with
        // a null value sets keyword to null.
        if (args_!= null) {
            if (args_.containsKey(KEYWORD_ARG)) {
                keyword = args_.getString(KEYWORD_ARG);
            }
        }
    }

    @Override
    public void initSearchResultAdapter() {
        // Posting returns before the adapter is set up, so code right after this call must not
        // assume it exists.
        handler_.post(new Runnable() {


            @Override
            public void run() {
                SearchResultFragment_.super.initSearchResultAdapter();
            }

        }
        );
    }

    @Override
    public void updateSearchResultView() {
        handler_.post(new Runnable() {


            @Override
            public void run() {
                SearchResultFragment_.super.updateSearchResultView();
            }

        }
        );
    }

    @Override
    public void refreshComplete() {
        // Being posted, this can be called from the background search thread to end the refresh
        // state.
        handler_.post(new Runnable() {


            @Override
            public void run() {
                SearchResultFragment_.super.refreshComplete();
            }

        }
        );
    }

    /**
     * Each showYoutubePostSelect overload is posted on its own and captures its own arguments.
     */
    @Override
    public void showYoutubePostSelect(final int mode, final String postInformationMessage, final long groupId) {
        handler_.post(new Runnable() {


            @Override
            public void run() {
                SearchResultFragment_.super.showYoutubePostSelect(mode, postInformationMessage, groupId);
            }

        }
        );
    }

    @Override
    public void showEmailVerifyPopup() {
        handler_.post(new Runnable() {


            @Override
            public void run() {
                SearchResultFragment_.super.showEmailVerifyPopup();
            }

        }
        );
    }

    @Override
    public void showYoutubePostSelect(final int mode, final String postInformationMessage) {
        handler_.post(new Runnable() {


            @Override
            public void run() {
                SearchResultFragment_.super.showYoutubePostSelect(mode, postInformationMessage);
            }

        }
        );
    }

    @Override
    public void showPostSelect(final int mode, final String postInformationMessage) {
        handler_.post(new Runnable() {


            @Override
            public void run() {
                SearchResultFragment_.super.showPostSelect(mode, postInformationMessage);
            }

        }
        );
    }

    @Override
    public void dismissSpinner() {
        handler_.post(new Runnable() {


            @Override
            public void run() {
                SearchResultFragment_.super.dismissSpinner();
            }

        }
        );
    }

    @Override
    public void executeListener(final ExecuteListener listener) {
        handler_.post(new Runnable() {


            @Override
            public void run() {
                SearchResultFragment_.super.executeListener(listener);
            }

        }
        );
    }

    @Override
    public void showSpinner() {
        handler_.post(new Runnable() {


            @Override
            public void run() {
                SearchResultFragment_.super.showSpinner();
            }

        }
        );
    }

    @Override
    public void requestGetSearch() {
        // Named requestGetSearch, so BackgroundExecutor can cancel pending searches by that id;
        // the email check below has no name.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("requestGetSearch", 0, "") {


            @Override
            public void execute() {
                try {
                    SearchResultFragment_.super.requestGetSearch();
                } catch (Throwable e) {
                    // Failures go to the default uncaught-exception handler instead of being
                    // dropped by the executor.
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }

        }
        );
    }

    @Override
    public void requestCheckEmailVerified(final ExecuteListener listener) {
        // The listener is captured and passed to the superclass on the background thread, while
        // executeListener itself is posted to the main thread.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "") {


            @Override
            public void execute() {
                try {
                    SearchResultFragment_.super.requestCheckEmailVerified(listener);
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }

        }
        );
    }

    /**
     * Builder for SearchResultFragment_. Obtain it through SearchResultFragment_.builder().
     */
    public static class FragmentBuilder_ {

        /**
         * One Bundle per builder that build() hands to setArguments, so keyword must be called
         * before build for it to take effect.
         */
        private Bundle args_ = new Bundle();

        /**
         * Package-private, so code outside this package gets a builder through
         * SearchResultFragment_.builder().
         */
        FragmentBuilder_() {
        }

        /**
         * Example: builder().keyword("abc").build() yields a fragment whose arguments map the
         * keyword key to "abc", which onCreate later copies into the keyword field.
         */
        public SearchResultFragment build() {
            SearchResultFragment_ searchResultFragment_ = new SearchResultFragment_();
            searchResultFragment_.setArguments(args_);
            return searchResultFragment_;
        }

        public FragmentBuilder_ keyword(String keyword) {
            args_.putString(SearchResultFragment_.KEYWORD_ARG, keyword);
            return this;
        }

    }
}
