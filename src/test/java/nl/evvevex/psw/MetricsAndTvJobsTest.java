/*
 * Robolectric tests of the highscores screen and the TV question flow. Games are set up by calling
 * the server state's handle directly with Basic headers built by auth. auth also records each
 * header's user id in ids, which loseMultiplayer needs to name the opponent. The tests then log in
 * through the driver and read pages, tap tabs, pull the list to refresh and submit fields with the
 * keyboard's send key. They check rows, stored preferences and dialog text, and they set and clear
 * forced errors around single steps to test failure handling.
 */
package nl.evvevex.psw;

import android.app.Activity;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;

import com.fasterxml.jackson.databind.JsonNode;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Method;
import java.time.Instant;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import nl.evvevex.psw.utils.SecurityUtils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Issue 14: highscores and head-to-head statistics (J20), the TV-show question (J21). */
@RunWith(RobolectricTestRunner.class)
public class MetricsAndTvJobsTest {
    private AppDriver app;
    /**
     * Maps each Basic header made by auth to the user id the server assigned; only auth fills it.
     */
    private final Map<String, Integer> ids = new HashMap<>();

    @Before
    public void setUp() throws Exception {
        app = new AppDriver();
    }

    @After
    public void tearDown() {
        app.stop();
    }

    @Test
    public void highscoresShowGamesFinishedAtTheServer() throws Exception {
        String anna = auth("Anna", "anna@example.nl");
        String bert = auth("Bert", "bert@example.nl");
        String cees = auth("Cees", "cees@example.nl");
        // Every expected score below is 250 more than the time left: 100 gives 350, 80 gives 330,
        // 120 gives 370, and the later 140 gives 390.
        finishSingleplayer(anna, "100.0");
        finishSingleplayer(anna, "80.0");
        finishSingleplayer(bert, "120.0");
        loseMultiplayer(anna, bert);
        loseMultiplayer(bert, anna);
        loseMultiplayer(cees, anna);
        Activity list = app.logIn("anna@example.nl", "geheim");
        shadowOf(list).clickMenuItem(R.id.action_highscore);
        Activity scores = app.follow();
        // The first two pages list one best score per player, and the third user is absent because
        // that user has no finished singleplayer game yet.
        assertEquals("Bert 370 Anna 350", page(scores, 0));
        assertEquals("Bert 370 Anna 350", page(scores, 1));
        tapText(scores, "Persoonlijk");
        // The personal tab lists both of the logged-in user's own games, best first.
        assertEquals("Anna 350 Anna 330", page(scores, 2));
        tapText(scores, "Een tegen een");
        // Head to head from the logged-in user's side: each game lost to the second user has one
        // win, so that pairing reads 1 - 1, and the third user left the only game against them, so
        // that one reads 1 - 0.
        assertEquals("Bert 1 - 1 Cees 1 - 0", page(scores, 3));
        // A game finished since is fetched by a swipe down; a failing fetch leaves the rows and shows nothing.
        tapText(scores, "Maand");
        finishSingleplayer(cees, "140.0");
        app.server.setForcedError(1000);
        swipeDown(scores, 0);
        assertEquals("Bert 370 Anna 350", page(scores, 0));
        assertEquals("", app.dialogText());
        // Passing null clears the forced error, so the next swipe reaches the server.
        app.server.setForcedError(null);
        swipeDown(scores, 0);
        assertEquals("Cees 390 Bert 370 Anna 350", page(scores, 0));
    }

    @Test
    public void tvQuestionIsAnsweredThenTheDetailsAreSent() {
        String anna = auth("Anna", "anna@example.nl");
        // The question closes 86400000 ms, one day, after now, so it is still open while the test
        // runs.
        app.server.getState().setTvQuestion("Het journaal", "Hoeveel kijkers?", Date.from(Instant.parse("2024-03-04T12:00:00Z")), new Date(System.currentTimeMillis() + 86400000));
        Activity list = app.logIn("anna@example.nl", "geheim");
        assertTrue(app.describe(), app.describe().contains("Tv-vraag"));
        app.click(R.id.tv_question_button);
        Activity play = app.follow();
        // The play screen heads the question with its title and the formatted air date.
        assertTrue(app.describe(), app.describe().contains("Het journaal (Maandag 4 maart)"));
        // A failing send keeps the screen with its message; the answer is not checked for emptiness.
        app.server.setForcedError(1000);
        send(play, R.id.answer_edittext, "");
        assertTrue(app.dialogText(), app.dialogText().contains("Je antwoord op de tv-vraag kon niet worden verstuurd:\nFout 1000"));
        app.server.setForcedError(null);
        send(play, R.id.answer_edittext, "Twee miljoen");
        // After a successful answer, the result passed back to the list opens the details screen.
        Activity details = app.deliver(list, play);
        // Leaving the details unsent keeps the question in the list, which opens the details again.
        details.finish();
        app.deliver(list, details);
        assertTrue(app.describe(list), app.describe(list).contains("Tv-vraag"));
        list.findViewById(R.id.tv_question_button).performClick();
        app.settle();
        details = app.follow();
        assertFalse(details.isFinishing());
        app.type(R.id.first_name_edittext, "Anna");
        app.type(R.id.last_name_edittext, "de Vries");
        // An empty city is refused locally, with the message asserted below.
        send(details, R.id.city_edittext, "");
        assertTrue(app.dialogText(), app.dialogText().contains("Verzenden mislukt: woonplaats is niet ingevuld"));
        app.server.setForcedError(1000);
        send(details, R.id.city_edittext, "Utrecht");
        // A server failure on sending the details shows the message asserted here and keeps the
        // screen open.
        assertTrue(app.dialogText(), app.dialogText().contains("De tv-vraag kon niet worden geladen:\nFout 1000"));
        app.server.setForcedError(null);
        send(details, R.id.city_edittext, "Utrecht");
        // A successful send stores the city under the key city in the shared preferences file
        // named Preferences.
        assertEquals("Utrecht", details.getSharedPreferences("Preferences", 0).getString("city", ""));
        app.deliver(list, details);
        assertTrue(app.dialogText(), app.dialogText().contains("Je antwoord is verstuurd."));
        assertFalse(app.describe(list), app.describe(list).contains("Tv-vraag"));
        // The server's game list now marks the question as submitted.
        assertTrue(call(anna, "game.list").path("tvquestion").path("submitted").asBoolean());
    }

    private String page(Activity host, int index) {
        ViewPager pager = host.findViewById(R.id.viewpager);
        // instantiateItem returns the fragment the adapter holds for that index. The texts of its
        // view are trimmed and each run of whitespace becomes one space, so the rows read as one
        // line.
        Fragment page = (Fragment) pager.getAdapter().instantiateItem(pager, index);
        return app.texts(page.getView()).trim().replaceAll("\\s+", " ");
    }

    /** Taps the view that shows the text, or its nearest clickable parent (a tab). */
    private void tapText(Activity host, String text) {
        ArrayList<View> found = new ArrayList<>();
        host.getWindow().getDecorView().findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
        View view = found.get(0);
        while (!view.isClickable()) view = (View) view.getParent();
        view.performClick();
        app.settle();
    }

    /** Drags the page's list down, as a finger pulls to refresh. */
    private void swipeDown(Activity host, int index) throws Exception {
        ViewPager pager = host.findViewById(R.id.viewpager);
        View list = ((Fragment) pager.getAdapter().instantiateItem(pager, index)).getView();
        long t = SystemClock.uptimeMillis();
        // All events share one timestamp: a press at y 10, 34 moves in steps of 30 from 10 to
        // 1000, then a release at 1000.
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 10, 0));
        for (int y = 10; y <= 1000; y += 30) list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 100, y, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 100, 1000, 0));
        // Robolectric draws no frames, so the spinner's animation is ended here; its end starts the refresh.
        View spinner = ((ViewGroup) list).getChildAt(1);
        // onAnimationEnd is protected in View, so it is called by reflection on child 1 of the
        // list view, which is taken as the spinner.
        Method end = View.class.getDeclaredMethod("onAnimationEnd");
        end.setAccessible(true);
        end.invoke(spinner);
        app.settle();
    }

    /** Types the text and presses the keyboard's send key. */
    private void send(Activity screen, int field, String text) {
        EditText edit = screen.findViewById(field);
        edit.setText(text);
        edit.onEditorAction(EditorInfo.IME_ACTION_SEND);
        app.settle();
    }

    private String auth(String nickname, String email) {
        int id = app.server.getState().addUser(nickname, email, "geheim");
        // The password goes through SecurityUtils.hashPassword before it is Base64-encoded with
        // the e-mail as e-mail:hash, and the header string is the key under which ids stores the
        // new user's id.
        String auth = "Basic " + java.util.Base64.getEncoder().encodeToString((email + ":" + SecurityUtils.hashPassword("geheim")).getBytes());
        ids.put(auth, id);
        return auth;
    }

    private JsonNode call(String auth, String action, String... params) {
        Map<String, List<String>> p = new HashMap<>();
        // params are read as name and value pairs, so an odd count throws when the last value is
        // read.
        for (int i = 0; i < params.length; i += 2) p.put(params[i], Collections.singletonList(params[i + 1]));
        // The action goes straight to the server state with no HTTP, an empty header map and a
        // fixed base URL.
        JsonNode reply = app.server.getState().handle(action, p, Collections.emptyMap(), auth, "http://localhost/api/");
        // A reply counts as success only when its error field is missing or null, and on failure
        // the whole reply becomes the assertion message.
        assertTrue(reply.toString(), reply.path("error").isMissingNode() || reply.path("error").isNull());
        return reply.path("data");
    }

    /** Plays a singleplayer game to its end with every answer right. */
    private void finishSingleplayer(String auth, String timeLeft) {
        JsonNode game = call(auth, "game.createSinglePlayer", "difficulty", "EASY");
        // The server decides how many passes are needed. Each pass picks category 1, then plays
        // the first play of the first subround of the newest round and sends six question and
        // answer pairs with the given time left.
        while (!"FINISHED".equals(game.path("state").asText())) {
            game = call(auth, "game.selectCategory", "game_id", game.path("id").asText(), "category_id", "1");
            JsonNode rounds = game.path("rounds");
            String play = rounds.get(rounds.size() - 1).path("subrounds").get(0).path("plays").get(0).path("id").asText();
            game = call(auth, "game.play", "play_id", play, "jokers", "0", "time", timeLeft, "question1", "answer1", "question2", "answer2",
                    "question3", "answer3", "question4", "answer4", "question5", "answer5", "question6", "answer6");
        }
    }

    /** A multiplayer game that the leaver gives up, so the other player wins it. */
    private void loseMultiplayer(String leaver, String winner) {
        // The winner's id comes from ids. The winner accepts before the leaver leaves, so the game
        // is running when it is given up.
        String game = call(leaver, "game.createMultiplayer", "difficulty", "EASY", "opponent", "" + ids.get(winner)).path("id").asText();
        call(winner, "game.accept", "game_id", game);
        call(leaver, "game.leave", "game_id", game);
    }
}
