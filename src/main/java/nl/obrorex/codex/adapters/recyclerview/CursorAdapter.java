package nl.obrorex.codex.adapters.recyclerview;

import android.database.Cursor;
import android.support.v7.widget.RecyclerView;

/**
 * RecyclerView adapter over the rows of a Cursor; subclasses bind a holder to the row the cursor
 * is moved to.
 */
public abstract class CursorAdapter<VH extends RecyclerView.ViewHolder> extends RecyclerView.Adapter<VH> {
    private Cursor mCursor;

    public CursorAdapter(Cursor cursor) {
        mCursor = cursor;
    }

    /**
     * Binds the holder to the row the cursor is positioned on.
     */
    public abstract void onBindViewHolderCursor(VH holder, Cursor cursor, int viewType);

    @Override
    public void onBindViewHolder(VH holder, int position) {
        // The view type is read first: looking it up may move the cursor.
        final int view_type = getItemViewType(position);
        if (!mCursor.moveToPosition(position)) {
            throw new IllegalStateException("cannot move cursor to position " + position);
        }
        onBindViewHolderCursor(holder, mCursor, view_type);
    }

    @Override
    public int getItemCount() {
        return mCursor == null ? 0 : mCursor.getCount();
    }

    public Cursor getCursor() {
        return mCursor;
    }

    /**
     * Shows the rows of the new cursor and closes the old one.
     */
    public void changeCursor(Cursor cursor) {
        if (cursor == mCursor) {
            return;
        }
        final Cursor old_cursor = mCursor;
        mCursor = cursor;
        notifyDataSetChanged();
        if (old_cursor != null) {
            old_cursor.close();
        }
    }
}
