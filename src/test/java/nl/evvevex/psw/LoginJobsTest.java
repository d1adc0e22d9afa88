/*
 * Robolectric tests of the start screen, registration, e-mail login, password reset and the
 * Facebook login, each of which drives screens through an AppDriver that is built fresh for that
 * test. Most tests begin at startScreen, which launches the app and closes the tutorial. They then
 * tap buttons, fill fields with type or fill, and settle the driver so that queued work runs
 * before the assertions. A result that a child screen returns is passed back to its parent with
 * deliver, and error dialogs are read as text and then dismissed through button. Users and forced
 * errors are set on app.server, and login state is read from the AuthenticationService instance.
 */
package nl.evvevex.psw;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

import nl.evvevex.psw.activities.game.GameDemoActivity_;
import nl.evvevex.psw.activities.game.GameListActivity_;
import nl.evvevex.psw.activities.login.EmailLoginActivity_;
import nl.evvevex.psw.activities.login.FacebookLoginActivity_;
import nl.evvevex.psw.activities.login.PreLoginActivity_;
import nl.evvevex.psw.activities.login.RegisterEmailActivity_;
import nl.evvevex.psw.activities.utils.PasswordResetActivity_;
import nl.evvevex.psw.activities.utils.TutorialActivity_;
import nl.evvevex.psw.data.Preferences_;
import nl.evvevex.psw.data.sqlite.models.Session;
import nl.evvevex.psw.services.security.AuthenticationService;
import nl.evvevex.psw.services.security.AuthenticationService_;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** J2 start screen, J5 register, J6 e-mail login, J7 forgotten password, J8 Facebook login. */
@RunWith(RobolectricTestRunner.class)
public class LoginJobsTest {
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
    public void startScreenShowsTutorialOnceAndItsButtonsOpenTheirScreens() {
        app.launch();
        Activity start = app.screens().get(0);
        // On the first launch the tutorial opens above the start screen, and showing it sets the
        // tutorialShown preference.
        Activity tutorial = app.current();
        assertTrue(start instanceof PreLoginActivity_ && tutorial instanceof TutorialActivity_);
        assertTrue(new Preferences_(start).tutorialShown().get());
        // The pages above the toolbar get the height the toolbar's button leaves them.
        View toolbar = tutorial.findViewById(R.id.toolbar);
        assertTrue(((ViewGroup) toolbar.getParent()).getChildAt(0).getHeight() > 0);
        // find searches only inside the toolbar, so this compares the toolbar with the continue
        // button it holds.
        assertTrue(toolbar.getHeight() <= find(toolbar, start.getString(R.string.button_continue)).getHeight());
        // The continue button is found by its text, and tap climbs from it to the nearest parent
        // that has a click listener.
        tap(tutorial, start.getString(R.string.button_continue));
        assertTrue(tutorial.isFinishing());

        // Second launch: each of the four buttons opens its own screen, and tapping them leaves
        // the start screen open.
        start = app.launch();
        assertTrue(start instanceof PreLoginActivity_);
        assertTrue(app.tap(start, R.id.button_prelogin_login_email) instanceof EmailLoginActivity_);
        assertTrue(app.tap(start, R.id.button_prelogin_register_email) instanceof RegisterEmailActivity_);
        assertTrue(app.tap(start, R.id.button_prelogin_try) instanceof GameDemoActivity_);
        assertTrue(app.tap(start, R.id.button_prelogin_login_facebook) instanceof FacebookLoginActivity_);
        assertFalse(start.isFinishing());
    }

    @Test
    public void registerWithAvatarLogsInAndOpensGameList() throws Exception {
        Activity start = startScreen();
        Activity register = app.tap(start, R.id.button_prelogin_register_email);
        fill(register, "anna@example.nl", "Anna", "appel12", "appel12");

        // Adding an avatar first asks for read access to external storage. The grant is set on the
        // shadow and the result is delivered by hand, because no system prompt runs under
        // Robolectric.
        register.findViewById(R.id.add_avatar_button).performClick();
        app.settle();
        ShadowActivity.PermissionsRequest asked = shadowOf(register).getLastRequestedPermission();
        assertEquals(Manifest.permission.READ_EXTERNAL_STORAGE, asked.requestedPermissions[0]);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        register.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, new int[]{PackageManager.PERMISSION_GRANTED});
        app.settle();
        AlertDialog chooser = (AlertDialog) ShadowDialog.getLatestDialog();
        // The first entry of the chooser leads to a pick intent, which is answered with a 40 by 40
        // PNG written to the cache directory.
        chooser.getListView().performItemClick(null, 0, 0);
        ShadowActivity.IntentForResult pick = shadowOf(register).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
        File picture = new File(register.getCacheDir(), "picture.png");
        try (FileOutputStream out = new FileOutputStream(picture)) {
            Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        shadowOf(register).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));
        app.settle();
        // The avatar hint text is hidden once a picture has been chosen.
        assertEquals(View.INVISIBLE, register.findViewById(R.id.avatar_textview).getVisibility());

        // Registering finishes the register screen and hands over to the e-mail login screen. That
        // screen's result then opens the game list and finishes the start screen.
        app.tap(register, R.id.button_register);
        assertTrue(register.isFinishing());
        Activity login = app.deliver(start, register);
        assertTrue(login instanceof EmailLoginActivity_);
        assertTrue(app.deliver(start, login) instanceof GameListActivity_);
        assertTrue(start.isFinishing());
        assertEquals("Anna", auth().getUser().nickname);
        // The server holds an avatar image under the new user's id.
        assertNotNull(app.server.getState().image("avatar", auth().getUser().id));
    }

    @Test
    public void registerChecksEachFieldAndShowsServerError() {
        Activity register = app.tap(startScreen(), R.id.button_prelogin_register_email);
        // Each row holds the e-mail, nickname, password, repeat and expected message. Each row
        // fills one more field than the row before it, so the checks show their order. The fifth
        // row fails on the mismatched repeat. The last row passes every local check, so the
        // server's e-mail complaint appears after the error_create_user text, a colon and a line
        // break.
        String[][] steps = {
                {"", "", "", "", register.getString(R.string.error_email_missing)},
                {"anna", "", "", "", register.getString(R.string.error_nickname_missing)},
                {"anna", "Anna", "", "", register.getString(R.string.error_password_missing)},
                {"anna", "Anna", "appel12", "", register.getString(R.string.error_password_missing_repeat)},
                {"anna", "Anna", "appel12", "appel13", register.getString(R.string.error_password_not_matching)},
                {"anna", "Anna", "appel12", "appel12", register.getString(R.string.error_create_user) + ":\nVul een geldig e-mailadres in"}};
        for (String[] step : steps) {
            fill(register, step[0], step[1], step[2], step[3]);
            app.tap(register, R.id.button_register);
            // The expected text is passed as the assertion message, so a failure names the step
            // that failed.
            assertTrue(step[4], app.dialogText().contains(step[4]));
            // Each dialog is dismissed before the next step raises its own.
            button(AlertDialog.BUTTON_POSITIVE);
        }
        assertFalse(register.isFinishing());
    }

    @Test
    public void emailLoginByActionKeyStoresSessionAndOpensGameList() {
        int id = app.server.getState().addUser("Kees", "kees@example.nl", "geheim");
        Activity start = startScreen();
        Activity login = app.tap(start, R.id.button_prelogin_login_email);
        type(login, R.id.email, "kees@example.nl");
        type(login, R.id.password, "geheim");
        ((TextView) login.findViewById(R.id.password)).onEditorAction(EditorInfo.IME_ACTION_DONE);
        app.settle();
        assertTrue(login.isFinishing());
        assertTrue(app.deliver(start, login) instanceof GameListActivity_);
        Session session = auth().getSession();
        assertEquals("kees@example.nl", session.getLoginUser());
        // The stored session keeps the e-mail and a 40-character secret, not the 6-character
        // password.
        assertEquals(40, session.getLoginSecret().length());
        assertEquals(id, auth().getUser().id);
    }

    @Test
    public void emailLoginChecksFieldsAndShowsServerMessage() {
        app.server.getState().addUser("Kees", "kees@example.nl", "geheim");
        Activity login = app.tap(startScreen(), R.id.button_prelogin_login_email);
        // A missing e-mail is reported before a missing password. A wrong password brings the
        // login-failed prefix followed directly by the server's message, with no colon between
        // them.
        String[][] steps = {
                {"", "", login.getString(R.string.error_email_missing)},
                {"kees@example.nl", "", login.getString(R.string.error_password_missing)},
                {"kees@example.nl", "fout", login.getString(R.string.error_login_failed_prefix) + "Onjuist e-mailadres of wachtwoord"}};
        for (String[] step : steps) {
            type(login, R.id.email, step[0]);
            type(login, R.id.password, step[1]);
            app.tap(login, R.id.email_sign_in_button);
            assertTrue(step[2], app.dialogText().contains(step[2]));
            button(AlertDialog.BUTTON_POSITIVE);
        }
        assertFalse(login.isFinishing());
        // No failed attempt leaves the user logged in.
        assertFalse(auth().isLoggedIn());
    }

    @Test
    public void forgottenPasswordReturnsEmailToLoginScreen() {
        app.server.getState().addUser("Kees", "kees@example.nl", "geheim");
        Activity login = app.tap(startScreen(), R.id.button_prelogin_login_email);
        Activity reset = app.tap(login, R.id.forgot_password_button);
        assertTrue(reset instanceof PasswordResetActivity_);
        // An empty e-mail is refused locally, an unknown e-mail brings the server's message after
        // the error_password_reset text and a colon, and a known e-mail brings the success
        // message.
        app.tap(reset, R.id.button_reset_password);
        assertTrue(app.dialogText().contains(reset.getString(R.string.error_email_missing)));
        button(AlertDialog.BUTTON_POSITIVE);
        type(reset, R.id.email, "onbekend@example.nl");
        app.tap(reset, R.id.button_reset_password);
        assertTrue(app.dialogText().contains(reset.getString(R.string.error_password_reset) + ":\nDit e-mailadres is niet bekend"));
        button(AlertDialog.BUTTON_POSITIVE);

        type(reset, R.id.email, "kees@example.nl");
        app.tap(reset, R.id.button_reset_password);
        assertTrue(app.dialogText().contains(reset.getString(R.string.password_reset_success)));
        button(AlertDialog.BUTTON_POSITIVE);
        // Dismissing the success dialog finishes the reset screen.
        assertTrue(reset.isFinishing());
        // The reset screen's result fills the login screen's e-mail field and moves focus to the
        // password field.
        app.deliver(login, reset);
        assertEquals("kees@example.nl", ((TextView) login.findViewById(R.id.email)).getText().toString());
        assertTrue(login.findViewById(R.id.password).hasFocus());
    }

    @Test
    public void facebookLoginAsksNicknameOnceThenGoesStraightToGameList() {
        Activity start = startScreen();
        Activity nickname = app.tap(start, R.id.button_prelogin_login_facebook);
        assertTrue(nickname instanceof FacebookLoginActivity_);
        // An empty nickname is refused before any call is made.
        app.tap(nickname, R.id.buttonSubmitNickName);
        assertTrue(app.dialogText().contains(nickname.getString(R.string.error_nickname_missing)));
        button(AlertDialog.BUTTON_POSITIVE);
        type(nickname, R.id.editTextNickname, "Fleur");
        app.tap(nickname, R.id.buttonSubmitNickName);
        assertTrue(nickname.isFinishing());
        assertTrue(app.deliver(start, nickname) instanceof GameListActivity_);
        assertEquals("Fleur", auth().getUser().nickname);
        // A Facebook session records no e-mail login user.
        assertEquals("", auth().getSession().getLoginUser());

        // After logout the nickname is kept, so a second Facebook login skips the nickname screen
        // and opens the game list straight from the start screen.
        auth().logout();
        start = app.launch();
        assertTrue(app.tap(start, R.id.button_prelogin_login_facebook) instanceof GameListActivity_);
        assertEquals("Fleur", auth().getUser().nickname);
    }

    @Test
    public void facebookLoginFailureShowsServerMessage() {
        Activity start = startScreen();
        // The error is forced only after the start screen is reached, so only the Facebook call
        // fails. Its message is the login-failed prefix, then the word Fout and the code.
        app.server.setForcedError(2108);
        app.tap(start, R.id.button_prelogin_login_facebook);
        assertTrue(app.dialogText().contains(start.getString(R.string.error_login_failed_prefix) + "Fout 2108"));
        assertFalse(start.isFinishing());
    }

    /** The start screen after a first launch, its tutorial closed. */
    private Activity startScreen() {
        app.launch();
        // Here current is the tutorial, which a first launch opens above the start screen, so
        // index 0 of screens is the start screen once the tutorial is finished.
        app.current().finish();
        return app.screens().get(0);
    }

    private static AuthenticationService auth() {
        // Returns the instance bound to the application, so the tests read the same login state
        // the screens write.
        return AuthenticationService_.getInstance_(RuntimeEnvironment.getApplication());
    }

    /**
     * Sets the text without key events, so editor actions and clicks have to be triggered
     * separately.
     */
    private static void type(Activity screen, int id, String text) {
        ((TextView) screen.findViewById(id)).setText(text);
    }

    private static void fill(Activity register, String email, String nickname, String password, String repeat) {
        type(register, R.id.email, email);
        type(register, R.id.nickname, nickname);
        type(register, R.id.password, password);
        type(register, R.id.password2, repeat);
    }

    private void button(int which) {
        android.app.Dialog dialog = ShadowDialog.getLatestDialog();
        (dialog instanceof AlertDialog ? ((AlertDialog) dialog).getButton(which) : ((android.app.AlertDialog) dialog).getButton(which)).performClick();
        app.settle();
    }

    /** Taps the clickable view that holds the given text. */
    private void tap(Activity screen, String text) {
        // The text must be on screen: find returns null otherwise. From the match, the loop climbs
        // to the first ancestor with a click listener.
        View view = find(screen.getWindow().getDecorView(), text);
        while (!view.hasOnClickListeners()) {
            view = (View) view.getParent();
        }
        view.performClick();
        app.settle();
    }

    /**
     * Depth-first search in child order that returns the first TextView whose characters equal the
     * given text; contentEquals compares the CharSequence, so styled text still matches.
     */
    private static View find(View view, String text) {
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
            return view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = find(((ViewGroup) view).getChildAt(i), text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }
}
