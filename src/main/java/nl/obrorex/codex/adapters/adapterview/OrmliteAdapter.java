package nl.obrorex.codex.adapters.adapterview;

import android.content.Context;
import android.database.Cursor;
import android.support.v4.widget.CursorAdapter;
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

/**
 * Extension to the default Android {@link CursorAdapter} that deserializes the
 * cursor to ORMLite database objects.
 * <p>
 * A subclass of this adapter only needs to override the methods
 * {@link #bindView(View, Context, Object)} and
 * {@link #newView(Context, Object, ViewGroup)} which operate on a ModelType
 * instead of a Cursor.
 * <p>
 * You must reimplement {@link #getItemViewType(Object)} instead of
 * {@link #getItemViewType(int)} if you're going to override that method.
 * 
 * @param <ModelType> the ORMLite model class
 */
public abstract class OrmliteAdapter<ModelType> extends CursorAdapter {
	private static final Logger sLogger = LoggerFactory.getLogger(OrmliteAdapter.class);

	private PreparedQuery<ModelType> mPreparedQuery;
	private final Dao<ModelType, ?> mDao;
	/**
	 * View types cached by list position; they describe the current cursor and must be cleared
	 * whenever it changes.
	 */
	private Map<Integer, Integer> mViewTypeCache = new HashMap<Integer, Integer>();
	
	public OrmliteAdapter(Context context, Dao<ModelType, ?> dao, PreparedQuery<ModelType> preparedQuery) throws SQLException {
		// The query runs once here; passing false turns off CursorAdapter's auto-requery, so
		// updateCursor is the way to refresh.
		super(context, ((AndroidDatabaseResults)dao.iterator(preparedQuery).getRawResults()).getRawCursor(), false);
		
		mPreparedQuery = preparedQuery;
		mDao = dao;
	}
	
	public void updateCursor() {
		try {
			// Cleared before the new cursor arrives, because cached types belong to the old rows.
			mViewTypeCache.clear();
			CloseableIterator<ModelType> iterator = mDao.iterator(mPreparedQuery);
			AndroidDatabaseResults database_results = (AndroidDatabaseResults)iterator.getRawResults();
			Cursor cursor = database_results.getRawCursor();
			// changeCursor also closes the previous cursor.
			this.changeCursor(cursor);
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}
	
	@Override
	public void bindView(View view, Context context, Cursor cursor) {
		try {						
			// Maps the row the cursor is currently positioned on.
			ModelType item = mPreparedQuery.mapRow(new AndroidDatabaseResults(cursor, null));
			bindView(view, context, item);
		} catch (SQLException e) {
			sLogger.error("failed to parse {}: ", mDao.getDataClass().getName(), e);
			e.printStackTrace();
		}
	}
	
	/**
	 * You should use {@link #getItemViewType(Object)} to override this
	 * method.
	 */
	@Override
	public int getItemViewType(int position) {
		Integer result = mViewTypeCache.get(position);
		
		if (result == null) {
			// CursorAdapter returns the cursor moved to this position.
			Cursor cursor = (Cursor)this.getItem(position);
			
			if (cursor == null) {
				throw new IllegalStateException("cursor returned null");
			}
			
			result = getItemViewType(cursor, position);
			mViewTypeCache.put(position, result);
		}
		
		return result;
	}
	
	private int getItemViewType(Cursor cursor, int position) {
		int result;

		try {						
			ModelType item = mPreparedQuery.mapRow(new AndroidDatabaseResults(cursor, null));
			result = getItemViewType(item);
		} catch (SQLException e) {
			sLogger.error("failed to parse {}, this will crash the ListView", mDao.getDataClass().getName());
			e.printStackTrace();
			// If parsing fails, CursorAdapter's default type is used in place of the subclass's.
			result = super.getItemViewType(cursor.getPosition());
		}

		return result;
	}
	
	/**
	 * Overrides must return values below getViewTypeCount.
	 */
	protected int getItemViewType(ModelType item) {
		return 0;
	}

	@Override
	public final View newView(Context context, Cursor cursor, ViewGroup parent) {
		View result;

		try {						
			ModelType item = mPreparedQuery.mapRow(new AndroidDatabaseResults(cursor, null));
			result = newView(context, item, parent);
			
			if (result == null) {
				// A NullPointerException is not caught below, so a null view from the subclass
				// propagates to the caller.
				throw new NullPointerException("view returned by newView was null");
			}
		} catch (SQLException e) {
			sLogger.error("failed to parse {}, this will crash the ListView: {}", mDao.getDataClass().getName(), e);
			e.printStackTrace();
			result = null;
		}

		return result;
	}

	/**
	 * Bind the view to the model.
	 */
	public abstract void bindView(View view, Context context, ModelType item);
	
	/**
	 * @return the new view.
	 * @see android.widget.Adapter#getView(int, View, ViewGroup)
	 */
	protected abstract View newView(Context context, ModelType item, ViewGroup parent);
}
