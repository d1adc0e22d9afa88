/*
 * Button subclass whose attribute-taking constructors hand the view and its XML attributes to
 * TextViewUtils.initFont after the platform constructor has run.
 */
package nl.obrorex.codex.views;

import android.content.Context;
import android.util.AttributeSet;

import nl.obrorex.codex.utils.TextViewUtils;

@Deprecated
public class Button extends android.widget.Button {

    @Deprecated
    public Button(final Context context) {
        // No AttributeSet exists here, so initFont is skipped and the platform defaults stay.
        super(context);
    }

    @Deprecated
    public Button(final Context context, final AttributeSet attrs) {
        super(context, attrs);
        TextViewUtils.initFont(this, attrs);
    }

    @Deprecated
    public Button(final Context context, final AttributeSet attrs, final int defStyle) {
        super(context, attrs, defStyle);
        TextViewUtils.initFont(this, attrs);
    }
}
