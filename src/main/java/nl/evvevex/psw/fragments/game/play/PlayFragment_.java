/*
 * Extends PlayFragment to bind its layout, services, DAOs and views into the base class's fields.
 * In onCreate, init_ registers this fragment on its own notifier and fills the services, the
 * database helper and the Play and Game DAOs. onCreateView keeps the root view, and onViewCreated
 * fires onViewChanged, which looks up the views, wires the next button and then calls onAfterViews
 * and initialize. onDestroyView drops the view references and onDestroy releases the helper.
 * Progress dialog calls are moved to the main thread when they arrive from another thread.
 */
package nl.evvevex.psw.fragments.game.play;

import android.os.Bundle;
import android.os.Looper;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.j256.ormlite.android.apptools.OpenHelperManager;

import java.sql.SQLException;

import nl.evvevex.psw.R;
import nl.evvevex.psw.data.sqlite.DatabaseHelper;
import nl.evvevex.psw.data.sqlite.models.game.Game;
import nl.evvevex.psw.data.sqlite.models.game.Play;
import nl.evvevex.psw.services.GameService_;
import nl.evvevex.psw.services.security.AuthenticationService_;
import nl.evvevex.psw.utils.analytics.ComScoreService_;

import org.androidannotations.api.UiThreadExecutor;
import org.androidannotations.api.builder.FragmentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class PlayFragment_
    extends PlayFragment
    implements HasViews, OnViewChangedListener
{

    /**
     * Holds the listeners registered during onCreate; it is fired once the view exists, from
     * onViewCreated.
     */
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
    /**
     * Root view from onCreateView; null before creation and after onDestroyView, so view lookups
     * then yield null.
     */
    private View contentView_;
    /**
     * Taken through OpenHelperManager in init_ and released in onDestroy, so each getHelper is
     * paired with one releaseHelper.
     */
    private DatabaseHelper databaseHelper_;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Installs this fragment's notifier as the current one so that
        // registerOnViewChangedListener in init_ attaches here, and restores the previous one
        // afterwards. init_ runs before super.onCreate, so the fields are already set when the
        // base onCreate runs.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @SuppressWarnings("unchecked")
    @Override
    public <T extends View> T internalFindViewById(int id) {
        return ((contentView_ == null)?null:((T) contentView_.findViewById(id)));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        contentView_ = super.onCreateView(inflater, container, savedInstanceState);
        if (contentView_ == null) {
            // Used only when the base class supplies no view; attachToRoot is false because the
            // fragment manager adds the view to the container itself.
            contentView_ = inflater.inflate(R.layout.fragment_game_play_selection, container, false);
        }
        return contentView_;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Views are dropped so that a destroyed view is not kept alive; onViewChanged assigns them
        // again when a new view is created.
        contentView_ = null;
        mQuestion = null;
        mQuestionContainer = null;
        mAnswerContainer = null;
        mNextImageView = null;
    }

    @Override
    public void onDestroy() {
        // Balances the getHelper call in init_ before the base teardown.
        OpenHelperManager.releaseHelper();
        databaseHelper_ = null;
        super.onDestroy();
    }

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        mComScoreService = ComScoreService_.getInstance_(getActivity());
        mAuthenticationService = AuthenticationService_.getInstance_(getActivity());
        mGameService = GameService_.getInstance_(getActivity());
        // If getDao throws a SQLException, the error is only logged and that DAO field stays
        // unassigned, so the base class then sees no DAO.
        databaseHelper_ = OpenHelperManager.getHelper(getActivity(), DatabaseHelper.class);
        try {
            mPlayDao = databaseHelper_.getDao(Play.class);
        } catch (SQLException e) {
            Log.e("PlayFragment_", "Could not create DAO mPlayDao", e);
        }
        try {
            mGameDao = databaseHelper_.getDao(Game.class);
        } catch (SQLException e) {
            Log.e("PlayFragment_", "Could not create DAO mGameDao", e);
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Triggers onViewChanged on this fragment, the listener registered in init_.
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    public static PlayFragment_.FragmentBuilder_ builder() {
        return new PlayFragment_.FragmentBuilder_();
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // Each lookup can be null if the layout lacks the id; only mNextImageView is checked
        // before it is used here.
        mQuestion = ((TextView) hasViews.internalFindViewById(R.id.question));
        mQuestionContainer = ((ViewGroup) hasViews.internalFindViewById(R.id.question_container));
        mAnswerContainer = ((LinearLayout) hasViews.internalFindViewById(R.id.answer_container));
        mNextImageView = ((ImageView) hasViews.internalFindViewById(R.id.next_imageview));
        if (mNextImageView!= null) {
            mNextImageView.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    onClickNext();
                }

            });
        }
        // Runs after every view field is bound, first onAfterViews and then initialize.
        onAfterViews();
        initialize();
    }

    @Override
    protected void showProgressDialog(final int stringId) {
        // On the main thread the call goes straight through; otherwise it is posted to the UI
        // thread with no delay, so it returns before the dialog changes.
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            super.showProgressDialog(stringId);
        } else {
            UiThreadExecutor.runTask("", new Runnable() {


                @Override
                public void run() {
                    PlayFragment_.super.showProgressDialog(stringId);
                }
            }, 0L);
        }
    }

    @Override
    protected void hideProgressDialog() {
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            super.hideProgressDialog();
        } else {
            UiThreadExecutor.runTask("", new Runnable() {
                @Override
                public void run() {
                    PlayFragment_.super.hideProgressDialog();
                }
            }
            , 0L);
        }
    }

    /**
     * Collects the fragment arguments in args; build creates a PlayFragment_ with them, typed as
     * PlayFragment.
     */
    public static class FragmentBuilder_
        extends FragmentBuilder<PlayFragment_.FragmentBuilder_, PlayFragment>
    {


        @Override
        public PlayFragment build() {
            PlayFragment_ fragment_ = new PlayFragment_();
            fragment_.setArguments(args);
            return fragment_;
        }

    }

}
