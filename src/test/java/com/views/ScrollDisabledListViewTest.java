package com.views;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ScrollDisabledListViewTest {

    private static MotionEvent touch(int action, float y) {
        long now = SystemClock.uptimeMillis();
        return MotionEvent.obtain(now, now, action, 10f, y, 0);
    }

    @Test
    public void moveIsSwallowedAndOnlyATapOnOneRowClicks() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        ScrollDisabledListView list = new ScrollDisabledListView(activity);
        String[] rows = new String[30];
        for (int i = 0; i < rows.length; i++) {
            rows[i] = "Row " + i;
        }
        list.setAdapter(new ArrayAdapter<>(activity, android.R.layout.simple_list_item_1, rows));
        final int[] clicked = {-1};
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                clicked[0] = position;
            }
        });
        activity.setContentView(list);
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 800);
        float rowHeight = list.getChildAt(0).getHeight();
        float firstRow = rowHeight / 2;
        float thirdRow = rowHeight * 2.5f;

        list.dispatchTouchEvent(touch(MotionEvent.ACTION_DOWN, firstRow));
        assertEquals(0, list.pressedPosition);
        assertTrue(list.dispatchTouchEvent(touch(MotionEvent.ACTION_MOVE, thirdRow)));
        assertTrue(list.dispatchTouchEvent(touch(MotionEvent.ACTION_UP, thirdRow)));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(0, list.getFirstVisiblePosition());
        assertEquals(-1, clicked[0]);

        list.dispatchTouchEvent(touch(MotionEvent.ACTION_DOWN, thirdRow));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        list.dispatchTouchEvent(touch(MotionEvent.ACTION_UP, thirdRow));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(2, clicked[0]);
    }
}
