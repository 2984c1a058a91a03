/*
 * Shows a pull-to-refresh staggered grid of notices fetched from the server in batches of up to
 * 50. After injection, the notice list and the REST error handler are prepared. Once the views
 * exist, init sets up the action bar, the refresh listener and the footer, then starts a
 * background load with a spinner. requestGetNotices appends results to the shared notices list off
 * the UI thread and hands over to initAdapter on the UI thread, which binds the list to
 * NoticeAdapter, refreshes the grid and ends any refresh gesture. A pull-to-refresh, or drawing
 * the last row, starts a further load without the spinner.
 */
package kr.cysavik.photoping.android.module.notice;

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
import kr.cysavik.photoping.android.model.Notice;
import kr.cysavik.photoping.android.model.Response;
import kr.cysavik.photoping.android.module.BaseFragmentActivity;
import kr.cysavik.photoping.android.module.web.WebActivity_;
import kr.cysavik.photoping.android.util.TimeUtils;
import kr.cysavik.photoping.android.widget.GenericBaseAdapter;
import kr.cysavik.photoping.android.widget.PullToRefreshStaggeredGridView;

import org.androidannotations.annotations.AfterInject;
import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.ViewById;
import org.androidannotations.annotations.rest.RestService;

/**
 * 공지사항
 */
@EActivity(R.layout.activity_notice)
public class NoticeActivity extends BaseFragmentActivity {
    /**
     * Assigned by the subclass before afterInject runs, so it is ready when the error handler is
     * attached.
     */
    @RestService
    NoticeRestClient noticeRestClient;
    @ViewById
    PullToRefreshStaggeredGridView noticeListPullToRefreshStaggeredGridView;
    /**
     * Created lazily on the first initAdapter call, so it stays null until the first load returns;
     * every caller null-checks it.
     */
    NoticeAdapter noticeAdapter;
    /**
     * Shared with the adapter and switched by updateView; it is null until initHeaderAndFooter
     * inflates it.
     */
    View footerView;
    /**
     * Created in afterInject; each load appends to it from a background thread while the adapter
     * reads it on the UI thread.
     */
    List<Notice> notices;

    /**
     * Runs before any view exists; with the common error handler set, a failed request returns
     * null instead of throwing.
     */
    @AfterInject
    void afterInject() {
        noticeRestClient.setRestErrorHandler(CommonRestErrorHandler_.getInstance(this));
        notices = new ArrayList<Notice>();
    }

    /**
     * initHeaderAndFooter runs before the load starts, so updateView has a footer to switch once
     * results arrive.
     */
    @AfterViews
    void init() {
        initGnb();
        initPullToRefresh();
        initHeaderAndFooter();
        initData();

        requestGetNotices(true);
    }

    void initGnb() {
        actionBarFragment.changeTitleForActivity(getString(R.string.notice));
        visibleCancelButton(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }


    void initPullToRefresh() {

        noticeListPullToRefreshStaggeredGridView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<StaggeredGridView>() {
            @Override
            public void onRefresh(PullToRefreshBase<StaggeredGridView> refreshView) {
                // The adapter is still null if the first load has not finished; the reload passes
                // false because the pull gesture already shows its own indicator.
                if (noticeAdapter != null) {
                    noticeAdapter.clear();
                }
                requestGetNotices(false);
            }
        });
    }

    void initHeaderAndFooter() {
        StaggeredGridView staggeredGridView = noticeListPullToRefreshStaggeredGridView.getRefreshableView();

        // 푸터
        staggeredGridView.removeFooterView(footerView);
        // The old footer is removed first so that a repeated call does not stack a second footer;
        // on the first call footerView is still null.
        footerView = getFooterView(inflater);
        staggeredGridView.addFooterView(footerView);
    }

    void initData() {
        // On the first init the adapter does not exist yet, so nothing is cleared.
        if (notices != null && noticeAdapter != null) {
            noticeAdapter.clear();
        }

    }

    /**
     * Runs on a background thread; only the first load passes true, while refresh and load-more
     * pass false.
     */
    @Background
    void requestGetNotices(boolean isShowingSpinner) {
        if (isShowingSpinner) {
            showSpinner();
        }

        // Blocking request for up to 50 notices; a failed request yields null because the error
        // handler is installed, so nothing is appended.
        Response response = noticeRestClient.getNotices(50);

        if (response != null && response.getNotices() != null) {
            notices.addAll(response.getNotices());
        }

        // Called even when no spinner was shown.
        dismissSpinner();

        // Runs even when nothing was added, so the footer state and the refresh indicator are
        // still updated.
        initAdapter();
    }

    @UiThread
    void initAdapter() {
        if (!isNotAvailable()) {
            // The adapter is built once and reused; each load passes it the shared notices list
            // again.
            if (noticeAdapter == null) {
                noticeAdapter = new NoticeAdapter(this, inflater);
            }
            noticeAdapter.setList(notices);

            updateView();
            refreshComplete();
        }
    }

    @UiThread
    void updateView() {
        // Attaches the adapter only the first time; later loads just notify it.
        if (noticeListPullToRefreshStaggeredGridView.getRefreshableView().getAdapter() == null) {
            noticeListPullToRefreshStaggeredGridView.setAdapter(noticeAdapter);
        }

        if (noticeAdapter != null) {
            noticeAdapter.notifyDataSetChanged();
        }

        // An empty list, for example a first load that returned no notices, shows the footer's end
        // content; any other result hides it.
        if (notices != null && notices.size() == 0) {
            showEndContent(footerView);
        } else {
            hideEndContent(footerView);
        }
    }

    @UiThread
    void refreshComplete() {
        noticeListPullToRefreshStaggeredGridView.onRefreshComplete();
    }


    class NoticeAdapter extends GenericBaseAdapter<Notice> {
        /**
         * Back reference used to reach the footer, the shared notices list and the load method.
         */
        final NoticeActivity noticeActivity;


        public NoticeAdapter(NoticeActivity noticeActivity, LayoutInflater inflater) {
            super(inflater);
            this.noticeActivity = noticeActivity;
        }

        @Override
        protected View getFooterView() {
            return noticeActivity.footerView;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Drawing the last notice starts a quiet load when isNeededRequestMore(true) agrees;
            // with 50 notices, position 49 qualifies.
            if (position == noticeActivity.notices.size() - 1 && isNeededRequestMore(true)) {
                noticeActivity.requestGetNotices(false);
            }

            View view = convertView;
            if (view == null) {
                view = inflater.inflate(R.layout.item_notice, parent, false);
            }

            ImageView newIcon = (ImageView) view.findViewById(R.id.newIconImageView);
            TextView noticeTitleTextView = (TextView) view.findViewById(R.id.noticeTitleTextView);
            TextView noticeDateTextView = (TextView) view.findViewById(R.id.noticeDateTextView);

            final Notice notice = getItem(position);

            // 새 글 유무
            if (notice.isNew()) {
                // Visibility is set in both branches because the row view may be recycled from
                // another notice.
                newIcon.setVisibility(View.VISIBLE);
            } else {
                newIcon.setVisibility(View.GONE);
            }

            // 글 제목.
            if (!TextUtils.isEmpty(notice.getTitle())) {
                noticeTitleTextView.setText(notice.getTitle());
            }

            // 작성 일자
            if (notice.getPostTime() != null) {
                noticeDateTextView.setText(TimeUtils.getInstance().getNoticePostTimeFormat(notice.getPostTime()));
            }

            view.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    // Rows without a web URL ignore taps.
                    if (!TextUtils.isEmpty(notice.getWebUrl())) {
                        WebActivity_.intent(getActivity()).url(notice.getWebUrl()).start();
                    }
                }
            });

            return view;
        }
    }
}
