/*
 * Gives WinStatsFragment a WinStat DAO from the shared ORMLite DatabaseHelper, plus the metrics
 * and authentication services, all set in onCreate before the base class runs. onDestroy hands the
 * helper back before the base class's onDestroy. builder() creates this subclass with the
 * builder's arguments.
 */
package nl.evvevex.psw.fragments.utils;

import android.os.Bundle;
import android.util.Log;

import com.j256.ormlite.android.apptools.OpenHelperManager;

import java.sql.SQLException;

import nl.evvevex.psw.data.sqlite.DatabaseHelper;
import nl.evvevex.psw.data.sqlite.models.metrics.WinStat;
import nl.evvevex.psw.data.web.services.MetricsService_;
import nl.evvevex.psw.services.security.AuthenticationService_;

import org.androidannotations.api.builder.FragmentBuilder;

/**
 * Subclass that injects the DAO and services of WinStatsFragment. The view comes from the base class.
 */
public final class WinStatsFragment_
    extends WinStatsFragment
{

    /**
     * Referenced from init_ until onDestroy sets it back to null.
     */
    private DatabaseHelper databaseHelper_;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Fields are injected before super.onCreate runs.
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
    }

    private void init_(Bundle savedInstanceState) {
        // Balanced by releaseHelper in onDestroy.
        databaseHelper_ = OpenHelperManager.getHelper(getActivity(), DatabaseHelper.class);
        try {
            mWinStatDao = databaseHelper_.getDao(WinStat.class);
        } catch (SQLException e) {
            // On SQLException the error is logged and mWinStatDao stays unassigned; the two
            // services are still injected.
            Log.e("WinStatsFragment", "Could not create DAO mWinStatDao", e);
        }
        mMetricsService = MetricsService_.getInstance_(getActivity());
        mAuthenticationService = AuthenticationService_.getInstance_(getActivity());
    }

    @Override
    public void onDestroy() {
        // Each getHelper in init_ is matched by one release here; ORMLite closes the helper once
        // its use count drops to zero.
        OpenHelperManager.releaseHelper();
        databaseHelper_ = null;
        super.onDestroy();
    }

    public static FragmentBuilder_ builder() {
        return new FragmentBuilder_();
    }

    public static class FragmentBuilder_
        extends FragmentBuilder<FragmentBuilder_, WinStatsFragment>
    {


        @Override
        public WinStatsFragment build() {
            WinStatsFragment_ fragment_ = new WinStatsFragment_();
            fragment_.setArguments(args);
            return fragment_;
        }
    }

}
