/*
 * A list fragment wired up at runtime: it reads its settings from the fragment arguments, creates
 * its REST clients and repository, and finds the grid view once the view exists. onCreate calls
 * init_, which fills the fields and registers this object for view callbacks. onCreateView
 * supplies the layout, and onViewCreated then fires onViewChanged, which binds the grid and calls
 * the superclass setup hooks. The UI methods it overrides are posted to the main thread. The two
 * request methods run on the library's background executor. A nested builder packs the arguments
 * into a Bundle under the key constants below.
 */
package kr.cysavik.photoping.android.module.list;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

import kr.cysavik.photoping.android.CentralRepository_;
import kr.cysavik.photoping.android.R;
import kr.cysavik.photoping.android.model.IdolGroup;
import kr.cysavik.photoping.android.model.Item;
import kr.cysavik.photoping.android.module.ApiType;
import kr.cysavik.photoping.android.module.BaseFragment;
import kr.cysavik.photoping.android.module.account.AccountRestClient_;
import kr.cysavik.photoping.android.module.media.IdolMediaRestClient_;
import kr.cysavik.photoping.android.module.profile.ProfileRestClient_;
import kr.cysavik.photoping.android.module.search.SearchRestClient_;
import kr.cysavik.photoping.android.widget.PullToRefreshStaggeredGridView;

import org.androidannotations.api.BackgroundExecutor;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class MediaStaggeredListFragment_
  extends MediaStaggeredListFragment
  implements HasViews, OnViewChangedListener
{

  /**
   * Bundle keys shared by FragmentBuilder_ (writes) and injectFragmentArguments_ (reads); both
   * sides must use the same constant.
   */
  public static final java.lang.String SEARCH_INFO_ID_ARG = "searchInfoId";
  public static final java.lang.String TAG_ID_ARG = "tagId";
  public static final java.lang.String IDOL_GROUP_ARG = "idolGroup";
  public static final java.lang.String TITLE_ARG = "title";
  public static final java.lang.String USER_ID_ARG = "userId";
  public static final java.lang.String API_TYPE_ARG = "apiType";
  public static final java.lang.String KEYWORD_ARG = "keyword";
  private View contentView_;
  private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
  /**
   * Bound to the main looper, so every posted Runnable runs on the UI thread whatever thread
   * posted it.
   */
  private Handler handler_ = new Handler(Looper.getMainLooper());

  @Override
  public void onCreate(Bundle savedInstanceState) {
    // Swaps the static current notifier so that registerOnViewChangedListener inside init_
    // registers this fragment with onViewChangedNotifier_; the previous notifier is put back
    // afterwards.
    OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
    // Runs before super.onCreate so the superclass sees the arguments, clients and repository
    // already set.
    init_(savedInstanceState);
    super.onCreate(savedInstanceState);
    OnViewChangedNotifier.replaceNotifier(previousNotifier);
  }

  @Override
  public View findViewById(int id) {
    // Before onCreateView has stored a view there is nothing to search, so lookups return null.
    if (contentView_ == null) {
      return null;
    }
    return contentView_.findViewById(id);
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    contentView_ = super.onCreateView(inflater, container, savedInstanceState);
    // The superclass may supply its own view; fragment_media_list is inflated only when it returns
    // null, and attachToRoot is false so the container attaches it.
    if (contentView_ == null) {
      contentView_ = inflater.inflate(R.layout.fragment_media_list, container, false);
    }
    return contentView_;
  }

  private void init_(Bundle savedInstanceState) {
    OnViewChangedNotifier.registerOnViewChangedListener(this);
    // Needs getActivity(), which is available here because onCreate runs after the fragment is
    // attached.
    injectFragmentArguments_();
    inflater = ((LayoutInflater) getActivity().getSystemService("layout_inflater"));
    accountRestClient = new AccountRestClient_();
    profileRestClient = new ProfileRestClient_();
    idolMediaRestClient = new IdolMediaRestClient_();
    searchRestClient = new SearchRestClient_();
    centralRepository = CentralRepository_.getInstance_(getActivity());
    // Called last, once every injected field above is assigned.
    afterInject();
  }

  @Override
  public void onViewCreated(View view, Bundle savedInstanceState) {
    super.onViewCreated(view, savedInstanceState);
    // Triggers onViewChanged on this fragment, now that contentView_ makes findViewById work.
    onViewChangedNotifier_.notifyViewChanged(this);
  }

  public static MediaStaggeredListFragment_ .FragmentBuilder_ builder() {
    return new MediaStaggeredListFragment_ .FragmentBuilder_();
  }

  @Override
  public void onViewChanged(HasViews hasViews) {
    // Assigned first, so baseFragmentAfterViews and init both run with the grid view field already
    // set.
    pullToRefreshStaggeredGridView = ((PullToRefreshStaggeredGridView) hasViews.findViewById(R.id.pullToRefreshStaggeredGridView));
    baseFragmentAfterViews();
    init();
  }

  private void injectFragmentArguments_() {
    Bundle args_ = getArguments();
    // A fragment built without arguments keeps all its field defaults.
    if (args_ != null) {
      // Only keys that are present overwrite a field, so an omitted key keeps the field's default
      // rather than being reset to 0 or null.
      if (args_.containsKey(SEARCH_INFO_ID_ARG)) {
        searchInfoId = args_.getLong(SEARCH_INFO_ID_ARG);
      }
      if (args_.containsKey(TAG_ID_ARG)) {
        tagId = args_.getLong(TAG_ID_ARG);
      }
      if (args_.containsKey(IDOL_GROUP_ARG)) {
        idolGroup = ((IdolGroup) args_.getParcelable(IDOL_GROUP_ARG));
      }
      if (args_.containsKey(TITLE_ARG)) {
        title = args_.getString(TITLE_ARG);
      }
      if (args_.containsKey(USER_ID_ARG)) {
        userId = args_.getLong(USER_ID_ARG);
      }
      if (args_.containsKey(API_TYPE_ARG)) {
        apiType = (ApiType) args_.getSerializable(API_TYPE_ARG);
      }
      if (args_.containsKey(KEYWORD_ARG)) {
        keyword = args_.getString(KEYWORD_ARG);
      }
    }
  }

  /**
   * Fluent argument packer; for example builder().userId(5).apiType(t).build() yields a fragment
   * whose Bundle holds just those two keys, so injectFragmentArguments_ sets userId to 5 and
   * apiType to t and leaves the other fields alone.
   */
  public static class FragmentBuilder_ {

    private Bundle args_;

    FragmentBuilder_() {
      args_ = new Bundle();
    }

    /**
     * Returns the base type, but the object is this subclass, so the injection and threading
     * overrides still apply.
     */
    public MediaStaggeredListFragment build() {
      MediaStaggeredListFragment_ fragment_ = new MediaStaggeredListFragment_();
      fragment_.setArguments(args_);
      return fragment_;
    }

    /**
     * Each setter overwrites any earlier value under the same key, so the last call wins.
     */
    public MediaStaggeredListFragment_ .FragmentBuilder_ searchInfoId(long searchInfoId) {
      args_.putLong(SEARCH_INFO_ID_ARG, searchInfoId);
      return this;
    }

    public MediaStaggeredListFragment_ .FragmentBuilder_ tagId(long tagId) {
      args_.putLong(TAG_ID_ARG, tagId);
      return this;
    }

    public MediaStaggeredListFragment_ .FragmentBuilder_ idolGroup(IdolGroup idolGroup) {
      args_.putParcelable(IDOL_GROUP_ARG, idolGroup);
      return this;
    }

    public MediaStaggeredListFragment_ .FragmentBuilder_ title(String title) {
      args_.putString(TITLE_ARG, title);
      return this;
    }

    public MediaStaggeredListFragment_ .FragmentBuilder_ userId(long userId) {
      args_.putLong(USER_ID_ARG, userId);
      return this;
    }

    public MediaStaggeredListFragment_ .FragmentBuilder_ apiType(ApiType apiType) {
      args_.putSerializable(API_TYPE_ARG, apiType);
      return this;
    }

    public MediaStaggeredListFragment_ .FragmentBuilder_ keyword(String keyword) {
      args_.putString(KEYWORD_ARG, keyword);
      return this;
    }

  }

  @Override
  public void showSpinner() {
    // The call returns at once and the superclass method runs later, in post order, on the main
    // thread, even when the caller is already there.
    handler_.post(new Runnable() {


      public void run() {
        MediaStaggeredListFragment_.super.showSpinner();
      }

    }
    );
  }

  @Override
  public void executeListener(final BaseFragment.ExecuteListener executeListener) {
    // The listener reference is captured and handed to the superclass when the Runnable runs.
    handler_.post(new Runnable() {


      public void run() {
        MediaStaggeredListFragment_.super.executeListener(executeListener);
      }

    }
    );
  }

  @Override
  public void showPostSelect(final int mode, final String informationMessage) {
    handler_.post(new Runnable() {


      public void run() {
        MediaStaggeredListFragment_.super.showPostSelect(mode, informationMessage);
      }

    }
    );
  }

  @Override
  public void dismissSpinner() {
    handler_.post(new Runnable() {


      public void run() {
        MediaStaggeredListFragment_.super.dismissSpinner();
      }

    }
    );
  }

  @Override
  public void showYoutubePostSelect(final int mode, final String informationMessage) {
    handler_.post(new Runnable() {


      public void run() {
        MediaStaggeredListFragment_.super.showYoutubePostSelect(mode, informationMessage);
      }

    }
    );
  }

  @Override
  public void showEmailVerifyPopup() {
    handler_.post(new Runnable() {


      public void run() {
        MediaStaggeredListFragment_.super.showEmailVerifyPopup();
      }

    }
    );
  }

  @Override
  public void showYoutubePostSelect(final int mode, final String informationMessage, final long groupId) {
    handler_.post(new Runnable() {


      public void run() {
        MediaStaggeredListFragment_.super.showYoutubePostSelect(mode, informationMessage, groupId);
      }

    }
    );
  }

  @Override
  public void updateView() {
    handler_.post(new Runnable() {


      public void run() {
        MediaStaggeredListFragment_.super.updateView();
      }

    }
    );
  }

  @Override
  public void addItems(final List<Item> more) {
    // The list is captured by reference, so changes the caller makes before the Runnable runs are
    // seen by super.addItems.
    handler_.post(new Runnable() {


      public void run() {
        MediaStaggeredListFragment_.super.addItems(more);
      }

    }
    );
  }

  @Override
  public void initAdatper() {
    handler_.post(new Runnable() {


      public void run() {
        MediaStaggeredListFragment_.super.initAdatper();
      }

    }
    );
  }

  @Override
  public void refreshComplete() {
    handler_.post(new Runnable() {


      public void run() {
        MediaStaggeredListFragment_.super.refreshComplete();
      }

    }
    );
  }

  @Override
  public void requestCheckEmailVerified(final BaseFragment.ExecuteListener executeListener) {
    // Runs the superclass request off the calling thread; a result that has to reach the UI can go
    // through the main-thread overrides above.
    BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "") {


      public void execute() {
        try {
          MediaStaggeredListFragment_.super.requestCheckEmailVerified(executeListener);
        } catch (Throwable e) {
          // Anything thrown is passed to the default uncaught-exception handler rather than being
          // lost inside the executor.
          Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
        }
      }

    }
    );
  }

  @Override
  public void requestGetItems() {
    // Same background dispatch as requestCheckEmailVerified; the items fetched there can be handed
    // on through the posted addItems and refreshComplete overrides.
    BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "") {


      public void execute() {
        try {
          MediaStaggeredListFragment_.super.requestGetItems();
        } catch (Throwable e) {
          Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
        }
      }

    }
    );
  }

}
