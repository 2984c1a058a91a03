/*
 * Shows the recommended users stored in CentralRepository and lets the viewer follow them one at a
 * time or all at once. After views are bound, wrapper rows are built and a background follow check
 * fills in each row's state before the adapter is set on the UI thread. Network calls run on
 * background threads and view changes are posted back to the UI thread. Leaving the screen clears
 * the stored recommendations.
 */
package kr.cysavik.photoping.android.module.profile;

import android.app.Activity;
import android.app.ProgressDialog;
import android.view.LayoutInflater;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.List;

import kr.cysavik.photoping.android.CentralRepository;
import kr.cysavik.photoping.android.R;
import kr.cysavik.photoping.android.handler.CommonRestErrorHandler_;
import kr.cysavik.photoping.android.model.FollowUser;
import kr.cysavik.photoping.android.model.Response;
import kr.cysavik.photoping.android.model.User;
import kr.cysavik.photoping.android.util.GZLog;
import kr.cysavik.photoping.android.util.PhotopingUtil;

import org.androidannotations.annotations.AfterInject;
import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.SystemService;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.ViewById;
import org.androidannotations.annotations.rest.RestService;

@EActivity(R.layout.activity_user_recommend)
public class UserRecommendActivity extends Activity {
    @RestService
    ProfileRestClient profileRestClient;
    @SystemService
    LayoutInflater inflater;
    @Bean
    CentralRepository centralRepository;
    private ProgressDialog progress;
    List<FollowUser> followUsers;
    List<User> recommendUser;

    @ViewById
    ListView listView;

    FollowListAdapter followListAdapter;

    @AfterInject
    void afterInject() {
        // Set before any request, so REST failures are reported to the handler and the client
        // returns null instead of throwing.
        profileRestClient.setRestErrorHandler(CommonRestErrorHandler_.getInstance(this));
        recommendUser = centralRepository.getRecommendUsers();
    }

    @AfterViews
    void init() {
        // Without stored recommendations nothing is requested and the list gets no adapter.
        if (recommendUser != null) {
            requestCheckFollows(initList());
        }
    }

    @UiThread
    void initAdapter() {
        if (followListAdapter == null) {
            followListAdapter = new FollowListAdapter(this, inflater);
        }
        followListAdapter.setList(followUsers);
        updateList();
    }

    void updateList() {
        // The adapter is attached only the first time; after that the change notification alone
        // refreshes the rows.
        if (listView.getAdapter() == null) {
            listView.setAdapter(followListAdapter);
        }
        followListAdapter.notifyDataSetChanged();
    }

    List<FollowUser> initList() {
        // The field must exist before requestCheckFollows appends to it. The returned list holds
        // new wrappers whose follow state is not set yet.
        if (followUsers == null) {
            followUsers = new ArrayList<FollowUser>();
        }
        List<FollowUser> newList = new ArrayList<FollowUser>();
        for (User user : recommendUser) {
            FollowUser followUser = new FollowUser();
            followUser.setUser(user);
            newList.add(followUser);
        }
        return newList;
    }


    @Click
    void closeImageView() {
        finish();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    protected void onDestroy() {
        if (centralRepository != null) {
            GZLog.d("Remove recommendUsers");
            centralRepository.setRecommendUsers(null);
        }
        super.onDestroy();
    }

    @Click
    void followAllButton() {
        requestBulkFollows();
    }

    @Background
    void requestBulkFollows() {
        showSpinner();
        // Sends the id of every recommended user in one request, including any already shown as
        // followed.
        List<Long> params = getUserIds();
        String paramArraystr = PhotopingUtil.generateLongArrayParam(params);
        Response response = profileRestClient.bulkFollows(paramArraystr);
        // A null response means the error handler consumed a failure, so the screen stays open. On
        // success the spinner closes about 1000 ms after its call and the screen finishes about
        // 1200 ms after, so the dialog goes first.
        if (response != null) {
            afterBulkFollows();
        }
        dismissSpinner();
    }

    @UiThread(delay = 1200)
    void afterBulkFollows() {
        finish();
    }

    List<Long> getUserIds() {
        List<Long> userIds = new ArrayList<Long>();
        for (User user : recommendUser) {
            userIds.add(user.getId());
        }
        return userIds;
    }

    /*
    친구 추천 목록에서 팔로우된 상태 체크
     */
    @Background
    void requestCheckFollows(List<FollowUser> followUsers) {
        // The ids come from recommendUser in the same order initList built the wrappers in, so the
        // i-th follow entry in the response goes to the i-th row.
        List<Long> userIds = getUserIds();
        String paramArraystr = PhotopingUtil.generateLongArrayParam(userIds);
        Response response = profileRestClient.checkFollows(paramArraystr);
        if (response != null && response.getFollows() != null) {
            for (int i = 0; i < response.getFollows().size(); i++) {
                followUsers.get(i).setFollow(response.getFollows().get(i));
            }
            // Rows reach the field only when the response carries follow data; otherwise
            // initAdapter still runs and the list shows empty.
            this.followUsers.addAll(followUsers);
        }
        initAdapter();
    }

    @Background(id = "requestFollow")
    public void requestFollow(FollowUser user, ImageButton button) {
        profileRestClient.follow(user.getUser().getId());
        // Records the new status on the row's follow entry, which the adapter reads when it
        // redraws the row.
        user.getFollow().setStatus("following");
        changeFollowedImage(button);
    }

    @Background(id = "requestUnFollow")
    public void requestUnFollow(FollowUser user, ImageButton button) {
        profileRestClient.unFollow(user.getUser().getId());
        user.getFollow().setStatus("nonfollowing");
        changeUnFollowedImage(button);
    }

    @UiThread
    public void changeFollowedImage(ImageButton button) {
        button.setImageResource(R.drawable.btn_follow);
        // The tag records which drawable is shown; FollowListAdapter reads it on the next tap and
        // then sends an unfollow.
        button.setTag(R.drawable.btn_follow);
    }

    @UiThread
    public void changeUnFollowedImage(ImageButton button) {
        button.setImageResource(R.drawable.btn_unfollow);
        button.setTag(R.drawable.btn_unfollow);
    }

    @UiThread
    protected void showSpinner() {
        if (progress == null) {
            progress = new ProgressDialog(this);
            progress.setOwnerActivity(this);
            progress.setCancelable(false);
            progress.setMessage(getString(R.string.spinner_waiting));
        }
        if (progress != null && !progress.isShowing()) {
            GZLog.d("progress showing");
            try {
                // show throws BadTokenException when the activity's window is no longer valid;
                // that case is ignored and no dialog appears.
                progress.show();
            } catch (WindowManager.BadTokenException e) {
            }
        }
    }

    @UiThread(delay = 1000)
    protected void dismissSpinner() {
        GZLog.d("progress dismiss called");
        if (progress != null && progress.isShowing()) {
            try {
                progress.dismiss();
            } catch (Exception e) {
            }
        }
    }
}
