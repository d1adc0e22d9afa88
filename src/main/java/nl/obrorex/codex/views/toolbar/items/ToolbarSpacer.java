package nl.obrorex.codex.views.toolbar.items;

import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;

import nl.obrorex.codex.views.toolbar.ToolbarItem;

/**
 * Empty item that takes up the free width of the toolbar, pushing the items after it to the end.
 */
@Deprecated
public class ToolbarSpacer implements ToolbarItem
{
    private final View mView;

    public ToolbarSpacer(Context context)
    {
        mView = new View(context);
        // Zero width with weight 1 in the toolbar's LinearLayout item container.
        mView.setLayoutParams(new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, 1f));
    }

    @Override
    public View getView()
    {
        return mView;
    }
}
