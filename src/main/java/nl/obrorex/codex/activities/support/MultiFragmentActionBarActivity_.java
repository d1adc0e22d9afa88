/*
 * Fills the base activity's title, layout, toolbar, fragments and view pager id from the intent
 * extras, in onCreate before the base onCreate runs and again on each setIntent. Each
 * setContentView overload passes through to the base, then tells this activity's
 * OnViewChangedNotifier that its views can be looked up. IntentBuilder_ builds the starting
 * intent, putting title and fragments under the same keys that injectExtras_ reads.
 */
package nl.obrorex.codex.activities.support;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.view.View;
import android.view.ViewGroup.LayoutParams;

import nl.obrorex.codex.models.SerializableFragment;

import org.androidannotations.api.builder.ActivityIntentBuilder;
import org.androidannotations.api.builder.PostActivityStarter;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedNotifier;

/**
 * Subclass of MultiFragmentActionBarActivity that reads its extras before the base onCreate
 * picks the layout and fills the pager. It has no layout of its own.
 */
public final class MultiFragmentActionBarActivity_
    extends MultiFragmentActionBarActivity
    implements HasViews
{

    /**
     * Belongs to this instance; it is the current notifier only while onCreate runs.
     */
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
    public static final String TITLE_EXTRA = "title";
    public static final String LAYOUT_EXTRA = "layout";
    public static final String TOOLBAR_EXTRA = "toolbar";
    public static final String FRAGMENTS_EXTRA = "fragments";
    public static final String VIEWPAGER_ID_EXTRA = "viewpagerId";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Installs this activity's notifier as the current one for the duration of setup and puts
        // the previous one back afterwards, so it stays current for whatever used it.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        // Moving this after super.onCreate would leave the base working with the field defaults
        // instead of the launch values.
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    private void init_(Bundle savedInstanceState) {
        injectExtras_();
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        // Notifying after the base call means views of the new content can already be found
        // through internalFindViewById.
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    @Override
    public void setContentView(View view, LayoutParams params) {
        super.setContentView(view, params);
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    @Override
    public void setContentView(View view) {
        super.setContentView(view);
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    public static MultiFragmentActionBarActivity_.IntentBuilder_ intent(Context context) {
        return new MultiFragmentActionBarActivity_.IntentBuilder_(context);
    }

    @SuppressWarnings("unchecked")
    @Override
    public <T extends View> T internalFindViewById(int id) {
        // Unchecked cast: a view of another type than the caller expects fails with
        // ClassCastException at the caller's assignment; an unknown id gives null.
        return ((T) findViewById(id));
    }

    /**
     * A field keeps its value when its key is absent.
     */
    private void injectExtras_() {
        // getExtras() is null for an intent without extras, and then no field is touched.
        Bundle extras_ = getIntent().getExtras();
        if (extras_!= null) {
            if (extras_.containsKey(TITLE_EXTRA)) {
                this.title = extras_.getString(TITLE_EXTRA);
            }
            if (extras_.containsKey(LAYOUT_EXTRA)) {
                // The boxed cast throws ClassCastException when the value under this key is not an
                // Integer.
                this.layout = ((Integer) extras_.get(LAYOUT_EXTRA));
            }
            if (extras_.containsKey(TOOLBAR_EXTRA)) {
                this.toolbar = ((Integer) extras_.get(TOOLBAR_EXTRA));
            }
            if (extras_.containsKey(FRAGMENTS_EXTRA)) {
                this.fragments = ((SerializableFragment[]) extras_.get(FRAGMENTS_EXTRA));
            }
            if (extras_.containsKey(VIEWPAGER_ID_EXTRA)) {
                // getInt gives 0 when the value under this key is not an int.
                this.viewpagerId = extras_.getInt(VIEWPAGER_ID_EXTRA);
            }
        }
    }

    /**
     * setIntent does not run onCreate again, so only the fields are refreshed here.
     */
    @Override
    public void setIntent(Intent newIntent) {
        super.setIntent(newIntent);
        injectExtras_();
    }

    /**
     * Each extra call returns this builder typed as IntentBuilder_, so calls chain.
     */
    public static class IntentBuilder_
        extends ActivityIntentBuilder<MultiFragmentActionBarActivity_.IntentBuilder_>
    {


        public IntentBuilder_(Context context) {
            super(context, MultiFragmentActionBarActivity_.class);
        }

        @Override
        public PostActivityStarter startForResult(int requestCode) {
            // From an activity the request code is kept; any other context can only start it.
            if (context instanceof Activity) {
                Activity activity = ((Activity) context);
                ActivityCompat.startActivityForResult(activity, intent, requestCode, lastOptions);
            } else {
                context.startActivity(intent, lastOptions);
            }
            return new PostActivityStarter(context);
        }

        public MultiFragmentActionBarActivity_.IntentBuilder_ title(String title) {
            return super.extra(TITLE_EXTRA, title);
        }

        public MultiFragmentActionBarActivity_.IntentBuilder_ fragments(SerializableFragment[] fragments) {
            return super.extra(FRAGMENTS_EXTRA, fragments);
        }

    }

}
