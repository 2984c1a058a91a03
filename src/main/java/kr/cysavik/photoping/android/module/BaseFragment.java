/*
 * Shared base for the app's fragments. It caches the root activity, read from the static
 * CentralRepository field, and a FragmentStackManager built on that activity's support fragment
 * manager, and it clears both in onDestroy so the getters load them again. One lazily built
 * progress dialog is shown and dismissed only while the fragment is added. Global layout passes
 * are watched to report the keyboard opening and closing. requestCheckEmailVerified runs off the
 * UI thread and then either hands the listener back to the UI thread through executeListener or
 * opens the email verify popup instead.
 */
package kr.cysavik.photoping.android.module;

import android.app.ProgressDialog;
import android.graphics.Rect;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.WindowManager;

import kr.cysavik.photoping.android.CentralRepository;
import kr.cysavik.photoping.android.R;
import kr.cysavik.photoping.android.listener.OnKeyboardVisibilityListener;
import kr.cysavik.photoping.android.module.account.AccountRestClient;
import kr.cysavik.photoping.android.module.popup.EmailVerifyPopupActivity_;
import kr.cysavik.photoping.android.module.post.PostSelectActivity_;
import kr.cysavik.photoping.android.module.post.YoutubePostSelectActivity_;
import kr.cysavik.photoping.android.util.FragmentStackManager;
import kr.cysavik.photoping.android.util.GZLog;
import kr.cysavik.photoping.android.util.PhotopingUtil;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.SystemService;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.rest.RestService;

@EFragment
public abstract class BaseFragment extends Fragment {
	@RestService
	protected AccountRestClient accountRestClient;
	
	/**
	 * Injected bean; baseFragmentAfterViews records the current fragment tag on it.
	 */
	@Bean
	public CentralRepository centralRepository;

	@SystemService
	public LayoutInflater inflater;

	/**
	 * One dialog per fragment, created on the first showSpinner and reused after that.
	 */
	private ProgressDialog progress;
	/**
	 * Cached root activity, filled from CentralRepository on first use and reset to null in
	 * onDestroy.
	 */
	private RootFragmentActivity rootFragmentActivity;
	/**
	 * Built by setKeyboardListener and reused by addOnKeyBoardVisibilityListner and
	 * removeOnKeyBoardVisibilityListener, so those two act on whichever listener was set last.
	 */
	private ViewTreeObserver.OnGlobalLayoutListener onGlobalLayoutListener;

	public FragmentStackManager getFragmentStackManager() {
		// Built on the first call, and built again after onDestroy has cleared the cached value.
		if (fragmentStackManager == null) {
			fragmentStackManager = FragmentStackManager
					.getInstance(this.getRootFragmentActivity()
							.getSupportFragmentManager());
		}
		return fragmentStackManager;
	}

	private FragmentStackManager fragmentStackManager;

	public RootFragmentActivity getRootFragmentActivity() {
		if (rootFragmentActivity == null) {
			rootFragmentActivity = CentralRepository.rootFragmentActivity;
		}
		return rootFragmentActivity;
	}

	
	@AfterViews
	protected void baseFragmentAfterViews() {
		if(centralRepository != null) {
			// The tag is the simple class name followed by the hash code, e.g. a class
			// ListFragment with hash 1234 gives ListFragment1234, so two instances of one class
			// get different tags.
			centralRepository.setCurrentFragmentTag(this.getClass().getSimpleName()+this.hashCode());
			GZLog.d("CURRENT FRAGMENT TAG: %s", centralRepository.getCurrentFragmentTag());
		}
	}
	
	/**
	 * 숨기기 효과를 받는 공간 만들기 위한 footer 추가
	 */
	protected View getFooterView(LayoutInflater inflater) {
		// Inflated with no parent, so the caller attaches it; only the top line's height is
		// changed, set to the last-item padding dimension to leave blank space at the end of the
		// list.
		View footer = inflater.inflate(R.layout.include_list_footer, null);
		ViewGroup.LayoutParams params = footer
				.findViewById(R.id.top_line_include_list_footer)
				.getLayoutParams();
		params.height = getResources().getDimensionPixelSize(
				R.dimen.base_list_item_last_padding);
		return footer;
	}

	protected final void setKeyboardListener(final OnKeyboardVisibilityListener listener) {
		
		// The first child of the content frame is the activity's own layout root; comparing its
		// height with the visible display frame reveals the keyboard.
		final View activityRootView = ((ViewGroup)getActivity().findViewById(android.R.id.content)).getChildAt(0);
		
		onGlobalLayoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
		    private final Rect r = new Rect();
		    private boolean wasOpened;

		    @Override
		    public void onGlobalLayout() {
		        activityRootView.getWindowVisibleDisplayFrame(r);

		        // Example: root view height 1920 and visible frame from 60 to 1100 give heightDiff
		        // = 1920 - 1040 = 880, so the keyboard is open; a frame from 60 to 1920 gives 60,
		        // so it is closed.
		        int heightDiff = activityRootView.getRootView().getHeight() - ( r.bottom - r.top );

		        // the keyboard counts as open when the visible frame shrinks by more than 100px
		        boolean isOpen = heightDiff > 100;
		        
		        // Only changes are reported; wasOpened starts false, so a closed keyboard at the
		        // first layout pass is not reported.
		        if (isOpen == wasOpened) {
		            return;
		        }
		        wasOpened = isOpen;
		       
		        listener.onVisibilityChanged(isOpen);
		    }
		};
		
		// Stays registered until removeOnKeyBoardVisibilityListener runs; each call here registers
		// another listener and overwrites the stored reference.
		activityRootView.getViewTreeObserver().addOnGlobalLayoutListener(onGlobalLayoutListener);

	}
	
	public static interface ExecuteListener {
		void execute();
	}
	
	/**
	 * Execute the ExecuteListener on the next layout pass.
	 * The listener is executed only once and then removed.
	 * 
	 * (LazyGlobalLayoutListener <-> GlobalLayoutListener)
	 */
	protected final void setLazyGlobalLayoutListener(final ExecuteListener listener) {
		final View activityRootView = ((ViewGroup)getActivity().findViewById(android.R.id.content)).getChildAt(0);
		activityRootView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
			
			@Override
			public void onGlobalLayout() {
				// Removed before running, so a layout pass caused by execute does not run it a
				// second time.
				activityRootView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
				listener.execute();
			}
		});
	}
	
	@Background
	public void requestCheckEmailVerified(ExecuteListener listener) {
		// Reads the static account; when the email is unverified the listener is dropped and only
		// the popup opens.
		if(CentralRepository.account.isEmailVerified()) {
			// Goes back to the UI thread, because this method runs on a background thread.
			executeListener(listener);
		} else {
			showEmailVerifyPopup();
		}
	}
	
	@UiThread
	public void executeListener(ExecuteListener listener) {
		listener.execute();
	}
	
	@UiThread
	public void showYoutubePostSelect(int mode, String postInformationMessage) {
		YoutubePostSelectActivity_.intent(getActivity()).mode(mode).postInformationMessage(postInformationMessage).start();
	}
	
	@UiThread
	public void showYoutubePostSelect(int mode, String postInformationMessage, long groupId) {
		YoutubePostSelectActivity_.intent(getActivity()).mode(mode).postInformationMessage(postInformationMessage).groupId(groupId).start();
	}
	
	@UiThread
	public void showPostSelect(int mode, String postInformationMessage) {
		PostSelectActivity_.intent(getActivity()).mode(mode).postInformationMessage(postInformationMessage).start();
	}
	
	@UiThread
	public void showEmailVerifyPopup() {
		EmailVerifyPopupActivity_.intent(getActivity()).start();
	}
	
	@UiThread
	public void showSpinner() {
		// Returns early when the fragment is not added, since the dialog is built on the
		// fragment's activity.
		if (isNotAvailable()) {
			return;
		}
		if (progress == null) {
			progress = new ProgressDialog(getActivity());
			progress.setOwnerActivity(getActivity());
			// Cancelable, so the back key can close it without dismissSpinner.
			progress.setCancelable(true);
			progress.setMessage(getActivity().getString(R.string.loading_progress_dialog_message));
		}

		if (progress != null && !progress.isShowing()) {
			GZLog.d("progress showing");
			try {
				// A BadTokenException, thrown when the activity window is no longer valid, is
				// ignored and the spinner is simply not shown.
				progress.show();
			} catch (WindowManager.BadTokenException e) {
			}
		}
	}

	@UiThread
	public void dismissSpinner() {
		// Returns early once the fragment is no longer added, even if the dialog is still showing.
		if (isNotAvailable()) {
			return;
		}
		GZLog.d("progress dismiss called");
		if (progress != null && progress.isShowing()) {
			try {
				progress.dismiss();
			} catch (Exception e) {
			}
		}
	}
	
	protected boolean isAvailable() {
		return isAdded();
	}
	
	protected boolean isNotAvailable() {
		return !isAvailable();
	}

	// re-fetch the activity reference, which may have been cleared
	@Override
	public void onStop() {
		if (rootFragmentActivity == null) {
			rootFragmentActivity = CentralRepository.rootFragmentActivity;
		}
		// Before the base onStop runs, the root activity's shared UI is reset: keyboard hidden,
		// footer shown, sliding menu closed.
		if (getRootFragmentActivity() != null) {
			PhotopingUtil.hideKeyboard(getRootFragmentActivity());
			getRootFragmentActivity().showFooterLinearLayout();
			getRootFragmentActivity().closeSlidingMenu();
		}
		super.onStop();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Dropping the cached references keeps a destroyed fragment from holding the activity; the
		// getters fetch them again if called later.
		rootFragmentActivity = null;
		fragmentStackManager = null;
	}
	
	/**
	 * Needs setKeyboardListener to have stored a listener first; detaches it from the same content
	 * root view.
	 */
	public void removeOnKeyBoardVisibilityListener() {
		((ViewGroup)getActivity().findViewById(android.R.id.content)).getChildAt(0).getViewTreeObserver().removeGlobalOnLayoutListener(onGlobalLayoutListener);
	}
	
	/**
	 * Re-attaches the stored listener, e.g. after removeOnKeyBoardVisibilityListener; its
	 * wasOpened state carries over from before.
	 */
	public void addOnKeyBoardVisibilityListner() {
		((ViewGroup)getActivity().findViewById(android.R.id.content)).getChildAt(0).getViewTreeObserver().addOnGlobalLayoutListener(onGlobalLayoutListener);
	}
	
	public void showEndContent(View rootView) {
		if(rootView != null) {
			// A null root view is ignored; a non-null one must contain
			// fragment_base_end_frame_layout.
			rootView.findViewById(R.id.fragment_base_end_frame_layout).setVisibility(View.VISIBLE);
		}
	}
	
	public void hideEndContent(View rootView) {
		if(rootView != null) {
			rootView.findViewById(R.id.fragment_base_end_frame_layout).setVisibility(View.GONE);
		}
	}
	
	@Override
	public void onStart() {
		super.onStart();
		
		// Runs on every start, so showMaintenencePopup is called again each time the fragment
		// starts.
		PhotopingUtil.showMaintenencePopup(getActivity());
	}
	
}
