/*
 * Wraps a staggered grid in the pull-to-refresh container so the grid can be pulled down to
 * trigger a refresh. The container base class calls createRefreshableView to build the inner grid
 * and asks getPullToRefreshScrollDirection which way the pull gesture runs.
 */
package kr.cysavik.photoping.android.widget;

import android.content.Context;
import android.util.AttributeSet;

import com.etsy.android.grid.StaggeredGridView;
import com.handmark.pulltorefresh.library.PullToRefreshAdapterViewBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.Mode;
import com.handmark.pulltorefresh.library.PullToRefreshBase.Orientation;
import com.handmark.pulltorefresh.library.internal.LoadingLayout;

public class PullToRefreshStaggeredGridView extends PullToRefreshAdapterViewBase<StaggeredGridView> {

    public PullToRefreshStaggeredGridView(Context context) {
        super(context);
    }

    public PullToRefreshStaggeredGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PullToRefreshStaggeredGridView(Context context, Mode mode) {
        super(context, mode);
    }

    public PullToRefreshStaggeredGridView(Context context, Mode mode, Class<? extends LoadingLayout> loadingLayoutClass) {
        super(context, mode);
    }

    @Override
    public Orientation getPullToRefreshScrollDirection() {
        // The pull gesture and its loading indicator follow the grid's vertical scrolling.
        return Orientation.VERTICAL;
    }

    @Override
    protected StaggeredGridView createRefreshableView(Context context, AttributeSet attrs) {
        // The layout attributes given to this container are passed to the inner grid, so grid
        // settings written in XML apply to it.
        StaggeredGridView gridView = new StaggeredGridView(context, attrs);
        // The inner grid gets its own id, so its saved state does not clash with this view's.
        gridView.setId(com.handmark.pulltorefresh.library.R.id.gridview);
        return gridView;
    }
}
