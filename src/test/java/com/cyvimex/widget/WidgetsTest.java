/*
 * Exercises the custom widgets under Robolectric with synthetic touches and clicks: the amount
 * keypad, the wheel picker, the paging ScrollLayout, PartLayout, the grid, SwitchView and ArcMenu.
 * The helpers build MotionEvents, find a key view by its label and lay a view out at 480 by 300
 * pixels, so the coordinates in the tests are in that frame. Each test builds its own widget on
 * the shared activity and checks what a listener receives or what the view shows.
 */
package com.cyvimex.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.cyvimex.simple.R;
import com.cyvimex.widget.wheel.WheelAdapter;
import com.cyvimex.widget.wheel.WheelView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class WidgetsTest {

    /**
     * A started activity gives the widgets a context and a window to attach to.
     */
    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

    /**
     * All events share down time 0, so the time argument sets how far into the gesture each event
     * falls.
     */
    private static MotionEvent event(int action, float x, float y, long time) {
        return MotionEvent.obtain(0, time, action, x, y, 0);
    }

    /**
     * A depth-first search returns the first TextView whose text equals the label, or null, so
     * typing a key that isn't there fails with an exception.
     */
    private static View key(View v, String text) {
        if (v instanceof TextView && text.equals(((TextView) v).getText().toString())) {
            return v;
        }
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            View found = key(((ViewGroup) v).getChildAt(i), text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /**
     * The exact 480 by 300 size is what the -480 child offset below follows from.
     */
    private static void lay(View v) {
        v.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.EXACTLY));
        v.layout(0, 0, 480, 300);
    }

    private static void type(KeyBoardView kb, String keys) {
        for (char c : keys.toCharArray()) {
            key(kb, String.valueOf(c)).performClick();
        }
    }

    @Test
    public void keypadWritesOnlyValidAmounts() {
        KeyBoardView kb = new KeyBoardView(activity, null);
        TextView amount = new TextView(activity);
        amount.setText("0.00");
        kb.bind(amount, true);
        assertTrue(kb.isKeypadShowing());
        // Only two decimals are accepted, so the 7 is dropped.
        type(kb, "12.567");
        assertEquals("12.56", amount.getText().toString());
        kb.findViewById(R.id.keypad_delete).performClick();
        assertEquals("12.5", amount.getText().toString());
        amount.performClick(); // a new pick replaces the value
        // Traced: 0 gives "0", the 5 after a lone zero is refused, the dot gives "0." and the
        // final 5 gives "0.5".
        type(kb, "05.5");
        assertEquals("0.5", amount.getText().toString());
        type(kb, ".");
        assertEquals("0.5", amount.getText().toString());
        kb.findViewById(R.id.keypad_ok).performClick();
        assertFalse(kb.isKeypadShowing());
        // After reopening, a delete followed by closing without OK leaves 0.00, not the confirmed
        // 0.5.
        amount.performClick();
        kb.findViewById(R.id.keypad_delete).performClick();
        kb.findViewById(R.id.keypad_close).performClick();
        assertEquals("0.00", amount.getText().toString());
    }

    @Test
    public void wheelMovesOneItemPerRow() {
        WheelView wheel = new WheelView(activity);
        wheel.setAdapter(new WheelAdapter(activity, new String[] { "a", "b", "c" }));
        // An index past the end is clamped to the last item, 2.
        wheel.setCurrentItem(9);
        assertEquals(2, wheel.getCurrentItem());
        // Each drag is 30 px, up from 100 to 70 or down to 130. Without cycling, an upward drag at
        // the last item stays at 2; with cycling, it wraps to 0, and the downward drag from 0
        // wraps back to 2.
        float[][] drags = { { 100, 70 }, { 100, 70 }, { 100, 130 } };
        int[] expected = { 2, 0, 2 };
        for (int i = 0; i < drags.length; i++) {
            wheel.setCyclic(i > 0);
            wheel.onTouchEvent(event(MotionEvent.ACTION_DOWN, 10, drags[i][0], 0));
            wheel.onTouchEvent(event(MotionEvent.ACTION_MOVE, 10, drags[i][1], 10));
            wheel.onTouchEvent(event(MotionEvent.ACTION_UP, 10, drags[i][1], 20));
            assertEquals(expected[i], wheel.getCurrentItem());
        }
    }

    @Test
    public void scrollLayoutReportsThePageDraggedTo() {
        ScrollLayout pager = new ScrollLayout(activity, null);
        for (int i = 0; i < 3; i++) {
            pager.addView(new View(activity), new ViewGroup.LayoutParams(-1, 100));
        }
        pager.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(100, View.MeasureSpec.AT_MOST));
        pager.layout(0, 0, 480, 100);
        final int[] page = { -1 };
        pager.setPageChangeListener(new OnItemSelectedListener() {
            public void onItemSelected(int position) {
                page[0] = position;
            }
        });
        // The finger moves left from 400 to 100 over 300 ms, a 300 px drag across a 480 px page
        // starting at page 0, so the listener must receive page 1.
        float[] xs = { 400, 300, 100, 100 };
        int[] actions = { MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP };
        for (int i = 0; i < xs.length; i++) {
            pager.dispatchTouchEvent(event(actions[i], xs[i], 50, i * 100));
        }
        assertEquals(1, page[0]);
    }

    @Test
    public void partLayoutKeepsItsFirstChildOffScreenUntilShown() {
        PartLayout part = new PartLayout(activity, null);
        part.addView(new View(activity));
        part.addView(new View(activity));
        lay(part);
        // Laid out before show, the first child sits one full width, 480 px, to the left of the
        // view.
        assertEquals(-480, part.getChildAt(0).getLeft());
        part.show();
        part.requestLayout();
        lay(part);
        // A negative scrollX moves the content right, bringing the right-hand 100 dp of the first
        // child into view.
        assertEquals(-part.dpToPx(100), part.getScrollX());
    }

    @Test
    public void gridClicksTheTappedItem() {
        CyvimexGridView grid = new CyvimexGridView(activity, null);
        grid.setNumColumns(2);
        grid.setAdapter(new ArrayAdapter<String>(activity, android.R.layout.simple_list_item_1, new String[] { "a", "b", "c" }));
        final List<Integer> clicked = new ArrayList<Integer>();
        grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                clicked.add(position);
            }
        });
        activity.setContentView(grid);
        // Running the pending layout gives the children their positions.
        ShadowLooper.idleMainLooper();
        // With two columns, item 2 starts the second row, so a touch at x 10, 5 px below its top,
        // lands on it.
        float y = grid.getChildAt(2).getTop() + 5;
        grid.dispatchTouchEvent(event(MotionEvent.ACTION_DOWN, 10, y, 0));
        grid.dispatchTouchEvent(event(MotionEvent.ACTION_UP, 10, y, 10));
        // Idling the looper for a second lets the delayed tap handling run and deliver the click.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertEquals("[2]", clicked.toString());
    }

    @Test
    public void switchReportsTheStateATouchLeaves() {
        SwitchView view = new SwitchView(activity);
        final List<Boolean> states = new ArrayList<Boolean>();
        view.setOnSwitchListener(new SwitchListener() {
            public void onSwitched(boolean on) {
                states.add(on);
            }
        });
        // The listener receives [true, false]: the taps at x 60 leave the switch on and the tap at
        // x 2 turns it off.
        for (float x : new float[] { 60, 60, 2 }) {
            view.onTouch(view, event(MotionEvent.ACTION_DOWN, x, 5, 0));
            view.onTouch(view, event(MotionEvent.ACTION_UP, x, 5, 10));
        }
        assertEquals("[true, false]", states.toString());
        // the background follows the state set by code, and a view attached again still draws
        final List<Integer> backgrounds = new ArrayList<Integer>();
        // This Canvas records the pixel at (32, 14) of each bitmap drawn with a matrix, so draws
        // in the two states can be compared.
        Canvas canvas = new Canvas() {
            public void drawBitmap(Bitmap bitmap, Matrix matrix, Paint paint) {
                backgrounds.add(bitmap.getPixel(32, 14));
            }
        };
        view.setChecked(true);
        view.draw(canvas);
        view.setChecked(false);
        view.draw(canvas);
        assertTrue(backgrounds.get(0).intValue() != backgrounds.get(1).intValue());
        activity.setContentView(view);
        activity.setContentView(new View(activity));
        activity.setContentView(view);
        lay(view);
        view.draw(canvas);
    }

    @Test
    public void arcMenuOpensOnTouchAndForwardsItemClicks() {
        ArcMenu menu = new ArcMenu(activity);
        final List<View> clicked = new ArrayList<View>();
        View item = new View(activity);
        menu.addItem(item, new View.OnClickListener() {
            public void onClick(View v) {
                clicked.add(v);
            }
        });
        // Before any toggle, the laid-out item stays invisible.
        lay(menu.arcLayout);
        assertEquals(View.INVISIBLE, item.getVisibility());
        menu.arcLayout.toggle(false); // opened without animation
        lay(menu.arcLayout);
        assertEquals(View.VISIBLE, item.getVisibility());
        // A second toggle closes the menu again, and a touch down on the control layout must then
        // open it.
        menu.arcLayout.toggle(false);
        menu.findViewById(R.id.control_layout).dispatchTouchEvent(event(MotionEvent.ACTION_DOWN, 1, 1, 0));
        assertTrue(menu.isOpen());
        // The listener given to addItem receives the item view itself.
        item.performClick();
        assertEquals(item, clicked.get(0));
    }
}
