/*
 * Shows the singleplayer score screen: a title and description picked from the game's state and
 * substate and, once a game has finished successfully, a table that breaks down the final score.
 * updateViews first lets the parent class refresh its views. It then rebuilds the table inside
 * mScoreContainer from three inputs: the current play's remaining time, the jokers left and the
 * remote game settings. The table is built only when the current play has a time value; otherwise
 * the container keeps whatever it already held.
 */
package nl.evvevex.psw.activities.game.score;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import nl.evvevex.psw.R;
import nl.evvevex.psw.data.RemoteConfigurationProvider;
import nl.evvevex.psw.data.sqlite.models.game.Game;
import nl.evvevex.psw.data.sqlite.models.game.GameSettings;
import nl.evvevex.psw.data.sqlite.models.game.Play;
import nl.evvevex.psw.utils.GameStateUtils;
import nl.evvevex.psw.utils.localization.GameLocalizer;

import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;

@EActivity(R.layout.activity_singleplayer_score)
public class SingleplayerGameScoreActivity extends GameScoreActivity {
    /**
     * Holds the score breakdown rows; it is cleared and refilled on each update that qualifies.
     */
    @ViewById(R.id.score_container)
    protected ViewGroup mScoreContainer;

    @Override
    public void updateViews(Game game) {
        super.updateViews(game);
        // The breakdown applies only to a game that ended in the FINISHED substate; time-outs and
        // missed goals end in other substates and get no table.
        if (Game.State.FINISHED.equals(game.state) && Game.Substate.FINISHED.equals(game.substate)) {
            Play last_play = GameStateUtils.getCurrentPlay(getDatabaseHelper(), game, getPlayerType());
            Integer time_left = null;
            if ((last_play != null) && (last_play.time != null)) {
                // Remaining time is floored to whole seconds, so 15.7 becomes 15 before it enters
                // the arithmetic below.
                time_left = (int) Math.floor(last_play.time);
            }
            if (time_left != null) {
                GameSettings game_settings = RemoteConfigurationProvider.getConfiguration().game_settings;
                int joker_points = game.getJokersSafe() * game_settings.sp_points_per_joker;
                // The stored total score_a is split into parts by subtracting the joker bonus and
                // the seconds. For example, score_a 120, 2 jokers at 10 points each and 15 seconds
                // left give joker_points 20 and points 85, so the rows read 85, 15, 20 and 120.
                Integer points = game.score_a - joker_points - time_left;
                // Clearing first keeps repeated updates from stacking a second set of rows under
                // the first.
                mScoreContainer.removeAllViews();

                // Rows are inflated with no parent, so they take the container's default layout
                // parameters when they are added below.
                LayoutInflater inflater = LayoutInflater.from(this);
                View header_view = inflater.inflate(R.layout.view_singleplayer_score_row_separator, null);
                View points_view = inflater.inflate(R.layout.view_singleplayer_score_row, null);
                View seconds_view = inflater.inflate(R.layout.view_singleplayer_score_row, null);
                View jokers_view = inflater.inflate(R.layout.view_singleplayer_score_row, null);
                View score_view = inflater.inflate(R.layout.view_singleplayer_score_row, null);

                TextView points_left = (TextView) points_view.findViewById(R.id.left_textview);
                TextView points_right = (TextView) points_view.findViewById(R.id.right_textview);
                TextView seconds_left = (TextView) seconds_view.findViewById(R.id.left_textview);
                TextView seconds_right = (TextView) seconds_view.findViewById(R.id.right_textview);
                TextView jokers_left = (TextView) jokers_view.findViewById(R.id.left_textview);
                TextView jokers_right = (TextView) jokers_view.findViewById(R.id.right_textview);
                TextView score_left = (TextView) score_view.findViewById(R.id.left_textview);
                TextView score_right = (TextView) score_view.findViewById(R.id.right_textview);
                points_left.setText(R.string.singleplayer_score_points);
                points_right.setText(Integer.toString(points));
                seconds_left.setText(R.string.singleplayer_score_seconds);
                seconds_right.setText(Integer.toString(time_left));
                // The joker label is formatted with the points per joker, so the row shows the
                // rate on the left and the total bonus on the right.
                jokers_left.setText(getString(R.string.singleplayer_score_jokers, game_settings.sp_points_per_joker));
                jokers_right.setText(Integer.toString(joker_points));
                score_left.setText(R.string.singleplayer_score_total);
                score_right.setText(Integer.toString(game.score_a));
                // The add order sets the on-screen order: separator, base points, seconds, jokers,
                // then the total.
                mScoreContainer.addView(header_view);
                mScoreContainer.addView(points_view);
                mScoreContainer.addView(seconds_view);
                mScoreContainer.addView(jokers_view);
                mScoreContainer.addView(score_view);
            }
        }
    }

    @Override
    protected String getGameTitle(Game game) {
        // States other than PLAYING and FINISHED leave the title null.
        String title = null;
        switch (game.state) {
            case PLAYING: {
                title = GameLocalizer.getRoundName(this, game);
                break;
            }
            case FINISHED: {
                title = getString(R.string.game_score_singleplayer_title_finished_default);
                break;
            }
        }
        return title;
    }

    @Override
    protected String getGameDescription(Game game) {
        String description = null;
        switch (game.state) {
            case PLAYING: {
                if (Game.Substate.CHOOSE_CATEGORY_A.equals(game.substate)) {
                    // With currentround at 0, the requirement is fetched for round 1 directly;
                    // otherwise the code asks for the round after the current one and also shows
                    // the current round number.
                    if (game.currentround == 0) {
                        int min_right = RemoteConfigurationProvider.getConfiguration().game_settings.getSingleplayerRoundMinimumRight(1);
                        description = getString(R.string.game_score_singleplayer_description_select_category_first, min_right);
                    } else {
                        int min_right = RemoteConfigurationProvider.getConfiguration().game_settings.getSingleplayerRoundMinimumRight(game.getCurrentRoundSafe() + 1);
                        description = getString(R.string.game_score_singleplayer_description_select_category, game.currentround, min_right);
                    }
                } else if (Game.Substate.WAIT_FOR_A.equals(game.substate)) {
                    description = getString(R.string.game_score_singleplayer_description_play);
                }
                break;
            }
            case FINISHED: {
                // The three time-related substates share one message, a goal not reached gets
                // another, and a success shows the final score_a; any other substate leaves the
                // description null.
                switch (game.substate) {
                    case FINISHED:
                        description = getString(R.string.game_score_singleplayer_description_finished_success, game.score_a);
                        break;
                    case NO_TIME_LEFT:
                    case TIMED_OUT_A:
                    case TIMED_OUT:
                        description = getString(R.string.game_score_singleplayer_description_finished_timefailure);
                        break;
                    case GOAL_NOT_REACHED:
                        description = getString(R.string.game_score_singleplayer_description_finished_questionfailure);
                        break;
                }
                break;
            }
        }
        return description;
    }
}
