/*
 * Lets the user pick category mode, round count and difficulty for a match against a given
 * opponent, and hands the chosen game back to the calling activity. The opponent id comes from
 * fragment arguments in onCreate, and onAfterViews then builds a toolbar whose continue button
 * reads the radio groups. With the random category selected, a multiplayer game is created
 * directly and its id is returned as "game_id". Otherwise a category-picking screen is started for
 * result, and its OK result is passed straight up with its data.
 */
package nl.evvevex.psw.fragments.game;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import bolts.Continuation;
import bolts.Task;

import nl.obrorex.codex.activities.support.SingleFragmentActionBarActivity_;
import nl.obrorex.codex.views.dialogs.ErrorDialogs;
import nl.obrorex.codex.views.toolbar.Toolbar;
import nl.obrorex.codex.views.toolbar.items.ToolbarButton;
import nl.obrorex.codex.views.toolbar.items.ToolbarSpacer;
import nl.evvevex.psw.R;
import nl.evvevex.psw.ActivityResult;
import nl.evvevex.psw.data.sqlite.models.game.Game;
import nl.evvevex.psw.fragments.LoginFragment;
import nl.evvevex.psw.services.GameService;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.OnActivityResult;
import org.androidannotations.annotations.ViewById;

@EFragment(R.layout.fragment_game_options_multiplayer)
public class MultiplayerGameOptionsFragment
        extends LoginFragment
{
    public static class Arguments
    {
        public static final String sOpponentUserId = "OPPONENT_USER_ID";
    }

    /**
     * Request code shared by startActivityForResult and the result handler, so both must use this
     * constant.
     */
    private static final int sRequestContinueGame = ActivityResult.SELECT_CATEGORY;

    /**
     * Set from the arguments; -1 means none was supplied.
     */
    private int mOpponentId;

    @Bean
    protected GameService mGameService;

    @ViewById(R.id.category_options_radiogroup) protected RadioGroup mCategoryOptionsRadioGroup;
    @ViewById(R.id.round_options_radiogroup) protected RadioGroup mRoundOptionsRadioGroup;

    @ViewById(R.id.category_option_random_radiobutton) protected RadioButton mCategoryOptionDefault;
    @ViewById(R.id.round_option_3_radiobutton) protected RadioButton mRoundOptionDefault;
    /**
     * These three are the defaults applied in onAfterViews: random category, three rounds and easy
     * difficulty.
     */
    @ViewById(R.id.difficulty_option_easy) protected RadioButton mDifficultyOptionDefault;

    @ViewById(R.id.difficulty_options_radiogroup) protected RadioGroup mDifficultyOptionsRadioGroup;

    @ViewById(R.id.toolbar) protected Toolbar mToolbar;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // A missing key yields -1, which triggers the cancel path below.
        mOpponentId = getArguments().getInt(Arguments.sOpponentUserId, -1);

        if (mOpponentId == -1)
        {
            // Reports cancellation to the caller. onCreate still returns normally, and the
            // lifecycle continues until the activity finishes.
            getActivity().setResult(Activity.RESULT_CANCELED);
            getActivity().finish();
        }
    }

    @AfterViews
    protected void onAfterViews() {
        // Create toolbar
        ToolbarSpacer toolbarSpacer = new ToolbarSpacer(getActivity());
        ToolbarButton toolbarButton = new ToolbarButton(getActivity(), R.string.button_continue, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onClickContinue();
            }
        });
        // The spacer comes first, placing the continue button after it.
        mToolbar.setItems(toolbarSpacer, toolbarButton);

        mCategoryOptionDefault.setChecked( true );
        mRoundOptionDefault.setChecked( true );
        mDifficultyOptionDefault.setChecked( true );
    }

    private void onClickContinue() {
        // Only the random button is tested for; any other selected id, including -1 for none, goes
        // to the single-category path.
        int checkedCategoryOptionId = mCategoryOptionsRadioGroup.getCheckedRadioButtonId();

        if (checkedCategoryOptionId == R.id.category_option_random_radiobutton)
        {
            playGameWithRandomCategory();
        }
        else
        {
            playGameWithOneCategory();
        }
    }

    private void playGameWithOneCategory()
    {
        Bundle fragmentArguments = new Bundle();
        // The keys are plain strings: "OPPONENT_USER_ID" matches Arguments.sOpponentUserId, and
        // the category screen has to read these same three keys.
        fragmentArguments.putInt("OPPONENT_USER_ID", mOpponentId);
        fragmentArguments.putInt("NUMBER_ROUNDS", getNumberRounds());
        fragmentArguments.putSerializable("DIFFICULTY", getDifficulty());

        Intent categoryOptionsFragmentIntent = SingleFragmentActionBarActivity_.intent(getActivity())
                .fragmentClass(GameCategoryOptionFragment_.class.getName())
                .fragmentArguments(fragmentArguments)
                .get();

        // The answer arrives through onActivityResult with the same request code.
        startActivityForResult(categoryOptionsFragmentIntent, sRequestContinueGame);
    }

    private void playGameWithRandomCategory()
    {
        int numberRounds = getNumberRounds();
        Game.Difficulty difficulty = getDifficulty();

        // Shown before the asynchronous request, and hidden in the continuation only while the
        // fragment is still added.
        showProgressDialog(R.string.progress_dialog_new_game);

        // On this random-category path null is passed as the third argument. The rounds and
        // difficulty are read before the call, while the views still exist.
        mGameService.createMultiplayer(mAuthenticationService.getSession(),
                mOpponentId, null, numberRounds, difficulty)
                .continueWith(new Continuation<Integer, Void>() {
                    @Override
                    public Void then(Task<Integer> task) throws Exception {
                        // Once the fragment is detached, getActivity may be null, so the result is
                        // dropped entirely, including the dialog hide and any error.
                        if (MultiplayerGameOptionsFragment.this.isAdded()) {
                            MultiplayerGameOptionsFragment.this.hideProgressDialog();
                            // Try to return the created game to the calling activity
                            Integer createdGameId = task.getResult();
                            // A faulted or cancelled task yields a null result. A cancelled one
                            // matches neither branch, so only the dialog is hidden and the screen
                            // stays open.
                            if (createdGameId != null)
                            {
                                Intent intent = new Intent();
                                intent.putExtra("game_id", task.getResult());
                                getActivity().setResult(Activity.RESULT_OK, intent);
                                getActivity().finish();
                            }
                            else if (task.isFaulted())
                            {
                                ErrorDialogs.show(getActivity(), R.string.error_create_game_failed, task.getError());
                            }
                        }
                        return null;
                    }
                }, Task.UI_THREAD_EXECUTOR);
    }

    private int getNumberRounds() {
        // Falls back to 3 when no round button is checked or the id is unknown; for example, the 7
        // button gives 7.
        int numberOfRounds = 3;
        switch (mRoundOptionsRadioGroup.getCheckedRadioButtonId())
        {
            case R.id.round_option_3_radiobutton:
                numberOfRounds = 3;
                break;

            case R.id.round_option_5_radiobutton:
                numberOfRounds = 5;
                break;

            case R.id.round_option_7_radiobutton:
                numberOfRounds = 7;
                break;
        }
        return numberOfRounds;
    }

    private Game.Difficulty getDifficulty() {
        // Any unmatched id, including none checked, yields HARD, although this screen's default
        // selection is easy.
        Game.Difficulty difficulty = Game.Difficulty.HARD;
        switch (mDifficultyOptionsRadioGroup.getCheckedRadioButtonId())
        {
            case R.id.difficulty_option_easy:
                difficulty = Game.Difficulty.EASY;
                break;
            case R.id.difficulty_option_hard:
                difficulty = Game.Difficulty.HARD;
                break;
        }
        return difficulty;
    }

    @OnActivityResult(sRequestContinueGame)
    public void onActivityResult(int resultCode, Intent data)
    {
        // A cancel from the category screen leaves this screen open so the user can change the
        // options.
        if (resultCode == Activity.RESULT_OK)
        {
            getActivity().setResult(Activity.RESULT_OK, data);
            getActivity().finish();
        }
    }

    @Override
    public String getTrackableIdentifier() {
        // This is the same identifier the single-player options screen returns.
        return "gamemodusscherm";
    }
}
