/*
 * Declares the ORMLite database "database" at schema version 40 with fifteen model classes, and
 * upgrades older stored databases step by step. Each upgrade block runs when the stored version is
 * below its threshold. A database at 33 therefore passes through the blocks for 34, 35, 36, 38, 39
 * and 40 in that order, while one at 38 runs only the blocks for 39 and 40.
 */
package nl.evvevex.psw.data.sqlite;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.j256.ormlite.android.apptools.OpenHelperManager;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.TableUtils;

import java.sql.SQLException;

import nl.obrorex.poetry.database.DatabaseConfiguration;
import nl.obrorex.poetry.utils.DaoUtils;
import nl.evvevex.psw.data.sqlite.models.Badge;
import nl.evvevex.psw.data.sqlite.models.RemoteConfiguration;
import nl.evvevex.psw.data.sqlite.models.Session;
import nl.evvevex.psw.data.sqlite.models.User;
import nl.evvevex.psw.data.sqlite.models.game.Category;
import nl.evvevex.psw.data.sqlite.models.game.Game;
import nl.evvevex.psw.data.sqlite.models.game.GameSettings;
import nl.evvevex.psw.data.sqlite.models.game.Play;
import nl.evvevex.psw.data.sqlite.models.game.Question;
import nl.evvevex.psw.data.sqlite.models.game.Round;
import nl.evvevex.psw.data.sqlite.models.game.SubRound;
import nl.evvevex.psw.data.sqlite.models.game.Tournament;
import nl.evvevex.psw.data.sqlite.models.game.TvQuestion;
import nl.evvevex.psw.data.sqlite.models.metrics.Highscore;
import nl.evvevex.psw.data.sqlite.models.metrics.WinStat;

public class DatabaseHelper extends nl.obrorex.poetry.database.DatabaseHelper {
    /**
     * The version 40 equals the highest threshold in onUpgrade, so a new column or table needs
     * both a higher number here and a matching block below.
     */
    private static final DatabaseConfiguration sConfiguration = new DatabaseConfiguration(40, new Class[]{
            Session.class,
            RemoteConfiguration.class,
            GameSettings.class,
            User.class,
            Game.class,
            Category.class,
            Round.class,
            SubRound.class,
            Question.class,
            Play.class,
            Highscore.class,
            WinStat.class,
            TvQuestion.class,
            Tournament.class,
            Badge.class,
    }, "database");

    public DatabaseHelper(Context context) {
        super(context, sConfiguration);
    }

    /**
     * Returns ORMLite's shared, reference-counted instance, so each call is paired with
     * OpenHelperManager.releaseHelper.
     */
    public static DatabaseHelper getHelper(Context context) {
        return OpenHelperManager.getHelper(context, DatabaseHelper.class);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, ConnectionSource connectionSource, int oldVersion, int newVersion) {
        // Every block is an independent if rather than an else-if, so an upgrade from an old
        // version applies all later blocks; no block exists for 37.
        if (oldVersion < 34) {
            // Each block catches its own SQLException, so a failed step is only printed and the
            // later steps still run.
            try {
                ConnectionSource connection_source = getConnectionSource();
                TableUtils.createTable(connection_source, TvQuestion.class);

                Dao<Game,Integer> game_dao = getDao(Game.class);
                DaoUtils.addColumn(game_dao, "numberrounds", DaoUtils.ColumnType.BLOB, "NULL");
            } catch (SQLException e) {
                e.printStackTrace();
            }
        }

        if (oldVersion < 35) {
            try {
                // faq_page_url is added to the RemoteConfiguration table that
                // RemoteConfigurationProvider reads.
                Dao<RemoteConfiguration,Integer> remote_configuration_dao = getDao(RemoteConfiguration.class);
                DaoUtils.addColumn(remote_configuration_dao, "faq_page_url", DaoUtils.ColumnType.TEXT, "NULL");
            } catch (SQLException e) {
                e.printStackTrace();
            }
        }

        if (oldVersion < 36) {
            try {
                Dao<Game,Integer> game_dao = getDao(Game.class);
                DaoUtils.addColumn(game_dao, "category_id", DaoUtils.ColumnType.INTEGER, "NULL");
            } catch (SQLException e) {
                e.printStackTrace();
            }
        }

        if (oldVersion < 38) {
            // The table is created outside the try, so creating it does not depend on the column
            // addition succeeding.
            createTable(Tournament.class);

            try {
                Dao<Game,Integer> game_dao = getDao(Game.class);
                DaoUtils.addColumn(game_dao, "tournament_id", DaoUtils.ColumnType.INTEGER, "NULL");
            } catch (SQLException e) {
                e.printStackTrace();
            }
        }

        if (oldVersion < 39) {
            createTable(Badge.class);

            try {
                Dao<User,Integer> user_dao = getDao(User.class);
                DaoUtils.addColumn(user_dao, "badge_id", DaoUtils.ColumnType.INTEGER, "NULL");
            } catch (SQLException e) {
                e.printStackTrace();
            }
        }

        if (oldVersion < 40) {
            try {
                Dao<User,Integer> user_dao = getDao(User.class);
                // Unlike the other added columns, show_badge is given "0" rather than "NULL" as
                // its fourth argument.
                DaoUtils.addColumn(user_dao, "show_badge", DaoUtils.ColumnType.INTEGER, "0");
            } catch (SQLException e) {
                e.printStackTrace();
            }
        }
    }
}
