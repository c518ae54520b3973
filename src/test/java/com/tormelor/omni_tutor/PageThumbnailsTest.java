/*
 * A Robolectric test of the editor's thumbnail dialog. It builds a saved three-page note, gives
 * page 1 a recording file, and logs each dialog callback as text in events. It then drives the
 * grid with taps, check boxes, a long press into edit mode, a drag and a delete. Page order is
 * read back from storage by reopening the note from its UUID, and the shown thumbnail bitmap is
 * compared by identity after two picks.
 */
package com.tormelor.omni_tutor;

import static com.tormelor.testutil.Ui.drag;
import static com.tormelor.testutil.Ui.find;
import static com.tormelor.testutil.Ui.idle;
import static com.tormelor.testutil.Ui.idleUntil;
import static com.tormelor.testutil.Ui.longPress;
import static com.tormelor.testutil.Ui.tapItem;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;

import android.app.Activity;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.Button;
import android.widget.GridView;

import com.tormelor.omni_tutor.page_thumbnails.PageThumbDialog;
import com.tormelor.omni_tutor.page_thumbnails.PageThumbItem;
import com.tormelor.omnilecturewidget.util.Lib;
import com.tormelor.testutil.Ui;

import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import tormelor.android.omninoteengine.db.BitmapCache;
import tormelor.android.omninoteengine.db.JsonParser;
import tormelor.android.omninoteengine.db.Note;

/**
 * The editor's page thumbnails (PageThumbDialog) over a note of three pages, the second one
 * recorded: go to a page, check recorded pages for export, delete and reorder pages.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.LEGACY)
public class PageThumbnailsTest {
	/**
	 * One string per listener call, such as "open 2"; asserts read them by position.
	 */
	private final List<String> events = new ArrayList<String>();

	@Test
	public void thumbnailsGoToCheckDeleteAndReorderPages() throws Exception {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		Lib.init(activity);
		// The bitmap cache and the JSON parser are set up before any Note is built or saved.
		BitmapCache.init(activity);
		JsonParser.setPackageName(activity.getPackageName());
		JsonParser.init(activity, true);
		Note note = new Note.Builder().setName("Optics").setDefaultBackgroundId(R.drawable.style_01)
				.setWidth(80).setHeight(128).build();
		for (int i = 0; i < 3; i++)
			note.createLastPage("p" + i);
		// Saving before the dialog opens lets the reordered note be reopened from storage later.
		note.save();
		// Writes 100 zero bytes at page 1's record path, giving it a recording.
		FileOutputStream audio = new FileOutputStream(note.getPage(1).getRecordPath());
		audio.write(new byte[100]);
		audio.close();
		// The page ids, kept to check the order after the drag.
		String[] ids = { note.getPage(0).getId(), note.getPage(1).getId(), note.getPage(2).getId() };

		PageThumbDialog dialog = new PageThumbDialog(activity, note);
		dialog.setOnThumbDialogActionListener(new PageThumbDialog.OnThumbDialogActionListener() {
			@Override
			public void onItemSelected(int pageIndex) {
				events.add("open " + pageIndex);
			}

			@Override
			public void onNeedUpdateCurrentPage(int newPageIdx) {
				events.add("current " + newPageIdx);
			}

			@Override
			public void onNeedToDeletePage(int pageIndex) {
				events.add("delete " + pageIndex);
			}

			@Override
			public void onNeedExport(ArrayList<Integer> checkedItemPosAry) {
				events.add("export " + checkedItemPosAry);
			}
		});
		dialog.show();
		final View root = dialog.getWindow().getDecorView();
		// The grid is added after the dialog shows, so this waits until one exists under the decor
		// view.
		idleUntil(() -> !Ui.all(root, GridView.class).isEmpty());
		GridView grid = find(root, GridView.class);
		idle(0);
		assertEquals(3, grid.getAdapter().getCount());

		// A tap near the middle of a cell opens that page and reports its index.
		tapItem(grid, 2, 0.4f, 0.4f);
		assertEquals("open 2", events.get(0));

		// check boxes (bottom right): only the recorded page takes the check
		tapItem(grid, 0, 0.9f, 0.9f);
		tapItem(grid, 1, 0.9f, 0.9f);
		// Page 0 has no recording and stays unchecked, so the export lists only position 1.
		find(root, Button.class).performClick();
		assertEquals("export [1]", events.get(1));

		// edit mode: a long press; page 0 is dragged behind page 2, then page 2 deleted
		longPress(grid, 0, 0.4f, 0.9f, 250);
		View last = grid.getChildAt(2);
		// The drag ends 80% across the last cell, which moves page 0 behind page 2. The new order
		// is saved, so the reopened note holds ids 1, 2, 0.
		drag(grid, 0, 0.4f, 0.4f, last.getLeft() + last.getWidth() * 0.8f, last.getTop() + last.getHeight() * 0.4f);
		Note reopened = new Note(note.getUUID());
		assertEquals(ids[1], reopened.getPage(0).getId());
		assertEquals(ids[2], reopened.getPage(1).getId());
		assertEquals(ids[0], reopened.getPage(2).getId());

		// picking a page and letting go in place, then picking another, keeps the first thumbnail
		PageThumbItem second = (PageThumbItem) grid.getChildAt(1);
		Bitmap thumb = second.getThumbImg();
		longPress(grid, 1, 0.4f, 0.4f, 0);
		longPress(grid, 0, 0.4f, 0.4f, 0);
		// The same bitmap object must still be shown, and it must not be recycled.
		assertSame(thumb, second.getThumbImg());
		assertFalse("the second pick recycled the shown thumbnail", thumb.isRecycled());

		// In edit mode the top-right corner of a cell deletes that page. The dialog only reports
		// the index, and doActionAfterDeletePage then refreshes the grid to two cells.
		tapItem(grid, 2, 0.95f, 0.05f);
		assertEquals("delete 2", events.get(events.size() - 1));
		dialog.doActionAfterDeletePage();
		idle(0);
		assertEquals(2, grid.getAdapter().getCount());
	}
}
