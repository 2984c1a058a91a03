package kr.cysavik.photoping.android.module.vote;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.etsy.android.grid.StaggeredGridView;
import com.handmark.pulltorefresh.library.PullToRefreshBase;

import java.util.ArrayList;
import java.util.List;

import kr.cysavik.photoping.android.R;
import kr.cysavik.photoping.android.handler.CommonRestErrorHandler_;
import kr.cysavik.photoping.android.model.IdolGroup;
import kr.cysavik.photoping.android.model.Response;
import kr.cysavik.photoping.android.module.BaseFragment;
import kr.cysavik.photoping.android.module.popup.LoginPopupActivity_;
import kr.cysavik.photoping.android.widget.DynamicOptimalResolutionImageView;
import kr.cysavik.photoping.android.widget.GenericBaseAdapter;
import kr.cysavik.photoping.android.widget.PullToRefreshStaggeredGridView;

import org.androidannotations.annotations.AfterInject;
import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.ViewById;
import org.androidannotations.annotations.rest.RestService;

/**
 * The list of votes (user-made vote groups) under the vote title header. A cell opens the vote;
 * the post button starts a new vote (post select mode 1, which ends in PostVoteActivity).
 */
@EFragment(2130903190)
public class VoteListFragment extends BaseFragment {

    @ViewById(R.id.staggeredGridView)
    PullToRefreshStaggeredGridView pullToRefreshStaggeredGridView;

    @RestService
    VoteRestClient voteRestClient;

    List<IdolGroup> votes;

    VoteListAdapter voteListAdapter;

    View header;

    View footer;

    /**
     * Set when a page came back without a next key, so no further page is asked for.
     */
    boolean isLastVotes;

    /**
     * Counts the refreshes, so a page asked for before the last one is dropped.
     */
    volatile int votesGeneration;

    @AfterInject
    void afterInject() {
        if (votes == null) {
            votes = new ArrayList<IdolGroup>();
        }
        voteRestClient.setRestErrorHandler(CommonRestErrorHandler_.getInstance(getActivity()));
    }

    @AfterViews
    void init() {
        getRootFragmentActivity().titleGlobalNavi(getString(R.string.vote_list_title));

        getRootFragmentActivity().changeToVoteAddImageButton(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (centralRepository.isLoggedIn()) {
                    requestCheckEmailVerified(new ExecuteListener() {
                        @Override
                        public void execute() {
                            showPostSelect(1, getString(R.string.vote_list_post_information));
                        }
                    });
                } else {
                    LoginPopupActivity_.intent(getActivity()).start();
                }
            }
        });

        // The layout is shared with FollowListFragment, whose grid is shown by default.
        getView().findViewById(R.id.pull_to_refresh_follow).setVisibility(View.GONE);
        pullToRefreshStaggeredGridView.setVisibility(View.VISIBLE);

        StaggeredGridView staggeredGridView = pullToRefreshStaggeredGridView.getRefreshableView();
        header = VoteListHeaderLinearLayout_.build(getActivity());
        footer = getFooterView(inflater);
        staggeredGridView.addHeaderView(header);
        staggeredGridView.addFooterView(footer);

        pullToRefreshStaggeredGridView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<StaggeredGridView>() {
            @Override
            public void onRefresh(PullToRefreshBase<StaggeredGridView> refreshView) {
                // The stored next key goes too, so the first page comes again.
                votesGeneration++;
                votes.clear();
                isLastVotes = false;
                centralRepository.clearNextRequestKeyMap();
                if (voteListAdapter != null) {
                    voteListAdapter.notifyDataSetChanged();
                }
                requestGetVotes();
            }
        });

        // The votes survive view recreation; new views show the kept cells instead of fetching.
        if (voteListAdapter == null) {
            requestGetVotes();
        } else {
            updateVoteListAdapter();
        }
    }

    @Background(id = "requestGetVoteList")
    void requestGetVotes() {
        if (votes.size() == 0) {
            showSpinner();
        }

        int generation = votesGeneration;
        Response response = voteRestClient.getVotes(50);

        if (response != null && generation == votesGeneration) {
            if (response.getIdolGroups() != null) {
                addVotes(response.getIdolGroups(), generation);
            }
            isLastVotes = TextUtils.isEmpty(response.getNext());
        }

        // Reached even without votes, so the spinner and the refresh indicator still stop.
        updateVoteListAdapter();
    }

    /**
     * A page joins the list the adapter reads on the UI thread, unless a refresh came after it was
     * asked for.
     */
    @UiThread
    void addVotes(List<IdolGroup> more, int generation) {
        if (generation == votesGeneration) {
            votes.addAll(more);
        }
    }

    @UiThread
    void updateVoteListAdapter() {
        if (isNotAvailable()) {
            return;
        }
        if (voteListAdapter == null) {
            voteListAdapter = new VoteListAdapter(this, inflater, votes);
        }
        if (pullToRefreshStaggeredGridView.getRefreshableView().getAdapter() == null) {
            pullToRefreshStaggeredGridView.setAdapter(voteListAdapter);
        }
        voteListAdapter.notifyDataSetChanged();
        pullToRefreshStaggeredGridView.onRefreshComplete();

        dismissSpinner();

        // The list has been seen, so the side menu's new-vote mark goes away.
        centralRepository.readExistVote();
    }

    class VoteListAdapter extends GenericBaseAdapter<IdolGroup> {

        final VoteListFragment fragment;

        public VoteListAdapter(VoteListFragment fragment, LayoutInflater inflater, List<IdolGroup> votes) {
            super(inflater, votes);
            this.fragment = fragment;
        }

        @Override
        protected View getFooterView() {
            return fragment.footer;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.item_category, parent, false);
            }

            final IdolGroup vote = getItem(position);

            // The last cell asks for the next page while the server still has one.
            if (position == getList().size() - 1 && isNeededRequestMore(!fragment.isLastVotes) && !fragment.isLastVotes) {
                fragment.requestGetVotes();
            }

            DynamicOptimalResolutionImageView imageView = (DynamicOptimalResolutionImageView) convertView.findViewById(R.id.art_image_view);
            ImageView movieIcon = (ImageView) convertView.findViewById(R.id.movie_icon);
            TextView nameTextView = (TextView) convertView.findViewById(R.id.technique_name_text_view);
            View background = convertView.findViewById(R.id.dimmed_view);

            if (vote.getUserCoverPhoto() != null) {
                imageView.setHeightRatio(vote.getUserCoverPhoto().getRatio());
                imageView.displayPinterest(vote.getUserCoverPhoto());
            } else {
                // A recycled cell drops the previous vote's picture and shape.
                imageView.setHeightRatio(0);
                imageView.setImageDrawable(null);
            }
            background.setVisibility(View.VISIBLE);
            movieIcon.setVisibility(View.GONE);

            nameTextView.setVisibility(View.VISIBLE);
            nameTextView.setText(vote.getName());

            imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    fragment.getFragmentStackManager().linkToCurrentStack(VoteFragment_.builder().vote(vote).build());
                }
            });

            return convertView;
        }
    }
}
