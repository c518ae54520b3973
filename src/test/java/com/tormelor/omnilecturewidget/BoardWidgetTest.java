package com.tormelor.omnilecturewidget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ListView;

import com.tormelor.omni_tutor.R;
import com.tormelor.omnilecturewidget.boardview.BoardGridViewBase;
import com.tormelor.omnilecturewidget.boardview.MainBoardView;
import com.tormelor.omnilecturewidget.boardview.MainFolderGridView;
import com.tormelor.omnilecturewidget.dialog.RenameDialog;
import com.tormelor.omnilecturewidget.util.Lib;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import tormelor.android.omninoteengine.db.BitmapCache;
import tormelor.android.omninoteengine.db.Board;
import tormelor.android.omninoteengine.db.JsonParser;
import tormelor.android.omninoteengine.db.Note;
import tormelor.android.omninoteengine.db.Pack;

/**
 * The main screen's board as the launcher builds it: MainBoardView over the note engine's Board,
 * driven by taps, long presses and drags on its grid and list.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.LEGACY)
public class BoardWidgetTest {
	private Activity activity;
	private Board board;
	private MainBoardView boardView;
	private final List<int[]> opened = new ArrayList<int[]>();

	/** Board: note "Alpha", folder "Folder" holding note "Inner", note "Beta". */
	@Before
	public void setUp() throws Exception {
		activity = Robolectric.buildActivity(Activity.class).setup().get();
		Lib.init(activity);
		BitmapCache.init(activity);
		JsonParser.setPackageName(activity.getPackageName());
		JsonParser.init(activity, true);
		board = Board.getInstance();
		Pack pack = new Pack(2, null);
		pack.setPackName("Folder");
		pack.addNote(newNote("Inner"));
		pack.save();
		board.addNote(newNote("Alpha"));
		board.addPack(pack);
		board.addNote(newNote("Beta"));
		board.save();

		boardView = new MainBoardView(activity, board);
		boardView.setOnBoardActionListener(new MainBoardView.OnBoardActionListener() {
			@Override
			public void onItemSelectedToOpen(int selectedPackIndex, int selectedNoteIndex) {
				opened.add(new int[] { selectedPackIndex, selectedNoteIndex });
			}
		});
		FrameLayout root = new FrameLayout(activity);
		root.addView(boardView);
		activity.setContentView(root);
		idle(0);
	}

	@Test
	public void gridOpensNotesAndFolderPopup() throws Exception {
		BoardGridViewBase grid = find(boardView, BoardGridViewBase.class);
		assertEquals(3, grid.getAdapter().getCount());

		tapCell(grid, 2);
		assertEquals(-1, opened.get(0)[0]);
		assertEquals(2, opened.get(0)[1]);

		tapCell(grid, 1);
		Dialog folder = ShadowDialog.getLatestDialog();
		assertTrue(folder instanceof MainFolderGridView);
		assertTrue(boardView.isFolderOpened());
		BoardGridViewBase folderGrid = find(folder.getWindow().getDecorView(), BoardGridViewBase.class);
		assertEquals(1, folderGrid.getAdapter().getCount());
		tapCell(folderGrid, 0);
		assertEquals(1, opened.get(1)[0]);
		assertEquals(0, opened.get(1)[1]);
		assertEquals("Inner", board.getPack(opened.get(1)[0]).getNote(opened.get(1)[1]).getName());
	}

	@Test
	public void gridEditModeRenamesAndDeletes() throws Exception {
		BoardGridViewBase grid = find(boardView, BoardGridViewBase.class);
		longPress(grid, grid.getChildAt(0), 0.5f, 0.3f);
		tapCell(grid, 0);
		assertTrue("a tap in edit mode opens nothing", opened.isEmpty());

		// rename icon: top left of the cell
		tap(grid, grid.getChildAt(0).getLeft() + 5, grid.getChildAt(0).getTop() + 5);
		RenameDialog rename = (RenameDialog) ShadowDialog.getLatestDialog();
		EditText name = find(rename.getWindow().getDecorView(), EditText.class);
		assertEquals("Alpha", name.getText().toString());
		name.setText("Algebra");
		buttons(rename).get(0).performClick();
		idle(0);
		assertEquals("Algebra", new Note(board.getNote(0).getUUID()).getName());

		// delete icon: top right of the cell
		View beta = grid.getChildAt(2);
		String betaId = board.getNote(2).getId();
		tap(grid, beta.getRight() - 5, beta.getTop() + 5);
		buttons(ShadowDialog.getLatestDialog()).get(0).performClick();
		idle(0);
		assertEquals(2, board.size());
		assertEquals(2, grid.getAdapter().getCount());
		assertFalse(JsonParser.getNoteFile(java.util.UUID.fromString(betaId)).exists());

		assertTrue(boardView.doBackPressedAction());
		tapCell(grid, 0);
		assertEquals(1, opened.size());
	}

	@Test
	public void gridDragMovesNoteAndDropsItIntoFolder() throws Exception {
		BoardGridViewBase grid = find(boardView, BoardGridViewBase.class);
		longPress(grid, grid.getChildAt(0), 0.5f, 0.3f);

		// Beta picked by its image and dropped on the left quarter of Alpha: it moves first.
		drag(grid, grid.getChildAt(2), grid.getChildAt(0), 0.1f);
		assertEquals("Beta", board.getNote(0).getName());
		assertEquals("Alpha", board.getNote(1).getName());
		assertEquals(3, board.size());

		// Alpha dropped on the middle of the folder: it goes into it.
		drag(grid, grid.getChildAt(1), grid.getChildAt(2), 0.5f);
		assertEquals(2, board.size());
		Pack folder = new Pack(board.getPack(1).getUUID());
		assertEquals(2, folder.size());
		assertEquals("Alpha", folder.getNote(1).getName());
		assertEquals(2, grid.getAdapter().getCount());
	}

	@Test
	public void folderPopupDragsNoteOutOfFolder() throws Exception {
		BoardGridViewBase grid = find(boardView, BoardGridViewBase.class);
		tapCell(grid, 1);
		MainFolderGridView folder = (MainFolderGridView) ShadowDialog.getLatestDialog();
		BoardGridViewBase folderGrid = find(folder.getWindow().getDecorView(), BoardGridViewBase.class);
		// a long press on the popup's grid turns its edit mode on
		longPress(folderGrid, folderGrid.getChildAt(0), 0.5f, 0.9f, 250);

		View inner = folderGrid.getChildAt(0);
		float x = inner.getLeft() + inner.getWidth() / 2f, y = inner.getTop() + inner.getHeight() * 0.35f;
		long down = SystemClock.uptimeMillis();
		touch(folderGrid, MotionEvent.ACTION_DOWN, down, x, y);
		idle(ViewConfiguration.getLongPressTimeout() + ViewConfiguration.getTapTimeout() + 50);
		touch(folderGrid, MotionEvent.ACTION_MOVE, down, x, -200);
		touch(folderGrid, MotionEvent.ACTION_UP, down, x, -200);
		idle(0);

		assertEquals(0, new Pack(board.getPack(1).getUUID()).size());
		assertEquals(4, board.size());
		assertEquals("Inner", board.getNote(3).getName());
		assertEquals(4, grid.getAdapter().getCount());
	}

	@Test
	public void listOpensFolderInPlaceAndEditsCheckedItems() throws Exception {
		clickTool(R.drawable.board_icon_list);
		ListView list = find(boardView, ListView.class);
		assertEquals(View.VISIBLE, list.getVisibility());
		assertEquals(3, list.getAdapter().getCount());

		tapRow(list, 1);
		assertTrue(boardView.isFolderOpened());
		assertEquals(1, list.getAdapter().getCount());
		tapRow(list, 0);
		assertEquals(1, opened.get(0)[0]);
		assertEquals(0, opened.get(0)[1]);
		assertTrue(boardView.doBackPressedAction());
		assertFalse(boardView.isFolderOpened());
		assertEquals(3, list.getAdapter().getCount());

		clickTool(R.drawable.board_icon_edit);
		clickTool(R.drawable.board_icon_rename);
		assertTrue(ShadowDialog.getLatestDialog().isShowing());
		assertFalse(ShadowDialog.getLatestDialog() instanceof RenameDialog);
		ShadowDialog.getLatestDialog().dismiss();

		tapRow(list, 0);
		tapRow(list, 2);
		clickTool(R.drawable.board_icon_delete);
		buttons(ShadowDialog.getLatestDialog()).get(0).performClick();
		idle(0);
		assertEquals(1, board.size());
		assertEquals("Folder", board.getPack(0).getPackName());
		assertEquals(1, list.getAdapter().getCount());
		// nothing left checked: the rename asks for an item
		clickTool(R.drawable.board_icon_rename);
		assertFalse(ShadowDialog.getLatestDialog() instanceof RenameDialog);
	}

	// ------------------------------------------------------------ helpers

	private Note newNote(String name) throws Exception {
		Note note = new Note.Builder().setName(name).setDefaultBackgroundId(R.drawable.style_01)
				.setWidth(80).setHeight(128).build();
		note.createLastPage(name);
		note.save();
		return note;
	}

	private void clickTool(int drawableId) {
		for (Button button : buttonsOf(boardView)) {
			if (button.getVisibility() == View.VISIBLE && usesDrawable(button, drawableId)) {
				button.performClick();
				idle(0);
				return;
			}
		}
		throw new AssertionError("no visible tool " + activity.getResources().getResourceEntryName(drawableId));
	}

	private boolean usesDrawable(Button button, int drawableId) {
		android.graphics.drawable.Drawable bg = button.getBackground();
		int[] saved = bg.getState();
		bg.setState(new int[0]);
		boolean same = shadowOf(bg.getCurrent()).getCreatedFromResId() == drawableId;
		bg.setState(saved);
		return same;
	}

	private static List<Button> buttons(Dialog dialog) {
		return buttonsOf(dialog.getWindow().getDecorView());
	}

	private static List<Button> buttonsOf(View root) {
		List<Button> result = new ArrayList<Button>();
		collect(root, Button.class, result);
		return result;
	}

	private static <T extends View> T find(View root, Class<T> type) {
		List<T> result = new ArrayList<T>();
		collect(root, type, result);
		assertFalse("no " + type.getSimpleName(), result.isEmpty());
		return result.get(0);
	}

	private static <T extends View> void collect(View view, Class<T> type, List<T> result) {
		if (type.isInstance(view))
			result.add(type.cast(view));
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++)
				collect(group.getChildAt(i), type, result);
		}
	}

	private static void idle(long ms) {
		if (ms > 0)
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
		else
			shadowOf(Looper.getMainLooper()).idle();
	}

	private static void touch(View view, int action, long downTime, float x, float y) {
		MotionEvent event = MotionEvent.obtain(downTime, SystemClock.uptimeMillis(), action, x, y, 0);
		view.dispatchTouchEvent(event);
		event.recycle();
	}

	private static void tap(View view, float x, float y) {
		long down = SystemClock.uptimeMillis();
		touch(view, MotionEvent.ACTION_DOWN, down, x, y);
		idle(ViewConfiguration.getTapTimeout() + 10);
		touch(view, MotionEvent.ACTION_UP, down, x, y);
		idle(ViewConfiguration.getPressedStateDuration() + 10);
	}

	/** A tap on the cell's image (the label is a separate element). */
	private static void tapCell(AbsListView grid, int position) {
		View cell = grid.getChildAt(position - grid.getFirstVisiblePosition());
		tap(grid, cell.getLeft() + cell.getWidth() / 2f, cell.getTop() + cell.getHeight() * 0.35f);
	}

	private static void tapRow(ListView list, int position) {
		View row = list.getChildAt(position - list.getFirstVisiblePosition());
		tap(list, row.getLeft() + row.getWidth() / 2f, row.getTop() + row.getHeight() / 2f);
	}

	private static void longPress(View grid, View cell, float fx, float fy) {
		longPress(grid, cell, fx, fy, 0);
	}

	private static void longPress(View grid, View cell, float fx, float fy, long extraMs) {
		float x = cell.getLeft() + cell.getWidth() * fx, y = cell.getTop() + cell.getHeight() * fy;
		long down = SystemClock.uptimeMillis();
		touch(grid, MotionEvent.ACTION_DOWN, down, x, y);
		idle(ViewConfiguration.getLongPressTimeout() + ViewConfiguration.getTapTimeout() + 50 + extraMs);
		touch(grid, MotionEvent.ACTION_UP, down, x, y);
		idle(0);
	}

	/** Picks a cell by its image, moves to fx of the target cell's width (middle height) and lets go. */
	private static void drag(View grid, View from, View to, float fx) {
		float x = from.getLeft() + from.getWidth() / 2f, y = from.getTop() + from.getHeight() * 0.35f;
		long down = SystemClock.uptimeMillis();
		touch(grid, MotionEvent.ACTION_DOWN, down, x, y);
		idle(ViewConfiguration.getLongPressTimeout() + ViewConfiguration.getTapTimeout() + 50);
		float tx = to.getLeft() + to.getWidth() * fx, ty = to.getTop() + to.getHeight() * 0.35f;
		touch(grid, MotionEvent.ACTION_MOVE, down, (x + tx) / 2, (y + ty) / 2);
		touch(grid, MotionEvent.ACTION_MOVE, down, tx, ty);
		touch(grid, MotionEvent.ACTION_UP, down, tx, ty);
		idle(0);
	}
}
