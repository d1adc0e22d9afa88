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
        // Weight 1 takes the free width of the toolbar's LinearLayout item container; the height of
        // 0 keeps the spacer from taking height of its own, so the toolbar is as tall as its buttons.
        mView.setLayoutParams(new LinearLayout.LayoutParams(0, 0, 1f));
    }

    @Override
    public View getView()
    {
        return mView;
    }
}
