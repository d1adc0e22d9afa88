/*
 * Robolectric tests of the game list: its sections after login, refreshing by swipe, by return and
 * by push, answering invitations, leaving and clearing games, and starting random and solo games.
 * Each test first sets up games by calling the server state's handle as one of three users. It
 * then logs in as Ann and reads the list as one string of visible row texts joined by '|',
 * compared with whole expected sections. Errors are forced with setForcedError, set back to null,
 * and their dialogs dismissed with answer before the next step. The tall screen qualifier lets the
 * RecyclerView lay out every row, since shown and row read only its attached children.
 */
package nl.evvevex.psw;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.SystemClock;
import android.support.v7.app.AlertDialog;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import nl.obrorex.services.PushNotificationManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import com.fasterxml.jackson.databind.JsonNode;
import com.google.firebase.messaging.RemoteMessage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Issue 10: the game list, invitations, leaving and clearing games, new random and solo games. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h2000dp")
public class GameListJobsTest {
    /**
     * Made fresh in start and stopped in stop for every test.
     */
    private AppDriver app;
    /**
     * Server ids that call sends as the opponent parameter.
     */
    private int ann, bob, cleo;

    @Before
    public void start() throws Exception {
        app = new AppDriver();
        // Each user has a different password; call picks one by name, so the two must agree.
        ann = app.server.getState().addUser("Ann", "ann@example.org", "geheim1");
        bob = app.server.getState().addUser("Bob", "bob@example.org", "geheim2");
        cleo = app.server.getState().addUser("Cleo", "cleo@example.org", "geheim3");
    }

    @After
    public void stop() {
        app.stop();
    }

    @Test
    public void gameListShowsEverySectionAfterLogin() throws Exception {
        // Every call sets up one row: two invitations to Ann; her accepted game with Bob, her
        // turn; a hard solo game; Cleo's game she accepted, the opponent's turn; her invite to
        // Cleo and a random game, both waiting; a solo game she left; and an invitation she
        // declined.
        call("bob", "game.createMultiplayer", "opponent", "" + ann, "difficulty", "EASY");
        call("cleo", "game.createMultiplayer", "opponent", "" + ann, "difficulty", "EASY");
        call("bob", "game.accept", "game_id", call("ann", "game.createMultiplayer", "opponent", "" + bob, "difficulty", "EASY").get("id").asText());
        call("ann", "game.createSinglePlayer", "difficulty", "HARD");
        call("ann", "game.accept", "game_id", call("cleo", "game.createMultiplayer", "opponent", "" + ann, "difficulty", "EASY").get("id").asText());
        call("ann", "game.createMultiplayer", "opponent", "" + cleo, "difficulty", "EASY");
        call("ann", "game.createMultiplayer", "difficulty", "HARD");
        call("ann", "game.leave", "game_id", call("ann", "game.createSinglePlayer", "difficulty", "EASY").get("id").asText());
        call("ann", "game.decline", "game_id", call("bob", "game.createMultiplayer", "opponent", "" + ann, "difficulty", "EASY").get("id").asText());
        Activity list = login();
        String shown = shown();
        // 18 is the length of "Afgelopen spellen|", so everything up to and including that header
        // is compared exactly.
        assertEquals("Nieuw spel|Tv-vraag|Uitnodigingen|Bob|Beste van 3|Cleo|Beste van 3|"
                + "Jij bent aan de beurt|Solospel|Beste van 3|0|Bob|Beste van 3|nog N uur|"
                + "Tegenstander is aan de beurt|Cleo|Beste van 3|nog N uur|"
                + "Wacht op acceptatie|Cleo|Beste van 3|nog N uur|Willekeurige speler|Beste van 3|nog N uur|"
                + "Afgelopen spellen|", shown.substring(0, shown.indexOf("Afgelopen spellen|") + 18));
        // Old games come newest first; these two finished in the same second.
        assertTrue(shown.endsWith("|Bob|Uitnodiging geweigerd|") || shown.endsWith("|Solospel|Afgelopen|0|"));
        // Both finished games must still appear, whichever order they have.
        assertTrue(shown.contains("|Bob|Uitnodiging geweigerd|") && shown.contains("|Solospel|Afgelopen|0|"));
        // onCreate: push alias and tags, categories; the options menu.
        assertEquals("psw-local-" + ann, PushNotificationManager.shared().getDeviceAlias());
        assertTrue(PushNotificationManager.shared().hasTag("game") && PushNotificationManager.shared().hasTag("tvquestion"));
        // Five categories are in the local database once the list has loaded.
        assertEquals(5, count(nl.evvevex.psw.data.sqlite.models.game.Category.class));
        shadowOf(list).clickMenuItem(R.id.action_share);
        // Share starts a chooser intent instead of a screen of the app.
        assertEquals(Intent.ACTION_CHOOSER, shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getAction());
        shadowOf(list).clickMenuItem(R.id.action_highscore);
        assertTrue(app.follow() instanceof nl.obrorex.codex.activities.support.MultiFragmentActionBarActivity_);
        shadowOf(list).clickMenuItem(R.id.action_settings);
        assertTrue(app.follow() instanceof nl.evvevex.psw.activities.utils.SettingsActivity_);
    }

    @Test
    public void gameListRefreshesOnSwipeAndReturnAndKeepsItOnFailure() throws Exception {
        String bobGame = call("ann", "game.createMultiplayer", "opponent", "" + bob, "difficulty", "EASY").get("id").asText();
        Activity list = login();
        // A waiting game shows its hours left, which shown turns into "nog N uur".
        assertEquals("Nieuw spel|Tv-vraag|Wacht op acceptatie|Bob|Beste van 3|nog N uur|", shown());
        String cleoGame = call("cleo", "game.createMultiplayer", "opponent", "" + ann, "difficulty", "EASY").get("id").asText();
        // Cleo's invitation was made after login and appears only after the swipe.
        swipe();
        assertEquals("Nieuw spel|Tv-vraag|Uitnodigingen|Cleo|Beste van 3|Wacht op acceptatie|Bob|Beste van 3|nog N uur|", shown());
        // A failing game.list shows its error and keeps the local list.
        call("bob", "game.accept", "game_id", bobGame);
        // Bob has accepted in the meantime, but the failed refresh keeps showing the game as
        // waiting for acceptance.
        app.server.setForcedError(3000);
        swipe();
        assertEquals("Fout|De spellen konden niet worden bijgewerkt:|Fout 3000|OK|", dialog());
        assertTrue(shown().contains("Wacht op acceptatie|Bob"));
        app.server.setForcedError(null);
        answer(DialogInterface.BUTTON_POSITIVE);
        swipe();
        // With the error cleared, the refresh moves the game with Bob to "Jij bent aan de beurt".
        assertEquals("Nieuw spel|Tv-vraag|Uitnodigingen|Cleo|Beste van 3|Jij bent aan de beurt|Bob|Beste van 3|nog N uur|", shown());
        // Back from a game's score screen, the list is read again.
        row("Bob").performClick();
        Activity score = app.follow();
        assertTrue(score instanceof nl.evvevex.psw.activities.game.score.MultiplayerGameScoreActivity_);
        call("cleo", "game.leave", "game_id", cleoGame);
        score.finish();
        // returnTo hands the finished score screen back to the list, which reloads; Cleo's
        // invitation is gone because she left it.
        app.returnTo(list, score);
        assertEquals("Nieuw spel|Tv-vraag|Jij bent aan de beurt|Bob|Beste van 3|nog N uur|", shown());
        // A game push refreshes the list; any other push with a message is shown.
        String again = call("cleo", "game.createMultiplayer", "opponent", "" + ann, "difficulty", "EASY").get("id").asText();
        // A push typed as a game triggers a refresh, so the new invitation appears without a
        // swipe.
        push("extra_type", "game", "extra_id", again, "message", "Cleo daagt je uit");
        assertTrue(shown().contains("Uitnodigingen|Cleo|"));
        push("message", "Vanavond een nieuwe uitzending");
        // An untyped push with a message opens a "Bericht" dialog with that text.
        assertEquals("Bericht|Vanavond een nieuwe uitzending|OK|", dialog());
    }

    @Test
    public void anInvalidSessionLeavesTheListForTheLaunchScreen() throws Exception {
        Activity list = login();
        // Code 1100 makes the refresh fail in a way the list reports with the session-invalid
        // message.
        app.server.setForcedError(1100);
        swipe();
        String invalid = list.getString(R.string.error_session_invalid);
        // The session dialog is picked by its message from all shown dialogs, not taken as the
        // latest.
        for (android.app.Dialog shown : ShadowDialog.getShownDialogs()) {
            if (shown.isShowing() && invalid.contentEquals(((TextView) shown.findViewById(android.R.id.message)).getText())) {
                ((AlertDialog) shown).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            }
        }
        app.settle();
        // Confirming the dialog closes the list and opens the launch screen.
        assertTrue(list.isFinishing());
        assertTrue(app.follow() instanceof nl.evvevex.psw.activities.LaunchActivity_);
    }

    /** A push message as Firebase hands it to the app's listener service. */
    private void push(String... pairs) {
        Map<String, String> data = new HashMap<>();
        // Arguments alternate key and value, so an odd count throws
        // ArrayIndexOutOfBoundsException.
        for (int i = 0; i < pairs.length; i += 2) data.put(pairs[i], pairs[i + 1]);
        // The service is built and created by Robolectric, then handed the message directly.
        Robolectric.buildService(GcmService.class).create().get().onMessageReceived(new RemoteMessage(data));
        app.settle();
    }

    @Test
    public void invitationsAreAcceptedAndDeclinedFromTheirRows() throws Exception {
        call("bob", "game.createMultiplayer", "opponent", "" + ann, "difficulty", "EASY");
        call("cleo", "game.createMultiplayer", "opponent", "" + ann, "difficulty", "EASY");
        login();
        // The forced error makes the first accept fail; the same button works once the error is
        // cleared.
        app.server.setForcedError(3000);
        row("Bob").findViewById(R.id.image_button_accept_invitation).performClick();
        app.settle();
        assertEquals("Fout|De uitnodiging kon niet worden geaccepteerd:|Fout 3000|OK|", dialog());
        answer(DialogInterface.BUTTON_POSITIVE);
        app.server.setForcedError(null);
        row("Bob").findViewById(R.id.image_button_accept_invitation).performClick();
        app.settle();
        // Accepting moves Bob's game from the invitations to the opponent's turn.
        assertEquals("Nieuw spel|Tv-vraag|Uitnodigingen|Cleo|Beste van 3|Tegenstander is aan de beurt|Bob|Beste van 3|nog N uur|", shown());
        row("Cleo").findViewById(R.id.image_button_refuse_invitation).performClick();
        app.settle();
        // Refusing moves Cleo's invitation to the finished games as "Uitnodiging geweigerd".
        assertEquals("Nieuw spel|Tv-vraag|Tegenstander is aan de beurt|Bob|Beste van 3|nog N uur|Afgelopen spellen|Cleo|Uitnodiging geweigerd|", shown());
    }

    @Test
    public void aLongPressLeavesARunningOrWaitingGameAfterYes() throws Exception {
        call("bob", "game.accept", "game_id", call("ann", "game.createMultiplayer", "opponent", "" + bob, "difficulty", "EASY").get("id").asText());
        call("ann", "game.createMultiplayer", "opponent", "" + cleo, "difficulty", "EASY");
        String solo = call("ann", "game.createSinglePlayer", "difficulty", "HARD").get("id").asText();
        login();
        String before = shown();
        row("Bob").performLongClick();
        // A long press asks for confirmation before leaving.
        assertEquals("Weet je zeker dat je dit spel wilt verwijderen?|Nee|Ja|", dialog());
        answer(DialogInterface.BUTTON_NEGATIVE);
        // No leaves the list unchanged, even after a refresh from the server.
        swipe();
        assertEquals(before, shown());
        row("Bob").performLongClick();
        answer(DialogInterface.BUTTON_POSITIVE);
        row("Cleo").performLongClick();
        answer(DialogInterface.BUTTON_POSITIVE);
        // Leaving the running game with Bob finishes it as lost; the waiting game with Cleo
        // disappears.
        assertEquals("Nieuw spel|Tv-vraag|Jij bent aan de beurt|Solospel|Beste van 3|0|Afgelopen spellen|Bob|Verloren|", shown());
        // The waiting game is gone at the server too; a failing leave says so.
        swipe();
        // The refresh shows the same list, so the waiting game was removed at the server as well.
        assertEquals("Nieuw spel|Tv-vraag|Jij bent aan de beurt|Solospel|Beste van 3|0|Afgelopen spellen|Bob|Verloren|", shown());
        app.server.setForcedError(3000);
        row("Solospel").performLongClick();
        answer(DialogInterface.BUTTON_POSITIVE);
        assertEquals("Fout|Het spel kon niet worden verlaten:|Fout 3000|OK|", dialog());
        answer(DialogInterface.BUTTON_POSITIVE);
        // Once finished, a solo game's row (the same row reused) offers no leaving.
        app.server.setForcedError(null);
        call("ann", "game.leave", "game_id", solo);
        swipe();
        assertTrue(shown().contains("|Solospel|Afgelopen|0|"));
        row("Solospel").performLongClick();
        // A finished solo game offers no leaving, so the long press opens no dialog.
        assertEquals("", dialog());
    }

    @Test
    public void aWaitingRowOpensNothingWhenItTakesARunningGamesRow() throws Exception {
        String bobGame = call("ann", "game.createMultiplayer", "opponent", "" + bob, "difficulty", "EASY").get("id").asText();
        call("bob", "game.accept", "game_id", bobGame);
        String cleoGame = call("cleo", "game.createMultiplayer", "opponent", "" + ann, "difficulty", "EASY").get("id").asText();
        call("ann", "game.accept", "game_id", cleoGame);
        Activity list = login();
        // After login, Bob leaves his game and Ann starts a random game; the refresh then lays the
        // waiting row over a view that first showed a running game.
        call("bob", "game.leave", "game_id", bobGame);
        call("ann", "game.createMultiplayer", "difficulty", "HARD");
        swipe();
        assertTrue(shown(), shown().contains("|Cleo|Beste van 3|nog N uur|Wacht op acceptatie|Willekeurige speler|"));
        row("Willekeurige speler").performClick();
        // Clicking the waiting row starts nothing, so follow still gives the list.
        assertEquals(list, app.follow());
        row("Cleo").performClick();
        Activity score = app.follow();
        assertTrue(score instanceof nl.evvevex.psw.activities.game.score.MultiplayerGameScoreActivity_);
        // The running game with Cleo opens the score screen for exactly that game id.
        assertEquals(cleoGame, "" + ((nl.evvevex.psw.activities.game.score.MultiplayerGameScoreActivity) score).getGame().id);
    }

    @Test
    public void theClearButtonHidesOldGames() throws Exception {
        // One declined invitation and one left solo game fill the finished section; Cleo's
        // invitation stays active.
        call("ann", "game.decline", "game_id", call("bob", "game.createMultiplayer", "opponent", "" + ann, "difficulty", "EASY").get("id").asText());
        call("ann", "game.leave", "game_id", call("ann", "game.createSinglePlayer", "difficulty", "EASY").get("id").asText());
        call("cleo", "game.createMultiplayer", "opponent", "" + ann, "difficulty", "EASY");
        login();
        app.server.setForcedError(3000);
        // The clear button sits in the header row of the finished games.
        row("Afgelopen spellen").findViewById(R.id.clear_button).performClick();
        app.settle();
        assertEquals("Fout|De oude spellen konden niet worden verwijderd:|Fout 3000|OK|", dialog());
        assertTrue(shown().contains("Afgelopen spellen|"));
        answer(DialogInterface.BUTTON_POSITIVE);
        app.server.setForcedError(null);
        row("Afgelopen spellen").findViewById(R.id.clear_button).performClick();
        app.settle();
        // Clearing removes the header and every finished game, leaving only the active sections.
        assertEquals("Nieuw spel|Tv-vraag|Uitnodigingen|Cleo|Beste van 3|", shown());
    }

    @Test
    public void aRandomOpponentGameWaitsThenPlaysOnceAnotherJoins() throws Exception {
        Activity list = login();
        row("Nieuw spel").findViewById(R.id.new_game_button).performClick();
        Activity creation = app.follow();
        app.server.setForcedError(3000);
        app.click(R.id.button_play_with_random);
        // A failed creation shows the error and leaves the creation screen open.
        assertEquals("Fout|Het spel kon niet worden gemaakt:|Fout 3000|OK|", dialog());
        answer(DialogInterface.BUTTON_POSITIVE);
        app.server.setForcedError(null);
        app.click(R.id.button_play_with_random);
        assertTrue(creation.isFinishing());
        // A random game closes the creation screen, which returns straight to the list, and the
        // list shows the waiting game.
        assertEquals(list, app.returnTo(list, creation));
        assertEquals("Nieuw spel|Tv-vraag|Wacht op acceptatie|Willekeurige speler|Beste van 3|nog N uur|", shown());
        // Bob starting his own random game pairs him with Ann's waiting game, which turns to her
        // turn.
        call("bob", "game.createMultiplayer", "difficulty", "HARD");
        swipe();
        assertEquals("Nieuw spel|Tv-vraag|Jij bent aan de beurt|Bob|Beste van 3|nog N uur|", shown());
    }

    @Test
    public void aSoloGameStartsFromItsOptionsAndOpensItsScoreScreen() throws Exception {
        Activity list = login();
        row("Nieuw spel").findViewById(R.id.new_game_button).performClick();
        Activity creation = app.follow();
        app.click(R.id.button_play_solo);
        Activity options = app.follow();
        app.click(R.id.difficulty_option_easy);
        app.server.setForcedError(3000);
        tap(options, "Verder");
        assertEquals("Fout|Het spel kon niet worden gemaakt:|Fout 3000|OK|", dialog());
        answer(DialogInterface.BUTTON_POSITIVE);
        app.server.setForcedError(null);
        tap(options, "Verder");
        // The options screen closes after creating the game, then the creation screen closes on
        // its result.
        assertTrue(options.isFinishing());
        app.returnTo(creation, options);
        assertTrue(creation.isFinishing());
        // Handing the creation result back opens the solo score screen, which shows round 1.
        Activity score = app.returnTo(list, creation);
        assertTrue(score instanceof nl.evvevex.psw.activities.game.score.SingleplayerGameScoreActivity_);
        assertTrue(app.describe(score), app.describe(score).contains("Ronde 1"));
    }

    /**
     * Unlike the tap in FriendJobsTest, clicks the matching TextView itself, without climbing to a
     * clickable parent, and settles afterwards.
     */
    private void tap(Activity activity, String text) {
        View view = withText(activity.getWindow().getDecorView(), text);
        assertNotNull(text, view);
        view.performClick();
        app.settle();
    }

    /**
     * Depth-first in child order with no visibility check, so text in hidden views can also match.
     */
    private static View withText(View view, String text) {
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) return view;
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = withText(((ViewGroup) view).getChildAt(i), text);
            if (found != null) return found;
        }
        return null;
    }

    private String dialog() {
        // Drops the indentation and turns each newline into '|', so "Fout\n  X\n  OK\n" becomes
        // "Fout|X|OK|".
        return app.dialogText().replace("  ", "").replace('\n', '|');
    }

    private <T> long count(Class<T> type) throws Exception {
        // Each getHelper is paired with a releaseHelper in finally, even when the count throws.
        nl.evvevex.psw.data.sqlite.DatabaseHelper helper = nl.evvevex.psw.data.sqlite.DatabaseHelper.getHelper(app.current());
        try {
            return helper.getDao(type).countOf();
        } finally {
            nl.evvevex.psw.data.sqlite.DatabaseHelper.releaseHelper();
        }
    }

    /** The texts of the list's rows, each followed by '|'; hours left read as N. */
    private String shown() {
        StringBuilder out = new StringBuilder();
        texts(app.current().findViewById(R.id.recyclerview), out);
        // A time left such as "nog 23 uur" becomes "nog N uur", so the comparisons do not depend
        // on the clock.
        return out.toString().replaceAll("nog \\d+ uur", "nog N uur");
    }

    private static void texts(View view, StringBuilder out) {
        // Skips any view that is not VISIBLE together with its subtree, and leaves out empty
        // texts.
        if (view.getVisibility() != View.VISIBLE) return;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) out.append(((TextView) view).getText()).append('|');
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) texts(((ViewGroup) view).getChildAt(i), out);
        }
    }

    /** The first list row that shows the text. */
    private View row(String text) {
        ViewGroup list = app.current().findViewById(R.id.recyclerview);
        for (int i = 0; i < list.getChildCount(); i++) {
            // Starting the buffer with '|' means "|text|" matches only a whole text, so "Bob" does
            // not match a row showing "Bobby".
            StringBuilder out = new StringBuilder("|");
            texts(list.getChildAt(i), out);
            if (out.indexOf("|" + text + "|") >= 0) return list.getChildAt(i);
        }
        throw new AssertionError("no row " + text + " in " + shown());
    }

    /** A finger pulls the list down from its top. */
    private void swipe() throws Exception {
        View layout = app.current().findViewById(R.id.fragment_game_list); // the fragment tag's id
        // The pull goes down from y 10 to 900 in steps of 30 over one second, then the clock is
        // moved on by that second.
        long t = SystemClock.uptimeMillis();
        layout.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 10, 0));
        for (int y = 30; y <= 900; y += 30) layout.dispatchTouchEvent(MotionEvent.obtain(t, t + y, MotionEvent.ACTION_MOVE, 100, y, 0));
        layout.dispatchTouchEvent(MotionEvent.obtain(t, t + 1000, MotionEvent.ACTION_UP, 100, 900, 0));
        app.advance(1000);
        // Robolectric draws nothing, so the spinner's view never hears its animation end, which
        // is what starts the refresh; it is told here, as a drawn frame would.
        for (int i = 0; i < ((ViewGroup) layout).getChildCount(); i++) {
            View spinner = ((ViewGroup) layout).getChildAt(i);
            if (spinner.getClass().getSimpleName().equals("CircleImageView")) spinner.getClass().getMethod("onAnimationEnd").invoke(spinner);
        }
        app.settle();
    }

    private void answer(int button) {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(button).performClick();
        app.settle();
    }

    /** From the start screen through the e-mail login to the game list, as Ann. */
    private Activity login() {
        app.launch();
        // The first screen after launch is the start screen, where e-mail login begins.
        Activity preLogin = app.screens().get(0);
        preLogin.findViewById(R.id.button_prelogin_login_email).performClick();
        app.settle();
        Activity email = app.follow();
        app.type(R.id.email, "ann@example.org");
        app.type(R.id.password, "geheim1");
        app.click(R.id.email_sign_in_button);
        // The login result goes back to the start screen, which opens the game list; current then
        // returns it.
        app.returnTo(preLogin, email);
        return app.current();
    }

    /** One call to the stand-in as the given user, e.g. call("bob", "game.createMultiplayer", "opponent", "1"). */
    private JsonNode call(String who, String action, String... pairs) throws Exception {
        Map<String, List<String>> params = new HashMap<>();
        for (int i = 0; i < pairs.length; i += 2) {
            // Values are collected in lists per key, so a repeated key gives one parameter with
            // several values.
            params.computeIfAbsent(pairs[i], k -> new ArrayList<>()).add(pairs[i + 1]);
        }
        // Any name other than ann or bob gets cleo's password.
        String password = who.equals("ann") ? "geheim1" : who.equals("bob") ? "geheim2" : "geheim3";
        StringBuilder hash = new StringBuilder();
        // Same scheme as the app: SHA-1 of the password with "YOUR_PASSWORD_SALT" appended,
        // written as lowercase hex.
        for (byte b : MessageDigest.getInstance("SHA-1").digest((password + "YOUR_PASSWORD_SALT").getBytes(StandardCharsets.UTF_8))) {
            hash.append(String.format("%02x", b & 0xff));
        }
        String auth = "Basic " + Base64.getEncoder().encodeToString((who + "@example.org:" + hash).getBytes(StandardCharsets.UTF_8));
        // Goes to the server state's handle without HTTP and returns only the response's data
        // node.
        return app.server.getState().handle(action, params, new HashMap<>(), auth, "http://localhost/api/").get("data");
    }
}
