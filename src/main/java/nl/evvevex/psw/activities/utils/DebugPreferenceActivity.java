/*
 * Debug screen that shows the logged-in user's nickname and id, the active local configuration
 * name and the app's version, and lets the question-shuffle preference be toggled. Picking a
 * server from LocalConfigurationProvider.sConfigurationMap switches the configuration. On success
 * the user is logged out and the screen closes; otherwise an error dialog is shown and the screen
 * stays open.
 */
package nl.evvevex.psw.activities.utils;

import android.content.pm.PackageInfo;
import android.widget.CompoundButton;
import android.widget.TextView;
import android.widget.ToggleButton;

import nl.obrorex.codex.views.dialogs.ErrorDialogs;
import nl.obrorex.codex.views.dialogs.ItemSelectionDialog;
import nl.evvevex.psw.R;
import nl.evvevex.psw.activities.LoginActivity;
import nl.evvevex.psw.data.LocalConfigurationProvider;
import nl.evvevex.psw.data.Preferences_;
import nl.evvevex.psw.data.sqlite.models.User;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;
import org.androidannotations.annotations.sharedpreferences.Pref;

@EActivity(R.layout.activity_debug_preference)
public class DebugPreferenceActivity extends LoginActivity
{
    @ViewById(R.id.user_text)
    protected TextView mUserText;
    @ViewById(R.id.server_text)
    protected TextView mServerText;
    @ViewById(R.id.version_text)
    protected TextView mVersionText;
    @ViewById(R.id.shuffle_questions_toggle)
    protected ToggleButton mShuffleQuestionsToggle;

    @Pref
    protected Preferences_ mPreferences;


    //-------------------------------------------------------------------------------------------------------------
    @AfterViews
    protected void onAfterViews()
    {
        User user = getLoginService().getUser();
        // Formats the nickname followed by the id in parentheses; for example, a user "x" with id
        // 42 is shown as "x (42)".
        mUserText.setText(String.format("%s (%d)", user.nickname, user.id));

        String configuration_name = LocalConfigurationProvider.getConfigurationName(this);
        mServerText.setText(configuration_name);

        String version_name;
        int version_code;

        try
        {
            PackageInfo package_info = getPackageManager().getPackageInfo(getPackageName(), 0);
            version_code = package_info.versionCode;
            version_name = package_info.versionName;
        }
        catch (Exception e)
        {
            // If the package lookup throws, the version line reads "? (0)".
            version_code = 0;
            version_name = "?";
        }

        mVersionText.setText(String.format("%s (%d)", version_name, version_code));

        // The saved value is applied before the listener is attached, so this initial setChecked
        // does not write back to the preferences. After that, each change is stored immediately.
        mShuffleQuestionsToggle.setChecked(mPreferences.shuffleQuestions().get());
        mShuffleQuestionsToggle.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener()
        {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
            {
                mPreferences.shuffleQuestions().put(isChecked);
            }
        });
    }


    //-------------------------------------------------------------------------------------------------------------
    @Click(R.id.select_server_layout)
    public void onClickSelectServer()
    {
        // The dialog lists the entries of the configuration map, and the chosen entry's display
        // name is what selectConfiguration receives.
        ItemSelectionDialog.show(this,
                                 R.string.title_select_server,
                                 LocalConfigurationProvider.sConfigurationMap,
                                 new ItemSelectionDialog.SelectionListener<Integer>()
                                 {
                                     @Override
                                     public void onItemSelected(String name, Integer item_data)
                                     {
                                         selectConfiguration(name);
                                     }
                                 });
    }

    private void selectConfiguration(String name)
    {
        // setConfiguration reports whether the named configuration could be applied. Logout and
        // finish follow only a successful switch, so the user is logged out whenever the server
        // changes.
        boolean success = LocalConfigurationProvider.setConfiguration(this, name);

        if (success)
        {
            // Logout user
            mAuthenticationService.logout();

            // Close the activity
            finish();
        }
        else
        {
            // On failure the screen stays open with the previous configuration selection still in
            // place as far as this code is concerned.
            ErrorDialogs.show(this, R.string.error_loading_configuration);
        }
    }
}
