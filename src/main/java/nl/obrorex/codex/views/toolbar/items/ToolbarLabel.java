/*
 * Inflates a label layout and keeps its TextView so the text and colour can still be changed after
 * the label is on the toolbar. The resource-id constructor resolves the string and delegates to
 * the text constructor.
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
public class ToolbarLabel implements ToolbarItem
{
    private final View mView;
    private final TextView mTextView;

    public ToolbarLabel(Context context, String text)
    {
        mView = LayoutInflater.from(context).inflate(R.layout.view_toolbar_label, null);
        // A null root drops the XML layout parameters, so here the width wraps the text and the
        // height fills the toolbar.
        mView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT));

        mTextView = (TextView) mView.findViewById(R.id.label);
        mTextView.setText(text);
        setText(text);
    }

    public ToolbarLabel(Context context, int textResourceId)
    {
        this(context, context.getString(textResourceId));
    }

    /**
     * Takes a string resource id that TextView resolves itself, unlike the String overload.
     */
    public void setText(final int resourceId)
    {
        mTextView.setText(resourceId);
    }

    public void setText(final String label)
    {
        mTextView.setText(label);
    }

    public void setTextColor(int color)
    {
        mTextView.setTextColor(color);
    }

    @Override
    public View getView()
    {
        return mView;
    }
}
