package nl.obrorex.codex.fragments.support;

import android.os.Bundle;
import android.support.v4.app.ListFragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import nl.obrorex.codex.R;
import nl.obrorex.codex.adapters.adapterview.OrmliteAdapter;

/**
 * List of database rows that the user refreshes by swiping down. The data is also reloaded each
 * time the view is created. Subclasses fetch the data in {@link #reloadDataInternal()} and report
 * the end with {@link #setReloadDataFinished(boolean)}; the rows are then queried again.
 */
public abstract class SwipeRefreshListFragment<ModelType> extends ListFragment implements SwipeRefreshLayout.OnRefreshListener {
    private SwipeRefreshLayout mSwipeRefreshLayout;
    private OrmliteAdapter<ModelType> mAdapter;

    /**
     * Called when the view is created; may return null when the query fails.
     */
    protected abstract OrmliteAdapter<ModelType> createAdapter();

    /**
     * Fetches the data into the database, then calls {@link #setReloadDataFinished(boolean)}.
     */
    protected abstract void reloadDataInternal();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View view = inflater.inflate(R.layout.codex_fragment_swipe_refresh_list, container, false);
        mSwipeRefreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.swiperefreshlayout);
        mSwipeRefreshLayout.setOnRefreshListener(this);
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        mAdapter = createAdapter();
        setListAdapter(mAdapter);
        reloadData();
    }

    @Override
    public void onDestroyView() {
        // Closes the adapter's cursor.
        if (mAdapter != null) {
            mAdapter.changeCursor(null);
        }
        super.onDestroyView();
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
        if (success && mAdapter != null) {
            mAdapter.updateCursor();
        }
    }
}
