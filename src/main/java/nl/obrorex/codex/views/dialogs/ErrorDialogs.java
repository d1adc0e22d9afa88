/*
 * Builds DialogTask dialogs titled with R.string.error_title and carrying only an OK button, from
 * a message, a failure text, a Throwable, or a failure text with a Throwable. The show overloads
 * display them and return the DialogTask task. With no negative button set, that task completes
 * with the dialog when OK is pressed, is cancelled when the dialog is cancelled, and faults only
 * if showing fails.
 */
package nl.obrorex.codex.views.dialogs;

import android.content.Context;
import android.content.DialogInterface;

import bolts.Task;

import nl.obrorex.codex.R;

public class ErrorDialogs {
    public static DialogTask.Builder createDialog(final Context context, int message_id) {
        return DialogTask.builder(context, R.string.error_title, message_id)
            .setPositiveButton(R.string.button_ok);
    }

    public static DialogTask.Builder createDialog(final Context context, String message) {
        return DialogTask.builder(context, context.getString(R.string.error_title), message)
            .setPositiveButton(R.string.button_ok);
    }

    public static DialogTask.Builder createDialog(final Context context, final String failure, final Throwable caught) {
        // The localized message falls back to the exception's simple class name, so a
        // NullPointerException without a message shows as NullPointerException.
        String throwable_message = caught.getLocalizedMessage();
        if(throwable_message == null)
            throwable_message = caught.getClass().getSimpleName();
        // Failure text and cause are joined by a colon and a newline, so "Upload failed" with
        // cause "timeout" shows "Upload failed:" with "timeout" on the next line.
        final String message = failure + ":\n" + throwable_message;
        return DialogTask.builder(context, context.getString(R.string.error_title), message)
            .setPositiveButton(R.string.button_ok);
    }

    public static DialogTask.Builder createDialog(final Context context, final int failure, final Throwable caught) {
        return ErrorDialogs.createDialog(context, context.getString(failure), caught);
    }

    public static DialogTask.Builder createDialog(final Context context, final Throwable caught) {
        String message = caught.getLocalizedMessage();
        if(message == null)
            message = caught.getClass().getSimpleName();
        return DialogTask.builder(context, context.getString(R.string.error_title), message)
            .setPositiveButton(R.string.button_ok);
    }

    public static Task<DialogInterface> show(final Context context, final int message) {
        return createDialog(context, message).show();
    }

    public static Task<DialogInterface> show(final Context context, final String message) {
        return createDialog(context, message).show();
    }

    public static Task<DialogInterface> show(final Context context, final int failure, final Throwable caught) {
        // The id is resolved first, so this goes through the String overload and its message
        // formatting.
        return ErrorDialogs.show(context, context.getString(failure), caught);
    }

    public static Task<DialogInterface> show(final Context context, final String failure, final Throwable caught) {
        return createDialog(context, failure, caught).show();
    }

    public static Task<DialogInterface> show(final Context context, final Throwable caught) {
        return createDialog(context, caught).show();
    }
}
