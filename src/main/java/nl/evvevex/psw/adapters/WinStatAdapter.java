/*
 * Shows one row per opponent from an OrmLite query of WinStat records, with the opponent's avatar
 * and nickname beside two counts. The left count is wins and the right count is losses, so 5 wins
 * and 3 losses shows 5 on the left and 3 on the right. No row can be clicked.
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
import nl.evvevex.psw.data.sqlite.models.metrics.WinStat;
import nl.evvevex.psw.views.AvatarView;

public class WinStatAdapter extends OrmliteAdapter<WinStat> {

    public WinStatAdapter(final Context context, final Dao<WinStat, Integer> dao, final PreparedQuery<WinStat> preparedQuery) throws SQLException {
        super(context, dao, preparedQuery);
    }

    @Override
    protected View newView(final Context context, final WinStat winstat, final ViewGroup parent) {
        return LayoutInflater.from(context).inflate(R.layout.list_item_winstat, null);
    }

    @Override
    public void bindView(final View view, final Context context, final WinStat winstat) {
        final AvatarView avatarview = (AvatarView) view.findViewById(R.id.avatarview);
        final TextView nickname_textview = (TextView) view.findViewById(R.id.nickname_textview);
        final TextView score_left_textview = (TextView) view.findViewById(R.id.score_left_textview);
        final TextView score_right_textview = (TextView) view.findViewById(R.id.score_right_textview);

        // The avatar and the nickname both read winstat.opponent, so every record the query
        // returns needs it set.
        avatarview.update(winstat.opponent);

        nickname_textview.setText(winstat.opponent.nickname);
        // The counts are turned into text first, because setText with an int would look up a
        // string resource instead.
        score_left_textview.setText(Integer.toString(winstat.wins));
        score_right_textview.setText(Integer.toString(winstat.losses));
    }

    /**
     * Returning false for every position keeps all rows non-interactive.
     */
    @Override
    public boolean isEnabled(final int position) {
        return false;
    }

}
