/*
 * Shows highscore rows from an OrmLite query, each with the scoring user's avatar, nickname and
 * score. Rows are display-only, because isEnabled is false for every position.
 */
package nl.evvevex.psw.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.PreparedQuery;

import java.sql.SQLException;

import nl.obrorex.codex.adapters.adapterview.OrmliteAdapter;
import nl.evvevex.psw.R;
import nl.evvevex.psw.data.sqlite.models.metrics.Highscore;
import nl.evvevex.psw.views.AvatarView;

public class HighscoreAdapter extends OrmliteAdapter<Highscore> {

    public HighscoreAdapter(final Context context, final Dao<Highscore, Integer> dao, final PreparedQuery<Highscore> preparedQuery) throws SQLException {
        super(context, dao, preparedQuery);
    }

    @Override
    protected View newView(final Context context, final Highscore highscore, final ViewGroup parent) {
        return LayoutInflater.from(context).inflate(R.layout.list_item_highscore, null);
    }

    @Override
    public void bindView(final View view, final Context context, final Highscore highscore) {
        final AvatarView avatarview = (AvatarView) view.findViewById(R.id.avatarview);
        final TextView nickname_textview = (TextView) view.findViewById(R.id.nickname_textview);
        final TextView score_textview = (TextView) view.findViewById(R.id.score_textview);

        // Both the avatar and the nickname read highscore.user, so each record must come with its
        // user set.
        avatarview.update(highscore.user);

        nickname_textview.setText(highscore.user.nickname);
        // Integer.toString is needed because setText with a bare int would treat it as a string
        // resource id; a score of 42 shows "42".
        score_textview.setText(Integer.toString(highscore.score));
    }

    /**
     * Returning false for every position makes the list treat all rows as not clickable or
     * selectable.
     */
    @Override
    public boolean isEnabled(final int position) {
        return false;
    }

}
