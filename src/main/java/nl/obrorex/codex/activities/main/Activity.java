/*
 * Base activity that applies two optional extras, a window title and a content layout resource, in
 * onCreate, and finishes when the action bar's home item is selected; every other item goes to the
 * superclass handler.
 */
package nl.obrorex.codex.activities.main;

import android.os.Bundle;
import android.view.MenuItem;

import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;

@EActivity
public class Activity extends android.app.Activity {
	@Extra
	public String title;
	@Extra
	public Integer layout;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		if (title != null) {
			this.setTitle(title);
		}
		
		// Subclasses set layout before calling super.onCreate, so this may be their default
		// layout rather than an extra.
		if (layout != null) {
			this.setContentView(layout);
		}
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		final boolean result;
		
		switch (item.getItemId()) {
		case android.R.id.home:
			// Ends this activity rather than starting a parent one.
			this.finish();
			result = true;
			break;
		default:
			result = super.onOptionsItemSelected(item);
			break;
		}
		
		return result;
	}
}
