/*
 * Supplies HighscoresFragment with a Highscore DAO from the shared ORMLite helper, plus the
 * metrics and authentication services, all set in onCreate before the base class runs. The helper
 * taken there is given back in onDestroy. builder() creates this subclass with the builder's
 * arguments.
 */
package nl.evvevex.psw.fragments.utils;

import android.os.Bundle;
import android.util.Log;

import com.j256.ormlite.android.apptools.OpenHelperManager;

import java.sql.SQLException;

import nl.evvevex.psw.data.sqlite.DatabaseHelper;
import nl.evvevex.psw.data.sqlite.models.metrics.Highscore;
import nl.evvevex.psw.data.web.services.MetricsService_;
import nl.evvevex.psw.services.security.AuthenticationService_;

import org.androidannotations.api.builder.FragmentBuilder;

/**
 * Subclass that injects the DAO and services of HighscoresFragment. The view comes from the base class.
 */
public final class HighscoresFragment_
    extends HighscoresFragment
{

    /**
     * Keeps the helper taken in init_ referenced until onDestroy.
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
            mHighscoreDao = databaseHelper_.getDao(Highscore.class);
        } catch (SQLException e) {
            // A failed DAO lookup is only logged: mHighscoreDao is left unassigned and the
            // services below are still injected.
            Log.e("HighscoresFragment", "Could not create DAO mHighscoreDao", e);
        }
        mMetricsService = MetricsService_.getInstance_(getActivity());
        mAuthenticationService = AuthenticationService_.getInstance_(getActivity());
    }

    @Override
    public void onDestroy() {
        // Released before super.onDestroy, so the base class's onDestroy runs after this
        // fragment's hold on the helper is gone.
        OpenHelperManager.releaseHelper();
        databaseHelper_ = null;
        super.onDestroy();
    }

    public static FragmentBuilder_ builder() {
        return new FragmentBuilder_();
    }

    public static class FragmentBuilder_
        extends FragmentBuilder<FragmentBuilder_, HighscoresFragment>
    {


        @Override
        public HighscoresFragment build() {
            HighscoresFragment_ fragment_ = new HighscoresFragment_();
            fragment_.setArguments(args);
            return fragment_;
        }
    }

}
