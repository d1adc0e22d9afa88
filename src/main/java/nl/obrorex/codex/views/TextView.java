/*
 * TextView subclass whose attribute-taking constructors hand the view and its XML attributes to
 * TextViewUtils.initAll, where Button and EditText call initFont instead.
 */
package nl.obrorex.codex.views;

import android.content.Context;
import android.util.AttributeSet;

import nl.obrorex.codex.utils.TextViewUtils;

@Deprecated
public class TextView extends android.widget.TextView {

    @Deprecated
    public TextView(final Context context) {
        // No attributes are available here, so initAll is not called.
        super(context);
    }

    @Deprecated
    public TextView(final Context context, final AttributeSet attrs) {
        super(context, attrs);
        TextViewUtils.initAll(this, attrs);
    }

    @Deprecated
    public TextView(final Context context, final AttributeSet attrs, final int defStyle) {
        super(context, attrs, defStyle);
        TextViewUtils.initAll(this, attrs);
    }
}
