/*
 * Shows every idol group in a pull-to-refresh staggered grid, lets the user tap groups on or off
 * as favorites, and on the use button posts the chosen group ids and closes with RESULT_OK. After
 * views exist, init sets up refresh, the action bar, the header and then the adapter. initAdapter
 * wraps each group in an IdolFavorite marked false, then marks those matching selectedIdolsTemp
 * when add is set. Two shared lists carry the state: idolFavorites drives row styling and
 * selectedIdols supplies the posted ids. Row clicks keep both in step.
 */
package kr.cysavik.photoping.android.module.idol;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.etsy.android.grid.StaggeredGridView;
import com.handmark.pulltorefresh.library.PullToRefreshBase;

import java.util.ArrayList;
import java.util.List;

import kr.cysavik.photoping.android.CentralRepository;
import kr.cysavik.photoping.android.R;
import kr.cysavik.photoping.android.handler.CommonRestErrorHandler_;
import kr.cysavik.photoping.android.model.Idol;
import kr.cysavik.photoping.android.module.BaseFragmentActivity;
import kr.cysavik.photoping.android.util.PhotopingUtil;
import kr.cysavik.photoping.android.widget.GenericBaseAdapter;
import kr.cysavik.photoping.android.widget.OptimalResolutionImageView;
import kr.cysavik.photoping.android.widget.PullToRefreshStaggeredGridView;

import lombok.Data;

import org.androidannotations.annotations.AfterInject;
import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.ViewById;
import org.androidannotations.annotations.rest.RestService;
import org.springframework.util.LinkedMultiValueMap;
import org.springframework.util.MultiValueMap;

@EActivity(R.layout.activity_idol_favorite)
public class IdolFavoriteCheckActivity extends BaseFragmentActivity {

  @ViewById
  PullToRefreshStaggeredGridView pullToRefreshStaggeredGridView;

  @RestService
  IdolRestClient idolRestClient;

  List<Idol> idols;
  /**
   * One entry per idol, in repository order; this is the list the adapter displays.
   */
  List<IdolFavorite> idolFavorites;
  /**
   * Holds the repository's Idol objects, not the ones passed in, so the removal on a row click
   * finds the same instances.
   */
  ArrayList<Idol> selectedIdols;
  IdolFavoriteGridAdapter idolFavoriteGridAdapter;
  View header;

  @Extra
  boolean add;
  @Extra
  boolean joined;
  /**
   * Read only when add is true, to preselect groups by id.
   */
  @Extra
  ArrayList<Idol> selectedIdolsTemp;

  @AfterInject
  void afterInject() {
    // Set before any request so REST failures from this screen go through the common handler.
    idolRestClient.setRestErrorHandler(CommonRestErrorHandler_.getInstance(this));
  }

  @AfterViews
  void init() {
    initPullToRefresh();
    setActionBar();
    setHeaderView();
    initAdapter();

    if (joined) {
      PhotopingUtil.showDialogConfirmOnlyPopup(getString(R.string.alert_message_welcome_to_pp_with_join, CentralRepository.account.getEmail()), this);
      // Cleared once the welcome popup has been shown.
      joined = false;
    }
  }


  @UiThread
  void updateGrid() {

    // The adapter is attached only the first time; later calls just refresh the rows.
    if (pullToRefreshStaggeredGridView.getRefreshableView().getAdapter() == null) {
      pullToRefreshStaggeredGridView.setAdapter(idolFavoriteGridAdapter);
    }
    idolFavoriteGridAdapter.notifyDataSetChanged();

  }

  @UiThread
  void initAdapter() {
    // Both lists are rebuilt on every call, so selections come only from selectedIdolsTemp, not
    // from earlier taps.
    idolFavorites = new ArrayList<IdolFavorite>();
    selectedIdols = new ArrayList<Idol>();

    idols = centralRepository.getIdolGroupsAsIdol();

    for (Idol idol : idols) {
      IdolFavorite idolFavorite = new IdolFavorite();
      idolFavorite.setIdol(idol);
      idolFavorite.setFavorite(false);

      idolFavorites.add(idolFavorite);
    }

    if (add) {
      for (Idol idolTemp : selectedIdolsTemp) { // 선택된 Idol 정보에 따라(복수)
        for (IdolFavorite idolFavorite : idolFavorites) {
          // Example: with idols 1 to 10 and selectedIdolsTemp ids {7, 3}, entries 7 and 3 are
          // marked and selectedIdols becomes [idol 7, idol 3], in the order of the passed list. A
          // repeated id adds the idol once per repeat.
          if (idolTemp.getId() == idolFavorite.getIdol().getId()) {
            idolFavorite.setFavorite(true);
            selectedIdols.add(idolFavorite.getIdol());
          }
        }
      }
    }
    // Created only once. It is bound to the idolFavorites list that exists at that moment.
    if (idolFavoriteGridAdapter == null) {
      idolFavoriteGridAdapter = new IdolFavoriteGridAdapter(inflater, idolFavorites);
    }
    updateGrid();
  }

  void initPullToRefresh() {
    pullToRefreshStaggeredGridView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<StaggeredGridView>() {
      @Override
      public void onRefresh(PullToRefreshBase<StaggeredGridView> refreshView) {
        // Ends the refresh animation at once without reloading any data.
        refreshView.onRefreshComplete();
      }
    });
  }

  void setHeaderView() {
    // Drops the header added by an earlier call, so repeated calls leave only one header.
    pullToRefreshStaggeredGridView.getRefreshableView().removeHeaderView(header);

    header = inflater.inflate(R.layout.view_header_idol_favorite, null);
    pullToRefreshStaggeredGridView.getRefreshableView().addHeaderView(header);
  }

  private void setActionBar() {
    changeTitle(getString(R.string.title_idol_favorite_check));
    visibleCancelButton(new View.OnClickListener() {

      @Override
      public void onClick(View v) {
        // Only add mode reports a cancel; otherwise the screen just closes.
        if (add) {
          setResult(RESULT_CANCELED);
        }
        finish();
      }
    });

    visibleUseButton(getString(R.string.button_execute), new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        requestPostIdolGroupFavorites();
      }
    });
  }

  /**
   * Ids come out in the order the groups were selected.
   */
  List<Long> getFavoriteGroupIds() {
    List<Long> idList = new ArrayList<Long>();
    for (Idol idol : selectedIdols) {
      idList.add(idol.getId());
    }
    return idList;
  }

  @Background(id = "requestPostIdolGroupFavorites")
  void requestPostIdolGroupFavorites() {

    // The id list is sent as one string parameter built by PhotopingUtil.
    String groupIds = PhotopingUtil.generateLongArrayParam(getFavoriteGroupIds());

    MultiValueMap<String, Object> map = new LinkedMultiValueMap<String, Object>();
    map.add("groupids", groupIds);

    idolRestClient.postIdolGroupFavorites(map);
    // Runs on the background thread after the post call returns, and hands finishing to the UI
    // thread.
    activityFinish();
  }

  @UiThread
  void activityFinish() {
    setResult(Activity.RESULT_OK);
    finish();
  }


  /**
   * Styles a row as a favorite with a visible heart and the main colour on the border and name.
   */
  @UiThread
  void updatePostIdolGroupFavorite(ImageView heartImageView, OptimalResolutionImageView profileImageView, TextView nameTextView) {

    heartImageView.setVisibility(View.VISIBLE);
    profileImageView.setBorderColorResourceId(getResources().getColor(R.color.color_main));
    nameTextView.setTextColor(getResources().getColor(R.color.color_main));

  }


  // 멤버 좋아요 취소
  @UiThread
  void updateDeleteIdolGroupFavorite(ImageView heartImageView, OptimalResolutionImageView profileImageView, TextView nameTextView) {
    heartImageView.setVisibility(View.GONE);
    profileImageView.setBorderColorResourceId(getResources().getColor(R.color.gray_d4));
    nameTextView.setTextColor(getResources().getColor(R.color.gray));
  }


  class IdolFavoriteGridAdapter extends GenericBaseAdapter<IdolFavorite> {

    public IdolFavoriteGridAdapter(LayoutInflater inflater, List<IdolFavorite> idolFavorites) {
      super(inflater, idolFavorites);
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

      // Ignores convertView and inflates a fresh row each time, so every row gets its own click
      // listener and captured views.
      convertView = inflater.inflate(R.layout.row_idol_favorite, parent, false);

      final OptimalResolutionImageView profileImageView = (OptimalResolutionImageView) convertView.findViewById(R.id.profile_image_view);
      final ImageView heartImageView = (ImageView) convertView.findViewById(R.id.heart_image_view);
      final TextView nameTextView = (TextView) convertView.findViewById(R.id.name_text_view);

      IdolFavorite idolFavorite = getItem(position);

      final Idol idol = idolFavorite.getIdol();
      final boolean isFavorite = idolFavorite.isFavorite();

      profileImageView.displayTargetWidthAndTargetHeight(idol.getProfileImage(), 140, 140);
      nameTextView.setText(idol.getName());

      // Initial styling follows the entry's stored flag.
      if (isFavorite) {
        updatePostIdolGroupFavorite(heartImageView, profileImageView, nameTextView);
      } else {
        updateDeleteIdolGroupFavorite(heartImageView, profileImageView, nameTextView);
      }

      // Each tap flips both the entry's flag and its presence in selectedIdols, then restyles the
      // captured views of this same row.
      convertView.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
          // Re-reads the entry at click time, so the flag reflects earlier taps rather than the
          // value captured when the row was built.
          IdolFavorite idolFavorite = getItem(position);

          Idol idol = idolFavorite.getIdol();
          boolean isFavorite = idolFavorite.isFavorite();

          if (isFavorite) {
            selectedIdols.remove(idol);

            idolFavorite.setFavorite(false);

            updateDeleteIdolGroupFavorite(heartImageView, profileImageView, nameTextView);
          } else {
            selectedIdols.add(idol);

            idolFavorite.setFavorite(true);

            updatePostIdolGroupFavorite(heartImageView, profileImageView, nameTextView);
          }

        }
      });

      return convertView;
    }

    @Override
    protected View getFooterView() {
      // The grid has no footer.
      return null;
    }
  }

  @Data
  class IdolFavorite {

    private Idol idol;
    private boolean favorite;

  }
}
