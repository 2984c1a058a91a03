/*
 * Subclass of CategoryFragment that fills its injected fields and wires its lifecycle. onCreate
 * sets the inflater, repository and account client, and onCreateView keeps the content view for
 * findViewById. onViewCreated triggers onViewChanged, which binds categoryListView and then runs
 * baseFragmentAfterViews and init. UI methods are overridden to post the parent method to a
 * main-looper Handler, and requestCheckEmailVerified runs the parent method on a background
 * executor. FragmentBuilder_ creates instances with an argument bundle.
 */
package kr.cysavik.photoping.android.module.category;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import kr.cysavik.photoping.android.CentralRepository_;
import kr.cysavik.photoping.android.R;
import kr.cysavik.photoping.android.module.BaseFragment.ExecuteListener;
import kr.cysavik.photoping.android.module.account.AccountRestClient_;

import org.androidannotations.api.BackgroundExecutor;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class CategoryFragment_ extends CategoryFragment
		implements HasViews, OnViewChangedListener {

	private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
	private View contentView_;

	@Override
	public View findViewById(int id) {
		// Returns null until onCreateView has stored the content view.
		return contentView_ == null ? null : contentView_.findViewById(id);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// This fragment's notifier is made current while init_ runs, so
		// registerOnViewChangedListener attaches to it, and the previous notifier is restored
		// afterwards. init_ runs before super.onCreate, so the fields are set before the parent's
		// onCreate runs.
		OnViewChangedNotifier previousNotifier = OnViewChangedNotifier
				.replaceNotifier(onViewChangedNotifier_);
		init_(savedInstanceState);
		super.onCreate(savedInstanceState);
		OnViewChangedNotifier.replaceNotifier(previousNotifier);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		contentView_ = super.onCreateView(inflater, container,
				savedInstanceState);
		// Inflates category_fragment when the parent class returns no view.
		if (contentView_ == null) {
			contentView_ = inflater.inflate(R.layout.category_fragment,
					container, false);
		}
		return contentView_;
	}

	private void init_(Bundle savedInstanceState) {
		OnViewChangedNotifier.registerOnViewChangedListener(this);
		inflater = ((LayoutInflater) getActivity().getSystemService(
				Context.LAYOUT_INFLATER_SERVICE));
		inflater = ((LayoutInflater) getActivity().getSystemService(
				Context.LAYOUT_INFLATER_SERVICE));
		accountRestClient = new AccountRestClient_();
		centralRepository = CentralRepository_.getInstance_(getActivity());
		centralRepository = CentralRepository_.getInstance_(getActivity());
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		// Calls onViewChanged on this fragment, so views are bound once the content view exists.
		onViewChangedNotifier_.notifyViewChanged(this);
	}

	public static FragmentBuilder_ builder() {
		return new FragmentBuilder_();
	}

	@Override
	public void onViewChanged(HasViews hasViews) {
		// The list is bound before init runs because init reads categoryListView.
		categoryListView = (ListView) hasViews
				.findViewById(R.id.categoryListView);
		baseFragmentAfterViews();
		init();
	}

	@Override
	public void showYoutubePostSelect(final int postImageResourceId,
			final String informationMessage) {
		// Each wrapper posts to the main looper even when called on it, so the parent method runs
		// later, after this call returns.
		handler_.post(new Runnable() {
			@Override
			public void run() {
				CategoryFragment_.super.showYoutubePostSelect(
						postImageResourceId, informationMessage);
			}
		});
	}

	@Override
	public void dismissSpinner() {
		handler_.post(new Runnable() {
			@Override
			public void run() {
				CategoryFragment_.super.dismissSpinner();
			}
		});
	}

	@Override
	public void executeListener(final ExecuteListener executeListener) {
		handler_.post(new Runnable() {
			@Override
			public void run() {
				CategoryFragment_.super.executeListener(executeListener);
			}
		});
	}

	@Override
	public void showEmailVerifyPopup() {
		handler_.post(new Runnable() {
			@Override
			public void run() {
				CategoryFragment_.super.showEmailVerifyPopup();
			}
		});
	}

	@Override
	public void showPostSelect(final int postImageResourceId,
			final String informationMessage) {
		handler_.post(new Runnable() {
			@Override
			public void run() {
				CategoryFragment_.super.showPostSelect(postImageResourceId,
						informationMessage);
			}
		});
	}

	@Override
	public void showSpinner() {
		handler_.post(new Runnable() {
			@Override
			public void run() {
				CategoryFragment_.super.showSpinner();
			}
		});
	}

	@Override
	public void showYoutubePostSelect(final int postImageResourceId,
			final String informationMessage, final long currentIdolGroupId) {
		handler_.post(new Runnable() {
			@Override
			public void run() {
				CategoryFragment_.super.showYoutubePostSelect(
						postImageResourceId, informationMessage,
						currentIdolGroupId);
			}
		});
	}

	@Override
	public void updateFavoriteList() {
		handler_.post(new Runnable() {
			@Override
			public void run() {
				CategoryFragment_.super.updateFavoriteList();
			}
		});
	}

	@Override
	public void update() {
		handler_.post(new Runnable() {
			@Override
			public void run() {
				CategoryFragment_.super.update();
			}
		});
	}

	@Override
	public void updateUserInfo() {
		handler_.post(new Runnable() {
			@Override
			public void run() {
				CategoryFragment_.super.updateUserInfo();
			}
		});
	}

	/**
	 * A field initializer runs at construction, so the handler exists before any wrapper is
	 * called.
	 */
	private Handler handler_ = new Handler(Looper.getMainLooper());

	@Override
	public void requestCheckEmailVerified(final ExecuteListener executeListener) {
		BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "") {
			@Override
			public void execute() {
				// A Throwable from the parent call is passed to the default uncaught exception
				// handler together with the current thread.
				try {
					CategoryFragment_.super
							.requestCheckEmailVerified(executeListener);
				} catch (Throwable e) {
					Thread.getDefaultUncaughtExceptionHandler()
							.uncaughtException(Thread.currentThread(), e);
				}
			}
		});
	}

	public static class FragmentBuilder_ {

		/**
		 * One bundle per builder. Each build creates a new CategoryFragment_ and sets this bundle
		 * as its arguments.
		 */
		private Bundle args_ = new Bundle();

		FragmentBuilder_() {
		}

		public CategoryFragment build() {
			CategoryFragment_ categoryFragment_ = new CategoryFragment_();
			categoryFragment_.setArguments(args_);
			return categoryFragment_;
		}

	}

}
