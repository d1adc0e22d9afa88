/*
 * Drives the app's background behaviour under Robolectric through AppDriver and checks the
 * results: push registration and delivery, notification sounds, badge and rate dialogs, comScore
 * events, ACRA start-up and the dialogs for session and update errors. Each test gets a new driver
 * in setUp, and its server is stopped in tearDown. Steps click or call into the app, then settle
 * or follow so that queued work and started activities are processed before the asserts. The login
 * helpers fill the shared fields pre and me. Assertions read the server's registrations and state
 * directly, and the second user acts on the server through asBob without going through the app.
 */
package nl.evvevex.psw;

import android.app.Activity;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.media.AudioManager;
import android.support.v4.app.FragmentActivity;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

import com.comscore.analytics.comScore;
import com.google.firebase.messaging.RemoteMessage;

import nl.evvevex.psw.data.LocalConfigurationProvider;
import nl.evvevex.psw.utils.SecurityUtils;
import nl.obrorex.services.PushNotificationManager;

import org.acra.ACRA;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Issue 16: push registration and messages, badges, the rate prompt, analytics, ACRA, the session watchdog. */
@RunWith(RobolectricTestRunner.class)
public class BackgroundJobsTest {
    /**
     * Rebuilt for each test, so every test starts with cleared statics and a new server.
     */
    private AppDriver app;
    /**
     * The pre-login screen found by openEmailLogin; JUnit makes a new instance per test, so it is
     * null until the first login, and logIn uses that to decide whether to launch first.
     */
    private Activity pre;
    /**
     * Server id of the user made by loggedIn; tests use it as the opponent of the second user's
     * games and as the owner of badges.
     */
    private int me;

    @Before
    public void setUp() throws Exception {
        // Without this, events left from an earlier test could satisfy waitForEvent or the PLAY
        // search.
        comScore.clearEvents();
        app = new AppDriver();
    }

    @After
    public void tearDown() {
        // Stops the server this test's driver started before the next test's driver starts another
        // one.
        app.stop();
    }

    @Test
    public void pushRegistrationFollowsStartLoginSettingsAndLogout() throws Exception {
        app.launch();
        app.settle();
        // Before any login the device registers with only the base tag and no alias.
        assertEquals("{state=ACTIVE, type=GCM, tags=android}", registration(false).toString());

        // The returned id is expected back in the alias after a successful login.
        int id = app.server.getState().addUser("Anna", "anna@example.nl", "geheim1");
        Activity login = openEmailLogin();
        // A wrong password must not set an alias; registration(true) also accepts the case where
        // nothing is registered.
        submit(login, "anna@example.nl", "fout");
        assertFalse(registration(true).containsKey("alias"));
        submit(login, "anna@example.nl", "geheim1");
        Activity list = enterGameList(login);
        Map<String, String> registration = registration(false);
        assertEquals("psw-local-" + id, registration.get("alias"));
        // After login the alias carries the user id and every topic tag is added.
        assertEquals("android;broadcast;nudge;update;game;tvquestion", registration.get("tags"));

        shadowOf(list).clickMenuItem(R.id.action_settings);
        Activity settings = app.follow();
        List<View> switches = viewsOf(settings, android.support.v7.widget.SwitchCompat.class);
        // Hidden switches are dropped so that indexes 0 and 1 refer to the first two visible
        // switches in layout order.
        switches.removeIf(view -> !view.isShown());
        switches.get(1).performClick();
        app.settle();
        // Turning off the second switch removes only the last tag.
        assertEquals("android;broadcast;nudge;update;game", registration(false).get("tags"));
        switches.get(0).performClick();
        app.settle();
        // The first switch turns push off altogether and disables the second one.
        assertEquals("INACTIVE", registration(false).get("state"));
        assertFalse(switches.get(1).isEnabled());

        clickText(settings, "Uitloggen");
        clickButton("Weet je zeker", DialogInterface.BUTTON_POSITIVE);
        // The confirmed logout removes the alias and closes the settings screen.
        assertNull(registration(false).get("alias"));
        assertTrue(settings.isFinishing());
    }

    @Test
    public void pushMessageNotifiesRefreshesTheGameListAndOpensTheApp() throws Exception {
        Activity list = loggedIn("anna@example.nl");
        app.server.getState().addUser("Bob", "bob@example.nl", "geheim2");
        // The game is made directly on the server, so the open list cannot know of it until
        // something refreshes it.
        asBob("game.createMultiplayer", "opponent", "" + me, "difficulty", "EASY");
        assertFalse(app.describe(list).contains("Bob"));

        // A push with a message both refreshes the list and posts a notification with the app name
        // as title.
        push("message", "Bob daagt je uit", "sound", "default", "extra_type", "game", "extra_id", "1");
        assertTrue(app.describe(list).contains("Bob"));
        List<Notification> shown = shadowOf((NotificationManager) list.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
        assertEquals(1, shown.size());
        assertEquals("PSW", shown.get(0).extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        assertEquals("Bob daagt je uit", shown.get(0).extras.getCharSequence(Notification.EXTRA_TEXT).toString());

        // Without a message there is no notification; another type with a message is shown as a dialog.
        push("extra_type", "game", "extra_id", "1");
        push("message", "Vanavond een nieuwe uitzending", "extra_type", "broadcast");
        assertEquals(2, shadowOf((NotificationManager) list.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications().size());
        assertTrue(app.dialogText().contains("Vanavond een nieuwe uitzending"));

        // With receiving off, a push adds neither a notification nor a dialog.
        PushNotificationManager.shared().setReceivingEnabled(false);
        push("message", "Niet tonen", "extra_type", "broadcast");
        assertEquals(2, shadowOf((NotificationManager) list.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications().size());
        assertFalse(app.dialogText().contains("Niet tonen"));

        // Firing the first notification's intent opens the game list, and the push's type travels
        // along as an extra.
        shown.get(0).contentIntent.send();
        Activity opened = app.follow();
        assertEquals("GameListActivity_", opened.getClass().getSimpleName());
        assertEquals("game", opened.getIntent().getStringExtra("extra_type"));
    }

    @Test
    public void pushSoundReleasesItsPlayerWhenPlayedOrMuted() throws Exception {
        app.launch();
        List<ShadowMediaPlayer> players = new ArrayList<>();
        // Collects the shadow of every MediaPlayer the app creates, so the test can check that
        // each one ended.
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(shadow));
        push("message", "Bob daagt je uit", "sound", "default");
        // AppDriver makes every sound 100 ms long, so 200 ms lets the first one finish playing.
        app.advance(200);
        ((AudioManager) app.current().getSystemService(Context.AUDIO_SERVICE)).setStreamVolume(AudioManager.STREAM_NOTIFICATION, 0, 0);
        push("message", "Stil", "sound", "default");
        assertEquals(2, players.size());
        for (ShadowMediaPlayer player : players) {
            // END is the state a player reaches after release, for a played sound and for a muted
            // one alike.
            assertEquals(ShadowMediaPlayer.State.END, player.getState());
        }
    }

    @Test
    public void gamePushRefreshesTheOpenScoreScreenOfThatGameOnly() throws Exception {
        Activity list = loggedIn("anna@example.nl");
        app.server.getState().addUser("Bob", "bob@example.nl", "geheim2");
        int game = asBob("game.createMultiplayer", "opponent", "" + me, "difficulty", "EASY");
        // The push makes the list load the invitation, which is accepted before the game's row is
        // found by the opponent's name and opened.
        push("extra_type", "game", "extra_id", "" + game);
        list.findViewById(R.id.image_button_accept_invitation).performClick();
        app.settle();
        ViewGroup rows = list.findViewById(R.id.recyclerview);
        for (int i = 0; i < rows.getChildCount(); i++) {
            if (viewsOf(rows.getChildAt(i), TextView.class).stream().anyMatch(view -> "Bob".contentEquals(((TextView) view).getText()))) {
                rows.getChildAt(i).performClick();
            }
        }
        Activity score = app.follow();
        assertTrue(app.describe(score).contains("Bob kiest nu een categorie."));
        asBob("game.selectCategory", "game_id", "" + game, "category_id", "1");
        // A push for another game id must leave the open score screen as it was; only a push for
        // its own game reloads it.
        push("extra_type", "game", "extra_id", "" + (game + 1));
        assertTrue(app.describe(score).contains("Bob kiest nu een categorie."));
        push("extra_type", "game", "extra_id", "" + game);
        assertTrue(app.describe(score).contains("Bob speelt nu de ronde."));
    }

    /**
     * Acts as the second user by calling the server's handler directly; returns the id in the
     * answer's data.
     */
    private int asBob(String action, String... pairs) {
        Map<String, List<String>> params = new HashMap<>();
        // Pairs become single-valued parameters, for example game_id, 5, category_id, 1 gives
        // {game_id=[5], category_id=[1]}; an odd count throws on the missing value.
        for (int i = 0; i < pairs.length; i += 2) {
            params.put(pairs[i], Arrays.asList(pairs[i + 1]));
        }
        // Basic credentials are the e-mail and the password hashed with the app's own
        // SecurityUtils.
        String auth = "Basic " + Base64.getEncoder().encodeToString(("bob@example.nl:" + SecurityUtils.hashPassword("geheim2")).getBytes());
        return app.server.getState().handle(action, params, new HashMap<>(), auth, "http://localhost/api/").get("data").get("id").asInt();
    }

    @Test
    public void badgeDialogShowsOncePerBadgeAndAgainAfterLogout() throws Exception {
        // The badge exists before login, so the first game list already brings it.
        app.server.getState().setBadge(app.server.getState().addUser("Anna", "anna@example.nl", "geheim1"), 7);
        Activity list = logIn("anna@example.nl");
        assertEquals(1, dialogsWith("Badge gewonnen!").size());
        assertEquals(7, list.getSharedPreferences("Preferences", 0).getInt("lastKnownBadgeId", -1));

        app.launch();
        // Relaunching while the badge is already known adds no second dialog.
        assertEquals(1, dialogsWith("Badge gewonnen!").size());

        clickButton("Badge gewonnen!", DialogInterface.BUTTON_POSITIVE);
        shadowOf(app.current()).clickMenuItem(R.id.action_settings);
        Activity settings = app.follow();
        clickText(settings, "Uitloggen");
        clickButton("Weet je zeker", DialogInterface.BUTTON_POSITIVE);
        // The default of 0 tells a stored -1 apart from a missing key, so logout must write -1
        // rather than remove the key.
        assertEquals(-1, list.getSharedPreferences("Preferences", 0).getInt("lastKnownBadgeId", 0));
        app.launch();
        logIn("anna@example.nl");
        // After the reset by logout the same badge counts as new again.
        assertEquals(1, dialogsWith("Badge gewonnen!").size());
    }

    @Test
    public void badgeThatArrivesWithTheGameListShowsOnTheNextResume() throws Exception {
        Activity list = loggedIn("anna@example.nl");
        app.server.getState().setBadge(me, 9);
        app.server.getState().addUser("Bob", "bob@example.nl", "geheim2");
        asBob("game.createMultiplayer", "opponent", "" + me, "difficulty", "EASY");
        // The refreshed list brings badge 9, but the dialog only appears on the next resume, which
        // the launch provides.
        refresh(list);
        app.launch();
        assertEquals(1, dialogsWith("Badge gewonnen!").size());
        assertEquals(9, list.getSharedPreferences("Preferences", 0).getInt("lastKnownBadgeId", -1));
        // The user object held by the authentication service was updated with the new badge's
        // image.
        assertTrue(nl.evvevex.psw.services.security.AuthenticationService_.getInstance_(list).getUser().badge.image_large.endsWith("/image/badge/9"));
    }

    @Test
    public void badgeFromAProfileUpdateShowsOnlyWhileBadgesAreOn() throws Exception {
        Activity list = loggedIn("anna@example.nl");
        shadowOf(list).clickMenuItem(R.id.action_settings);
        clickText(app.follow(), "Profiel beheren");
        Activity profile = app.follow();
        app.server.getState().setBadge(me, 8);
        // Toggles the profile's switch and saves; with the change saved, the launch below shows no
        // badge dialog.
        profile.findViewById(R.id.switchcompat).performClick();
        profile.findViewById(R.id.save_button).performClick();
        app.settle();
        assertEquals("Je profiel is bijgewerkt.", org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
        app.launch();
        assertEquals(0, dialogsWith("Badge gewonnen!").size());

        // Toggling back and saving again lets the pending badge show on the next launch.
        profile.findViewById(R.id.switchcompat).performClick();
        profile.findViewById(R.id.save_button).performClick();
        app.settle();
        app.launch();
        assertEquals(1, dialogsWith("Badge gewonnen!").size());
    }

    @Test
    public void ratePromptAfterTwoDaysWithLaterAndNever() throws Exception {
        Activity list = loggedIn("anna@example.nl");
        assertEquals(0, dialogsWith("Vind je de app leuk?").size());
        // One day later: still too soon.
        daysSinceFirstLaunch(list, 1);
        app.launch();
        assertEquals(0, dialogsWith("Vind je de app leuk?").size());

        // Three days back passes the two-day threshold, so the prompt appears.
        daysSinceFirstLaunch(list, 3);
        app.launch();
        assertEquals(1, dialogsWith("Vind je de app leuk?").size());
        // The neutral answer hides the prompt on the very next launch.
        clickButton("Vind je de app leuk?", DialogInterface.BUTTON_NEUTRAL);
        app.launch();
        assertEquals(0, dialogsWith("Vind je de app leuk?").size());

        daysSinceFirstLaunch(list, 3);
        app.launch();
        // After the negative answer even thirty days do not bring the prompt back.
        clickButton("Vind je de app leuk?", DialogInterface.BUTTON_NEGATIVE);
        daysSinceFirstLaunch(list, 30);
        app.launch();
        assertEquals(0, dialogsWith("Vind je de app leuk?").size());
    }

    @Test
    public void viewEventsReachComScoreWithLabelsAndTheAdIdHash() throws Exception {
        app.launch();
        comScore.Event first = waitForEvent("persecondewijzer.quiz.voorzet");
        assertEquals("view", first.type);
        assertEquals("po-totaal", first.labels.get("ns_site"));
        assertEquals("persecondewijzer.spel", first.labels.get("pom_appname"));
        assertEquals("1.0", first.labels.get("pom_appver"));
        // Before login there is no advertising id, so the label is empty.
        assertEquals("", first.labels.get("nb_idfa"));

        loggedIn("anna@example.nl");
        String adId = com.google.android.gms.ads.identifier.AdvertisingIdClient.getAdvertisingIdInfo(app.current()).getId();
        java.security.MessageDigest md5 = java.security.MessageDigest.getInstance("MD5");
        // MD5 of the id bytes, as 32 hex digits, cut to the first 16; %032x restores leading zeros
        // that BigInteger drops, so a digest starting with byte 0x0a still begins with "0a".
        String hash = String.format("%032x", new java.math.BigInteger(1, md5.digest(adId.getBytes()))).substring(0, 16);
        assertEquals(hash, waitForEvent("persecondewijzer.quiz.overzichtscherm").labels.get("nb_idfa"));
    }

    @Test
    public void streamSenseEventCarriesTheClipLabelsSetBeforeIt() throws Exception {
        nl.obrorex.comscore.services.ComScoreService service = nl.obrorex.comscore.services.ComScoreService_.getInstance_(RuntimeEnvironment.getApplication());
        nl.evvevex.psw.utils.analytics.ComScoreConfiguration configuration = new nl.evvevex.psw.utils.analytics.ComScoreConfiguration();
        Map<String, String> clip = new HashMap<>();
        clip.put("clip", "[title]");
        // Resolving the clip's labels takes a moment, as a lookup would.
        service.setClipLabels(configuration, clip, name -> {
            // Parks for 300 ms, so the event below is sent while the label is still being
            // resolved.
            java.util.concurrent.locks.LockSupport.parkNanos(300000000L);
            return "Aflevering 1";
        });
        // Sent right away; the test expects the PLAY event to carry the label that the slow lookup
        // returns.
        service.sendEvent(configuration, com.comscore.streaming.StreamSenseEventType.PLAY, 0, new HashMap<>(), null);
        List<comScore.Event> plays = new ArrayList<>();
        // Polls for at most 100 rounds of 20 ms, about two seconds; if no PLAY event arrives,
        // plays.get(0) fails the test.
        for (int i = 0; i < 100 && plays.isEmpty(); i++) {
            Thread.sleep(20);
            comScore.getEvents().stream().filter(event -> "PLAY".equals(event.type)).forEach(plays::add);
        }
        assertEquals("Aflevering 1", plays.get(0).labels.get("clip"));
    }

    @Test
    public void acraStartsOnlyWhenTheChosenConfigurationEnablesIt() throws Exception {
        // The default configuration starts ACRA during Application onCreate and adds the version
        // code and version name as custom data.
        assertTrue(ACRA.isInitialised());
        assertEquals("1", ACRA.getErrorReporter().getCustomData("APP_VERSION_CODE"));
        assertEquals("1.0", ACRA.getErrorReporter().getCustomData("APP_VERSION_NAME"));

        // Chosen as the debug preferences screen does; the choice holds from the next start on.
        assertTrue(LocalConfigurationProvider.setConfiguration(RuntimeEnvironment.getApplication(), "Development"));
        app.stop();
        // The new driver clears the cached configuration and ACRA's statics, then reruns onCreate,
        // which now reads the stored choice.
        app = new AppDriver();
        assertFalse(ACRA.isInitialised());
    }

    @Test
    public void sessionAndUpdateAnswersShowOneDialogEach() throws Exception {
        Activity list = loggedIn("anna@example.nl");
        // The forced error answers every request until it is cleared; two refreshes must still
        // yield only one dialog.
        app.server.setForcedError(1100);
        refresh(list);
        refresh(list);
        assertEquals(1, dialogsWith("Je sessie is verlopen").size());
        clickButton("Je sessie is verlopen", DialogInterface.BUTTON_POSITIVE);
        // Confirming the expired session finishes the list and opens the pre-login screen.
        assertTrue(list.isFinishing());
        app.server.setForcedError(null);
        // Storing the new pre-login screen here makes logIn skip the launch and log in from it.
        pre = app.follow();
        assertEquals("PreLoginActivity_", pre.getClass().getSimpleName());

        Activity second = logIn("anna@example.nl");
        // Error 1004 asks for an update; refreshing twice again checks that the dialog is not
        // duplicated.
        app.server.setForcedError(1004);
        refresh(second);
        refresh(second);
        // The first list, finished at the logout, would be gone on a phone: only this list's dialogs count.
        List<Dialog> update = dialogsWith("Er is een nieuwe versie van de app.");
        // Only dialogs whose unwrapped context is the second list are counted.
        update.removeIf(dialog -> owner(dialog.getContext()) != second);
        assertEquals(1, update.size());
        clickButton("Er is een nieuwe versie van de app.", DialogInterface.BUTTON_NEGATIVE);
        // Declining the update leads to the logout confirmation.
        assertTrue(app.dialogText().contains("Weet je zeker dat je wilt uitloggen?"));
    }

    // Helpers

    /** Launches, registers the user at the server and logs in through the e-mail login screen. */
    private Activity loggedIn(String email) {
        // Uses the first four characters of the e-mail as the name and the same password logIn
        // submits; a shorter e-mail would throw.
        me = app.server.getState().addUser(email.substring(0, 4), email, "geheim1");
        return logIn(email);
    }

    private Activity logIn(String email) {
        // Only the first login in a test needs a launch; later ones reuse the pre-login screen
        // found before.
        if (pre == null) {
            app.launch();
        }
        Activity login = openEmailLogin();
        submit(login, email, "geheim1");
        return enterGameList(login);
    }

    private Activity openEmailLogin() {
        for (Activity screen : app.screens()) {
            // Keeps the newest PreLoginActivity_ built so far, or the previous one when none was
            // built.
            pre = screen instanceof nl.evvevex.psw.activities.login.PreLoginActivity_ ? screen : pre;
        }
        pre.findViewById(R.id.button_prelogin_login_email).performClick();
        return app.follow();
    }

    /** Types the details and presses the keyboard's action key on the password field. */
    private void submit(Activity login, String email, String password) {
        ((TextView) login.findViewById(R.id.email)).setText(email);
        TextView field = login.findViewById(R.id.password);
        field.setText(password);
        // The done action on the password field submits the form as the keyboard would; settle
        // waits for the server's answer.
        field.onEditorAction(EditorInfo.IME_ACTION_DONE);
        app.settle();
    }

    private Activity enterGameList(Activity login) {
        // The pre-login screen started the login for a result; handing that result back makes it
        // open the game list, which follow builds.
        shadowOf(pre).receiveResult(login.getIntent(), shadowOf(login).getResultCode(), null);
        Activity list = app.follow();
        app.settle();
        return list;
    }

    /** The registration of this device; without its id, or the whole map when empty is allowed. */
    private Map<String, String> registration(boolean mayBeEmpty) {
        // Lets pending registration calls reach the server before it is read.
        app.settle();
        Map<String, Map<String, String>> all = app.server.getRegistrations();
        if (mayBeEmpty && all.isEmpty()) {
            return new HashMap<>();
        }
        // Exactly one device registration is expected at any time.
        assertEquals(1, all.size());
        Map<String, String> one = new java.util.LinkedHashMap<>(all.values().iterator().next());
        // The id is dropped because it differs per run; the copy keeps the server's map unchanged.
        one.remove("id");
        return one;
    }

    /** Hands a message to the push service the manifest registers, as Firebase delivers it. */
    private void push(String... pairs) {
        Map<String, String> data = new HashMap<>();
        for (int i = 0; i < pairs.length; i += 2) {
            data.put(pairs[i], pairs[i + 1]);
        }
        // Calls the service's message handler directly on a newly created instance, then settles
        // so the work it queued finishes.
        Robolectric.buildService(GcmService.class).create().get().onMessageReceived(new RemoteMessage(data));
        app.settle();
    }

    private void refresh(Activity list) {
        ((SwipeRefreshLayout.OnRefreshListener) ((FragmentActivity) list).getSupportFragmentManager()
                .findFragmentById(R.id.fragment_game_list)).onRefresh();
        app.settle();
    }

    /** The prompt counts days from the first launch it stored; moving that back stands in for days passing. */
    private void daysSinceFirstLaunch(Context context, int days) {
        // The long factor keeps the product from overflowing: 30 days is 2,592,000,000 ms, above
        // the int maximum of 2,147,483,647. commit writes synchronously, so the next launch reads
        // the new value.
        context.getSharedPreferences("ratemyapp", 0).edit().putLong("first_launch", System.currentTimeMillis() - days * 86400000L).commit();
    }

    private comScore.Event waitForEvent(String name) throws InterruptedException {
        // Up to 400 rounds; each settle waits for at least half a second of quiet, so a missing
        // event fails only after minutes.
        for (int i = 0; i < 400; i++) {
            for (comScore.Event event : comScore.getEvents()) {
                if (name.equals(event.labels.get("name"))) {
                    return event;
                }
            }
            app.settle();
        }
        throw new AssertionError("no event " + name + " in " + comScore.getEvents());
    }

    /** The showing dialogs with the text, oldest first. */
    private List<Dialog> dialogsWith(String text) {
        List<Dialog> found = new ArrayList<>();
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            StringBuilder out = new StringBuilder();
            // Gathers the text of every TextView in the dialog, hidden ones included, because
            // viewsOf does not check visibility.
            for (View view : viewsOf(dialog.getWindow().getDecorView(), TextView.class)) {
                out.append(((TextView) view).getText()).append('\n');
            }
            // Dialogs that were shown but are now dismissed are skipped.
            if (dialog.isShowing() && out.toString().contains(text)) {
                found.add(dialog);
            }
        }
        return found;
    }

    private static Context owner(Context context) {
        // Unwraps ContextWrappers until an Activity or a plain context is reached; a dialog's
        // context may be a theme wrapper around its activity.
        return context instanceof Activity || !(context instanceof android.content.ContextWrapper) ? context
                : owner(((android.content.ContextWrapper) context).getBaseContext());
    }

    private void clickButton(String text, int which) {
        List<Dialog> found = dialogsWith(text);
        // Uses the newest matching dialog; if none matches, get(-1) throws.
        Dialog dialog = found.get(found.size() - 1);
        // Covers support-library and framework alert dialogs, which expose their buttons through
        // different classes.
        View button = dialog instanceof android.support.v7.app.AlertDialog ? ((android.support.v7.app.AlertDialog) dialog).getButton(which)
                : ((android.app.AlertDialog) dialog).getButton(which);
        button.performClick();
        app.settle();
    }

    private void clickText(Activity activity, String text) {
        for (View view : viewsOf(activity, TextView.class)) {
            // Clicks the first visible TextView whose text matches exactly, so a label that only
            // contains the text does not count.
            if (view.isShown() && text.contentEquals(((TextView) view).getText())) {
                view.performClick();
                app.settle();
                return;
            }
        }
        throw new AssertionError("no " + text);
    }

    private static List<View> viewsOf(Activity activity, Class<?> type) {
        return viewsOf(activity.getWindow().getDecorView(), type);
    }

    private static List<View> viewsOf(View root, Class<?> type) {
        // Depth-first, with each root listed before its children, so results follow layout order.
        List<View> out = new ArrayList<>();
        if (type.isInstance(root)) {
            out.add(root);
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                out.addAll(viewsOf(((ViewGroup) root).getChildAt(i), type));
            }
        }
        return out;
    }
}
