/*
 * Shows win statistics from the local WinStat table in a swipe-to-refresh list, ordered by the
 * total column from highest to lowest. A refresh asks the metrics service for the signed-in user's
 * stats and, once that task ends, reports on the UI thread whether it succeeded.
 */
package nl.evvevex.psw.fragments.utils;

import bolts.Continuation;
import bolts.Task;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.PreparedQuery;

import java.sql.SQLException;
import java.util.List;

import nl.obrorex.codex.adapters.adapterview.OrmliteAdapter;
import nl.obrorex.codex.fragments.support.SwipeRefreshListFragment;
import nl.evvevex.psw.adapters.WinStatAdapter;
import nl.evvevex.psw.data.sqlite.DatabaseHelper;
import nl.evvevex.psw.data.sqlite.models.metrics.WinStat;
import nl.evvevex.psw.data.web.services.MetricsService;
import nl.evvevex.psw.services.security.AuthenticationService;

import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.ormlite.annotations.OrmLiteDao;

@EFragment
public class WinStatsFragment extends SwipeRefreshListFragment<WinStat> {

    @OrmLiteDao (helper = DatabaseHelper.class)
    protected Dao<WinStat, Integer> mWinStatDao;

    @Bean
    protected MetricsService mMetricsService;
    @Bean
    protected AuthenticationService mAuthenticationService;

    @Override
    protected OrmliteAdapter<WinStat> createAdapter() {
        // Stays null when building the query throws; the exception is only printed and null is
        // returned.
        WinStatAdapter adapter = null;

        try {
            // Passing false sorts descending, so the highest total comes first.
            PreparedQuery<WinStat> query = mWinStatDao.queryBuilder().orderBy("total", false).prepare();
            adapter = new WinStatAdapter(getActivity(), mWinStatDao, query);
        }
        catch (SQLException e) {
            e.printStackTrace();
        }

        return adapter;
    }

    @Override
    protected void reloadDataInternal() {
        // The returned list is not read here; only whether the task failed matters, and the
        // continuation runs on the UI thread.
        mMetricsService.getUserStats(getActivity(), mAuthenticationService.getSession()).continueWith(new Continuation<List<Integer>, Void> () {
            @Override
            public Void then (Task<List<Integer>> task) throws Exception {
                // The fragment may have been detached while the request ran, in which case no list
                // state is touched.
                if (isAdded()) {
                    // Success is reported as true and a failed task as false.
                    setReloadDataFinished(!task.isFaulted());

                    if (task.isFaulted()) {
                        task.getError().printStackTrace();
                    }
                }
                return null;
            }
        }, Task.UI_THREAD_EXECUTOR);
    }
}
