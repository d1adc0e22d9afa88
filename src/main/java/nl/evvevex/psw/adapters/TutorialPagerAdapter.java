/*
 * Feeds a ViewPager with tutorial pages built from a fixed array of Item entries. Each entry pairs
 * an image resource, a title string resource and a literal description. When the pager asks for a
 * position, instantiateItem inflates view_tutorial, fills its image and description, adds it to
 * the container and returns that view as the page key. destroyItem removes the same view again.
 * The title is not drawn on the page; it is only exposed through getPageTitle.
 */
package nl.evvevex.psw.adapters;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import nl.evvevex.psw.R;

public class TutorialPagerAdapter extends PagerAdapter {

    /**
     * Immutable page entry: the two ids are Android resource ids, while the description is plain
     * text.
     */
    public static class Item {

        private final int mImageResourceId;
        private final int mTitleResourceId;
        private final String mDescription;

        public Item(final int imageResourceId, final int titleResourceId, final String description) {
            mImageResourceId = imageResourceId;
            mTitleResourceId = titleResourceId;
            mDescription = description;
        }

        public int getImageResourceId() {
            return mImageResourceId;
        }

        public int getTitleResourceId() {
            return mTitleResourceId;
        }

        public String getDescription() {
            return mDescription;
        }

    }

    private final Context mContext;
    private final Item[] mItems;

    /**
     * The varargs array is kept as passed, so the page count is fixed by the arguments; passing no
     * items gives an empty pager.
     */
    public TutorialPagerAdapter(final Context context, final Item... items) {
        mContext = context;
        mItems = items;
    }

    @Override
    public int getCount() {
        return mItems.length;
    }

    @Override
    public boolean isViewFromObject(final View view, final Object object) {
        // Identity comparison is enough because instantiateItem returns the page view itself as
        // its key.
        return view == object;
    }

    @Override
    public Object instantiateItem(final ViewGroup container, final int position) {
        final View container_view = LayoutInflater.from(mContext).inflate(R.layout.view_tutorial, null);

        final int image_resource_id = mItems[position].getImageResourceId();

        final ImageView image_view = (ImageView) container_view.findViewById(R.id.imageview);
        image_view.setImageResource(image_resource_id);

        final String description = mItems[position].getDescription();

        final TextView description_view = (TextView) container_view.findViewById(R.id.textview);
        description_view.setText(description);

        // The adapter adds the page to the container itself, as PagerAdapter requires; destroyItem
        // undoes exactly this.
        container.addView(container_view);

        return container_view;
    }

    @Override
    public void destroyItem(final ViewGroup container, final int position, final Object object) {
        container.removeView((View) object);
    }

    @Override
    public CharSequence getPageTitle(final int position) {
        // The title is resolved from its resource id on each call; a position outside the array
        // throws.
        return mContext.getString(mItems[position].getTitleResourceId());
    }

}
