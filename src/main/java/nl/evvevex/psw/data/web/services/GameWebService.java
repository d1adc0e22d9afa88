/*
 * Singleton client for game and tournament actions on the server. Each method encodes its
 * arguments as query parameters on the base URL next to an "action" name, issues a GET and returns
 * a Bolts task. All methods except leaveTournament parse the body through executeForJsonObject, so
 * server errors surface as a faulted task with a RequestException and a failure broadcast. Most
 * calls send the session's Basic credentials. createDemo and getCategories are always anonymous,
 * and play and selectCategory are anonymous when given no session.
 */
package nl.evvevex.psw.data.web.services;

import android.content.Context;
import android.support.annotation.Nullable;

import bolts.Task;

import com.squareup.okhttp.HttpUrl;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;

import java.util.List;

import nl.evvevex.psw.data.sqlite.models.Session;
import nl.evvevex.psw.data.sqlite.models.game.Game;
import nl.evvevex.psw.data.sqlite.models.game.Play;
import nl.evvevex.psw.data.web.WebService;

import org.androidannotations.annotations.EBean;
import org.androidannotations.annotations.RootContext;
import org.json.JSONObject;

@EBean(scope = EBean.Scope.Singleton)
public class GameWebService extends WebService {

    @RootContext
    protected Context mContext;

    /**
     * Opponent, category and round count are added only when non-null. Difficulty is required,
     * because its toString is called unconditionally. Example: opponent 7, no category and 5
     * rounds yield difficulty, opponent=7 and number_rounds=5, with no category_id.
     */
    public Task<JSONObject> createMultiplayer(Session session, @Nullable Integer opponentUserId, @Nullable Integer categoryId, @Nullable Integer numberRounds, Game.Difficulty difficulty) {
        HttpUrl.Builder url_builder = super.getUrlBuilder()
                .addQueryParameter("action", "game.createMultiplayer")
                .addQueryParameter("difficulty", difficulty.toString());

        if (null != opponentUserId) {
            url_builder.addQueryParameter("opponent", Integer.toString(opponentUserId));
        }

        if (null != categoryId) {
            url_builder.addQueryParameter("category_id", Integer.toString(categoryId));
        }

        if (null != numberRounds) {
            url_builder.addQueryParameter("number_rounds", Integer.toString(numberRounds));
        }

        Request request = super.requestBuilder(session)
                .get()
                .url(url_builder.build())
                .build();

        return this.executeForJsonObject(request);
    }

    /**
     * Single-player game that takes only a difficulty. As above, a null difficulty throws before
     * any request is made.
     */
    public Task<JSONObject> createSingleplayer(Session session, Game.Difficulty difficulty) {
        HttpUrl url = super.getUrlBuilder()
                .addQueryParameter("action", "game.createSinglePlayer")
                .addQueryParameter("difficulty", difficulty.toString())
                .build();

        Request request = super.requestBuilder(session)
                .get()
                .url(url)
                .build();

        return this.executeForJsonObject(request);
    }

    /**
     * Sends no credentials, so it works without a session.
     */
    public Task<JSONObject> createDemo() {
        HttpUrl url = super.getUrlBuilder()
                .addQueryParameter("action", "game.createDemo")
                .build();

        Request request = super.requestBuilder()
                .get()
                .url(url)
                .build();

        return this.executeForJsonObject(request);
    }

    /**
     * Tournament creation takes no parameters beyond the session.
     */
    public Task<JSONObject> createTournament(Session session) {
        HttpUrl url = super.getUrlBuilder()
                .addQueryParameter("action", "tournament.create")
                .build();

        Request request = super.requestBuilder(session)
                .get()
                .url(url)
                .build();

        return this.executeForJsonObject(request);
    }

    /**
     * The game id goes out as a decimal game_id. declineInvitation, leave, reminder and getGame
     * build their requests the same way under a different action.
     */
    public Task<JSONObject> acceptInvitation(Session session, int gameId) {
        HttpUrl url = super.getUrlBuilder()
                .addQueryParameter("action", "game.accept")
                .addQueryParameter("game_id", Integer.toString(gameId))
                .build();

        Request request = super.requestBuilder(session)
                .get()
                .url(url)
                .build();

        return this.executeForJsonObject(request);
    }

    public Task<JSONObject> declineInvitation(Session session, int gameId) {
        HttpUrl url = super.getUrlBuilder()
                .addQueryParameter("action", "game.decline")
                .addQueryParameter("game_id", Integer.toString(gameId))
                .build();

        Request request = super.requestBuilder(session)
                .get()
                .url(url)
                .build();

        return this.executeForJsonObject(request);
    }

    public Task<JSONObject> leave(Session session, int gameId) {
        HttpUrl url = super.getUrlBuilder()
                .addQueryParameter("action", "game.leave")
                .addQueryParameter("game_id", Integer.toString(gameId))
                .build();

        Request request = super.requestBuilder(session)
                .get()
                .url(url)
                .build();

        return this.executeForJsonObject(request);
    }

    /**
     * Returns the raw Response instead of parsed JSON, so an error payload neither faults the task
     * nor raises a failure broadcast. The caller must inspect the status and body itself.
     */
    public Task<Response> leaveTournament(Session session) {
        HttpUrl url = super.getUrlBuilder()
                .addQueryParameter("action", "tournament.leave")
                .build();

        Request request = super.requestBuilder(session)
                .get()
                .url(url)
                .build();

        return this.execute(request);
    }

    /**
     * Sends the "game.nudge" action for the given game.
     */
    public Task<JSONObject> reminder(Session session, int gameId) {
        HttpUrl url = super.getUrlBuilder()
                .addQueryParameter("action", "game.nudge")
                .addQueryParameter("game_id", Integer.toString(gameId))
                .build();

        Request request = super.requestBuilder(session)
                .get()
                .url(url)
                .build();

        return this.executeForJsonObject(request);
    }

    /**
     * Lists games for the session's user and sends no filtering parameters.
     */
    public Task<JSONObject> list(Session session) {
        HttpUrl url = super.getUrlBuilder()
                .addQueryParameter("action", "game.list")
                .build();

        Request request = super.requestBuilder(session)
                .get()
                .url(url)
                .build();

        return this.executeForJsonObject(request);
    }

    /**
     * Takes no game id, only the session's credentials.
     */
    public Task<JSONObject> hidePlayed(Session session) {
        HttpUrl url = super.getUrlBuilder()
                .addQueryParameter("action", "game.hideall")
                .build();

        Request request = super.requestBuilder(session)
                .get()
                .url(url)
                .build();

        return this.executeForJsonObject(request);
    }

    /**
     * Fetches the tournament status by a decimal tournament_id.
     */
    public Task<JSONObject> getTournament(Session session, int tournamentId) {
        HttpUrl url = super.getUrlBuilder()
                .addQueryParameter("action", "tournament.status")
                .addQueryParameter("tournament_id", Integer.toString(tournamentId))
                .build();

        Request request = super.requestBuilder(session)
                .get()
                .url(url)
                .build();

        return this.executeForJsonObject(request);
    }

    public Task<JSONObject> getGame(Session session, int gameId) {
        HttpUrl url = super.getUrlBuilder()
                .addQueryParameter("action", "game.status")
                .addQueryParameter("game_id", Integer.toString(gameId))
                .build();

        Request request = super.requestBuilder(session)
                .get()
                .url(url)
                .build();

        return this.executeForJsonObject(request);
    }

    /**
     * Reports one play: its id, joker count and time go out as play_id, jokers and time. The time
     * is formatted by Float.toString, so 12.5f becomes 12.5.
     */
    public Task<JSONObject> play(@Nullable Session session, Play play) {
        HttpUrl.Builder url_builder = super.getUrlBuilder()
                .addQueryParameter("action", "game.play")
                .addQueryParameter("play_id", Integer.toString(play.id))
                .addQueryParameter("jokers", Integer.toString(play.jokers))
                .addQueryParameter("time", Float.toString(play.time));

        List<Play.Answer> answers = play.getAnswers();

        // Answers are numbered from 1 in list order. A null entry is still sent, with an empty
        // value, so the numbering stays aligned: answers a, null, c give question1 with a's text,
        // an empty question2 and question3 with c's text.
        for (int i = 0, size = answers.size(); i < size; i++) {
            Play.Answer answer = answers.get(i);
            String key = "question" + (i + 1);
            url_builder.addQueryParameter(key, null != answer ? answer.toString() : "");
        }

        Request.Builder builder;
        // A null session leaves out the Authorization header entirely.
        if (null != session) {
            builder = super.requestBuilder(session);
        } else {
            builder = super.requestBuilder();
        }

        builder.get()
                .url(url_builder.build())
                .build();

        // Builds the sent request from the builder, whose URL now carries the play parameters.
        Request request = builder.build();

        return this.executeForJsonObject(request);
    }

    /**
     * The category list is always fetched anonymously and takes no session argument.
     */
    public Task<JSONObject> getCategories() {
        HttpUrl url = super.getUrlBuilder()
                .addQueryParameter("action", "category.list")
                .build();

        Request request = super.requestBuilder()
                .get()
                .url(url)
                .build();

        return this.executeForJsonObject(request);
    }

    /**
     * Picks the category for a game. game_id and category_id go out as decimals, and a null
     * session makes the call anonymous.
     */
    public Task<JSONObject> selectCategory(@Nullable Session session, int gameId, int categoryId) {
        HttpUrl.Builder url_builder = super.getUrlBuilder()
                .addQueryParameter("action", "game.selectCategory")
                .addQueryParameter("game_id", Integer.toString(gameId))
                .addQueryParameter("category_id", Integer.toString(categoryId));

        Request.Builder builder;

        if (null != session) {
            builder = super.requestBuilder(session);
        } else {
            builder = super.requestBuilder();
        }

        builder
                .get()
                .url(url_builder.build())
                .build();

        Request request = builder.build();

        return this.executeForJsonObject(request);
    }

    /**
     * Names and city are passed as given and percent-encoded by OkHttp into the query string.
     */
    public Task<JSONObject> sendTvQuestionInfo(Session session, int tvQuestionId, String firstName, String lastName, String city) {
        HttpUrl url = super.getUrlBuilder()
                .addQueryParameter("action", "game.sendInfoTvquestion")
                .addQueryParameter("tvquestion_id", Integer.toString(tvQuestionId))
                .addQueryParameter("firstname", firstName)
                .addQueryParameter("lastname", lastName)
                .addQueryParameter("city", city)
                .build();

        Request request = super.requestBuilder(session)
                .get()
                .url(url)
                .build();

        return this.executeForJsonObject(request);
    }

    /**
     * The answer text is sent verbatim as the answer parameter next to tvquestion_id.
     */
    public Task<JSONObject> playTvQuestion(Session session, int tvQuestionId, String answer) {
        HttpUrl url = super.getUrlBuilder()
                .addQueryParameter("action", "game.playTvquestion")
                .addQueryParameter("tvquestion_id", Integer.toString(tvQuestionId))
                .addQueryParameter("answer", answer)
                .build();

        Request request = super.requestBuilder(session)
                .get()
                .url(url)
                .build();

        return this.executeForJsonObject(request);
    }

    @Override
    protected Context getContext() {
        // Supplies the injected root context that WebService uses for the configuration, package
        // info and broadcasts.
        return this.mContext;
    }

}
