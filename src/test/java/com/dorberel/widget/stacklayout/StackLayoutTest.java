/*
 * Checks StackLayout's child handling and drag settling in Robolectric, on an 800 by 600 layout.
 * Each test adds plain views with chosen layout params, lays the stack out and reads child
 * positions. Drags are fed in as down, move and up touch events, and a layout pass follows each
 * drag so the new positions can be read.
 */
package com.dorberel.widget.stacklayout;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import android.app.Application;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.MeasureSpec;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class StackLayoutTest {

	/**
	 * JUnit builds a new test instance for each test, so each test starts with an empty stack.
	 */
	private final StackLayout stack = new StackLayout(RuntimeEnvironment.getApplication(), null);

	@Test
	public void addingAtATakenIndexReplacesTheViewsFromThereUp() {
		View base = add(0, stack.generateLayoutParams(true, true));
		add(1, stack.generateLayoutParams(false, true, "0.;0.5;1.", 1));
		add(2, stack.generateLayoutParams(false, false, "0.;0.5;1.", 1));
		// Three children already exist, so adding at index 1 drops the children from index 1 up,
		// and only base and this view remain.
		View other = add(1, stack.generateLayoutParams(false, true, "0.;0.5;1.", 1));
		layout();

		assertEquals(2, stack.getChildCount());
		assertSame(base, stack.getChildAt(0));
		assertSame(other, stack.getChildAt(1));
		assertEquals(0, base.getLeft());
		assertEquals(800, base.getWidth());
		assertEquals(400, other.getLeft());
		assertEquals(400, other.getWidth());
	}

	@Test
	public void aDraggedViewRestsAtTheNearestAnchorAndAFixedOneStays() {
		View fixed = add(0, stack.generateLayoutParams(false, true, "0.;0.5;1.", 1));
		layout();
		// With the second flag true, the view stays at 400 after a 250-pixel drag.
		drag(500, 750);
		assertEquals(400, fixed.getLeft());

		View sliding = add(1, stack.generateLayoutParams(false, false, "0.;0.5;1.", 1));
		layout();
		// Starting at 400, a 250-pixel drag carries the view to 650, which is 150 from 800 and 250
		// from 400, so it rests at 800.
		drag(500, 750);
		assertEquals(800, sliding.getLeft());
	}

	private View add(int index, StackLayout.LayoutParams params) {
		View view = new View(RuntimeEnvironment.getApplication());
		stack.addView(view, index, params);
		return view;
	}

	private void layout() {
		stack.measure(MeasureSpec.makeMeasureSpec(800, MeasureSpec.EXACTLY),
				MeasureSpec.makeMeasureSpec(600, MeasureSpec.EXACTLY));
		stack.layout(0, 0, 800, 600);
	}

	private void drag(float fromX, float toX) {
		long now = SystemClock.uptimeMillis();
		stack.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, fromX, 10, 0));
		stack.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_MOVE, toX, 10, 0));
		stack.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, toX, 10, 0));
		// Lays out again so that getLeft shows the settled position.
		layout();
	}
}
