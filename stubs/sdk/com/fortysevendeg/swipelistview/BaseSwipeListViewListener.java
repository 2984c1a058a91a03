package com.fortysevendeg.swipelistview;

import android.view.View;

/**
 * Stand-in for SwipeListView's BaseSwipeListViewListener, in the form the project's code uses:
 * each callback gets the row's front view first, then the list position and whether the row was
 * swiped from the right. The methods do nothing; the app overrides those it needs.
 */
public class BaseSwipeListViewListener {

    public void onOpened(View view, int position, boolean fromRight) {
    }

    public void onClosed(View view, int position, boolean fromRight) {
    }

    public void onStartClose(View view, int position, boolean fromRight) {
    }
}
