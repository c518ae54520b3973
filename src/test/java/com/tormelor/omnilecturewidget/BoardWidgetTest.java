/*
 * Robolectric tests that build a board of note Alpha, folder Folder holding note Inner, and note
 * Beta, show MainBoardView for it in a bare activity, and drive it with the Ui helpers' taps, long
 * presses and drags. Each test then checks the result in the Board, reloaded notes or packs, and
 * the adapters. The listener set in setUp records every open request into the shared `opened`
 * list, which the tests read by position. The grid, its folder popup and the list mode come first;
 * the last test drives FolderExplorerDialog over folders made in external storage.
 */
package com.tormelor.omnilecturewidget;

import static com.tormelor.testutil.Ui.all;
import static com.tormelor.testutil.Ui.buttons;
import static com.tormelor.testutil.Ui.drag;
import static com.tormelor.testutil.Ui.find;
import static com.tormelor.testutil.Ui.idle;
import static com.tormelor.testutil.Ui.longPress;
import static com.tormelor.testutil.Ui.tap;
import static com.tormelor.testutil.Ui.tapItem;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.os.Environment;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ListView;

import com.tormelor.omni_tutor.R;
import com.tormelor.omnilecturewidget.boardview.BoardGridViewBase;
import com.tormelor.omnilecturewidget.boardview.MainBoardView;
import com.tormelor.omnilecturewidget.boardview.MainFolderGridView;
import com.tormelor.omnilecturewidget.dialog.FolderExplorerDialog;
import com.tormelor.omnilecturewidget.dialog.FolderExplorerDialog.PopupBtnType;
import com.tormelor.omnilecturewidget.dialog.RenameDialog;
import com.tormelor.omnilecturewidget.util.Lib;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import net.velrirel.withomni.omningwidget.ListSingleLineItem;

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
 * driven by taps, long presses and drags on its grid and list; and the folder picker of the
 * editor's export.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.LEGACY)
public class BoardWidgetTest {
	private Activity activity;
	private Board board;
	private MainBoardView boardView;
	/**
	 * Each entry is {pack index, note index} as the view reported it; a top-level note comes with
	 * pack index -1, as the first test shows.
	 */
	private final List<int[]> opened = new ArrayList<int[]>();

	/** Board: note "Alpha", folder "Folder" holding note "Inner", note "Beta". */
	@Before
	public void setUp() throws Exception {
		// setup() takes the activity through create, start and resume, so it can take a content
		// view below.
		activity = Robolectric.buildActivity(Activity.class).setup().get();
		// The engine's static helpers are set up against this activity before any Note, Pack or
		// Board is made.
		Lib.init(activity);
		BitmapCache.init(activity);
		JsonParser.setPackageName(activity.getPackageName());
		JsonParser.init(activity, true);
		board = Board.getInstance();
		Pack pack = new Pack(2, null);
		pack.setPackName("Folder");
		pack.addNote(newNote("Inner"));
		// The pack is saved with its note before the board takes it, so reloading it by UUID later
		// finds Inner.
		pack.save();
		board.addNote(newNote("Alpha"));
		board.addPack(pack);
		board.addNote(newNote("Beta"));
		// The saved order fixes board positions: Alpha 0, Folder 1, Beta 2.
		board.save();

		// The view is built after the board is filled, so its adapters start with all three items.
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
		// Queued UI work runs here before any test reads the grid's child views.
		idle(0);
	}

	@Test
	public void gridOpensNotesAndFolderPopup() throws Exception {
		BoardGridViewBase grid = find(boardView, BoardGridViewBase.class);
		assertEquals(3, grid.getAdapter().getCount());

		// The cell is hit at 35% of its height. Beta at board position 2 reports (-1, 2): the note
		// index counts board positions, so the folder counts too.
		tapItem(grid, 2, 0.5f, 0.35f);
		assertEquals(-1, opened.get(0)[0]);
		assertEquals(2, opened.get(0)[1]);

		tapItem(grid, 1, 0.5f, 0.35f);
		// A tap on the folder opens nothing; it shows a popup dialog, the latest one shown.
		MainFolderGridView folder = (MainFolderGridView) ShadowDialog.getLatestDialog();
		assertTrue(boardView.isFolderOpened());
		BoardGridViewBase folderGrid = find(folder.getWindow().getDecorView(), BoardGridViewBase.class);
		assertEquals(1, folderGrid.getAdapter().getCount());
		tapItem(folderGrid, 0, 0.5f, 0.35f);
		// Inside the folder, the pack index is the folder's board position 1 and the note index is
		// the note's place in the folder, 0.
		assertEquals(1, opened.get(1)[0]);
		assertEquals(0, opened.get(1)[1]);
		assertEquals("Inner", board.getPack(opened.get(1)[0]).getNote(opened.get(1)[1]).getName());
	}

	@Test
	public void gridEditModeRenamesAndDeletes() throws Exception {
		BoardGridViewBase grid = find(boardView, BoardGridViewBase.class);
		// A long press on the first cell turns on edit mode, in which taps open nothing.
		longPress(grid, 0, 0.5f, 0.3f, 0);
		tapItem(grid, 0, 0.5f, 0.35f);
		assertTrue("a tap in edit mode opens nothing", opened.isEmpty());

		// rename icon: top left of the cell
		tap(grid, grid.getChildAt(0).getLeft() + 5, grid.getChildAt(0).getTop() + 5);
		RenameDialog rename = (RenameDialog) ShadowDialog.getLatestDialog();
		EditText name = find(rename.getWindow().getDecorView(), EditText.class);
		assertEquals("Alpha", name.getText().toString());
		name.setText("Algebra");
		// The first button confirms the new name.
		buttons(rename).get(0).performClick();
		idle(0);
		// A fresh Note loaded by UUID shows the name was saved, not only changed in memory.
		assertEquals("Algebra", new Note(board.getNote(0).getUUID()).getName());

		// delete icon: top right of the cell
		View beta = grid.getChildAt(2);
		// Beta's Note is kept before the delete, since position 2 no longer exists afterwards.
		Note betaNote = board.getNote(2);
		tap(grid, beta.getRight() - 5, beta.getTop() + 5);
		buttons(ShadowDialog.getLatestDialog()).get(0).performClick();
		idle(0);
		assertEquals(2, board.size());
		assertEquals(2, grid.getAdapter().getCount());
		// Deleting also removes the note's file, not just its board entry.
		assertFalse(JsonParser.getNoteFile(betaNote.getUUID()).exists());

		// The back press leaves edit mode and reports true; the next tap opens again, so `opened`
		// holds exactly one entry.
		assertTrue(boardView.doBackPressedAction());
		tapItem(grid, 0, 0.5f, 0.35f);
		assertEquals(1, opened.size());
	}

	@Test
	public void gridDragMovesNoteAndDropsItIntoFolder() throws Exception {
		BoardGridViewBase grid = find(boardView, BoardGridViewBase.class);
		longPress(grid, 0, 0.5f, 0.3f, 0);

		// Beta picked by its image and dropped on the left quarter of Alpha: it moves first.
		View alpha = grid.getChildAt(0);
		// A drop at 10% of Alpha's width, inside its left quarter, puts Beta before Alpha rather
		// than into it. The order becomes Beta, Alpha, Folder.
		drag(grid, 2, 0.5f, 0.35f, alpha.getLeft() + alpha.getWidth() * 0.1f, alpha.getTop() + alpha.getHeight() * 0.35f);
		assertEquals("Beta", board.getNote(0).getName());
		assertEquals("Alpha", board.getNote(1).getName());
		assertEquals(3, board.size());

		// Alpha dropped on the middle of the folder: it goes into it.
		View folderCell = grid.getChildAt(2);
		// Alpha is now at 1 and Folder at 2. A drop on the folder's middle moves Alpha in, so the
		// board drops from 3 items to 2.
		drag(grid, 1, 0.5f, 0.35f, folderCell.getLeft() + folderCell.getWidth() * 0.5f, folderCell.getTop() + folderCell.getHeight() * 0.35f);
		assertEquals(2, board.size());
		// Folder moved up to position 1. Reloading it by UUID shows the saved contents Inner,
		// Alpha, so Alpha is at 1.
		Pack folder = new Pack(board.getPack(1).getUUID());
		assertEquals(2, folder.size());
		assertEquals("Alpha", folder.getNote(1).getName());
		assertEquals(2, grid.getAdapter().getCount());
	}

	@Test
	public void folderPopupDragsNoteOutOfFolder() throws Exception {
		BoardGridViewBase grid = find(boardView, BoardGridViewBase.class);
		tapItem(grid, 1, 0.5f, 0.35f);
		MainFolderGridView folder = (MainFolderGridView) ShadowDialog.getLatestDialog();
		BoardGridViewBase folderGrid = find(folder.getWindow().getDecorView(), BoardGridViewBase.class);
		// a long press on the popup's grid turns its edit mode on
		longPress(folderGrid, 0, 0.5f, 0.9f, 250);

		View inner = folderGrid.getChildAt(0);
		// The drop point y = -200 lies above the popup's grid, outside the folder, which takes the
		// note out of it.
		drag(folderGrid, 0, 0.5f, 0.35f, inner.getLeft() + inner.getWidth() / 2f, -200);

		assertEquals(0, new Pack(board.getPack(1).getUUID()).size());
		// Inner is added at the end of the board, position 3, and the folder stays on the board
		// though empty.
		assertEquals(4, board.size());
		assertEquals("Inner", board.getNote(3).getName());
		assertEquals(4, grid.getAdapter().getCount());
	}

	@Test
	public void listOpensFolderInPlaceAndEditsCheckedItems() throws Exception {
		// Switching to the list shows a ListView holding the same three items.
		clickTool(R.drawable.board_icon_list);
		ListView list = find(boardView, ListView.class);
		assertEquals(View.VISIBLE, list.getVisibility());
		assertEquals(3, list.getAdapter().getCount());

		// In the list, a folder opens in place: the adapter shows the folder's single note instead
		// of a popup.
		tapItem(list, 1, 0.5f, 0.5f);
		assertTrue(boardView.isFolderOpened());
		assertEquals(1, list.getAdapter().getCount());
		tapItem(list, 0, 0.5f, 0.5f);
		assertEquals(1, opened.get(0)[0]);
		assertEquals(0, opened.get(0)[1]);
		// Back closes the folder and the list shows the board's three items again.
		assertTrue(boardView.doBackPressedAction());
		assertFalse(boardView.isFolderOpened());
		assertEquals(3, list.getAdapter().getCount());

		clickTool(R.drawable.board_icon_edit);
		// With nothing checked, rename shows a dialog other than RenameDialog.
		clickTool(R.drawable.board_icon_rename);
		assertTrue(ShadowDialog.getLatestDialog().isShowing());
		assertFalse(ShadowDialog.getLatestDialog() instanceof RenameDialog);
		ShadowDialog.getLatestDialog().dismiss();

		// In edit mode, taps check rows instead of opening them: Alpha at 0 and Beta at 2.
		tapItem(list, 0, 0.5f, 0.5f);
		tapItem(list, 2, 0.5f, 0.5f);
		clickTool(R.drawable.board_icon_delete);
		buttons(ShadowDialog.getLatestDialog()).get(0).performClick();
		idle(0);
		// Both checked notes are gone, which leaves only Folder.
		assertEquals(1, board.size());
		assertEquals("Folder", board.getPack(0).getPackName());
		assertEquals(1, list.getAdapter().getCount());
		// nothing left checked: the rename asks for an item
		clickTool(R.drawable.board_icon_rename);
		assertFalse(ShadowDialog.getLatestDialog() instanceof RenameDialog);
	}

	@Test
	public void folderExplorerPicksExportFolderAndName() throws Exception {
		File root = Environment.getExternalStorageDirectory();
		File physics = new File(root, "Lectures/Physics");
		// The tree is Lectures holding folder Physics and file notes.pdf, so the listing can be
		// checked for files left out.
		assertTrue(physics.mkdirs());
		assertTrue(new File(root, "Lectures/notes.pdf").createNewFile());
		final List<PopupBtnType> clicked = new ArrayList<PopupBtnType>();
		FolderExplorerDialog explorer = new FolderExplorerDialog(activity, "Export", true, "Physics 1");
		explorer.setFilter(root.getAbsolutePath(), "");
		explorer.setPopupBtn(PopupBtnType.LEFT, "OK");
		explorer.setPopupBtn(PopupBtnType.RIGHT, "Cancel");
		explorer.setOnPopupBtnClickListener(new FolderExplorerDialog.OnPopupBtnClickListener() {
			@Override
			public void onPopupBtnClick(PopupBtnType btnType) {
				clicked.add(btnType);
			}
		});
		explorer.show();
		idle(0);
		ListView list = find(explorer.getWindow().getDecorView(), ListView.class);
		// Rows are found by their text, so the test does not depend on the listing's order.
		int lectures = row(list, "Lectures");
		tapItem(list, lectures, 0.5f, 0.5f);
		// A first tap only selects the folder.
		assertEquals(new File(root, "Lectures").getAbsolutePath(), explorer.getSelectedFilePath());
		// a second tap opens the folder: folders only, no files
		tapItem(list, lectures, 0.5f, 0.5f);
		idle(0);
		// The two rows are ".." and Physics; notes.pdf is not listed.
		assertEquals(2, list.getAdapter().getCount());
		assertEquals("..", ((ListSingleLineItem) list.getAdapter().getItem(0)).getItemText());
		tapItem(list, row(list, "Physics"), 0.5f, 0.5f);
		assertEquals(physics.getAbsolutePath(), explorer.getSelectedFilePath());

		// Button 0 is the one set as LEFT ("OK").
		buttons(explorer).get(0).performClick();
		assertEquals(PopupBtnType.LEFT, clicked.get(0));
		// The name field still holds the name given to the constructor.
		assertEquals("Physics 1", explorer.getEditTextString());

		// opened again at the folder chosen last: its parent is listed with it selected
		FolderExplorerDialog again = new FolderExplorerDialog(activity, "Export", true, "x");
		again.setFilter(physics.getAbsolutePath(), "");
		again.show();
		assertEquals(physics.getAbsolutePath(), again.getSelectedFilePath());
	}

	/**
	 * Linear search by row text. A missing row fails with its text instead of a tap at index -1.
	 */
	private static int row(ListView list, String text) {
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			if (((ListSingleLineItem) list.getAdapter().getItem(i)).getItemText().equals(text))
				return i;
		}
		throw new AssertionError("no row " + text);
	}

	/**
	 * Builds a note with a fixed size and background and one page named after it. It is saved so
	 * that the board and packs refer to a note that exists on disk.
	 */
	private Note newNote(String name) throws Exception {
		Note note = new Note.Builder().setName(name).setDefaultBackgroundId(R.drawable.style_01)
				.setWidth(80).setHeight(128).build();
		note.createLastPage(name);
		note.save();
		return note;
	}

	/** Clicks the visible tool-bar button drawn with the given icon. */
	private void clickTool(int drawableId) {
		for (Button button : all(boardView, Button.class)) {
			Drawable bg = button.getBackground();
			// The background is read with an empty state so a pressed or focused state cannot
			// change which drawable is current. The old state is put back after the compare.
			int[] state = bg.getState();
			bg.setState(new int[0]);
			boolean same = shadowOf(bg.getCurrent()).getCreatedFromResId() == drawableId;
			bg.setState(state);
			// The button must be visible as well as match the icon, so hidden buttons are skipped.
			if (button.getVisibility() == View.VISIBLE && same) {
				button.performClick();
				idle(0);
				return;
			}
		}
		// The failure names the icon's resource entry, not its number.
		throw new AssertionError("no visible tool " + activity.getResources().getResourceEntryName(drawableId));
	}
}
