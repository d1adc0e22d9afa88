package nl.obrorex.codex.fragments.support;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import nl.obrorex.codex.R;
import nl.obrorex.codex.views.ViewPagerIndicator;

/**
 * Pages of the subclass's adapter in a ViewPager, with a dot per page below them.
 */
public abstract class ImagePagerFragment extends Fragment {
    /**
     * Called once per view creation, when the fragment is attached to its activity.
     */
    protected abstract PagerAdapter createAdapter();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View view = inflater.inflate(R.layout.codex_fragment_image_pager, container, false);

        final ViewPager view_pager = (ViewPager) view.findViewById(R.id.viewpager);
        view_pager.setAdapter(createAdapter());
        // The indicator reads the adapter when measured, so it is attached after setAdapter.
        ((ViewPagerIndicator) view.findViewById(R.id.codex_indicator)).setViewPager(view_pager);

        return view;
    }
}
