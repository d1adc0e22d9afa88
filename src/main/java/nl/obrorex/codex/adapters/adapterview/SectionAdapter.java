package nl.obrorex.codex.adapters.adapterview;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Puts sections in your adapter, each seperated by a header view with a
 * name.
 */
public class SectionAdapter extends BaseAdapter {
	/**
	 * Marker for headers without name. If you add a header adapter with setHeaderSection,
	 * it will use this key. It should not be used for other headers.
	 */
	private static final String sHeaderSection = "";

	/**
	 * The section adapter generates the views for the header.
	 */
	protected final ArrayAdapter<String> mSectionAdapter;
	
	/**
	 * Insertion order is display order. Names must be unique so entries here stay aligned with
	 * mSectionAdapter by index.
	 */
	protected final Map<String, BaseAdapter> mSections = new LinkedHashMap<String, BaseAdapter>();
	private boolean mShowEmptySections = false;

	/**
	 * Section type for the header.
	 */
	private static final int SECTION_TYPE_HEADER = 0;

	private static final int SECTION_TYPE_NONE = -1;

	public SectionAdapter(Context context, int layout) {
		mSectionAdapter = new ArrayAdapter<String>(context, layout);
	}

	public SectionAdapter(Context context, int layout, int textViewResourceId) {
		mSectionAdapter = new ArrayAdapter<String>(context, layout, textViewResourceId);
	}

	public void setHeaderSection(BaseAdapter adapter) {
		// Call this before addSection. The map keeps insertion order, and getView treats only the
		// first section as the header section.
		mSectionAdapter.insert(sHeaderSection, 0);
		mSections.put(sHeaderSection, adapter);
	}

	public void addSection(String name, BaseAdapter adapter) {
		mSectionAdapter.add(name);
		mSections.put(name, adapter);
	}

	public void clear() {
		mSectionAdapter.clear();
		mSections.clear();
	}

	/**
	 * If set to true, sections with a size of 0 will still be displayed.
	 * Default is false.
	 */
	public void setShowEmptySections(boolean showEmptySections) {
		mShowEmptySections = showEmptySections;
	}

	protected void updateSectionHeader(View convertView, String item, int position) {

	}

	public boolean showSection(Adapter adapter) {
		return mShowEmptySections || adapter.getCount() > 0;
	}

	@Override
	public int getCount() {
		int result = 0;

		for (Adapter adapter : mSections.values()) {
			if (this.showSection(adapter)) {
				// A shown section takes its own rows plus one title row.
				result += adapter.getCount() + 1;
			}
		}

		if (this.hasHeaderSection() && this.showSection(mSections.get(sHeaderSection))) {
			// The shown header section has no title row. Example: header with 2 rows plus section
			// "A" with 3 gives (2+1)+(3+1)-1 = 6.
			result--;
		}

		return result;
	}

	@Override
	public Object getItem(int position) {		
		Iterator<String> key_iterator = mSections.keySet().iterator();
		Object result = null;
		
		while (key_iterator.hasNext()) {
			String section = key_iterator.next();
			Adapter adapter = mSections.get(section);
			// Compared by reference against the marker constant.
			final boolean has_section_view = (section != sHeaderSection);
			boolean show_section = this.showSection(adapter);
			
			if (show_section == false){
				continue;
			}
			
			// named sections occupy one extra position for their header view
			int section_size = has_section_view ? adapter.getCount() + 1 : adapter.getCount();
		
			if (position == 0 && has_section_view) {
				result = section;
				break;
			}
			
			if (position < section_size) {
				if (has_section_view) {
					// Position 0 is the title row, so the item index is one less.
					result = adapter.getItem(position - 1);
				} else {
					result = adapter.getItem(position);
				}
				
				break;
			}
			
			// Moves position past this section so it becomes relative to the next one.
			position -= section_size;
		}

		return result;
	}

	private boolean hasHeaderSection() {
		return mSections.containsKey(sHeaderSection);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View result = null;
		int section_index = 0;

		for (Adapter adapter : mSections.values()) {
			if (this.showSection(adapter) == false) {
				// Hidden sections still advance section_index so it keeps matching
				// mSectionAdapter's entries.
				++section_index;
				continue;
			}

			// A section is the header section only if it is the first entry in the map.
			final boolean is_header_section = this.hasHeaderSection() && section_index == 0;
			final int section_size;

			if (is_header_section) {
				section_size = adapter.getCount();
			} else {
				section_size = adapter.getCount() + 1;
			}

			if (position == 0 && is_header_section == false) {
				try {
					result = mSectionAdapter.getView(section_index, convertView, parent);
				} catch (Exception e){
					throw new RuntimeException(String.format("failed to get section view for section with index %d", section_index), e);
				}

				if (result == null) {
					throw new NullPointerException(String.format("getView for section view at index %d returned null", section_index));
				}
				
				this.updateSectionHeader(result, mSectionAdapter.getItem(section_index), section_index);
				break;
			}

			if (position >= section_size) {
				position -= section_size;
				++section_index;
				continue;
			}

			if (is_header_section) {
				result = adapter.getView(position, convertView, parent);

				if (result == null) {
					throw new NullPointerException(String.format("getView for header view at index %d returned null", position));
				}
			} else {
				result = adapter.getView(position-1, convertView, parent);
				
				if (result == null) {
					throw new NullPointerException(String.format("getView for adapter view at index %d (max=%d) returned null from adapter %s", position-1, adapter.getCount(), adapter.getClass().getName()));
				}
			}

			break;
		}
		
		// Reached when position lies past the last row.
		if (result == null) {
			throw new NullPointerException(String.format("no view found for position %d", position));
		}
		
		return result;
	}

	@Override
	public int getViewTypeCount() {
		// Type 0 is reserved for title rows. Each section, hidden or not, adds its own types, since
		// ListView reads this count only when the adapter is set.
		int result = 1;
		
		for (Adapter adapter : mSections.values()) {
			result += adapter.getViewTypeCount();
		}
		
		return result;
	}

	@Override
	public int getItemViewType(int position) {
		// -1 equals Adapter.IGNORE_ITEM_VIEW_TYPE and is returned for positions past the end.
		int result = SECTION_TYPE_NONE;
		// Section types start at 1 and are shifted by earlier sections' counts. If section A has 2
		// types, they map to 1 and 2, and the next section's type 0 becomes 3.
		int type_offset = 1;

		for (Map.Entry<String, BaseAdapter> section : mSections.entrySet()) {
			final boolean is_header_section = (section.getKey() == sHeaderSection);
			final BaseAdapter adapter = section.getValue();
			
			if (this.showSection(adapter) == false) {
				type_offset += adapter.getViewTypeCount();
				continue;
			}
			
			final int section_size;

			if (is_header_section) {
				section_size = adapter.getCount();
			} else {
				section_size = adapter.getCount() + 1;
			}

			if (position == 0 && is_header_section == false) {
				result = SECTION_TYPE_HEADER;
				break;
			}

			if (position < section_size) {
				if (is_header_section) {
					result = type_offset + adapter.getItemViewType(position);
				} else {
					result = type_offset + adapter.getItemViewType(position-1);
				}
				
				break;
			}

			position -= section_size;
			// Hidden sections advanced the offset above, matching getViewTypeCount, so a section's
			// types stay the same when another section appears or disappears.
			type_offset += adapter.getViewTypeCount();
		}

		return result;
	}

	@Override
	public boolean areAllItemsEnabled() {
		return false;
	}

	@Override
	public boolean isEnabled(int position) {
		// Title rows are not clickable; every other row is.
		return this.getItemViewType(position) != SECTION_TYPE_HEADER;
	}
	
	@Override
	public void notifyDataSetChanged() {
		// Every section is notified, hidden ones included.
		for (Map.Entry<String, BaseAdapter> section : mSections.entrySet()) {
			BaseAdapter adapter = section.getValue();
			adapter.notifyDataSetChanged();
		}
		mSectionAdapter.notifyDataSetChanged();
		super.notifyDataSetChanged();
	}
	
	@Override
	public void notifyDataSetInvalidated() {
		for (Map.Entry<String, BaseAdapter> section : mSections.entrySet()) {
			BaseAdapter adapter = section.getValue();
			adapter.notifyDataSetInvalidated();
		}
		mSectionAdapter.notifyDataSetInvalidated();
		super.notifyDataSetInvalidated();
	}
}
