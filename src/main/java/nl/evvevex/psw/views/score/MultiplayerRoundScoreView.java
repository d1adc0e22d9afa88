/*
 * Shows one round of a two-player game: a title built from the round number, total and game type,
 * the category as subtitle, and a time and a correct-answers text for each side. The side texts
 * come as pairs from the round's current sub-round, built relative to the signed-in user's id,
 * with the first half going to the A views and the second to B.
 */
package nl.evvevex.psw.views.score;

import android.annotation.TargetApi;
import android.content.Context;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.util.Pair;
import android.widget.LinearLayout;
import android.widget.TextView;

import nl.evvevex.psw.R;
import nl.evvevex.psw.data.sqlite.models.game.Round;
import nl.evvevex.psw.data.sqlite.models.game.SubRound;
import nl.evvevex.psw.services.security.AuthenticationService;
import nl.evvevex.psw.utils.localization.GameLocalizer;

import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.EViewGroup;
import org.androidannotations.annotations.ViewById;

@EViewGroup(R.layout.view_multiplayer_round_score)
public class MultiplayerRoundScoreView extends LinearLayout {

    @Bean
    protected AuthenticationService mAuthenticationService;

    @ViewById(R.id.time_a)
    protected TextView mTimeA;

    @ViewById(R.id.time_b)
    protected TextView mTimeB;

    @ViewById(R.id.subround_a)
    protected TextView mSubRoundA;

    @ViewById(R.id.subround_b)
    protected TextView mSubRoundB;

    @ViewById(R.id.title)
    protected TextView mTitle;

    @ViewById(R.id.subtitle)
    protected TextView mSubtitle;

    @TargetApi(11)
    public MultiplayerRoundScoreView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public MultiplayerRoundScoreView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MultiplayerRoundScoreView(Context context) {
        super(context);
    }

    /**
     * numberOfRounds may be null and is passed on unchanged to the localizer; a missing category
     * shows an ellipsis.
     */
    public void update(Round round, int round_number, @Nullable Integer numberOfRounds) {
        mTitle.setText(GameLocalizer.getRoundName(getContext(), round_number, numberOfRounds, round.game.type));
        mSubtitle.setText(round.category != null ? round.category.name : "...");

        SubRound subround = round.getCurrentSubRound();
        if (subround != null) {
            // getUser() must return a user here, since its id is read without a check; the same id
            // feeds both pairs so the A and B views stay on the same sides.
            Pair<String, String> time_strings = subround.getTimeStringMultiplayer(getContext(), mAuthenticationService.getUser().id);
            mTimeA.setText(time_strings.first);
            mTimeB.setText(time_strings.second);

            Pair<String, String> answers_correct_strings = subround.getAnswersCorrectStringMultiplayer(getContext(), mAuthenticationService.getUser().id);
            mSubRoundA.setText(answers_correct_strings.first);
            mSubRoundB.setText(answers_correct_strings.second);
        } else {
            // No current sub-round: all four side views are overwritten with the placeholder,
            // replacing any earlier text.
            mTimeA.setText("...");
            mTimeB.setText("...");

            mSubRoundA.setText("...");
            mSubRoundB.setText("...");
        }
    }


}
