package nl.obrorex.codex.views.dialogs;

import android.content.Context;
import android.content.Intent;
import android.support.annotation.StringRes;

import nl.obrorex.codex.R;

/**
 * Shares a text through the apps the user picks from the system chooser.
 */
public final class SocialMediaDialogs {
    private SocialMediaDialogs() {}

    public static void show(Context context, @StringRes int title, @StringRes int message) {
        show(context, context.getString(title), context.getString(message));
    }

    /**
     * The title is sent as subject, the message as text.
     */
    public static void show(Context context, String title, String message) {
        final Intent intent = new Intent(Intent.ACTION_SEND)
                .setType("text/plain")
                .putExtra(Intent.EXTRA_SUBJECT, title)
                .putExtra(Intent.EXTRA_TEXT, message);
        context.startActivity(Intent.createChooser(intent, context.getString(R.string.codex_share_chooser_title)));
    }
}
