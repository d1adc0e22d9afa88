/*
 * Robolectric tests of where the launch screen leads: each test builds an AppDriver in start and
 * stops it in stop, then launches and checks which screen opens next, what settings were stored
 * and which dialog shows. The next screen is read from the application shadow's next started
 * intent or from the driver's screens, and the stored settings are read straight from the database
 * through DatabaseHelper. Server behaviour is set through app.server before a launch, by adding a
 * user or forcing an error code.
 */
package nl.evvevex.psw;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.app.AlertDialog;
import android.widget.TextView;

import nl.evvevex.psw.activities.LaunchActivity_;
import nl.evvevex.psw.activities.game.GameListActivity_;
import nl.evvevex.psw.activities.login.PreLoginActivity_;
import nl.evvevex.psw.data.sqlite.DatabaseHelper;
import nl.evvevex.psw.data.sqlite.models.RemoteConfiguration;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** J1: the launch screen's routing, from the app's start against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class LaunchJobTest {
    /**
     * A new driver is built before each test and stopped after it.
     */
    private AppDriver app;

    @Before
    public void start() throws Exception {
        app = new AppDriver();
    }

    @After
    public void stop() {
        app.stop();
    }

    @Test
    public void firstStartFetchesSettingsAndOpensStartScreen() throws Exception {
        app.launch();
        Activity start = app.screens().get(0);
        assertTrue(start instanceof PreLoginActivity_);
        assertTrue(app.describe(start).contains("Registreren met e-mail"));
        // Exactly one settings row must exist after the first start, and its push alias prefix is
        // checked against the value the server sends.
        List<RemoteConfiguration> stored = configurations();
        assertEquals(1, stored.size());
        assertEquals("psw-local-", stored.get(0).push_alias_prefix);
    }

    @Test
    public void waitsItsSecondOnlyOnFirstLaunchAndNeedsNoServerOnceSettingsAreStored() {
        // Built directly, not through launch, so the clock can be stepped by hand: after 900 ms
        // nothing has started, and after another 200 ms (1100 ms in all) the start screen has, so
        // the first-launch wait ends between the two.
        Activity launch = Robolectric.buildActivity(LaunchActivity_.class).setup().get();
        app.settle();
        app.advance(900);
        assertNull(started());
        app.advance(200);
        assertEquals(PreLoginActivity_.class.getName(), started().getComponent().getClassName());
        // The launch screen finishes itself as it hands over, so it stays out of the back stack.
        assertTrue(launch.isFinishing());
        app.follow();

        // With the driver stopped and the settings already stored, the second launch must reach
        // the start screen on settle alone, with no clock step, and raise no dialog.
        app.stop();
        Robolectric.buildActivity(LaunchActivity_.class).setup();
        app.settle();
        assertEquals(PreLoginActivity_.class.getName(), started().getComponent().getClassName());
        assertEquals("", app.dialogText());
    }

    @Test
    public void storedSessionOpensGameList() {
        // A session is stored by logging in once through the e-mail screen, and the launch at the
        // end must then skip the start screen.
        app.server.getState().addUser("Kees", "kees@example.nl", "geheim");
        app.launch();
        Activity start = app.screens().get(0);
        Activity login = app.tap(start, R.id.button_prelogin_login_email);
        ((TextView) login.findViewById(R.id.email)).setText("kees@example.nl");
        ((TextView) login.findViewById(R.id.password)).setText("geheim");
        app.tap(login, R.id.email_sign_in_button);
        assertTrue(app.deliver(start, login) instanceof GameListActivity_);

        assertTrue(app.launch() instanceof GameListActivity_);
    }

    @Test
    public void forceUpgradeShowsUpdateDialogWhoseButtonsBothClose() {
        // With this error code forced, both launches below show the force-update text; the
        // negative button only closes the launch screen, while the positive one also starts an
        // intent for the store page.
        app.server.setForcedError(1004);
        Activity launch = app.launch();
        assertTrue(app.dialogText().contains(launch.getString(R.string.error_force_update)));
        button(AlertDialog.BUTTON_NEGATIVE);
        assertTrue(launch.isFinishing());
        assertNull(started());

        launch = app.launch();
        button(AlertDialog.BUTTON_POSITIVE);
        assertTrue(launch.isFinishing());
        assertEquals("market://details?id=nl.evvevex.psw", started().getDataString());
        // No screens stay open once the update button has closed the launch screen.
        assertTrue(app.screens().isEmpty());
    }

    @Test
    public void serverDownOnFirstStartShowsSettingsErrorAndCloses() throws Exception {
        // The driver is stopped before launching, and the test relies on that for a first start
        // that gets no settings, as the error dialog and the empty table show.
        app.stop();
        Activity launch = app.launch();
        assertTrue(app.dialogText().contains(launch.getString(R.string.error_retrieve_game_settings)));
        button(AlertDialog.BUTTON_POSITIVE);
        assertTrue(launch.isFinishing());
        assertNull(started());
        // A failed fetch leaves the settings table empty.
        assertTrue(configurations().isEmpty());
    }

    /**
     * Peeks without removing, so repeated calls see the same intent until another one is started;
     * it returns null when nothing was started, which the close-only cases assert.
     */
    private static Intent started() {
        return shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity();
    }

    /**
     * Clicks a button of the newest dialog, then settles so that effects of the click, such as the
     * launch screen finishing, are visible to the assertions.
     */
    private void button(int which) {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(which).performClick();
        app.settle();
    }

    private static List<RemoteConfiguration> configurations() throws Exception {
        // Each getHelper call is paired with releaseHelper in the finally block, so the pairing
        // holds even when the query throws.
        DatabaseHelper helper = DatabaseHelper.getHelper(RuntimeEnvironment.getApplication(), DatabaseHelper.class);
        try {
            return helper.getDao(RemoteConfiguration.class).queryForAll();
        } finally {
            DatabaseHelper.releaseHelper();
        }
    }
}
