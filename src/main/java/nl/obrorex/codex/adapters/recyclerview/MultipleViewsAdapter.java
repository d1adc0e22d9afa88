/*
 * Shows a fixed array of prebuilt views as RecyclerView rows and leaves out any view whose
 * visibility is GONE. Each visible position is its own view type. onCreateViewHolder maps that
 * type back to an index in the array, picks layout params for the view and wraps the existing view
 * object in a holder. Nothing is inflated or bound here, so a row's content lives entirely in the
 * supplied view.
 */
package nl.obrorex.codex.adapters.recyclerview;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

public class MultipleViewsAdapter extends RecyclerView.Adapter<MultipleViewsAdapter.ViewHolder> {
    private final View[] mViews;
    private final ViewGroup.LayoutParams[] mLayoutParams;

    public MultipleViewsAdapter(View[] views) {
        this(views, null);
    }

    public MultipleViewsAdapter(final View[] views, final ViewGroup.LayoutParams[] lps) {
        mViews = views;

        // With no params given, one default entry is used: full parent width, with the height
        // wrapping the content.
        if (lps == null || lps.length == 0)
            mLayoutParams = new ViewGroup.LayoutParams[]{new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT)};
        else
            mLayoutParams = lps;
    }

    @Override
    public ViewHolder onCreateViewHolder(final ViewGroup parent, final int viewType) {
        final int position = getInternalPosition(viewType);

        final View view = mViews[position];
        final ViewGroup.LayoutParams lp;

        // Params are matched to views by array index, and a shorter array falls back to its first
        // entry, so a single entry serves every view.
        if (mLayoutParams.length > position)
            lp = mLayoutParams[position];
        else
            lp = mLayoutParams[0];

        ViewGroup view_parent = (ViewGroup) view.getParent();

        // A view can have only one parent, so it is detached from any other parent; RecyclerView
        // adds it itself. A view already in this parent is left as is.
        if (view_parent != null && !view_parent.equals(parent)) {
            view_parent.removeView(view);
            view.setLayoutParams(lp);
        } else if (view_parent == null) {
            view.setLayoutParams(lp);
        }

        return new ViewHolder(view);
    }


    @Override
    public void onBindViewHolder(final ViewHolder viewHolder, final int position) {

    }

    @Override
    public int getItemViewType(final int position) {
        // Returning the position makes every row a distinct view type, so a holder built for one
        // view is never rebound at another position.
        return position;
    }

    @Override
    public int getItemCount() {
        int count = 0;

        for (final View child : mViews)
            if (isChildNotGone(child))
                count++;

        return count;
    }

    /**
     * Walks the array and counts only non-GONE views until position reaches zero. Example: A is
     * gone and B and C are visible, with position 1. A is skipped, B lowers position to 0, and C
     * returns index 2. A position past the last visible view yields 0.
     */
    private int getInternalPosition(int position) {
        int internal_position = 0;

        for (final View child : mViews) {
            if (isChildNotGone(child)) {
                if (position == 0)
                    return internal_position;

                position--;
            }

            internal_position += 1;
        }

        return 0;
    }

    private boolean isChildNotGone(final View child) {
        return child.getVisibility() != View.GONE;
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        public ViewHolder(View itemView) {
            super(itemView);
        }
    }
}
