/*
 * Shows a pull-to-refresh staggered grid of idol group rankings with a header above the rows and a
 * footer below them. init builds the header and footer, binds an IdolGroupRankAdapter over the
 * ranks held in centralRepository, and opens an IdolFragment when a row is tapped. A
 * pull-to-refresh gesture or a call to refresh reloads the ranks from centralRepository into the
 * same adapter and asks the header to update. The adapter draws the first three ranks with a medal
 * layout and the rest with a plain layout, and both layouts share the up, down or same arrow for
 * position change.
 */
package kr.cysavik.photoping.android.module.main;

import android.text.TextUtils;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import com.etsy.android.grid.StaggeredGridView;
import com.handmark.pulltorefresh.library.PullToRefreshBase;

import java.util.List;

import kr.cysavik.photoping.android.R;
import kr.cysavik.photoping.android.io.SimpleInternalStorage;
import kr.cysavik.photoping.android.model.IdolGroup;
import kr.cysavik.photoping.android.model.IdolGroupRank;
import kr.cysavik.photoping.android.model.Resource;
import kr.cysavik.photoping.android.module.BaseFragment;
import kr.cysavik.photoping.android.module.idol.IdolFragment;
import kr.cysavik.photoping.android.module.idol.IdolFragment_;
import kr.cysavik.photoping.android.module.idol.IdolRestClient;
import kr.cysavik.photoping.android.module.share.ShareRestClient;
import kr.cysavik.photoping.android.widget.GenericBaseAdapter;
import kr.cysavik.photoping.android.widget.OptimalResolutionImageView;
import kr.cysavik.photoping.android.widget.PullToRefreshStaggeredGridView;

import org.androidannotations.annotations.AfterInject;
import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.ViewById;
import org.androidannotations.annotations.rest.RestService;

/**
 * AndroidAnnotations generates a MainFragment_ subclass that inflates fragment_main, binds views
 * and injects the REST clients, and runs afterInject before init.
 */
@EFragment(R.layout.fragment_main)
public class MainFragment extends BaseFragment {

    @ViewById
    PullToRefreshStaggeredGridView pullToRefreshStaggeredGridView;

    /**
     * Rebuilt on every init call; the adapter reads this field through getFooterView, so it always
     * gets the footer from the latest init.
     */
    View mainFooterView;

    /**
     * Stays null until init runs, which is why refresh and updateMainEventBanner check it before
     * use.
     */
    MainHeaderLinearLayout mainHeaderView;

    Resource photo;

    /**
     * Kept across init calls, so a recreated view rebinds the same adapter instead of building a
     * new one.
     */
    IdolGroupRankAdapter rankingAdapter;

    @RestService
    ShareRestClient shareRestClient;

    @RestService
    IdolRestClient groupRestClient;

    /**
     * Assigned from the singleton in afterInject, which runs before the views exist.
     */
    SimpleInternalStorage simpleInternalStorage;

    /**
     * The old header and footer are removed before new ones are built and added, so the grid holds
     * only the current pair.
     */
    @AfterViews
    void init() {
        StaggeredGridView sgv = pullToRefreshStaggeredGridView.getRefreshableView();
        sgv.removeHeaderView(mainHeaderView);
        mainHeaderView = MainHeaderLinearLayout_.build(getActivity(), getFragmentStackManager());
        sgv.addHeaderView(mainHeaderView);
        sgv.removeFooterView(mainFooterView);
        mainFooterView = getFooterView(inflater);
        sgv.addFooterView(mainFooterView);
        // The adapter is created only once; later init calls keep its existing list until
        // updateRankingAdpater replaces it.
        if(rankingAdapter == null) {
            rankingAdapter = new IdolGroupRankAdapter(this, inflater, centralRepository.getIdolGroupRanks());
        }
        pullToRefreshStaggeredGridView.setAdapter(rankingAdapter);
        pullToRefreshStaggeredGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(final AdapterView<?> parent, final View view, int position, final long id) {
                // The grid has exactly one header, so grid position 1 maps to adapter item 0.
                if (rankingAdapter != null && centralRepository != null) {
                    // position counts the header view
                    IdolGroupRank rank = rankingAdapter.getItem(position - 1);
                    if (rank != null) {
                        // The rank holds only a group id, so the full group is looked up in the
                        // repository and passed to the generated builder. The new fragment is then
                        // pushed onto the current stack.
                        IdolFragment idolFragment = IdolFragment_.builder().idol(centralRepository.getIdolGroupById(rank.getGroupId())).build();
                        getFragmentStackManager().linkToCurrentStack(idolFragment);
                    }
                }
            }
        });
        pullToRefreshStaggeredGridView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<StaggeredGridView>() {
            @Override
            public void onRefresh(final PullToRefreshBase<StaggeredGridView> refreshView) {
                // The ranks are reloaded from the repository before the header gets the refresh
                // view.
                updateRankingAdpater();
                mainHeaderView.update(refreshView);
            }
        });
        // Forces the grid to redraw with whatever list the adapter holds right now.
        rankingAdapter.notifyDataSetChanged();
    }

    @AfterInject
    void afterInject(){
        simpleInternalStorage = SimpleInternalStorage.getInstance();
    }

    @UiThread
    void refreshComplete(){
        pullToRefreshStaggeredGridView.onRefreshComplete();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Paired with removeIgnoreView in onStop, so the header registers on each resume and
        // unregisters on each stop.
        mainHeaderView.addIgnoreView();
    }

    @Override
    public void onStop() {
        super.onStop();
        mainHeaderView.removeIgnoreView();
    }

    /**
     * Runs on the main thread and updates both the header's hot photos and the ranking rows.
     */
    @UiThread
    public void refresh(){
        if(mainHeaderView != null) {
            mainHeaderView.updateHotPhotos();
        }
        updateRankingAdpater();
    }

    /**
     * Does nothing before init has created the adapter; otherwise it swaps in the repository's
     * current rank list and redraws.
     */
    void updateRankingAdpater(){
        if(rankingAdapter != null) {
            rankingAdapter.setList(centralRepository.getIdolGroupRanks());
            rankingAdapter.notifyDataSetChanged();
        }
    }

    public void updateMainEventBanner(){
        if(mainHeaderView != null) {
            mainHeaderView.updateMainEventBanner();
        }
    }

    /**
     * Binds IdolGroupRank items to two row layouts, chosen by position and reused through
     * view-holder tags.
     */
    class IdolGroupRankAdapter extends GenericBaseAdapter<IdolGroupRank> {

        private static final int RANKING_TOP3_TYPE = 0;
        private static final int RANKING_OTHER_TYPE = 1;

        final MainFragment mainFragment;

        public IdolGroupRankAdapter(MainFragment mainFragment, LayoutInflater inflater, List<IdolGroupRank> list) {
            super(inflater, list);
            this.mainFragment = mainFragment;
        }

        @Override
        public int getViewTypeCount() {
            // Must equal the number of distinct values getItemViewType returns (0 and 1). The
            // recycler then hands each layout only convertViews of its own type, and the holder
            // casts in getView depend on that.
            return 2;
        }

        @Override
        public int getItemViewType(int position) {
            // Positions 0, 1 and 2 get the top-three layout; position 3 and later get the plain
            // layout.
            if (position == 0 || position == 1 || position == 2) {
                return RANKING_TOP3_TYPE;
            } else {
                return RANKING_OTHER_TYPE;
            }
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (getItemViewType(position) == RANKING_TOP3_TYPE) {
                return getRankingTop3View(position, convertView, parent);
            } else {
                return getRankingOtherView(position, convertView, parent);
            }
        }

        /**
         * Caches the child views of a plain row so a recycled row skips the findViewById lookups.
         */
        class RankingOtherViewHolder {
            final IdolGroupRankAdapter adapter;

            TextView rankingTextView;
            TextView rankingGroupTextView;
            TextView rankingPositionChangeTextView;
            OptimalResolutionImageView logoOptimalResolutionImageView;

            RankingOtherViewHolder(final IdolGroupRankAdapter adapter) {
                this.adapter = adapter;
            }
        }

        private View getRankingOtherView(int position, View convertView, ViewGroup parent) {
            RankingOtherViewHolder ropvh;
            // A null convertView means a new row, which is inflated and given its holder as a tag.
            // Otherwise the holder is read back from the tag.
            if (convertView == null) {
                ropvh = new RankingOtherViewHolder(this);
                convertView = inflater.inflate(R.layout.listview_item_ranking_other, parent, false);
                ropvh.rankingTextView = (TextView) convertView.findViewById(R.id.ranking_other_ranking_textview);
                ropvh.rankingGroupTextView = (TextView) convertView.findViewById(R.id.ranking_group_name_textview);
                ropvh.rankingPositionChangeTextView = (TextView) convertView.findViewById(R.id.ranking_position_change_textview);
                ropvh.logoOptimalResolutionImageView = (OptimalResolutionImageView) convertView.findViewById(R.id.ranking_other_group_oir);
                convertView.setTag(ropvh);
            } else {
                ropvh = (RankingOtherViewHolder) convertView.getTag();
            }

            IdolGroupRank item = getItem(position);
            // The display data comes from the repository's group map, keyed by the rank's group
            // id.
            IdolGroup ig = centralRepository.getIdolGroupMap().get(item.getGroupId());
            // The text size is set in both branches because a recycled row may still carry the
            // other size. New groups show "New" in font_s; other groups show their numeric rank in
            // font_ml.
            if (item.isNewGroup()) {
                ropvh.rankingTextView.setText("New");
                final int textSize = mainFragment.getResources().getDimensionPixelSize(R.dimen.font_s);
                ropvh.rankingTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
            } else {
                final int textSize = mainFragment.getResources().getDimensionPixelSize(R.dimen.font_ml);
                ropvh.rankingTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
                ropvh.rankingTextView.setText(item.getRank() + "");
            }
            // An empty name is written as "" so a recycled row doesn't keep the previous group's
            // name.
            if (!TextUtils.isEmpty(ig.getName())) {
                ropvh.rankingGroupTextView.setText(ig.getName());
            } else {
                ropvh.rankingGroupTextView.setText("");
            }

            // Asks the image view for the group's profile image at 60 by 60.
            ropvh.logoOptimalResolutionImageView.display(ig.getProfileImage(), 60, 60);

            setRankingPositionChangeTextView(ropvh.rankingPositionChangeTextView, item);

            return convertView;
        }

        /**
         * Caches the child views of a top-three row, including the coloured divider line.
         */
        class RankingTop3ViewHolder {
            final IdolGroupRankAdapter adapter;

            ImageView rankingImageView;
            TextView rankingGroupTextView;
            OptimalResolutionImageView rankingGroupOptimalResolutionImageView;
            TextView rankingPositionChangeTextView;
            View rankingLineView;

            RankingTop3ViewHolder(final IdolGroupRankAdapter adapter) {
                this.adapter = adapter;
            }
        }

        private View getRankingTop3View(int position, View convertView, ViewGroup parent) {
            RankingTop3ViewHolder rtvh;
            if (convertView == null) {
                rtvh = new RankingTop3ViewHolder(this);
                convertView = inflater.inflate(R.layout.listview_item_ranking_top3, parent, false);
                rtvh.rankingImageView = (ImageView) convertView.findViewById(R.id.ranking_image_view);
                rtvh.rankingGroupTextView = (TextView) convertView.findViewById(R.id.ranking_group_name_textview);
                rtvh.rankingGroupOptimalResolutionImageView = (OptimalResolutionImageView) convertView.findViewById(R.id.ranking_top3_group_oir);
                rtvh.rankingPositionChangeTextView = (TextView) convertView.findViewById(R.id.ranking_position_change_textview);
                rtvh.rankingLineView = (View) convertView.findViewById(R.id.ranking_line2);
                convertView.setTag(rtvh);
            } else {
                rtvh = (RankingTop3ViewHolder) convertView.getTag();
            }

            IdolGroupRank item = getItem(position);
            IdolGroup ig = centralRepository.getIdolGroupMap().get(item.getGroupId());
            // ranking_top3 is the default line colour and stays in place for position 0; positions
            // 1 and 2 replace it with ranking_2nd and ranking_3rd.
            int lineColor = mainFragment.getResources().getColor(R.color.ranking_top3);
            // Each top-three position sets its own medal icon and its own name background, so a
            // recycled row from another position is fully overwritten.
            if (position == 0) {
                rtvh.rankingImageView.setImageResource(R.drawable.ic_ranking_no1);
                rtvh.rankingGroupTextView.setBackgroundResource(R.drawable.ranking_no1_dark_bg);
            } else if (position == 1) {
                rtvh.rankingImageView.setImageResource(R.drawable.ic_ranking_no2);
                rtvh.rankingGroupTextView.setBackgroundResource(R.drawable.ranking_no2_dark_bg);
                lineColor = mainFragment.getResources().getColor(R.color.ranking_2nd);
            } else if (position == 2) {
                rtvh.rankingImageView.setImageResource(R.drawable.ic_ranking_no3);
                rtvh.rankingGroupTextView.setBackgroundResource(R.drawable.ranking_no3_dark_bg);
                lineColor = mainFragment.getResources().getColor(R.color.ranking_3rd);
            }
            // The padding is set again on every bind: pectangle_top2_text_padding on the left,
            // form_padding on the right, and none on top or bottom.
            final int padding = mainFragment.getResources().getDimensionPixelSize(R.dimen.pectangle_top2_text_padding);
            final int defaultPadding = mainFragment.getResources().getDimensionPixelSize(R.dimen.form_padding);
            rtvh.rankingGroupTextView.setPadding(padding, 0, defaultPadding, 0);
            // The list image is shown with displayMatchDevice and the argument 120, unlike the
            // fixed 60 by 60 logo in the plain rows.
            rtvh.rankingGroupOptimalResolutionImageView.displayMatchDevice(ig.getListImage(), 120);
            rtvh.rankingGroupTextView.setText(ig.getName());
            rtvh.rankingLineView.setBackgroundColor(lineColor);

            setRankingPositionChangeTextView(rtvh.rankingPositionChangeTextView, item);

            return convertView;
        }

        /**
         * The sign of positionChange picks the arrow, and the text shows its absolute value. For
         * example, -3 shows "3" with the down arrow, 2 shows "2" with the up arrow, and 0 shows
         * empty text with the same arrow. Each branch sets both text and drawable, so recycled
         * rows never keep a stale arrow.
         */
        private void setRankingPositionChangeTextView(TextView pctv, IdolGroupRank item) {
            int positionChange = item.getPositionChange();
            if (positionChange == 0) {
                pctv.setText("");
                pctv.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_ranking_arrow_same, 0, 0, 0);
            } else if (positionChange < 0) {
                pctv.setText(Math.abs(positionChange) + "");
                pctv.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_ranking_arrow_down, 0, 0, 0);
            } else if (positionChange > 0) {
                pctv.setText(positionChange + "");
                pctv.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_ranking_arrow_up, 0, 0, 0);
            }
        }

        /**
         * Hands the base adapter the fragment's footer field, read at call time, so it reflects
         * the footer built by the latest init.
         */
        @Override
        protected View getFooterView() {
            return mainFragment.mainFooterView;
        }
    }
}
