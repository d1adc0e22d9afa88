package nl.obrorex.codex.fragments.support;

import android.os.Bundle;
import android.support.v4.app.ListFragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import nl.obrorex.codex.R;
import nl.obrorex.codex.adapters.adapterview.OrmliteSectionAdapter;

/**
 * List of database rows in sections that the user refreshes by swiping down. The data is also
 * reloaded each time the view is created. Subclasses add the sections in
 * {@link #configureAdapter(OrmliteSectionAdapter)}, fetch data in {@link #reloadDataInternal()}
 * and call {@link #notifyDatabaseChanged()} after changing the database.
 * <p>
 * The layout must hold a ListView with id android:id/list inside the SwipeRefreshLayout.
 */
public abstract class SwipeRefreshSectionListFragment extends ListFragment implements SwipeRefreshLayout.OnRefreshListener {
    private SwipeRefreshLayout mSwipeRefreshLayout;
    private OrmliteSectionAdapter mAdapter;

    protected int getLayoutId() {
        return R.layout.codex_fragment_swipe_refresh_list;
    }

    protected int getSwipeRefreshLayoutId() {
        return R.id.swiperefreshlayout;
    }

    protected abstract int getSectionHeaderLayoutId();

    protected abstract int getSectionHeaderTextViewResourceId();

    /**
     * Adds the sections; called when the view is created, after onCreate.
     */
    protected abstract void configureAdapter(OrmliteSectionAdapter adapter);

    /**
     * Fetches the data into the database, then calls {@link #setReloadDataFinished(boolean)}.
     */
    protected abstract void reloadDataInternal();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View view = inflater.inflate(getLayoutId(), container, false);
        mSwipeRefreshLayout = (SwipeRefreshLayout) view.findViewById(getSwipeRefreshLayoutId());
        mSwipeRefreshLayout.setOnRefreshListener(this);
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        mAdapter = new OrmliteSectionAdapter(getActivity(), getSectionHeaderLayoutId(), getSectionHeaderTextViewResourceId());
        configureAdapter(mAdapter);
        setListAdapter(mAdapter);
        reloadData();
    }

    @Override
    public void onRefresh() {
        reloadDataInternal();
    }

    public void reloadData() {
        mSwipeRefreshLayout.setRefreshing(true);
        reloadDataInternal();
    }

    /**
     * Ends the refresh indicator and, on success, shows the rows now in the database.
     */
    protected void setReloadDataFinished(boolean success) {
        mSwipeRefreshLayout.setRefreshing(false);
        if (success) {
            notifyDatabaseChanged();
        }
    }

    /**
     * Queries every section again.
     */
    protected void notifyDatabaseChanged() {
        if (mAdapter == null || getView() == null) {
            return;
        }
        mAdapter.updateCursors();
        // Set again so the list reads the view type count anew and drops the views it kept for
        // reuse.
        final ListView list_view = getListView();
        final int position = list_view.getFirstVisiblePosition();
        setListAdapter(mAdapter);
        list_view.setSelection(position);
    }
}
