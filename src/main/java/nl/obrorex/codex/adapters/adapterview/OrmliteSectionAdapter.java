/*
 * Section adapter that can requery every section backed by an OrmliteAdapter, leaving sections of
 * other adapter types untouched.
 */
package nl.obrorex.codex.adapters.adapterview;

import android.content.Context;
import android.widget.BaseAdapter;

import java.util.Map;

public class OrmliteSectionAdapter extends SectionAdapter {
	public OrmliteSectionAdapter(Context context, int layoutResourceId, int textViewResourceId) {
		super(context, layoutResourceId, textViewResourceId);
	}

	public OrmliteSectionAdapter(Context context, int layoutResourceId) {
		super(context, layoutResourceId);
	}

	public void updateCursors() {
		for (Map.Entry<String, BaseAdapter> section : mSections.entrySet()) {
			Class<OrmliteAdapter> clazz = OrmliteAdapter.class;
			// isAssignableFrom also matches subclasses, so each concrete ORMLite section reruns
			// its own prepared query and swaps in the new cursor.
			if (clazz.isAssignableFrom(section.getValue().getClass())) {
				OrmliteAdapter<?> adapter = (OrmliteAdapter<?>) section.getValue();
				adapter.updateCursor();
			}
		}
	}
}
