/*
 * Robolectric tests that drive the app's friend screens through AppDriver: picking a friend to
 * challenge, managing friends with removal, Facebook linking and refresh, and searching players to
 * add or play. They check both what the screens show and what the server then holds. Each test
 * adds users to the server state in start and signs in through login. It moves between screens
 * with app.follow and passes each finished screen's result down by hand with back. The static
 * helpers find a view by its shown text, then climb to an ancestor that takes the click or long
 * press. An error set with setForcedError affects later server calls until it is set back to null.
 */
package nl.evvevex.psw;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.support.v4.app.FragmentActivity;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.facebook.GraphRequest;

import nl.evvevex.psw.activities.friend.FriendListActivity;
import nl.evvevex.psw.activities.friend.FriendListActivity_;
import nl.evvevex.psw.activities.login.PreLoginActivity_;
import nl.evvevex.psw.fragments.friend.FriendListFragment;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Base64;
import java.util.Scanner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Issue 12: friends (J18), player search (J19) and challenging a friend (J13). */
@RunWith(RobolectricTestRunner.class)
public class FriendJobsTest {
    /**
     * Made fresh for every test in start and stopped in stop, so no screen or server state carries
     * over between tests.
     */
    private AppDriver app;
    /**
     * Server ids returned by addUser, sent as friend_id or opponent in API calls.
     */
    private int bob, carla;

    @Before
    public void start() throws Exception {
        app = new AppDriver();
        // GraphRequest's friends are static and so outlive a test; clearing them here means each
        // test starts with none.
        GraphRequest.clearFriends();
        // Anna's id is not kept: she is the player who logs in, and call addresses her by name.
        app.server.getState().addUser("Anna", "anna@example.com", "geheim");
        bob = app.server.getState().addUser("Bob", "bob@example.com", "geheim");
        carla = app.server.getState().addUser("Carla", "carla@example.com", "geheim");
    }

    @After
    public void stop() {
        app.stop();
    }

    /** J13: new game, play with a friend, five hard rounds: the friend is invited and the challenger waits. */
    @Test
    public void challengeFriend() throws Exception {
        // Friends are added at the server before login, so the friend list has them on its first
        // load.
        call("Anna", "friends.add&friend_id=" + bob);
        call("Anna", "friends.add&friend_id=" + carla);
        Activity list = login(app, "anna@example.com", "geheim");
        Activity creation = newGame(list);
        app.click(R.id.button_play_with_friend);
        Activity friends = app.follow();
        // The mode field on the generated subclass shows that the list opened to pick an opponent,
        // not to manage friends.
        assertEquals(FriendListActivity.Mode.PLAY_WITH_FRIENDS, ((FriendListActivity_) friends).mode);
        // describe renders the screen's texts as indented lines; in this mode every friend row
        // carries a "Spelen" action.
        assertTrue(app.describe(), app.describe().contains("Bob\n  Spelen\n  Carla\n  Spelen"));
        Activity options = play(friends, "Bob");
        app.click(R.id.round_option_5_radiobutton);
        app.click(R.id.difficulty_option_hard);
        // Verder creates the game; the results are then handed down one screen at a time: options
        // to friends, friends to creation, creation to list.
        tap(options, "Verder");
        app.settle();
        back(app, options, friends);
        back(app, friends, creation);
        // Creation closes itself once it gets the friend list's result, which leaves the game list
        // on top.
        assertTrue(creation.isFinishing());
        back(app, creation, list);
        assertTrue(app.describe(list), app.describe(list).contains("Wacht op acceptatie\n  Bob\n  Beste van 5"));
        // The invited player's own game list confirms the server state: before the game, waiting
        // for acceptance, no category, best of 5.
        String invitation = call("Bob", "game.list");
        assertTrue(invitation, invitation.contains("\"state\":\"PRE_GAME\",\"substate\":\"WAIT_FOR_ACCEPT\",\"category\":null,\"player_a\":{\"id\""));
        assertTrue(invitation, invitation.contains("\"numberrounds\":5"));
    }

    /** J13 from a score screen: rematch; a server error shows its message, then a chosen category sends its id. */
    @Test
    public void rematchWithChosenCategory() throws Exception {
        // Jackson reads the new game's id from the response's data.id; Bob accepts and Anna
        // leaves, so the game with Bob is no longer running and tapping it opens its score screen.
        int game = new com.fasterxml.jackson.databind.ObjectMapper().readTree(call("Anna", "game.createMultiplayer&difficulty=EASY&opponent=" + bob)).get("data").get("id").asInt();
        call("Bob", "game.accept&game_id=" + game);
        call("Anna", "game.leave&game_id=" + game);
        Activity list = login(app, "anna@example.com", "geheim");
        tap(list, "Bob");
        app.settle();
        Activity score = app.follow();
        tap(score, "Revanche");
        app.settle();
        Activity options = app.follow();
        // From here the server answers with error code 3000, which the dialog shows as "Fout
        // 3000".
        app.server.setForcedError(3000);
        tap(options, "Verder");
        app.settle();
        // dialogText gives the title, then the message and button lines indented.
        assertEquals("Fout\n  Het spel kon niet worden gemaakt:\nFout 3000\n  OK", app.dialogText().trim());
        // After a failure the options screen stays open so the player can try again.
        assertFalse(options.isFinishing());
        // The error is cleared before the dialog is dismissed so that the next Verder succeeds.
        app.server.setForcedError(null);
        dialogButton(DialogInterface.BUTTON_POSITIVE);
        // With a category of its own chosen, Verder opens the category screen instead of creating
        // the game at once.
        tap(options, "Kies zelf een categorie");
        tap(options, "Verder");
        app.settle();
        Activity categories = app.follow();
        tap(categories, "Muziek");
        app.settle();
        // Picking a category creates the game and closes the category screen; each result then
        // travels back to the score screen.
        assertTrue(categories.isFinishing());
        back(app, categories, options);
        assertTrue(options.isFinishing());
        // Robolectric keeps one request code per intent filter, so the category screen (the same
        // activity class) replaced the code 1 the score screen started the options with.
        shadowOf(score).callOnActivityResult(1, shadowOf(options).getResultCode(), shadowOf(options).getResultIntent());
        assertTrue(score.isFinishing());
        String invitation = call("Bob", "game.list");
        // The invitation carries the chosen category, id 10 with the name Muziek, as the server
        // stores it.
        assertTrue(invitation, invitation.contains("\"substate\":\"WAIT_FOR_ACCEPT\",\"category\":{\"id\":10,\"name\":\"Muziek\""));
    }

    /** J18: the friends in settings; remove one after confirming, connect Facebook, refresh by swiping; an error shows its message. */
    @Test
    public void manageFriends() throws Exception {
        // Erik exists but is not yet a friend; he is added later at the server to show that a
        // refresh picks him up.
        int erik = app.server.getState().addUser("Erik", "erik@example.com", "geheim");
        // Dirk has a server account linked to the Facebook id fb-dirk; fb-nobody gets no server
        // account.
        app.server.getState().addFacebookUser("token-dirk", "fb-dirk", "Dirk");
        GraphRequest.addFriend("fb-dirk", "Dirk D.");
        GraphRequest.addFriend("fb-nobody", "Nog Niemand");
        call("Anna", "friends.add&friend_id=" + bob);
        call("Anna", "friends.add&friend_id=" + carla);
        Activity list = login(app, "anna@example.com", "geheim");
        // Settings is reached through the game list's options menu.
        shadowOf(list).clickMenuItem(R.id.action_settings);
        app.settle();
        Activity settings = app.follow();
        tap(settings, "Vrienden beheren");
        app.settle();
        Activity friends = app.follow();
        assertEquals(FriendListActivity.Mode.MANAGE_FRIENDS, ((FriendListActivity_) friends).mode);
        assertTrue(app.describe(), app.describe().contains("Vrienden\n  Bob\n  Spelen\n  Carla\n  Spelen\n  Koppel Facebook\n  Verbind met Facebook\n"));
        // The first long press is answered No, the second Yes; only the Yes removes Carla from the
        // screen and from the server.
        longTap(friends, "Carla");
        dialogButton(DialogInterface.BUTTON_NEGATIVE);
        longTap(friends, "Carla");
        dialogButton(DialogInterface.BUTTON_POSITIVE);
        assertFalse(app.describe(), app.describe().contains("Carla"));
        assertFalse(call("Anna", "friends.list").contains("Carla"));

        // Connecting adds a Facebook-friends section under the friends, with Dirk and a "PSW"
        // line.
        tap(friends, "Verbind met Facebook");
        app.settle();
        assertTrue(app.describe(), app.describe().contains("Vrienden\n  Bob\n  Spelen\n  Facebook-vrienden\n  Dirk\n  Spelen\n  PSW"));

        call("Anna", "friends.add&friend_id=" + erik);
        // The fragment is fetched to call its refresh listener directly, the same listener a swipe
        // would reach.
        FriendListFragment fragment = (FriendListFragment) ((FragmentActivity) friends).getSupportFragmentManager().findFragmentById(R.id.fragment_friend_list);
        ((SwipeRefreshLayout.OnRefreshListener) fragment).onRefresh();
        app.settle();
        assertTrue(app.describe(), app.describe().contains("Bob\n  Spelen\n  Erik\n  Spelen\n  Facebook-vrienden\n  Dirk"));
        // Opened again with the token kept, the list loads the Facebook friends at once and offers no connect row.
        tap(settings, "Vrienden beheren");
        app.settle();
        // friends now points at the newly opened list, not the one opened earlier.
        friends = app.follow();
        assertTrue(app.describe(), app.describe().contains("Erik\n  Spelen\n  Facebook-vrienden\n  Dirk\n  Spelen\n  PSW"));

        // A removal that fails at the server shows the error and keeps Bob in the list.
        app.server.setForcedError(3000);
        longTap(friends, "Bob");
        dialogButton(DialogInterface.BUTTON_POSITIVE);
        assertEquals("Fout\n  De vriend kon niet worden verwijderd:\nFout 3000\n  OK", app.dialogText().trim());
        assertTrue(app.describe(), app.describe().contains("Bob"));
    }

    /** J19: search from the friend list with the keyboard's search key; add a result, then play another. */
    @Test
    public void searchPlayers() throws Exception {
        // Karel is added so that the search "AR" matches two strangers: Carla and Karel.
        app.server.getState().addUser("Karel", "karel@example.com", "geheim");
        Activity list = login(app, "anna@example.com", "geheim");
        Activity creation = newGame(list);
        app.click(R.id.button_play_with_friend);
        Activity friends = app.follow();
        // The search field opens its own screen, whose results offer "Toevoegen" for non-friends.
        app.click(R.id.searchView);
        Activity search = app.follow();
        search(search, "AR");
        assertTrue(app.describe(), app.describe().contains("Carla\n  Toevoegen\n  Karel\n  Toevoegen\n"));
        // tap takes the first visible match in view order, here Carla's button.
        tap(search, "Toevoegen");
        app.settle();
        assertEquals("Carla is toegevoegd als vriend.", ShadowToast.getTextOfLatestToast());
        // Once added, Carla's action turns to "Spelen" while Karel keeps "Toevoegen".
        assertTrue(app.describe(), app.describe().contains("Carla\n  Spelen\n  Karel\n  Toevoegen\n"));
        assertTrue(call("Anna", "friends.list").contains("Carla"));

        Activity options = play(search, "Carla");
        tap(options, "Verder");
        app.settle();
        // The game's result goes back through search and then the friend list, and both close on
        // it.
        back(app, options, search);
        assertTrue(search.isFinishing());
        back(app, search, friends);
        assertTrue(friends.isFinishing());
        assertTrue(call("Carla", "game.list").contains("\"substate\":\"WAIT_FOR_ACCEPT\""));
    }

    /** J19's other outcomes: no result shows the empty view; a failed search, add or remove shows its message and no spinner stays. */
    @Test
    public void searchOutcomes() throws Exception {
        app.server.getState().addUser("Robert", "robert@example.com", "geheim");
        call("Anna", "friends.add&friend_id=" + carla);
        Activity list = login(app, "anna@example.com", "geheim");
        shadowOf(list).clickMenuItem(R.id.action_settings);
        app.settle();
        tap(app.follow(), "Vrienden beheren");
        app.settle();
        Activity friends = app.follow();
        app.click(R.id.searchView);
        Activity search = app.follow();
        // The results list's empty view, visible when nothing matches.
        View empty = search.findViewById(R.id.list_empty);
        // An empty query shows the empty view; "r" then matches friend Carla and stranger Robert,
        // which hides it.
        search(search, "");
        assertEquals(View.VISIBLE, empty.getVisibility());
        search(search, "r");
        assertEquals(View.GONE, empty.getVisibility());
        assertTrue(app.describe(), app.describe().contains("Carla\n  Spelen\n  Robert\n  Toevoegen\n"));
        // Carla's row, reused for the stranger Robert, offers no removal on a long press.
        ListView results = search.findViewById(android.R.id.list);
        // Calling getView for position 1 with position 0's view as the recycled view makes the
        // adapter reuse Carla's friend row for the stranger Robert.
        View reused = results.getAdapter().getView(1, results.getAdapter().getView(0, null, results), results);
        // A view with no long-click listener asks its parent to show a context menu, so the
        // detached row gets a parent first.
        new FrameLayout(search).addView(reused);
        // false means no listener handled the long press, so removal is not offered to a stranger.
        assertFalse(reused.performLongClick());

        // Code 1000 makes search, add and remove fail in turn; each shows its own message and is
        // dismissed.
        app.server.setForcedError(1000);
        search(search, "bob");
        assertEquals("Fout\n  Zoeken mislukt:\nFout 1000\n  OK", app.dialogText().trim());
        dialogButton(DialogInterface.BUTTON_POSITIVE);
        tap(search, "Toevoegen");
        app.settle();
        assertEquals("Fout\n  De vriend kon niet worden toegevoegd:\nFout 1000\n  OK", app.dialogText().trim());
        dialogButton(DialogInterface.BUTTON_POSITIVE);
        longTap(search, "Carla");
        dialogButton(DialogInterface.BUTTON_POSITIVE);
        assertEquals("Fout\n  De vriend kon niet worden verwijderd:\nFout 1000\n  OK", app.dialogText().trim());
        dialogButton(DialogInterface.BUTTON_POSITIVE);
        // No dialog may still show, which covers any progress dialog the failed calls opened.
        for (Dialog dialog : ShadowDialog.getShownDialogs()) assertFalse(dialog.isShowing());

        app.server.setForcedError(null);
        // Search closed without a game; its result must leave the friend list open.
        search.finish();
        back(app, search, friends);
        assertFalse(friends.isFinishing());
    }

    /**
     * Clicks the list's new-game button and returns the game creation screen.
     */
    private Activity newGame(Activity list) {
        list.findViewById(R.id.new_game_button).performClick();
        app.settle();
        return app.follow();
    }

    /** Taps Play on a user's row; returns the game options screen. */
    private Activity play(Activity screen, String nickname) {
        // Climbs from the nickname's text to the first ancestor holding an action button, which is
        // that user's row.
        View row = find(screen.getWindow().getDecorView(), nickname);
        while (row.findViewById(R.id.action) == null) row = (View) row.getParent();
        row.findViewById(R.id.action).performClick();
        app.settle();
        return app.follow();
    }

    /**
     * Types the query and sends the keyboard's search action, as the search key would.
     */
    private void search(Activity screen, String text) {
        EditText field = (EditText) screen.findViewById(R.id.editText);
        field.setText(text);
        field.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        app.settle();
    }

    /**
     * Climbs from the text to the nearest long-clickable ancestor, usually the whole row.
     */
    private void longTap(Activity screen, String text) {
        View view = find(screen.getWindow().getDecorView(), text);
        while (!view.isLongClickable()) view = (View) view.getParent();
        view.performLongClick();
        app.settle();
    }

    /**
     * The dialog shown most recently must be an AlertDialog; its button is clicked and the looper
     * settled.
     */
    private void dialogButton(int which) {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(which).performClick();
        app.settle();
    }

    /** Logs in through the start screen's e-mail login; returns the game list. */
    static Activity login(AppDriver app, String email, String password) {
        app.launch();
        Activity preLogin = null;
        for (Activity screen : app.screens()) {
            if (screen instanceof PreLoginActivity_) preLogin = screen;
        }
        preLogin.findViewById(R.id.button_prelogin_login_email).performClick();
        app.settle();
        Activity login = app.follow();
        app.type(R.id.email, email);
        app.type(R.id.password, password);
        app.click(R.id.email_sign_in_button);
        // The login screen's result goes to the start screen, which then opens the game list;
        // follow returns that list.
        back(app, login, preLogin);
        return app.follow();
    }

    /** Hands the finished screen's result to the screen that started it. */
    static void back(AppDriver app, Activity from, Activity to) {
        // from.getIntent() identifies the request under which to started from, so the result
        // reaches its onActivityResult with that request code.
        shadowOf(to).receiveResult(from.getIntent(), shadowOf(from).getResultCode(), shadowOf(from).getResultIntent());
        app.settle();
    }

    /** Clicks the innermost clickable view around the text shown on the screen. */
    static void tap(Activity screen, String text) {
        tap(screen.getWindow().getDecorView(), text);
    }

    static void tap(View root, String text) {
        View view = find(root, text);
        // Fails with the missing text in the message instead of a NullPointerException in the loop
        // below.
        assertTrue("no " + text, view != null);
        while (!view.isClickable()) view = (View) view.getParent();
        view.performClick();
    }

    /**
     * Depth-first search in child order that returns the first visible TextView whose text equals
     * the given one; a view that is not VISIBLE hides its whole subtree.
     */
    static View find(View view, String text) {
        if (view.getVisibility() != View.VISIBLE) return null;
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) return view;
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = find(((ViewGroup) view).getChildAt(i), text);
            if (found != null) return found;
        }
        return null;
    }

    /** One API call as a player ("Name" logs in as name@example.com with "geheim"), as the app signs it. */
    static String call(String name, String action) throws Exception {
        // The action string is appended to the query as given, so extra parameters follow it after
        // '&'.
        HttpURLConnection connection = (HttpURLConnection) new URL("http://localhost/api/?action=" + action).openConnection();
        StringBuilder secret = new StringBuilder();
        // Every user shares the password "geheim"; its SHA-1 with "YOUR_PASSWORD_SALT" appended is
        // written as lowercase hex, 20 bytes giving 40 characters, and b & 0xff turns a byte of -1
        // into "ff".
        for (byte b : MessageDigest.getInstance("SHA-1").digest("geheimYOUR_PASSWORD_SALT".getBytes(StandardCharsets.UTF_8))) {
            secret.append(String.format("%02x", b & 0xff));
        }
        // The name is lowercased to form the login, so "Anna" signs in as anna at example.com.
        String login = name.toLowerCase() + "@example.com:" + secret;
        connection.setRequestProperty("Authorization", "Basic " + Base64.getEncoder().encodeToString(login.getBytes(StandardCharsets.UTF_8)));
        try (InputStream in = connection.getInputStream(); Scanner scanner = new Scanner(in, "UTF-8")) {
            // The delimiter "\\A" makes the whole body a single token; an empty body makes next
            // throw NoSuchElementException.
            return scanner.useDelimiter("\\A").next();
        }
    }
}
