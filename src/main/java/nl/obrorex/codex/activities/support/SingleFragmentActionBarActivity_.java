/*
 * Copies title, layout, toolbar, fragment class name, fragment arguments and container id from the
 * intent extras into the base activity's fields, in onCreate ahead of the base onCreate and again
 * on each setIntent. Each setContentView overload hands on to the base and then signals this
 * activity's OnViewChangedNotifier. IntentBuilder_ fills the intent with title, fragment class and
 * fragment arguments under the keys injectExtras_ reads; when it is built from a support fragment,
 * a start for a result goes through that fragment.
 */
package nl.obrorex.codex.activities.support;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.view.View;
import android.view.ViewGroup.LayoutParams;

import org.androidannotations.api.builder.ActivityIntentBuilder;
import org.androidannotations.api.builder.PostActivityStarter;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedNotifier;

/**
 * Subclass of SingleFragmentActionBarActivity that reads its extras before the base onCreate
 * picks the layout and adds the fragment. It has no layout of its own.
 */
public final class SingleFragmentActionBarActivity_
    extends SingleFragmentActionBarActivity
    implements HasViews
{

    /**
     * Held by this instance and made the current notifier only while onCreate runs.
     */
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
    public static final String TITLE_EXTRA = "title";
    public static final String LAYOUT_EXTRA = "layout";
    public static final String TOOLBAR_EXTRA = "toolbar";
    public static final String FRAGMENT_CLASS_EXTRA = "fragmentClass";
    public static final String FRAGMENT_ARGUMENTS_EXTRA = "fragmentArguments";
    public static final String FRAGMENT_CONTAINER_ID_EXTRA = "fragmentContainerId";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The previous notifier is saved and restored after setup, so this activity's notifier is
        // current only during its own creation.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        // Injecting first lets the base onCreate see the launch values; after it, the base would
        // see the field defaults.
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
        // Signalled after the base call, once the new content exists and its views can be found.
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

    public static SingleFragmentActionBarActivity_.IntentBuilder_ intent(Context context) {
        return new SingleFragmentActionBarActivity_.IntentBuilder_(context);
    }

    /**
     * The fragment variant makes a result come back to that fragment rather than to its activity.
     */
    public static SingleFragmentActionBarActivity_.IntentBuilder_ intent(android.support.v4.app.Fragment supportFragment) {
        return new SingleFragmentActionBarActivity_.IntentBuilder_(supportFragment);
    }

    @SuppressWarnings("unchecked")
    @Override
    public <T extends View> T internalFindViewById(int id) {
        // Unchecked cast: a wrong view type surfaces as ClassCastException where the caller
        // assigns it; an unknown id gives null.
        return ((T) findViewById(id));
    }

    /**
     * A field keeps its value when its key is absent.
     */
    private void injectExtras_() {
        // Null when the intent carries no extras, leaving every field as it was.
        Bundle extras_ = getIntent().getExtras();
        if (extras_!= null) {
            if (extras_.containsKey(TITLE_EXTRA)) {
                this.title = extras_.getString(TITLE_EXTRA);
            }
            if (extras_.containsKey(LAYOUT_EXTRA)) {
                this.layout = ((Integer) extras_.get(LAYOUT_EXTRA));
            }
            if (extras_.containsKey(TOOLBAR_EXTRA)) {
                // Throws ClassCastException when the stored value is not an Integer.
                this.toolbar = ((Integer) extras_.get(TOOLBAR_EXTRA));
            }
            if (extras_.containsKey(FRAGMENT_CLASS_EXTRA)) {
                this.fragmentClass = extras_.getString(FRAGMENT_CLASS_EXTRA);
            }
            if (extras_.containsKey(FRAGMENT_ARGUMENTS_EXTRA)) {
                // getBundle gives null when the value under this key is not a Bundle.
                this.fragmentArguments = extras_.getBundle(FRAGMENT_ARGUMENTS_EXTRA);
            }
            if (extras_.containsKey(FRAGMENT_CONTAINER_ID_EXTRA)) {
                // getInt gives 0 when the value under this key is not an int.
                this.fragmentContainerId = extras_.getInt(FRAGMENT_CONTAINER_ID_EXTRA);
            }
        }
    }

    /**
     * onCreate is not run again by setIntent, so only the fields pick up the new extras.
     */
    @Override
    public void setIntent(Intent newIntent) {
        super.setIntent(newIntent);
        injectExtras_();
    }

    public static class IntentBuilder_
        extends ActivityIntentBuilder<SingleFragmentActionBarActivity_.IntentBuilder_>
    {

        /**
         * Set only by the fragment constructor; while it is null, startForResult uses the context
         * instead.
         */
        private android.support.v4.app.Fragment fragmentSupport_;

        public IntentBuilder_(Context context) {
            super(context, SingleFragmentActionBarActivity_.class);
        }

        public IntentBuilder_(android.support.v4.app.Fragment fragment) {
            // getActivity() is null for a fragment that is not attached, so the fragment must be
            // attached to an activity, which supplies the context the intent is built with.
            super(fragment.getActivity(), SingleFragmentActionBarActivity_.class);
            fragmentSupport_ = fragment;
        }

        @Override
        public PostActivityStarter startForResult(int requestCode) {
            // A fragment gets the result in its own onActivityResult. From an activity the
            // request code is kept; any other context can only start it.
            if (fragmentSupport_!= null) {
                fragmentSupport_.startActivityForResult(intent, requestCode, lastOptions);
            } else {
                if (context instanceof Activity) {
                    Activity activity = ((Activity) context);
                    ActivityCompat.startActivityForResult(activity, intent, requestCode, lastOptions);
                } else {
                    context.startActivity(intent, lastOptions);
                }
            }
            // The starter wraps the context even when the fragment did the starting.
            return new PostActivityStarter(context);
        }

        public SingleFragmentActionBarActivity_.IntentBuilder_ title(String title) {
            return super.extra(TITLE_EXTRA, title);
        }

        public SingleFragmentActionBarActivity_.IntentBuilder_ fragmentClass(String fragmentClass) {
            return super.extra(FRAGMENT_CLASS_EXTRA, fragmentClass);
        }

        public SingleFragmentActionBarActivity_.IntentBuilder_ fragmentArguments(Bundle fragmentArguments) {
            return super.extra(FRAGMENT_ARGUMENTS_EXTRA, fragmentArguments);
        }

    }

}
