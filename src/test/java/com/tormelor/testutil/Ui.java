/*
 * Simulates finger input on views and searches view trees for widgets in Robolectric tests, where
 * the main looper is paused and only moves when told to. The touch helpers build MotionEvents
 * stamped with the current uptime, dispatch them straight to a view, and advance the looper
 * between down and up so that tap, press and long-press timers fire. The look-up helpers walk a
 * view tree depth first. all and find take every matching view, while views also builds ListView
 * rows through the adapter and adds a matching view only when that view is itself VISIBLE; texts
 * and button build on views. The Dialog overloads start from the dialog window's decor view.
 */
package com.tormelor.testutil;

import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/** Touches and view look-ups for the Robolectric tests of the app's views. */
public final class Ui {
	private Ui() {
	}

	/**
	 * With a positive ms the looper clock moves forward by that much, running delayed tasks that
	 * fall due on the way; with zero or less only tasks already due run, and the clock does not
	 * move.
	 */
	public static void idle(long ms) {
		if (ms > 0)
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
		else
			shadowOf(Looper.getMainLooper()).idle();
	}

	/** Idles the main looper until the condition holds (work posted from other threads). */
	public static void idleUntil(java.util.function.BooleanSupplier condition) throws InterruptedException {
		// At most 500 rounds of 10 ms real sleep plus 10 ms looper time, about 5 s of each; it
		// returns quietly if the condition still fails, so the caller has to assert afterwards.
		for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
			Thread.sleep(10);
			idle(10);
		}
	}

	public static void touch(View view, int action, long downTime, float x, float y) {
		// The event time is now, while downTime is shared by every event of one gesture, so the
		// view can measure how long the press has lasted.
		MotionEvent event = MotionEvent.obtain(downTime, SystemClock.uptimeMillis(), action, x, y, 0);
		view.dispatchTouchEvent(event);
		event.recycle();
	}

	public static void tap(View view, float x, float y) {
		long down = SystemClock.uptimeMillis();
		touch(view, MotionEvent.ACTION_DOWN, down, x, y);
		// Waiting past the tap timeout lets the pressed state be set before the up; the second
		// wait runs the delayed unpress and click that the up posts.
		idle(ViewConfiguration.getTapTimeout() + 10);
		touch(view, MotionEvent.ACTION_UP, down, x, y);
		idle(ViewConfiguration.getPressedStateDuration() + 10);
	}

	/** Where a view lies in one of its ancestors. */
	public static float[] offset(View ancestor, View view) {
		float x = 0, y = 0;
		// Sums getLeft/getTop up the parent chain, ignoring scroll offsets; ancestor must really
		// be an ancestor, or the walk climbs past the view hierarchy. Example: a view at (10, 20)
		// inside a group at (5, 5) under ancestor gives (15, 25).
		for (View v = view; v != ancestor; v = (View) v.getParent()) {
			x += v.getLeft();
			y += v.getTop();
		}
		return new float[] { x, y };
	}

	/** A tap at (x, y) of a view, dispatched through one of its ancestors. */
	public static void tapIn(View ancestor, View target, float x, float y) {
		float[] at = offset(ancestor, target);
		tap(ancestor, at[0] + x, at[1] + y);
	}

	/** A tap at a fraction of an item's size. */
	public static void tapItem(AbsListView list, int position, float fx, float fy) {
		// getChildAt counts only attached rows, so the adapter position is shifted by the first
		// visible one (position 7 with first visible 5 is child 2); an off-screen position gives
		// null.
		View item = list.getChildAt(position - list.getFirstVisiblePosition());
		// Example: an item with top 100 and height 40, with fy 0.5, is touched at y 120.
		tap(list, item.getLeft() + item.getWidth() * fx, item.getTop() + item.getHeight() * fy);
	}

	/** Holds a press at a fraction of an item's size for the long-press time plus extraMs. */
	public static void longPress(AbsListView list, int position, float fx, float fy, long extraMs) {
		View item = list.getChildAt(position - list.getFirstVisiblePosition());
		float x = item.getLeft() + item.getWidth() * fx, y = item.getTop() + item.getHeight() * fy;
		long down = SystemClock.uptimeMillis();
		touch(list, MotionEvent.ACTION_DOWN, down, x, y);
		// Holds past the tap timeout plus the long-press timeout, with a 50 ms margin, so both
		// delayed checks have run before the up; extraMs lengthens the hold further.
		idle(ViewConfiguration.getLongPressTimeout() + ViewConfiguration.getTapTimeout() + 50 + extraMs);
		touch(list, MotionEvent.ACTION_UP, down, x, y);
		idle(0);
	}

	/** Picks an item at a fraction of its size, moves to (tx, ty) and lets go there. */
	public static void drag(AbsListView list, int position, float fx, float fy, float tx, float ty) {
		View item = list.getChildAt(position - list.getFirstVisiblePosition());
		float x = item.getLeft() + item.getWidth() * fx, y = item.getTop() + item.getHeight() * fy;
		long down = SystemClock.uptimeMillis();
		touch(list, MotionEvent.ACTION_DOWN, down, x, y);
		// The same hold as longPress, so the item is already long-pressed when the moves arrive.
		idle(ViewConfiguration.getLongPressTimeout() + ViewConfiguration.getTapTimeout() + 50);
		// A move to the midpoint, then one to the target, so the list sees the motion in two steps
		// rather than one jump.
		touch(list, MotionEvent.ACTION_MOVE, down, (x + tx) / 2, (y + ty) / 2);
		touch(list, MotionEvent.ACTION_MOVE, down, tx, ty);
		touch(list, MotionEvent.ACTION_UP, down, tx, ty);
		idle(0);
	}

	public static List<Button> buttons(Dialog dialog) {
		// Unlike views, this also returns hidden buttons and skips rows that a ListView's adapter
		// has not attached.
		return all(dialog.getWindow().getDecorView(), Button.class);
	}

	public static <T extends View> T find(View root, Class<T> type) {
		List<T> result = all(root, type);
		// Fails the test with "no <Type>" when the tree holds no such view; otherwise the first
		// match in preorder is returned.
		assertFalse("no " + type.getSimpleName(), result.isEmpty());
		return result.get(0);
	}

	public static <T extends View> List<T> all(View root, Class<T> type) {
		List<T> result = new ArrayList<T>();
		collect(root, type, result);
		return result;
	}

	/**
	 * Preorder: a parent is added before its children, and the children in index order.
	 */
	private static <T extends View> void collect(View view, Class<T> type, List<T> result) {
		if (type.isInstance(view))
			result.add(type.cast(view));
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++)
				collect(group.getChildAt(i), type, result);
		}
	}

	public static <T extends View> List<T> views(Dialog dialog, Class<T> type) {
		return views(dialog.getWindow().getDecorView(), type);
	}

	public static <T extends View> List<T> views(View root, Class<T> type) {
		List<T> found = new ArrayList<T>();
		// An invisible view of the wanted type is not added, but its children are still searched.
		if (type.isInstance(root) && root.getVisibility() == View.VISIBLE)
			found.add(type.cast(root));
		if (root instanceof ListView) {
			ListView list = (ListView) root;
			// A ListView's rows are built fresh through getView(i, null, list) for every adapter
			// item, including off-screen ones, instead of reading its attached children; a null
			// adapter yields nothing.
			for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++)
				found.addAll(views(list.getAdapter().getView(i, null, list), type));
		} else if (root instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++)
				found.addAll(views(((ViewGroup) root).getChildAt(i), type));
		}
		return found;
	}

	public static List<String> texts(Dialog dialog) {
		return texts(dialog.getWindow().getDecorView());
	}

	public static List<String> texts(View root) {
		List<String> texts = new ArrayList<String>();
		for (TextView view : views(root, TextView.class))
			texts.add(view.getText().toString());
		return texts;
	}

	public static Button button(Dialog dialog, String text) {
		return button(dialog.getWindow().getDecorView(), text);
	}

	/**
	 * Exact text match against visible buttons only; the first one found wins, and an
	 * AssertionError is thrown when none matches.
	 */
	public static Button button(View root, String text) {
		for (Button button : views(root, Button.class))
			if (button.getText().toString().equals(text))
				return button;
		throw new AssertionError("no button " + text);
	}
}
