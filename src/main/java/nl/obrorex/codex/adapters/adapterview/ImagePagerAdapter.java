/*
 * Pager adapter that shows one page per Item, inflating the given layout for each page and putting
 * the item's image into its imageview, while the item's title resource becomes the page title.
 * Each page's view is itself the key object the pager tracks, which is why isViewFromObject
 * compares by identity and destroyItem removes that same view.
 */
package nl.obrorex.codex.adapters.adapterview;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import nl.obrorex.codex.R;

public class ImagePagerAdapter extends PagerAdapter {
	private final Item[] mItems;
	private final Context mContext;
	private final int mLayoutResourceId;

	/**
	 * Pairs an image resource with a title string resource for one page.
	 */
	public static class Item {
		private final int mImageResourceId;
		private final int mTitleResourceId;

		public Item(int imageResourceId, int titleResourceId) {
			mImageResourceId = imageResourceId;
			mTitleResourceId = titleResourceId;
		}

		public int getImageResourceId() {
			return mImageResourceId;
		}

		public int getTitleResourceId() {
			return mTitleResourceId;
		}
	}

	public ImagePagerAdapter(Context context, int layoutResourceId, Item... items) {
		mContext = context;
		mItems = items;
		mLayoutResourceId = layoutResourceId;
	}

	@Override
	public int getCount() {
		return mItems.length;
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		final LayoutInflater inflater = LayoutInflater.from(mContext);
		// Inflated without a parent and added to the container below; the layout must contain
		// R.id.imageview.
		View container_view = inflater.inflate(mLayoutResourceId, null);

		final int image_resource_id = mItems[position].getImageResourceId();
		final ImageView image_view = (ImageView)container_view.findViewById(R.id.imageview);
		image_view.setImageResource(image_resource_id);

		container.addView(container_view);
		return container_view;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		container.removeView((View)object);
	}

	@Override
	public CharSequence getPageTitle(int position) {
		final int title_resource_id = mItems[position].getTitleResourceId();
		return mContext.getString(title_resource_id);
	};
}
