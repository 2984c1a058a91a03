/*
 * Builds the profile header view and ties it to its collaborators. Construction injects the
 * central repository and the profile and account REST clients, then calls afterInejct. The first
 * onFinishInflate inflates the header layout into this view and fires onViewChanged, which looks
 * up each child view, attaches the click listeners and calls init. UI-updating methods are
 * rerouted through a main-looper Handler so any thread can call them. The follow, unfollow and
 * cover-photo delete requests are moved onto BackgroundExecutor threads.
 */
package kr.cysavik.photoping.android.module.profile;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.List;

import kr.cysavik.photoping.android.CentralRepository_;
import kr.cysavik.photoping.android.R;
import kr.cysavik.photoping.android.model.Idol;
import kr.cysavik.photoping.android.model.User;
import kr.cysavik.photoping.android.model.UserDetail;
import kr.cysavik.photoping.android.module.account.AccountRestClient_;
import kr.cysavik.photoping.android.util.FragmentStackManager;
import kr.cysavik.photoping.android.widget.OptimalResolutionImageView;

import org.androidannotations.api.BackgroundExecutor;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

/**
 * Subclass that injects the repository and both clients, inflates the profile header, binds its views
 * and click listeners, and sends the annotated methods to their threads. Build it with build(...).
 */
public final class ProfileHeaderLinearLayout_
    extends ProfileHeaderLinearLayout
    implements HasViews, OnViewChangedListener
{

    /**
     * Guards inflation so the header layout is added only once, even if onFinishInflate runs both
     * from a build method and from the framework after XML inflation.
     */
    private boolean alreadyInflated_ = false;
    /**
     * Notifier owned by this view: init_ installs it while registering this view as listener, and
     * onFinishInflate uses it to dispatch onViewChanged to this instance.
     */
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
    /**
     * Bound to the main looper, so every posted Runnable runs on the UI thread whichever thread
     * called the wrapper method.
     */
    private Handler handler_ = new Handler(Looper.getMainLooper());

    /**
     * Each constructor lets the superclass store its state first, then runs init_, so the injected
     * fields exist before any inflation or view binding.
     */
    public ProfileHeaderLinearLayout_(Context context) {
        super(context);
        init_();
    }

    public ProfileHeaderLinearLayout_(Context context, AttributeSet attrs) {
        super(context, attrs);
        init_();
    }

    /**
     * Used when the header is made in code with the user, its detail, the hosting fragment and the
     * fragment stack manager; the superclass receives all of them before init_ runs.
     */
    public ProfileHeaderLinearLayout_(Context context, User user, UserDetail userDetail, Fragment fragment, FragmentStackManager fragmentStackManager) {
        super(context, user, userDetail, fragment, fragmentStackManager);
        init_();
    }

    /**
     * A view made in code gets no onFinishInflate call from the framework, so each build method
     * calls it directly to inflate the layout and bind the views before returning.
     */
    public static ProfileHeaderLinearLayout build(Context context) {
        ProfileHeaderLinearLayout_ instance = new ProfileHeaderLinearLayout_(context);
        instance.onFinishInflate();
        return instance;
    }

    public static ProfileHeaderLinearLayout build(Context context, AttributeSet attrs) {
        ProfileHeaderLinearLayout_ instance = new ProfileHeaderLinearLayout_(context, attrs);
        instance.onFinishInflate();
        return instance;
    }

    public static ProfileHeaderLinearLayout build(Context context, User user, UserDetail userDetail, Fragment fragment, FragmentStackManager fragmentStackManager) {
        ProfileHeaderLinearLayout_ instance = new ProfileHeaderLinearLayout_(context, user, userDetail, fragment, fragmentStackManager);
        instance.onFinishInflate();
        return instance;
    }

    @Override
    public void onFinishInflate() {
        // Only the first call inflates and binds; later calls go straight to the superclass.
        if (!alreadyInflated_) {
            alreadyInflated_ = true;
            // Inflates the layout resource with this view as the root, so the layout's children
            // become children of this header.
            inflate(getContext(), 2130903175, this);
            // Dispatches onViewChanged now that the children exist, which binds the fields and
            // then runs init.
            onViewChangedNotifier_.notifyViewChanged(this);
        }
        // Runs on every call, whether or not this call inflated anything.
        super.onFinishInflate();
    }

    private void init_() {
        // Swaps in this view's notifier so the registration below attaches to it rather than to
        // the current one; the previous notifier is restored at the end so an enclosing component
        // keeps its own.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        // The repository comes from a shared lookup by context, while each client is a new object
        // for each header.
        centralRepository = CentralRepository_.getInstance_(getContext());
        profileRestClient = new ProfileRestClient_();
        accountRestClient = new AccountRestClient_();
        // Runs after every injected field is set but before any view is bound, so it cannot rely
        // on the view fields.
        afterInejct();
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // Each lookup yields null when the id is absent from the inflated layout, leaving that
        // field null for later code to allow for.
        coverFrameLayout = ((FrameLayout) hasViews.findViewById(R.id.coverFrameLayout));
        profileFavoriteStarRelativeLayout = ((RelativeLayout) hasViews.findViewById(R.id.profileFavoriteStarRelativeLayout));
        profileFollowImageButton = ((ImageButton) hasViews.findViewById(R.id.profileFollowImageButton));
        megaphoneButton = ((Button) hasViews.findViewById(R.id.megaphoneButton));
        profileOptimalResolutionImageView = ((OptimalResolutionImageView) hasViews.findViewById(R.id.profileOptimalResolutionImageView));
        profileNameTextView = ((TextView) hasViews.findViewById(R.id.profileNameTextView));
        profileDescriptionTextView = ((TextView) hasViews.findViewById(R.id.profileDescriptionTextView));
        profileLevelTextView = ((TextView) hasViews.findViewById(R.id.profileLevelTextView));
        profileAdminTextView = ((TextView) hasViews.findViewById(R.id.profileAdminTextView));
        adminSignRelativeLayout = ((RelativeLayout) hasViews.findViewById(R.id.adminSignRelativeLayout));
        profileUploadedCountTextView = ((TextView) hasViews.findViewById(R.id.profileUploadedCountTextView));
        profileFollowerCountTextView = ((TextView) hasViews.findViewById(R.id.profileFollowerCountTextView));
        profileFollowingCountTextView = ((TextView) hasViews.findViewById(R.id.profileFollowingCountTextView));
        profileAddStarPhotosLinearLayout = ((LinearLayout) hasViews.findViewById(R.id.profileAddStarPhotosLinearLayout));
        profileFavoriteStarLogoLinearLayout = ((LinearLayout) hasViews.findViewById(R.id.profileFavoriteStarLogoLinearLayout));
        profileFavoriteStarLogoEtcImageView = ((ImageView) hasViews.findViewById(R.id.profileFavoriteStarLogoEtcImageView));
        profileFavoriteStarNextImageButton = ((ImageButton) hasViews.findViewById(R.id.profileFavoriteStarNextImageButton));
        profileAddFavoriteStarsTextView = ((TextView) hasViews.findViewById(R.id.profileAddFavoriteStarsTextView));
        // Stored as an ImageView; this same view also gets the chat-list listener attached below.
        profileMessageNewImageButton = ((ImageView) hasViews.findViewById(R.id.profileMessageNewImageButton));
        coverPhotoOptimalResolutionImageView = ((OptimalResolutionImageView) hasViews.findViewById(R.id.coverPhotoOptimalResolutionImageView));
        {
            // Tapping the follow button calls the profileFollowImageButton method, which shares
            // its name with the bound field.
            View view = hasViews.findViewById(R.id.profileFollowImageButton);
            if (view!= null) {
                view.setOnClickListener(new View.OnClickListener() {


                    @Override
                    public void onClick(View view) {
                        ProfileHeaderLinearLayout_.this.profileFollowImageButton();
                    }

                }
                );
            }
        }
        {
            // One listener instance serves both message views, so either one opens the chat list
            // the same way.
            View.OnClickListener onClickListener = new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    ProfileHeaderLinearLayout_.this.linkToChatListFragment();
                }

            }
            ;
            {
                View view = hasViews.findViewById(R.id.profileMessageImageButton);
                // A layout without this id simply gets no listener instead of failing on a null
                // view.
                if (view!= null) {
                    view.setOnClickListener(onClickListener);
                }
            }
            {
                View view = hasViews.findViewById(R.id.profileMessageNewImageButton);
                if (view!= null) {
                    view.setOnClickListener(onClickListener);
                }
            }
        }
        {
            View view = hasViews.findViewById(R.id.profileFollowerRelativeLayout);
            if (view!= null) {
                view.setOnClickListener(new View.OnClickListener() {


                    @Override
                    public void onClick(View view) {
                        ProfileHeaderLinearLayout_.this.profileFollowerRelativeLayout();
                    }

                }
                );
            }
        }
        {
            View view = hasViews.findViewById(R.id.profileFollowingRelativeLayout);
            if (view!= null) {
                view.setOnClickListener(new View.OnClickListener() {


                    @Override
                    public void onClick(View view) {
                        ProfileHeaderLinearLayout_.this.profileFollowingRelativeLayout();
                    }

                }
                );
            }
        }
        {
            View view = hasViews.findViewById(R.id.profileUploadedRelativeLayout);
            if (view!= null) {
                view.setOnClickListener(new View.OnClickListener() {


                    @Override
                    public void onClick(View view) {
                        ProfileHeaderLinearLayout_.this.profileUploadedRelativeLayout();
                    }

                }
                );
            }
        }
        {
            View view = hasViews.findViewById(R.id.megaphoneButton);
            if (view!= null) {
                view.setOnClickListener(new View.OnClickListener() {


                    @Override
                    public void onClick(View view) {
                        ProfileHeaderLinearLayout_.this.megaphoneButton();
                    }

                }
                );
            }
        }
        // init runs last, after every field is bound and every listener attached, so it can rely
        // on both.
        init();
    }

    @Override
    public void checkProfileMessageNewImageButton() {
        // Posting returns at once and the superclass body runs later on the main thread, so
        // callers must not expect its effects when the call returns.
        handler_.post(new Runnable() {


            @Override
            public void run() {
                ProfileHeaderLinearLayout_.super.checkProfileMessageNewImageButton();
            }

        }
        );
    }

    @Override
    public void updateInfo() {
        // Posts from one thread run in the order they were made, so an updateInfo queued after
        // another UI call applies after it.
        handler_.post(new Runnable() {


            @Override
            public void run() {
                ProfileHeaderLinearLayout_.super.updateInfo();
            }

        }
        );
    }

    @Override
    public void updateLogos(final List<Idol> favoriteIdols) {
        // The list reference is captured and read only when the Runnable runs, so changes made to
        // that list in between are seen by the update.
        handler_.post(new Runnable() {


            @Override
            public void run() {
                ProfileHeaderLinearLayout_.super.updateLogos(favoriteIdols);
            }

        }
        );
    }

    @Override
    public void changeFollowedImage(final ImageButton imageButton) {
        // Because this is posted, a background request can call it directly to change the follow
        // image without touching views off the UI thread.
        handler_.post(new Runnable() {


            @Override
            public void run() {
                ProfileHeaderLinearLayout_.super.changeFollowedImage(imageButton);
            }

        }
        );
    }

    @Override
    public void changeUnFollowedImage(final ImageButton imageButton) {
        handler_.post(new Runnable() {


            @Override
            public void run() {
                ProfileHeaderLinearLayout_.super.changeUnFollowedImage(imageButton);
            }

        }
        );
    }

    @Override
    public void dispatchMessageFragment() {
        // Runs on the main thread even when called from a background request.
        handler_.post(new Runnable() {


            @Override
            public void run() {
                ProfileHeaderLinearLayout_.super.dispatchMessageFragment();
            }

        }
        );
    }

    @Override
    protected void showEmailVerifyPopup() {
        handler_.post(new Runnable() {


            @Override
            public void run() {
                ProfileHeaderLinearLayout_.super.showEmailVerifyPopup();
            }

        }
        );
    }

    @Override
    public void requestDeleteCoverPhoto() {
        // Moves the superclass request onto a BackgroundExecutor thread so the network call stays
        // off the UI thread; the zero delay means it is queued for execution at once.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "") {


            @Override
            public void execute() {
                try {
                    // Any Throwable, including failures from the REST client, is passed to the
                    // default uncaught-exception handler instead of being lost inside the
                    // executor.
                    ProfileHeaderLinearLayout_.super.requestDeleteCoverPhoto();
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }

        }
        );
    }

    @Override
    public void requestFollow(final long userId, final ImageButton imageButton) {
        // The user id and button are captured final, so the background thread works with the
        // values given at call time.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "") {


            @Override
            public void execute() {
                try {
                    ProfileHeaderLinearLayout_.super.requestFollow(userId, imageButton);
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }

        }
        );
    }

    @Override
    public void requestUnFollow(final long userId, final ImageButton imageButton) {
        // Same background pattern as requestFollow; the call returns before the unfollow request
        // is sent.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "") {


            @Override
            public void execute() {
                try {
                    ProfileHeaderLinearLayout_.super.requestUnFollow(userId, imageButton);
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }

        }
        );
    }

}
