package nl.obrorex.codex.activities.support;

import android.os.Bundle;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.ActionBar;

import java.util.Arrays;
import java.util.List;

import nl.obrorex.codex.R;
import nl.obrorex.codex.adapters.adapterview.SerializableFragmentPager;
import nl.obrorex.codex.models.SerializableFragment;

import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Generic activity for holding one or more fragments.
 * <p>
 * This activity supports any number of fragments. If you just want to show one
 * fragment, consider using the {@link SingleFragmentActionBarActivity}.
 * <p>
 * The fragments are put in a view pager.
 * 
 * @see SingleFragmentActionBarActivity
 */
@EActivity
public class MultiFragmentActionBarActivity extends ActionBarActivity {
	private static final Logger sLogger = LoggerFactory.getLogger(MultiFragmentActionBarActivity.class);

	/**
	 * Activity EXTRA: A list of fragment classes.
	 */
	@Extra
	public SerializableFragment[] fragments;

	/**
	 * Activity EXTRA: Resource ID of the ViewPager.
	 */
	@Extra
	public int viewpagerId = R.id.viewpager;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// The default must be set before super.onCreate, which inflates layout.
		if (layout == null) {
			layout = R.layout.activity_multi_fragment;
		}
		
		super.onCreate(savedInstanceState);

		// Tab navigation is set before the action bar is handed to the pager adapter below.
		this.getSupportActionBar().setNavigationMode(ActionBar.NAVIGATION_MODE_TABS);

		// A missing or empty list is only logged, and the activity shows the bare layout.
		if (fragments == null || fragments.length == 0) {
			sLogger.error("extra \"fragments\" is not specified or empty");
		} else {
			// viewpagerId must name a ViewPager inside the inflated layout.
			final ViewPager viewpager = (ViewPager)findViewById(viewpagerId);
			
			if (viewpager == null) {
				sLogger.error("viewpager not found");
			} else {
				// Arrays.asList gives a fixed-size list backed by the extra's array.
				List<SerializableFragment> fragment_list = Arrays.asList(fragments);
				FragmentStatePagerAdapter adapter = new SerializableFragmentPager(getSupportFragmentManager(), viewpager, getSupportActionBar(), fragment_list);
				viewpager.setAdapter(adapter);
			}
		}
	}
}
