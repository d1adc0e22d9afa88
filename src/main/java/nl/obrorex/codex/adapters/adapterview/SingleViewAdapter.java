/*
 * Adapter holding at most one row, a view inflated from a layout resource; setVisible switches the
 * count between 1 and 0 and notifies observers. Subclasses hook in through createView, called only
 * when no recycled view is offered, and updateView, called on every getView.
 */
package nl.obrorex.codex.adapters.adapterview;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

public class SingleViewAdapter extends BaseAdapter {
	private final int mLayoutId;
	private final Context mContext;
	private boolean mVisible = true;
	
	public SingleViewAdapter(Context context, int layoutId) {
		mContext = context;
		mLayoutId = layoutId;
	}
	
	public final void setVisible(boolean visible) {
		mVisible = visible;
		this.notifyDataSetChanged();
	}
	
	protected View createView(Context context) {
		final LayoutInflater inflater = LayoutInflater.from(context);
		return inflater.inflate(mLayoutId, null);
	}

	protected void updateView(Context context, View view) {
		
	}

	@Override
	public final int getCount() {
		// Inside a SectionAdapter a count of 0 hides the section unless empty sections are shown.
		return mVisible ? 1 : 0;
	}

	@Override
	public final Object getItem(int position) {
		return null;
	}

	@Override
	public final long getItemId(int position) {
		return 0;
	}

	@Override
	public final View getView(int position, View convertView, ViewGroup parent) {
		View result;
		
		if (convertView != null) {
			result = convertView;
		}
		else {
			result = this.createView(mContext);
		}
		
		this.updateView(mContext, result);
		
		return result;
	}
}
