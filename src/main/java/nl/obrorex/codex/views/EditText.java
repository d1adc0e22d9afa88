/*
 * EditText subclass whose attribute-taking constructors hand the view and its XML attributes to
 * TextViewUtils.initFont once the platform constructor has applied them.
 */
package nl.obrorex.codex.views;

import android.content.Context;
import android.util.AttributeSet;

import nl.obrorex.codex.utils.TextViewUtils;

@Deprecated
public class EditText extends android.widget.EditText {

    @Deprecated
    public EditText(final Context context) {
        // Built from code without attributes, so initFont is not called.
        super(context);
    }

    @Deprecated
    public EditText(final Context context, final AttributeSet attrs) {
        super(context, attrs);
        TextViewUtils.initFont(this, attrs);
    }

    @Deprecated
    public EditText(final Context context, final AttributeSet attrs, final int defStyle) {
        super(context, attrs, defStyle);
        TextViewUtils.initFont(this, attrs);
    }
}
