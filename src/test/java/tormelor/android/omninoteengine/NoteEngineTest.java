/*
 * Tests drive the note engine's classes (Note, Page, Board, Pack, WriteView, JsonParser) through
 * save, reload, record, play, edit, import and export, checking what lands on Robolectric's
 * storage. setUp prepares the bitmap cache and the parser before each test, and the helpers below
 * build the fixtures: newNote saves a note of W x H pages, openView gives a WriteView a surface of
 * that size, and record feeds timed touch events between recordStart and recordEnd. restartApp
 * drops the Board singleton so the next getInstance reads the board back from disk.
 * JsonParser.init with false switches to the folders extraction uses, and init with true switches
 * back to the editing folders, so each extraction is wrapped in that pair.
 */
package tormelor.android.omninoteengine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.view.InputDevice;
import android.view.MotionEvent;

import java.io.File;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

import net.lingala.zip4j.core.ZipFile;
import net.lingala.zip4j.model.FileHeader;
import net.lingala.zip4j.model.ZipParameters;
import net.lingala.zip4j.util.Zip4jConstants;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.pdmodel.PDPageContentStream;
import org.apache.pdfbox.pdmodel.common.PDRectangle;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowSystemClock;

import com.tormelor.omni_tutor.R;

import tormelor.android.omninoteengine.db.BitmapCache;
import tormelor.android.omninoteengine.db.Board;
import tormelor.android.omninoteengine.db.InsertableItem;
import tormelor.android.omninoteengine.db.JsonParser;
import tormelor.android.omninoteengine.db.JsonParser.FILE_WRITE_ERROR;
import tormelor.android.omninoteengine.db.Note;
import tormelor.android.omninoteengine.db.Pack;
import tormelor.android.omninoteengine.db.Page;
import tormelor.android.omninoteengine.db.RecordSettingData;
import tormelor.android.omninoteengine.db.infostruct.LineAction;
import tormelor.android.omninoteengine.db.infostruct.LineVertex;
import tormelor.android.omninoteengine.db.infostruct.OLEvent;
import tormelor.android.omninoteengine.utils.Utils;
import tormelor.android.omninoteengine.write.WriteView;

/**
 * The note engine's jobs as the launcher, editor and player join them, on the external storage
 * Robolectric gives each test.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.LEGACY)
public class NoteEngineTest {
	/**
	 * Every note, page and view surface in these tests is W x H px, so stored coordinates, which
	 * are fractions of the page, are checked against values divided by W or H (30f / W).
	 */
	private static final int W = 80, H = 128;
	private Context context;

	@Before
	public void setUp() {
		// The same Application serves every test; BitmapCache and JsonParser are set up again here
		// so each test starts on the editing folders.
		context = RuntimeEnvironment.getApplication();
		BitmapCache.init(context);
		JsonParser.setPackageName(context.getPackageName());
		// true selects the editing folders; play and the lec import switch to false and must come
		// back to true before touching saved notes.
		JsonParser.init(context, true);
	}

	@Test
	public void noteOnTemplateReopensFromBoard() throws Exception {
		// The first page is added from a Builder and the second from createLastPage, so the reload
		// below covers both ways of making a page.
		Note note = new Note.Builder().setName("Physics").setDefaultBackgroundId(R.drawable.style_01)
				.setWidth(W).setHeight(H).setRecordSetting(new RecordSettingData(16000, (short) 1, (short) 16)).build();
		note.addPageLast(new Page.Builder().setName("Physics").setBackGroundId(R.drawable.style_01)
				.setWidth(W).setHeight(H).build());
		note.createLastPage("two");
		Board.getInstance().addNote(note);
		note.save();
		Board.getInstance().save();

		restartApp();
		Board board = Board.getInstance();
		Note reopened = board.getNote(0);
		// The board hands out the same Note object on repeated calls, so edits made through one
		// reference are seen through the other.
		assertSame(reopened, board.getNote(0));
		assertEquals("Physics", reopened.getName());
		assertEquals(2, reopened.size());
		assertEquals(16000, reopened.getRecoredSettingData().getSampleRate());
		Page second = reopened.getPage(1);
		// The template is stored as a resource name in package:drawable/name form and resolved to
		// a bitmap again after the reload.
		assertEquals(context.getPackageName() + ":drawable/style_01", second.getBackgroundPath());
		assertEquals(0xFFFFFDF0, second.getBackgroundBitmap().getPixel(10, 10));
	}

	@Test
	public void recordedStrokesReloadAndReplay() throws Exception {
		Note note = newNote("Rec", 1);
		WriteView recorder = openView(note);
		// Two 100 ms strokes start at 100 ms and 250 ms of a 400 ms take, so the first ends at 100
		// + 100 = 200, which is what the checks below read.
		record(recorder, 400, new float[] { 100, 10, 10, 70, 10 }, new float[] { 250, 10, 100, 70, 100 });

		Page page = new Note(note.getUUID()).getPage(0);
		page.loadOLEvent();
		List<OLEvent> events = events(page);
		// Two strokes give three events: the strokes sit at indexes 1 and 2, after the event at
		// index 0.
		assertEquals(3, events.size());
		assertEquals(100, events.get(1).getStartTime());
		assertEquals(200, events.get(1).getEndTime());
		assertEquals(250, events.get(2).getStartTime());
		assertEquals(400, page.getRunTime());

		WriteView player = openView(new Note(note.getUUID()));
		AtomicBoolean completed = new AtomicBoolean();
		// The adapter leaves every callback empty, so only onComplete has to be written here.
		player.setPlayerCallback(new PlayerCallbackAdapter() {
			@Override
			public void onComplete() {
				completed.set(true);
			}
		});
		// As in record, the page's events are loaded before init, so the player has the saved
		// strokes to play.
		player.getCurrentNote().getPage(0).loadOLEvent();
		player.init();
		// Nothing has been drawn yet, so the canvas log has no path in it.
		assertFalse(shadowOf(playBitmap(player)).getDescription().contains("Path"));
		player.play();
		// Playback follows the system clock: each pass advances it 10 ms and sleeps briefly so the
		// player thread can run, giving up after 2000 passes, which is 20 s of clock time.
		for (int i = 0; i < 2000 && !completed.get(); i++) {
			ShadowSystemClock.advanceBy(Duration.ofMillis(10));
			Thread.sleep(2);
		}
		assertTrue(completed.get());
		// Playback ends at the 400 ms run time given to recordEnd.
		assertEquals(400, player.getCurrentPosition());
		// Robolectric's legacy canvas notes each path drawn on a bitmap.
		assertTrue(shadowOf(playBitmap(player)).getDescription().contains("Path"));
	}

	@Test
	public void strokeOnAZoomedPageIsStoredWhereItIsDrawn() throws Exception {
		Note note = newNote("Zoom", 1);
		WriteView view = openView(note);
		// Zoom mode lets the two-finger events below scale the page instead of drawing on it.
		view.setZoomMode(true);
		// two fingers spread from 20 to 40 px apart around the centre: 2x about (40, 64)
		pinch(view, MotionEvent.ACTION_POINTER_DOWN, 10);
		pinch(view, MotionEvent.ACTION_POINTER_UP, 20);
		// Traced: at 2x about (40, 64), the screen point (20, 32) maps to page x = 40 + (20 - 40)
		// / 2 = 30 and page y = 64 + (32 - 64) / 2 = 48.
		record(view, 300, new float[] { 100, 20, 32, 60, 32 });

		Page page = new Note(note.getUUID()).getPage(0);
		page.loadOLEvent();
		// The first vertex of the stroke's line is stored as a fraction of the page: 30 / 80 and
		// 48 / 128.
		LineVertex start = ((LineAction) events(page).get(1).getActionInfo()).getNext();
		assertEquals(30f / W, start.getX(), 0.001f);
		assertEquals(48f / H, start.getY(), 0.001f);
	}

	@Test
	public void cutPullsLaterStrokesEarlier() throws Exception {
		Note note = newNote("Cut", 1);
		WriteView view = openView(note);
		record(view, 1000, new float[] { 100, 10, 10, 70, 10 }, new float[] { 300, 10, 40, 70, 40 },
				new float[] { 600, 10, 70, 70, 70 }, new float[] { 800, 10, 100, 70, 100 });

		// Cutting 250–500 ms removes 250 ms: the stroke at 300 ms falls inside and goes, 600 moves
		// to 350, 800 moves to 550 and the 1000 ms run time becomes 750.
		view.cut(250, 500);
		// The cut is only written to the saved note after confirm, which the reload below reads.
		view.confirm();

		Page page = new Note(note.getUUID()).getPage(0);
		assertEquals(750, page.getRunTime());
		page.loadOLEvent();
		List<OLEvent> events = events(page);
		assertEquals(4, events.size());
		assertEquals(100, events.get(1).getStartTime());
		assertEquals(350, events.get(2).getStartTime());
		assertEquals(550, events.get(3).getStartTime());
	}

	@Test
	public void pdfBecomesPagesAndIsInsertedAfterAPage() throws Exception {
		// One portrait page (200 x 320) and one landscape page (320 x 200), each with its top left
		// quadrant black.
		File pdf = pdf("two.pdf", new PDRectangle(200, 320), new PDRectangle(320, 200));
		Note note = new Note.Builder().setName("Pdf").setDefaultBackgroundId(R.drawable.style_01)
				.setWidth(W).setHeight(H).setPdfPath(pdf.getPath()).build();
		note.save();
		assertEquals(2, note.size());
		Page portrait = note.getPage(0);
		assertFalse(portrait.isBackgroundStyle());
		assertFalse(portrait.isHorizontal());
		// On the 80 x 128 page bitmap, (20, 30) lies in the top left quadrant (x < 40, y < 64), so
		// it must be black.
		assertEquals(Color.BLACK, portrait.getBackgroundBitmap().getPixel(20, 30));
		Page landscape = note.getPage(1);
		assertTrue(landscape.isHorizontal());

		WriteView view = openView(note);
		// insertPdfFile returns the number of pages it added; the new page goes after the view's
		// current page 0, which pushes the landscape page to index 2.
		assertEquals(1, view.insertPdfFile(pdf("one.pdf", new PDRectangle(200, 320)).getPath(),
				new Handler(Looper.getMainLooper())));

		Note reopened = new Note(note.getUUID());
		assertEquals(3, reopened.size());
		assertEquals(portrait.getId(), reopened.getPage(0).getId());
		assertEquals(landscape.getId(), reopened.getPage(2).getId());
		assertEquals(Color.BLACK, reopened.getPage(1).getBackgroundBitmap().getPixel(20, 30));
	}

	@Test
	public void pdfGoesAfterThePageReachedByGoingBack() throws Exception {
		Note note = newNote("Back", 2);
		String second = note.getPage(1).getId();
		WriteView view = openView(note);
		// nextPage moves to the second page and prevPage returns to the first, so the PDF page is
		// put after the first page and the old second page moves to index 2.
		view.nextPage(false, null);
		view.prevPage();
		assertEquals(1, view.insertPdfFile(pdf("one.pdf", new PDRectangle(200, 320)).getPath(),
				new Handler(Looper.getMainLooper())));
		assertEquals(second, new Note(note.getUUID()).getPage(2).getId());
	}

	@Test
	public void templateChangeOnPdfPageKeepsItsStrokesAndLoads() throws Exception {
		Note note = new Note.Builder().setName("Pdf").setDefaultBackgroundId(R.drawable.style_01)
				.setWidth(W).setHeight(H).setPdfPath(pdf("one.pdf", new PDRectangle(200, 320)).getPath()).build();
		note.save();
		// One stroke is recorded, so after the template change the page must still hold two
		// events: the stroke and the one before it.
		record(openView(note), 300, new float[] { 100, 10, 10, 70, 10 });

		// The editor opens the page without reading its strokes and saves it with the new template.
		openView(new Note(note.getUUID())).changePageTemplate(R.drawable.style_01);

		Page page = new Note(note.getUUID()).getPage(0);
		assertTrue(page.isBackgroundStyle());
		assertNotNull(page.getBackgroundBitmap());
		page.loadOLEvent();
		assertEquals(2, events(page).size());
	}

	@Test
	public void lecFilesImportAndPlayOnlyWhereAllowed() throws Exception {
		Note note = newNote("Shared", 2);
		// The package is built from the note's saved folders and zipped under the given password.
		File lec = lec("plain.lec", "forui2425", note);

		// Import as the launcher does: extract to the player folder, renew the ids, copy back.
		JsonParser.init(context, false);
		// Extraction goes to the folders that init(false) selected, which the next three lines
		// read back.
		assertEquals(FILE_WRITE_ERROR.OK, JsonParser.extractLecFile(lec.getPath()));
		File extracted = JsonParser.getDefaultFolder();
		File tempNotes = JsonParser.getDefaultNoteDirectory();
		File tempPages = JsonParser.getDefaultPageDirectory();
		// renewalNote gives the note and its pages new ids and the given name, returning the new
		// note id so the copy cannot clash with the original.
		String newId = new Note(tempNotes.listFiles()[0].getName()).renewalNote("Imported");
		JsonParser.init(context, true);
		// The extracted files must fit in the free space before they are copied into the editing
		// folders.
		assertTrue(Utils.getFileSize(extracted) < Utils.getFreeSpace());
		Utils.copyFile(tempNotes, JsonParser.getDefaultNoteDirectory());
		Utils.copyFile(tempPages, JsonParser.getDefaultPageDirectory());
		Note imported = new Note(newId);
		assertNotEquals(note.getId(), imported.getId());
		assertEquals("Imported", imported.getName());
		assertEquals(2, imported.size());
		assertNotEquals(note.getPage(1).getId(), imported.getPage(1).getId());
		assertNotNull(imported.getPage(1).getBackgroundBitmap());

		// Playing: a plain file opens; a protected one must be bound to this device and in date.
		assertTrue(play(lec).checkLimitDate("2030/1/1"));
		note.setSerialNo("OTHER-DEVICE", true);
		note.save();
		Note foreign = play(lec("foreign.lec", "OMNIPROT@$@%", note));
		// play opens this file only with its second password, and the serial stored in it does not
		// match this device.
		assertFalse(foreign.checkSerialMatch(Build.SERIAL));
		note.setSerialNo(Build.SERIAL, false);
		note.setLimitDate("2024/6/30");
		note.save();
		Note bound = play(lec("bound.lec", "OMNIPROT@$@%", note));
		assertTrue(bound.checkSerialMatch(Build.SERIAL));
		// The limit day itself passes and any later day fails.
		assertTrue(bound.checkLimitDate("2024/6/30"));
		assertFalse(bound.checkLimitDate("2024/7/1"));
	}

	@Test
	public void chosenPagesExportToAnEncryptedLec() throws Exception {
		Note note = newNote("Export", 3);
		File lec = new File(context.getCacheDir(), "out.lec");

		// Exports pages 0 and 2 of the three into one package.
		assertEquals(FILE_WRITE_ERROR.OK, note.exportPage(lec.getPath(), 0, 2));

		ZipFile zip = new ZipFile(lec);
		assertTrue(zip.isEncrypted());
		List<String> notes = new ArrayList<String>();
		List<String> pages = new ArrayList<String>();
		for (Object header : zip.getFileHeaders()) {
			String[] path = ((FileHeader) header).getFileName().split("/");
			// Entries are laid out Notes/<id>/note.json and Pages/<id>/page.json; index 1 is the
			// id.
			if (path.length > 2 && path[0].equals("Notes") && path[2].equals("note.json"))
				notes.add(path[1]);
			if (path.length > 2 && path[0].equals("Pages") && path[2].equals("page.json"))
				pages.add(path[1]);
		}
		assertEquals(1, notes.size());
		// The exported note has an id that is not among the saved notes, so importing it creates a
		// new note rather than overwriting one.
		assertFalse(new File(JsonParser.getDefaultNoteDirectory(), notes.get(0)).exists());
		assertEquals(2, pages.size());
		assertTrue(pages.contains(note.getPage(0).getId()));
		assertTrue(pages.contains(note.getPage(2).getId()));
		// The staging folder the export uses is removed once the package is written.
		assertFalse(new File(android.os.Environment.getExternalStorageDirectory(), "tempLec").exists());
	}

	@Test
	public void foldersSurviveReloadOfTheBoard() throws Exception {
		Board board = Board.getInstance();
		Note first = newNote("First", 1);
		Note second = newNote("Second", 1);
		board.addNote(first);
		board.addNote(second);
		// The folder is created at board position 2, after the two notes added above.
		Pack pack = new Pack(2, null);
		pack.setPackName("Folder");
		pack.save();
		board.addPack(pack);
		board.save();

		// Moving the note at 0 into the folder at 2 leaves Second at 0 and the folder at 1, so the
		// board holds 2 items.
		assertEquals(FILE_WRITE_ERROR.OK, board.insertNoteToPack(0, 2));
		restartApp();
		board = Board.getInstance();
		assertEquals(2, board.size());
		assertEquals("Second", board.getNote(0).getName());
		assertEquals("First", board.getPack(1).getNote(0).getName());

		// After the folder moves to the front, ejecting First puts it after Second, at index 2.
		assertEquals(FILE_WRITE_ERROR.OK, board.moveItemPosition(1, 0));
		board.getPack(0).setPackName("Renamed");
		board.getPack(0).save();
		assertEquals(FILE_WRITE_ERROR.OK, board.ejectNoteFromPack(0, 0));
		restartApp();
		board = Board.getInstance();
		assertEquals(InsertableItem.ItemType.PACK, board.getItemType(0));
		assertEquals("Renamed", board.getPack(0).getPackName());
		assertEquals(0, board.getPack(0).size());
		assertEquals("Second", board.getNote(1).getName());
		assertEquals("First", board.getNote(2).getName());

		// a note in a folder is deleted there after a restart, before the folder has read it
		Note third = newNote("Third", 1);
		board.addNote(third);
		// Third was added at index 3, after the folder, Second and First.
		assertEquals(FILE_WRITE_ERROR.OK, board.insertNoteToPack(3, 0));
		restartApp();
		board = Board.getInstance();
		// The folder's notes have not been read since the restart, and deleting from it must still
		// remove Third's file.
		assertTrue(board.getPack(0).deleteNoteInPack(0));
		assertEquals(0, board.getPack(0).size());
		assertFalse(JsonParser.getNoteFile(third.getUUID()).exists());

		// Deleting index 1 (Second) first keeps the folder at 0 for the next delete; afterwards
		// only First remains.
		assertEquals(FILE_WRITE_ERROR.OK, board.delete(1));
		assertEquals(FILE_WRITE_ERROR.OK, board.delete(0));
		restartApp();
		board = Board.getInstance();
		assertEquals(1, board.size());
		assertEquals("First", board.getNote(0).getName());
		assertFalse(JsonParser.getNoteFile(second.getUUID()).exists());
		assertFalse(JsonParser.getPackFile(pack.getUUID()).exists());
	}

	/** A new process: the board is read again from board.json. */
	private static void restartApp() throws Exception {
		// Clearing the private static field makes the next Board.getInstance build a new board
		// from the saved files.
		Field instance = Board.class.getDeclaredField("instance");
		instance.setAccessible(true);
		instance.set(null, null);
	}

	private Note newNote(String name, int pages) throws Exception {
		Note note = new Note.Builder().setName(name).setDefaultBackgroundId(R.drawable.style_01)
				.setWidth(W).setHeight(H).build();
		for (int i = 0; i < pages; i++)
			note.createLastPage(name + i);
		note.save();
		return note;
	}

	private WriteView openView(Note note) {
		WriteView view = new WriteView(context);
		// The fake surface reports W x H, so the view draws and maps touches on the same page size
		// the notes use.
		shadowOf(view).getFakeSurfaceHolder().emitSurfaceChanged(PixelFormat.RGBA_8888, W, H);
		view.setOnSeekToCompleteListener(() -> {
		});
		view.setNote(note);
		view.setPenType(WriteView.PenType.MARKER);
		return view;
	}

	/**
	 * Records a fresh take on the view's first page: each stroke {startMs, x0, y0, x1, y1} is a
	 * straight line drawn over 100 ms.
	 */
	private static void record(WriteView view, long runTime, float[]... strokes) {
		// Events are loaded and the view initialised before recording, so the fresh take replaces
		// the page's stored strokes.
		view.getCurrentNote().getPage(0).loadOLEvent();
		view.init();
		view.recordStart(true);
		// Stroke times are offsets from this clock reading: down at start, a midpoint move 50 ms
		// later and up at 100 ms.
		long t0 = SystemClock.uptimeMillis();
		for (float[] s : strokes) {
			long at = t0 + (long) s[0];
			touch(view, MotionEvent.ACTION_DOWN, at, at, s[1], s[2]);
			touch(view, MotionEvent.ACTION_MOVE, at, at + 50, (s[1] + s[3]) / 2, (s[2] + s[4]) / 2);
			touch(view, MotionEvent.ACTION_UP, at, at + 100, s[3], s[4]);
		}
		// recordEnd must report success with the given run time, or the take was not saved.
		assertTrue(view.recordEnd(runTime));
	}

	private static void touch(WriteView view, int action, long downTime, long time, float x, float y) {
		MotionEvent event = MotionEvent.obtain(downTime, time, action, x, y, 0);
		view.onTouchEvent(event);
		// The event goes back to the pool only after the view has handled it.
		event.recycle();
	}

	/** Two fingers of the touch screen, each half px left and right of the view's centre. */
	private static void pinch(WriteView view, int action, float half) {
		MotionEvent.PointerProperties[] properties = new MotionEvent.PointerProperties[2];
		MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[2];
		for (int i = 0; i < 2; i++) {
			properties[i] = new MotionEvent.PointerProperties();
			properties[i].id = i;
			coords[i] = new MotionEvent.PointerCoords();
			// With half 10 the fingers sit at x = 30 and 50 (20 px apart); with half 20, at 20 and
			// 60 (40 px apart).
			coords[i].x = W / 2 + (i == 0 ? -half : half);
			coords[i].y = H / 2;
		}
		long now = SystemClock.uptimeMillis();
		// Two pointers from the touch screen, both at the same time, with the action passed as
		// given.
		MotionEvent event = MotionEvent.obtain(now, now, action, 2, properties, coords, 0, 0, 1, 1, 0, 0,
				InputDevice.SOURCE_TOUCHSCREEN, 0);
		view.onTouchEvent(event);
		event.recycle();
	}

	private static List<OLEvent> events(Page page) {
		List<OLEvent> events = new ArrayList<OLEvent>();
		for (Iterator<OLEvent> it = page.getEventIterator(); it.hasNext();)
			events.add(it.next());
		return events;
	}

	private static Bitmap playBitmap(WriteView view) throws Exception {
		// The view keeps its playback bitmap in a private field, read here to check what has been
		// drawn on it.
		Field field = WriteView.class.getDeclaredField("mPlayBitmap");
		field.setAccessible(true);
		return (Bitmap) field.get(view);
	}

	/** A PDF whose pages each have their top left quadrant filled black. */
	private File pdf(String name, PDRectangle... sizes) throws Exception {
		File file = new File(context.getCacheDir(), name);
		try (PDDocument document = new PDDocument()) {
			for (PDRectangle size : sizes) {
				PDPage page = new PDPage(size);
				document.addPage(page);
				try (PDPageContentStream content = new PDPageContentStream(document, page)) {
					content.setNonStrokingColor(0f, 0f, 0f);
					// PDF coordinates start at the bottom left, so a rectangle from half the
					// height to the top over the left half fills the top left quadrant: on 200 x
					// 320 that is x 0–100, y 160–320.
					content.addRect(0, size.getHeight() / 2, size.getWidth() / 2, size.getHeight() / 2);
					content.fill();
				}
			}
			document.save(file);
		}
		return file;
	}

	/** A .lec of the note as the app lays it out: Notes/<id>/... and Pages/<id>/... */
	private File lec(String name, String password, Note note) throws Exception {
		// Each package gets its own staging folder, so packages made from one note with different
		// settings do not mix.
		File staging = new File(context.getCacheDir(), "staging-" + name);
		File notes = new File(staging, "Notes");
		File pages = new File(staging, "Pages");
		notes.mkdirs();
		pages.mkdirs();
		Utils.copyFile(JsonParser.getNoteFolder(note.getUUID()), new File(notes, note.getId()));
		for (int i = 0; i < note.size(); i++) {
			String pageId = note.getPage(i).getId();
			// Each page's whole folder is copied under Pages/<page id>, matching what extraction
			// expects.
			Utils.copyFile(new File(JsonParser.getDefaultPageDirectory(), pageId), new File(pages, pageId));
		}
		ZipParameters parameters = new ZipParameters();
		parameters.setCompressionMethod(Zip4jConstants.COMP_DEFLATE);
		parameters.setEncryptFiles(true);
		parameters.setEncryptionMethod(Zip4jConstants.ENC_METHOD_STANDARD);
		parameters.setPassword(password);
		File file = new File(context.getCacheDir(), name);
		ZipFile zip = new ZipFile(file);
		// Each folder goes in under its own name, giving the Notes/<id> and Pages/<id> layout
		// inside the zip, encrypted with the given password.
		zip.addFolder(notes, parameters);
		zip.addFolder(pages, parameters);
		return file;
	}

	/** Opens a .lec as the player does: the plain password first, then the protected one. */
	private Note play(File lec) throws Exception {
		JsonParser.init(context, false);
		FILE_WRITE_ERROR result = JsonParser.extractLecFile(lec.getPath());
		// A WRONG_PASS answer to the plain password sends the file to the protected extraction, as
		// the player does.
		if (result == FILE_WRITE_ERROR.WRONG_PASS)
			result = JsonParser.extractLecFileProtect(lec.getPath());
		assertEquals(FILE_WRITE_ERROR.OK, result);
		// Each package holds one note, so the first folder in the notes directory is the one just
		// extracted.
		Note note = new Note(JsonParser.getDefaultNoteDirectory().listFiles()[0].getName());
		JsonParser.init(context, true);
		return note;
	}

	/**
	 * Empty callbacks, so a test overrides only the ones it checks.
	 */
	private static class PlayerCallbackAdapter implements WriteView.PlayerCallback {
		@Override
		public void onPrepare() {
		}

		@Override
		public void onPlay() {
		}

		@Override
		public void onStop() {
		}

		@Override
		public void onResume() {
		}

		@Override
		public void onPause() {
		}

		@Override
		public void onComplete() {
		}

		@Override
		public void setPage(Page page) {
		}
	}
}
