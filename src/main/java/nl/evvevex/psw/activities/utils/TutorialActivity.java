/*
 * Tutorial screen that closes through a continue button in its toolbar. The action bar's home/up
 * navigation is switched off in onCreate, so the toolbar button is the on-screen way out.
 */
package nl.evvevex.psw.activities.utils;

import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.view.View;

import nl.obrorex.codex.views.toolbar.Toolbar;
import nl.obrorex.codex.views.toolbar.items.ToolbarButton;
import nl.obrorex.codex.views.toolbar.items.ToolbarSpacer;
import nl.evvevex.psw.R;
import nl.evvevex.psw.activities.BaseActivity;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;

@EActivity(R.layout.activity_tutorial)
public class TutorialActivity extends BaseActivity
{
    @ViewById(R.id.toolbar)
    protected Toolbar mToolBar;

    //-------------------------------------------------------------------------------------------------------------
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        ActionBar action_bar = getSupportActionBar();
        // getSupportActionBar can return null when the theme provides no action bar, so the flags
        // are set only when one exists.
        if (action_bar != null)
        {
            action_bar.setDisplayHomeAsUpEnabled(false);
            action_bar.setHomeButtonEnabled(false);
        }
    }

    @AfterViews
    protected void initToolbar()
    {
        ToolbarSpacer spacer = new ToolbarSpacer(this);
        // The button's click handler simply finishes the activity without setting a result, so the
        // caller gets the default canceled result.
        ToolbarButton button = new ToolbarButton(this, R.string.button_continue, new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                finish();
            }
        });
        // The spacer is added before the button, so the button follows it in the toolbar's item
        // order.
        mToolBar.setItems(spacer, button);
    }


    //-------------------------------------------------------------------------------------------------------------
    @Override
    public String getTrackableIdentifier()
    {
        // Fixed identifier returned for this screen by the trackable interface.
        return "tutorial";
    }
}
