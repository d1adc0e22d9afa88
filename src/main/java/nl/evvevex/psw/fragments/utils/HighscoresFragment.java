/*
 * Pull-to-refresh list of highscores of a single type, read from the local database through an
 * ORMLite query and refreshed by asking the metrics service for remote data. The type comes from
 * the fragment arguments under Arguments.sHighscoreType and is read in onAttach, before the
 * adapter's query needs it.
 */
package nl.evvevex.psw.fragments.utils;

import android.app.Activity;

import bolts.Continuation;
import bolts.Task;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.PreparedQuery;

import java.sql.SQLException;
import java.util.List;

import nl.obrorex.codex.adapters.adapterview.OrmliteAdapter;
import nl.obrorex.codex.fragments.support.SwipeRefreshListFragment;
import nl.evvevex.psw.adapters.HighscoreAdapter;
import nl.evvevex.psw.data.sqlite.DatabaseHelper;
import nl.evvevex.psw.data.sqlite.models.metrics.Highscore;
import nl.evvevex.psw.data.web.services.MetricsService;
import nl.evvevex.psw.services.security.AuthenticationService;

import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.ormlite.annotations.OrmLiteDao;

@EFragment
public class HighscoresFragment extends SwipeRefreshListFragment<Highscore> {
    @OrmLiteDao(helper = DatabaseHelper.class)
    protected Dao<Highscore, Integer> mHighscoreDao;

    @Bean
    protected MetricsService mMetricsService;

    @Bean
    protected AuthenticationService mAuthenticationService;

    private Highscore.Type mHighscoreType;

    @Override
    public void onAttach(final Activity activity) {
        super.onAttach(activity);

        // A missing bundle and a missing type both fail at attach time, so createAdapter and
        // reloadDataInternal always work with a non-null type.
        if (this.getArguments() == null) {
            throw new IllegalArgumentException("must use highscoresFragment.Arguments.sHighscoreType to specify the " +
                    "HighscoresFragment arguments");
        }
        this.mHighscoreType = (Highscore.Type)this.getArguments().getSerializable(Arguments.sHighscoreType);
        if (this.mHighscoreType == null) {
            throw new IllegalArgumentException("must use highscoresFragment.Arguments.sHighscoreType to specify the " +
                    "HighscoresFragment arguments");
        }
    }

    @Override
    protected OrmliteAdapter<Highscore> createAdapter() {
        // Stays null if the query cannot be built; the SQLException is only printed.
        HighscoreAdapter adapter = null;

        try {
            // Highscores of the selected type, highest score first.
            PreparedQuery<Highscore> query = this.mHighscoreDao.queryBuilder()
                    .orderBy("score", false)
                    .where().eq("type", this.mHighscoreType)
                    .prepare();

            // The adapter gets both the DAO and the prepared query, so its rows follow whatever
            // the database holds for this type.
            adapter = new HighscoreAdapter(this.getActivity(), this.mHighscoreDao, query);
        } catch (SQLException e) {
            e.printStackTrace();
        }

        return adapter;
    }

    @Override
    protected void reloadDataInternal() {
        // Fetch remote data.
        this.mMetricsService.getHighscores(this.getActivity(), this.mAuthenticationService.getSession(), this.mHighscoreType)
                .continueWith(new Continuation<List<Integer>, Void>() {
                    @Override
                    public Void then(Task<List<Integer>> task) throws Exception {
                        if (HighscoresFragment.this.isAdded()) {
                            HighscoresFragment.this.setReloadDataFinished(!task.isFaulted());

                            if (task.isFaulted()) {
                                task.getError().printStackTrace();
                            }
                        }

                        return null;
                    }
                }, Task.UI_THREAD_EXECUTOR);
    }

    /**
     * Key for the argument bundle; the value must be a Serializable Highscore.Type, or onAttach
     * throws.
     */
    public static class Arguments {
        public static final String sHighscoreType = "HIGHSCORE_TYPE";
    }
}
