/*
 * Builds one pager page and one action bar tab per list entry, in list order, so a tab's index
 * equals its page's index. Choosing a tab moves the pager there through onTabSelected, and a page
 * settled by paging selects its tab through onPageSelected. The scroll, unselect and reselect
 * callbacks do nothing.
 */
package nl.obrorex.codex.adapters.adapterview;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.ViewPager;
import android.support.v7.app.ActionBar;

import java.util.List;

import nl.obrorex.codex.models.SerializableFragment;

/**
 * One page per {@link SerializableFragment}, with an action bar tab per page. Selecting a tab
 * shows its page and paging selects the tab. The action bar must be in tab navigation mode.
 */
public class SerializableFragmentPager extends FragmentStatePagerAdapter implements ActionBar.TabListener, ViewPager.OnPageChangeListener {
    private final ViewPager mViewPager;
    private final ActionBar mActionBar;
    private final List<SerializableFragment> mFragments;

    public SerializableFragmentPager(FragmentManager fragmentManager, ViewPager viewPager, ActionBar actionBar, List<SerializableFragment> fragments) {
        super(fragmentManager);
        mViewPager = viewPager;
        mActionBar = actionBar;
        mFragments = fragments;

        // Registered before any tab is added, so the pager reports page changes to this adapter
        // from the start.
        mViewPager.addOnPageChangeListener(this);
        // Tabs are created only here, so the list must keep its size for the adapter's life, or
        // tab and page indices drift apart.
        for (SerializableFragment fragment : fragments) {
            mActionBar.addTab(mActionBar.newTab().setText(fragment.getTitle()).setTabListener(this));
        }
    }

    @Override
    public Fragment getItem(int position) {
        final SerializableFragment fragment = mFragments.get(position);
        // A new fragment is made from the class name and arguments each time a page is needed; the
        // class needs a public no-argument constructor, else instantiate throws.
        return Fragment.instantiate(mViewPager.getContext(), fragment.getFragmentClassName(), fragment.getArguments());
    }

    @Override
    public int getCount() {
        return mFragments.size();
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return mFragments.get(position).getTitle();
    }

    @Override
    public void onTabSelected(ActionBar.Tab tab, FragmentTransaction fragmentTransaction) {
        mViewPager.setCurrentItem(tab.getPosition());
    }

    @Override
    public void onTabUnselected(ActionBar.Tab tab, FragmentTransaction fragmentTransaction) {
    }

    @Override
    public void onTabReselected(ActionBar.Tab tab, FragmentTransaction fragmentTransaction) {
    }

    @Override
    public void onPageSelected(int position) {
        // The tab picked here already matches the page, so the exchange between tab and pager ends
        // after one round.
        mActionBar.setSelectedNavigationItem(position);
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }
}
