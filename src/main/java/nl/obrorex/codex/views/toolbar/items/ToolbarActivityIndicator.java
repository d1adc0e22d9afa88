/*
 * Wraps a ProgressBar in its default style as a toolbar item so the toolbar can show ongoing
 * activity; getView returns the same bar instance on every call.
 */
package nl.obrorex.codex.views.toolbar.items;

import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import nl.obrorex.codex.views.toolbar.ToolbarItem;

@Deprecated
public class ToolbarActivityIndicator implements ToolbarItem
{
    private final ProgressBar mProgressBar;

    public ToolbarActivityIndicator(Context context)
    {
        mProgressBar = new ProgressBar(context);
        // LinearLayout params match the toolbar's container type and size the bar to its content.
        mProgressBar.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
    }

    @Override
    public View getView()
    {
        return mProgressBar;
    }
}
