package kr.cysavik.photoping.android.widget;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.database.DataSetObserver;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.BaseAdapter;

import java.util.List;

import kr.cysavik.photoping.android.CentralRepository;
import kr.cysavik.photoping.android.CentralRepository_;
import kr.cysavik.photoping.android.R;

/**
 * Adapter over a list of T. Subclasses inflate their rows with inflater and return the list's
 * footer (the view holding the progress_bar) from getFooterView, or null when there is none.
 * The list is shared with the owning screen: clear empties that same list.
 */
public abstract class GenericBaseAdapter<T> extends BaseAdapter {

    /**
     * Rows the server sends per page unless a caller says otherwise (the count=50 every list
     * request asks for).
     */
    private static final int DEFAULT_PAGE_SIZE = 50;

    protected LayoutInflater inflater;
    protected CentralRepository centralRepository;
    protected List<T> list;

    /**
     * The list size when the last page was requested. The next page is wanted only when the page
     * that came back since then was a full one.
     */
    private int requestedSize;

    /**
     * The list size when the views showing this adapter were last told of a change: the screens
     * add a page to the list off the main thread, or set it, and notify afterwards, and a view
     * must not see the new rows before.
     */
    private int count;
    private int observers;

    public GenericBaseAdapter(LayoutInflater inflater) {
        this.inflater = inflater;
        this.centralRepository = CentralRepository_.getInstance_(inflater.getContext());
    }

    public GenericBaseAdapter(LayoutInflater inflater, List<T> list) {
        this(inflater);
        setList(list);
    }

    @Override
    public int getCount() {
        return count;
    }

    @Override
    public void notifyDataSetChanged() {
        count = list == null ? 0 : list.size();
        super.notifyDataSetChanged();
    }

    @Override
    public T getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    public List<T> getList() {
        return list;
    }

    public void setList(List<T> list) {
        this.list = list;
        if (observers == 0) {
            count = list == null ? 0 : list.size();
        }
    }

    @Override
    public void registerDataSetObserver(DataSetObserver observer) {
        count = list == null ? 0 : list.size();
        observers++;
        super.registerDataSetObserver(observer);
    }

    @Override
    public void unregisterDataSetObserver(DataSetObserver observer) {
        observers--;
        super.unregisterDataSetObserver(observer);
    }

    /**
     * Empties the list (the caller's own list object) and starts paging over.
     */
    public void clear() {
        if (list != null) {
            list.clear();
        }
        requestedSize = 0;
        notifyDataSetChanged();
    }

    /**
     * The footer view of the list this adapter feeds, or null.
     */
    protected View getFooterView() {
        return null;
    }

    /**
     * The activity the rows are inflated in, or null when the inflater belongs to none.
     */
    public Activity getActivity() {
        Context context = inflater.getContext();
        while (!(context instanceof Activity) && context instanceof ContextWrapper) {
            context = ((ContextWrapper) context).getBaseContext();
        }
        return context instanceof Activity ? (Activity) context : null;
    }

    public void hideProgressBar() {
        setProgressBarVisibility(View.GONE);
    }

    public boolean isNeededRequestMore(boolean showProgressBar) {
        return isNeededRequestMore(showProgressBar, DEFAULT_PAGE_SIZE);
    }

    /**
     * Called when the last row is bound. Another page is wanted only while the last page was a
     * full one: fewer than pageSize rows in all, or fewer than pageSize rows added since the
     * previous request, means the server has no more (with 50: 50 then 100 rows ask again, 120
     * stops). A list that shrank (cleared, refreshed) starts over. When true is returned the
     * progress bar shows if showProgressBar; when false it is hidden.
     */
    public boolean isNeededRequestMore(boolean showProgressBar, int pageSize) {
        int size = list == null ? 0 : list.size();
        if (size < requestedSize) {
            requestedSize = 0;
        }
        if (size < pageSize || size - requestedSize < pageSize) {
            hideProgressBar();
            return false;
        }
        requestedSize = size;
        setProgressBarVisibility(showProgressBar ? View.VISIBLE : View.GONE);
        return true;
    }

    private void setProgressBarVisibility(int visibility) {
        View footer = getFooterView();
        View progressBar = footer == null ? null : footer.findViewById(R.id.progress_bar);
        if (progressBar != null) {
            progressBar.setVisibility(visibility);
        }
    }
}
