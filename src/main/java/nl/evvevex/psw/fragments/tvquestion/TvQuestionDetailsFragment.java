/*
 * Collects first name, last name and city for the stored TV question and sends them to the game
 * service under the current login session. After the views are bound, onAfterViews loads the first
 * TvQuestion row and closes the activity with RESULT_CANCELED if there is none. Otherwise it adds
 * a send button to the toolbar and prefills the fields from preferences. Both the toolbar button
 * and the keyboard send action go through send, which saves the entered values, validates them and
 * starts the request. The result comes back on the UI thread and either marks the question
 * submitted and finishes with RESULT_OK, or shows an error dialog.
 */
package nl.evvevex.psw.fragments.tvquestion;

import android.app.Activity;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import bolts.Continuation;
import bolts.Task;

import com.j256.ormlite.dao.Dao;

import java.sql.SQLException;

import nl.obrorex.codex.views.dialogs.ErrorDialogs;
import nl.obrorex.codex.views.toolbar.Toolbar;
import nl.obrorex.codex.views.toolbar.items.ToolbarButton;
import nl.obrorex.codex.views.toolbar.items.ToolbarSpacer;
import nl.evvevex.psw.R;
import nl.evvevex.psw.data.Preferences_;
import nl.evvevex.psw.data.sqlite.DatabaseHelper;
import nl.evvevex.psw.data.sqlite.models.game.TvQuestion;
import nl.evvevex.psw.fragments.LoginFragment;
import nl.evvevex.psw.services.GameService;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.ViewById;
import org.androidannotations.annotations.sharedpreferences.Pref;
import org.androidannotations.ormlite.annotations.OrmLiteDao;

@EFragment(R.layout.fragment_tv_question_details)
public class TvQuestionDetailsFragment extends LoginFragment {

    @OrmLiteDao(helper = DatabaseHelper.class)
    protected Dao<TvQuestion, Integer> mTvQuestionDao;
    /**
     * Row loaded in onAfterViews whose id is sent and whose submitted flag is saved; it is
     * non-null whenever send can run, because the send triggers are only installed after the null
     * check.
     */
    private TvQuestion mTvQuestion;

    @ViewById(R.id.toolbar)
    protected Toolbar mToolbar;

    @ViewById(R.id.first_name_edittext)
    protected EditText mFirstNameEditText;

    @ViewById(R.id.last_name_edittext)
    protected EditText mLastNameEditText;

    @ViewById(R.id.city_edittext)
    protected EditText mCityEditText;

    @Pref
    protected Preferences_ mPreferences;

    @Bean
    protected GameService mGameService;

    @AfterViews
    protected void onAfterViews() {
        try {
            // Only the first row is read. A SQLException is printed and leaves mTvQuestion null,
            // which the check below turns into a cancelled finish.
            mTvQuestion = mTvQuestionDao.queryBuilder().queryForFirst();
        } catch (SQLException e) {
            e.printStackTrace();
        }

        // Returning here skips the toolbar and listeners, so no send path exists without a
        // question.
        if (mTvQuestion == null) {
            getActivity().setResult(Activity.RESULT_CANCELED);
            getActivity().finish();
            return;
        }

        ToolbarSpacer spacer = new ToolbarSpacer(getActivity());

        ToolbarButton button = new ToolbarButton(getActivity(), R.string.button_tv_question_send, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                send();
            }
        });
        mToolbar.setItems(spacer, button);

        // Only the IME send action on the city field submits; returning false for any other action
        // leaves it to the default editor handling.
        mCityEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int actionId, KeyEvent keyEvent) {
                if (actionId == EditorInfo.IME_ACTION_SEND) {
                    send();
                    return true;
                }
                return false;
            }
        });

        // Fields start with the values doSendRequest stored last time, so a user retrying after an
        // error does not have to retype them.
        mFirstNameEditText.setText(mPreferences.firstName().get());
        mLastNameEditText.setText(mPreferences.lastName().get());
        mCityEditText.setText(mPreferences.city().get());
    }

    /**
     * Validation errors and anything thrown while starting the request end up in one error dialog
     * that embeds the exception message; failures of the request itself arrive later through
     * onSubmitFailure instead.
     */
    protected void send() {
        try {
            doSendRequest();
        } catch (Exception e) {
            String message = String.format("Verzenden mislukt: %s", e.getMessage());
            ErrorDialogs.show(getActivity(), message);
        }
    }

    protected void doSendRequest() throws Exception {
        String first_name = mFirstNameEditText.getText().toString();
        String last_name = mLastNameEditText.getText().toString();
        String city = mCityEditText.getText().toString();

        // Values are saved before validation, so even partly filled input is remembered for the
        // next visit.
        mPreferences.edit()
            .firstName().put(first_name)
            .lastName().put(last_name)
            .city().put(city)
            .apply();

        // Checks run in field order and stop at the first empty field, e.g. with both names empty
        // only the first-name message is shown. Input made only of spaces passes, because isEmpty
        // does not trim.
        if (first_name.isEmpty()) {
            throw new Exception("voornaam is niet ingevuld");
        }
        if (last_name.isEmpty()) {
            throw new Exception("achternaam is niet ingevuld");
        }
        if (city.isEmpty()) {
            throw new Exception("woonplaats is niet ingevuld");
        }

        // The dialog is shown only after validation has passed, so a validation error never leaves
        // it open.
        showProgressDialog(R.string.progress_dialog_sending);

        mGameService.sendTvQuestionInfo(getLoginService().getSession(), mTvQuestion.id, first_name, last_name, city).continueWith(new Continuation<Void, Void>() {
            @Override
            public Void then(bolts.Task<Void> task) throws Exception {
                // The callback may run after the fragment has been detached; in that case the
                // outcome is dropped and neither the dialog nor the activity is touched.
                if (isAdded()) {
                    hideProgressDialog();

                    if (task.isFaulted()) {
                        onSubmitFailure(task.getError());
                    } else {
                        onSubmitSuccess();
                    }
                }
                return null;
            }
        }, Task.UI_THREAD_EXECUTOR);
    }

    /**
     * The local row is marked submitted. If the database update fails, the activity still finishes
     * through finally, but with RESULT_CANCELED instead of RESULT_OK.
     */
    public void onSubmitSuccess() {
        try {
            mTvQuestion.submitted = true;
            mTvQuestionDao.update(mTvQuestion);
            getActivity().setResult(Activity.RESULT_OK);
        } catch (SQLException e) {
            e.printStackTrace();
            getActivity().setResult(Activity.RESULT_CANCELED);
        } finally {
            getActivity().finish();
        }
    }

    /**
     * Unlike success, failure keeps the screen open so the user can send again.
     */
    public void onSubmitFailure(Exception e) {
        ErrorDialogs.show(
            getActivity(),
            R.string.error_tv_question_details,
            e
        );
    }

    @Override
    public String getTrackableIdentifier() {
        // Differs from the play screen's identifier, so the two screens are reported separately.
        return "tv.question.info";
    }

}
