/*
 * Contract for anything the toolbar can show: each item supplies one view.
 */
package nl.obrorex.codex.views.toolbar;

import android.view.View;

@Deprecated
public interface ToolbarItem
{
    View getView();
}
