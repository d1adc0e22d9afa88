/*
 * Runs an ORMLite prepared query on Android and feeds the raw cursor it produces to a
 * cursor-backed RecyclerView adapter. Each row is turned back into a model object with the same
 * prepared query and then handed to subclass hooks: createView builds a typed view, bindView fills
 * it and getItemViewType(ModelType) chooses its type. View types are cached per position, and
 * updateCursor empties that cache when it swaps in fresh query results.
 */
package nl.obrorex.codex.adapters.recyclerview;

import android.database.Cursor;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import com.j256.ormlite.android.AndroidDatabaseResults;
import com.j256.ormlite.dao.CloseableIterator;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.PreparedQuery;

import java.sql.SQLException;
import java.util.HashMap;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public abstract class OrmliteAdapter<ModelType, ViewType extends View> extends CursorAdapter<OrmliteAdapter<ModelType, ViewType>.ViewHolder> {
    private static final Logger sLogger = LoggerFactory.getLogger(OrmliteAdapter.class);
    private final Dao<ModelType, ?> mDao;
    private PreparedQuery<ModelType> mPreparedQuery;
    /**
     * Maps a position to its view type and is valid only for the current cursor, so updateCursor
     * clears it.
     */
    private Map<Integer, Integer> mViewTypeCache = new HashMap<Integer, Integer>();

    public OrmliteAdapter(Dao<ModelType, ?> dao, PreparedQuery<ModelType> preparedQuery) throws SQLException {
        // The cast to AndroidDatabaseResults requires the DAO to run on the Android database
        // backend, and only its raw Cursor is passed up.
        super(((AndroidDatabaseResults) dao.iterator(preparedQuery).getRawResults()).getRawCursor());

        mDao = dao;
        mPreparedQuery = preparedQuery;
    }

    @Override
    public void onBindViewHolderCursor(final ViewHolder holder, final Cursor cursor, final int viewType) {
        try {
            // mapRow reads whichever row the cursor currently sits on. On a SQLException the error
            // is logged and the holder is left unbound.
            final ModelType item = mPreparedQuery.mapRow(new AndroidDatabaseResults(cursor, null));
            bindView(holder, item, viewType);
        } catch (SQLException e) {
            sLogger.error("failed to parse {}: {}", mDao.getDataClass().getName(), e);

            e.printStackTrace();
        }
    }

    @Override
    public ViewHolder onCreateViewHolder(final ViewGroup parent, final int viewType) {
        final ViewType view = createView(parent, viewType);

        return new ViewHolder(view);
    }

    protected abstract void bindView(ViewHolder holder, ModelType item, int viewType);

    protected abstract ViewType createView(ViewGroup parent, final int viewType);

    /**
     * Re-runs the stored query and swaps in the new cursor. The cache is cleared first so no type
     * from the old rows survives. On a SQLException the error is only printed and changeCursor is
     * not reached.
     */
    public void updateCursor() {
        try {
            mViewTypeCache.clear();
            final CloseableIterator<ModelType> iterator = mDao.iterator(mPreparedQuery);
            final AndroidDatabaseResults results = (AndroidDatabaseResults) iterator.getRawResults();
            final Cursor cursor = results.getRawCursor();

            changeCursor(cursor);
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    @Override
    public int getItemViewType(final int position) {
        int view_type;

        final Integer value = mViewTypeCache.get(position);
        if (value != null) {
            view_type = value;
        } else {
            final Cursor cursor = getCursor();
            if (cursor == null)
                throw new IllegalStateException("cursor returned null");

            // The row is read from the cursor's current position, so the cursor must sit on the
            // requested row before mapping.
            cursor.moveToPosition(position);
            view_type = getItemViewType(cursor);
            mViewTypeCache.put(position, view_type);
        }

        return view_type;
    }

    private int getItemViewType(final Cursor cursor) {
        int view_type;

        try {
            final ModelType item = mPreparedQuery.mapRow(new AndroidDatabaseResults(cursor, null));
            view_type = getItemViewType(item);
        } catch (SQLException e) {
            sLogger.error("failed to parse {}, this will crash the ListView: {}", mDao.getDataClass().getName(), e);

            e.printStackTrace();

            // If the row cannot be mapped, the type falls back to the parent class's answer for
            // this position.
            view_type = super.getItemViewType(cursor.getPosition());
        }

        return view_type;
    }

    /**
     * By default every row gets type 0; override this to use several layouts.
     */
    protected int getItemViewType(final ModelType item) {
        return 0;
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        private final ViewType mView;

        public ViewHolder(final ViewType view) {
            super(view);

            mView = view;
        }

        /**
         * Gives typed access to the row view, so bindView needs no cast.
         */
        public ViewType getView() {
            return mView;
        }
    }
}
