/*
 * Wraps a swipeable list in the pull-to-refresh container so the list can be pulled down to
 * trigger a refresh. The base class builds the inner list through createRefreshableView and reads
 * the pull direction from getPullToRefreshScrollDirection.
 */
package kr.cysavik.photoping.android.widget;

import android.content.Context;
import android.util.AttributeSet;

import com.fortysevendeg.swipelistview.SwipeListView;
import com.handmark.pulltorefresh.library.PullToRefreshAdapterViewBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.Mode;
import com.handmark.pulltorefresh.library.PullToRefreshBase.Orientation;
import com.handmark.pulltorefresh.library.internal.LoadingLayout;

public class PullToRefreshSwipeListView extends PullToRefreshAdapterViewBase<SwipeListView> {

    public PullToRefreshSwipeListView(Context context) {
        super(context);
    }

    public PullToRefreshSwipeListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PullToRefreshSwipeListView(Context context, Mode mode) {
        super(context, mode);
    }

    public PullToRefreshSwipeListView(Context context, Mode mode, Class<? extends LoadingLayout> loadingLayoutClass) {
        super(context, mode);
    }

    @Override
    public Orientation getPullToRefreshScrollDirection() {
        // A vertical pull matches the list's vertical scrolling.
        return Orientation.VERTICAL;
    }

    @Override
    protected SwipeListView createRefreshableView(Context context, AttributeSet attrs) {
        // The container's attributes go straight to the list, so list settings declared in XML
        // reach it.
        return new SwipeListView(context, attrs);
    }
}
