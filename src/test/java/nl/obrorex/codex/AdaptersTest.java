package nl.obrorex.codex;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import nl.obrorex.codex.adapters.recyclerview.MultipleViewsAdapter;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class AdaptersTest {

    private Context mContext;

    @Before
    public void setUp() {
        mContext = RuntimeEnvironment.getApplication();
    }

    private static void layout(View view) {
        view.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 480, 800);
    }

    private TextView text(String text) {
        TextView view = new TextView(mContext);
        view.setText(text);
        return view;
    }

    @Test
    public void multipleViewsAdapterShowsEachVisibleViewInARecyclerView() {
        TextView first = text("first");
        TextView gone = text("gone");
        gone.setVisibility(View.GONE);
        TextView last = text("last");
        // The views start out in a layout of their own.
        FrameLayout old_parent = new FrameLayout(mContext);
        old_parent.addView(first);

        RecyclerView list = new RecyclerView(mContext);
        list.setLayoutManager(new LinearLayoutManager(mContext));
        list.setAdapter(new MultipleViewsAdapter(new View[]{first, gone, last}));
        final List<View> attached = new ArrayList<View>();
        list.addOnChildAttachStateChangeListener(new RecyclerView.OnChildAttachStateChangeListener() {
            @Override
            public void onChildViewAttachedToWindow(View view) {
                attached.add(view);
            }

            @Override
            public void onChildViewDetachedFromWindow(View view) {
            }
        });
        layout(list);

        // The list itself adds each row, so it tells its listeners.
        assertEquals(Arrays.asList(first, last), attached);
        assertEquals(2, list.getChildCount());
    }
}
