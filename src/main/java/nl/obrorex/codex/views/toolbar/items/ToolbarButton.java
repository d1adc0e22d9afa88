/*
 * Inflates a button layout, puts the given text in its title and attaches the click listener to
 * the whole view, which the toolbar then shows. The resource-id constructor resolves the string
 * first and delegates to the text constructor.
 */
package nl.obrorex.codex.views.toolbar.items;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import nl.obrorex.codex.R;
import nl.obrorex.codex.views.toolbar.ToolbarItem;

@Deprecated
public class ToolbarButton implements ToolbarItem
{
    private final View mView;

    public ToolbarButton(Context context, String text, View.OnClickListener onClickListener)
    {
        // With a null root the layout's own root layout attributes are dropped, which is why
        // explicit params follow: width wraps the content, height fills the toolbar.
        mView = LayoutInflater.from(context).inflate(R.layout.view_toolbar_button, null);
        mView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT));
        mView.setOnClickListener(onClickListener);

        TextView title_view = (TextView) mView.findViewById(R.id.title);
        title_view.setText(text);
    }

    public ToolbarButton(Context context, int textResourceId, View.OnClickListener onClickListener)
    {
        this(context, context.getString(textResourceId), onClickListener);
    }

    @Override
    public View getView()
    {
        return mView;
    }
}
