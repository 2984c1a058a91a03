/*
 * Shared base for the app's activities. Once views are bound it restores the ActionBarFragment
 * from the layout for activity use and hides its ad, and it forwards title and button setup to
 * that fragment. A flag raised in onStart and lowered in onStop gates a single progress dialog
 * that the user cannot cancel. addHideKeyboardListener walks a view tree so that taps outside
 * input and button views hide the keyboard, and onResume turns off the transition animation.
 */
package kr.cysavik.photoping.android.module;

import android.app.ProgressDialog;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

import kr.cysavik.photoping.android.CentralRepository;
import kr.cysavik.photoping.android.R;
import kr.cysavik.photoping.android.util.FragmentStackManager;
import kr.cysavik.photoping.android.util.GZLog;
import kr.cysavik.photoping.android.util.PhotopingUtil;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.FragmentById;
import org.androidannotations.annotations.SystemService;
import org.androidannotations.annotations.UiThread;

@EActivity
public abstract class BaseFragmentActivity extends FragmentActivity {
	@SystemService
	protected LayoutInflater inflater;
	
	/**
	 * Looked up by id in the activity layout, so each subclass layout must contain it; the
	 * after-views hook and every visible* method call it.
	 */
	@FragmentById
	protected ActionBarFragment actionBarFragment;
	
	@Bean
	public CentralRepository centralRepository;
	
	private ProgressDialog progress;
	/**
	 * Built on the first getFragmentStackManager call from this activity's support fragment
	 * manager, then kept.
	 */
	private FragmentStackManager fragmentStackManager;
	
	@AfterViews
	protected void baseFragmentActivityAfterViews() {
		actionBarFragment.restoreForActivity();
		actionBarFragment.hideAdView();
	}
	
	protected void changeTitle(String title) {
		actionBarFragment.changeTitleForActivity(title);
	}
	
	
	protected void visibleOkButton(android.view.View.OnClickListener listener) {
		actionBarFragment.visibleOkButtonForActivity(listener);
	}
	
	protected void visibleCancelButton(android.view.View.OnClickListener listener) {
		actionBarFragment.visibleCancelButtonForActivity(listener);
	}
	
	protected void visibleUseButton(String buttonText, android.view.View.OnClickListener listener) {
		actionBarFragment.visibleUseButtonForActivity(buttonText, listener);
	}
	
	protected void visibleBackButton(android.view.View.OnClickListener listener) {
		actionBarFragment.visibleBackButtonForActivity(listener);
	}
	
	protected void visibleRightQuestionButton(android.view.View.OnClickListener listener) {
		actionBarFragment.visibleRightQuestionButtonForActivity(listener);
	}

	/**
	 * EditText, ImageView, Button 이외의 뷰를 터치하면 키보드를 숨기도록 한다.
	 * @param view 액티비티 레이아웃의 최상위 ViewGroup
	 */
	protected void addHideKeyboardListener(View view) {
		
		// EditText, ImageView and Button keep their own click handling; every other view gets a
		// listener that hides the keyboard.
		if(!(view instanceof EditText) && !(view instanceof ImageView)) {
			if(!(view instanceof Button)) {
				view.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						PhotopingUtil.hideKeyboard(BaseFragmentActivity.this);
					}
				});
			}
		}
		
		// The recursion covers the whole tree, including groups that just got a listener; e.g. a
		// LinearLayout holding a TextView and an EditText gives listeners to the layout and the
		// TextView only.
		if(view instanceof ViewGroup) {
			int childCount = ((ViewGroup) view).getChildCount();
			for(int i=0; i<childCount; i++) {
				addHideKeyboardListener(((ViewGroup) view).getChildAt(i));
			}
		}
	}
	
	protected FragmentStackManager getFragmentStackManager() {
		if(fragmentStackManager == null) {
			fragmentStackManager = FragmentStackManager.getInstance(getSupportFragmentManager());
		}
		return fragmentStackManager;
	}
	
	@Override
	protected void onStart() {
		super.onStart();

		// Show calls are only honoured between onStart and onStop. Outside that window they
		// return early; dismiss calls still close a showing spinner.
		available = true;

		PhotopingUtil.showMaintenencePopup(this);
	}
	
	@Override
	protected void onStop() {
		super.onStop();
		
		available = false;
	}
	
	@UiThread
	public void showSpinner() {
		if (isNotAvailable()) {
			return;
		}
		if (progress == null) {
			progress = new ProgressDialog(this);
			progress.setOwnerActivity(this);
			// Not cancelable, so it stays on screen until dismissSpinner runs.
			progress.setCancelable(false);
			progress.setMessage(getString(R.string.loading_progress_dialog_message));
		}

		if (progress != null && !progress.isShowing()) {
			GZLog.d("progress showing");
			try {
				// A BadTokenException from a window that is gone is ignored and the dialog stays
				// hidden.
				progress.show();
			} catch (WindowManager.BadTokenException e) {
			}
		}
	}

	@UiThread
	public void dismissSpinner() {
		if (isNotAvailable() && (progress == null || !progress.isShowing())) {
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
	
	/**
	 * Starts false, so show calls made before the first onStart are ignored.
	 */
	private boolean available;

	public boolean isAvailable() {
		return available;
	}
	
	public boolean isNotAvailable() {
		return !isAvailable();
	}

	/**
	 * 숨기기 효과를 받는 공간 만들기 위한 footer 추가
	 */
	protected View getFooterView(LayoutInflater inflater) {
		View footer = inflater.inflate(R.layout.include_list_footer, null);
		ViewGroup.LayoutParams params = footer
				.findViewById(R.id.top_line_include_list_footer)
				.getLayoutParams();
		// The top line's height is set to the last-item padding dimension, leaving blank space at
		// the end of the list.
		params.height = getResources().getDimensionPixelSize(
				R.dimen.base_list_item_last_padding);
		return footer;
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
	public void onResume() {
		// Zero for both animations turns off the transition when the activity comes to the front.
		overridePendingTransition(0, 0);
		super.onResume();
	}

}
