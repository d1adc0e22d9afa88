/*
 * Builds AlertDialogs whose user outcome is delivered as a Bolts Task. Each Builder wraps an
 * AlertDialog.Builder plus one TaskCompletionSource: the positive button completes the task with
 * the dialog, the negative button faults it, and cancelling cancels it. show() displays the dialog
 * on the UI thread and returns the task at once. The Continuation factories let a dialog be shown
 * as a step of an existing task chain, and the static builder methods only preset the title and
 * message.
 */
package nl.obrorex.codex.views.dialogs;

import android.content.Context;
import android.content.DialogInterface;
import android.support.annotation.Nullable;
import android.support.v7.app.AlertDialog;
import android.view.View;

import bolts.Continuation;
import bolts.Task;

import java.util.concurrent.Callable;

@Deprecated
public class DialogTask {

    @Deprecated
    public static final class Builder {
        private final AlertDialog.Builder mBuilder;
        /**
         * One completion source per Builder, so every show() on the same Builder returns the same
         * task. Only the first outcome is kept, because every completion goes through a trySet
         * call.
         */
        private final Task<DialogInterface>.TaskCompletionSource mTcs = Task.create();

        @Deprecated
        private Builder(final Context context) {
            mBuilder = new AlertDialog.Builder(context);
            // Registered before any dialog exists; AlertDialog.Builder hands it to the dialog it
            // creates, so cancelling that dialog ends the task as cancelled.
            mBuilder.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    mTcs.trySetCancelled();
                }
            });
        }

        @Deprecated
        public Builder setTitle(int titleId) {
            mBuilder.setTitle(titleId);
            return this;
        }

        @Deprecated
        public Builder setTitle(CharSequence title) {
            mBuilder.setTitle(title);
            return this;
        }

        @Deprecated
        public Builder setMessage(int messageId) {
            mBuilder.setMessage(messageId);
            return this;
        }

        @Deprecated
        public Builder setMessage(CharSequence message) {
            mBuilder.setMessage(message);
            return this;
        }

        @Deprecated
        public Builder setView(int layoutResId) {
            mBuilder.setView(layoutResId);
            return this;
        }

        @Deprecated
        public Builder setView(View view) {
            mBuilder.setView(view);
            return this;
        }

        @Deprecated
        public Builder setView(View view, int viewSpacingLeft, int viewSpacingTop, int viewSpacingRight, int viewSpacingBottom) {
            mBuilder.setView(view, viewSpacingLeft, viewSpacingTop, viewSpacingRight, viewSpacingBottom);
            return this;
        }

        @Deprecated
        public Builder setPositiveButton(int textId, @Nullable final DialogInterface.OnClickListener listener) {
            mBuilder.setPositiveButton(textId, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // The task is completed first, and the caller's listener runs afterwards.
                    mTcs.trySetResult(dialog);
                    if(listener != null)
                        listener.onClick(dialog, which);
                }
            });
            return this;
        }

        @Deprecated
        public Builder setPositiveButton(int textId) {
            return setPositiveButton(textId, null);
        }

        @Deprecated
        public Builder setNegativeButton(int textId, @Nullable final DialogInterface.OnClickListener listener) {
            mBuilder.setNegativeButton(textId, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // A negative click faults the task rather than cancelling it, so onSuccess
                    // continuations are skipped and error handlers receive this exception.
                    mTcs.trySetError(new Exception("negative button clicked"));
                    if(listener != null)
                        listener.onClick(dialog, which);
                }
            });
            return this;
        }

        @Deprecated
        public Builder setNegativeButton(int textId) {
            return setNegativeButton(textId, null);
        }

        @Deprecated
        public Builder setCancelable(boolean cancelable) {
            // Passing false stops cancel gestures, which leaves the buttons as the only way for
            // the user to complete the task.
            mBuilder.setCancelable(cancelable);
            return this;
        }

        @Deprecated
        public Task<DialogInterface> show() {
            // mBuilder.show() has to run on the main thread, so it is posted there. The returned
            // task completes later, when the user acts, not when the dialog appears.
            Task.call(new Callable<Void>() {
                @Override
                public Void call() throws Exception {
                    // A dialog that cannot be shown faults the returned task.
                    try {
                        mBuilder.show();
                    } catch (RuntimeException e) {
                        mTcs.trySetError(e);
                    }
                    return null;
                }
            }, Task.UI_THREAD_EXECUTOR);
            return mTcs.getTask();
        }

        @Deprecated
        public <TTaskResult> Continuation<TTaskResult, Task<DialogInterface>> show(Context context, Task<TTaskResult> task) {
            // Both arguments are ignored, so the continuation shows the dialog whatever the
            // preceding task's outcome.
            return new Continuation<TTaskResult, Task<DialogInterface>>() {
                @Override
                public Task<DialogInterface> then(Task<TTaskResult> task) throws Exception {
                    return show();
                }
            };
        }

        // Shows the dialog only when the preceding task's faulted state matches the given one
        @Deprecated
        public <TTaskResult> Continuation<TTaskResult, Task<DialogInterface>> show(final boolean faulted) {
            return new Continuation<TTaskResult, Task<DialogInterface>>() {
                @Override
                public Task<DialogInterface> then(Task<TTaskResult> task) throws Exception {
                    // On a mismatch no dialog appears, and the chain receives an already faulted
                    // task.
                    if(task.isFaulted() == faulted)
                        return show();
                    else
                        return Task.forError(new Exception("task succeeded, so no error dialog"));
                }
            };
        }

        @Deprecated
        public Continuation<?, Task<DialogInterface>> showSuccess() {
            // False means the dialog appears only after a preceding task that did not fault.
            return show(false);
        }

        @Deprecated
        public Continuation<?, Task<DialogInterface>> showFaulted() {
            return show(true);
        }
    }

    @Deprecated
    public static Builder builder(final Context context) {
        return new Builder(context);
    }

    @Deprecated
    public static Builder builder(final Context context, int titleId, int messageId) {
        // Convenience presets; buttons still have to be added, or the dialog can only end by being
        // cancelled.
        return new Builder(context)
            .setTitle(titleId)
            .setMessage(messageId);
    }

    @Deprecated
    public static Builder builder(final Context context, int messageId) {
        return new Builder(context)
            .setMessage(messageId);
    }

    @Deprecated
    public static Builder builder(final Context context, CharSequence message) {
        return new Builder(context)
            .setMessage(message);
    }

    @Deprecated
    public static Builder builder(final Context context, CharSequence title, CharSequence message) {
        return new Builder(context)
            .setTitle(title)
            .setMessage(message);
    }
}
