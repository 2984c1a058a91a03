/*
 * Concrete subclass of ActionBarFragment that carries out the view binding and dependency setup
 * its annotations ask for. During onCreate it registers itself for view-change callbacks and
 * creates inflater, accountRestClient and centralRepository; onCreateView inflates the action bar
 * layout and keeps it as contentView_. When onViewCreated fires, onViewChanged looks up each view
 * by id, assigns the fields and then runs baseFragmentAfterViews and init. Several inherited UI
 * methods are re-posted to the main thread, and requestCheckEmailVerified is moved to a background
 * executor.
 */
package kr.cysavik.photoping.android.module;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import kr.cysavik.photoping.android.CentralRepository_;
import kr.cysavik.photoping.android.R;
import kr.cysavik.photoping.android.module.account.AccountRestClient_;

import org.androidannotations.api.BackgroundExecutor;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class ActionBarFragment_
    extends ActionBarFragment
    implements HasViews, OnViewChangedListener
{

    /**
     * Holds the listeners registered while onCreate runs; notified once the fragment's view
     * exists.
     */
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
    private View contentView_;
    private Handler handler_ = new Handler(Looper.getMainLooper());

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The static notifier is swapped for this fragment's own so the registration in init_
        // lands here, then the previous one is put back for other components.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public View findViewById(int id) {
        // Lookups before onCreateView has stored a view return null, so any field bound that early
        // would be null.
        if (contentView_ == null) {
            return null;
        }
        return contentView_.findViewById(id);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        contentView_ = super.onCreateView(inflater, container, savedInstanceState);
        // Falls back to inflating action_bar_fragment, not attached to container, when the
        // superclass supplies no view.
        if (contentView_ == null) {
            contentView_ = inflater.inflate(R.layout.action_bar_fragment, container, false);
        }
        return contentView_;
    }

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        // Uses getActivity(), so init_ relies on the fragment being attached when onCreate runs.
        inflater = ((LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE));
        accountRestClient = new AccountRestClient_();
        centralRepository = CentralRepository_.getInstance_(getActivity());
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Triggers onViewChanged on this fragment; it has to come after the view exists so the id
        // lookups succeed.
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    /**
     * Instances are created with builder().build().
     */
    public static ActionBarFragment_.FragmentBuilder_ builder() {
        return new ActionBarFragment_.FragmentBuilder_();
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // Each lookup is cast to the expected widget type; an id missing from the layout leaves
        // its field null.
        actionBarMyFeedButton = ((Button) hasViews.findViewById(R.id.lib_action_bar_my_feed_btn));
        actionBarTitleTextView = ((TextView) hasViews.findViewById(R.id.lib_action_bar_title_txt));
        followFeedNewMarkImageView = ((ImageView) hasViews.findViewById(R.id.lib_follow_feed_new_iv));
        actionBarBackButton = ((Button) hasViews.findViewById(R.id.lib_action_bar_back_btn));
        shopNewMarkImageView = ((ImageView) hasViews.findViewById(R.id.lib_shop_new_iv));
        actionBarSideMenuButtonRelativeLayout = ((RelativeLayout) hasViews.findViewById(R.id.lib_action_bar_side_menu_btn_rl));
        actionBarRightQuestionButton = ((Button) hasViews.findViewById(R.id.lib_action_bar_right_question_btn));
        actionBarShopButton = ((Button) hasViews.findViewById(R.id.lib_action_bar_shop_btn));
        actionBarFollowFeedButton = ((Button) hasViews.findViewById(R.id.lib_action_bar_following_feed_btn));
        actionBarLogoImageView = ((ImageView) hasViews.findViewById(R.id.lib_action_bar_logo_iv));
        actionBarQuestionButton = ((Button) hasViews.findViewById(R.id.lib_action_bar_question_btn));
        noticeNewMarkImageView = ((ImageView) hasViews.findViewById(R.id.lib_notice_new_iv));
        actionBarEditButton = ((Button) hasViews.findViewById(R.id.lib_action_bar_edit_btn));
        noticeImageView = ((ImageView) hasViews.findViewById(R.id.lib_notice_iv));
        noticeIconRelativeLayout = ((RelativeLayout) hasViews.findViewById(R.id.lib_notice_icon_rl));
        actionBarUseButton = ((Button) hasViews.findViewById(R.id.lib_action_bar_use_btn));
        actionBarCancelButton = ((Button) hasViews.findViewById(R.id.lib_action_bar_cancel_btn));
        adViewLinearLayout = ((LinearLayout) hasViews.findViewById(R.id.lib_ad_view_line));
        actionBarLanguageTextView = ((TextView) hasViews.findViewById(R.id.lib_action_bar_language_txt));
        actionBarOkButton = ((Button) hasViews.findViewById(R.id.lib_action_bar_ok_btn));
        // Runs only after every field above is assigned, base setup first, so init can use
        // adViewLinearLayout.
        baseFragmentAfterViews();
        init();
    }

    @Override
    public void showSpinner() {
        // Posts to the main looper and returns at once; the inherited showSpinner runs later on
        // the UI thread. The next six overrides follow the same pattern.
        handler_.post(new Runnable() {

            @Override
            public void run() {
                ActionBarFragment_.super.showSpinner();
            }
        }
        );
    }

    @Override
    public void showYoutubePostSelect(final int currentIndex, final String informationText, final long photoId) {
        handler_.post(new Runnable() {

            @Override
            public void run() {
                ActionBarFragment_.super.showYoutubePostSelect(currentIndex, informationText, photoId);
            }
        }
        );
    }

    @Override
    public void showEmailVerifyPopup() {
        handler_.post(new Runnable() {

            @Override
            public void run() {
                ActionBarFragment_.super.showEmailVerifyPopup();
            }
        }
        );
    }

    @Override
    public void showYoutubePostSelect(final int currentIndex, final String informationText) {
        handler_.post(new Runnable() {

            @Override
            public void run() {
                ActionBarFragment_.super.showYoutubePostSelect(currentIndex, informationText);
            }
        }
        );
    }

    @Override
    public void executeListener(final ExecuteListener listener) {
        handler_.post(new Runnable() {

            @Override
            public void run() {
                ActionBarFragment_.super.executeListener(listener);
            }
        }
        );
    }

    @Override
    public void showPostSelect(final int currentIndex, final String informationText) {
        handler_.post(new Runnable() {

            @Override
            public void run() {
                ActionBarFragment_.super.showPostSelect(currentIndex, informationText);
            }
        }
        );
    }

    @Override
    public void dismissSpinner() {
        handler_.post(new Runnable() {

            @Override
            public void run() {
                ActionBarFragment_.super.dismissSpinner();
            }
        }
        );
    }

    @Override
    public void requestCheckEmailVerified(final ExecuteListener listener) {
        // Runs the inherited check off the calling thread; any Throwable is handed to the default
        // uncaught-exception handler instead of being dropped.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "") {

            @Override
            public void execute() {
                try {
                    ActionBarFragment_.super.requestCheckEmailVerified(listener);
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
        }
        );
    }

    public static class FragmentBuilder_ {

        /**
         * Arguments bundle passed to each fragment that build() creates; nothing here adds
         * entries, so it stays empty.
         */
        private Bundle args_;

        FragmentBuilder_() {
            args_ = new Bundle();
        }

        public ActionBarFragment build() {
            ActionBarFragment_ fragment_ = new ActionBarFragment_();
            fragment_.setArguments(args_);
            return fragment_;
        }
    }
}
