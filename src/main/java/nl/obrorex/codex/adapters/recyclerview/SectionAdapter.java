/*
 * Joins several child adapters into one RecyclerView list, with one Section per child, each
 * optionally preceded by a header row showing its title. A flat parent position is matched to a
 * section by adding up section sizes in list order. It is then shifted into the child's own index
 * space, with one slot taken off when a header is shown. Child view types are packed together with
 * the section's index into one int, so onCreateViewHolder can route creation back to the right
 * child. An Observer per section forwards the child's change notices to this adapter after
 * shifting their positions into parent space.
 */
package nl.obrorex.codex.adapters.recyclerview;

import android.support.annotation.IdRes;
import android.support.annotation.LayoutRes;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SectionAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * -1 has all bits set, so header rows are checked for before any packed type is decoded.
     */
    private static final int SECTION_HEADER_VIEWTYPE = -1;
    private static final Logger sLogger = LoggerFactory.getLogger(SectionAdapter.class);
    /**
     * The order of this list sets both the row order and the section index packed into view types.
     */
    List<Section> mSections = new ArrayList<Section>(2);
    Map<Section, Observer> mObservers = new HashMap<Section, Observer>(2);
    private final int mSectionHeaderLayoutId;
    private final int mTextResourceId;

    public SectionAdapter(@LayoutRes final int sectionHeaderLayoutId, @IdRes final int textResourceId) {
        mSectionHeaderLayoutId = sectionHeaderLayoutId;
        mTextResourceId = textResourceId;
    }

    private void addSection(Section section) {
        if (mSections.contains(section))
            throw new RuntimeException("Section already added");

        // Only three bits of a packed view type hold the section index, which caps the count at
        // eight.
        if (mSections.size() >= 8)
            throw new RuntimeException("No more than 8 sections are supported");

        // The count is read before the section is added, so the insert notice starts at the old
        // end of the list.
        final int current_item_count = getItemCount();
        final Observer observer = new Observer(this, section);
        section.getAdapter().registerAdapterDataObserver(observer);
        mSections.add(section);
        mObservers.put(section, observer);

        notifyItemRangeInserted(current_item_count, section.getSize());
    }

    public <VH extends RecyclerView.ViewHolder> Section addSection(final RecyclerView.Adapter<VH> adapter, final Class<VH> classObject) {
        final Section.Options opts = new Section.Options();
        opts.hasHeader = false;

        final Section section = new Section(adapter, null, classObject, opts);
        addSection(section);

        return section;
    }

    public <VH extends RecyclerView.ViewHolder> Section addSection(final RecyclerView.Adapter<VH> adapter, final CharSequence title, final Class<VH> classObject) {
        final Section section = new Section(adapter, title, classObject);
        addSection(section);

        return section;
    }

    public <VH extends RecyclerView.ViewHolder> Section addSection(final RecyclerView.Adapter<VH> adapter, final CharSequence title, final Class<VH> classObject, Section.Options options) {
        final Section section = new Section(adapter, title, classObject, options);
        addSection(section);

        return section;
    }

    public void removeSection(final Section section) {
        if (mSections != null && mSections.contains(section)) {
            // Computed while the section is still in the list. Its first child row's parent
            // position minus any header gives where the section starts. If it were removed first,
            // childToParentPosition would throw.
            int positionOfRemoval = childToParentPosition(section.getAdapter(), 0) - section.headerCount();
            mSections.remove(section);
            section.getAdapter().unregisterAdapterDataObserver(mObservers.remove(section));

            notifyItemRangeRemoved(positionOfRemoval, section.getSize());
        }
    }

    public void clear() {
        if (mSections != null) {
            // Each observer is unregistered from its child so the old children no longer notify
            // this adapter.
            for (Map.Entry<Section, Observer> entry : mObservers.entrySet())
                entry.getKey().getAdapter().unregisterAdapterDataObserver(entry.getValue());
            mSections.clear();
            mObservers.clear();

            notifyDataSetChanged();
        }
    }

    /**
     * Walks the sections, adding their sizes until position falls below the running total.
     * Example: with sizes 3 and 4, position 5 is not below 3 but is below 7, so it belongs to the
     * second section.
     */
    private Section findSectionForPosition(int position) {
        if (position >= getItemCount())
            throw new IndexOutOfBoundsException();

        int count = 0;

        for (Section section : mSections) {
            count += section.getSize();

            if (position < count)
                return section;
        }

        throw new RuntimeException("Cannot find section for position " + String.valueOf(position));
    }

    private Section findSectionForAdapter(final RecyclerView.Adapter adapter) {
        for (Section section : mSections) {
            if (section.getAdapter().equals(adapter))
                return section;
        }

        throw new RuntimeException("Cannot find section for adapter " + adapter.getClass().getSimpleName());
    }

    /**
     * Subtracts the sizes of all sections before the matching one, and the result still counts
     * that section's header slot. With sizes 3 and 4, parent 5 gives child slot 2, which is child
     * item 1 when a header is shown.
     */
    private int parentToChildPosition(final RecyclerView.Adapter adapter, int position) {
        for (Section section : mSections) {
            if (section.getAdapter().equals(adapter))
                return position;

            position -= section.getSize();
        }

        throw new RuntimeException("Cannot find section for adapter " + adapter.getClass().getSimpleName());
    }

    /**
     * Reverses parentToChildPosition by adding the sizes of earlier sections plus this section's
     * header. Child item 1 behind a section of size 3, with a header shown, gives 1 + 3 + 1 = 5.
     */
    private int childToParentPosition(final RecyclerView.Adapter adapter, int position) {
        for (Section section : mSections) {
            if (section.getAdapter().equals(adapter))
                return section.headerCount() + position;

            position += section.getSize();
        }

        throw new RuntimeException("Cannot find section for adapter " + adapter.getClass().getSimpleName());
    }

    /**
     * The section index comes from the current list order, so it matches only while the sections
     * stay where they were when the type was made.
     */
    private Section getSectionFromCVT(final int complexViewType) {
        return mSections.get(ComplexViewType.getSectionId(complexViewType));
    }

    private int makeComplexViewType(final Section section, final int viewType) {
        return ComplexViewType.makeComplexViewType(mSections.indexOf(section), viewType);
    }

    @Override
    public int getItemViewType(final int parentPosition) {
        int result;

        final Section section = findSectionForPosition(parentPosition);
        final int child_position = parentToChildPosition(section.getAdapter(), parentPosition);
        // Slot 0 is the header only when a header is shown; otherwise slot 0 is the child's first
        // item.
        if (child_position == 0 && section.isHeaderShown()) {
            result = SECTION_HEADER_VIEWTYPE;
        } else {
            final int view_type = section.getAdapter().getItemViewType(child_position - section.headerCount());
            result = makeComplexViewType(section, view_type);
        }

        return result;
    }

    @Override
    public long getItemId(final int parentPosition) {
        final Section section = findSectionForPosition(parentPosition);
        final int child_position = parentToChildPosition(section.getAdapter(), parentPosition);
        // Header rows report no stable id, and other rows pass the child's id through.
        return child_position == 0 && section.isHeaderShown() ? RecyclerView.NO_ID : section.getAdapter().getItemId(child_position - section.headerCount());
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder (ViewGroup parent, int complexViewType) {
        final RecyclerView.ViewHolder holder;

        // Header rows are inflated here from this adapter's own layout. Every other type is
        // unpacked and created by its section's child adapter.
        if (complexViewType == SECTION_HEADER_VIEWTYPE) {
            final View view = LayoutInflater.from(parent.getContext()).inflate(mSectionHeaderLayoutId, parent, false);

            holder = new SectionHeaderViewHolder(view);
        } else {
            final Section section = getSectionFromCVT(complexViewType);
            final int view_type = ComplexViewType.getViewType(complexViewType);

            holder = section.getAdapter().onCreateViewHolder(parent, view_type);
        }

        return holder;
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int parentPosition) {
        final Section section = findSectionForPosition(parentPosition);
        final int child_position = parentToChildPosition(section.getAdapter(), parentPosition);

        if (child_position == 0 && section.isHeaderShown()) {
            // view is header
            SectionHeaderViewHolder vh = (SectionHeaderViewHolder) holder;
            vh.setTitle(section.getTitle());
        } else {
            // view is not header
            if (!section.getViewHolderClass().isAssignableFrom(holder.getClass()))
                throw new RuntimeException("Holder " + holder.getClass().getSimpleName() + "not assignable to " + section.getViewHolderClass().getSimpleName());

            // The raw type lets the holder be passed on without knowing the child's holder
            // generic.
            @SuppressWarnings("unchecked") RecyclerView.Adapter adapter = section.getAdapter();

            adapter.onBindViewHolder(holder, child_position - section.headerCount());
        }
    }

    @Override
    public int getItemCount() {
        int count = 0;

        for (Section section : mSections)
            count += section.getSize();

        return count;
    }

    private static class ComplexViewType {
        private static final int MASK = 0x1fffffff; //(1 << 29) - 1 (all bits but the top three)
        private static final int SHIFT = 32 - 3; // 29

        private static void validateViewType(int viewType) {
            if (viewType > MASK)
                throw new RuntimeException("ViewType cannot be larger than " + Integer.toString(MASK) + " (" + Integer.toBinaryString(MASK) + ")");
        }

        private static void validateSection(int section) {
            if (section >= 8)
                throw new IndexOutOfBoundsException("Section cannot be more than 8");
        }

        // Section id goes into the top three bits, the view type into the lower 29 bits:
        // sssrrrrrrrrrrrrrrrrrrrrrrrrrrrrr (top three bits of the real view type are discarded)

        public static int makeComplexViewType(int section, int viewType) {
            validateSection(section);
            validateViewType(viewType);

            // Example: section 2 with view type 5 gives (2 << 29) | 5 = 0x40000005. Types above
            // MASK throw, while negative ones pass validation and lose their top three bits to the
            // mask.
            return (section << SHIFT) | (MASK & viewType);
        }

        public static int getSectionId(int complexViewType) {
            // The unsigned shift keeps sections 4 to 7 non-negative even though they set the sign
            // bit; a signed shift would give a negative index.
            return complexViewType >>> SHIFT;
        }

        public static int getViewType(int complexViewType) {
            return complexViewType & MASK;
        }
    }

    public class SectionHeaderViewHolder extends RecyclerView.ViewHolder {
        private final TextView mTextView;

        public SectionHeaderViewHolder(View itemView) {
            super(itemView);

            // The title view is looked up once, by the id given to the adapter's constructor.
            mTextView = (TextView) itemView.findViewById(mTextResourceId);
        }

        public void setTitle(CharSequence title) {
            mTextView.setText(title);
        }
    }

    /**
     * One is created per section in addSection. It maps child positions to parent positions
     * through childToParentPosition, which also adds the header slot.
     */
    private static class Observer extends RecyclerView.AdapterDataObserver {

        private final SectionAdapter mParentAdapter;
        private final RecyclerView.Adapter mAdapter;

        private Observer(SectionAdapter parentAdapter, Section section) {
            mParentAdapter = parentAdapter;
            mAdapter = section.getAdapter();
        }

        @Override
        public void onChanged() {
            mParentAdapter.notifyDataSetChanged();
        }

        @Override
        public void onItemRangeChanged(int positionStart, int itemCount) {
            mParentAdapter.notifyItemRangeChanged(mParentAdapter.childToParentPosition(mAdapter, positionStart), itemCount);
        }

        @Override
        public void onItemRangeInserted(int positionStart, int itemCount) {
            mParentAdapter.notifyItemRangeInserted(mParentAdapter.childToParentPosition(mAdapter, positionStart), itemCount);
        }

        @Override
        public void onItemRangeRemoved(int positionStart, int itemCount) {
            mParentAdapter.notifyItemRangeRemoved(mParentAdapter.childToParentPosition(mAdapter, positionStart), itemCount);
        }

        @Override
        public void onItemRangeMoved(int fromPosition, int toPosition, int itemCount) {
            // The parent's move notice covers a single item, so a one-item move is translated and
            // a larger range falls back to a full refresh. A count of zero sends nothing.
            if (itemCount == 1)
                mParentAdapter.notifyItemMoved(mParentAdapter.childToParentPosition(mAdapter, fromPosition), mParentAdapter.childToParentPosition(mAdapter, toPosition));
            else if (itemCount > 1)
                mParentAdapter.notifyDataSetChanged();
        }
    }

    public static class Section<VH extends RecyclerView.ViewHolder> {
        private final RecyclerView.Adapter<VH> mAdapter;
        private final CharSequence mTitle;
        private final Class<VH> mClass;
        private final Options mOptions;

        public Section(final RecyclerView.Adapter<VH> adapter, final Class<VH> classObject) {
            this(adapter, null, classObject);
        }

        public Section(final RecyclerView.Adapter<VH> adapter, final CharSequence title, final Class<VH> classObject) {
            this(adapter, title, classObject, new Options());
        }

        public Section(final RecyclerView.Adapter<VH> adapter, final CharSequence title, final Class<VH> classObject, Options options) {
            mAdapter = adapter;
            mTitle = title;
            mClass = classObject;
            mOptions = options;

            // Only warns about a mismatch between the title and hasHeader; the options alone
            // decide whether a header is shown.
            if (mTitle == null && mOptions.hasHeader)
                sLogger.warn("Title is not set, but Options.hasHeader is true: header will be shown but title is empty");
            else if (mTitle != null && !mOptions.hasHeader)
                sLogger.warn("Title set, but Options.hasHeader is false: header will not be shown");
        }

        public RecyclerView.Adapter<VH> getAdapter() {
            return mAdapter;
        }

        public CharSequence getTitle() {
            return mTitle;
        }

        public Class<VH> getViewHolderClass() {
            return mClass;
        }

        public boolean isHeaderShown() {
            // With autoHideHeader, an empty child also hides the header, so the section then takes
            // up zero rows.
            boolean header_hidden = mOptions.autoHideHeader && mAdapter.getItemCount() == 0;

            return mOptions.hasHeader && !header_hidden;
        }

        public int headerCount() {
            return isHeaderShown() ? 1 : 0;
        }

        /**
         * The rows this section occupies in the parent: the child's items plus the header when it
         * is shown.
         */
        public int getSize() {
            return mAdapter.getItemCount() + headerCount();
        }

        public static class Options {
            public boolean hasHeader = true;
            public boolean autoHideHeader = false;
        }
    }
}
