/*
 * Robolectric UI tests of the lecture list and the import file picker over a small tree on the
 * emulated external storage. setUp creates the tree, and every pick made through a listener is
 * appended to picked. row locates a list entry by its shown text, so taps do not depend on sort
 * order. The tests check folder browsing, the storage-wide search, and the picker's remembered
 * start folder in shared preferences.
 */
package com.tormelor.omni_tutor;

import static com.tormelor.testutil.Ui.buttons;
import static com.tormelor.testutil.Ui.find;
import static com.tormelor.testutil.Ui.idle;
import static com.tormelor.testutil.Ui.idleUntil;
import static com.tormelor.testutil.Ui.tapItem;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Environment;
import android.widget.FrameLayout;
import android.widget.ListView;

import com.tormelor.omni_tutor.view.FileImport;
import com.tormelor.omni_tutor.view.LoadListCellCv;
import com.tormelor.omni_tutor.view.PlayListView;
import com.tormelor.omnilecturewidget.util.Lib;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

/**
 * The lecture list of "Send & Play" (PlayListView, by folder or as a search of the storage) and
 * the file picker of the imports (FileImport), over files on the external storage.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.LEGACY)
public class FileListsTest {
	private Activity activity;
	private File root;
	/**
	 * Values handed to the listeners, in call order; the tests read them by index.
	 */
	private final List<Object> picked = new ArrayList<Object>();

	/** Storage: Lectures/a.lec, Lectures/sub/b.lec, c.pdf */
	@Before
	public void setUp() throws Exception {
		activity = Robolectric.buildActivity(Activity.class).setup().get();
		// Lib.init runs before any of the views is built.
		Lib.init(activity);
		root = Environment.getExternalStorageDirectory();
		// mkdirs and createNewFile return false when the path already exists, so setup needs
		// storage without these entries.
		assertTrue(new File(root, "Lectures/sub").mkdirs());
		assertTrue(new File(root, "Lectures/a.lec").createNewFile());
		assertTrue(new File(root, "Lectures/sub/b.lec").createNewFile());
		assertTrue(new File(root, "c.pdf").createNewFile());
	}

	/**
	 * The view goes into a frame set as the activity's content so it is laid out, and idle(0) runs
	 * pending work before it is returned.
	 */
	private PlayListView playList(boolean search) {
		PlayListView view = new PlayListView(activity, search);
		view.setPlayListViewListener(new PlayListView.PlayListViewListener() {
			@Override
			public void onPlayListClickListener(int caseValue, Object obj) {
				picked.add(obj);
			}
		});
		FrameLayout frame = new FrameLayout(activity);
		frame.addView(view);
		activity.setContentView(frame);
		idle(0);
		return view;
	}

	/**
	 * Scans every adapter item as a LoadListCellCv and compares its shown text; throws an
	 * AssertionError naming the missing row.
	 */
	private static int row(ListView list, String text) {
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			if (((LoadListCellCv) list.getAdapter().getItem(i)).getShowText().equals(text))
				return i;
		}
		throw new AssertionError("no row " + text);
	}

	@Test
	public void playListBrowsesFoldersAndPicksALecture() throws Exception {
		ListView list = find(playList(false), ListView.class);
		tapItem(list, row(list, "Lectures"), 0.5f, 0.5f);
		idle(0);
		// Opening a folder reports null to the listener; only a lecture file reports its absolute
		// path.
		assertEquals(null, picked.get(0));
		assertEquals(3, list.getAdapter().getCount()); // .., a.lec, sub
		tapItem(list, row(list, "a.lec"), 0.5f, 0.5f);
		assertEquals(new File(root, "Lectures/a.lec").getAbsolutePath(), picked.get(1));
	}

	@Test
	public void playListSearchFindsEveryLecture() throws Exception {
		final ListView list = find(playList(true), ListView.class);
		// The search fills the list later. Waiting for two rows covers a.lec and b.lec, including
		// the one in the subfolder; c.pdf is not listed. The latest dialog must be closed by then.
		idleUntil(() -> list.getAdapter() != null && list.getAdapter().getCount() == 2);
		idle(0);
		assertEquals(2, list.getAdapter().getCount());
		assertTrue(!ShadowDialog.getLatestDialog().isShowing());
		tapItem(list, row(list, "b.lec"), 0.5f, 0.5f);
		assertEquals(new File(root, "Lectures/sub/b.lec").getAbsolutePath(), picked.get(0));
	}

	@Test
	public void fileImportPicksAFileAndOpensThereNextTime() throws Exception {
		FileImport fileImport = new FileImport(activity);
		fileImport.setPopupBtnEventListener(new FileImport.PopupBtnEventListener() {
			@Override
			public void onPopupBtnClick(int buttonIndex, Object returnValue) {
				picked.add(returnValue);
			}
		});
		fileImport.show("pdf");
		idle(0);
		Dialog dialog = ShadowDialog.getLatestDialog();
		ListView list = find(dialog.getWindow().getDecorView(), ListView.class);
		assertEquals(2, list.getAdapter().getCount()); // Lectures, c.pdf
		tapItem(list, row(list, "c.pdf"), 0.5f, 0.5f);
		// Button 0 confirms the choice. The absolute path goes to the listener, and the folder it
		// lay in is stored as DEFAULT_FILE_PATH in HOME_SETTING.
		buttons(dialog).get(0).performClick();
		assertEquals(new File(root, "c.pdf").getAbsolutePath(), picked.get(0));
		assertEquals(root.getAbsolutePath(), activity.getSharedPreferences("HOME_SETTING", Context.MODE_PRIVATE).getString("DEFAULT_FILE_PATH", null));

		// The stored folder is the storage root, so the next picker opens there and has to step
		// into Lectures.
		fileImport.show("lec");
		idle(0);
		dialog = ShadowDialog.getLatestDialog();
		list = find(dialog.getWindow().getDecorView(), ListView.class);
		tapItem(list, row(list, "Lectures"), 0.5f, 0.5f);
		idle(0);
		tapItem(list, row(list, "a.lec"), 0.5f, 0.5f);
		buttons(dialog).get(0).performClick();
		assertEquals(new File(root, "Lectures/a.lec").getAbsolutePath(), picked.get(1));
		// nothing chosen: null
		fileImport.show("lec");
		idle(0);
		// Button 1, with nothing chosen, reports null.
		buttons(ShadowDialog.getLatestDialog()).get(1).performClick();
		assertEquals(null, picked.get(2));
	}
}
