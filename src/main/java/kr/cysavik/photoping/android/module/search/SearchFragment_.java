/*
 * Subclass of SearchFragment that fills in its fields, binds its views and sends its annotated
 * methods to the right threads. onCreate installs this instance's view-changed notifier, and init_
 * registers the fragment and sets inflater, accountRestClient and centralRepository; the previous
 * notifier is restored afterwards. onCreateView falls back to inflating fragment_search.
 * onViewCreated then fires onViewChanged, which looks up views by id, wires the search button and
 * runs baseFragmentAfterViews then init. Main-thread overrides post to a Handler, so they run
 * after the current call returns, and requestCheckEmailVerified runs on BackgroundExecutor.
 */
package kr.cysavik.photoping.android.module.search;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;

import kr.cysavik.photoping.android.CentralRepository_;
import kr.cysavik.photoping.android.R;
import kr.cysavik.photoping.android.module.BaseFragment.ExecuteListener;
import kr.cysavik.photoping.android.module.account.AccountRestClient_;
import kr.cysavik.photoping.android.widget.PullToRefreshStaggeredGridView;

import org.androidannotations.api.BackgroundExecutor;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class SearchFragment_ extends SearchFragment implements HasViews, OnViewChangedListener {

    /**
     * Per-instance notifier. It is installed as the current one only for the length of onCreate.
     */
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
    private View contentView_;
    /**
     * Handler on the main looper. Every override that posts here is deferred, even when called on
     * the main thread; for example initSearchMainAdapter called from init runs after init returns,
     * after the keyboard is shown.
     */
    private Handler handler_ = new Handler(Looper.getMainLooper());

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Installs this instance's notifier, so the registration in init_ lands on it. The
        // previous notifier is restored after super.onCreate, so fragments created later register
        // on their own notifiers.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        // Runs before super.onCreate, so inflater, accountRestClient and centralRepository are
        // already set when the base onCreate runs.
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public View findViewById(int id) {
        // Before onCreateView has produced a view, every lookup returns null.
        return ((contentView_ == null) ? null : contentView_.findViewById(id));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // If the base class supplies no view, fragment_search is inflated without being attached
        // to the container.
        contentView_ = super.onCreateView(inflater, container, savedInstanceState);
        if (contentView_ == null) {
            contentView_ = inflater.inflate(R.layout.fragment_search, container, false);
        }
        return contentView_;
    }

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        // The inflater and repository are taken from getActivity(), so the fragment must be
        // attached by onCreate.
        inflater = ((LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE));
        accountRestClient = new AccountRestClient_();
        centralRepository = CentralRepository_.getInstance_(getActivity());
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Binding happens only here, once the view exists, by notifying the listener registered
        // during onCreate.
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    public static FragmentBuilder_ builder() {
        return new FragmentBuilder_();
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // Fields are assigned by id; an id missing from the layout leaves that field null.
        searchBarEditText = ((EditText) hasViews.findViewById(R.id.search_bar_edit_text));
        searchBarRelativeLayout = ((RelativeLayout) hasViews.findViewById(R.id.search_bar_relative_layout));
        searchMainPullToRefreshStaggeredGridView = ((PullToRefreshStaggeredGridView) hasViews.findViewById(R.id.search_main_pull_to_refresh_staggered_grid_view));
        searchBarSearchButton = ((Button) hasViews.findViewById(R.id.search_bar_search_button));
        {
            // The click listener is set only when the button exists, and calls the same method
            // Enter uses.
            View view = hasViews.findViewById(R.id.search_bar_search_button);
            if (view != null) {
                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        searchBarSearchButton();
                    }
                });
            }
        }
        // The base after-views hook runs first, then this fragment's init.
        baseFragmentAfterViews();
        init();
    }

    @Override
    public void executeListener(final ExecuteListener listener) {
        // Every call is posted to the main thread and never runs inline, even when already on it.
        handler_.post(new Runnable() {
            @Override
            public void run() {
                SearchFragment_.super.executeListener(listener);
            }
        }
        );
    }

    @Override
    public void showYoutubePostSelect(final int mode, final String informationMessage) {
        handler_.post(new Runnable() {
            @Override
            public void run() {
                SearchFragment_.super.showYoutubePostSelect(mode, informationMessage);
            }
        }
        );
    }

    @Override
    public void showSpinner() {
        handler_.post(new Runnable() {
            @Override
            public void run() {
                SearchFragment_.super.showSpinner();
            }
        }
        );
    }

    @Override
    public void showEmailVerifyPopup() {
        handler_.post(new Runnable() {
            @Override
            public void run() {
                SearchFragment_.super.showEmailVerifyPopup();
            }
        }
        );
    }

    @Override
    public void showPostSelect(final int mode, final String informationMessage) {
        handler_.post(new Runnable() {
            @Override
            public void run() {
                SearchFragment_.super.showPostSelect(mode, informationMessage);
            }
        }
        );
    }

    @Override
    public void showYoutubePostSelect(final int mode, final String informationMessage, final long groupId) {
        handler_.post(new Runnable() {
            @Override
            public void run() {
                SearchFragment_.super.showYoutubePostSelect(mode, informationMessage, groupId);
            }
        }
        );
    }

    @Override
    public void dismissSpinner() {
        handler_.post(new Runnable() {
            @Override
            public void run() {
                SearchFragment_.super.dismissSpinner();
            }
        }
        );
    }

    @Override
    public void clearSearchBarEditText() {
        // Posted, so the text is cleared after init finishes rather than at its second step.
        handler_.post(new Runnable() {
            @Override
            public void run() {
                SearchFragment_.super.clearSearchBarEditText();
            }
        }
        );
    }

    @Override
    public void updateSearchMainView() {
        // Posted, so after a pull-to-refresh the grid is notified after onRefreshComplete has
        // already run.
        handler_.post(new Runnable() {
            @Override
            public void run() {
                SearchFragment_.super.updateSearchMainView();
            }
        }
        );
    }

    @Override
    public void initSearchMainAdapter() {
        handler_.post(new Runnable() {
            @Override
            public void run() {
                SearchFragment_.super.initSearchMainAdapter();
            }
        }
        );
    }

    @Override
    public void requestCheckEmailVerified(final ExecuteListener listener) {
        // Runs the base check off the main thread. Any Throwable is passed to the default
        // uncaught-exception handler, so a failure on the worker thread is reported rather than
        // lost silently.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "") {
            @Override
            public void execute() {
                try {
                    SearchFragment_.super.requestCheckEmailVerified(listener);
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
        }
        );
    }

    public static class FragmentBuilder_ {

        /**
         * Starts as an empty Bundle. The builder has no setters, so every fragment it builds gets
         * empty arguments.
         */
        private Bundle args_;

        FragmentBuilder_() {
            args_ = new Bundle();
        }

        public SearchFragment build() {
            SearchFragment_ fragment_ = new SearchFragment_();
            fragment_.setArguments(args_);
            return fragment_;
        }

    }

}
