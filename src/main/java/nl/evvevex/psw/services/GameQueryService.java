/*
 * Answers list queries over the locally cached games and tournaments for the signed-in user. Game
 * lists are built wholly in ORMLite where-clauses on state, substate, type and the player column
 * that holds the user's id. Tournament turn lists fetch every PLAYING tournament, then sort each
 * into your-turn or opponent-turn by asking GameStateUtils for the action of its current round.
 * Every user-specific query reads the user from AuthenticationService at call time.
 */
package nl.evvevex.psw.services;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.Where;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import nl.evvevex.psw.Application;
import nl.evvevex.psw.data.sqlite.DatabaseHelper;
import nl.evvevex.psw.data.sqlite.models.PlayerType;
import nl.evvevex.psw.data.sqlite.models.User;
import nl.evvevex.psw.data.sqlite.models.game.Game;
import nl.evvevex.psw.data.sqlite.models.game.Tournament;
import nl.evvevex.psw.services.security.AuthenticationService;
import nl.evvevex.psw.utils.GameStateUtils;

import org.androidannotations.annotations.App;
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.EBean;
import org.androidannotations.ormlite.annotations.OrmLiteDao;

/**
 * Service to query the local gamecache (ORMLite) for games and tournaments
 * that should be highlighted in various lists.
 *
 * (Eg Your turn.)
 *
 */
@EBean(scope = EBean.Scope.Singleton)
public class GameQueryService {

    @App
    protected Application mApplication;

    @OrmLiteDao(helper = DatabaseHelper.class)
    protected Dao<Game, Integer> mGameDao;

    @OrmLiteDao(helper = DatabaseHelper.class)
    protected Dao<Tournament, Integer> mTournamentDao;

    @Bean
    protected AuthenticationService mAuthenticationService;


    public List<Game> getInvitations() throws SQLException {
        // Pre-game invitations sent to the user as player B that still await acceptance, soonest
        // expiry first.
        return mGameDao.queryBuilder().orderBy("expire_time", true).where().eq("state", Game.State.PRE_GAME).and().eq("substate", Game.Substate.WAIT_FOR_ACCEPT).and().eq("player_b_id", mAuthenticationService.getUser().id).query();
    }

    public List<Game> getMpSpYourTurn() throws SQLException {
        int local_player_id = mAuthenticationService.getUser().id;
        // Each block below adds one group of clauses joined by and(); the groups are not joined to
        // each other, so they stay separate clauses until or(n) folds the last n into one OR.
        Where<Game, Integer> your_turn_where = mGameDao.queryBuilder().orderBy("expire_time", true).where();

        // Singleplayer + not finished
        your_turn_where.eq("type", Game.Type.SINGLEPLAYER).and().ne("state", Game.State.FINISHED);

        // Multiplayer + PLAYING + playerA turn
        your_turn_where.eq("state", Game.State.PLAYING).and().eq("type", Game.Type.MULTIPLAYER).and().eq("substate", Game.Substate.WAIT_FOR_A).and().eq("player_a_id", local_player_id);

        // Multiplayer + PLAYING + playerB turn
        your_turn_where.eq("state", Game.State.PLAYING).and().eq("type", Game.Type.MULTIPLAYER).and().eq("substate", Game.Substate.WAIT_FOR_B).and().eq("player_b_id", local_player_id);

        // Multiplayer + PLAYING + playerA choose category
        your_turn_where.eq("state", Game.State.PLAYING).and().eq("type", Game.Type.MULTIPLAYER).and().eq("substate", Game.Substate.CHOOSE_CATEGORY_A).and().eq("player_a_id", local_player_id);

        // Multiplayer + PLAYING + playerB choose category
        your_turn_where.eq("state", Game.State.PLAYING).and().eq("type", Game.Type.MULTIPLAYER).and().eq("substate", Game.Substate.CHOOSE_CATEGORY_B).and().eq("player_b_id", local_player_id);

        // or()
        your_turn_where.or(5); // remember to set this when adding or's

        // The or(5) above matches the five groups: single-player games not finished, plus the four
        // multiplayer substates where the user is the side to play or choose a category; a sixth
        // group needs or(6).
        return your_turn_where.query();
    }

    public List<Game> getMultiplayerOpponentTurn() throws SQLException {
        int local_player_id = mAuthenticationService.getUser().id;
        // Mirror of getMpSpYourTurn for multiplayer only: each group pairs a substate with the
        // opposite player column, e.g. WAIT_FOR_B with player_a_id, so the game waits on the other
        // side; the four groups are folded by or(4).
        Where<Game, Integer> opponent_turn_where = mGameDao.queryBuilder().orderBy("expire_time", true).where();

        // Multiplayer + PLAYING + playerB turn
        opponent_turn_where.eq("state", Game.State.PLAYING).and().eq("type", Game.Type.MULTIPLAYER).and().eq("substate", Game.Substate.WAIT_FOR_B).and().eq("player_a_id", local_player_id);

        // Multiplayer + PLAYING + playerA turn
        opponent_turn_where.eq("state", Game.State.PLAYING).and().eq("type", Game.Type.MULTIPLAYER).and().eq("substate", Game.Substate.WAIT_FOR_A).and().eq("player_b_id", local_player_id);

        // Multiplayer + PLAYING + playerB choose category
        opponent_turn_where.eq("state", Game.State.PLAYING).and().eq("type", Game.Type.MULTIPLAYER).and().eq("substate", Game.Substate.CHOOSE_CATEGORY_B).and().eq("player_a_id", local_player_id);

        // Multiplayer + PLAYING + playerA choose category
        opponent_turn_where.eq("state", Game.State.PLAYING).and().eq("type", Game.Type.MULTIPLAYER).and().eq("substate", Game.Substate.CHOOSE_CATEGORY_A).and().eq("player_b_id", local_player_id);

        // or()
        opponent_turn_where.or(4); // remember to set this when adding or's

        return opponent_turn_where.query();
    }

    public List<Game> getMultiplayerWaitingForAccept() throws SQLException{
        Where<Game, Integer> where = mGameDao.queryBuilder().orderBy("expire_time", true).where();
        // Each where.eq call pushes a clause and returns the same builder, so and(...) and the
        // nested or(...) combine clauses in the order the arguments are evaluated: PRE_GAME,
        // multiplayer, either waiting substate, and the user as player A.
        return where.and(
                where.eq("state", Game.State.PRE_GAME),
                where.eq("type", Game.Type.MULTIPLAYER),
                where.or(
                        where.eq("substate", Game.Substate.WAIT_FOR_ACCEPT),
                        where.eq("substate", Game.Substate.LOOKING_FOR_PLAYER)
                ),
                where.eq("player_a_id", mAuthenticationService.getUser().id)
             ).query();
    }

    public List<Game> getMpSpFinishedGames() throws SQLException {
        // Finished games of both types, newest update first; no player column is checked.
        return mGameDao.queryBuilder().orderBy("updated_at", false).where().in("type", Game.Type.MULTIPLAYER, Game.Type.SINGLEPLAYER).and().eq("state", Game.State.FINISHED).query();
    }

    public List<Tournament> getTournamentsPreGame() throws SQLException {
        QueryBuilder<Tournament, Integer> query_builder = mTournamentDao.queryBuilder();
        // Compares the tournament state with Game.State values, as the other tournament queries
        // do.
        query_builder.orderBy("updated_at", true).where().eq("state", Game.State.PRE_GAME);

        return query_builder.query();
    }

    public List<Tournament> getTournamentsPlayingYourTurn() throws SQLException {
        QueryBuilder<Tournament, Integer> query_builder = mTournamentDao.queryBuilder();
        // Only the PLAYING state is filtered in SQL; the turn test runs per tournament below and
        // keeps the updated_at order.
        List<Tournament> result = query_builder.orderBy("updated_at", true).where().eq("state", Game.State.PLAYING).query();
        List<Tournament> your_turn_list = new ArrayList<>();

        GameStateUtils.Action game_action;
        for (Tournament tournament : result){
            Game round = tournament.currentround;
            // Tournaments without a current round never count as the user's turn.
            if(round != null){
                User local_player = mAuthenticationService.getUser();
                PlayerType player_type = round.getPlayerType(local_player);
                game_action = GameStateUtils.getAction(mApplication, round, player_type);
                // PLAY, SUBMIT and CHOOSE_CATEGORY count as the user's turn; any other action,
                // such as WAIT, leaves the tournament out.
                switch(game_action){
                    case PLAY:
                    case SUBMIT:
                    case CHOOSE_CATEGORY:
                        your_turn_list.add(tournament);
                        break;
                    default:
                        //do nothing
                }
            }

        }
        return your_turn_list;
    }

    public List<Tournament> getTournamentsPlayingOpponentTurn() throws SQLException {
        QueryBuilder<Tournament, Integer> query_builder = mTournamentDao.queryBuilder();
        List<Tournament> result = query_builder.orderBy("updated_at", true).where().eq("state", Game.State.PLAYING).query();
        List<Tournament> other_turn_list = new ArrayList<>();

        for (Tournament tournament : result) {
            // Checked before the current round is looked at, so a WAITING_FOR_NEXT_ROUND
            // tournament is listed even when its round is null.
            if(Game.Substate.WAITING_FOR_NEXT_ROUND.equals(tournament.substate)){
                other_turn_list.add(tournament);
            }else if(tournament.currentround != null){
                User local_player = mAuthenticationService.getUser();
                PlayerType player_type = tournament.currentround.getPlayerType(local_player);
                GameStateUtils.Action game_action = GameStateUtils.getAction(mApplication, tournament.currentround, player_type);
                // Only WAIT counts here, so a tournament whose round yields an action outside both
                // this and the your-turn set lands in neither list.
                if(GameStateUtils.Action.WAIT.equals(game_action))
                    other_turn_list.add(tournament);
            }
        }
        return other_turn_list;
    }

    public List<Tournament> getTournamentsFinished() throws SQLException{
        QueryBuilder<Tournament, Integer> query_builder = mTournamentDao.queryBuilder();
        // Finished tournaments, oldest update first, unlike getMpSpFinishedGames, which sorts
        // newest first.
        return query_builder.orderBy("updated_at", true).where().eq("state", Game.State.FINISHED).query();
    }
}
