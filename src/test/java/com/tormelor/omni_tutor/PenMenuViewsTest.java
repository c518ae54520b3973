/*
 * Robolectric tests of the editor's custom views: menu bar, tool box, touch hand, palm pad, pen
 * tool bar, colour selector and template strip. Each view is added to a FrameLayout set as the
 * activity's content and laid out with idle(0). It is then touched at design-pixel positions
 * through the Ui helpers. Each listener appends a short string to events, and a test compares the
 * whole list's toString at the end, so both the order and the count of callbacks are checked. Long
 * presses and drags advance the clock with idle between events, because the views tell taps, holds
 * and slow drags apart by time.
 */
package com.tormelor.omni_tutor;

import static com.tormelor.testutil.Ui.all;
import static com.tormelor.testutil.Ui.find;
import static com.tormelor.testutil.Ui.idle;
import static com.tormelor.testutil.Ui.idleUntil;
import static com.tormelor.testutil.Ui.tap;
import static com.tormelor.testutil.Ui.touch;
import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.Button;
import android.widget.FrameLayout;

import com.tormelor.omni_tutor.view.MenuBarCv;
import com.tormelor.omni_tutor.view.NoteScrollCv;
import com.tormelor.omni_tutor.view.PalmPad;
import com.tormelor.omni_tutor.view.PenColorSelectorCv;
import com.tormelor.omni_tutor.view.PenToolbar;
import com.tormelor.omni_tutor.view.SeekBarCv;
import com.tormelor.omni_tutor.view.SwatchCv;
import com.tormelor.omni_tutor.view.ToolBoxCv;
import com.tormelor.omni_tutor.view.TouchHandCv;
import com.tormelor.omnilecturewidget.util.Lib;
import com.tormelor.testutil.Ui;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * The editor's menu bar, tool box, touch hand, pen tool bar, pen and colour panel and the page
 * template chooser, and the palm pad, touched where they are drawn (800 x 1280 design pixels) and heard through the
 * listeners the editor sets.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.LEGACY)
public class PenMenuViewsTest {
	private Activity activity;
	private FrameLayout root;
	/**
	 * Callback log; List.toString gives the "[a, b]" form that the asserts compare against.
	 */
	private final List<String> events = new ArrayList<String>();

	@Before
	public void setUp() {
		activity = Robolectric.buildActivity(Activity.class).setup().get();
		Lib.init(activity);
		root = new FrameLayout(activity);
		activity.setContentView(root);
	}

	/**
	 * Idling after addView lets layout run, so the view has a position and size before it is
	 * touched.
	 */
	private void show(View view) {
		root.addView(view);
		idle(0);
	}

	/**
	 * x and y are within target. The helper dispatches the touch through root, so it reaches the
	 * view the way a real touch would.
	 */
	private void tapIn(View target, float x, float y) {
		Ui.tapIn(root, target, x, y);
	}

	@Test
	public void menuBarAndToolBoxReportTheirItems() throws Exception {
		MenuBarCv menuBar = new MenuBarCv(activity, 0, 0);
		menuBar.setOnMenuBarChangeListener(new MenuBarCv.OnMenuBarChangeListener() {
			@Override
			public void onMenuChange(int itemNum, boolean selected, MotionEvent event) {
				events.add("menu " + itemNum + " " + selected);
			}

			@Override
			public void onMenuLongPressed(int itemNum) {
				events.add("long " + itemNum);
			}
		});
		ToolBoxCv toolBox = new ToolBoxCv(activity, 0, 200);
		toolBox.setOnToolBoxEventListener(new ToolBoxCv.OnToolBoxEventListener() {
			@Override
			public void onToolItemClick(int itemSerialNumber, boolean isItemSelected) {
				events.add("tool " + itemSerialNumber);
			}
		});
		show(menuBar);
		show(toolBox);

		tapIn(menuBar, 300, 20); // play
		// Two taps on the eraser select and then deselect it, giving "menu 0 true" and then "menu
		// 0 false".
		tapIn(menuBar, 30, 20); // eraser: a toggle
		tapIn(menuBar, 30, 20);
		long down = SystemClock.uptimeMillis();
		touch(root, MotionEvent.ACTION_DOWN, down, 80, 20); // pen colour: held
		// Holding past the long-press timeout, with a 50 ms margin, makes the hold report only
		// "long 1" and no menu change for that item.
		idle(ViewConfiguration.getLongPressTimeout() + 50);
		touch(root, MotionEvent.ACTION_UP, down, 80, 20);
		View addPage = toolBox.getChildAt(5);
		tapIn(addPage, addPage.getWidth() / 2f, addPage.getHeight() / 2f);

		assertEquals("[menu 3 true, menu 0 true, menu 0 false, long 1, tool 5]", events.toString());
	}

	@Test
	public void touchHandTapsThePageAndMagnifiesTheMenuBar() {
		final List<String> page = new ArrayList<String>();
		View pageView = new View(activity);
		pageView.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				page.add(event.getActionMasked() + "@" + (int) event.getX() + "," + (int) event.getY());
				return true;
			}
		});
		// A full-size page under the other views. It logs each action code with its whole-pixel x
		// and y, so 0 is down and 1 is up.
		root.addView(pageView, new FrameLayout.LayoutParams(800, 1280));
		MenuBarCv menuBar = new MenuBarCv(activity, 0, 0);
		menuBar.setOnMenuBarChangeListener(new MenuBarCv.OnMenuBarChangeListener() {
			@Override
			public void onMenuChange(int itemNum, boolean selected, MotionEvent event) {
				events.add("menu " + itemNum + " " + selected);
			}

			@Override
			public void onMenuLongPressed(int itemNum) {
			}
		});
		show(menuBar);
		TouchHandCv hand = new TouchHandCv(activity, root, menuBar);
		show(hand);
		// The hand starts 160 px above the bottom, with its top at 1120.
		assertEquals(1280 - 160, hand.getTop());

		// a quick tap on the hand taps the page at its fingertip (47, 21 into the icon)
		long down = SystemClock.uptimeMillis();
		touch(root, MotionEvent.ACTION_DOWN, down, 50, 1120 + 100);
		touch(root, MotionEvent.ACTION_UP, down, 50, 1120 + 100);
		// The touch lands 100 px into the icon, but the page receives the fingertip point 47, 21
		// into the icon: 1120 + 21 = 1141, with x 47.
		assertEquals("[0@47,1141, 1@47,1141]", page.toString());

		// dragged to the top, it turns into a magnifier of the menu bar: a tap in it taps the bar
		down = SystemClock.uptimeMillis();
		touch(root, MotionEvent.ACTION_DOWN, down, 50, 1220);
		// Moves the finger to y = 1100, 900, down to -100, seven steps past the top, idling after
		// each step so the hand follows.
		for (int y = 1100; y >= -100; y -= 200) {
			touch(root, MotionEvent.ACTION_MOVE, down, 50, y);
			idle(0);
		}
		touch(root, MotionEvent.ACTION_UP, down, 50, -100);
		idle(0);
		assertEquals(0, hand.getTop());
		down = SystemClock.uptimeMillis();
		touch(root, MotionEvent.ACTION_DOWN, down, 45, 45);
		touch(root, MotionEvent.ACTION_UP, down, 45, 45);
		assertEquals("[menu 0 true]", events.toString());
		// The tap inside the magnifier reaches menu item 0 only; the page log stays at its two
		// earlier events.
		assertEquals(2, page.size());
	}

	@Test
	public void palmPadIsPulledUpTakesThePalmAndDocksLeft() {
		final List<String> page = new ArrayList<String>();
		View pageView = new View(activity);
		pageView.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getActionMasked() == MotionEvent.ACTION_DOWN)
					page.add("touch");
				return true;
			}
		});
		root.addView(pageView, new FrameLayout.LayoutParams(800, 1280));
		PalmPad pad = new PalmPad(activity, 1000);
		show(pad);
		// The pad starts with only its top 50 px showing above the bottom edge.
		assertEquals(1280 - 50, pad.getTop());

		// the handle (top right) pulled up 700 px
		long down = SystemClock.uptimeMillis();
		touch(root, MotionEvent.ACTION_DOWN, down, 770, 1250);
		// From 1250 to 550 is a 700 px pull, in 100 px steps. idle(1500) then lets the pad settle,
		// leaving its top at 530.
		for (int y = 1150; y >= 550; y -= 100) {
			touch(root, MotionEvent.ACTION_MOVE, down, 770, y);
			idle(0);
		}
		touch(root, MotionEvent.ACTION_UP, down, 770, 550);
		idle(1500);
		assertEquals(1280 - 50 - 700, pad.getTop());
		// y = 900 is below the pad's top at 530, so the touch lands on the pad; y = 300 is above
		// it and reaches the page.
		tap(root, 400, 900);
		assertEquals("the palm on the pad does not reach the page", 0, page.size());
		tap(root, 400, 300);
		assertEquals(1, page.size());

		// a double tap on the handle docks the pad on the left
		View handle = pad.getChildAt(pad.getChildCount() - 1);
		for (int i = 0; i < 2; i++) {
			down = SystemClock.uptimeMillis();
			float[] at = com.tormelor.testutil.Ui.offset(root, handle);
			touch(root, MotionEvent.ACTION_DOWN, down, at[0] + 10, at[1] + 10);
			touch(root, MotionEvent.ACTION_UP, down, at[0] + 10, at[1] + 10);
			idle(100);
		}
		// Docked, the pad is 686 + 30 = 716 px wide, and its height is the 1000 passed to the
		// constructor.
		assertEquals(686 + 30, pad.getLayoutParams().width);
		assertEquals(1000, pad.getLayoutParams().height);
	}

	@Test
	public void penToolbarPicksPenSizeAndColour() throws Exception {
		PenToolbar toolbar = new PenToolbar(activity, 0, 0);
		toolbar.setOnPenToolbarActionListener(new PenToolbar.OnPenToolbarActionListener() {
			@Override
			public void onPenSelected(int penTypeIdx) {
				events.add("pen " + penTypeIdx);
			}

			@Override
			public void onPenWidthSeekerPositionChanged(float positionRate) {
				events.add("width " + Math.round(positionRate));
			}

			@Override
			public void onPenColorChanged(int colorValue) {
				events.add("colour " + Integer.toHexString(colorValue));
			}
		});
		show(toolbar);

		tapIn(toolbar, 150, 33); // highlighter, the third pen
		SeekBarCv size = find(toolbar, SeekBarCv.class);
		// One tap at the bar's right end reports the width twice, both rounding to 255.
		tapIn(size, size.getWidth() - 1, 10);
		tapIn(toolbar, 630 + 75, 2 + 45); // colour table: second row, third cell

		assertEquals("[pen 3, width 255, width 255, colour ff0000ff]", events.toString());
	}

	@Test
	public void penColorSelectorReportsPenSizeSwatchAndHsb() throws Exception {
		PenColorSelectorCv selector = new PenColorSelectorCv(activity, 0, 0);
		selector.setOnPenMenuEventListener(new PenColorSelectorCv.OnPenMenuEventListener() {
			@Override
			public void onPenBlockSelected(int blockIndex) {
				events.add("block " + blockIndex);
			}

			@Override
			public void onSizeOrOpacitySeekBarChange(int seekBarSerialNumber, float toPercentage, MotionEvent event) {
				// Only ACTION_UP is logged, so each tap gives one bar entry, and the same holds
				// for the HSB bars below.
				if (event.getAction() == MotionEvent.ACTION_UP)
					events.add("bar " + seekBarSerialNumber + " " + Math.round(toPercentage));
			}

			@Override
			public void onColorBoxChange(int itemSerialNumber, boolean isSelected, int currentColor) {
				events.add("box " + itemSerialNumber);
			}

			@Override
			public void onSwatchColorSelected(int selectedPosition, int selectedColor) {
				events.add("swatch " + selectedPosition + " " + Integer.toHexString(selectedColor));
			}

			@Override
			public void onHSBSeekBarChange(int seekBarSerialNumber, float toPercentage, int currentColor, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_UP)
					events.add("hsb " + seekBarSerialNumber + " " + Math.round(toPercentage));
			}

			@Override
			public void onTabChanged(int tabSerialNumber) {
				events.add("tab " + tabSerialNumber);
			}

			@Override
			public void onRulerSelected(int rulerSerialNumber) {
			}
		});
		show(selector);

		tapIn(selector, 50 + 140 + 20, 57 + 20); // marker, the third pen of the block
		List<SeekBarCv> bars = all(selector, SeekBarCv.class);
		// The opacity bar tapped near its left end reports 0.
		tapIn(bars.get(1), 25, 10); // opacity to its left end
		SwatchCv swatch = find(selector, SwatchCv.class);
		// The centre of the cell in column 1, row 4 of 42 px cells, which the swatch reports as
		// position 33.
		tapIn(swatch, 42 + 21, 4 * 42 + 21); // cell 33
		// the HSB tab, then its brightness bar's right end
		Button hsbTab = all(selector, Button.class).get(1);
		hsbTab.performClick();
		idle(0);
		SeekBarCv brightness = all(selector, SeekBarCv.class).get(4);
		tapIn(brightness, brightness.getWidth() - 1, 10);

		assertEquals("[block 2, bar 1 0, swatch 33 ffffde00, tab 1, hsb 4 255]", events.toString());
	}

	@Test
	public void templateChooserGivesTheChosenTemplate() throws Exception {
		// Per the strip's own comments, thumbnails are 122 px wide with 48 px gaps, so one
		// thumbnail every 170 px, and three make a block of 510 px.
		final NoteScrollCv chooser = new NoteScrollCv(activity, 462, 178, 13, 3, 122, 188, 48);
		chooser.setOnPageChangeListener(new NoteScrollCv.OnPageChangeListener() {
			@Override
			public void onPageChange(int blockIndex) {
				events.add("block " + blockIndex);
			}

			@Override
			public void onPageSelected(int blockIndex, int position) {
				// The pick number counts across blocks: block 1, position 2 gives 1 * 3 + 2 = 5.
				events.add("pick " + (blockIndex * 3 + position));
			}
		});
		show(chooser);

		// x = 146 falls in the gap after the first thumbnail (0 to 122), so nothing is picked; x =
		// 231 is the centre of the second thumbnail.
		tapIn(chooser, 122 + 24, 90); // the gap between the first two thumbnails: no pick
		tapIn(chooser, 170 + 61, 90); // second thumbnail
		long down = SystemClock.uptimeMillis();
		touch(chooser, MotionEvent.ACTION_DOWN, down, 400, 90); // a slow drag to the left
		// A 200 px drag in 20 px steps, 100 ms apart, is slow enough to count as a drag; on
		// release the strip moves one block and reports block 1.
		for (int x = 380; x >= 200; x -= 20) {
			idle(100);
			touch(chooser, MotionEvent.ACTION_MOVE, down, x, 90);
		}
		idle(100);
		touch(chooser, MotionEvent.ACTION_UP, down, 200, 90);
		// the strip slides one block (3 x (122 + 48)) to the left
		final Field animeLock = NoteScrollCv.class.getDeclaredField("animeLock");
		final Field moveDx = NoteScrollCv.class.getDeclaredField("moveDx");
		animeLock.setAccessible(true);
		moveDx.setAccessible(true);
		idleUntil(() -> {
			try {
				return moveDx.getFloat(chooser) == -510f && !animeLock.getBoolean(chooser);
			} catch (IllegalAccessException e) {
				throw new AssertionError(e);
			}
		});
		// x = 401 is the centre of the third thumbnail (2 * 170 + 61), which is now position 2 of
		// block 1.
		tapIn(chooser, 2 * 170 + 61, 90); // third thumbnail of the second block

		assertEquals("[pick 1, block 1, pick 5]", events.toString());
		// The style and preview arrays are indexed by pick number: pick 1 maps to style_02, and
		// pick 5 maps to style_06 and style_preview_06.
		assertEquals("style_02", activity.getResources().getResourceEntryName(chooser.getBitmapStyleResIdArr()[1]));
		assertEquals("style_06", activity.getResources().getResourceEntryName(chooser.getBitmapStyleResIdArr()[5]));
		assertEquals("style_preview_06", activity.getResources().getResourceEntryName(chooser.getBitmapPrevResIdArr()[5]));
	}
}
