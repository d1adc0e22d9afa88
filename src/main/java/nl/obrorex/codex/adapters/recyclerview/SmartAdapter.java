/*
 * Displays a list of ViewProvider objects, one row each; a provider names its layout resource and
 * binds the row itself. The layout id doubles as the view type, so onCreateViewHolder inflates the
 * view type directly, and providers sharing a layout share recycled holders. Replacing the
 * provider list refreshes the whole view.
 */
package nl.obrorex.codex.adapters.recyclerview;

import android.support.annotation.LayoutRes;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.Collections;
import java.util.List;

public class SmartAdapter  extends RecyclerView.Adapter<SmartAdapter.ViewHolder> {
    private List<ViewProvider> mViewProviders;

    public SmartAdapter() {
        // Starts empty, so getItemCount is 0 until providers are set.
        mViewProviders = Collections.emptyList();
    }

    public SmartAdapter(final List<ViewProvider> viewProviders) {
        mViewProviders = viewProviders;
    }

    public void setViewProviders(final List<ViewProvider> viewProviders) {
        mViewProviders = viewProviders;

        notifyDataSetChanged();
    }

    @Override
    public ViewHolder onCreateViewHolder(final ViewGroup parent, final int viewType) {
        final View view = LayoutInflater.from(parent.getContext()).inflate(viewType, parent, false);
        return new ViewHolder(view);
    }


    @Override
    public void onBindViewHolder(final ViewHolder viewHolder, final int position) {
        mViewProviders.get(position).bind(viewHolder, position);
    }

    @Override
    public int getItemCount() {
        return mViewProviders.size();
    }

    @Override
    public int getItemViewType(final int position) {
        // The layout resource id serves as the view type, which onCreateViewHolder inflates
        // directly.
        return mViewProviders.get(position).getLayoutId();
    }

    protected class ViewHolder extends RecyclerView.ViewHolder {
        public ViewHolder(final View itemView) {
            super(itemView);
        }
    }

    public interface ViewProvider {
        @LayoutRes
        int getLayoutId();

        void bind(final RecyclerView.ViewHolder holder, final int position);
    }

}
