package nl.obrorex.codex.listeners;

import android.view.KeyEvent;
import android.widget.TextView;

/**
 * Builds an OnEditorActionListener for a TextView and installs it on build().
 */
public class OnEditorActionListenerBuilder {
    private final TextView mTextView;
    private boolean mReturnKeyAction = false;

    public OnEditorActionListenerBuilder(TextView textView) {
        mTextView = textView;
    }

    /**
     * The action runs for the keyboard's action button (done, go, ...) and for the enter key.
     */
    public OnEditorActionListenerBuilder addReturnKeyAction() {
        mReturnKeyAction = true;
        return this;
    }

    public TextView.OnEditorActionListener build(final Runnable action) {
        final TextView.OnEditorActionListener listener = new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView view, int actionId, KeyEvent event) {
                // A null event is an IME action; otherwise only the enter key is handled.
                final boolean is_enter_key = event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER;
                if (!mReturnKeyAction || (event != null && !is_enter_key)) {
                    return false;
                }
                // The enter key sends a down and an up event: both are consumed, the action runs once.
                if (event == null || event.getAction() == KeyEvent.ACTION_DOWN) {
                    action.run();
                }
                return true;
            }
        };
        mTextView.setOnEditorActionListener(listener);
        return listener;
    }
}
