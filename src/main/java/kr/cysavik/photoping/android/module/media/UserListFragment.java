/*
 * Shows the users who liked one item, social post or comment in a pull-to-refresh staggered grid,
 * loaded page by page. A background request picks the REST call from whichever argument is set.
 * Its result reaches the UI thread in two posted steps: addUsers appends the page to the shared
 * users list, then initAdapter binds or notifies the adapter and ends the refresh. A refresh
 * clears the list and bumps usersGeneration, and both steps compare it with the generation
 * captured when the request started. The adapter asks for the next page when it draws the last
 * row.
 */
package kr.cysavik.photoping.android.module.media;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.etsy.android.grid.StaggeredGridView;
import com.handmark.pulltorefresh.library.PullToRefreshBase;

import java.util.ArrayList;
import java.util.List;

import kr.cysavik.photoping.android.R;
import kr.cysavik.photoping.android.handler.CommonRestErrorHandler_;
import kr.cysavik.photoping.android.model.Comment;
import kr.cysavik.photoping.android.model.Item;
import kr.cysavik.photoping.android.model.Response;
import kr.cysavik.photoping.android.model.Social;
import kr.cysavik.photoping.android.model.User;
import kr.cysavik.photoping.android.module.BaseFragment;
import kr.cysavik.photoping.android.module.social.SocialRestClient;
import kr.cysavik.photoping.android.util.PhotopingUtil;
import kr.cysavik.photoping.android.widget.GenericBaseAdapter;
import kr.cysavik.photoping.android.widget.OptimalResolutionImageView;
import kr.cysavik.photoping.android.widget.PullToRefreshStaggeredGridView;

import org.androidannotations.annotations.AfterInject;
import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.FragmentArg;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.ViewById;
import org.androidannotations.annotations.rest.RestService;

/**
 * The users who liked an item, a social post or a comment (whichever argument is set). A row opens
 * the user's profile.
 */
@EFragment(R.layout.fragment_user_list)
public class UserListFragment extends BaseFragment {

    @FragmentArg
    Item item;

    @FragmentArg
    Social social;

    @FragmentArg
    Comment comment;

    @RestService
    IdolMediaRestClient idolMediaRestClient;

    @RestService
    SocialRestClient socialRestClient;

    @ViewById(R.id.list)
    PullToRefreshStaggeredGridView pullToRefreshStaggeredGridView;

    /**
     * Created when the first request finishes and kept with the fragment; init treats a non-null
     * adapter as the sign that users are already loaded.
     */
    UserListAdapter userListAdapter;

    /**
     * The list the adapter reads. It is cleared on refresh and appended to only on the UI thread,
     * through addUsers.
     */
    List<User> users;

    View footer;

    /**
     * Set when a page came back without a next key, so no further page is asked for.
     */
    boolean isLastUsers;

    /**
     * Counts the refreshes, so a page asked for before the last one is dropped.
     */
    volatile int usersGeneration;

    @AfterInject
    void afterInject() {
        if (users == null) {
            users = new ArrayList<User>();
        }
        // Both clients send REST errors to the common handler, which is built from the hosting
        // activity.
        idolMediaRestClient.setRestErrorHandler(CommonRestErrorHandler_.getInstance(getActivity()));
        socialRestClient.setRestErrorHandler(CommonRestErrorHandler_.getInstance(getActivity()));
    }

    @AfterViews
    void init() {
        // The footer is set up before any load, because updateList and the adapter both use it.
        initPullToRefresh();
        setFooterView();

        // The users survive view recreation; new views rebind the kept rows instead of fetching.
        if (userListAdapter == null) {
            requestGetLikers();
        } else {
            userListAdapter.notifyDataSetInvalidated();
            updateList();
        }
    }

    void setFooterView() {
        // The old footer is removed before a new one is inflated, so the grid holds only the
        // footer that the adapter and updateList refer to.
        pullToRefreshStaggeredGridView.getRefreshableView().removeFooterView(footer);
        footer = getFooterView(inflater);
        pullToRefreshStaggeredGridView.getRefreshableView().addFooterView(footer);
    }

    void initPullToRefresh() {
        pullToRefreshStaggeredGridView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<StaggeredGridView>() {

            // Example: a request starts at generation 3 and the user pulls, so the generation
            // becomes 4. The old response compares 3 with 4 and is ignored, while the new request
            // captured 4 and is kept.
            @Override
            public void onRefresh(PullToRefreshBase<StaggeredGridView> refreshView) {
                // The stored next key goes too, so the first page comes again.
                usersGeneration++;
                users.clear();
                isLastUsers = false;
                centralRepository.clearNextRequestKeyMap();
                // Before the first page arrives there is no adapter yet; initAdapter later picks
                // up the cleared list.
                if (userListAdapter != null) {
                    userListAdapter.notifyDataSetChanged();
                }
                requestGetLikers();
            }
        });
    }

    @Background(id = "requestGetLikers")
    void requestGetLikers() {
        // Read once at the start, so the response can be matched to the refresh it belongs to.
        int generation = usersGeneration;
        Response response;
        // item is checked first, then social, and comment is used only when both are null, so one
        // of the three arguments must be set.
        if (item != null) {
            response = idolMediaRestClient.getLikers(item.getId(), 50);
        } else if (social != null) {
            response = socialRestClient.getLikers(social.getId(), 50);
        } else {
            response = idolMediaRestClient.getCommentLikers(comment.getId(), 50);
        }

        // A null or stale response leaves both the list and isLastUsers unchanged.
        if (response != null && generation == usersGeneration) {
            if (response.getUsers() != null) {
                addUsers(response.getUsers(), generation);
            }
            // An empty or missing next key marks the end, which stops getView from asking for
            // more.
            isLastUsers = TextUtils.isEmpty(response.getNext());
        }

        // Reached even without users, so the refresh indicator is still completed.
        initAdapter();
    }

    /**
     * A page joins the list the adapter reads on the UI thread, unless a refresh came after it was
     * asked for.
     */
    @UiThread
    void addUsers(List<User> more, int generation) {
        // Checked again here, because a refresh can run between the background check and this
        // posted call.
        if (generation == usersGeneration) {
            users.addAll(more);
        }
    }

    @UiThread
    void initAdapter() {
        if (!isNotAvailable()) {
            if (userListAdapter == null) {
                // Built once, when the first request finishes, and set to the users list that
                // later pages are added to.
                userListAdapter = new UserListAdapter(inflater);
                userListAdapter.setList(users);
            }
            updateList();
            refreshComplete();
        }
    }

    @UiThread
    void updateList() {
        // A recreated grid has no adapter, so the kept one is attached again; otherwise only a
        // change notice is sent.
        if (pullToRefreshStaggeredGridView.getRefreshableView().getAdapter() == null) {
            pullToRefreshStaggeredGridView.setAdapter(userListAdapter);
        }
        userListAdapter.notifyDataSetChanged();
        if (users.size() == 0) {
            showEndContent(footer);
        } else {
            hideEndContent(footer);
        }
    }

    @UiThread
    void refreshComplete() {
        pullToRefreshStaggeredGridView.onRefreshComplete();
    }

    class UserListAdapter extends GenericBaseAdapter<User> {

        public UserListAdapter(LayoutInflater inflater) {
            super(inflater);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            final User user = getItem(position);
            // The last row asks for the next page while the server still has one.
            if (position == (users.size() - 1) && isNeededRequestMore(!isLastUsers) && !isLastUsers) {
                requestGetLikers();
            }
            // Rows are recycled, so the image, text and listener below are set on every call.
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.user_list_cell, parent, false);
            }
            OptimalResolutionImageView photoView = (OptimalResolutionImageView) convertView.findViewById(R.id.photo);
            TextView nicknameView = (TextView) convertView.findViewById(R.id.content);
            TextView descView = (TextView) convertView.findViewById(R.id.content_description);
            // A likers list has no follow action.
            convertView.findViewById(R.id.follow_button).setVisibility(View.GONE);

            // A user without a photo gets the default image, which also replaces any image left in
            // a recycled row.
            if (user.getPhoto() != null) {
                photoView.display(user.getPhoto(), 80, 80);
            } else {
                photoView.setImageResource(R.drawable.default_comment_profile_image);
            }
            nicknameView.setText(user.getNickname());
            descView.setText(user.getDesc());
            // The listener captures this row's user and is replaced on every bind, so a recycled
            // row opens the right profile.
            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    PhotopingUtil.dispatchProfileFragment(user.getId(), getFragmentStackManager());
                }
            });

            return convertView;
        }

        @Override
        protected View getFooterView() {
            return footer;
        }
    }
}
