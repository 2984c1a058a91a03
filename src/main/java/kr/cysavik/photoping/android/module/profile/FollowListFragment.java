/*
 * Shows the followers or followees of one user in a pull-to-refresh staggered grid, with a follow
 * toggle on each row. A request runs on a background thread, fetches up to 50 users, then makes a
 * second call for the viewer's follow state toward each of them. The results are paired by index
 * and appended to followUsers on the UI thread, and initAdapter then binds the grid. The follower
 * argument picks the endpoint, and userId picks whose list is shown. Follow and unfollow clicks
 * call the server in the background and then swap the row's icon on the UI thread.
 */
package kr.cysavik.photoping.android.module.profile;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import com.etsy.android.grid.StaggeredGridView;
import com.handmark.pulltorefresh.library.PullToRefreshBase;

import java.util.ArrayList;
import java.util.List;

import kr.cysavik.photoping.android.CentralRepository;
import kr.cysavik.photoping.android.R;
import kr.cysavik.photoping.android.handler.CommonRestErrorHandler_;
import kr.cysavik.photoping.android.model.FollowUser;
import kr.cysavik.photoping.android.model.Response;
import kr.cysavik.photoping.android.model.User;
import kr.cysavik.photoping.android.module.BaseFragment;
import kr.cysavik.photoping.android.module.popup.LoginPopupActivity_;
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

@EFragment(2130903190)
public class FollowListFragment extends BaseFragment {

    @RestService
    ProfileRestClient profileRestClient;
    @ViewById
    PullToRefreshStaggeredGridView pullToRefreshStaggeredGridView;
    FollowListAdapter followListAdapter;
    /**
     * Holds only the most recent page of users, which initList and getUserIds read.
     */
    List<User> users;
    /**
     * Accumulates every page shown. It stays null until the first request reaches initList or
     * initAdapter, and init uses that null to decide whether to fetch.
     */
    List<FollowUser> followUsers;
    View footer;
    @FragmentArg long userId;
    @FragmentArg boolean follower;



    @AfterInject
    void afterInject(){
        profileRestClient.setRestErrorHandler(CommonRestErrorHandler_.getInstance(getActivity()));
    }

    @AfterViews
    void init(){
        initPullToRefresh();
        setFooterView();

        // When the views are rebuilt but followUsers was kept, the existing rows are rebound
        // instead of fetched again.
        if(followUsers==null)
          request();
        else{
            followListAdapter.notifyDataSetInvalidated();
            updateList();
        }

    }


    void setFooterView(){
        // Removes the footer from an earlier view before a new one is inflated, so rebuilding the
        // views does not stack footers.
        pullToRefreshStaggeredGridView.getRefreshableView().removeFooterView(footer);
        footer = getFooterView(inflater);
        pullToRefreshStaggeredGridView.getRefreshableView().addFooterView(footer);
    }

    void initPullToRefresh(){
        pullToRefreshStaggeredGridView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<StaggeredGridView>() {

            @Override
            public void onRefresh(PullToRefreshBase<StaggeredGridView> refreshView) {
                // The adapter may still be null if a refresh comes before the first response.
                if (followListAdapter != null)
                    followListAdapter.clear();
                request();
            }
        });
    }

    @UiThread
    void refreshComplete(){
        pullToRefreshStaggeredGridView.onRefreshComplete();
    }

    void request(){
        // True lists the user's followers; false lists the accounts that the user follows.
        if(follower){
            requestGetFollowers();
        }else{
            requestGetFollowees();
        }
    }


    @Background(id ="requestGetFollowers")
    void requestGetFollowers(){
        // Both fetches pass 50 and no offset, so each call asks for the same first page.
        Response response = profileRestClient.getFollowers(userId, 50);
        processResponse(response);
    }

    @Background(id="requestGetFollowees")
    void requestGetFollowees(){
        Response response = profileRestClient.getFollowees(userId, 50);
        processResponse(response);
    }

    /**
     * Runs on the background thread of the calling request. initAdapter is queued even when the
     * response is null, so the pull-to-refresh spinner is always stopped.
     */
    void processResponse(Response response){
        List<FollowUser> followUserList = null;
        if(response!=null&&response.getUsers()!=null){
            users = response.getUsers();
            followUserList =  initList();
            // The second network call runs synchronously on this same background thread, so
            // addFollowUsers is queued to the UI thread before initAdapter.
            requestCheckFollows(followUserList);
        }
        initAdapter();
    }

    List<FollowUser> initList(){
        if(followUsers==null)
            followUsers = new ArrayList<FollowUser>();
        List<FollowUser> followUserList = new ArrayList<FollowUser>();
        // Each wrapper starts with no follow state; requestCheckFollows fills it in. If that call
        // fails, the wrappers are dropped and nothing is added.
        for (User user : users) {
            FollowUser followUser = new FollowUser();
            followUser.setUser(user);
            followUserList.add(followUser);
        }
        return followUserList;
    }

    List<Long> getUserIds(){
        List<Long> userIds = new ArrayList<Long>();
        for (User user : users) {
            userIds.add(user.getId());
        }
        return userIds;
    }

    void requestCheckFollows(List<FollowUser> followUserList){
        // The IDs go in the same order as users, and the server's answers are matched to them by
        // position.
        String userIdList = PhotopingUtil.generateLongArrayParam(getUserIds());
        Response response = profileRestClient.checkFollows(userIdList);
        if(response!=null&&response.getFollows()!=null){
            // Pairs the answers by index: for users [7, 9, 12], follows.get(1) goes to the wrapper
            // for user 9. The loop follows the size of the answer list, so it assumes the server
            // returns no more entries than there are users.
            for(int i=0;i<response.getFollows().size();i++){
                followUserList.get(i).setFollow(response.getFollows().get(i));
            }

            addFollowUsers(followUserList);
        }

    }

    /**
     * The list the adapter reads grows on the UI thread.
     */
    @UiThread
    void addFollowUsers(List<FollowUser> followUserList){
        followUsers.addAll(followUserList);
    }


    @Background(id="requestFollow")
    public void requestFollow(FollowUser followUser, ImageButton imageButton){
        profileRestClient.follow(followUser.getUser().getId());
        // The local status and icon change after the call returns; its result is not checked.
        followUser.getFollow().setStatus("following");
        changeFollowedImage(imageButton);
    }

    @Background(id="requestUnFollow")
    public void requestUnFollow(FollowUser followUser, ImageButton imageButton){
        profileRestClient.unFollow(followUser.getUser().getId());
        followUser.getFollow().setStatus("nonfollowing");
        changeUnFollowedImage(imageButton);
    }

    // The tag keeps the drawable currently shown, so clicks can tell the follow state
    @UiThread
    public void changeFollowedImage(ImageButton imageButton){
        imageButton.setImageResource(2130837571);
        imageButton.setTag(2130837571);
    }

    @UiThread
    public void changeUnFollowedImage(ImageButton imageButton){
        imageButton.setImageResource(2130837570);
        imageButton.setTag(2130837570);
    }

    @UiThread
    void initAdapter(){
        if(!isNotAvailable()){
         if(followListAdapter==null){
            // Built once over followUsers itself, so later addAll calls show up through
            // notifyDataSetChanged. A failed first request leaves it empty.
            if(followUsers==null)
                followUsers = new ArrayList<FollowUser>();
            followListAdapter = new FollowListAdapter(inflater);
            followListAdapter.setList(followUsers);
         }
         updateList();
         refreshComplete();
       }
    }

    @UiThread
    void updateList(){

        // The adapter is attached to the grid only once, and later passes just notify it.
        if(pullToRefreshStaggeredGridView.getRefreshableView().getAdapter()==null){
            pullToRefreshStaggeredGridView.setAdapter(followListAdapter);
        }
        followListAdapter.notifyDataSetChanged();
        // The footer's end content shows only when the list is empty.
        if(followUsers.size()==0){
            showEndContent(footer);
        }else{
            hideEndContent(footer);
        }

    }

    class FollowListAdapter extends GenericBaseAdapter<FollowUser> {

        public FollowListAdapter(LayoutInflater inflater) {
            super(inflater);
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            FollowUser followUser = getItem(position);
            final User user = followUser.getUser();
            // Drawing the last row is the trigger for another fetch, as long as
            // isNeededRequestMore(true) allows it.
            if(position==(followUsers.size()-1)&&isNeededRequestMore(true)){
                request();
            }
            if (convertView == null) {
                convertView = inflater.inflate(2130903095, parent, false);
            }
            OptimalResolutionImageView photoView = (OptimalResolutionImageView) convertView.findViewById(R.id.imageView_userPhoto);
            TextView nicknameView = (TextView) convertView.findViewById(R.id.textView_userNickname);
            TextView descView = (TextView) convertView.findViewById(R.id.textView_userDesc);
            ImageButton imageButton = (ImageButton) convertView.findViewById(R.id.imageButton_follow);

            // The signed-in viewer's own row has no follow button.
            if(user.getId()==CentralRepository.account.getId()){
                imageButton.setVisibility(View.GONE);
            }else{
                imageButton.setVisibility(View.VISIBLE);
            }
            imageButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    if(centralRepository.isLoggedIn()){
                        // The item is looked up again at click time, and the button's tag decides
                        // whether the click unfollows or follows.
                        FollowUser clickedFollowUser = getItem(position);
                        if((int)v.getTag()==2130837571){
                            requestUnFollow(clickedFollowUser, (ImageButton)v);

                        }else if((int)v.getTag()==2130837570){
                            requestFollow(clickedFollowUser, (ImageButton)v);
                        }
                    }else{
                        // A viewer who is not logged in is sent to the login popup instead of
                        // changing any follow state.
                        LoginPopupActivity_.intent(getActivity()).start();
                    }

                }
            });

            // Because row views are recycled, the icon and tag are reset from the model on every
            // bind, not left from an earlier row.
            if(followUser.getFollow().isFollowing()){
                changeFollowedImage(imageButton);

            }else{
                changeUnFollowedImage(imageButton);
            }

            photoView.display(user.getPhoto(), 80, 80);
            nicknameView.setText(user.getNickname());
            descView.setText(user.getDesc());
            // Tapping anywhere on the row opens that user's profile through the fragment stack
            // manager.
            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    PhotopingUtil.dispatchProfileFragment(user.getId(), getFragmentStackManager());
                }
            });


            return convertView;
        }

        /**
         * Gives the base adapter the same footer view that setFooterView added to the grid.
         */
        @Override
        protected View getFooterView() {
            return footer;
        }
    }

}
