/*
 * Sets up the tutorial screen on top of its base activity: no services are injected, the base
 * onCreate runs, then the layout is set. Setting content notifies this activity's notifier, whose
 * callback binds the toolbar and calls initToolbar. The nested builder opens the screen by intent.
 */
package nl.evvevex.psw.activities.utils;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.view.View;
import android.view.ViewGroup.LayoutParams;

import nl.evvevex.psw.R;
import nl.obrorex.codex.views.toolbar.Toolbar;

import org.androidannotations.api.builder.ActivityIntentBuilder;
import org.androidannotations.api.builder.PostActivityStarter;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

/**
 * Subclass of TutorialActivity that sets activity_tutorial and binds its toolbar.
 */
public final class TutorialActivity_
    extends TutorialActivity
    implements HasViews, OnViewChangedListener
{

    /**
     * Private to this activity; it carries content changes to onViewChanged.
     */
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // While swapped in, the registration in init_ goes to this activity's notifier; the old
        // one is restored afterwards.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        // After the base onCreate, so mToolBar is still null while that method runs.
        setContentView(R.layout.activity_tutorial);
    }

    private void init_(Bundle savedInstanceState) {
        // Registration is the only setup done here; the activity has nothing else to inject.
        OnViewChangedNotifier.registerOnViewChangedListener(this);
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        // Each content change rebinds the toolbar and calls initToolbar again.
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

    public static TutorialActivity_.IntentBuilder_ intent(Context context) {
        return new TutorialActivity_.IntentBuilder_(context);
    }

    @SuppressWarnings("unchecked")
    @Override
    public <T extends View> T internalFindViewById(int id) {
        // Unchecked cast; a missing id returns null.
        return ((T) findViewById(id));
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // The field has a custom Toolbar type, so a view of another type at this id fails the
        // cast.
        mToolBar = ((Toolbar) hasViews.internalFindViewById(R.id.toolbar));
        // Runs after the field is set; it is null if the layout lacks the id.
        initToolbar();
    }

    public static class IntentBuilder_
        extends ActivityIntentBuilder<TutorialActivity_.IntentBuilder_>
    {


        public IntentBuilder_(Context context) {
            super(context, TutorialActivity_.class);
        }

        @Override
        public PostActivityStarter startForResult(int requestCode) {
            // From an activity the request code is kept; any other context can only start it.
            if (context instanceof Activity) {
                Activity activity = ((Activity) context);
                // The result returns to that activity's onActivityResult with this request code.
                ActivityCompat.startActivityForResult(activity, intent, requestCode, lastOptions);
            } else {
                context.startActivity(intent, lastOptions);
            }
            return new PostActivityStarter(context);
        }

    }

}
