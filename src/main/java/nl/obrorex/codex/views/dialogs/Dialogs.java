/*
 * Static helpers that build, or build and immediately show, a platform AlertDialog with a message,
 * an optional title and a single OK button. The resource-id overloads resolve their strings
 * through the Context and delegate to the String versions.
 */
package nl.obrorex.codex.views.dialogs;

import android.app.AlertDialog;
import android.content.Context;

import nl.obrorex.codex.R;

@Deprecated
public final class Dialogs {

    private Dialogs() {}

    public static AlertDialog.Builder create(final Context context, final String text) {
        // The null listener means the OK button just dismisses the dialog.
        return new AlertDialog.Builder(context).setMessage(text).setPositiveButton(R.string.button_ok, null);
    }

    public static AlertDialog.Builder create(final Context context, final int id) {
        return create(context, context.getString(id));
    }

    public static AlertDialog.Builder create(final Context context, final String title, final String text) {
        return create(context, text).setTitle(title);
    }

    public static AlertDialog.Builder create(final Context context, final int title, final int text) {
        return create(context, context.getString(title), context.getString(text));
    }

    public static void show(final Context context, final String text) {
        // Shows at once on the calling thread, which therefore has to be the UI thread, and no
        // result is reported back.
        create(context, text).show();
    }

    public static void show(final Context context, final int id) {
        create(context, context.getString(id)).show();
    }

    public static void show(final Context context, final int title, final int text) {
        create(context, context.getString(title), context.getString(text)).show();
    }

    public static void show(final Context context, final String title, final String text) {
        create(context, title, text).show();
    }
}
