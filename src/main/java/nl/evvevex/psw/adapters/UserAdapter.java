/*
 * Lists users from an OrmLite query. Each row shows a nickname, an avatar and one action button
 * whose label and effect depend on the user's type. Facebook and PSW friends get a Play button
 * that calls playGame, and PSW friends also get a long press that asks for confirmation before
 * calling removeFriend. Every other type, including a null type, gets an Add button that calls
 * addFriend. All actions go out through the one Listener given at construction.
 */
package nl.evvevex.psw.adapters;

import android.content.Context;
import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.PreparedQuery;

import java.sql.SQLException;

import nl.obrorex.codex.adapters.adapterview.OrmliteAdapter;
import nl.evvevex.psw.R;
import nl.evvevex.psw.data.sqlite.models.User;
import nl.evvevex.psw.views.AvatarView;

public class UserAdapter extends OrmliteAdapter<User> {

    public interface Listener {

        void addFriend(User user);

        void removeFriend(User user);

        void playGame(User opponent);

    }

    private final Listener mActionListener;

    public UserAdapter(final Context context, final Dao<User, Integer> dao, final PreparedQuery<User> preparedQuery,
                       final Listener actionListener) throws SQLException {
        super(context, dao, preparedQuery);

        mActionListener = actionListener;
    }

    @Override
    public void bindView(final View view, final Context context, final User user) {
        final TextView nickname_view = (TextView) view.findViewById(R.id.nickname);
        nickname_view.setText(user.nickname);

        final AvatarView avatar_view = (AvatarView) view.findViewById(R.id.avatarview);

        // Both branches reuse this button, so each branch sets both its text and its click
        // listener; otherwise a recycled row would keep the previous user's action.
        final Button button = (Button) view.findViewById(R.id.action);

        avatar_view.update(user);

        // A recycled row may still hold the long press of a PSW friend; only that type sets it again.
        view.setOnLongClickListener(null);

        // The constant comes first, so a null type falls through to the stranger branch. A
        // FACEBOOK_FRIEND row gets Play but no long press.
        if (User.Type.FACEBOOK_FRIEND.equals(user.type) || User.Type.PSW_FRIEND.equals(user.type)) {
            bindViewFriend(view, button, user);
        } else {
            bindViewStranger(button, user);
        }
    }

    @Override
    public View newView(final Context context, final User user, final ViewGroup parent) {
        return LayoutInflater.from(context).inflate(R.layout.list_item_user, null);
    }

    private void bindViewFriend(final View view, final Button button, final User user) {
        button.setText(R.string.button_play);

        button.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(final View v) {
                mActionListener.playGame(user);
            }

        });

        if (User.Type.PSW_FRIEND.equals(user.type)) {
            view.setOnLongClickListener(new View.OnLongClickListener() {

                @Override
                public boolean onLongClick(final View v) {
                    // mContext comes from the parent adapter. A new dialog is built for each long
                    // press, and answering No just closes it.
                    new AlertDialog.Builder(mContext)
                            .setMessage(R.string.dialog_text_remove_friend_confirmation)
                            .setNegativeButton(R.string.button_no, null)
                            .setPositiveButton(R.string.button_yes, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(final DialogInterface dialog, final int which) {
                                    mActionListener.removeFriend(user);
                                }
                            }).show();

                    // Returning true consumes the long press, so no ordinary click follows it.
                    return true;
                }

            });
        }
    }

    /**
     * Strangers never get a long press; bindView has already cleared it before this runs.
     */
    private void bindViewStranger(final Button button, final User user) {
        button.setText(R.string.button_add);

        button.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(final View v) {
                mActionListener.addFriend(user);
            }

        });
    }

}
