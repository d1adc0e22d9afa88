/*
 * Static helpers that fill row views for a game: the opponent's avatar and nickname, the time left
 * before expiry, and images loaded from a URL. The game helpers compare the local player's id with
 * player_a's id and take the other player. The image helpers wrap the UrlImageViewHelper callback
 * in a Bolts Task so callers can chain on the load result.
 */
package nl.evvevex.psw.views;

import android.graphics.Bitmap;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import bolts.Task;

import com.koushikdutta.urlimageviewhelper.UrlImageViewCallback;
import com.koushikdutta.urlimageviewhelper.UrlImageViewHelper;

import java.util.Date;

import nl.evvevex.psw.R;
import nl.evvevex.psw.data.sqlite.models.User;
import nl.evvevex.psw.data.sqlite.models.game.Game;
import nl.evvevex.psw.utils.localization.DateLocalizer;

public class ViewUtils {

    public static void bindAvatarView(User localPlayer, View view, int viewId, Game game) {
        AvatarView avatar_view = (AvatarView) view.findViewById(viewId);
        avatar_view.update(localPlayer.id == game.player_a.id ?
                game.player_b : game.player_a);
    }

    public static void bindNickname(User localPlayer, View view, int viewId, Game game) {
        TextView opponent_text_view = (TextView) view.findViewById(viewId);
        // If the local player is player_a the opponent is player_b, and otherwise player_a; a null
        // opponent shows the placeholder string instead of a nickname.
        User opponent = localPlayer.id == game.player_a.id ?
                game.player_b : game.player_a;
        boolean has_opponent = opponent != null;
        opponent_text_view.setText(has_opponent ? opponent.nickname :
                view.getContext().getString(R.string.random_player_name_placeholder));
    }

    public static void updateTimeLeft(TextView textView, int expireTime) {
        // Both times are whole seconds since the epoch: with expireTime 90 seconds ahead the label
        // gets DateLocalizer's text for 90, and once it has passed the label is cleared.
        long now = (new Date()).getTime() / 1000;
        int seconds_to_expire = expireTime - (int) now;
        textView.setText(seconds_to_expire > 0 ?
                DateLocalizer.getTimeLeft(textView.getContext(), seconds_to_expire) : "");
    }

    public static Task<Bitmap> setUrlDrawable(final ImageView imageView, String url) {
        // The source is completed only from the callback, with the bitmap on success or an error
        // when it is null, so the task finishes when onLoaded runs.
        final Task<Bitmap>.TaskCompletionSource tcs = Task.create();
        UrlImageViewHelper.setUrlDrawable(imageView, url, new UrlImageViewCallback() {

            @Override
            public void onLoaded(ImageView imageView, Bitmap loadedBitmap, String url, boolean loadedFromCache) {
                if (loadedBitmap != null) {
                    tcs.setResult(loadedBitmap);
                } else {
                    tcs.setError(new Exception("Bitmap failed to load"));
                }
            }
        });
        return tcs.getTask();
    }

    public static Task<Bitmap> setUrlDrawable(final ImageView imageView, String url, final int fallbackResourceId) {
        final Task<Bitmap>.TaskCompletionSource tcs = Task.create();
        UrlImageViewHelper.setUrlDrawable(imageView, url, new UrlImageViewCallback() {

            @Override
            public void onLoaded(ImageView imageView, Bitmap loadedBitmap, String url, boolean loadedFromCache) {
                if (loadedBitmap != null) {
                    tcs.setResult(loadedBitmap);
                } else {
                    // The fallback image is set before the task fails, so the view shows it even
                    // if nothing handles the error.
                    imageView.setImageResource(fallbackResourceId);
                    tcs.setError(new Exception("Bitmap failed to load"));
                }
            }
        });
        return tcs.getTask();
    }
}
