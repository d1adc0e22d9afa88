/*
 * RecyclerView decoration that gives every item the same pixel offset on each side selected by a
 * bit mask.
 */
package nl.obrorex.codex.views;

import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

public class MarginItemDecoration extends RecyclerView.ItemDecoration {

    /**
     * Bit flags meant to be ORed together; for example MARGIN_LEFT | MARGIN_RIGHT is 12 and
     * selects only the two horizontal sides.
     */
    public static final int MARGIN_TOP   = 1;
    public static final int MARGIN_BOTTOM = 2;
    public static final int MARGIN_LEFT  = 4;
    public static final int MARGIN_RIGHT = 8;

    private final int mMarginPixels;
    private final int mMarginOptions;

    public MarginItemDecoration(int marginPixels, int marginOption) {
        mMarginPixels = marginPixels;
        mMarginOptions = marginOption;
    }

    @Override
    public void getItemOffsets(Rect out, View view, RecyclerView parent, RecyclerView.State state) {
        // Each side is tested on its own bit, and unselected sides keep whatever value the Rect
        // arrived with.
        if((mMarginOptions & MARGIN_LEFT) != 0)
            out.left = mMarginPixels;
        if((mMarginOptions & MARGIN_RIGHT) != 0)
            out.right = mMarginPixels;
        if((mMarginOptions & MARGIN_TOP) != 0)
            out.top = mMarginPixels;
        if((mMarginOptions & MARGIN_BOTTOM) != 0)
            out.bottom = mMarginPixels;
    }
}
