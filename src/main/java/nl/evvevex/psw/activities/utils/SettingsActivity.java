/*
 * Settings screen that acts as the SettingsListFragment's listener. The fragment calls back here
 * to open sub-screens, to read and change the push, TV-question push and audio-volume settings,
 * and to log out. Most sub-screens start as SingleFragmentActionBarActivity_ hosting a fragment
 * class given by name, along with a title; the terms and FAQ screens also pass a web page URL read
 * from the remote configuration. Preferences_ holds the TV-question push flag and the audio
 * volume, while the general push state lives in the shared PushNotificationManager. When the
 * friend list, which is opened for a result, reports RESULT_OK, this screen passes RESULT_OK on
 * and closes.
 */
package nl.evvevex.psw.activities.utils;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.SwitchCompat;

import nl.obrorex.codex.activities.support.SingleFragmentActionBarActivity_;
import nl.obrorex.codex.fragments.support.WebViewFragment;
import nl.obrorex.comscore.event.ComScoreEventType;
import nl.obrorex.services.PushNotificationManager;
import nl.evvevex.psw.ActivityResult;
import nl.evvevex.psw.R;
import nl.evvevex.psw.activities.LoginActivity;
import nl.evvevex.psw.activities.friend.FriendListActivity;
import nl.evvevex.psw.activities.friend.FriendListActivity_;
import nl.evvevex.psw.data.Preferences_;
import nl.evvevex.psw.data.RemoteConfigurationProvider;
import nl.evvevex.psw.fragments.utils.ChangeProfileFragment_;
import nl.evvevex.psw.fragments.utils.InformationWebViewFragment_;
import nl.evvevex.psw.fragments.utils.SettingsListFragment;
import nl.evvevex.psw.fragments.utils.TutorialFragment;
import nl.evvevex.psw.utils.analytics.ComScoreService;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.FragmentById;
import org.androidannotations.annotations.OptionsMenu;
import org.androidannotations.annotations.sharedpreferences.Pref;

@EActivity(R.layout.activity_settings)
@OptionsMenu(R.menu.vara)
public class SettingsActivity extends LoginActivity implements SettingsListFragment.Listener
{
    @FragmentById(R.id.fragment_settings_list)
    protected SettingsListFragment mSettingsListFragment;

    @Pref
    protected Preferences_ mPreferences;

    @Bean
    protected ComScoreService mComScoreService;


    //-------------------------------------------------------------------------------------------------------------
    @AfterViews
    protected void initialize()
    {
        // Done in @AfterViews because mSettingsListFragment is injected only by then, and the
        // fragment needs a listener before it can call any method below.
        mSettingsListFragment.setListener(this);
    }


    //-------------------------------------------------------------------------------------------------------------
    @Override
    public void openProfile()
    {
        SingleFragmentActionBarActivity_.intent(this)
                .fragmentClass(ChangeProfileFragment_.class.getName())
                .title(getString(R.string.title_update_profile))
                .start();
    }

    @Override
    public void openFriends()
    {
        // Started for a result so that onActivityResult can react to MANAGE_FRIEND_LIST.
        FriendListActivity_.intent(this)
                           .mode(FriendListActivity.Mode.MANAGE_FRIENDS)
                           .startForResult(ActivityResult.MANAGE_FRIEND_LIST);
    }

    @Override
    public void openTutorial()
    {
        SingleFragmentActionBarActivity_.intent(this)
                                        .fragmentClass(TutorialFragment.class.getName())
                                        .title(getString(R.string.title_tutorial))
                                        .start();

        // track action
        mComScoreService.event(ComScoreEventType.VIEW).setName("instellingen.speluitleg").send();
    }

    @Override
    public boolean isPushToggleChecked()
    {
        // The switch reads as on only when push is initialized and receiving is enabled, so an
        // uninitialized manager always reads as off.
        PushNotificationManager push_manager = PushNotificationManager.shared();
        return push_manager.isInitialized() && push_manager.isReceivingEnabled();
    }


    /**
     * The preference is written first so isTvQuestionPushToggleChecked reports the new state. The
     * "tvquestion" tag is then set on the push manager, and the registration is refreshed so it
     * carries that tag.
     */
    @Override
    public void toggleTvQuestionPush(SwitchCompat tv_question_push_toggle, boolean is_checked)
    {

        // Store the new state in the preferences
        mPreferences.tvQuestionPushNotifications().put(is_checked);

        // Change tvquestion push tag
        PushNotificationManager.shared().setTag("tvquestion", is_checked);

        // Update the push registration
        PushNotificationManager.shared().updateRegistration();
    }

    @Override
    public boolean isTvQuestionPushToggleChecked()
    {
        return mPreferences.tvQuestionPushNotifications().get();
    }


    @Override
    public void togglePush(SwitchCompat push_toggle, boolean is_checked)
    {
        PushNotificationManager push_manager = PushNotificationManager.shared();

        // Three cases. Turning push on while the manager is uninitialized snaps the switch back
        // off. With an initialized manager, the new state is applied and the registration is
        // updated. Turning push off while uninitialized changes nothing.
        if (!push_manager.isInitialized() && is_checked)
        {
            // Push is not initialized, so the toggle is switched back off
            push_toggle.setChecked(false);
        }
        else if (push_manager.isInitialized())
        {
            push_manager.setReceivingEnabled(is_checked);
            push_manager.updateRegistration();
        }
    }

    @Override
    public float getAudioVolume()
    {
        // The volume is stored and returned as the float the fragment passes in; no range check is
        // applied here.
        return mPreferences.audioVolume().get();
    }

    @Override
    public void setAudioVolume(float volume)
    {
        mPreferences.audioVolume().put(volume);
    }


    //-------------------------------------------------------------------------------------------------------------
    @Override
    public void openInformation()
    {
        // track action
        mComScoreService.event(ComScoreEventType.VIEW).setName("instellingen.colofon").send();

        SingleFragmentActionBarActivity_.intent(this)
                                        .fragmentClass(InformationWebViewFragment_.class.getName())
                                        .title(getString(R.string.title_colophon))
                                        .start();
    }

    @Override
    public void openTermsAndConditions()
    {
        // Get configuration
        String terms_and_conditions_url = RemoteConfigurationProvider.loadConfiguration(getDatabaseHelper()).voorwaarden_page_url;

        // track action
        mComScoreService.event(ComScoreEventType.VIEW).setName("instellingen.algvoorwaarden").send();

        // The URL is loaded from the remote configuration through the database helper on each
        // call. It is then passed to WebViewFragment as an argument together with the
        // transparent-background flag.
        Bundle arguments = new Bundle();
        arguments.putString(WebViewFragment.Arguments.sUrl, terms_and_conditions_url);
        arguments.putBoolean(WebViewFragment.Arguments.sHasTransparentBackground, true);

        SingleFragmentActionBarActivity_.intent(this)
                                        .fragmentClass(WebViewFragment.class.getName())
                                        .fragmentArguments(arguments)
                                        .title(getString(R.string.title_terms_and_conditions))
                                        .start();
    }

    @Override
    public void openFAQ()
    {
        // track action
        mComScoreService.event(ComScoreEventType.VIEW).setName("instellingen.faq").send();

        // Get configuration
        String faq_url = RemoteConfigurationProvider.loadConfiguration(getDatabaseHelper()).faq_page_url;

        // Uses the same argument set as terms and conditions, with the FAQ URL in place of the
        // terms URL.
        Bundle arguments = new Bundle();
        arguments.putString(WebViewFragment.Arguments.sUrl, faq_url);
        arguments.putBoolean(WebViewFragment.Arguments.sHasTransparentBackground, true);

        SingleFragmentActionBarActivity_.intent(this)
                                        .fragmentClass(WebViewFragment.class.getName())
                                        .fragmentArguments(arguments)
                                        .title(getString(R.string.title_faq))
                                        .start();
    }

    @Override
    public void openDebugPreferences()
    {
        // Started without a result, so returning from the debug screen causes no handling in
        // onActivityResult.
        DebugPreferenceActivity_.intent(this).start();
    }


    //-------------------------------------------------------------------------------------------------------------
    @Override
    public void logout()
    {
        // Logout goes through logoutWithConfirmation rather than happening immediately.
        logoutWithConfirmation();
    }


    //-------------------------------------------------------------------------------------------------------------
    @Override
    public void onActivityResult(int request_code, int result_code, Intent data)
    {
        super.onActivityResult(request_code, result_code, data);

        // Only MANAGE_FRIEND_LIST is handled; other request codes get only the superclass call
        // above.
        switch (request_code)
        {
            case ActivityResult.MANAGE_FRIEND_LIST:
                if (result_code == RESULT_OK)
                {
                    // A RESULT_OK from the friend list is passed up to this screen's own caller,
                    // and settings closes along with it.
                    setResult(RESULT_OK);
                    finish();
                }
                break;
        }
    }


    //-------------------------------------------------------------------------------------------------------------
    @Override
    public String getTrackableIdentifier()
    {
        return "instellingen.home";
    }
}
