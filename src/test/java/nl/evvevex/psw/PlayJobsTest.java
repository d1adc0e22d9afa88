/*
 * These tests drive the app's game screens end to end under Robolectric: the demo from the start
 * screen, a single-player game over three rounds, and a multiplayer game to a winner. The server
 * object held by the AppDriver is given forced error codes to bring up each failure dialog, and is
 * then cleared so the retry works. Screens are tracked by hand. next() records the request code of
 * each newly started screen and any earlier copy it replaced under CLEAR_TOP, and back() uses both
 * maps to hand a finished screen's result to the live screen below and resume it. call and
 * bobPlays act as a second device by invoking the server's handler directly with Basic
 * authentication.
 */
package nl.evvevex.psw;

import android.app.Activity;
import android.app.Dialog;
import android.app.Instrumentation;
import android.content.Intent;
import android.util.Pair;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.test.platform.app.InstrumentationRegistry;

import com.fasterxml.jackson.databind.JsonNode;
import com.j256.ormlite.android.apptools.OpenHelperManager;

import nl.evvevex.psw.activities.game.GameCategoryListActivity;
import nl.evvevex.psw.activities.game.GameDemoActivity;
import nl.evvevex.psw.activities.game.GamePlayActivity;
import nl.evvevex.psw.activities.game.score.MultiplayerGameScoreActivity;
import nl.evvevex.psw.activities.game.score.SingleplayerGameScoreActivity;
import nl.evvevex.psw.data.sqlite.DatabaseHelper;
import nl.evvevex.psw.data.sqlite.models.game.Category;
import nl.evvevex.psw.data.sqlite.models.game.Game;
import nl.evvevex.psw.utils.SecurityUtils;
import nl.evvevex.psw.views.AnswerResultView;
import nl.evvevex.psw.views.dialogs.JokerSelectionDialog;
import nl.obrorex.codex.activities.support.SingleFragmentActionBarActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Issue 11: choosing a category, playing a round, the score screens and the demo game. */
@RunWith(RobolectricTestRunner.class)
public class PlayJobsTest {
    /**
     * A fresh driver is made before each test and stopped after it, so no screens, server state or
     * forced errors carry over between tests.
     */
    private AppDriver app;
    /**
     * Request code each screen was started with, or -1 when no started-for-result record matched
     * it; back() delivers onActivityResult only for codes of 0 or more.
     */
    private final Map<Activity, Integer> mCodes = new HashMap<>();
    /**
     * Maps a screen to the earlier screen of the same class that it replaced under CLEAR_TOP;
     * back() follows this chain to the first copy and takes both the request code and the result
     * from that copy.
     */
    private final Map<Activity, Activity> mReplaced = new HashMap<>();

    @Before
    public void start() throws Exception {
        app = new AppDriver();
    }

    @After
    public void stop() {
        app.stop();
    }

    /** J4 with J15/J16: the demo from the start screen, its failed create and failed category fetch. */
    @Test
    public void demoGameFromTheStartScreen() throws Exception {
        Activity pre = launch();
        // Forced error 1000 makes the server's next replies fail; setting it back to null restores
        // normal replies.
        app.server.setForcedError(1000);
        press(pre.findViewById(R.id.button_prelogin_try));
        assertTrue(app.dialogText(), app.dialogText().contains(s(R.string.error_create_game_failed)));
        tapDialog(s(R.string.button_ok));
        app.server.setForcedError(null);
        press(pre.findViewById(R.id.button_prelogin_try));
        Activity demo = next();
        assertTrue(demo instanceof GameDemoActivity);
        assertTrue(app.describe(demo).contains(s(R.string.game_score_singleplayer_description_select_category_first, 3)));

        // No categories are stored without an account: a failed fetch closes the list.
        app.server.setForcedError(1000);
        tap(demo, s(R.string.button_play));
        Activity categories = next();
        assertTrue(app.dialogText().contains(s(R.string.error_update_categories_exit)));
        tapDialog(s(R.string.button_ok));
        app.server.setForcedError(null);
        // The list finished itself after the dialog's OK, so back() walks down to the demo screen,
        // which must still be live.
        demo = back(categories);
        assertTrue(demo instanceof GameDemoActivity && !demo.isFinishing());

        tap(demo, s(R.string.button_play));
        categories = next();
        assertTrue(categories instanceof GameCategoryListActivity);
        assertTrue(app.describe(categories).contains("Aardrijkskunde"));
        app.server.setForcedError(1000);
        tap(categories, "Sport");
        assertTrue(app.dialogText().contains(s(R.string.error_selecting_category)));
        tapDialog(s(R.string.button_ok));
        app.server.setForcedError(null);
        tap(categories, "Sport");
        Activity play = next();
        assertTrue(play instanceof GamePlayActivity);
        // A back press during a round is swallowed: the play screen stays open.
        play.onBackPressed();
        assertFalse(play.isFinishing());
        // Plays with the swap and one joker, so the joker dialog must open and the result is
        // handed back through closeResult and back().
        playRound((GamePlayActivity) play, true, 1);
        closeResult(play);
        demo = back(play);
        assertTrue(app.describe(demo), app.describe(demo).contains(s(R.string.game_score_demo_description_finished_success)));

        tap(demo, s(R.string.button_create_account));
        // Creating an account from the finished demo closes it, so back() recurses past it to the
        // start screen.
        assertEquals(pre, back(demo));
        // The demo must leave no games and no categories in the local database; releaseHelper
        // balances the getHelper call for OrmLite's reference count.
        DatabaseHelper helper = OpenHelperManager.getHelper(pre, DatabaseHelper.class);
        assertEquals(0, helper.getDao(Game.class).countOf());
        assertEquals(0, helper.getDao(Category.class).countOf());
        OpenHelperManager.releaseHelper();
    }

    /** J17 SP with J15/J16: three rounds to the score rows, 11213, send, retry, reload and share. */
    @Test
    public void singleplayerGameThroughAllRounds() throws Exception {
        app.server.getState().addUser("Anna", "anna@example.nl", "geheim1");
        // The game is created at the server before login, so it is already in the list that
        // login() returns.
        call("anna@example.nl", "geheim1", "game.createSinglePlayer", "difficulty", "HARD");
        Activity score = open(login("anna@example.nl", "geheim1"), s(R.string.title_singleplayer_game));
        assertTrue(score instanceof SingleplayerGameScoreActivity);
        assertTrue(app.describe(score).contains(s(R.string.game_score_singleplayer_description_select_category_first, 3)));

        // Round 1: four right (one swap), no jokers.
        GamePlayActivity play = choose(score, "Sport");
        playRound(play, true, 0);
        closeResult(play);
        score = back(play);
        assertTrue(app.describe(score).contains(s(R.string.game_score_singleplayer_description_select_category, 1, 4)));

        // Round 2: the server answers 11213, which counts as sent; the play is then sent from the score screen.
        play = choose(score, "Muziek");
        app.server.setForcedError(11213);
        playRound(play, false, 0);
        // With 11213 forced, the send error dialog must not appear, unlike with 1000.
        assertFalse(app.dialogText().contains(s(R.string.error_submitting_game)));
        closeResult(play);
        score = back(play);
        // The resend from the score screen first fails with 1000 and then succeeds once the error
        // is cleared.
        app.server.setForcedError(1000);
        tap(score, s(R.string.button_send));
        assertTrue(app.dialogText().contains(s(R.string.error_submitting_game)));
        tapDialog(s(R.string.button_ok));
        app.server.setForcedError(null);
        tap(score, s(R.string.button_send));
        assertTrue(app.describe(score), app.describe(score).contains(s(R.string.game_score_singleplayer_description_select_category, 2, 6)));

        // Round 3: four right plus two jokers; the send fails once and is retried, spending the jokers once.
        play = choose(score, "Natuur");
        // Jokers owned before the round, so the count after the retried send can be compared with
        // exactly two spent.
        int owned = Integer.parseInt(((TextView) play.findViewById(R.id.joker_text)).getText().toString());
        app.server.setForcedError(1000);
        playRound(play, true, 2);
        assertTrue(app.dialogText().contains(s(R.string.error_submitting_game)));
        app.server.setForcedError(null);
        tapDialog(s(R.string.button_retry));
        // The joker count drops by two, not four, although the send ran twice.
        assertEquals("" + (owned - 2), ((TextView) play.findViewById(R.id.joker_text)).getText().toString());
        // While a wrong answer's right one is shown, the header skips to the summary.
        ViewGroup results = (ViewGroup) play.findViewById(R.id.answer_container);
        // Polls in driver steps of 50 until a result row reveals a right answer, giving up after
        // 40 seconds of real wall-clock time.
        for (long end = System.currentTimeMillis() + 40000; !revealing(results) && System.currentTimeMillis() < end; ) app.advance(50);
        assertTrue(revealing(results));
        // Pressing the header during the reveal keeps the screen open and only shows the
        // all-visible message.
        press(play.getScoreHeaderView().getButton());
        assertFalse(play.isFinishing());
        assertEquals(s(R.string.game_results_all_visible), ((TextView) play.findViewById(R.id.question_textview)).getText().toString());
        closeResult(play);

        // The finished game is fetched once: a failure offers reload.
        app.server.setForcedError(1000);
        // back() hands the result to the score screen, whose fetch of the finished game now fails.
        score = back(play);
        assertTrue(app.dialogText().contains(s(R.string.error_updating_game_state)));
        tapDialog(s(R.string.button_ok));
        app.server.setForcedError(null);
        tap(score, s(R.string.button_reload));
        // The game is read back from the server to work out the expected score rows.
        JsonNode game = call("anna@example.nl", "geheim1", "game.status", "game_id", "" + ((SingleplayerGameScoreActivity) score).getGame().id);
        int total = game.get("score_a").asInt();
        // Whole seconds of round three's play: rounds index 2, its first subround and its first
        // play, floored. For example, a time of 37.8 gives 37, so the total must be 140 + 37 + 40
        // = 217.
        int seconds = (int) Math.floor(game.get("rounds").get(2).get("subrounds").get(0).get("plays").get(0).get("time").asDouble());
        assertEquals(4, game.get("jokers").asInt());
        assertEquals(140 + seconds + 40, total);
        // Every text under the score container, visible or not, in depth-first order.
        List<String> rows = texts(score.findViewById(R.id.score_container));
        assertTrue(rows.toString(), rows.containsAll(java.util.Arrays.asList("140", "" + seconds, "40", "" + total)));
        assertTrue(app.describe(score).contains(s(R.string.game_score_singleplayer_description_finished_success, total)));

        tap(score, s(R.string.button_share));
        // Sharing starts a chooser; the intent it wraps carries the message formatted with the
        // total.
        Intent share = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, share.getAction());
        assertEquals(s(R.string.share_singleplayer_game_message, total),
                ((Intent) share.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT));
    }

    /** J17 MP with J15/J16: a game between two users of the stand-in, with the nudge, to a winner. */
    @Test
    public void multiplayerGameBetweenTwoUsers() throws Exception {
        int anna = app.server.getState().addUser("Anna", "anna@example.nl", "geheim1");
        app.server.getState().addUser("Bob", "bob@example.nl", "geheim2");
        // The opponent creates a three-round game against the player, who accepts it; the opponent
        // then picks category 1 and plays, which leaves the player to play round one.
        int id = call("bob@example.nl", "geheim2", "game.createMultiplayer", "difficulty", "EASY", "opponent", "" + anna, "number_rounds", "3").get("id").asInt();
        call("anna@example.nl", "geheim1", "game.accept", "game_id", "" + id);
        call("bob@example.nl", "geheim2", "game.selectCategory", "game_id", "" + id, "category_id", "1");
        bobPlays(id);

        Activity list = login("anna@example.nl", "geheim1");
        Activity score = open(list, "Bob");
        assertTrue(score instanceof MultiplayerGameScoreActivity);
        assertTrue(app.describe(score).contains(s(R.string.game_score_multiplayer_description_playing_your_turn_play)));
        tap(score, s(R.string.button_play));
        GamePlayActivity play = (GamePlayActivity) next();
        // With jokers -1 no joker dialog is checked, and without the swap the answers stay as
        // given.
        playRound(play, false, -1);
        // The header skips the reveal; the answers can then be looked at, explained once.
        press(play.getScoreHeaderView().getButton());
        assertTrue(app.dialogText().contains(s(R.string.check_answers_title)));
        tapDialog(s(R.string.check_answers_acknowledge));
        // Pressing the first result row shows the question that answer was mapped to.
        press(((ViewGroup) play.findViewById(R.id.answer_container)).getChildAt(0));
        assertEquals(play.getQuestionAnswerPairs().get(play.getAnswers().get(0).mappedQuestion).first,
                ((TextView) play.findViewById(R.id.question_textview)).getText().toString());
        closeResult(play);
        score = back(play);
        assertTrue(app.describe(score).contains(s(R.string.game_score_multiplayer_description_playing_your_turn_select_category)));

        // Round 2, chosen by Anna; the intro starts by itself after ten seconds.
        play = choose(score, "Geschiedenis");
        // This is a real sleep on the wall clock, not driver time; the driver is stepped by 100
        // only afterwards.
        Thread.sleep(10000);
        app.advance(100);
        assertEquals(s(R.string.button_play_stop), play.getScoreHeaderView().getButton().getText().toString());
        answerAll(play);
        // After the answers, 149000 still shows the stop button, and the next 1000 reaches 150000,
        // so the time limit is checked from both sides.
        app.advance(149000);
        assertEquals(s(R.string.button_play_stop), play.getScoreHeaderView().getButton().getText().toString());
        app.advance(1000); // time is up
        assertEquals(s(R.string.button_play_continue_brief), play.getScoreHeaderView().getButton().getText().toString());
        closeResult(play);
        score = back(play);
        assertTrue(app.describe(score).contains(s(R.string.game_score_multiplayer_description_playing_other_turn_play, "Bob")));

        // The reminder first succeeds, then fails with the forced error, and each shows its own
        // dialog.
        tap(score, s(R.string.button_reminder));
        assertTrue(app.dialogText().contains(s(R.string.dialog_text_reminder_sent)));
        tapDialog(s(R.string.button_ok));
        app.server.setForcedError(1000);
        tap(score, s(R.string.button_reminder));
        assertTrue(app.dialogText().contains(s(R.string.error_text_reminder)));
        tapDialog(s(R.string.button_ok));
        app.server.setForcedError(null);

        // The opponent plays again. The player then backs out to the list and reopens the game, so
        // the screen shows the finished state.
        bobPlays(id);
        score.onBackPressed();
        score = open(back(score), "Bob");
        String screen = app.describe(score);
        assertTrue(screen, screen.contains(s(R.string.game_score_multiplayer_title_finished_won)));
        assertTrue(screen.contains(s(R.string.game_score_multiplayer_description_finished_won, "Bob")));
        assertEquals("Spel afgelopen", ((android.support.v7.app.AppCompatActivity) score).getSupportActionBar().getTitle().toString());
        tap(score, s(R.string.button_rematch));
        // Rematch starts a SingleFragmentActionBarActivity screen.
        assertTrue(next() instanceof SingleFragmentActionBarActivity);
    }

    // Driving the app

    private String s(int id, Object... args) {
        // Looks up a string resource and formats it with the given arguments, the same way the app
        // does.
        return RuntimeEnvironment.getApplication().getString(id, args);
    }

    /** The app's start; the first-run tutorial is closed. Returns the start screen. */
    private Activity launch() {
        // next() builds the first-run tutorial the launch started; Continue closes it, and the
        // first tracked screen is the start screen.
        app.launch();
        next();
        tap(app.current(), s(R.string.button_continue));
        return app.screens().get(0);
    }

    private Activity login(String email, String password) {
        // Opens the email login from the start screen, types the credentials and signs in.
        // back(login) then returns whatever live screen comes up once login finishes.
        press(launch().findViewById(R.id.button_prelogin_login_email));
        Activity login = next();
        app.type(R.id.email, email);
        app.type(R.id.password, password);
        app.click(R.id.email_sign_in_button);
        return back(login);
    }

    /** Taps a game row and returns its score screen. */
    private Activity open(Activity list, String row) {
        // The row is found by its exact visible text, such as the opponent's nickname or a game
        // title.
        tap(list, row);
        return next();
    }

    /** Play, then a category: returns the round's play screen. */
    private GamePlayActivity choose(Activity score, String category) {
        // Each tap starts a screen that next() must build before the following tap can find its
        // view.
        tap(score, s(R.string.button_play));
        tap(next(), category);
        return (GamePlayActivity) next();
    }

    /** Starts, answers all six right (the arrow once), optionally swaps two, stops and spends jokers. */
    private void playRound(GamePlayActivity play, boolean swap, int jokers) {
        // The header button must read Start: the round is started, the next arrow is pressed once
        // and all six questions are answered.
        Button header = play.getScoreHeaderView().getButton();
        assertEquals(s(R.string.button_play_start), header.getText().toString());
        press(header);
        press(play.findViewById(R.id.next_imageview));
        answerAll(play);
        // Pressing the first two answer rows one after the other swaps them.
        if (swap) {
            ViewGroup answers = (ViewGroup) play.findViewById(R.id.answer_container);
            press(answers.getChildAt(0));
            press(answers.getChildAt(1));
        }
        // A pause of 2000 in driver time before the header stops the round.
        app.advance(2000);
        press(header);
        // A jokers value of 0 or more expects the joker dialog. It presses increase until the
        // button disables, which must take min(owned, time / 15) presses. For example, 100 seconds
        // left and 3 owned allow min(3, 6) = 3. It then presses decrease back down to the
        // requested count, which leaves 100 - 15 * 2 = 70 seconds for two jokers.
        if (jokers >= 0) {
            Dialog dialog = ShadowDialog.getLatestDialog();
            assertTrue(dialog instanceof JokerSelectionDialog && dialog.isShowing());
            View more = dialog.findViewById(R.id.increase_button);
            int time = number(dialog, R.id.time_left_textview), owned = number(dialog, R.id.jokers_left_textview), n = 0;
            for (; more.isEnabled(); n++) press(more);
            assertEquals(Math.min(owned, time / 15), n);
            for (; n > jokers; n--) press(dialog.findViewById(R.id.decrease_button));
            assertEquals(time - 15 * jokers, number(dialog, R.id.time_left_textview));
            assertEquals(owned - jokers, number(dialog, R.id.jokers_left_textview));
            press(dialog.findViewById(R.id.done_button));
        }
    }

    /** A result row shows the right answer to a question answered wrongly. */
    private static boolean revealing(ViewGroup results) {
        // Casts each child to AnswerResultView, so the container must hold only those views.
        for (int i = 0; i < results.getChildCount(); i++) {
            if (((AnswerResultView) results.getChildAt(i)).getState() == AnswerResultView.State.ACTIVATED_ALTERNATIVE) return true;
        }
        return false;
    }

    private static int number(Dialog dialog, int id) {
        // Throws NumberFormatException if the view's text is not a plain integer.
        return Integer.parseInt(((TextView) dialog.findViewById(id)).getText().toString());
    }

    private void answerAll(GamePlayActivity play) {
        ViewGroup answers = (ViewGroup) play.findViewById(R.id.answer_container);
        TextView question = (TextView) play.findViewById(R.id.question);
        // Six passes, one per question. Each pass looks up the pair whose question matches the one
        // shown and presses the answer view with that pair's text. If no pair matches, nothing is
        // pressed and the final assertion fails.
        for (int i = 0; i < 6; i++) {
            for (Pair<String, String> pair : play.getQuestionAnswerPairs()) {
                if (pair.first.equals(question.getText().toString())) {
                    press(find(answers, pair.second));
                }
            }
        }
        assertEquals(s(R.string.game_play_switching), question.getText().toString());
    }

    /** The result's header skips the reveal, then closes the screen. */
    private void closeResult(Activity play) {
        // Up to three header presses: the first skips the reveal and a later one closes the
        // screen. The result code must be RESULT_OK for back() to hand on.
        for (int i = 0; i < 3 && !play.isFinishing(); i++) {
            press(((GamePlayActivity) play).getScoreHeaderView().getButton());
        }
        assertTrue(play.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(play).getResultCode());
    }

    /** Builds the screens the app started, noting each one's request code and the copy it replaces (CLEAR_TOP). */
    private Activity next() {
        // The started-for-result records are drained from the current screen only, before the
        // driver builds the new screens, so the records match the new screens in the order they
        // were started. Any new screen beyond the recorded count gets -1.
        List<Activity> screens = app.screens();
        int known = screens.size();
        List<Integer> codes = new ArrayList<>();
        for (ShadowActivity.IntentForResult f; (f = shadowOf(app.current()).getNextStartedActivityForResult()) != null; ) {
            codes.add(f.requestCode);
        }
        Activity top = app.follow();
        for (int i = known; i < screens.size(); i++) {
            Activity screen = screens.get(i);
            mCodes.put(screen, i - known < codes.size() ? codes.get(i - known) : -1);
            // For a CLEAR_TOP screen, the nearest earlier screen of the same class is finished and
            // recorded as replaced. Only that one is handled, and the loop stops there.
            for (int j = i - 1; j >= 0 && (screen.getIntent().getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0; j--) {
                if (screens.get(j).getClass() == screen.getClass()) {
                    mReplaced.put(screen, screens.get(j));
                    screens.get(j).finish();
                    break;
                }
            }
        }
        return top;
    }

    /**
     * The finished screen (or the first copy it replaced) hands its result to the live screen below,
     * which comes back to the front as on Android. Returns the top live screen.
     */
    private Activity back(Activity child) {
        List<Activity> screens = app.screens();
        Activity parent = null, root = child, before = app.current();
        // The parent is the nearest screen below the child that is not finishing.
        for (int i = screens.indexOf(child) - 1; i >= 0 && parent == null; i--) {
            parent = screens.get(i).isFinishing() ? null : screens.get(i);
        }
        while (mReplaced.containsKey(root)) {
            root = mReplaced.get(root);
        }
        Instrumentation in = InstrumentationRegistry.getInstrumentation();
        // Restart, start, result and then resume, the order Android uses when a screen returns to
        // the front. The result is skipped when the first copy was not started for a result.
        in.callActivityOnRestart(parent);
        in.callActivityOnStart(parent);
        if (mCodes.getOrDefault(root, -1) >= 0) {
            shadowOf(parent).callOnActivityResult(mCodes.get(root), shadowOf(root).getResultCode(), shadowOf(root).getResultIntent());
        }
        in.callActivityOnResume(parent);
        app.settle();
        // If the parent started a new screen, that screen is returned. If the parent finished
        // itself while handling the result, back() recurses to the screen below it; otherwise the
        // parent is returned.
        Activity top = next();
        return top != before ? top : parent.isFinishing() ? back(parent) : parent;
    }

    private void tap(Activity activity, String text) {
        // The first visible view whose text equals the given string exactly. Labels are often
        // non-clickable text inside a clickable row, so the search climbs to the nearest clickable
        // ancestor before pressing.
        View view = find(activity.getWindow().getDecorView(), text);
        assertNotNull("no \"" + text + "\" in\n" + app.describe(activity), view);
        while (!view.isClickable() && view.getParent() instanceof View) {
            view = (View) view.getParent();
        }
        press(view);
    }

    private void tapDialog(String text) {
        // Only the most recently shown dialog is searched.
        press(find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), text));
    }

    private void press(View view) {
        // A disabled view fails the test here instead of ignoring the click silently.
        assertTrue(view + " disabled", view.isEnabled());
        view.performClick();
        app.settle();
    }

    private static View find(View view, String text) {
        // A view that is gone or invisible hides its whole subtree from the search. The search is
        // depth-first and returns the first match.
        if (view.getVisibility() != View.VISIBLE) {
            return null;
        }
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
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

    private static List<String> texts(View view) {
        // Unlike find(), this collects texts without checking visibility.
        if (view instanceof TextView) {
            return Collections.singletonList(((TextView) view).getText().toString());
        }
        List<String> out = new ArrayList<>();
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            out.addAll(texts(((ViewGroup) view).getChildAt(i)));
        }
        return out;
    }

    // The opponent, who plays at the stand-in from another phone

    private JsonNode call(String email, String password, String action, String... params) {
        Map<String, List<String>> p = new HashMap<>();
        // Parameters come as name/value pairs, each stored as a one-item list.
        for (int i = 0; i < params.length; i += 2) {
            p.put(params[i], Collections.singletonList(params[i + 1]));
        }
        // The password is hashed with SecurityUtils before the Basic header is built, so these
        // credentials match the ones the app itself sends.
        String auth = "Basic " + Base64.getEncoder().encodeToString((email + ":" + SecurityUtils.hashPassword(password)).getBytes());
        JsonNode reply = app.server.getState().handle(action, p, new HashMap<>(), auth, "http://localhost/api/");
        // Any error in the reply fails the test, and only its data part is returned.
        assertFalse(reply.toString(), reply.has("error"));
        return reply.get("data");
    }

    /** Bob sends his play of the current round with no answers. */
    private void bobPlays(int gameId) {
        JsonNode game = call("bob@example.nl", "geheim2", "game.status", "game_id", "" + gameId);
        // Only the last round is searched, in its first subround, for the play whose user has the
        // opponent's nickname; that play is sent with 0 jokers and a time of 100.0.
        JsonNode rounds = game.get("rounds");
        for (JsonNode play : rounds.get(rounds.size() - 1).get("subrounds").get(0).get("plays")) {
            if ("Bob".equals(play.get("user").get("nickname").asText())) {
                call("bob@example.nl", "geheim2", "game.play", "play_id", play.get("id").asText(), "jokers", "0", "time", "100.0");
            }
        }
    }
}
