package nl.obrorex.codex.activities.main;

import android.annotation.TargetApi;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.os.Bundle;

import nl.obrorex.codex.R;
import nl.obrorex.codex.reflection.AllocationUtils;

import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * A generic activity that lets you easily add a fragment.
 */
@TargetApi(11)
@EActivity
public class SingleFragmentActivity extends Activity {
	private static final Logger sLogger = LoggerFactory.getLogger(SingleFragmentActivity.class);

	/**
	 * Activity EXTRA: Name of the fragment class.
	 */
	@Extra
	public String fragmentClass;

	/**
	 * Activity EXTRA: Arguments for the fragment class.
	 * 
	 * @see android.app.Fragment#setArguments(Bundle)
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
		// The default must be in place before super.onCreate, because that call inflates layout;
		// setting it afterwards would leave the activity without content.
		if (layout == null) {
			layout = R.layout.activity_single_fragment;
		}

		super.onCreate(savedInstanceState);

		// Turns on the up arrow; the parent's onOptionsItemSelected finishes the activity when it
		// is pressed.
		this.getActionBar().setDisplayHomeAsUpEnabled(true);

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
				FragmentManager fragment_manager = this.getFragmentManager();
				FragmentTransaction transaction = fragment_manager.beginTransaction();

				// fragmentContainerId must name a view inside the layout set from layout.
				transaction.add(this.fragmentContainerId, fragment);
				transaction.commit();
			}
		}
	}
}
