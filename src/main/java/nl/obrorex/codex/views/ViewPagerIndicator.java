/*
 * Draws one filled circle per ViewPager page and paints the current page's dot with a separate
 * selected paint. setViewPager attaches the pager once, registers this view as its page-change
 * listener and asks for layout. onMeasure and onDraw then read the page count from the pager's
 * adapter, and they fall back to plain View behaviour while there is no pager or no page. Only a
 * page selection triggers a redraw.
 */
package nl.obrorex.codex.views;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;

import nl.obrorex.codex.R;
import nl.obrorex.codex.units.AndroidUnitConverter;

public class ViewPagerIndicator extends View implements ViewPager.OnPageChangeListener {
    private ViewPager mViewPager;
    private final Paint mNormalPaint = new Paint();
    private final Paint mSelectedPaint = new Paint();
    private final float mDotSize;
    private final float mSpacing;

    /**
     * Defaults in dips, used when codex_size or codex_spacing is absent; at density 2 they become
     * 14 and 20 pixels.
     */
    private static float DEFAULT_DOT_SIZE = 7.0f;
    private static float DEFAULT_SPACING = 10.0f;

    public ViewPagerIndicator(final Context context, final AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ViewPagerIndicator(final Context context, final AttributeSet attrs, final int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mNormalPaint.setAntiAlias(true);
        mNormalPaint.setStyle(Paint.Style.FILL);
        // Without a codex_color attribute, unselected dots are translucent white and the selected
        // dot is opaque white.
        mNormalPaint.setColor(0x80ffffff);
        mSelectedPaint.setAntiAlias(true);
        mSelectedPaint.setStyle(Paint.Style.FILL);
        mSelectedPaint.setColor(Color.WHITE);

        final TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.ViewPagerIndicator, defStyleAttr, 0);
        mDotSize = a.getDimension(R.styleable.ViewPagerIndicator_codex_size, AndroidUnitConverter.getPixelsFromDipsFloat(getContext(), DEFAULT_DOT_SIZE));
        mSpacing = a.getDimension(R.styleable.ViewPagerIndicator_codex_spacing, AndroidUnitConverter.getPixelsFromDipsFloat(getContext(), DEFAULT_SPACING));
        // A color state list gives unselected dots its default color and the current dot its
        // selected-state color; a plain color paints both alike.
        final ColorStateList csl = a.getColorStateList(R.styleable.ViewPagerIndicator_codex_color);
        if(csl != null) {
            mNormalPaint.setColor(csl.getColorForState(View.EMPTY_STATE_SET, 0));
            mSelectedPaint.setColor(csl.getColorForState(View.SELECTED_STATE_SET, 0));
        } else if(a.hasValue(R.styleable.ViewPagerIndicator_codex_color)) {
            final int color = a.getColor(R.styleable.ViewPagerIndicator_codex_color, 0);
            mNormalPaint.setColor(color);
            mSelectedPaint.setColor(color);
        }
        a.recycle();
    }

    public void setViewPager(final ViewPager view_pager) {
        // A second call throws, so the listener is registered at most once.
        if(mViewPager != null)
            throw new RuntimeException("ViewPager already set");
        mViewPager = view_pager;
        mViewPager.addOnPageChangeListener(this);
        // The measured width depends on the page count, so layout must run again.
        requestLayout();
    }

    @Override
    protected void onMeasure(final int widthMeasureSpec, final int heightMeasureSpec) {
        if(mViewPager == null) {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
            return;
        }

        // The pager needs an adapter by now, because its count is read without a check.
        final int dot_count = mViewPager.getAdapter().getCount();
        if(dot_count <= 0) {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
            return;
        }

        final int widthSpecMode = MeasureSpec.getMode(widthMeasureSpec);
        final int heightSpecMode = MeasureSpec.getMode(heightMeasureSpec);
        final int widthSpecSize = MeasureSpec.getSize(widthMeasureSpec);
        final int heightSpecSize = MeasureSpec.getSize(heightMeasureSpec);

        final int width;
        final int height;

        if(widthSpecMode == MeasureSpec.EXACTLY) {
            width = widthSpecSize;
        } else {
            // Natural width is the dots plus the gaps between them: 5 dots of 14 px with 20 px
            // spacing give 70 + 80 = 150 px.
            final int space_count = dot_count - 1;
            width = (int)Math.ceil((mDotSize * dot_count) + (mSpacing * space_count));
        }

        if(heightSpecMode == MeasureSpec.EXACTLY) {
            height = heightSpecSize;
        } else {
            height = (int)Math.ceil(mDotSize);
        }

        setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onDraw(final Canvas canvas) {
        super.onDraw(canvas);
        if(mViewPager == null)
            return;
        final int dot_count = mViewPager.getAdapter().getCount();
        if(dot_count <= 0)
            return;
        final int current_item = mViewPager.getCurrentItem();

        final int width = canvas.getWidth();
        final int height = canvas.getHeight();
        // A view shorter than the configured dot shrinks the dots to fit its height.
        final float dot_size = Math.min(mDotSize, height);
        // dots are spread evenly over the full width
        final float spacing = dot_count <= 1 ? (width - dot_size) : ((width - dot_size) / (dot_count - 1));

        // Drawing ignores mSpacing and derives the step from the real width. Width 150, dot 14 and
        // 5 dots give 136 / 4 = 34, so the centres fall at 7, 41, 75, 109 and 143 and the outer
        // dots touch both edges.
        float x = dot_size / 2;
        final float y = height / 2f;
        for(int i = 0 ; i < dot_count ; ++i) {
            canvas.drawCircle(x, y, dot_size/2, i == current_item ? mSelectedPaint : mNormalPaint);
            x += spacing;
        }
    }

    @Override public void onPageScrolled(final int position, final float positionOffset, final int positionOffsetPixels) {}
    /**
     * Redraws so the newly selected page's dot switches paint.
     */
    @Override public void onPageSelected(final int position) { invalidate(); }
    @Override public void onPageScrollStateChanged(final int state) {}
}
