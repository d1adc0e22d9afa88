/*
 * Lets the user choose a difficulty and creates a single-player game with it. onAfterViews
 * installs a toolbar with a continue button and preselects hard. Pressing continue shows a
 * progress dialog and asks the game service for a new game with the current session. On success
 * the id is returned as the "game_id" extra with RESULT_OK and the activity finishes. A failed
 * request shows an error dialog and keeps the screen open.
 */
package nl.evvevex.psw.fragments.game;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import bolts.Continuation;
import bolts.Task;

import nl.obrorex.codex.views.dialogs.ErrorDialogs;
import nl.obrorex.codex.views.toolbar.Toolbar;
import nl.obrorex.codex.views.toolbar.items.ToolbarButton;
import nl.obrorex.codex.views.toolbar.items.ToolbarSpacer;
import nl.evvevex.psw.R;
import nl.evvevex.psw.data.sqlite.models.game.Game;
import nl.evvevex.psw.fragments.LoginFragment;
import nl.evvevex.psw.services.GameService;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.OnActivityResult;
import org.androidannotations.annotations.ViewById;

@EFragment(R.layout.fragment_game_options_singleplayer)
public class SingleplayerGameOptionsFragment
        extends LoginFragment
{
    /**
     * Used only by the result handler below; an OK result for this code finishes the activity with
     * OK and no data.
     */
    private static final int sRequestContinueGame = 4;

    @Bean
    protected GameService mGameService;

    @ViewById(R.id.difficulty_options_radiogroup) protected RadioGroup mDifficultyOptionsRadioGroup;
    @ViewById(R.id.difficulty_option_hard) protected RadioButton mDifficultyOptionDefault;

    @ViewById(R.id.toolbar) protected Toolbar mToolbar;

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
        mToolbar.setItems(toolbarSpacer, toolbarButton);

        // Hard is preselected, so pressing continue without changes creates a hard game.
        mDifficultyOptionDefault.setChecked( true );
    }

    private void onClickContinue() {
        Game.Difficulty difficulty = getDifficulty();

        // Paired with the hide in the continuation, which runs only while the fragment is still
        // added.
        showProgressDialog(R.string.progress_dialog_new_game);

        mGameService.createSingleplayer(mAuthenticationService.getSession(), difficulty)
                .continueWith(new Continuation<Integer, Void>() {
                    @Override
                    public Void then(Task<Integer> task) throws Exception {
                        if (SingleplayerGameOptionsFragment.this.isAdded()) {
                            SingleplayerGameOptionsFragment.this.hideProgressDialog();
                            // Return the new game id to the parent activity
                            if (task.getResult() != null)
                            {
                                Intent intent = new Intent();
                                // The boxed id is unboxed and stored as a primitive int extra.
                                intent.putExtra("game_id", task.getResult().intValue());
                                getActivity().setResult(Activity.RESULT_OK, intent);
                                getActivity().finish();
                            }
                            else if (task.isFaulted())
                            {
                                // Reached only on failure; a cancelled task matches neither branch
                                // and just hides the dialog.
                                ErrorDialogs.show(getActivity(), R.string.error_create_game_failed, task.getError());
                            }
                        }
                        return null;
                    }
                }, Task.UI_THREAD_EXECUTOR);
    }

    private Game.Difficulty getDifficulty() {
        // Unmatched ids, including no selection, fall back to HARD, the same as the preselected
        // option.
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
    public void onActivityResult(int resultCode)
    {
        if (resultCode == Activity.RESULT_OK)
        {
            // Unlike the multiplayer screen, no result data is forwarded here.
            getActivity().setResult(Activity.RESULT_OK);
            getActivity().finish();
        }
    }

    @Override
    public String getTrackableIdentifier() {
        return "gamemodusscherm";
    }
}
