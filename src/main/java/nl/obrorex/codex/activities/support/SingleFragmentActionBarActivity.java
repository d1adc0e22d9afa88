package nl.obrorex.codex.activities.support;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;

import nl.obrorex.codex.R;
import nl.obrorex.codex.reflection.AllocationUtils;

import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * A generic activity that lets you easily add a fragment.
 */
@EActivity
public class SingleFragmentActionBarActivity extends ActionBarActivity {
	private static final Logger sLogger = LoggerFactory.getLogger(SingleFragmentActionBarActivity.class);

	/**
	 * Activity EXTRA: Name of the fragment class.
	 */
	@Extra
	public String fragmentClass;

	/**
	 * Activity EXTRA: Arguments for the fragment class.
	 * 
	 * @see android.support.v4.app.Fragment#setArguments(Bundle)
	 */
	@Extra
	public Bundle fragmentArguments;
	
	/**
	 * Activity EXTRA: Resource ID of the container ViewGroup.
	 */
	@Extra
	public int fragmentContainerId = R.id.container;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// The default must be set before super.onCreate, because that call inflates layout.
		if (layout == null) {
			layout = R.layout.activity_single_fragment;
		}
		
		super.onCreate(savedInstanceState);

		if (fragmentClass == null) {
			sLogger.error("extra \"fragmentClass\" is not specified");
		} else {
			Fragment fragment = AllocationUtils.createSilently(Fragment.class, fragmentClass);

			// If no fragment comes back, nothing is added and nothing is logged, so the container
			// stays empty.
			if (fragment != null && fragmentArguments != null) {
				fragment.setArguments(fragmentArguments);
			}

			// After a recreation the fragment manager has already restored the fragment.
			if (fragment != null && savedInstanceState == null) {
				final android.support.v4.app.FragmentManager fragment_manager = this.getSupportFragmentManager();
				final FragmentTransaction transaction = fragment_manager.beginTransaction();

				// fragmentContainerId must name a view in the layout chosen above.
				transaction.add(fragmentContainerId, fragment);
				transaction.commit();
			}
		}
	}
}
