/*
 * Robolectric tests for the codex adapters: MultipleViewsAdapter over a fixed array of views, the
 * RecyclerView SectionAdapter over child RecyclerView adapters, and the AdapterView SectionAdapter
 * over ArrayAdapters. layout() measures and places a list at an exact 480 by 800 so that it
 * creates its rows without a window. TextAdapter and TextHolder serve as child sections.
 * CountingObserver checks each insert and remove notification against the parent's real item
 * count.
 */
package nl.obrorex.codex;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import nl.obrorex.codex.adapters.adapterview.SectionAdapter;
import nl.obrorex.codex.adapters.recyclerview.MultipleViewsAdapter;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class AdaptersTest {

    private Context mContext;

    @Before
    public void setUp() {
        mContext = RuntimeEnvironment.getApplication();
    }

    /**
     * Exact specs give the list a fixed size, so the layout pass creates as many rows as fit.
     */
    private static void layout(View view) {
        view.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 480, 800);
    }

    private TextView text(String text) {
        TextView view = new TextView(mContext);
        view.setText(text);
        return view;
    }

    /** Child adapter over strings; its holders are a subclass of the base holder. */
    private class TextAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        /**
         * A modifiable ArrayList, unlike the fixed-size list from Arrays.asList, so that tests can
         * add items after the adapter is built.
         */
        final List<String> mItems;

        TextAdapter(String... items) {
            mItems = new ArrayList<String>(Arrays.asList(items));
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // Each holder wraps a fresh empty TextView, which onBindViewHolder fills with the
            // item's text.
            return new TextHolder(text(""));
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            ((TextView) holder.itemView).setText(mItems.get(position));
        }

        @Override
        public int getItemCount() {
            return mItems.size();
        }
    }

    /**
     * A subclass of ViewHolder, used to check that SectionAdapter accepts holders of a subclass of
     * the class declared for a section.
     */
    private static class TextHolder extends RecyclerView.ViewHolder {
        TextHolder(View itemView) {
            super(itemView);
        }
    }

    /** Follows the parent's notifications and checks them against its item count. */
    private static class CountingObserver extends RecyclerView.AdapterDataObserver {
        /**
         * Starts from the adapter's count at construction; each notification then adjusts it and
         * must match the real count. A notification sent for changes that did not happen, or with
         * a wrong count, fails the test on the spot.
         */
        final RecyclerView.Adapter mAdapter;
        int mCount;

        CountingObserver(RecyclerView.Adapter adapter) {
            mAdapter = adapter;
            mCount = adapter.getItemCount();
        }

        @Override
        public void onItemRangeInserted(int positionStart, int itemCount) {
            mCount += itemCount;
            assertEquals(mAdapter.getItemCount(), mCount);
        }

        @Override
        public void onItemRangeRemoved(int positionStart, int itemCount) {
            mCount -= itemCount;
            assertEquals(mAdapter.getItemCount(), mCount);
        }
    }

    @Test
    public void multipleViewsAdapterShowsEachVisibleViewInARecyclerView() {
        TextView first = text("first");
        TextView gone = text("gone");
        // A view that is GONE is expected to get no row.
        gone.setVisibility(View.GONE);
        TextView last = text("last");
        // The views start out in a layout of their own.
        FrameLayout old_parent = new FrameLayout(mContext);
        // first already has a parent, so the adapter must still get it into the list.
        old_parent.addView(first);

        RecyclerView list = new RecyclerView(mContext);
        list.setLayoutManager(new LinearLayoutManager(mContext));
        list.setAdapter(new MultipleViewsAdapter(new View[]{first, gone, last}));
        final List<View> attached = new ArrayList<View>();
        list.addOnChildAttachStateChangeListener(new RecyclerView.OnChildAttachStateChangeListener() {
            @Override
            public void onChildViewAttachedToWindow(View view) {
                attached.add(view);
            }

            @Override
            public void onChildViewDetachedFromWindow(View view) {
            }
        });
        layout(list);

        // The list itself adds each row, so it tells its listeners.
        assertEquals(Arrays.asList(first, last), attached);
        // Three views were given, but the gone one is skipped, which leaves two rows.
        assertEquals(2, list.getChildCount());
    }

    @Test
    public void sectionAdapterBindsAHolderOfASubclassOfTheDeclaredClass() {
        nl.obrorex.codex.adapters.recyclerview.SectionAdapter adapter =
                new nl.obrorex.codex.adapters.recyclerview.SectionAdapter(android.R.layout.simple_list_item_1, android.R.id.text1);
        // The section declares ViewHolder while TextAdapter creates TextHolder.
        adapter.addSection(new TextAdapter("a", "b"), RecyclerView.ViewHolder.class);

        // Without a title the section adds no header row, so position 1 is the child's second
        // item, "b".
        RecyclerView.ViewHolder holder = adapter.createViewHolder(new FrameLayout(mContext), adapter.getItemViewType(1));
        adapter.bindViewHolder(holder, 1);

        assertEquals("b", ((TextView) holder.itemView).getText().toString());
    }

    @Test
    public void sectionAdapterNotifiesTheRowsOfAddedAndRemovedSections() {
        nl.obrorex.codex.adapters.recyclerview.SectionAdapter adapter =
                new nl.obrorex.codex.adapters.recyclerview.SectionAdapter(android.R.layout.simple_list_item_1, android.R.id.text1);
        CountingObserver observer = new CountingObserver(adapter);
        adapter.registerAdapterDataObserver(observer);

        TextAdapter first = new TextAdapter("a", "b");
        TextAdapter second = new TextAdapter("c", "d", "e");
        TextAdapter third = new TextAdapter("f");
        adapter.addSection(first, "First", RecyclerView.ViewHolder.class);
        nl.obrorex.codex.adapters.recyclerview.SectionAdapter.Section second_section =
                adapter.addSection(second, "Second", RecyclerView.ViewHolder.class);
        adapter.addSection(third, "Third", RecyclerView.ViewHolder.class);
        // Each titled section adds one header row to its items: (1+2) + (1+3) + (1+1) = 9.
        assertEquals(9, observer.mCount);

        adapter.removeSection(second_section);
        // Removing the second section removes its header and three rows: 9 - 4 = 5.
        assertEquals(5, observer.mCount);

        // A removed or cleared section's adapter no longer reaches the list.
        second.mItems.add("x");
        // If these notifications reached the parent, the observer's count would no longer match
        // and its assertion would fail.
        second.notifyItemInserted(3);
        adapter.clear();
        first.mItems.add("y");
        first.notifyItemInserted(2);
        // After clear no sections are left.
        assertEquals(0, adapter.getItemCount());
    }

    @Test
    public void sectionListCountsEveryRowWhenTheHeaderSectionIsEmpty() {
        SectionAdapter adapter = new SectionAdapter(mContext, android.R.layout.simple_list_item_1);
        // The header section has no rows.
        adapter.setHeaderSection(new ArrayAdapter<String>(mContext, android.R.layout.simple_list_item_1));
        adapter.addSection("A", new ArrayAdapter<String>(mContext, android.R.layout.simple_list_item_1, new String[]{"a", "b", "c"}));

        // The title row of A plus its three rows.
        assertEquals(4, adapter.getCount());
        // Row 0 is A's title, so a, b and c are at rows 1 to 3.
        assertEquals("c", adapter.getItem(3));
    }

    @Test
    public void sectionListShowsASectionThatGainsRowsAfterTheListReadItsTypes() {
        // Backed by an ArrayList, so add() works later; an ArrayAdapter built on an array cannot
        // grow.
        ArrayAdapter<String> empty_at_first = new ArrayAdapter<String>(mContext, android.R.layout.simple_list_item_1, new ArrayList<String>());
        SectionAdapter adapter = new SectionAdapter(mContext, android.R.layout.simple_list_item_1);
        adapter.addSection("A", empty_at_first);
        adapter.addSection("B", new ArrayAdapter<String>(mContext, android.R.layout.simple_list_item_1, new String[]{"b1", "b2"}));

        ListView list = new ListView(mContext);
        list.setAdapter(adapter);
        // The first layout happens while A is empty, so the list reads the view types before A has
        // any rows.
        layout(list);

        empty_at_first.add("a1");
        adapter.notifyDataSetChanged();
        layout(list);
        adapter.notifyDataSetChanged();
        layout(list);

        // 5 rows: A's title, a1, B's title, b1 and b2, so child 4 is b2.
        assertEquals(5, list.getChildCount());
        assertEquals("b2", ((TextView) list.getChildAt(4)).getText().toString());
    }
}
