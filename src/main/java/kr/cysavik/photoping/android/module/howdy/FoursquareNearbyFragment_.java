/*
 * Subclass that supplies the fragment's services, layout and view bindings, and runs its annotated
 * methods on the right threads. onCreate registers the fragment with its own view-change notifier
 * and fills the injected fields. onCreateView inflates the layout, and onViewCreated fires
 * onViewChanged, which binds the list and button and then runs the base set-up and init. UI-thread
 * methods are posted to a main-looper Handler and background ones are queued on
 * BackgroundExecutor, so callers return at once in both cases. Instances are made through
 * builder().
 */
package kr.cysavik.photoping.android.module.howdy;

import android.content.Context;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import kr.cysavik.photoping.android.CentralRepository_;
import kr.cysavik.photoping.android.R;
import kr.cysavik.photoping.android.module.account.AccountRestClient_;

import org.androidannotations.api.BackgroundExecutor;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class FoursquareNearbyFragment_
    extends FoursquareNearbyFragment
    implements HasViews, OnViewChangedListener
{

    /**
     * Collects the listeners registered while this fragment is created and notifies them once its
     * view exists.
     */
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    private View contentView_;

    /**
     * Bound to the main looper so posted work runs on the UI thread, whichever thread posts it.
     */
    private Handler handler_ = new Handler(Looper.getMainLooper());

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The notifier is swapped in before init_ so the registration goes to this fragment's
        // notifier. It is then restored so that fragments created later are unaffected.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        // Runs before super.onCreate so the injected fields are already set when the inherited
        // onCreate runs.
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public View findViewById(int id) {
        // Lookups made before onCreateView has stored a view return null.
        if (contentView_ == null) {
            return null;
        }
        return contentView_.findViewById(id);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        contentView_ = super.onCreateView(inflater, container, savedInstanceState);
        if (contentView_ == null) {
            // If the parent class supplied no view, the fragment's own layout is inflated without
            // attaching it to container, since the fragment manager adds it.
            contentView_ = inflater.inflate(R.layout.fragment_foursquare_nearby, container, false);
        }
        return contentView_;
    }

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        // Services come from the activity, so this must run while the fragment is attached, which
        // holds during onCreate.
        inflater = ((LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE));
        locationManager = ((LocationManager) getActivity().getSystemService(Context.LOCATION_SERVICE));
        accountRestClient = new AccountRestClient_();
        foursquareRestClient = new FoursquareRestClient_();
        centralRepository = CentralRepository_.getInstance_(getActivity());
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    public static FragmentBuilder_ builder() {
        return new FragmentBuilder_();
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // Binding happens each time the view is created, so the field points at the list in the
        // current view.
        nearbyListView = ((ListView) hasViews.findViewById(R.id.nearbyListView));
        {
            View view = hasViews.findViewById(R.id.searchNearbyButton);
            if (view!= null) {
                view.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View view) {
                        searchNearbyButton();
                    }

                }
                );
            }
        }
        // Base set-up runs first and init runs last, after every view is bound.
        baseFragmentAfterViews();
        init();
    }

    public static class FragmentBuilder_ {

        private Bundle args_;

        FragmentBuilder_() {
            // Arguments start empty; the builder adds nothing to them before build.
            args_ = new Bundle();
        }

        public FoursquareNearbyFragment build() {
            FoursquareNearbyFragment_ fragment_ = new FoursquareNearbyFragment_();
            fragment_.setArguments(args_);
            return fragment_;
        }

    }

    @Override
    public void executeListener(final ExecuteListener executeListener) {
        // Posting always defers the call to a later turn of the main loop, even when already on
        // the UI thread, so the caller continues before it runs.
        handler_.post(new Runnable() {


            @Override
            public void run() {
                FoursquareNearbyFragment_.super.executeListener(executeListener);
            }
        });
    }

    @Override
    public void showEmailVerifyPopup() {
        handler_.post(new Runnable() {


            @Override
            public void run() {
                FoursquareNearbyFragment_.super.showEmailVerifyPopup();
            }
        });
    }

    @Override
    public void showPostSelect(final int issueCode, final String message) {
        handler_.post(new Runnable() {


            @Override
            public void run() {
                FoursquareNearbyFragment_.super.showPostSelect(issueCode, message);
            }
        });
    }

    @Override
    public void showYoutubePostSelect(final int issueCode, final String message) {
        handler_.post(new Runnable() {


            @Override
            public void run() {
                FoursquareNearbyFragment_.super.showYoutubePostSelect(issueCode, message);
            }
        });
    }

    @Override
    public void dismissSpinner() {
        handler_.post(new Runnable() {


            @Override
            public void run() {
                FoursquareNearbyFragment_.super.dismissSpinner();
            }
        });
    }

    @Override
    public void showSpinner() {
        handler_.post(new Runnable() {


            @Override
            public void run() {
                FoursquareNearbyFragment_.super.showSpinner();
            }
        });
    }

    @Override
    public void showYoutubePostSelect(final int issueCode, final String message, final long youtubeId) {
        handler_.post(new Runnable() {


            @Override
            public void run() {
                FoursquareNearbyFragment_.super.showYoutubePostSelect(issueCode, message, youtubeId);
            }
        });
    }

    @Override
    public void updateNearbyListViewAdapter() {
        // Lets getNearbyPlaces, running on a worker thread, hand its list update to the UI thread.
        handler_.post(new Runnable() {


            @Override
            public void run() {
                FoursquareNearbyFragment_.super.updateNearbyListViewAdapter();
            }
        });
    }

    @Override
    public void requestCheckEmailVerified(final ExecuteListener executeListener) {
        // Runs the check on BackgroundExecutor with no delay; any Throwable is passed to the
        // default uncaught-exception handler instead of ending silently on the pool thread.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "") {


            @Override
            public void execute() {
                try {
                    FoursquareNearbyFragment_.super.requestCheckEmailVerified(executeListener);
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
        }
        );
    }

    @Override
    public void getNearbyPlaces() {
        // Queues the search so the click handler returns at once; any exception from the request,
        // including one rethrown by the rest client, reaches the default uncaught-exception
        // handler.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "") {


            @Override
            public void execute() {
                try {
                    FoursquareNearbyFragment_.super.getNearbyPlaces();
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
        }
        );
    }

}
