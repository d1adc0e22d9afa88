/*
 * Builds a horizontal bar of pluggable items: each constructor inflates the toolbar layout into
 * this LinearLayout and keeps its inner container, and an ordered list of ToolbarItem objects
 * decides which views that container holds. addItem appends one view directly, while setItems and
 * clearItems replace the list and then rebuild the container from it, so after those calls the
 * container mirrors the list in order.
 */
package nl.obrorex.codex.views.toolbar;

import android.annotation.TargetApi;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;

import nl.obrorex.codex.R;

@Deprecated
public class Toolbar extends LinearLayout
{
    /**
     * Parent of the item views, looked up inside the inflated layout, so that layout must hold a
     * LinearLayout with this id.
     */
    private final LinearLayout mItemContainer;
    private final List<ToolbarItem> mItems;

    public Toolbar(Context context)
    {
        super(context);
        mItems = new ArrayList<ToolbarItem>();

        // Inflating with this as root attaches the layout to the toolbar and returns the toolbar
        // itself, so the lookup below searches the attached children.
        View view = LayoutInflater.from(context).inflate(R.layout.view_toolbar, this);
        mItemContainer = (LinearLayout) view.findViewById(R.id.item_container);
    }

    public Toolbar(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        mItems = new ArrayList<ToolbarItem>();

        View view = LayoutInflater.from(context).inflate(R.layout.view_toolbar, this);
        mItemContainer = (LinearLayout) view.findViewById(R.id.item_container);
    }

    @TargetApi(11)
    public Toolbar(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);
        mItems = new ArrayList<ToolbarItem>();

        View view = LayoutInflater.from(context).inflate(R.layout.view_toolbar, this);
        mItemContainer = (LinearLayout) view.findViewById(R.id.item_container);
    }

    public void addItem(ToolbarItem item)
    {
        mItems.add(item);
        mItemContainer.addView(item.getView());
    }

    /**
     * Returns the live list; changing it directly does not touch the container until setItems or
     * clearItems rebuilds it.
     */
    public List<ToolbarItem> getItems()
    {
        return mItems;
    }

    public void setItems(Collection<? extends ToolbarItem> items)
    {
        mItems.clear();
        mItems.addAll(items);
        rebuildItemViews();
    }

    public void setItems(ToolbarItem... items)
    {
        setItems(Arrays.asList(items));
    }

    public void clearItems()
    {
        mItems.clear();
        rebuildItemViews();
    }

    /**
     * Emptying the container first lets the loop re-add views in list order; an item listed twice,
     * or whose view already has another parent, fails in addView because a view can have only one
     * parent.
     */
    private void rebuildItemViews()
    {
        mItemContainer.removeAllViews();
        for (ToolbarItem item : mItems) {
            mItemContainer.addView(item.getView());
        }
    }
}
