/*
 * Wraps an EditText and turns a keyboard search or Enter action into a text query passed to a
 * Listener.
 */
package nl.evvevex.psw.views;

import android.annotation.TargetApi;
import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import nl.evvevex.psw.R;

import org.androidannotations.annotations.EViewGroup;
import org.androidannotations.annotations.ViewById;

/**
 * Custom search view with built in callbacks.
 */
@EViewGroup(R.layout.view_custom_search)
public class CustomSearchView extends LinearLayout {

    @ViewById(R.id.editText)
    protected EditText mEditText;

    public CustomSearchView(Context context) {
        super(context);
    }

    public CustomSearchView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @TargetApi(11)
    public CustomSearchView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public EditText getEditText() {
        return mEditText;
    }

    /**
     * Needs mEditText to be bound already; each call replaces the previous editor action listener,
     * so only the latest Listener receives queries.
     */
    public void setListener(final Listener listener) {
        mEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(final TextView v, final int actionId, final KeyEvent event) {
                // A null event comes from a soft keyboard action. A key event counts only on
                // ACTION_DOWN, so a hardware Enter reports once and not again on key up. IME_NULL
                // covers Enter without a specific action.
                if ((event == null || event.getAction() == KeyEvent.ACTION_DOWN) &&
                        (actionId == EditorInfo.IME_ACTION_SEARCH || actionId == EditorInfo.IME_NULL)) {
                    if(v.getText() != null) listener.onSearchQuery(v.getText().toString());
                    // Returning true consumes the action; any other action returns false and keeps
                    // its default handling.
                    return true;
                }
                return false;
            }
        });
    }

    public interface Listener {

        /**
         * Called when the user submits a search from the keyboard.
         *
         * @param query The query
         */
        void onSearchQuery(final String query);

    }

}
