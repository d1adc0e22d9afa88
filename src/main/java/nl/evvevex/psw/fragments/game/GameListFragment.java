/*
 * Shows the player's games, tournaments and TV question as sectioned rows and acts on taps from
 * those rows. updateViews rebuilds the rows from local queries on a background thread and swaps
 * them into the RecyclerView on the UI thread, while updateData first refreshes games from the
 * server through GameService and then calls updateViews. onResume runs updateViews then
 * updateData, a swipe runs updateData, and the local reload broadcast and activity results run
 * updateViews. Accept, decline and leave call the server behind a progress dialog and broadcast a
 * reload on success; view and newGame are passed to the optional Listener. Every UI-thread
 * continuation checks isAdded before touching views, since the fragment may be detached by then.
 */
package nl.evvevex.psw.fragments.game;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;

import bolts.Continuation;
import bolts.Task;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import nl.obrorex.codex.activities.support.SingleFragmentActionBarActivity_;
import nl.obrorex.codex.adapters.recyclerview.SmartAdapter;
import nl.obrorex.codex.views.dialogs.Dialogs;
import nl.obrorex.codex.views.dialogs.ErrorDialogs;
import nl.evvevex.psw.R;
import nl.evvevex.psw.ActivityResult;
import nl.evvevex.psw.activities.game.TournamentActivity_;
import nl.evvevex.psw.data.sqlite.models.Session;
import nl.evvevex.psw.data.sqlite.models.User;
import nl.evvevex.psw.data.sqlite.models.game.Game;
import nl.evvevex.psw.data.sqlite.models.game.Tournament;
import nl.evvevex.psw.data.sqlite.models.game.TvQuestion;
import nl.evvevex.psw.fragments.BaseFragment;
import nl.evvevex.psw.fragments.tvquestion.TvQuestionDetailsFragment_;
import nl.evvevex.psw.fragments.tvquestion.TvQuestionPlayFragment_;
import nl.evvevex.psw.services.BadgeService;
import nl.evvevex.psw.services.GameQueryService;
import nl.evvevex.psw.services.GameService;
import nl.evvevex.psw.services.security.AuthenticationService;
import nl.evvevex.psw.views.adapter.GameListViewProviderFactory;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.Receiver;
import org.androidannotations.annotations.SupposeUiThread;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.ViewById;

/** Fragment that displays the list of games. */
@EFragment(R.layout.fragment_game_list)
public class GameListFragment extends BaseFragment implements GameListViewProviderFactory.NewGameListener,
                                                              GameListViewProviderFactory.ActiveGameListener,
                                                              GameListViewProviderFactory.ClearListener,
                                                              GameListViewProviderFactory.InvitationListener,
                                                              GameListViewProviderFactory.TvQuestionListener,
                                                              SwipeRefreshLayout.OnRefreshListener,
                                                              GameListViewProviderFactory.ViewTournamentListener

{
    @ViewById(R.id.recyclerview)
    protected RecyclerView mRecyclerView;

    @ViewById(R.id.swiperefreshlayout)
    protected SwipeRefreshLayout mSwipeRefreshLayout;

    @Bean
    protected GameService mGameService;

    @Bean
    protected AuthenticationService mAuthenticationService;

    @Bean
    protected GameQueryService mGameQueryService;

    @Bean
    protected BadgeService mBadgeService;

    /**
     * One adapter for the fragment's lifetime; updateViews only replaces its view providers.
     */
    private SmartAdapter mGameAdapter = new SmartAdapter();

    /**
     * The two request codes let onActivityResult tell the TV question play screen from the details
     * screen.
     */
    private static final int REQUEST_CODE_TV_QUESTION_PLAY = ActivityResult.TV_QUESTION_PLAY;

    private static final int REQUEST_CODE_TV_QUESTION_DETAILS = ActivityResult.TV_QUESTION_DETAILS;

    /**
     * Optional; while null, view(Game) and newGame do nothing.
     */
    private Listener mListener;

    /**
     * Local broadcast action received by notifyDataChanged; accept, decline and leave send it
     * after a successful server call.
     */
    public static final String BROADCAST_RELOAD_DATA = "nl.evvevex.psw.fragments.game.GameListFragment.RELOAD_DATA";

    /** When this is called, update the views. */
    @Receiver(actions = BROADCAST_RELOAD_DATA, local = true)
    @UiThread(propagation = UiThread.Propagation.REUSE)
    public void notifyDataChanged()
    {
        // The UI-thread annotation with REUSE runs this directly when already on the UI thread and
        // posts it otherwise, so broadcasts and activity results can both call it.
        updateViews();
    }

    /** When the swipe to refresh layout is triggered, update the data in background */
    @Override
    public void onRefresh()
    {
        // A swipe fetches from the server, not just the local store.
        updateData();
    }

    @AfterViews
    protected void onAfterViews()
    {
        // Listener and adapter are set here because the injected views exist only after view
        // binding.
        mSwipeRefreshLayout.setOnRefreshListener(this);

        mRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        mRecyclerView.setAdapter(mGameAdapter);
    }

    @Override
    public void onResume()
    {
        super.onResume();

        // Local data is shown first for a fast first paint, then the server refresh follows;
        // continueWithTask runs the refresh even if the local rebuild faulted.
        updateViews().continueWithTask(new Continuation<Void, Task<Void>>() {
            @Override
            public Task<Void> then(Task<Void> task) throws Exception
            {
                return updateData();
            }
        });

        // Badge checks happen on every resume, independent of the list refresh.
        mBadgeService.checkForNewBadges(getActivity());
    }

    /**
     * After coming back from the TV question screens, continue with the next step and reload the views.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
        // The TV question flow is chained: a successful play opens the details screen, and
        // successful details show a sent confirmation.
        if (requestCode == REQUEST_CODE_TV_QUESTION_PLAY && resultCode == Activity.RESULT_OK)
        {
            // Play completed, start details
            Intent intent = SingleFragmentActionBarActivity_.intent(getActivity()).fragmentClass(TvQuestionDetailsFragment_.class.getName()).get();
            startActivityForResult(intent, REQUEST_CODE_TV_QUESTION_DETAILS);
        }
        else if (requestCode == REQUEST_CODE_TV_QUESTION_DETAILS && resultCode == Activity.RESULT_OK)
        {
            // Details completed, show confirmation
            Dialogs.show(getActivity(), R.string.title_message, R.string.tv_question_sent_dialog);
        }

        // Runs for every result, including cancelled or unrelated requests, so the TV question row
        // reflects its latest played or submitted state.
        notifyDataChanged();
    }

    /**
     * Re-fetches game data from the server and updates the views.
     * @return Task
     */
    public Task<Void> updateData()
    {
        // Without a session no request is made and the returned task is already faulted, which
        // onResume's chain simply ignores.
        Session session = mAuthenticationService.getSession();
        if (session == null)
        {
            // A swipe has already turned the refresh indicator on, so it is turned off here.
            mSwipeRefreshLayout.setRefreshing(false);
            return Task.forError(new Exception(getString(R.string.error_not_logged_in)));
        }

        // Turned on here and off in the continuation; updateViews then toggles it again for its
        // own background work.
        mSwipeRefreshLayout.setRefreshing(true);
        // The continuation runs on the UI thread after success or failure, and the views are
        // rebuilt in both cases so locally stored games still appear when the server call fails.
        return mGameService.updateGames(getActivity(), session).continueWithTask(new Continuation<Void, Task<Void>>()
        {
            @Override
            public Task<Void> then(Task<Void> task) throws Exception
            {
                if (isAdded())
                {
                    mSwipeRefreshLayout.setRefreshing(false);

                    updateViews();

                    if (task.isFaulted())
                    {
                        ErrorDialogs.show(getActivity(), R.string.error_game_list_update, task.getError());
                    }
                }
                return null;
            }
        }, Task.UI_THREAD_EXECUTOR);
    }

    /**
     * Updates the views by re-instantiating the view providers
     * @return Task
     */
    @SupposeUiThread
    protected Task<Void> updateViews()
    {
        // Also covers the initial load from onResume and broadcast reloads, which have no swipe
        // gesture to show the indicator.
        mSwipeRefreshLayout.setRefreshing(true);

        // Build the view providers on a background thread
        return Task.callInBackground(new Callable<List<SmartAdapter.ViewProvider>>()
        {
            @Override
            public List<SmartAdapter.ViewProvider> call() throws Exception
            {
                // createViewProviders queries the database, so it runs off the UI thread.
                return createViewProviders();
            }
        }).continueWith(new Continuation<List<SmartAdapter.ViewProvider>, Void>()
        {
            @Override
            public Void then(Task<List<SmartAdapter.ViewProvider>> task) throws Exception
            {
                if (isAdded())
                {
                    mSwipeRefreshLayout.setRefreshing(false);

                    // A failure is only printed and the previous rows stay on screen.
                    if (task.isFaulted())
                    {
                        task.getError().printStackTrace();
                    }
                    else
                    {
                        mGameAdapter.setViewProviders(task.getResult());
                        // Swapping in the same adapter with removeAndRecycleExistingViews true
                        // discards the current row views so each row is rebound to the new
                        // providers.
                        mRecyclerView.swapAdapter(mGameAdapter, true);
                    }
                }
                return null;
            }
        }, Task.UI_THREAD_EXECUTOR);
    }

    public void setListener(Listener listener)
    {
        mListener = listener;
    }

    /**
     * Creates the view providers used to show the games.
     * @return view providers
     */
    private List<SmartAdapter.ViewProvider> createViewProviders()
    {
        List<SmartAdapter.ViewProvider> result = new ArrayList<SmartAdapter.ViewProvider>();
        // The new-game row is always first and is still present if a query below throws.
        result.add(GameListViewProviderFactory.createNewGame(this));

        try
        {
            // The local player is passed to the multiplayer and tournament rows.
            User local_player = mAuthenticationService.getUser();

            // Only the first stored TV question is considered, and only while it has not been
            // submitted, so a played one can still have its details sent.
            TvQuestion tv_question = getDatabaseHelper().getDao(TvQuestion.class).queryBuilder().queryForFirst();
            if (tv_question != null && !tv_question.submitted)
            {
                result.add(GameListViewProviderFactory.createTvQuestionPlay(this, tv_question));
            }

            // New invitations
            List<Game> games_invited = mGameQueryService.getInvitations();

            // Invitations get their header only when at least one exists.
            if (!games_invited.isEmpty())
            {
                result.add(GameListViewProviderFactory.createSectionHeader(getString(R.string.game_list_section_invitations), null));

                for (Game game : games_invited)
                {
                    result.add(GameListViewProviderFactory.createMultiplayerInvitationLocal(local_player, game, this));
                }
            }

            // Section header: "Your Turn"
            List<Game> games_your_turn = mGameQueryService.getMpSpYourTurn();
            List<Tournament> tournaments_your_turn = mGameQueryService.getTournamentsPlayingYourTurn();

            // A section appears when its games and tournaments together are non-empty; for example
            // 0 games and 2 tournaments give a header followed by two tournament rows.
            int total_your_turn = games_your_turn.size() + tournaments_your_turn.size();
            if (total_your_turn > 0)
            {
                result.add(GameListViewProviderFactory.createSectionHeader(getString(R.string.game_list_section_your_turn), null));

                // Within every section, tournament rows come before game rows.
                for (Tournament tournament : tournaments_your_turn)
                {
                    result.add(GameListViewProviderFactory.createTournament(local_player, tournament, this));
                }

                for (Game game : games_your_turn)
                {
                    // Only MULTIPLAYER and SINGLEPLAYER games produce a row here; any other type
                    // is skipped although it was counted for the header.
                    switch (game.type)
                    {
                        case MULTIPLAYER:
                            result.add(GameListViewProviderFactory.createMultiplayerPlaying(local_player, game, this));
                            break;
                        case SINGLEPLAYER:
                            result.add(GameListViewProviderFactory.createSinglePlayer(game, this));
                            break;
                    }
                }
            }

            // Section header: "Opponent's Turn"

            List<Game> games_opponent_turn = mGameQueryService.getMultiplayerOpponentTurn();
            List<Tournament> tournaments_opponent_turn = mGameQueryService.getTournamentsPlayingOpponentTurn();

            int total_opponent_turn = games_opponent_turn.size() + tournaments_opponent_turn.size();
            if (total_opponent_turn > 0)
            {
                result.add(GameListViewProviderFactory.createSectionHeader(getString(R.string.game_list_section_opponent_turn), null));

                for (Tournament tournament : tournaments_opponent_turn)
                {
                    result.add(GameListViewProviderFactory.createTournament(local_player, tournament, this));
                }

                for (Game game : games_opponent_turn)
                {
                    // Games in this section get the multiplayer playing row without any type
                    // check.
                    result.add(GameListViewProviderFactory.createMultiplayerPlaying(local_player, game, this));
                }
            }

            // Section header: "Waiting for opponent to start match"

            List<Game> games_pre_game = mGameQueryService.getMultiplayerWaitingForAccept();
            List<Tournament> tournaments_pre_game = mGameQueryService.getTournamentsPreGame();

            int total_waiting = games_pre_game.size() + tournaments_pre_game.size();
            if (total_waiting > 0)
            {
                result.add(GameListViewProviderFactory.createSectionHeader(getString(R.string.game_list_section_opponent_accept), null));

                for (Tournament tournament : tournaments_pre_game)
                {
                    result.add(GameListViewProviderFactory.createTournament(local_player, tournament, this));
                }

                for (Game game : games_pre_game)
                {
                    // Waiting games use the remote-invitation row, unlike the local-invitation
                    // rows in the invitations section.
                    result.add(GameListViewProviderFactory.createMultiplayerInvitationRemote(local_player, game, this));
                }
            }

            // Section header: "Old games"
            List<Game> games_finished = mGameQueryService.getMpSpFinishedGames();
            List<Tournament> tournaments_finished = mGameQueryService.getTournamentsFinished();

            int total_finished = games_finished.size() + tournaments_finished.size();
            if (total_finished > 0)
            {
                // Only this header receives the fragment as its listener; every other header gets
                // null.
                result.add(GameListViewProviderFactory.createSectionHeader(getString(R.string.game_list_section_old_games), this));

                for (Tournament tournament : tournaments_finished)
                {
                    result.add(GameListViewProviderFactory.createTournament(local_player, tournament, this));
                }

                for (Game game : games_finished)
                {
                    switch (game.type)
                    {
                        case MULTIPLAYER:
                            result.add(GameListViewProviderFactory.createMultiplayerFinished(local_player, game, this));
                            break;
                        case SINGLEPLAYER:
                            result.add(GameListViewProviderFactory.createSinglePlayer(game, this));
                            break;
                    }
                }
            }
        } catch (SQLException e)
        {
            // A query failure ends the build early, so the rows collected up to that point are
            // still returned and shown.
            e.printStackTrace();
        }

        return result;
    }

    @Override
    public void accept(final Game game)
    {
        // The dialog stays up until the server answers, and is hidden only when the fragment is
        // still added.
        showProgressDialog(R.string.progress_dialog_accept_invitation);
        mGameService.acceptInvitation(mAuthenticationService.getSession(), game.id).continueWith(new Continuation<Integer, Void>()
        {
            @Override
            public Void then(Task<Integer> task) throws Exception
            {
                if (isAdded())
                {
                    hideProgressDialog();

                    if (task.isFaulted())
                    {
                        ErrorDialogs.show(getActivity(), R.string.error_accept_invitation, task.getError());
                    }
                    else
                    {
                        // Success only triggers the reload broadcast, which rebuilds rows from the
                        // local store without a server fetch.
                        LocalBroadcastManager.getInstance(getActivity()).sendBroadcast(new Intent(BROADCAST_RELOAD_DATA));
                    }
                }
                return null;
            }
        }, Task.UI_THREAD_EXECUTOR);
    }

    @Override
    public void decline(final Game game)
    {
        showProgressDialog(R.string.progress_dialog_refuse_invitation);

        // Same flow as accept, with a decline request and its own error message.
        mGameService.declineInvitation(mAuthenticationService.getSession(), game.id).continueWith(new Continuation<Integer, Void>()
        {
            @Override
            public Void then(Task<Integer> task) throws Exception
            {
                if (isAdded())
                {
                    hideProgressDialog();

                    if (task.isFaulted())
                    {
                        ErrorDialogs.show(getActivity(), R.string.error_decline_invitation, task.getError());
                    }
                    else
                    {
                        LocalBroadcastManager.getInstance(getActivity()).sendBroadcast(new Intent(BROADCAST_RELOAD_DATA));
                    }
                }
                return null;
            }
        }, Task.UI_THREAD_EXECUTOR);
    }

    @Override
    public void leave(final Game game)
    {
        // Leaving asks for confirmation first; choosing No leaves the game untouched.
        new AlertDialog.Builder(getActivity())
                .setMessage(R.string.dialog_text_delete_game_confirmation)
                .setPositiveButton(R.string.button_yes, new DialogInterface.OnClickListener()
                {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i)
                    {
                        dialogInterface.dismiss();
                        // Only the game id is passed on to the server request.
                        leaveGameNoConfirmation(game.id);
                    }
                })
                .setNegativeButton(R.string.button_no, null)
                .show();
    }

    private void leaveGameNoConfirmation(int gameId)
    {
        showProgressDialog(R.string.progress_dialog_default);
        // Same progress, error and reload-broadcast handling as accept and decline.
        mGameService.leave(mAuthenticationService.getSession(), gameId).continueWith(new Continuation<Integer, Void>()
        {
            @Override
            public Void then(Task<Integer> task) throws Exception
            {
                if (isAdded())
                {
                    hideProgressDialog();
                    if (task.isFaulted())
                    {
                        ErrorDialogs.show(getActivity(), R.string.error_leave_game, task.getError());
                    }
                    else
                    {
                        LocalBroadcastManager.getInstance(getActivity()).sendBroadcast(new Intent(BROADCAST_RELOAD_DATA));
                    }
                }
                return null;
            }
        }, Task.UI_THREAD_EXECUTOR);
    }

    @Override
    public void view(final Game game)
    {
        // Opening a game is left to the host through the Listener.
        if (mListener != null)
        {
            mListener.viewGame(game);
        }
    }

    @Override
    public void newGame()
    {
        if (mListener != null)
        {
            mListener.startNewGame();
        }
    }

    @Override
    public void play(TvQuestion tvQuestion)
    {
        // An unplayed question opens the play screen, a played but unsent one opens the details
        // screen, and one that is both played and submitted does nothing.
        if (!tvQuestion.played)
        {
            Intent intent = SingleFragmentActionBarActivity_.intent(getActivity()).fragmentClass(TvQuestionPlayFragment_.class.getName()).get();
            startActivityForResult(intent, REQUEST_CODE_TV_QUESTION_PLAY);
        }
        else if (!tvQuestion.submitted)
        {
            Intent intent = SingleFragmentActionBarActivity_.intent(getActivity()).fragmentClass(TvQuestionDetailsFragment_.class.getName()).get();
            startActivityForResult(intent, REQUEST_CODE_TV_QUESTION_DETAILS);
        }
    }

    @Override
    public void clear()
    {
        showProgressDialog(R.string.progress_dialog_removing);
        // Unlike accept, decline and leave, success here fetches from the server again through
        // updateData rather than broadcasting a local reload.
        mGameService.hidePlayed(mAuthenticationService.getSession()).continueWith(new Continuation<Void, Void>()
        {
            @Override
            public Void then(Task<Void> task) throws Exception
            {
                if (isAdded())
                {
                    hideProgressDialog();

                    if (task.isFaulted())
                    {
                        ErrorDialogs.show(getActivity(), R.string.error_removing_old_games, task.getError());
                    }
                    else
                    {
                        updateData();
                    }
                }
                return null;
            }
        }, Task.UI_THREAD_EXECUTOR);
    }

    @Override
    public void view(Tournament tournament)
    {
        // Tournaments open their own activity by id instead of going through the Listener.
        TournamentActivity_.intent(getActivity()).tournamentId(tournament.id).start();
    }

    /**
     * Implemented by the host to open a game or start a new one; set through setListener.
     */
    public interface Listener
    {
        public void viewGame(Game game);

        public void startNewGame();
    }
}
