/*
 * Runs the app's activities together under Robolectric: the launcher with its login, board and
 * dialogs, the editor recording strokes and sound, and the player on .lec files. setUp points the
 * RestUrl preference at a fresh GroupwareServer and prepares the note engine. Each test saves
 * notes to the Board singleton, drives views by touch or performClick, and waits with await, which
 * runs the main looper while background threads finish. Microphone supplies recorded sound through
 * ShadowAudioRecord, played sound is counted through ShadowAudioTrack, and lec() zips a note's
 * folders into an encrypted .lec for the launcher and player to open.
 */
package com.tormelor.omni_tutor;

import static com.tormelor.testutil.Ui.button;
import static com.tormelor.testutil.Ui.texts;
import static com.tormelor.testutil.Ui.views;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static com.tormelor.testutil.Ui.idle;
import static com.tormelor.testutil.Ui.touch;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.PixelFormat;
import android.net.Uri;
import android.os.Environment;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.pnf.bt.lib.PNFPenController;
import com.tormelor.omni_tutor.page_thumbnails.PageThumbDialog;
import com.tormelor.omni_tutor.playerview.LecPlayerCV;
import com.tormelor.omni_tutor.playerview.LecPlayerProgressCtrl;
import com.tormelor.omni_tutor.settingview.BLEConnect;
import com.tormelor.omni_tutor.struct.PenData;
import com.tormelor.omni_tutor.struct.PenStruct;
import com.tormelor.omni_tutor.view.HSBPaletteCv;
import com.tormelor.omni_tutor.view.LoadListCellCv;
import com.tormelor.omni_tutor.view.MenuItemCv;
import com.tormelor.omni_tutor.view.NoteScrollCv;
import com.tormelor.omni_tutor.view.PenColorSelectorCv;
import com.tormelor.omni_tutor.view.SeekBarCv;
import com.tormelor.omni_tutor.view.ToolItemCv;
import com.tormelor.omnilecturewidget.boardview.BoardGridViewBase;
import com.tormelor.omnilecturewidget.dialog.FolderExplorerDialog;
import com.tormelor.omnilecturewidget.util.Lib;
import com.tormelor.testutil.Ui;

import groupware.GroupwareServer;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.BooleanSupplier;

import net.lingala.zip4j.core.ZipFile;
import net.lingala.zip4j.model.ZipParameters;
import net.lingala.zip4j.util.Zip4jConstants;
import net.velrirel.withomni.omningdialog.GroupListDialog;
import net.velrirel.withomni.omningdialog.LoginDialog;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.pdmodel.common.PDRectangle;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowAudioTrack;
import org.robolectric.shadows.ShadowDialog;

import tormelor.android.omninoteengine.db.BitmapCache;
import tormelor.android.omninoteengine.db.Board;
import tormelor.android.omninoteengine.db.JsonParser;
import tormelor.android.omninoteengine.db.Note;
import tormelor.android.omninoteengine.db.Pack;
import tormelor.android.omninoteengine.db.Page;
import tormelor.android.omninoteengine.db.infostruct.OLEvent;
import tormelor.android.omninoteengine.utils.Utils;
import tormelor.android.omninoteengine.write.WriteView;
import tormelor.android.omniutilengine.hw_pen.EquilPenCtrl;

/**
 * The launcher's, editor's and player's jobs as the program joins them: OmniTutorActivity over the
 * note engine's board, PageActivity with its menus and recording, PlayerActivity on a .lec file,
 * and the groupware dialogs the launcher opens through BartwoLibCtrl, against the groupware server
 * of stubs/ running in-process on a loopback port (pref RestUrl).
 */
@RunWith(RobolectricTestRunner.class)
public class TutorJobsTest {
	/**
	 * Made in setUp and stopped in tearDown, so each test talks to its own server.
	 */
	private GroupwareServer server;
	/**
	 * The Robolectric application, whose login name and upload fields the tests read.
	 */
	private GlobalVelrirel app;

	@Before
	public void setUp() throws Exception {
		server = new GroupwareServer(0, Paths.get(GroupwareServer.DATA_FILE));
		app = (GlobalVelrirel) RuntimeEnvironment.getApplication();
		// commit writes the server's URL synchronously, before GetStorageSetting and the launcher
		// read the preferences.
		app.getSharedPreferences(app.getString(R.string.app_name), 0).edit().putString("RestUrl", server.baseUrl()).commit();
		app.GetStorageSetting();
		// the screen sizes and the note engine's folders, as the launcher sets them up at its start
		Lib.init(app);
		BitmapCache.init(app);
		JsonParser.setPackageName(app.getPackageName());
		JsonParser.init(app, true);
	}

	@After
	public void tearDown() {
		server.stop();
	}

	@Test
	public void launcherLogsInAndShowsTheBoardOfNotesAndFolders() throws Exception {
		// Board is a singleton, so the note and folder added and saved here are what the
		// launcher's grid shows.
		Board board = Board.getInstance();
		board.addNote(newNote("Physics", 1));
		Pack pack = new Pack(2, null);
		pack.setPackName("Folder");
		pack.save();
		board.addPack(pack);
		board.save();

		OmniTutorActivity launcher = Robolectric.buildActivity(OmniTutorActivity.class).setup().get();
		// Right after setup the last view of the launcher's frame is the intro; idle(1000) lets it
		// run before the login dialog is used.
		View intro = last(launcher);
		idle(1000);
		login();

		assertEquals(View.GONE, intro.getVisibility());
		assertEquals("Alice Kim", app.m_szFullName);
		View guide = last(launcher);
		assertTrue(texts(guide).contains(app.getString(R.string.str_guide_title)));
		BoardGridViewBase grid = find(launcher.getWindow().getDecorView(), BoardGridViewBase.class);
		// Two cells: the note and the folder.
		assertEquals(2, grid.getAdapter().getCount());

		// "Do not show" hides the guide for good
		button(guide, app.getString(R.string.str_guide_btn_do_not_open)).performClick();
		assertFalse(guide.isShown());
		assertFalse(app.getSharedPreferences("HOME_SETTING", 0).getBoolean("GUIDE_ENABLE", true));
	}

	@Test
	public void newNotesAreMadeOnATemplateAndFromALecAndOpenInTheEditor() throws Exception {
		// Download/lecture.lec is built from a saved two-page note before the launcher starts.
		File lec = lec(newNote("Shared", 2));
		OmniTutorActivity launcher = startLauncher();
		// a file picked, then the dialog cancelled: the next note is not made from it
		imageButtons(pickLec(launcher)).get(2).performClick();

		View dialog = newNoteDialog(launcher);
		views(dialog, EditText.class).get(0).setText("Lecture");
		NoteScrollCv templates = find(dialog, NoteScrollCv.class);
		// The x is one and a half template widths plus a 48 margin, and the y half the row height,
		// each scaled by Lib.intRatio; the background asserted below shows the tap lands on the
		// second template.
		tap(templates, Lib.intRatio(true, 122) * 1.5f + Lib.intRatio(true, 48), Lib.intRatio(false, 188) / 2f);
		imageButtons(dialog).get(1).performClick(); // OK, after the file's "load" button
		// The note is made off the main thread, so await waits until the board holds it.
		await(() -> Board.getInstance().size() == 1);
		Note made = Board.getInstance().getNote(0);
		assertEquals("Lecture", made.getName());
		assertEquals(1, made.size());
		assertEquals(app.getPackageName() + ":drawable/style_02", made.getPage(0).getBackgroundPath());

		// a copy of a .lec's note, named after the file
		imageButtons(pickLec(launcher)).get(1).performClick();
		await(() -> Board.getInstance().size() == 2);
		BoardGridViewBase grid = find(launcher.getWindow().getDecorView(), BoardGridViewBase.class);
		assertEquals(2, grid.getAdapter().getCount());

		View cell = grid.getChildAt(1);
		// Cell 1 is the note copied from the .lec, and a tap at 35% of its height opens it in
		// PageActivity.
		tap(grid, cell.getLeft() + cell.getWidth() / 2f, cell.getTop() + cell.getHeight() * 0.35f);
		Intent open = shadowOf(launcher).getNextStartedActivity();
		assertEquals(PageActivity.class.getName(), open.getComponent().getClassName());
		PageActivity editor = Robolectric.buildActivity(PageActivity.class, open).setup().get();
		Note opened = find(editor.getWindow().getDecorView(), WriteView.class).getCurrentNote();
		// The copy takes the file's name without its extension and keeps both of its pages.
		assertEquals("lecture", opened.getName());
		assertEquals(2, opened.size());
	}

	@Test
	public void blePenPausedForAPageListensAgainOnReturnBesideALeftEquilController() throws Exception {
		Board.getInstance().addNote(newNote("Pen", 1));
		Board.getInstance().save();
		// A PNFPenController is put in the static EquilPenCtrl.penController before the launcher
		// starts, and finally clears it so that no other test finds one.
		EquilPenCtrl.penController = new PNFPenController(app); // an Equil pen connected earlier
		try {
			OmniTutorActivity launcher = startLauncher();
			button(launcher.getWindow().getDecorView(), "Settings").performClick();
			idle(0);
			// Row 2 of the settings list starts the BLE pen's connection, leaving a BLEConnect in
			// the launcher's private bleConnect field.
			Ui.tapItem(Ui.find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), ListView.class), 2, 0.5f, 0.5f);
			Field field = OmniTutorActivity.class.getDeclaredField("bleConnect");
			field.setAccessible(true);
			BLEConnect ble = (BLEConnect) field.get(launcher);
			Field paused = BLEConnect.class.getDeclaredField("isPaused");
			paused.setAccessible(true);

			BoardGridViewBase grid = find(launcher.getWindow().getDecorView(), BoardGridViewBase.class);
			View cell = grid.getChildAt(0);
			// Opening the note pauses the BLE connection; launcherController, kept by
			// startLauncher, is then paused and resumed to model the return from the page.
			Ui.tap(grid, cell.getLeft() + cell.getWidth() / 2f, cell.getTop() + cell.getHeight() * 0.35f);
			assertTrue(paused.getBoolean(ble));
			launcherController.pause().resume(); // back from the page
			assertFalse(paused.getBoolean(ble));
		} finally {
			EquilPenCtrl.penController = null;
		}
	}

	@Test
	public void editorRecordsStrokesWithAudioAndSavesThePage() throws Exception {
		Note note = newNote("Rec", 1);
		Board.getInstance().addNote(note);
		Board.getInstance().save();
		PageActivity editor = record(0);

		Page saved = new Note(note.getUUID()).getPage(0);
		saved.loadOLEvent();
		List<OLEvent> events = new ArrayList<OLEvent>();
		for (Iterator<OLEvent> it = saved.getEventIterator(); it.hasNext();)
			events.add(it.next());
		assertEquals(3, events.size()); // the page, then the two strokes
		// REC starts the clock when the finger leaves it: the strokes come 400 ms and 800 ms later
		assertEquals(400, events.get(1).getStartTime());
		assertEquals(800, events.get(2).getStartTime());
		// The stop is tapped at least 1400 ms after REC, since the second stroke lifts at 900 ms
		// and 500 ms of idle follow.
		assertTrue(saved.getRunTime() >= 1400);
		File audio = saved.getRecordPath();
		byte[] wav = Files.readAllBytes(audio.toPath());
		assertEquals("RIFF", new String(wav, 0, 4, "US-ASCII"));
		// what the microphone gave, behind a header that counts it
		assertTrue(wav.length >= 44 + 800);
		// The data size at offset 40 covers every byte after the 44-byte header.
		assertEquals(wav.length - 44, ByteBuffer.wrap(wav, 40, 4).order(ByteOrder.LITTLE_ENDIAN).getInt());
		// Microphone's square wave begins with ten bytes of 0x20 and then ten of 0xe0, so data
		// bytes 0 and 10 differ.
		assertEquals(0x20, wav[44]);
		assertEquals((byte) 0xe0, wav[44 + 10]);
		// A recorded page enables the menu's play item.
		assertFalse("play offered", menuItemCv(editor, R.drawable.play_btn).isDisable());
	}

	@Test
	public void editorSetsTheColourBarsToThePenColourChosenBefore() throws Exception {
		Board.getInstance().addNote(newNote("Colour", 1));
		Board.getInstance().save();
		// PenStruct is a singleton shared with other tests, so the current pen's box position is
		// put back in finally.
		PenData pen = PenStruct.getInstance().getPenData(PenStruct.getInstance().getCurrentPenBlock());
		int kept = pen.getColorHsbBoxPosition();
		pen.setColorHsbBoxPosition(4); // yellow: hue 60, saturation and brightness full
		try {
			HSBPaletteCv bars = Ui.find(openEditor(0).getWindow().getDecorView(), PenColorSelectorCv.class).getPaletteCv().getHsbPaletteCv();
			// 60 of 360 degrees is one sixth of 255, about 42.5, and the hue thumb stands at 42.
			assertEquals(42, thumb(bars.getH_seekBar())); // 255 steps for 360 degrees
			assertEquals(255, thumb(bars.getS_seekBar()));
			assertEquals(255, thumb(bars.getB_seekBar()));
		} finally {
			pen.setColorHsbBoxPosition(kept);
		}
	}

	@Test
	public void lecFileOpenedByAnotherAppPlaysInThePlayer() throws Exception {
		Note note = newNote("Lecture", 1);
		Board.getInstance().addNote(note);
		Board.getInstance().save();
		record(0);
		File lec = lec(new Note(note.getUUID()));
		// The bytes of sound in the recorded page: the file length less the 44-byte header.
		int audio = (int) (note.getPage(0).getRecordPath().length() - 44);
		AtomicInteger played = new AtomicInteger();
		// Every buffer written to any AudioTrack adds its length, so played totals all the sound
		// the player writes.
		ShadowAudioTrack.addAudioDataListener((track, data, format) -> played.addAndGet(data.length));

		OmniTutorActivity launcher = Robolectric.buildActivity(OmniTutorActivity.class,
				new Intent(Intent.ACTION_VIEW, Uri.fromFile(lec))).setup().get();
		// Opened with ACTION_VIEW on the file, the launcher starts the player for a result and
		// passes the path in SELECTED_FILE.
		Intent play = shadowOf(launcher).getNextStartedActivityForResult().intent;
		assertEquals(lec.getPath(), play.getStringExtra("SELECTED_FILE"));
		PlayerActivity player = Robolectric.buildActivity(PlayerActivity.class, play).setup().get();
		View screen = player.getWindow().getDecorView();
		// The player adds its control bar only after loading the file, so the test waits for it.
		await(() -> !Ui.all(screen, LecPlayerCV.class).isEmpty());
		WriteView page = find(screen, WriteView.class);
		// The player's WriteView gets an 800 by 1280 surface, so strokes can be drawn into its
		// bitmap.
		shadowOf(page).getFakeSurfaceHolder().emitSurfaceChanged(PixelFormat.RGBA_8888, 800, 1280);
		assertEquals("Lecture", page.getCurrentNote().getName());

		ToggleButton playPause = find(find(screen, LecPlayerCV.class), ToggleButton.class);
		assertFalse(drawn(page));
		playPause.performClick();
		await(() -> drawn(page)); // the strokes come as the sound goes on
		await(() -> played.get() == audio && !playPause.isChecked()); // played to its end, the bar reset

		// the player closes, and with it the launcher that was opened only to play
		player.finish();
		// A cancelled result from the player finishes the launcher as well.
		shadowOf(launcher).receiveResult(play, Activity.RESULT_CANCELED, null);
		assertTrue(launcher.isFinishing());
	}

	@Test
	public void playerSeekToTheEndPlaysOnlyTheEndOfTheLastPage() throws Exception {
		Note note = newNote("Lecture", 1);
		Board.getInstance().addNote(note);
		Board.getInstance().save();
		PageActivity editor = record(0);
		// Next on the last page adds a second page; the wait ends when the note has two pages and
		// no dialog is showing.
		menuItem(editor, R.drawable.icon_next); // a second page, recorded too
		await(() -> find(editor.getWindow().getDecorView(), WriteView.class).getCurrentNote().size() == 2 && !anyShowing());
		record(editor);
		File lec = lec(new Note(note.getUUID()));
		// The data bytes of the last page's recording.
		long lastPageAudio = new Note(note.getUUID()).getPage(1).getRecordPath().length() - 44;
		AtomicInteger played = new AtomicInteger();
		ShadowAudioTrack.addAudioDataListener((track, data, format) -> played.addAndGet(data.length));

		PlayerActivity player = Robolectric.buildActivity(PlayerActivity.class,
				new Intent(app, PlayerActivity.class).putExtra("SELECTED_FILE", lec.getPath())).setup().get();
		View screen = player.getWindow().getDecorView();
		await(() -> !Ui.all(screen, LecPlayerCV.class).isEmpty());
		shadowOf(find(screen, WriteView.class)).getFakeSurfaceHolder().emitSurfaceChanged(PixelFormat.RGBA_8888, 800, 1280);
		ToggleButton playPause = find(find(screen, LecPlayerCV.class), ToggleButton.class);
		// the time bar dragged from its middle to past its right end
		LecPlayerProgressCtrl bar = find(screen, LecPlayerProgressCtrl.class);
		long down = SystemClock.uptimeMillis();
		// The press at the bar's middle and the release at its right edge, with no move between
		// them.
		touch(bar, MotionEvent.ACTION_DOWN, down, bar.getWidth() / 2f, bar.getHeight() / 2f);
		touch(bar, MotionEvent.ACTION_UP, down, bar.getWidth(), bar.getHeight() / 2f);
		await(() -> playPause.isChecked()); // playing from there
		await(() -> !playPause.isChecked()); // and done
		// Playing from near the end of the last page gives less than half of its sound.
		assertTrue("played " + played.get() + " of the last page's " + lastPageAudio, played.get() < lastPageAudio / 2);
	}

	@Test
	public void lecFileThatIsNotThereLeavesTheLauncherToStartAsUsual() throws Exception {
		OmniTutorActivity launcher = Robolectric.buildActivity(OmniTutorActivity.class,
				new Intent(Intent.ACTION_VIEW, Uri.fromFile(new File(app.getFilesDir(), "gone.lec")))).setup().get();
		View intro = last(launcher);
		idle(1000);
		login();
		assertEquals(View.GONE, intro.getVisibility());
		// With the file missing nothing is started for a result, and the launcher shows its intro
		// and login as usual.
		assertNull(shadowOf(launcher).getNextStartedActivityForResult());
	}

	@Test
	public void launcherOpensTheGroupwareDialogsThroughBartwoLibCtrl() throws Exception {
		File lec = lec(newNote("Shared", 1));
		OmniTutorActivity launcher = startLauncher();
		View screen = launcher.getWindow().getDecorView();

		button(screen, "Settings").performClick(); // its last row: the account settings
		idle(0);
		// Row 4 of the settings list opens the account SettingDialog of the groupware dialogs,
		// which shown() requires to be showing.
		Ui.tapItem(find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), ListView.class), 4, 0.5f, 0.5f);
		shown(net.velrirel.withomni.omningdialog.SettingDialog.class).dismiss();

		button(screen, "Download").performClick();
		// Download opens the group list with the upload flag still false.
		assertFalse(app.bVirtualUpload);
		// The group rows come from the server, so await waits until the list has any.
		await(() -> rows(shown(GroupListDialog.class)) > 0);
		shown(GroupListDialog.class).dismiss();

		// Send & Play: a picked .lec goes to the server, or plays
		button(screen, "Send & Play").performClick();
		Dialog sendAndPlay = ShadowDialog.getLatestDialog();
		ListView list = find(sendAndPlay.getWindow().getDecorView(), ListView.class);
		row(list, "Download");
		row(list, "lecture.lec");
		imageButtons(sendAndPlay.getWindow().getDecorView()).get(0).performClick(); // send
		ListView targets = find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), ListView.class);
		// Row 0 of the target list is clicked with a view built by its adapter.
		targets.performItemClick(targets.getAdapter().getView(0, null, targets), 0, 0); // "Server"
		assertTrue(app.bVirtualUpload);
		// Choosing the target sets the upload flag and the picked path before the group list
		// opens.
		assertEquals(lec.getPath(), app.uploadPathFile);
		await(() -> rows(shown(GroupListDialog.class)) > 0);

		button(screen, "Send & Play").performClick();
		sendAndPlay = ShadowDialog.getLatestDialog();
		list = find(sendAndPlay.getWindow().getDecorView(), ListView.class);
		row(list, "Download");
		row(list, "lecture.lec");
		imageButtons(sendAndPlay.getWindow().getDecorView()).get(2).performClick(); // play
		// Play starts PlayerActivity directly, not for a result, with the picked path.
		Intent play = shadowOf(launcher).getNextStartedActivity();
		assertEquals(PlayerActivity.class.getName(), play.getComponent().getClassName());
		assertEquals(lec.getPath(), play.getStringExtra("SELECTED_FILE"));
	}

	@Test
	public void pageMenuAddsPagesChangesTheTemplateInsertsAPdfAndExportsALec() throws Exception {
		Note note = newNote("Optics", 1);
		Files.write(note.getPage(0).getRecordPath().toPath(), new byte[100]); // page 0 is recorded
		Board.getInstance().addNote(note);
		Board.getInstance().save();
		// The PDF sits in Lectures on external storage; the picker enters that folder later, and
		// the export goes there too.
		File folder = new File(Environment.getExternalStorageDirectory(), "Lectures");
		folder.mkdirs();
		pdf(new File(folder, "handout.pdf"));
		PageActivity editor = openEditor(0);
		Note open = find(editor.getWindow().getDecorView(), WriteView.class).getCurrentNote();

		// next on the last page adds a page and goes to it; back leads to the first again
		menuItem(editor, R.drawable.icon_next);
		await(() -> open.size() == 2 && !anyShowing());
		assertFalse("back offered", menuItemCv(editor, R.drawable.icon_back).isDisable());
		menuItem(editor, R.drawable.icon_back);
		assertFalse("play offered on the recorded page", menuItemCv(editor, R.drawable.play_btn).isDisable());
		// Tool 5 adds a page after page 0 and moves to it, so the index becomes 1 and the new page
		// has nothing to play.
		tool(editor, 5); // a page after the current one: the editor moves to it, which has no recording
		await(() -> open.size() == 3 && !anyShowing());
		assertEquals(1, open.getPageIndex());
		assertTrue("no play on the new page", menuItemCv(editor, R.drawable.play_btn).isDisable());
		tool(editor, 3); // template of the current page
		Dialog templates = ShadowDialog.getLatestDialog();
		// The same tap position as in the new note dialog picks the second template, here for page
		// 1.
		tap(find(templates.getWindow().getDecorView(), NoteScrollCv.class), Lib.intRatio(true, 122) * 1.5f + Lib.intRatio(true, 48), Lib.intRatio(false, 188) / 2f);
		imageButtons(templates.getWindow().getDecorView()).get(0).performClick();
		assertEquals(app.getPackageName() + ":drawable/style_02", new Note(note.getUUID()).getPage(1).getBackgroundPath());

		tool(editor, 0); // a picture from the gallery; none is picked
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
		idle(0);
		// The neutral button of the picture dialog starts a gallery pick for a result; the tool
		// box stays disabled until that result comes back.
		Intent gallery = shadowOf(editor).getNextStartedActivityForResult().intent;
		assertEquals(Intent.ACTION_PICK, gallery.getAction());
		assertTrue(menuItemCv(editor, R.drawable.icon_tool_box).isDisable());
		// A cancelled pick enables the tool box again.
		shadowOf(editor).receiveResult(gallery, Activity.RESULT_CANCELED, null);
		assertFalse(menuItemCv(editor, R.drawable.icon_tool_box).isDisable());

		tool(editor, 2); // a PDF's pages after the current page
		Dialog files = ShadowDialog.getLatestDialog();
		ListView list = find(files.getWindow().getDecorView(), ListView.class);
		row(list, "Lectures");
		row(list, "handout.pdf");
		imageButtons(files.getWindow().getDecorView()).get(0).performClick();
		// The one-page PDF adds one page after page 1, making four, and that page has no
		// background style.
		await(() -> open.size() == 4 && !anyShowing());
		Note saved = new Note(note.getUUID());
		assertEquals(4, saved.size());
		assertFalse(saved.getPage(2).isBackgroundStyle());

		menuItem(editor, R.drawable.icon_thumbnail); // export the recorded page
		Dialog thumbnails = shown(PageThumbDialog.class);
		// The thumbnail dialog fills its grid later, so the test waits for it and idles 100 ms
		// more before tapping.
		await(() -> !Ui.all(thumbnails.getWindow().getDecorView(), GridView.class).isEmpty());
		GridView pages = Ui.find(thumbnails.getWindow().getDecorView(), GridView.class);
		idle(100);
		// Item 0 is tapped near its lower right corner, at 90% of its width and height.
		Ui.tapItem(pages, 0, 0.9f, 0.9f);
		find(thumbnails.getWindow().getDecorView(), Button.class).performClick();
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick(); // not protected
		idle(0);
		Dialog folders = shown(FolderExplorerDialog.class);
		// The export name starts as the note's name.
		assertEquals("Optics", Ui.find(folders.getWindow().getDecorView(), EditText.class).getText().toString());
		Ui.buttons(folders).get(0).performClick();
		File lec = new File(folder, "Optics.lec"); // in the folder used last
		await(() -> lec.exists() && saying(app.getString(R.string.str_export_complete_msg)));
		// zip4j reads the exported .lec as encrypted.
		assertTrue(new ZipFile(lec).isEncrypted());
	}

	// ------------------------------------------------------------ how a user reaches things

	private ActivityController<OmniTutorActivity> launcherController;

	/** The launcher as a user has it: logged in as alice, the guide closed. */
	private OmniTutorActivity startLauncher() throws Exception {
		// The controller is kept so that a test can later pause and resume this launcher.
		launcherController = Robolectric.buildActivity(OmniTutorActivity.class).setup();
		OmniTutorActivity launcher = launcherController.get();
		idle(1000);
		login();
		// After login the guide is the last view, and closing it leaves the board free for taps.
		button(last(launcher), app.getString(R.string.str_guide_btn_close)).performClick();
		return launcher;
	}

	/** Logs in as alice through the launcher's login dialog. */
	private void login() throws Exception {
		LoginDialog login = shown(LoginDialog.class);
		// The first two text fields take the test account's email and password, and the first
		// picture button submits them.
		views(login.getWindow().getDecorView(), EditText.class).get(0).setText("alice@acme.example");
		views(login.getWindow().getDecorView(), EditText.class).get(1).setText("alice01");
		imageButtons(login.getWindow().getDecorView()).get(0).performClick();
		// The dialog closes once the server has answered the login.
		await(() -> !login.isShowing());
	}

	/** The board's note recorded in the editor: two strokes, 400 ms and 800 ms after REC, with sound. */
	private PageActivity record(int noteIndex) throws Exception {
		PageActivity editor = openEditor(noteIndex);
		record(editor);
		return editor;
	}

	/** The editor's current page recorded, as record(int) does. */
	private static void record(PageActivity editor) throws Exception {
		WriteView page = find(editor.getWindow().getDecorView(), WriteView.class);
		Note note = page.getCurrentNote();
		int index = note.getPageIndex();
		Microphone microphone = new Microphone();
		// A new Microphone for each recording starts its clock at its own first read, so every
		// page's sound begins from zero.
		ShadowAudioRecord.setSource(microphone);
		menuItem(editor, R.drawable.rec_btn);
		// The REC tap leaves 300 ms of idle and this adds 100 ms, so the first stroke comes 400 ms
		// after REC; that stroke takes 100 ms and 300 ms follow, so the second comes at 800 ms.
		idle(100);
		stroke(page, 20, 40, 60, 40);
		idle(300);
		stroke(page, 20, 80, 60, 80);
		idle(500);
		// At least 800 bytes, 100 ms of sound at 8 bytes a millisecond, must have reached the
		// recorder before stop.
		await(() -> microphone.delivered >= 800);
		menuItem(editor, R.drawable.stop_btn);
		// Done when REC is enabled again and the page reloaded from storage has a run time.
		await(() -> menuItemCv(editor, R.drawable.rec_btn).isDisable() == false && isSaved(note, index));
	}

	/** A .lec of the note as another app hands it on: its folders zipped with the password the app opens. */
	private File lec(Note note) throws Exception {
		// The note folder is copied to staging/Notes and each page folder to staging/Pages, both
		// named by their ids, and the two folders are then zipped with deflate and standard zip
		// encryption under the app's password.
		File staging = new File(app.getCacheDir(), "staging");
		Utils.copyFile(JsonParser.getNoteFolder(note.getUUID()), mkdirs(new File(staging, "Notes"), note.getId()));
		for (int i = 0; i < note.size(); i++)
			Utils.copyFile(new File(JsonParser.getDefaultPageDirectory(), note.getPage(i).getId()), mkdirs(new File(staging, "Pages"), note.getPage(i).getId()));
		ZipParameters parameters = new ZipParameters();
		parameters.setCompressionMethod(Zip4jConstants.COMP_DEFLATE);
		parameters.setEncryptFiles(true);
		parameters.setEncryptionMethod(Zip4jConstants.ENC_METHOD_STANDARD);
		parameters.setPassword("forui2425");
		// Every call writes the same Download/lecture.lec, the path that pickLec and the Send &
		// Play rows look for.
		File file = new File(Environment.getExternalStorageDirectory(), "Download/lecture.lec");
		file.getParentFile().mkdirs();
		ZipFile zip = new ZipFile(file);
		zip.addFolder(new File(staging, "Notes"), parameters);
		zip.addFolder(new File(staging, "Pages"), parameters);
		return file;
	}

	/**
	 * Creates only the parent folder and returns the child as a path.
	 */
	private static File mkdirs(File parent, String child) {
		parent.mkdirs();
		return new File(parent, child);
	}

	/** Where a colour bar's thumb stands, 0 to 255. */
	private static int thumb(SeekBarCv bar) throws Exception {
		float[] x = new float[3];
		String[] names = { "thumbXposition", "minimumXposition", "maximumXposition" };
		for (int i = 0; i < 3; i++) {
			Field field = SeekBarCv.class.getDeclaredField(names[i]);
			field.setAccessible(true);
			x[i] = field.getFloat(bar);
		}
		// (thumb − min) × 255 ÷ |max − min|, rounded: a thumb halfway along gives 127.5, which
		// rounds to 128, and the two ends give 0 and 255.
		return Math.round((x[0] - x[1]) * 255 / Math.abs(x[2] - x[1]));
	}

	/** Whether strokes are drawn on the page (Robolectric's legacy canvas notes each path drawn). */
	private static boolean drawn(WriteView view) {
		try {
			Field field = WriteView.class.getDeclaredField("mPlayBitmap");
			field.setAccessible(true);
			// The shadow bitmap's description lists the drawing calls made on it, so any path
			// means strokes were drawn; a missing field becomes an AssertionError.
			return shadowOf((Bitmap) field.get(view)).getDescription().contains("Path");
		} catch (ReflectiveOperationException e) {
			throw new AssertionError(e);
		}
	}

	/** The editor on the board's note as the launcher opens it. */
	private PageActivity openEditor(int noteIndex) {
		// The extras the launcher passes when it opens a note of the board.
		Intent intent = new Intent(app, PageActivity.class).putExtra("CURRENTNOTEINDEX", noteIndex)
				.putExtra("PAGEDEFINE", "RunPageActivity").putExtra("SELECTED_PACK_INDEX", -1);
		PageActivity editor = Robolectric.buildActivity(PageActivity.class, intent).setup().get();
		// the device's surface comes up under the menu bar
		WriteView page = find(editor.getWindow().getDecorView(), WriteView.class);
		shadowOf(page).getFakeSurfaceHolder().emitSurfaceChanged(PixelFormat.RGBA_8888, 800, 1200);
		idle(100);
		return editor;
	}

	/** A tool of the editor's tool box. */
	private static void tool(Activity editor, int number) {
		// Opens the tool box and taps the item with that serial number; if none matches, nothing
		// is tapped and the test goes on.
		menuItem(editor, R.drawable.icon_tool_box);
		for (ToolItemCv item : views(editor.getWindow().getDecorView(), ToolItemCv.class))
			if (item.getItemSerialNumber() == number)
				tap(item, 5, 5);
	}

	/**
	 * True while any dialog shown so far is still showing; awaits use it to wait until the
	 * editor's dialogs have closed.
	 */
	private static boolean anyShowing() {
		for (Dialog dialog : ShadowDialog.getShownDialogs())
			if (dialog.isShowing())
				return true;
		return false;
	}

	/** Whether a dialog showing now has this text. */
	private static boolean saying(String text) {
		for (Dialog dialog : ShadowDialog.getShownDialogs())
			if (dialog.isShowing() && texts(dialog.getWindow().getDecorView()).contains(text))
				return true;
		return false;
	}

	private static int rows(Dialog dialog) {
		ListView list = find(dialog.getWindow().getDecorView(), ListView.class);
		// 0 while the list has no adapter yet.
		return list.getAdapter() == null ? 0 : list.getAdapter().getCount();
	}

	private static View newNoteDialog(Activity launcher) {
		button(launcher.getWindow().getDecorView(), "New Note").performClick();
		return ShadowDialog.getLatestDialog().getWindow().getDecorView();
	}

	/** The new note dialog with Download/lecture.lec picked as its file (the picker opens where it was last). */
	private static View pickLec(Activity launcher) {
		View dialog = newNoteDialog(launcher);
		// Picture button 0 of the new note dialog opens the file picker.
		imageButtons(dialog).get(0).performClick();
		View files = ShadowDialog.getLatestDialog().getWindow().getDecorView();
		// The picker opens in the folder used last, so Download is entered only when lecture.lec
		// is not already listed.
		if (!texts(files).contains("lecture.lec"))
			row(find(files, ListView.class), "Download");
		row(find(files, ListView.class), "lecture.lec");
		imageButtons(files).get(0).performClick();
		return dialog;
	}

	/** Clicks a row of the file picker. */
	private static void row(ListView list, String name) {
		// Reads each adapter item as a LoadListCellCv by its shown text and clicks the first match
		// with a view built by the adapter; with no match it raises an AssertionError.
		for (int i = 0; i < list.getAdapter().getCount(); i++)
			if (((LoadListCellCv) list.getAdapter().getItem(i)).getShowText().equals(name)) {
				list.performItemClick(list.getAdapter().getView(i, null, list), i, i);
				return;
			}
		throw new AssertionError("no row " + name);
	}

	/** A one-page PDF. */
	private static void pdf(File file) throws Exception {
		try (PDDocument document = new PDDocument()) {
			// One page of 200 by 320 points.
			document.addPage(new PDPage(new PDRectangle(200, 320)));
			document.save(file);
		}
	}

	/** A menu bar item, known by its picture. */
	private static MenuItemCv menuItemCv(Activity activity, int drawableId) {
		// Returns the first menu item whose bitmap is the given drawable, or raises an
		// AssertionError if there is none.
		for (MenuItemCv item : views(activity.getWindow().getDecorView(), MenuItemCv.class))
			if (item.getBitmapResId() == drawableId)
				return item;
		throw new AssertionError("no menu item " + drawableId);
	}

	private static void menuItem(Activity activity, int drawableId) {
		tap(menuItemCv(activity, drawableId), 5, 5);
	}

	/** A straight stroke drawn with a finger over 100 ms. */
	private static void stroke(View view, float x0, float y0, float x1, float y1) {
		long down = SystemClock.uptimeMillis();
		touch(view, MotionEvent.ACTION_DOWN, down, x0, y0);
		idle(50);
		touch(view, MotionEvent.ACTION_MOVE, down, (x0 + x1) / 2, (y0 + y1) / 2);
		idle(50);
		touch(view, MotionEvent.ACTION_UP, down, x1, y1);
	}

	/**
	 * Reloads the note from storage; any exception while the page is still being written counts as
	 * not saved, so await tries again.
	 */
	private static boolean isSaved(Note note, int pageIndex) {
		try {
			return new Note(note.getUUID()).getPage(pageIndex).getRunTime() > 0;
		} catch (Exception e) {
			return false;
		}
	}

	/**
	 * The device's microphone: a square wave at 8 kHz, 8 bits, one channel, the recording setting
	 * of a new note, delivered as the (test's) clock runs.
	 */
	private static class Microphone implements ShadowAudioRecord.AudioRecordSource {
		/**
		 * Clock time of the first read, and -1 until then.
		 */
		private long start = -1;
		/**
		 * Bytes handed out so far; it is volatile because await reads it on the test thread while
		 * reads may run on another thread.
		 */
		private volatile long delivered;

		@Override
		public int readInByteArray(byte[] audioData, int offsetInBytes, int sizeInBytes, boolean isBlocking) {
			try {
				// The 5 ms pause keeps the reader from spinning while no clock time has passed.
				Thread.sleep(5);
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
			}
			long now = SystemClock.uptimeMillis();
			if (start < 0)
				start = now;
			// 8 bytes for each ms of clock is 8000 one-byte samples a second; for example, 25 ms
			// after start with 160 bytes already given, 25 × 8 − 160 = 40 bytes are available,
			// capped at the buffer's size.
			int size = (int) Math.min(sizeInBytes, (now - start) * 8 - delivered);
			for (int i = 0; i < size; i++)
				audioData[offsetInBytes + i] = (byte) (((delivered + i) / 10) % 2 == 0 ? 0x20 : 0xe0);
			delivered += size;
			return size;
		}
	}

	private Note newNote(String name, int pages) throws Exception {
		// Pages are named by the note's name and their index, and the note is saved so that it can
		// be reloaded by UUID.
		Note note = new Note.Builder().setName(name).setDefaultBackgroundId(R.drawable.style_01)
				.setWidth(80).setHeight(128).build();
		for (int i = 0; i < pages; i++)
			note.createLastPage(name + i);
		note.save();
		return note;
	}

	// ------------------------------------------------------------ helpers

	/** The view added last to the launcher's root frame (the intro logo, later the guide). */
	private static View last(Activity activity) {
		// The content view's first child is the launcher's root frame, and views added to it later
		// come last.
		ViewGroup content = activity.findViewById(android.R.id.content);
		ViewGroup root = (ViewGroup) content.getChildAt(0);
		return root.getChildAt(root.getChildCount() - 1);
	}

	private static void await(BooleanSupplier done) throws InterruptedException {
		// The limit is 20 s of real time; each round sleeps 10 ms so background threads run, then
		// idles 10 ms so main-looper work runs.
		long end = System.currentTimeMillis() + 20000;
		while (!done.getAsBoolean()) {
			if (System.currentTimeMillis() > end)
				fail("timed out");
			Thread.sleep(10);
			idle(10);
		}
	}

	private static <T extends Dialog> T shown(Class<T> type) {
		// The last showing dialog of the type, in the order the dialogs were shown.
		T found = null;
		for (Dialog dialog : ShadowDialog.getShownDialogs())
			if (type.isInstance(dialog) && dialog.isShowing())
				found = type.cast(dialog);
		assertNotNull(type.getSimpleName() + " not shown", found);
		return found;
	}

	private static <T extends View> T find(View root, Class<T> type) {
		List<T> found = views(root, type);
		assertFalse("no " + type.getSimpleName(), found.isEmpty());
		return found.get(0);
	}

	/** Buttons that show a picture instead of a text (OK, Cancel), in the order they were added. */
	private static List<Button> imageButtons(View root) {
		List<Button> found = new ArrayList<Button>();
		// Only buttons with no text count, and CompoundButton, such as ToggleButton, is left out
		// even when its text is empty.
		for (Button button : views(root, Button.class))
			if (button.getText().length() == 0 && !(button instanceof CompoundButton))
				found.add(button);
		return found;
	}

	private static void tap(View view, float x, float y) {
		// The press lasts 150 ms of clock, and 300 ms follow the release so that work posted by
		// the click runs before the caller goes on.
		long down = SystemClock.uptimeMillis();
		touch(view, MotionEvent.ACTION_DOWN, down, x, y);
		idle(150);
		touch(view, MotionEvent.ACTION_UP, down, x, y);
		idle(300);
	}
}
