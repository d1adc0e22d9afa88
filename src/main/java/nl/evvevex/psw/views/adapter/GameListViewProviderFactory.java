/*
 * Builds the rows of a RecyclerView game list as SmartAdapter ViewProviders. Each static factory
 * captures its data and a listener in an anonymous ViewProvider that names a row layout and, in
 * bind, fills that layout's views and wires taps or long presses to the listener. The nested
 * listener interfaces are how the hosting screen hears about a new game, a TV question, clearing a
 * section, invitations, leaving or viewing a game, and opening a tournament. Holders can be reused
 * across rows that share a layout, so bind sets or clears the listeners that layout's rows use.
 */
package nl.evvevex.psw.views.adapter;

import android.content.Context;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import nl.obrorex.codex.adapters.recyclerview.SmartAdapter.ViewProvider;
import nl.evvevex.psw.R;
import nl.evvevex.psw.data.sqlite.models.User;
import nl.evvevex.psw.data.sqlite.models.game.Game;
import nl.evvevex.psw.data.sqlite.models.game.Tournament;
import nl.evvevex.psw.data.sqlite.models.game.TournamentLocalization;
import nl.evvevex.psw.data.sqlite.models.game.TvQuestion;
import nl.evvevex.psw.utils.localization.GameLocalizer;
import nl.evvevex.psw.views.ViewUtils;

public class GameListViewProviderFactory {
    /**
     * The click listener goes on the button inside the row rather than on the row view, so only
     * that button starts a new game.
     */
    public static ViewProvider createNewGame(final NewGameListener listener) {
        return new ViewProvider() {
            @Override
            public int getLayoutId() {
                return R.layout.list_item_game_create;
            }

            @Override
            public void bind(RecyclerView.ViewHolder holder, int position) {
                // setOnClickListener replaces any earlier listener on the button, so a reused
                // holder always calls the listener captured by this provider.
                holder.itemView.findViewById(R.id.new_game_button).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        listener.newGame();
                    }
                });
            }
        };
    }

    /**
     * The TvQuestion captured here is passed back unchanged to the listener when its button is
     * tapped.
     */
    public static ViewProvider createTvQuestionPlay(final TvQuestionListener listener, final TvQuestion tvQuestion) {
        return new ViewProvider() {
            @Override
            public int getLayoutId() {
                return R.layout.list_item_tv_question_play;
            }

            @Override
            public void bind(RecyclerView.ViewHolder holder, int position) {
                holder.itemView.findViewById(R.id.tv_question_button).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        listener.play(tvQuestion);
                    }
                });
            }
        };
    }

    public interface NewGameListener {
        void newGame();
    }

    public interface TvQuestionListener {
        void play(TvQuestion tvQuestion);
    }

    /**
     * Passed to createSectionHeader; giving one makes the header show its clear button.
     */
    public interface ClearListener {
        void clear();
    }

    /**
     * The listener is optional: with null the clear button is hidden with GONE, so it takes no
     * space in the header.
     */
    public static ViewProvider createSectionHeader(final String title, @Nullable final ClearListener listener) {
        return new ViewProvider() {
            @Override
            public int getLayoutId() {
                return R.layout.list_item_game_header;
            }

            @Override
            public void bind(RecyclerView.ViewHolder holder, int position) {
                TextView text_view = (TextView) holder.itemView.findViewById(R.id.textView);
                text_view.setText(title);
                ImageButton button = (ImageButton) holder.itemView.findViewById(R.id.clear_button);
                // Visibility is set in both branches because a reused header holder may still show
                // the button from a header that had a listener.
                if(listener != null) {
                    button.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            listener.clear();
                        }
                    });
                    button.setVisibility(View.VISIBLE);
                } else {
                    button.setVisibility(View.GONE);
                }
            }
        };
    }

    /**
     * Both callbacks receive the Game captured by the row, so the screen needs no position lookup.
     */
    public interface InvitationListener {
        public void accept(Game game);
        public void decline(Game game);
    }

    /**
     * Avatar and nickname are bound through ViewUtils from localPlayer and the game, the status
     * text comes from GameLocalizer, and the two image buttons report accept or decline for the
     * captured game.
     */
    public static ViewProvider createMultiplayerInvitationLocal(final User localPlayer, final Game game, final InvitationListener listener) {
        return new ViewProvider() {
            @Override
            public int getLayoutId() {
                return R.layout.list_item_game_multiplayer_invitation;
            }

            @Override
            public void bind(RecyclerView.ViewHolder holder, int position) {
                View view = holder.itemView;
                ViewUtils.bindAvatarView(localPlayer, view, R.id.avatarview, game);
                ViewUtils.bindNickname(localPlayer, view, R.id.opponent_name, game);
                TextView game_state_view = (TextView) view.findViewById(R.id.game_state);

                ImageButton accept_invitation_button = (ImageButton) view.findViewById(R.id.image_button_accept_invitation);
                ImageButton refuse_invitation_button = (ImageButton) view.findViewById(R.id.image_button_refuse_invitation);

                // The status string is computed at bind time, so it reflects the game object as it
                // is when the row is bound.
                String game_state_text = GameLocalizer.getGameStatus(view.getContext(), localPlayer, game);
                game_state_view.setText(game_state_text);

                accept_invitation_button.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        listener.accept(game);
                    }
                });

                refuse_invitation_button.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        listener.decline(game);
                    }
                });
            }
        };
    }

    public interface LeaveGameListener {
        public void leave(Game game);
    }

    /**
     * Uses the same layout as createMultiplayerPlaying, including the time-left countdown. It sets
     * only a long press to leave, and clears the tap a reused holder may carry, so tapping the row
     * does nothing here.
     */
    public static ViewProvider createMultiplayerInvitationRemote(final User localPlayer, final Game game, final LeaveGameListener listener) {
        return new ViewProvider() {
            @Override
            public int getLayoutId() {
                return R.layout.list_item_game_multiplayer_playing;
            }

            @Override
            public void bind(RecyclerView.ViewHolder holder, int position) {
                View view = holder.itemView;
                ViewUtils.bindAvatarView(localPlayer, view, R.id.avatarview, game);
                ViewUtils.bindNickname(localPlayer, view, R.id.opponent_name, game);
                TextView game_state_view = (TextView) view.findViewById(R.id.game_state);
                TextView time_left_view = (TextView) view.findViewById(R.id.time_left);

                // ViewUtils.updateTimeLeft writes the countdown for game.expire_time into the
                // time_left view of the shared playing layout.
                ViewUtils.updateTimeLeft(time_left_view, game.expire_time);

                String game_state_text = GameLocalizer.getGameStatus(view.getContext(), localPlayer, game);
                game_state_view.setText(game_state_text);

                view.setOnClickListener(null);
                view.setOnLongClickListener(new View.OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View view) {
                        listener.leave(game);
                        // Returning true marks the long press as consumed, so the row does not
                        // also fire a click after it.
                        return true;
                    }
                });
            }
        };
    }

    public interface ViewGameListener {
        public void view(Game game);
    }

    public interface ActiveGameListener extends LeaveGameListener, ViewGameListener {
        // just a combination for convenience and a cleaner code.
    }

    /**
     * Shares its layout with createMultiplayerInvitationRemote, so it sets both the tap (view) and
     * the long press (leave) on every bind, replacing whatever a reused holder carried.
     */
    public static ViewProvider createMultiplayerPlaying(final User localPlayer, final Game game, final ActiveGameListener listener) {
        return new ViewProvider() {
            @Override
            public int getLayoutId() {
                return R.layout.list_item_game_multiplayer_playing;
            }

            @Override
            public void bind(RecyclerView.ViewHolder holder, int position) {
                View view = holder.itemView;
                ViewUtils.bindAvatarView(localPlayer, view, R.id.avatarview, game);
                ViewUtils.bindNickname(localPlayer, view, R.id.opponent_name, game);
                TextView game_state_view = (TextView) view.findViewById(R.id.game_state);
                TextView time_left_view = (TextView) view.findViewById(R.id.time_left);

                ViewUtils.updateTimeLeft(time_left_view, game.expire_time);
                String game_state_text = GameLocalizer.getGameStatus(view.getContext(), localPlayer, game);
                game_state_view.setText(game_state_text);

                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        listener.view(game);
                    }
                });
                // A long press leaves the game, while a plain tap (above) only views it; both
                // receive the same captured Game.
                view.setOnLongClickListener(new View.OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View view) {
                        listener.leave(game);
                        return true;
                    }
                });
            }
        };
    }

    /**
     * The finished layout has no countdown, so only avatar, nickname and status are bound, and a
     * tap views the game.
     */
    public static ViewProvider createMultiplayerFinished(final User localPlayer, final Game game, final ViewGameListener listener) {
        return new ViewProvider() {
            @Override
            public int getLayoutId() {
                return R.layout.list_item_game_multiplayer_finished;
            }

            @Override
            public void bind(RecyclerView.ViewHolder holder, int position) {
                View view = holder.itemView;
                ViewUtils.bindAvatarView(localPlayer, view, R.id.avatarview, game);
                ViewUtils.bindNickname(localPlayer, view, R.id.opponent_name, game);

                TextView game_state_view = (TextView) view.findViewById(R.id.game_state);
                String game_state_text = GameLocalizer.getGameStatus(view.getContext(), localPlayer, game);
                game_state_view.setText(game_state_text);

                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        listener.view(game);
                    }
                });
            }
        };
    }


    /**
     * The status is computed from game.player_a's point of view, since there is no separate local
     * player argument, and the score shown is score_a.
     */
    public static ViewProvider createSinglePlayer(final Game game, final ActiveGameListener listener) {
        return new ViewProvider() {
            @Override
            public int getLayoutId() {
                return R.layout.list_item_game_singleplayer;
            }

            @Override
            public void bind(RecyclerView.ViewHolder holder, int position) {
                View view = holder.itemView;
                TextView title_view = (TextView) view.findViewById(R.id.title);
                TextView subtitle_view = (TextView) view.findViewById(R.id.subtitle);
                TextView score_view = (TextView) view.findViewById(R.id.score_text);

                // The title is a fixed string resource, the same for every single-player row.
                title_view.setText(view.getContext().getString(R.string.title_singleplayer_game));
                String status = GameLocalizer.getGameStatus(view.getContext(), game.player_a, game);
                subtitle_view.setText(status);

                // Integer.toString is needed because TextView.setText(int) would treat the number
                // as a string resource id.
                score_view.setText(Integer.toString(game.score_a));

                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        listener.view(game);
                    }
                });

                // Calling equals on the PLAYING constant keeps a null game.state safe: it simply
                // takes the else branch. Only a game still in play can be left with a long press.
                if (Game.State.PLAYING.equals(game.state)) {
                    view.setOnLongClickListener(new View.OnLongClickListener() {
                        @Override
                        public boolean onLongClick(View view) {
                            listener.leave(game);
                            return true;
                        }
                    });
                } else {
                    // A reused holder may still carry the long press of a playing game.
                    view.setOnLongClickListener(null);
                }
            }
        };
    }

    public interface ViewTournamentListener {
        public void view(Tournament tournament);
    }

    /**
     * The state text is localized for localPlayer; the countdown is shown only while the current
     * round is being played.
     */
    public static ViewProvider createTournament(final User localPlayer, final Tournament tournament, final ViewTournamentListener listener) {
        return new ViewProvider() {
            @Override
            public int getLayoutId() {
                return R.layout.list_item_tournament;
            }

            @Override
            public void bind(RecyclerView.ViewHolder holder, int position) {
                Context context = holder.itemView.getContext();
                TextView state_textview = (TextView) holder.itemView.findViewById(R.id.tournament_state_textview);
                TextView time_left_textview = (TextView) holder.itemView.findViewById(R.id.time_left_textview);

                state_textview.setText(TournamentLocalization.getTournamentStateText(context, tournament, localPlayer));

                // All three checks must pass: a current round, an expire_time on it, and PLAYING
                // state. For example, a finished round hides the countdown. INVISIBLE keeps the
                // view's space so the row layout does not shift.
                if (tournament.currentround != null && tournament.currentround.expire_time != null && Game.State.PLAYING.equals(tournament.currentround.state)) {
                    ViewUtils.updateTimeLeft(time_left_textview, tournament.currentround.expire_time);
                    time_left_textview.setVisibility(View.VISIBLE);
                } else {
                    time_left_textview.setVisibility(View.INVISIBLE);
                }

                // Tapping anywhere on the row passes the captured tournament to the listener.
                holder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        listener.view(tournament);
                    }
                });
            }
        };
    }
}
