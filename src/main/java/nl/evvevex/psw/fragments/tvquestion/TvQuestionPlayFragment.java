/*
 * Shows the stored TV question and sends the user's typed answer to the game service. onAfterViews
 * loads the first TvQuestion row, fills in the title with the question title and formatted start
 * date, sets the question text, and registers this fragment as the answer field's editor listener.
 * With no row or a database error, the activity finishes with RESULT_CANCELED. An IME send action
 * or an Enter key press calls submit, which disables the field, shows progress and starts the
 * request. On the UI thread, success marks the row played and finishes with RESULT_OK, while
 * failure shows an error and re-enables input.
 */
package nl.evvevex.psw.fragments.tvquestion;

import android.app.Activity;
import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import bolts.Continuation;
import bolts.Task;

import com.j256.ormlite.dao.Dao;

import java.sql.SQLException;
import java.text.SimpleDateFormat;

import nl.obrorex.codex.views.dialogs.ErrorDialogs;
import nl.evvevex.psw.R;
import nl.evvevex.psw.data.sqlite.DatabaseHelper;
import nl.evvevex.psw.data.sqlite.models.game.TvQuestion;
import nl.evvevex.psw.fragments.LoginFragment;
import nl.evvevex.psw.services.GameService;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.ViewById;
import org.androidannotations.ormlite.annotations.OrmLiteDao;

@EFragment(R.layout.fragment_tv_question_play)
public class TvQuestionPlayFragment extends LoginFragment implements EditText.OnEditorActionListener {

    @ViewById(R.id.title_textview)
    protected TextView mTitleTextView;

    @ViewById(R.id.question_textview)
    protected TextView mQuestionTextView;

    @ViewById(R.id.answer_edittext)
    protected EditText mAnswerEditText;

    @Bean
    protected GameService mGameService;

    @OrmLiteDao(helper = DatabaseHelper.class)
    protected Dao<TvQuestion, Integer> mTvQuestionDao;
    private TvQuestion mTvQuestion;

    @AfterViews
    protected void onAfterViews() {
        try {
            mTvQuestion = mTvQuestionDao.queryBuilder().queryForFirst();

            if (mTvQuestion != null) {
                // No locale is passed, so weekday and month names come from the device's default
                // locale.
                SimpleDateFormat date_format = new SimpleDateFormat("EEEE d MMMM");

                String date = date_format.format(mTvQuestion.starttime);
                // Capitalises only the first character, e.g. "dinsdag 5 maart" becomes "Dinsdag 5
                // maart". The formatted text always contains at least the day number, so
                // substring(0, 1) does not fail.
                date = date.substring(0, 1).toUpperCase() + date.substring(1);

                // The string resource receives the question title and the date as its two format
                // arguments.
                String title = getString(R.string.tv_question_title, mTvQuestion.title, date);
                mTitleTextView.setText(title);

                mQuestionTextView.setText(mTvQuestion.description);

                // The listener is attached only when a question exists, so submit never runs with
                // mTvQuestion null.
                mAnswerEditText.setOnEditorActionListener(this);
            } else {
                getActivity().setResult(Activity.RESULT_CANCELED);
                getActivity().finish();
            }
        } catch (SQLException e) {
            // A database error is handled like a missing question: a cancelled result, then
            // finish.
            e.printStackTrace();
            getActivity().setResult(Activity.RESULT_CANCELED);
            getActivity().finish();
        }
    }

    private void submit(String text) {
        // Disabling the field first keeps the answer from being edited while the request runs;
        // only onRequestFailure enables it again.
        setInputEnabled(false);

        showProgressDialog(R.string.progress_dialog_submitting_play_data);

        mGameService.playTvQuestion(getLoginService().getSession(), mTvQuestion.id, text)
            .continueWith(new Continuation<Void, Void>() {
                @Override
                public Void then(Task<Void> task) throws Exception {
                    // If the fragment was detached in the meantime, the result is dropped and
                    // neither the dialog nor the activity is touched.
                    if (isAdded()) {
                        hideProgressDialog();

                        if (task.isFaulted()) {
                            onRequestFailure(task.getError());
                        } else {
                            onRequestSuccess();
                        }
                    }
                    return null;
                }
            }, Task.UI_THREAD_EXECUTOR);
    }

    /**
     * The played flag is stored locally. If the update fails, the activity still finishes through
     * finally, but with RESULT_CANCELED.
     */
    public void onRequestSuccess() {
        try {
            mTvQuestion.played = true;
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
     * Re-enabling input after the error dialog lets the user correct the answer and submit again.
     */
    public void onRequestFailure(Exception e) {
        ErrorDialogs.show(getActivity(), R.string.error_tv_question_play, e);
        setInputEnabled(true);
    }

    @Override
    public boolean onEditorAction(TextView textView, int actionId, KeyEvent keyEvent) {
        // Both the IME send action and a hardware Enter, which arrives as IME_NULL with a key
        // event, submit the current text. The text is not checked here, so an empty answer is sent
        // as is.
        switch (actionId) {
            case EditorInfo.IME_ACTION_SEND:
                submit(textView.getText().toString());
                return true;
            case EditorInfo.IME_NULL:
                // Only the key-down event submits, so one Enter press sends once; the matching
                // key-up returns false.
                if (keyEvent.getAction() == KeyEvent.ACTION_DOWN) {
                    submit(textView.getText().toString());
                    return true;
                }
                return false;
            default:
                return false;
        }
    }

    public void setInputEnabled(boolean enabled) {
        // The text colour follows the enabled state, so the disabled field looks inactive while a
        // request is running.
        int text_color = getResources().getColor(enabled ? R.color.text_color_primary : R.color.text_color_disabled);
        mAnswerEditText.setEnabled(enabled);
        mAnswerEditText.setTextColor(text_color);
    }

    @Override
    public String getTrackableIdentifier() {
        return "tv.question";
    }

}
