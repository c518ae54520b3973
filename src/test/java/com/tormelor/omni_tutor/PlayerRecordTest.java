/*
 * Drives LecPlayerCV and RecordView in a bare Robolectric activity and checks what they report.
 * The first test taps the bar's controls, drags its time bar and formats a time. The second test
 * feeds sound into ShadowAudioRecord from a byte-budget counter, then records one page, appends to
 * it, plays it back and trims it, each time reading the saved WAV header through wavDataLength and
 * comparing its data size with the page's stored run time. tearDown removes the audio source
 * through a static call so it does not reach other tests.
 */
package com.tormelor.omni_tutor;

import static com.tormelor.testutil.Ui.all;
import static com.tormelor.testutil.Ui.buttons;
import static com.tormelor.testutil.Ui.idle;
import static com.tormelor.testutil.Ui.offset;
import static com.tormelor.testutil.Ui.tap;
import static com.tormelor.testutil.Ui.touch;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.PixelFormat;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.tormelor.omni_tutor.playerview.LecPlayerCV;
import com.tormelor.omni_tutor.playerview.LecPlayerCV.PlayerAction;
import com.tormelor.omni_tutor.recordView.CustomThumb;
import com.tormelor.omni_tutor.recordView.RecordView;
import com.tormelor.omnilecturewidget.util.Lib;

import java.io.File;
import java.io.RandomAccessFile;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSystemClock;

import tormelor.android.omninoteengine.db.BitmapCache;
import tormelor.android.omninoteengine.db.JsonParser;
import tormelor.android.omninoteengine.db.JsonParser.FILE_WRITE_ERROR;
import tormelor.android.omninoteengine.db.Note;
import tormelor.android.omninoteengine.db.Page;
import tormelor.android.omninoteengine.db.RecordSettingData;
import tormelor.android.omninoteengine.write.WriteView;

/**
 * The player's control bar, and the RecordView of the editor and the player: record a page's
 * audio with its strokes, record more onto it, play it back, and trim it in the recording editor.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.LEGACY)
public class PlayerRecordTest {
	/**
	 * Each player callback appends the action name, plus a space and its data when the data is not
	 * null; JUnit makes a new instance for every test, so the list starts empty.
	 */
	private final List<String> events = new ArrayList<String>();

	@After
	public void tearDown() {
		// Removes the counter-backed source installed by the recording test, so no later test
		// reads sound from it.
		ShadowAudioRecord.clearSource();
	}

	@Test
	public void playerBarReportsButtonsAndSeek() {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		Lib.init(activity);
		FrameLayout root = new FrameLayout(activity);
		activity.setContentView(root);
		LecPlayerCV bar = new LecPlayerCV(activity, 0, 1000, 60000);
		bar.setOnPlayerActionChangedListener(new LecPlayerCV.onPlayerActionChangedListener() {
			@Override
			public void onPlayerActionChanged(PlayerAction action, Object data) {
				events.add(action + (data == null ? "" : " " + data));
			}
		});
		root.addView(bar);
		idle(0);

		// Each tap lands 25 px right of and 40 px below the listed x; 312 appears twice because
		// that control reports PLAY on the first tap and PAUSE on the second, giving the first
		// five events in the asserted order.
		for (int x : new int[] { 194, 312, 312, 430, 548, 680 })
			tap(root, x + 25, 1000 + 40);
		// the time bar: 586 wide, centred; pressed at its middle and let go at three quarters
		long down = SystemClock.uptimeMillis();
		// 293 is half of 586, so the press lands at the middle of the bar, whose left edge is 107
		// px into the root.
		touch(root, MotionEvent.ACTION_DOWN, down, 107 + 293, 1000 + 75 + 36);
		touch(root, MotionEvent.ACTION_MOVE, down, 107 + 400, 1000 + 75 + 36);
		// The release at 439 of 586 px is 0.7491 of the bar, and 0.7491 × 60000, the constructor's
		// last argument, is 44948.8; SKIP_END carries 44948.
		touch(root, MotionEvent.ACTION_UP, down, 107 + 439, 1000 + 75 + 36);
		assertEquals("[REW, PLAY, PAUSE, STOP, FF, HOME, SKIP_START -9999, SKIP_END 44948]", events.toString());

		// 3723450 ms is 1 h (3600000 ms), 2 min (120000 ms) and 3450 ms, which the bar shows as
		// 1:02:03.45 in its second-to-last TextView.
		bar.updateProgressByValue(3723450);
		assertEquals("1:02:03.45", all(bar, TextView.class).get(all(bar, TextView.class).size() - 2).getText().toString());
	}

	@Test
	public void recordViewRecordsAddsPlaysAndTrimsThePage() throws Exception {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		Lib.init(activity);
		BitmapCache.init(activity);
		JsonParser.setPackageName(activity.getPackageName());
		JsonParser.init(activity, true);
		// a microphone that hears as much sound as the test lets it (16000 bytes a second here)
		final AtomicInteger sound = new AtomicInteger();
		// Each read hands out at most the remaining budget, fills it with the low byte of the
		// index and subtracts what it gave; with nothing left it sleeps 1 ms and returns 0, so the
		// reading loop does not spin.
		ShadowAudioRecord.setSource(new ShadowAudioRecord.AudioRecordSource() {
			@Override
			public int readInByteArray(byte[] audioData, int offsetInBytes, int sizeInBytes, boolean isBlocking) {
				int n = Math.min(sizeInBytes, sound.get());
				for (int i = 0; i < n; i++)
					audioData[offsetInBytes + i] = (byte) i;
				sound.addAndGet(-n);
				if (n == 0) {
					try {
						Thread.sleep(1);
					} catch (InterruptedException e) {
					}
				}
				return n;
			}
		});
		// 8000 samples a second, one channel and 16 bits (2 bytes) a sample make 16000 bytes a
		// second, or 16 bytes a millisecond, which is the basis of every size checked below.
		Note note = new Note.Builder().setName("Lecture").setDefaultBackgroundId(R.drawable.style_01)
				.setWidth(80).setHeight(128).setRecordSetting(new RecordSettingData(8000, (short) 1, (short) 16)).build();
		note.createLastPage("one");
		note.save();

		WriteView writeView = new WriteView(activity);
		// The surface reports the same 80 by 128 size as the note's width and height before the
		// note is set on the view.
		shadowOf(writeView).getFakeSurfaceHolder().emitSurfaceChanged(PixelFormat.RGBA_8888, 80, 128);
		final RecordView recordView = new RecordView(activity, writeView);
		recordView.setVisibility(View.INVISIBLE);
		// The stop callback and the no-space callback both feed this queue, so the test thread can
		// wait for each stop with poll instead of looping.
		final BlockingQueue<FILE_WRITE_ERROR> stopped = new ArrayBlockingQueue<FILE_WRITE_ERROR>(4);
		recordView.setOnRecStoppedListener(new RecordView.OnRecStoppedListener() {
			@Override
			public void onRecStopped(FILE_WRITE_ERROR result) {
				stopped.add(result);
			}

			@Override
			public void onRecErrorNoSpace() {
				stopped.add(FILE_WRITE_ERROR.NOT_ENOUGH_SPACE);
			}
		});
		final AtomicInteger completed = new AtomicInteger(), progress = new AtomicInteger();
		recordView.setOnMediaCompleteListener(new RecordView.OnMediaCompleteListener() {
			@Override
			public void onComplete() {
				completed.incrementAndGet();
			}
		});
		// The handler runs on the main looper, so progress messages are counted only when the test
		// lets that looper run.
		recordView.setProgressChangedHandler(new Handler(Looper.getMainLooper()) {
			@Override
			public void handleMessage(Message msg) {
				progress.incrementAndGet();
			}
		});
		final List<String> hidden = new ArrayList<String>();
		recordView.setOnUiListener(new RecordView.OnUiListener() {
			@Override
			public void OnRecordViewHide() {
				hidden.add("hidden");
			}
		});
		FrameLayout root = new FrameLayout(activity);
		root.addView(recordView);
		activity.setContentView(root);
		writeView.setNote(note);
		writeView.setPenType(WriteView.PenType.MARKER);
		recordView.setRecordSettingData(note.getRecoredSettingData());
		idle(0);
		Page page = note.getPage(0);
		// The newly saved page has no recording yet.
		assertTrue(!recordView.recordFileExist());

		// a new recording of 3 s
		page.loadOLEvent();
		writeView.init();
		assertEquals(FILE_WRITE_ERROR.OK, recordView.startRec());
		assertEquals(RecordView.BtnState.RECORDING, recordView.recBtnState);
		// 48000 bytes are 3 s at 16000 bytes a second; hear returns once the recorder has read
		// them.
		hear(sound, 48000);
		// The clock moves by the same 3 s, so the run time saved with the recording matches the
		// sound.
		ShadowSystemClock.advanceBy(Duration.ofMillis(3000));
		recordView.stopRec();
		assertEquals(FILE_WRITE_ERROR.OK, stopped.poll(5, TimeUnit.SECONDS));
		assertEquals(RecordView.BtnState.REC_STOP, recordView.recBtnState);
		File audio = page.getRecordPath();
		assertEquals(48000, wavDataLength(audio));
		// 48044 is the 48000 data bytes plus the 44-byte header.
		assertEquals(48044, audio.length());
		// A Note loaded again by UUID reads the stored run time rather than the object in memory.
		assertEquals(3000, new Note(note.getUUID()).getPage(0).getRunTime());
		assertTrue(recordView.recordFileExist());

		// 1 s more, added after it
		assertEquals(FILE_WRITE_ERROR.OK, recordView.addRec());
		// One more second, 16000 bytes, which the add must place after the first 48000.
		hear(sound, 16000);
		ShadowSystemClock.advanceBy(Duration.ofMillis(1000));
		recordView.stopRec_AddWave();
		assertEquals(FILE_WRITE_ERROR.OK, stopped.poll(5, TimeUnit.SECONDS));
		assertEquals(64000, wavDataLength(audio));
		assertEquals(64044, audio.length());
		assertEquals(4000, new Note(note.getUUID()).getPage(0).getRunTime());
		// Merging the added part leaves no files in the temporary audio folder.
		assertEquals(0, JsonParser.getTempAudioFolder().list().length);

		// played back to its end
		page.loadOLEvent();
		writeView.init();
		recordView.ojhPlayBtn = false;
		recordView.startPlay();
		// Each round moves the clock 10 ms, gives the playing thread 2 ms of real time and runs
		// the main looper; up to 1000 rounds allow 10 s of clock for 4 s of sound, and the loop
		// stops at the first completion.
		for (int i = 0; i < 1000 && completed.get() == 0; i++) {
			ShadowSystemClock.advanceBy(Duration.ofMillis(10));
			Thread.sleep(2);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertEquals(1, completed.get());
		// Progress messages were posted during playback.
		assertTrue(progress.get() > 0);
		assertEquals(RecordView.BtnState.PLAY_STOP, recordView.playBtnState);

		// the recording editor: the right thumb dragged from the middle to the end, the part
		// between them cut and the cut confirmed
		recordView.setVisibility(View.VISIBLE);
		idle(0);
		// The first CustomThumb gives the top of the editor's thumb row; the drag and the cut tap
		// below are placed from it.
		CustomThumb thumb = all(recordView, CustomThumb.class).get(0);
		float top = offset(root, thumb)[1];
		float y = top + 130;
		long down = SystemClock.uptimeMillis();
		// The press at x 400 moves in two steps to 800 before the release, so the thumb receives
		// move events and not just a down and an up at different places.
		touch(root, MotionEvent.ACTION_DOWN, down, 400, y);
		touch(root, MotionEvent.ACTION_MOVE, down, 600, y);
		touch(root, MotionEvent.ACTION_MOVE, down, 800, y);
		touch(root, MotionEvent.ACTION_UP, down, 800, y);
		idle(0);
		// the cut button sits between the thumbs
		tap(root, 560, top + 77);
		// The cut asks for confirmation in an AlertDialog, and its positive button applies it.
		AlertDialog warning = (AlertDialog) ShadowDialog.getLatestDialog();
		warning.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle(0);
		long cutRunTime = page.getRunTime();
		// Cutting the second half of 4000 ms leaves about 2000 ms; the range 1500 to 2500 allows
		// for where the dragged pixels fall in time.
		assertTrue("cut preview " + cutRunTime, cutRunTime > 1500 && cutRunTime < 2500);
		List<Button> editorButtons = all(recordView, Button.class);
		editorButtons.get(2).performClick(); // confirm
		idle(0);
		// Confirming hides the view and calls OnRecordViewHide exactly once.
		assertEquals(View.INVISIBLE, recordView.getVisibility());
		assertEquals("[hidden]", hidden.toString());
		// The stored page keeps the run time shown right after the cut.
		assertEquals(cutRunTime, new Note(note.getUUID()).getPage(0).getRunTime());
		// the audio is cut by the same time
		assertEquals(cutRunTime * 16, wavDataLength(audio));
	}

	/**
	 * Sets the microphone's budget and waits up to 500 rounds of 10 ms for the recorder to read it
	 * all, then 20 ms more for it to handle the last read; if the budget is not used up in 5 s it
	 * returns anyway and the size checks then fail.
	 */
	private static void hear(AtomicInteger sound, int bytes) throws InterruptedException {
		sound.set(bytes);
		for (int i = 0; i < 500 && sound.get() > 0; i++)
			Thread.sleep(10);
		Thread.sleep(20);
	}

	/**
	 * Reads the 44-byte WAV header, checks the RIFF tag, the sample rate 8000 from the low two
	 * bytes at offset 24 and the 16 bits a sample at offset 34, and returns the little-endian data
	 * size at offsets 40 to 43. Masking each byte with 0xFFL stops sign extension: bytes 0x80 0xBB
	 * 0 0 give 48000, not a negative number.
	 */
	private static long wavDataLength(File wav) throws Exception {
		RandomAccessFile file = new RandomAccessFile(wav, "r");
		try {
			byte[] header = new byte[44];
			file.readFully(header);
			assertEquals("RIFF", new String(header, 0, 4, "US-ASCII"));
			assertEquals(8000, (header[24] & 0xFF) | (header[25] & 0xFF) << 8);
			assertEquals(16, header[34]);
			return (header[40] & 0xFFL) | (header[41] & 0xFFL) << 8 | (header[42] & 0xFFL) << 16 | (header[43] & 0xFFL) << 24;
		} finally {
			file.close();
		}
	}
}
