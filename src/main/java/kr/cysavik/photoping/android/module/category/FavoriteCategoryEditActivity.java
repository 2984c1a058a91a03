/*
 * Lets the user reorder, remove and toggle birthday alarms for favorite idol groups (type 0) or
 * idol members (type 1), then saves the result. init reads the alarm stat lists from
 * CentralRepository.account, wires the drag, remove and OK listeners, and adds a picker footer for
 * groups. It then fills the adapter on a background thread and attaches it on the UI thread. Drag
 * and remove edit the adapter's list in place, and bell taps change the flags in the stat lists.
 * OK turns both into comma-joined id strings and posts them in the background; success closes the
 * screen, and failure shows a toast.
 */
package kr.cysavik.photoping.android.module.category;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.mobeta.android.dslv.DragSortListView;

import java.util.ArrayList;
import java.util.List;

import kr.cysavik.photoping.android.CentralRepository;
import kr.cysavik.photoping.android.R;
import kr.cysavik.photoping.android.model.Idol;
import kr.cysavik.photoping.android.model.IdolGroup;
import kr.cysavik.photoping.android.model.UserIdolGroupStat;
import kr.cysavik.photoping.android.model.UserIdolMemberStat;
import kr.cysavik.photoping.android.module.BaseFragmentActivity;
import kr.cysavik.photoping.android.module.idol.IdolFavoriteCheckActivity_;
import kr.cysavik.photoping.android.module.idol.IdolRestClient;
import kr.cysavik.photoping.android.util.GZLog;
import kr.cysavik.photoping.android.util.QueryStringBuilder;
import kr.cysavik.photoping.android.widget.GenericBaseAdapter;
import kr.cysavik.photoping.android.widget.OptimalResolutionImageView;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;
import org.androidannotations.annotations.OnActivityResult;
import org.androidannotations.annotations.SystemService;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.ViewById;
import org.androidannotations.annotations.rest.RestService;

@EActivity(R.layout.activity_favorite_category_edit)
public class FavoriteCategoryEditActivity extends BaseFragmentActivity {

  /**
   * Row adapter for the editable list. It uses the activity reference for the current type and the
   * stat lists that hold each row's alarm flag.
   */
  class FavoriteEditAdapter extends GenericBaseAdapter<Idol> {
    private final FavoriteCategoryEditActivity activity;

    public FavoriteEditAdapter(final FavoriteCategoryEditActivity activity, final LayoutInflater inflater) {
      super(inflater);
      this.activity = activity;
    }

    @Override
    public int getCount() {
      return getList().size();
    }

    @Override
    public Idol getItem(final int _index) {
      return getList().get(_index);
    }

    @Override
    public long getItemId(final int _index) {
      return getItem(_index).getId();
    }

    @Override
    public View getView(final int _position, final View _view, final ViewGroup _parent) {
      View view = null;
      switch (getItemViewType(_position)) {
        case 0:
          view = getFavoriteIdolGroupView(_position, _view, _parent);
          break;
        case 1:
          view = getFavoriteIdolMemberView(_position, _view, _parent);
          break;
      }
      return view;
    }

    @Override
    public int getViewTypeCount() {
      return 2;
    }

    /**
     * Every position returns the activity's type, so one list shows only group rows or only member
     * rows. getViewTypeCount of 2 covers both values.
     */
    @Override
    public int getItemViewType(final int _position) {
      return activity.type;
    }

    private View getFavoriteIdolMemberView(final int _position, final View _view, final ViewGroup _parent) {
      View view = _view;
      // Recycled rows are reused as they are. Group and member rows both use the same item layout.
      if (view == null) {
        view = inflater.inflate(R.layout.item_idol_favorite_check, _parent, false);
      }
      final Idol item = getItem(_position);

      final TextView nameText = (TextView) view.findViewById(R.id.item_idol_favorite_man_name_text);
      final OptimalResolutionImageView profileImage =
          (OptimalResolutionImageView) view.findViewById(R.id.item_idol_favorite_profile_image);
      final ImageButton alarmButton = (ImageButton) view.findViewById(R.id.item_favorite_idol_alarm_button);

      if (item.getProfileImage() != null) {
        profileImage.display(item.getProfileImage(), 60, 60);
      }
      nameText.setText(item.getName());

      // The bell icon shows the alarm flag stored for this id, normal when on and disabled when
      // off.
      if (activity.receiveBirthdayAlarm(item.getId())) {
        alarmButton.setImageResource(R.drawable.i_bell_power_normal);
      } else {
        alarmButton.setImageResource(R.drawable.i_bell_power_disable);
      }

      alarmButton.setOnClickListener(new View.OnClickListener() {

        @Override
        public void onClick(final View v) {
          // Each click reads the stored flag again instead of a value captured at bind time, so
          // repeated taps alternate. For example, false becomes true with the normal icon, and the
          // next tap sets false with the disabled icon.
          if (activity.receiveBirthdayAlarm(item.getId())) {
            alarmButton.setImageResource(R.drawable.i_bell_power_disable);
            setFavoriteIdolBirthdayAlarm(item.getId(), false);
          } else {
            alarmButton.setImageResource(R.drawable.i_bell_power_normal);
            setFavoriteIdolBirthdayAlarm(item.getId(), true);
          }
        }
      });

      return view;

    }


    /**
     * Sets the flag on every stat entry whose group or member id matches, so duplicates all
     * change. If no entry matches, nothing changes, and receiveBirthdayAlarm keeps returning false
     * for that id.
     */
    final void setFavoriteIdolBirthdayAlarm(final long _memberId, final boolean _state) {
      if (activity.type == 0) {
        for (final UserIdolGroupStat item : activity.favoriteIdolGroupStats) {
          if (item.getGroupId() == _memberId) {
            item.setReceiveBirthdayAlarm(_state);
          }
        }
      } else {
        for (final UserIdolMemberStat item : activity.favoriteIdolMemberStats) {
          if (item.getMemberId() == _memberId) {
            item.setReceiveBirthdayAlarm(_state);
          }
        }
      }

    }

    private View getFavoriteIdolGroupView(final int _position, final View _view, final ViewGroup _parent) {
      View view = _view;
      if (view == null) {
        view = inflater.inflate(R.layout.item_idol_favorite_check, _parent, false);
      }
      final Idol item = getItem(_position);

      final TextView nameText = (TextView) view.findViewById(R.id.item_idol_favorite_man_name_text);
      final OptimalResolutionImageView profileImage =
          (OptimalResolutionImageView) view.findViewById(R.id.item_idol_favorite_profile_image);

      final ImageButton alarmButton = (ImageButton) view.findViewById(R.id.item_favorite_idol_alarm_button);

      if (item.getProfileImage() != null) {
        profileImage.display(item.getProfileImage(), 60, 60);
      }


      nameText.setText(item.getName());
      // The button is hidden first so that a recycled row from a group with a birthday does not
      // stay visible. It is shown again only when the group has a non-empty birthday.
      alarmButton.setVisibility(View.GONE);
      if (isReceivableBirthdayAlarm(item)) {
        alarmButton.setVisibility(View.VISIBLE);
        if (activity.receiveBirthdayAlarm(item.getId())) {
          alarmButton.setImageResource(R.drawable.i_bell_power_normal);
        } else {
          alarmButton.setImageResource(R.drawable.i_bell_power_disable);
        }

        alarmButton.setOnClickListener(new View.OnClickListener() {

          @Override
          public void onClick(final View v) {
            if (activity.receiveBirthdayAlarm(item.getId())) {
              alarmButton.setImageResource(R.drawable.i_bell_power_disable);
              setFavoriteIdolBirthdayAlarm(item.getId(), false);
            } else {
              alarmButton.setImageResource(R.drawable.i_bell_power_normal);
              setFavoriteIdolBirthdayAlarm(item.getId(), true);
            }
          }
        });
      }
      return view;
    }

    @Override
    protected View getFooterView() {
      return null;
    }

  }


  /**
   * initData must run before the list is bound, because row binding and the OK handler search the
   * stat lists it loads.
   */
  @AfterViews
  void init() {
    initData();

    changeTitle(title);

    createAndSetListeners();

    setFooterView();

    setFavoriteData();
  }

  void setFooterView() {
    if (type == 0) {
      // The footer-count check stops a second add-group footer from being attached if this runs
      // again.
      if (favoriteDragSortListView.getFooterViewsCount() == 0) {
        final View footerView = inflater.inflate(R.layout.footerview_add_favorite_group, null);
        footerView.setOnClickListener(new View.OnClickListener() {
          @Override
          public void onClick(final View _v) {
            // Opens the group picker with the current favorite groups as the preselection. Request
            // code 1012 is the one onActivityResult listens for.
            IdolFavoriteCheckActivity_.intent(FavoriteCategoryEditActivity.this)
                .add(true)
                .selectedIdolsTemp((ArrayList) centralRepository.getFavoriteIdolGroups())
                .startForResult(1012);
          }
        });
        favoriteDragSortListView.addFooterView(footerView);
      }
    }
  }

  @ViewById
  DragSortListView favoriteDragSortListView;

  /**
   * Created on first use in setFavoriteData and reused after that.
   */
  FavoriteEditAdapter favoriteEditAdapter;

  @SystemService
  LayoutInflater inflater;

  @RestService
  IdolRestClient groupRestClient;

  // 0: idol groups, 1: idol members
  @Extra
  int type;

  @Extra
  String title;

  /**
   * These lists hold the birthday alarm flags. Bell taps change them in place, and the OK handler
   * reads them when it builds the alarm ids.
   */
  List<UserIdolMemberStat> favoriteIdolMemberStats;
  List<UserIdolGroupStat> favoriteIdolGroupStats;

  private List<Long> sortedFavoriteIdolGroupIds;
  private List<Long> sortedFavoriteIdolMemberids;

  /**
   * Both strings are filled by the OK handler and read by the background post methods.
   */
  String favoriteIdsString;
  String birthdayAlarmIds;

  private void initData() {
    favoriteIdolMemberStats = CentralRepository.account.getFavoriteIdolMemberStats();
    favoriteIdolGroupStats = CentralRepository.account.getFavoriteIdolGroupStats();
  }

  private void createAndSetListeners() {
    favoriteDragSortListView.setDropListener(new DragSortListView.DropListener() {
      @Override
      public void drop(final int _from, final int _to) {
        // A drop removes the item and reinserts it at the target index. For example, [A,B,C] with
        // drop(0,2) becomes [B,C,A].
        final Idol item = favoriteEditAdapter.getList().remove(_from);
        favoriteEditAdapter.getList().add(_to, item);
        favoriteEditAdapter.notifyDataSetChanged();
      }
    });

    favoriteDragSortListView.setRemoveListener(new DragSortListView.RemoveListener() {
      @Override
      public void remove(final int _which) {
        // Only the adapter list shrinks, and the stat entries stay. A removed id is left out of
        // the posted favorites.
        favoriteEditAdapter.getList().remove(_which);
        favoriteEditAdapter.notifyDataSetChanged();
      }
    });

    visibleOkButton(new View.OnClickListener() {
      @Override
      public void onClick(final View v) {
        try {
          // Both strings are reset so that another OK tap does not append to an earlier attempt.
          // Each id gets a trailing comma, so ids 5 and 9 give "5,9,".
          favoriteIdsString = "";
          birthdayAlarmIds = "";
          for (final Idol idol : favoriteEditAdapter.getList()) {
            favoriteIdsString += idol.getId() + ",";

            // For members, any id whose flag is on is added. Otherwise an id is added only when it
            // is a group with a non-empty birthday and its flag is on.
            if (type == 1 && receiveBirthdayAlarm(idol.getId())) {
              birthdayAlarmIds += idol.getId() + ",";
            } else if (isReceivableBirthdayAlarm(idol) && receiveBirthdayAlarm(idol.getId())) {
              birthdayAlarmIds += idol.getId() + ",";
            }
          }

          if (type == 0) {
            requestPostIdolGroupFavorites();
          } else {
            requestPostIdolMemberFavorites();
          }
        } catch (final Exception e) {
        }
      }
    });
  }

  /**
   * Searches the stat list that matches the type in order and returns the flag of the first entry
   * with this id. It returns false when no entry matches.
   */
  final boolean receiveBirthdayAlarm(final long _id) {
    if (type == 0) {
      for (final UserIdolGroupStat app : favoriteIdolGroupStats) {
        if (app.getGroupId() == _id) {
          return app.isReceiveBirthdayAlarm();
        }
      }
    } else {
      for (final UserIdolMemberStat member : favoriteIdolMemberStats) {
        if (member.getMemberId() == _id) {
          return member.isReceiveBirthdayAlarm();
        }
      }
    }
    return false;
  }

  @Background
  void requestPostIdolMemberFavorites() {
    showSpinner();
    // Builds the form body from the comma-joined member ids and alarm ids through
    // QueryStringBuilder's multi-value map.
    final IdolGroup.Favorites favorites = new IdolGroup.Favorites();
    favorites.setMemberids(favoriteIdsString);
    favorites.setBirthdayids(birthdayAlarmIds);
    // On an exception the error is logged, a toast is queued, and the method returns before
    // finish. The finally block dismisses the spinner on both paths.
    try {
      groupRestClient.postIdolMembersFavorites(QueryStringBuilder.buildMultiValueMap(favorites));

    } catch (final Exception e) {
      GZLog.d(e.getMessage());
      showPostError();
      return;
    } finally {
      dismissSpinner();
    }
    // The screen closes once the post succeeded. On a failure it stays open with the edits, so
    // the user can save again.
    finish();
  }

  /**
   * Runs on the UI thread because the background post methods call it.
   */
  @UiThread
  void showPostError() {
    Toast.makeText(this, R.string.common_error_message, Toast.LENGTH_SHORT).show();
  }

  @Background
  void requestPostIdolGroupFavorites() {
    showSpinner();
    // Same flow as the member post, but the ids go into groupids and are sent to the group
    // endpoint.
    final IdolGroup.Favorites favorites = new IdolGroup.Favorites();
    favorites.setGroupids(favoriteIdsString);
    favorites.setBirthdayids(birthdayAlarmIds);
    try {
      groupRestClient.postIdolGroupFavorites(QueryStringBuilder.buildMultiValueMap(favorites));

    } catch (final Exception e) {
      GZLog.d(e.getMessage());
      showPostError();
      return;
    } finally {
      dismissSpinner();
    }
    finish();
  }

  @Background
  void setFavoriteData() {
    // The null check keeps a single adapter instance across calls.
    if (favoriteEditAdapter == null) {
      favoriteEditAdapter = new FavoriteEditAdapter(this, inflater);
    }
    if (type == 0) {
      // The list is chosen by type and set off the UI thread. The adapter is attached afterwards
      // through updateFavoriteList.
      favoriteEditAdapter.setList(centralRepository.getFavoriteIdolGroups());
    } else {
      favoriteEditAdapter.setList(centralRepository.getFavoriteIdolMembers());
    }
    updateFavoriteList();
  }

  @UiThread
  void updateFavoriteList() {
    // Attaching and refreshing run on the UI thread because setFavoriteData runs in the
    // background.
    favoriteDragSortListView.setAdapter(favoriteEditAdapter);
    favoriteEditAdapter.notifyDataSetChanged();
  }

  /**
   * Handles the result of the group picker started with code 1012.
   */
  @OnActivityResult(1012)
  void onActivityResult(final int resultCode) {
    if (resultCode == RESULT_OK) {
      // On RESULT_OK, the adapter's list is replaced with the repository's current favorite
      // groups. Any other result code leaves the list as it was.
      favoriteEditAdapter.setList(centralRepository.getFavoriteIdolGroups());
      favoriteEditAdapter.notifyDataSetChanged();
    }
  }

  /**
   * Only an IdolGroup with a non-empty birthday counts, so member items never qualify here.
   */
  final boolean isReceivableBirthdayAlarm(final Idol item) {
    return item instanceof IdolGroup && !TextUtils.isEmpty(((IdolGroup) item).getBirthday());
  }
}
