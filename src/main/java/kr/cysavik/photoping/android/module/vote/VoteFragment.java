/*
 * Shows one vote group as a pull-to-refresh staggered grid of its items, with a header built from
 * the group. Once the views exist, a background call checks that the group still exists. It then
 * either shows an error popup that backs out, or sets up the list, the pull refresh and the action
 * bar on the UI thread. Item fetches run in the background, merge into a new list under a lock,
 * and pass to updateList, which rebuilds the header and footer and rebinds the adapter. The edit
 * screen reports back under request 1013 to refresh the header or leave.
 */
package kr.cysavik.photoping.android.module.vote;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;

import com.etsy.android.grid.StaggeredGridView;
import com.handmark.pulltorefresh.library.PullToRefreshBase;

import java.util.ArrayList;
import java.util.List;

import kr.cysavik.photoping.android.handler.CommonRestErrorHandler;
import kr.cysavik.photoping.android.model.IdolGroup;
import kr.cysavik.photoping.android.model.Item;
import kr.cysavik.photoping.android.model.Response;
import kr.cysavik.photoping.android.module.BaseFragment;
import kr.cysavik.photoping.android.module.BaseFragment.ExecuteListener;
import kr.cysavik.photoping.android.module.idol.IdolRestClient;
import kr.cysavik.photoping.android.module.popup.LoginPopupActivity_;
import kr.cysavik.photoping.android.module.popup.MessagePopupActivity_;
import kr.cysavik.photoping.android.module.post.YoutubePostSelectActivity_;
import kr.cysavik.photoping.android.util.GZLog;
import kr.cysavik.photoping.android.util.PhotopingUtil;
import kr.cysavik.photoping.android.widget.PullToRefreshStaggeredGridView;

import org.androidannotations.annotations.AfterInject;
import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.FragmentArg;
import org.androidannotations.annotations.OnActivityResult;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.ViewById;
import org.androidannotations.annotations.rest.RestService;

@EFragment(2130903189)
public class VoteFragment extends BaseFragment {

    /**
     * The group being shown. updateHeader replaces it with the server's copy, so later requests
     * and edits use the refreshed values.
     */
    @FragmentArg
    IdolGroup vote;
    @ViewById
    PullToRefreshStaggeredGridView pullToRefreshStaggeredGridView;
    VoteAdapter voteAdapter;

    @RestService
    IdolRestClient groupRestClient;

    /**
     * Rebuilt on every updateList; VoteAdapter returns this same instance from getFooterView.
     */
    View footer;
    private VoteHeaderLinearLayout header;

    /**
     * Always replaced by a new ArrayList and never changed in place. This keeps the cast in
     * VoteAdapter valid, and updateList hands the newest list to the adapter.
     */
    List<Item> items;

    @AfterInject
    void afterInject() {
        // The list is created only when missing; initView loads it afresh each time the view is
        // made, since an entry may have been added meanwhile.
        if (items == null) {
            items = new ArrayList<Item>();
        }
        // set default error handler
        groupRestClient.setRestErrorHandler(CommonRestErrorHandler.getInstance(getActivity()));
    }

    @AfterViews
    void init() {
        initGnb();
        // Runs in the background; initView follows only once the group has been confirmed.
        requestCheckVote();
    }

    void initGnb() {
        getRootFragmentActivity().titleGlobalNavi(getString(2131230955));
        getRootFragmentActivity().showQuestionButton(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MessagePopupActivity_.intent(getActivity())
                        .message(getString(2131231664)).start();
            }
        });
    }

    @UiThread
    void initView() {
        // The adapter is emptied before the fetch; requestGetItems then merges the new page into
        // items.
        if (voteAdapter != null)
            voteAdapter.clear();
        requestGetItems();

        initPulltoRefresh();

        setActionBar();
    }

    void setActionBar() {
        // 사진 추가
                // postItem
                getRootFragmentActivity().changeToVoteAddImageButton(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (centralRepository.isLoggedIn()) {
                            // A logged-in user must pass the email check before the post screen
                            // opens in mode 4 for this group; anyone else gets the login popup.
                            requestCheckEmailVerified(new ExecuteListener() {
                                @Override
                                public void execute() {
                                    YoutubePostSelectActivity_.intent(getActivity())
                                            .mode(4)
                                            .postInformationMessage(getString(2131231357))
                                            .groupId(vote.getId())
                                            .start();
                                }
                            });
                        } else {
                            LoginPopupActivity_.intent(getActivity()).start();

                        }
                    }
                });
        // Only the group's writer gets the edit button. It opens PostVoteActivity_ with the
        // current vote and expects a result under request 1013.
        if (centralRepository.isMe(vote.getWriter().getId())) {
            // 수정버튼
            getRootFragmentActivity().editModeGlobalNavi(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(getActivity(), PostVoteActivity_.class);
                    intent.putExtra("vote", vote);
                    startActivityForResult(intent, 1013);
                }
            }, false);
        }
    }

    void initPulltoRefresh() {
        pullToRefreshStaggeredGridView
                .setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<StaggeredGridView>() {

                    @Override
                    public void onRefresh(PullToRefreshBase<StaggeredGridView> refreshView) {
                        // A pull reloads the items and also reloads the group so the header shows
                        // current values.
                        if (voteAdapter != null)
                            voteAdapter.clear();
                        requestGetItems();
                        // update header
                        requestGetVote();
                    }

                });
    }

    @Background
    void requestCheckVote() {
        GZLog.d("vote id : %d", vote.getId());
        Response response = groupRestClient.getIdolGroup(vote.getId());
        // A null response and a response without a group are handled alike: the list is never set
        // up, and the popup's button backs out of the screen.
        if (response == null || response.getIdolGroup() == null) {
            showErrorPopup();
        } else {
            initView();
        }
    }

    @UiThread
    void showErrorPopup() {
        PhotopingUtil.showDialogConfirmOnlyPopup(getString(2131231097),
                getActivity(), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        getActivity().onBackPressed();
                    }
                }
        );
    }

    @Background
    void requestGetVote() {
        Response response = groupRestClient.getIdolGroup(vote.getId());
        // A failed reload is ignored, and the existing header stays.
        if (response != null && response.getIdolGroup() != null) {
            updateHeader(response.getIdolGroup());
        }

    }

    @UiThread
    void updateHeader(IdolGroup vote) {
        // Replacing the field makes later item requests and the edit intent use the refreshed
        // group.
        this.vote = vote;
        header.setVote(vote);
        header.updateHeader();
    }

    @Background(id = "requestGetItems")
    void requestGetItems() {
        // The spinner appears only while the list is empty, so refreshes over existing items don't
        // show it; updateList dismisses it.
        if (items.size() == 0)
            showSpinner();
        // default 50
        Response response = groupRestClient.getGroupItems(vote.getId(), 50);
        if (response != null) {
            // The view is made more than once on return, so a page may come twice: it replaces
            // its copies (an item equals its copy).
            synchronized (this) {
                // Worked example: items A,B,C and a response of B,C,D become A,B,C,D, with B and C
                // now the response's copies at the end. The list is built off to the side and
                // swapped in whole, so readers never see a half-merged list.
                List<Item> updated = new ArrayList<Item>(items);
                updated.removeAll(response.getItems());
                updated.addAll(response.getItems());
                items = updated;
            }
        }
        // Runs even when the response is null, so the spinner and the pull indicator still stop.
        updateList();

    }

    @UiThread
    void updateList() {
        // If this fragment is not availible according to fragmentstack's
        // state,
        // return to follow fragmentstack's rule
        if (isNotAvailable())
            return;
        // The adapter is created once; later calls only give it the newest list.
        if (voteAdapter == null) {
            voteAdapter = new VoteAdapter(this, inflater, items);
        }
        voteAdapter.setList(items);

        StaggeredGridView actualListView = pullToRefreshStaggeredGridView.getRefreshableView();
        // The old header and footer are removed before new ones are added, so repeated updates
        // don't stack them. The new header is built from the current vote.
        actualListView.removeHeaderView(header);
        actualListView.removeFooterView(footer);
        header = VoteHeaderLinearLayout_.build(getActivity(), vote, getFragmentStackManager());
        footer = getFooterView(inflater);
        actualListView.addHeaderView(header);
        actualListView.addFooterView(footer);
        // The adapter is set again after the header and footer change, and then notified of the
        // new data.
        pullToRefreshStaggeredGridView.setAdapter(voteAdapter);

        voteAdapter.notifyDataSetChanged();
        // Ends the pull indicator and dismisses the spinner that requestGetItems started.
        pullToRefreshStaggeredGridView.onRefreshComplete();
        dismissSpinner();
    }

    @OnActivityResult(1013)
    void voteModifyAndDeleteResult(int resultCode, Intent data) {
        // A cancelled result, or one without data, changes nothing.
        if (resultCode != Activity.RESULT_OK || data == null)
            return;
        boolean modifyResult = data.getBooleanExtra("modify", false);
        // Modify is checked first, and the delete flag is read only when modify is false; a delete
        // leaves this screen.
        if (modifyResult) {
            requestGetVote();
        } else {
            boolean deleteResult = data.getBooleanExtra("delete", false);
            if (deleteResult)
                getActivity().onBackPressed();
        }
    }
}
