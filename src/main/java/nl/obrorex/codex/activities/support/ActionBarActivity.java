/*
 * AppCompat counterpart of the base activity: optional extras set the title, the content layout
 * and a Toolbar id that becomes the support action bar; the up arrow is then enabled and a home
 * press finishes the activity.
 */
package nl.obrorex.codex.activities.support;

import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;

import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;

@EActivity
public class ActionBarActivity extends AppCompatActivity {
	@Extra
	public String title;
	@Extra
	public Integer layout;
	@Extra
	public Integer toolbar;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		if (title != null) {
			this.setTitle(title);
		}

		if (layout != null) {
			this.setContentView(layout);
		}
		
		// Must follow setContentView, because the toolbar is looked up in that content.
		if (toolbar != null) {
			final Toolbar tb = (Toolbar)findViewById(toolbar);
			setSupportActionBar(tb);
		}

		// Can be null when neither the theme nor a toolbar supplies a bar.
		final ActionBar action_bar = this.getSupportActionBar();
		if (action_bar != null) {
			action_bar.setDisplayHomeAsUpEnabled(true);
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		final boolean result;

		switch (item.getItemId()) {
		case android.R.id.home:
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
