/*
 * Row view for a settings list that can act as a plain button, a labelled switch or a labelled
 * seek bar. Text and mode may come from the constructor; they are stored until the child views are
 * bound, when initialize applies them. After that, setText and setMode update the children
 * directly. The getters hand out the child controls so callers can attach listeners and read
 * values.
 */
package nl.evvevex.psw.views;

import android.content.Context;
import android.support.v7.widget.SwitchCompat;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import nl.evvevex.psw.R;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EViewGroup;
import org.androidannotations.annotations.ViewById;

@EViewGroup(R.layout.list_item_setting)
public class SettingItemView extends FrameLayout {
    /**
     * Each mode shows its own controls and hides the rest: BUTTON shows only the button, while the
     * other two show the label plus the switch or the seek bar.
     */
    public enum Mode { BUTTON, TOGGLE_BUTTON, SEEK_BAR }

    @ViewById(R.id.button) protected Button mButton;
    @ViewById(R.id.text) protected TextView mTextView;
    @ViewById(R.id.seek_bar) protected SeekBar mSeekBar;
    @ViewById(R.id.switchcompat) protected SwitchCompat mSwitch;

    /**
     * Pending or current text and mode; initialize reads them, so constructor values must be in
     * place before the views are bound.
     */
    protected String mText;
    protected Mode mMode;

    public SettingItemView(Context context) {
        super(context);
    }

    public SettingItemView(Context context, String text, Mode mode) {
        super(context);
        mText = text;
        mMode = mode;
    }

    public SettingItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SettingItemView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * Applies the text and mode given to the constructor once the child views exist. Before that
     * point, setText and setMode would dereference null fields. A view built without a mode keeps
     * its layout as it is.
     */
    @AfterViews
    protected void initialize() {
        setText(mText);
        if (mMode != null) {
            setMode(mMode);
        }
    }

    /**
     * Writes to both the button and the label, so the text is right whichever of them the mode
     * makes visible.
     */
    public void setText(String text) {
        mText = text;
        mButton.setText(mText);
        mTextView.setText(mText);
    }

    public void setMode(Mode mode) {
        mMode = mode;
        // mode must not be null, since a switch on a null enum throws NullPointerException; that
        // is why initialize checks it first.
        switch (mMode) {
            case BUTTON:
                mButton.setVisibility(View.VISIBLE);
                mTextView.setVisibility(View.GONE);
                mSwitch.setVisibility(View.GONE);
                mSeekBar.setVisibility(View.GONE);
                break;
            case TOGGLE_BUTTON:
                mButton.setVisibility(View.GONE);
                mTextView.setVisibility(View.VISIBLE);
                mSwitch.setVisibility(View.VISIBLE);
                mSeekBar.setVisibility(View.GONE);
                break;
            case SEEK_BAR:
                mButton.setVisibility(View.GONE);
                mTextView.setVisibility(View.VISIBLE);
                mSwitch.setVisibility(View.GONE);
                mSeekBar.setVisibility(View.VISIBLE);
                break;
        }
    }

    /**
     * Returns null until the views are bound, like the other two getters.
     */
    public SeekBar getSeekBar() {
        return mSeekBar;
    }

    public SwitchCompat getSwitch() {
        return mSwitch;
    }

    public Button getButton() {
        return mButton;
    }

}
