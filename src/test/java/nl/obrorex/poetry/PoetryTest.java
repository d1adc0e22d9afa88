/*
 * Runs JsonPersister against the app's SQLite schema under Robolectric and reads the rows back
 * through ORMLite DAOs from DatabaseHelper. This checks server-shaped JSON against how the models
 * load it. Each test gets the helper and a writable database in setUp and releases the helper in
 * tearDown, so every DAO is opened from mHelper within that span. The tests cover a nested insert,
 * a second sync that updates rows, a path lookup that fails, emptying the tables and one schema
 * upgrade step.
 */
package nl.obrorex.poetry;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.j256.ormlite.dao.Dao;

import java.text.SimpleDateFormat;
import java.util.List;

import nl.evvevex.psw.data.sqlite.DatabaseHelper;
import nl.evvevex.psw.data.sqlite.models.RemoteConfiguration;
import nl.evvevex.psw.data.sqlite.models.User;
import nl.evvevex.psw.data.sqlite.models.game.Game;
import nl.evvevex.psw.data.sqlite.models.game.GameSettings;
import nl.evvevex.psw.data.sqlite.models.game.Play;
import nl.evvevex.psw.data.sqlite.models.game.Question;
import nl.evvevex.psw.data.sqlite.models.game.Round;
import nl.evvevex.psw.data.sqlite.models.game.SubRound;
import nl.evvevex.psw.data.sqlite.models.game.TvQuestion;
import nl.obrorex.poetry.json.JsonPathResolver;
import nl.obrorex.poetry.json.JsonPersister;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/**
 * The JSON persister, path resolver and database helper on the app's own database and models.
 */
@RunWith(RobolectricTestRunner.class)
public class PoetryTest {

    /** A multiplayer game in round 1 with both players, a category, a question and two plays. */
    private static final String GAME = "{'id': 7, 'state': 'PLAYING', 'substate': 'WAIT_FOR_B', 'type': 'MULTIPLAYER',"
            + " 'score_a': 0, 'score_b': 0, 'currentround': 1, 'numberrounds': 3, 'updated_at': 1000, 'tournament': null,"
            + " 'player_a': {'id': 1, 'nickname': 'Anna', 'badge': {'id': 3, 'image_small': 'small.png'}},"
            + " 'player_b': {'id': 2, 'nickname': 'Bert'},"
            + " 'category': {'id': 4, 'name': 'Sport', 'theme': 'purple'},"
            + " 'rounds': [{'id': 11, 'current_subround': 1, 'time_left': 150, 'category': 4,"
            + "   'subrounds': [{'id': 21, 'question': {'id': 31, 'mainquestion': 'Which?', 'answer1': 'This'},"
            + "     'plays': [{'id': 41, 'user': {'id': 1}, 'state': 'PLAYED', 'played': true, 'time': 47.5, 'jokers': 1, 'question1': 'answer1'},"
            + "               {'id': 42, 'user': 2, 'state': 'NOT_PLAYED', 'jokers': 0}]}]}]}";

    private DatabaseHelper mHelper;
    private SQLiteDatabase mDatabase;

    @Before
    public void setUp() {
        // getHelper here and releaseHelper in tearDown are called in pairs, once per test.
        mHelper = DatabaseHelper.getHelper(RuntimeEnvironment.getApplication());
        mDatabase = mHelper.getWritableDatabase();
    }

    @After
    public void tearDown() {
        DatabaseHelper.releaseHelper();
    }

    /**
     * Turns every single quote into a double quote so JSON can be written in Java strings without
     * escapes; a value containing an apostrophe would be changed too.
     */
    private static JSONObject json(String singleQuoted) throws JSONException {
        return new JSONObject(singleQuoted.replace('\'', '"'));
    }

    @Test
    public void storesANestedGameAsTheAppReadsIt() throws Exception {
        // persistObject returns the stored primary key, here the 7 taken from the JSON id, as an
        // Integer.
        assertEquals(Integer.valueOf(7), new JsonPersister(mDatabase).persistObject(Game.class, json(GAME)));

        Dao<Game, Integer> game_dao = mHelper.getDao(Game.class);
        Game game = game_dao.queryForId(7);
        assertEquals(Game.Substate.WAIT_FOR_B, game.substate);
        assertEquals(Integer.valueOf(3), game.numberrounds);
        // The nested player and category objects are stored as their own rows and linked from the
        // game, while the null tournament stays unlinked.
        assertEquals("Anna", game.player_a.nickname);
        assertEquals("Bert", game.player_b.nickname);
        assertEquals("Sport", game.category.name);
        assertNull(game.tournament);
        // With currentround 1 the current round is the only one, id 11. Its category, given only
        // as the id 4, resolves to the Sport row stored from the game's category object.
        assertEquals(11, game.getCurrentRound().id);
        assertEquals("Sport", game.getCurrentRound().category.name);

        Dao<User, Integer> user_dao = mHelper.getDao(User.class);
        User anna = user_dao.queryForId(1);
        assertEquals("small.png", anna.badge.image_small);
        // The badge nested two levels down is stored too, and a type missing from the JSON reads
        // as UNDEFINED.
        assertEquals(User.Type.UNDEFINED, anna.type);

        Dao<SubRound, Integer> sub_round_dao = mHelper.getDao(SubRound.class);
        SubRound sub_round = sub_round_dao.queryForId(21);
        // Play 41 names its user as an object {'id': 1} and play 42 as the bare id 2, and both
        // forms link to the user rows.
        Play played = sub_round.getPlayForUser(1);
        assertEquals(41, played.id);
        assertEquals(Play.State.PLAYED, played.state);
        assertTrue(played.played);
        assertEquals(47.5f, played.time, 0f);
        // The key question1 with the value answer1 is read back as the answer at index 0.
        assertEquals(Play.Answer.answer1, played.getAnswer(0));
        // Play 42 has no played key, so it reads false.
        assertFalse(sub_round.getPlayForUser(2).played);

        Dao<Question, Integer> question_dao = mHelper.getDao(Question.class);
        assertEquals(31, sub_round.question.id);
        assertEquals("Which?", question_dao.queryForId(31).mainquestion);

        // A generated id comes back as the Long row id; the nested settings keep their defaults.
        Long remote_id = (Long) new JsonPersister(mDatabase).persistObject(RemoteConfiguration.class,
                json("{'faq_page_url': 'faq.html', 'game_settings': {'sp_round_time': 120}}"));
        Dao<RemoteConfiguration, Long> remote_dao = mHelper.getDao(RemoteConfiguration.class);
        RemoteConfiguration configuration = remote_dao.queryForId(remote_id);
        assertEquals("faq.html", configuration.faq_page_url);
        Dao<GameSettings, Integer> settings_dao = mHelper.getDao(GameSettings.class);
        // The configuration row holds only a link to the settings row, so the settings are loaded
        // by that id.
        GameSettings settings = settings_dao.queryForId(configuration.game_settings.id);
        assertEquals(Integer.valueOf(120), settings.sp_round_time);
        assertEquals(Integer.valueOf(1), settings.sp_start_jokers);
    }

    @Test
    public void aSecondSyncUpdatesAndKeepsLocalColumns() throws Exception {
        new JsonPersister(mDatabase).persistObject(Game.class, json(GAME));
        Dao<Game, Integer> game_dao = mHelper.getDao(Game.class);
        Game game = game_dao.queryForId(7);
        // fetched_after_finish_state is set only on the device and is absent from the JSON, so the
        // later sync must leave it true.
        game.fetched_after_finish_state = true;
        game_dao.update(game);

        // The start time carries a +02:00 offset, which must survive parsing into the stored date.
        JSONObject tv_question = json("{'id': 5, 'title': 'Tonight', 'starttime': '2017-05-01T20:00:00+02:00'}");
        new JsonPersister(mDatabase).persistObject(TvQuestion.class, tv_question);
        Dao<TvQuestion, Integer> tv_question_dao = mHelper.getDao(TvQuestion.class);
        TvQuestion stored = tv_question_dao.queryForId(5);
        // played is likewise a local-only column of the TV question.
        stored.played = true;
        tv_question_dao.update(stored);

        // The list sync as GameService.updateGames runs it: the second play changed on the server.
        JSONObject changed = json(GAME.replace("WAIT_FOR_B", "WAIT_FOR_A").replace("'NOT_PLAYED'", "'PLAYED'"));
        // The same depth-1 persister serves both the array sync and the TV question update below.
        JsonPersister list_persister = new JsonPersister(mDatabase, 1);
        // persistArray stores each element and returns the stored ids, here a list holding 7.
        List<?> game_ids = list_persister.persistArray(Game.class, new JSONArray().put(changed));
        // JSONObject.put changes tv_question itself and returns it, so the same id 5 is sent again
        // with the new title.
        list_persister.persistObject(TvQuestion.class, tv_question.put("title", "Tomorrow"));

        assertEquals(1, game_ids.size());
        assertEquals(7, game_ids.get(0));
        // The counts stay at one game, one round and two plays, so the sync updated the existing
        // rows instead of adding new ones.
        assertEquals(1, game_dao.countOf());
        assertEquals(1, mHelper.getDao(Round.class).countOf());
        assertEquals(2, mHelper.getDao(Play.class).countOf());
        game = game_dao.queryForId(7);
        assertEquals(Game.Substate.WAIT_FOR_A, game.substate);
        // The local flag set before the sync survives the update.
        assertTrue(game.fetched_after_finish_state);
        assertEquals("Bert", game.player_b.nickname);
        // Depth 1 stores the rounds but leaves their subrounds and plays as they were.
        Dao<SubRound, Integer> sub_round_dao = mHelper.getDao(SubRound.class);
        // The changed JSON marks this play PLAYED, yet the stored row still says NOT_PLAYED.
        assertEquals(Play.State.NOT_PLAYED, sub_round_dao.queryForId(21).getPlayForUser(2).state);

        assertEquals(1, tv_question_dao.countOf());
        stored = tv_question_dao.queryForId(5);
        assertEquals("Tomorrow", stored.title);
        // The update rewrote the title but kept played, and submitted, never set, stays false.
        assertTrue(stored.played);
        assertFalse(stored.submitted);
        // Both dates are the same instant, since the expected one is parsed with the offset
        // pattern XXX.
        assertEquals(new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssXXX").parse("2017-05-01T20:00:00+02:00"), stored.starttime);
    }

    @Test(expected = JSONException.class)
    public void aMissingPathKeyThrows() throws Exception {
        // resolveArray walks the dot-separated keys down to an array.
        JSONObject root = json("{'data': {'friends': [{'id': 1}]}}");
        assertEquals(1, JsonPathResolver.resolveArray(root, "data.friends").length());
        // users is not a key of data, so this call throws the JSONException the test expects. The
        // first call passing shows the failure comes from the missing key.
        JsonPathResolver.resolveArray(root, "data.users");
    }

    @Test
    public void recreateDatabaseEmptiesTheTables() throws Exception {
        new JsonPersister(mDatabase).persistObject(Game.class, json(GAME));
        assertEquals(1, mHelper.getDao(Game.class).countOf());

        // Afterwards Game and User both count 0, including the users that were only stored as
        // nested players.
        mHelper.recreateDatabase();

        assertEquals(0, mHelper.getDao(Game.class).countOf());
        assertEquals(0, mHelper.getDao(User.class).countOf());
    }

    @Test
    public void theUpgradeTo40AddsShowBadgeWithItsDefault() {
        // Replaces the user table with an older shape that lacks show_badge and holds one row, to
        // stand for a database at version 39.
        mDatabase.execSQL("DROP TABLE user");
        mDatabase.execSQL("CREATE TABLE user (_id INTEGER PRIMARY KEY, nickname VARCHAR)");
        mDatabase.execSQL("INSERT INTO user (_id, nickname) VALUES (1, 'Anna')");

        // Runs only the 39-to-40 step, which must give the existing row show_badge 0.
        mHelper.onUpgrade(mDatabase, mHelper.getConnectionSource(), 39, 40);

        Cursor cursor = mDatabase.rawQuery("SELECT show_badge FROM user WHERE _id = 1", null);
        // The cursor is closed in finally even when an assertion fails.
        try {
            assertTrue(cursor.moveToFirst());
            assertEquals(0, cursor.getInt(0));
        } finally {
            cursor.close();
        }
    }
}
