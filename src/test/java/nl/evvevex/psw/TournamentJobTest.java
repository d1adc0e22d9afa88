/*
 * Tests the tournament flow, where Anna uses the app and Bob, Carla and Dirk act only through HTTP
 * calls made by data(). data() parses each JSON reply, asserts it has no "error" field and returns
 * its "data" node. Before each test the four users are added to the driver's server state and Anna
 * is logged in, which leaves the game list screen in list. The driver is stopped after each test.
 * The helpers join a tournament from the list, play one of Anna's rounds through the play screens,
 * play a rival's round over HTTP, bring a screen back to the front or deliver a push. Most of them
 * call app.settle() before the screens are read.
 */
package nl.evvevex.psw;

import android.app.Activity;
import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;
import android.util.Pair;
import android.view.View;
import android.widget.TextView;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.google.firebase.messaging.RemoteMessage;

import nl.evvevex.psw.activities.game.GamePlayActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.HashMap;
import java.util.Map;

import static androidx.test.platform.app.InstrumentationRegistry.getInstrumentation;
import static nl.evvevex.psw.FriendJobsTest.back;
import static nl.evvevex.psw.FriendJobsTest.call;
import static nl.evvevex.psw.FriendJobsTest.login;
import static nl.evvevex.psw.FriendJobsTest.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** Issue 13: joining and following a tournament (J14), with the other players acting over HTTP. */
@RunWith(RobolectricTestRunner.class)
public class TournamentJobTest {
    /**
     * The players in bracket order of joining: index 0 is the one logged into the app, and indexes
     * 1 to 3 only ever act through data().
     */
    private static final String[] sNames = {"Anna", "Bob", "Carla", "Dirk"};
    private AppDriver app;
    /**
     * The game list screen returned by login; join() starts from it, and openLeaveAndRetry reopens
     * the tournament from its row.
     */
    private Activity list;

    @Before
    public void start() throws Exception {
        app = new AppDriver();
        for (String name : sNames) app.server.getState().addUser(name, mail(name), "geheim");
        list = login(app, mail("Anna"), "geheim");
    }

    @After
    public void stop() {
        app.stop();
    }

    /** J14: four players fill the bracket; Anna plays her rounds in the play screens and wins; the screen follows on resume and on a push. */
    @Test
    public void joinAndFollowTournament() throws Exception {
        Activity tournament = join();
        // With only Anna joined, the bracket is not full, so the screen shows the waiting text and
        // keeps the size row invisible.
        assertTrue(app.describe(), app.describe().contains("Anna\n  Wachten op spelers\n  Het toernooi begint zodra er genoeg spelers zijn.\n  Verlaten\n  PSW"));
        assertEquals(View.INVISIBLE, tournament.findViewById(R.id.tournament_size_linearlayout).getVisibility());
        // The other three join through tournament.create; with Anna that makes four players, so
        // there are two rounds: a semifinal of 4 and a final of 2.
        for (int i = 1; i < 4; i++) data(sNames[i], "tournament.create");
        // The screen shows the others' joins only after it is paused and resumed.
        resume(tournament);
        assertTrue(app.describe(), app.describe().contains("Anna\n  4\n  Deelnemers\n  Jij bent aan de beurt\n  Speel ronde 1 van 2.\n  Ronde\n  Spelers\n  Status\n  Halve finale\n  4\n  Spelen\n  Verlaten\n  Spelen\n"));
        playInApp(tournament);
        assertTrue(app.describe(tournament), app.describe(tournament).contains("Bob is aan de beurt.\n  Ronde\n  Spelers\n  Status\n  Halve finale\n  4\n  Wachten\n  PSW"));
        // Bob, Anna's semifinal opponent, answers only the first 2 of 6 questions. playInApp
        // answers each question with the answer paired with its text, so after the resume the
        // semifinal shows as won.
        turn("Bob", 2);
        resume(tournament);
        assertTrue(app.describe(tournament), app.describe(tournament).contains("Halve finale\n  4\n  Ronde gewonnen\n  PSW"));
        // Once the round is won there is nothing to play, and the toolbar holding the play button
        // is gone.
        assertEquals(View.GONE, tournament.findViewById(R.id.toolbar).getVisibility());
        // The other semifinal: Dirk's 4 right answers beat Carla's 1, so Dirk meets Anna in the
        // final.
        turn("Carla", 1);
        turn("Dirk", 4);
        resume(tournament);
        assertTrue(app.describe(tournament), app.describe(tournament).contains("Finale\n  2\n  Spelen\n  Halve finale\n  4\n  Ronde gewonnen\n  Verlaten\n  Spelen\n"));
        playInApp(tournament);
        // Dirk answers none of the final's questions.
        turn("Dirk", 0);
        // On a device the screens under the tournament, or closed, are stopped and get no push.
        for (Activity screen : app.screens()) if (screen != tournament) getInstrumentation().callActivityOnStop(screen);
        // The push carries the tournament id that the screen was opened with; getIntExtra gives -1
        // if the extra is absent.
        push(tournament.getIntent().getIntExtra("tournamentId", -1));
        assertTrue(app.describe(tournament), app.describe(tournament).contains("Toernooi gewonnen!\n  Je hebt alle rondes gewonnen.\n  Ronde\n  Spelers\n  Status\n  Finale\n  2\n  Toernooi gewonnen\n  Halve finale\n  4\n  Ronde gewonnen\n  PSW"));
        // Tapping the semifinal row opens the result of Anna's game against Bob.
        tap(tournament, "Halve finale");
        app.settle();
        assertTrue(app.describe(app.follow()), app.describe().contains("Je hebt deze toernooironde gewonnen van Bob."));
    }

    /** J14: the list's tournament row opens it; leaving asks first; a failed refresh offers retry; leaving on one's turn forfeits the game. */
    @Test
    public void openLeaveAndRetry() throws Exception {
        // The tournament screen is closed here so that it can be reopened from the list's row.
        join().finish();
        data("Bob", "tournament.create");
        resume(list);
        tap(list, "Toernooi");
        app.settle();
        Activity tournament = app.follow();
        tap(tournament, "Verlaten");
        app.settle();
        // Leaving asks for confirmation first, and "Nee" keeps the screen open.
        assertEquals("Weet je zeker dat je het toernooi wilt verlaten?\n  Nee\n  Ja", app.dialogText().trim());
        dialogButton(DialogInterface.BUTTON_NEGATIVE);
        assertFalse(tournament.isFinishing());
        // Anna, Bob and Carla make users_started 3, which also shows that the cancelled leave kept
        // Anna in the tournament.
        assertEquals(3, data("Carla", "tournament.create").get("users_started").asInt());

        data("Dirk", "tournament.create");
        // Forcing error 1000 makes the refresh on resume fail and show the retry dialog. The error
        // is cleared before "Opnieuw" is pressed, so the retry succeeds.
        app.server.setForcedError(1000);
        resume(tournament);
        assertEquals("Fout\n  Het toernooi kon niet worden bijgewerkt.\n  Annuleren\n  Opnieuw", app.dialogText().trim());
        app.server.setForcedError(null);
        dialogButton(DialogInterface.BUTTON_POSITIVE);
        assertTrue(app.describe(tournament), app.describe(tournament).contains("Halve finale\n  4\n  Spelen\n  Verlaten\n  Spelen\n"));

        // Dirk's join filled the bracket, so Anna is in her semifinal against Bob when she leaves.
        tap(tournament, "Verlaten");
        app.settle();
        dialogButton(DialogInterface.BUTTON_POSITIVE);
        assertTrue(tournament.isFinishing());
        // Anna left during her turn, so Bob now waits for the next round: he won the game she
        // forfeited.
        assertEquals("WAITING_FOR_NEXT_ROUND", data("Bob", "tournament.create").get("substate").asText());
    }

    /** J14: a tournament screen opened for an id that is not stored closes itself. */
    @Test
    public void anUnknownTournamentClosesItsScreen() {
        // 9999 is not a stored tournament id.
        nl.evvevex.psw.activities.game.TournamentActivity_.intent(list).tournamentId(9999).start();
        assertTrue(app.follow().isFinishing());
    }

    /** New game, tournament: the game list opens the tournament screen. */
    private Activity join() {
        // The flow is: new game, then the creation screen, then the tournament button. After
        // back(), the newest followed screen is the tournament screen.
        list.findViewById(R.id.new_game_button).performClick();
        app.settle();
        Activity creation = app.follow();
        app.click(R.id.button_play_tournament);
        back(app, creation, list);
        return app.follow();
    }

    /** Play, pick a category, play the round in the play screen and come back to the tournament. */
    private void playInApp(Activity tournament) {
        // "Spelen" appears both on the round's row and in the toolbar, so the tap is limited to
        // the toolbar.
        tap(tournament.findViewById(R.id.toolbar), "Spelen");
        app.settle();
        Activity score = app.follow();
        tap(score, "Spelen");
        app.settle();
        Activity categories = app.follow();
        tap(categories, "Sport");
        app.settle();
        GamePlayActivity play = (GamePlayActivity) app.follow();
        // The score header's button starts the round.
        play.getScoreHeaderView().getButton().performClick();
        app.settle();
        TextView question = (TextView) play.findViewById(R.id.question);
        // For each of the six questions, the answer whose pair matches the shown question text is
        // tapped, so every answer is right.
        for (int i = 0; i < 6; i++) {
            for (Pair<String, String> pair : play.getQuestionAnswerPairs()) {
                if (pair.first.contentEquals(question.getText())) {
                    tap(play, pair.second);
                    break;
                }
            }
            app.settle();
        }
        app.advance(2000);
        play.getScoreHeaderView().getButton().performClick();
        app.settle();
        // The same tap is repeated on the next line to go past the results.
        tap(play, "Verder"); // shows all answers at once
        app.settle();
        tap(play, "Verder");
        app.settle();
        // After the second "Verder" the play screen finishes itself.
        assertTrue(play.isFinishing());
        back(app, play, categories);
        back(app, categories, score);
        resume(score);
        // On its second resume the score screen opens itself anew with the game's theme.
        Activity again = app.follow();
        // Closing the reopened score screen leaves the tournament screen on top to be resumed.
        again.onBackPressed();
        resume(tournament);
    }

    /**
     * Presses one button (positive or negative) of the newest AlertDialog, then settles so that
     * its effect is visible.
     */
    private void dialogButton(int which) {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(which).performClick();
        app.settle();
    }

    /** A "tournament" push for this id, as the push service hands it on. */
    private void push(int id) {
        // Push payloads are string to string, so the id is sent as text under "extra_id".
        Map<String, String> data = new HashMap<>();
        data.put("extra_type", "tournament");
        data.put("extra_id", Integer.toString(id));
        // The service is created by Robolectric and its onMessageReceived is called directly with
        // the built message.
        Robolectric.setupService(GcmService.class).onMessageReceived(new RemoteMessage(data));
        app.settle();
    }

    /** The screen comes to the front again after another one covered it. */
    private void resume(Activity screen) {
        // Pausing before resuming follows the framework's order, so the screen's resume code runs
        // as it does when it returns to the front.
        getInstrumentation().callActivityOnPause(screen);
        getInstrumentation().callActivityOnResume(screen);
        app.settle();
    }

    /** Another player's turn in his tournament game over HTTP: the first category if his to pick, then his answers. */
    private void turn(String name, int right) throws Exception {
        // Calling tournament.create again for a player who has already joined returns his
        // tournament, whose "currentround" is his current game.
        JsonNode game = data(name, "tournament.create").get("currentround");
        // His seat is "A" if he is player_a, and "B" otherwise.
        String seat = name.equals(game.get("player_a").get("nickname").asText()) ? "A" : "B";
        // Only if the substate is CHOOSE_CATEGORY_ for his seat does he pick category 1; the reply
        // then replaces the game with its updated state.
        if (("CHOOSE_CATEGORY_" + seat).equals(game.get("substate").asText())) {
            game = data(name, "game.selectCategory&category_id=1&game_id=" + game.get("id").asInt());
        }
        // His plays are in the first subround of the last round in "rounds".
        JsonNode round = game.get("rounds").get(game.get("rounds").size() - 1);
        for (JsonNode play : round.get("subrounds").get(0).get("plays")) {
            if (name.equals(play.get("user").get("nickname").asText())) {
                StringBuilder query = new StringBuilder("game.play&jokers=0&time=60.0&play_id=" + play.get("id").asInt());
                // Questions up to right get their answer and the rest get an empty value; for
                // right = 2 the query is
                // question1=answer1&question2=answer2&question3=…&question6=.
                for (int i = 1; i <= 6; i++) query.append("&question").append(i).append(i <= right ? "=answer" + i : "=");
                data(name, query.toString());
            }
        }
    }

    /**
     * Calls as the named user, fails the test with the whole reply if an "error" field is present,
     * and returns the "data" node.
     */
    private static JsonNode data(String name, String action) throws Exception {
        JsonNode reply = new ObjectMapper().readTree(call(name, action));
        assertTrue(reply.toString(), reply.path("error").isMissingNode());
        return reply.get("data");
    }

    private static String mail(String name) {
        return name.toLowerCase() + "@example.com";
    }
}
