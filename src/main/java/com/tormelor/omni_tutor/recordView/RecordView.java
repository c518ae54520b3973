/*
 * Records the microphone of a page into a PCM WAV file and plays that file back in step with the
 * WriteView's stroke replay, and hosts the editor panel that trims both. Recording runs on an
 * AudioRecorder thread that streams raw PCM after a placeholder header and rewrites the header
 * with the real length when it stops. Playback follows a fixed order: startPlay asks the WriteView
 * to seek, and only its seek-complete callback starts the strokes and a new AudioPlayer thread
 * from the same time. A cut is only pending (cutStartTime/cutEndTime) until confirm or a second
 * cut trims the WAV file in place; until then the player skips that range. State such as
 * seekToTime, waitingSeekToPlay and audioPlayer is shared between the UI thread, the WriteView's
 * callbacks and the worker threads.
 */
package com.tormelor.omni_tutor.recordView;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioRecord;
import android.media.AudioTrack;
import android.media.MediaRecorder;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;

import com.tormelor.omni_tutor.R;
import com.tormelor.omnilecturewidget.util.Lib;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;

import tormelor.android.omninoteengine.db.JsonParser;
import tormelor.android.omninoteengine.db.JsonParser.FILE_WRITE_ERROR;
import tormelor.android.omninoteengine.db.Page;
import tormelor.android.omninoteengine.db.RecordSettingData;
import tormelor.android.omninoteengine.utils.Utils;
import tormelor.android.omninoteengine.write.WriteView;

/**
 * The microphone and the speaker of a page, beside the WriteView that records and replays its
 * strokes: records the page's audio as a PCM WAV file (Page.getRecordPath) while the WriteView
 * records the strokes, and plays it back with the strokes. Shown, it is the recording editor: a
 * CustomThumb trim bar over play/pause, stop, confirm and cancel; a cut previews the shortened
 * page, confirm keeps it (strokes and audio), cancel drops it.
 */
public class RecordView extends FrameLayout {
	/**
	 * In the shown code playBtnState takes PLAYING, PLAY_PAUSE and PLAY_STOP, and recBtnState
	 * takes RECORDING and REC_STOP.
	 */
	public enum BtnState {
		PLAYING, PLAY_PAUSE, PLAY_STOP, RECORDING, REC_STOP
	}

	/**
	 * Each state is delivered by notifyMediaState, so listeners see it on the main thread whatever
	 * thread raised it.
	 */
	public enum MEDIA_STATE {
		PLAY, PAUSE, RESUME, STOP, COMPLETE
	}

	/**
	 * Called on the main thread, after COMPLETE has been reported and the UI refreshed.
	 */
	public interface OnMediaCompleteListener {
		void onComplete();
	}

	public interface OnMediaStateChangeListener {
		void onMediaStateChange(MEDIA_STATE mediaState);
	}

	/**
	 * onRecStopped runs on the saving thread started by stopRecording; onRecErrorNoSpace runs on
	 * the AudioRecorder thread when a write fails while recording is still meant to go on.
	 */
	public interface OnRecStoppedListener {
		void onRecStopped(FILE_WRITE_ERROR result);

		void onRecErrorNoSpace();
	}

	public interface OnUiListener {
		void OnRecordViewHide();
	}

	/**
	 * progressTicker reposts itself at this interval, so listeners and the trim bar get about ten
	 * updates a second.
	 */
	private static final long PROGRESS_INTERVAL = 100;
	/**
	 * The standard PCM header: RIFF and WAVE tags, a 16-byte fmt chunk and the data chunk header;
	 * readWavHeader takes the sound data to start right after it.
	 */
	private static final int WAV_HEADER_SIZE = 44;
	/**
	 * Lives in the temp audio folder: addRec records into it and stopRec_AddWave appends it to the
	 * page's file and deletes it.
	 */
	private static final String ADD_RECORD_FILE = "add_record.wav";

	/**
	 * Drives the play button: its image in updateUI, what a click does, and whether progressTicker
	 * keeps running.
	 */
	public BtnState playBtnState = BtnState.PLAY_STOP;
	public BtnState recBtnState = BtnState.REC_STOP;
	/** true: the next startPlay begins at the time set by setSeekToTime or the trim bar's indicator. */
	public boolean ojhPlayBtn = false;

	Drawable backPanDrawable, playListDrawable, stopListDrawable, pauseListDrawable;

	private Context context;
	private WriteView writeView;
	private Page currentPage;
	private RecordSettingData recordSettingData = new RecordSettingData();
	private Handler uiHandler = new Handler(Looper.getMainLooper());
	/**
	 * Gets an empty message with what 0 on each tick while playing or paused.
	 */
	private Handler progressChangedHandler;

	private OnMediaCompleteListener onMediaCompleteListener;
	private OnMediaStateChangeListener onMediaStateChangeListener;
	private OnRecStoppedListener onRecStoppedListener;
	private OnUiListener onUiListener;

	private CustomThumb customThumb;
	private Button playBtn;

	/**
	 * Start time for the next startPlay when ojhPlayBtn is set; written by the trim bar and
	 * setSeekToTime, read and reset by startPlay, reset to 0 each time the editor is shown.
	 */
	private volatile long seekToTime = 0;
	/**
	 * Carries the start time from startPlay to the seek-complete callback, which starts the audio
	 * from it.
	 */
	private volatile long audioStartTime = 0;
	/**
	 * True only between startPlay and the WriteView's seek completion; the stop methods clear it
	 * so a seek finishing after a stop starts nothing.
	 */
	private volatile boolean waitingSeekToPlay = false;
	/**
	 * The pending cut in ms; none is pending when cutEndTime is not above cutStartTime, as after
	 * both are reset to 0.
	 */
	private long cutStartTime = 0, cutEndTime = 0;
	/**
	 * The last thumb times reported by the trim bar; cut uses them as the range to remove.
	 */
	private long thumbMinTime = 0, thumbMaxTime = 0;

	/**
	 * At most one recorder at a time: set by startRecorder, finished and cleared by stopRecording.
	 */
	private AudioRecorder audioRecorder;
	/**
	 * Replaced and cleared only through the synchronized startAudio and stopAudio.
	 */
	private AudioPlayer audioPlayer;

	public RecordView(Context context, WriteView writeView) {
		super(context);
		this.context = context;
		this.writeView = writeView;

		// These callbacks keep the button state, the audio and the progress ticks in step with the
		// WriteView's replay.
		writeView.setPlayerCallback(new WriteView.PlayerCallback() {
			@Override
			public void onPrepare() {
			}

			@Override
			public void onPlay() {
				playBtnState = BtnState.PLAYING;
				notifyMediaState(MEDIA_STATE.PLAY);
				// Removing before posting keeps a single chain of ticks if play is reported again
				// while one is already running.
				uiHandler.removeCallbacks(progressTicker);
				uiHandler.post(progressTicker);
			}

			@Override
			public void onStop() {
				playBtnState = BtnState.PLAY_STOP;
				// A stop reported by the WriteView also ends the sound, so audio never outlives
				// the strokes.
				stopAudio();
				notifyMediaState(MEDIA_STATE.STOP);
			}

			@Override
			public void onResume() {
				notifyMediaState(MEDIA_STATE.RESUME);
			}

			@Override
			public void onPause() {
				notifyMediaState(MEDIA_STATE.PAUSE);
			}

			@Override
			public void onComplete() {
				// Comes on the WriteView's play thread; the listeners touch views.
				uiHandler.post(new Runnable() {
					@Override
					public void run() {
						notifyMediaState(MEDIA_STATE.COMPLETE);
						updateUI();
						if (onMediaCompleteListener != null)
							onMediaCompleteListener.onComplete();
					}
				});
			}

			@Override
			public void setPage(Page page) {
				// The page whose record path all recording, playing and trimming use.
				currentPage = page;
			}
		});
		writeView.setOnSeekToCompleteListener(new WriteView.OnSeekToCompleteListener() {
			@Override
			public void onSeekToComplete() {
				// The flag is cleared first so that a later seek completion, such as one from the
				// trim bar, does not restart playback.
				if (waitingSeekToPlay) {
					waitingSeekToPlay = false;
					writeView.play();
					startAudio(audioStartTime);
				}
			}
		});

		initLayout();
	}

	/**
	 * StateListDrawable uses the first state that matches, so the pressed image is added before
	 * the not-pressed one.
	 */
	private StateListDrawable stateDrawable(int normalResId, int pressedResId) {
		StateListDrawable sld = new StateListDrawable();
		sld.addState(new int[] { android.R.attr.state_pressed }, getResources().getDrawable(pressedResId));
		sld.addState(new int[] { -android.R.attr.state_pressed }, getResources().getDrawable(normalResId));
		return sld;
	}

	/**
	 * Each button has the same size given to Lib.intRatio, anchored bottom-left with left as its
	 * horizontal margin.
	 */
	private Button addButton(FrameLayout panel, Drawable background, int left) {
		Button btn = new Button(context);
		btn.setBackgroundDrawable(background);
		FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(Lib.intRatio(true, 90), Lib.intRatio(false, 60), Gravity.LEFT | Gravity.BOTTOM);
		lp.leftMargin = Lib.intRatio(true, left);
		lp.bottomMargin = Lib.intRatio(false, 20);
		btn.setLayoutParams(lp);
		btn.setPadding(0, 0, 0, 0);
		panel.addView(btn);
		return btn;
	}

	private void initLayout() {
		FrameLayout panel = new FrameLayout(context);
		FrameLayout.LayoutParams panelLp = new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, Lib.intRatio(false, 250), Gravity.BOTTOM);
		panel.setLayoutParams(panelLp);
		backPanDrawable = getResources().getDrawable(R.drawable.rec_edit_bg);
		panel.setBackgroundDrawable(backPanDrawable);
		// The panel takes the touches that miss its controls, so they do not reach the page.
		panel.setClickable(true);
		addView(panel);

		customThumb = new CustomThumb(context, this);
		customThumb.setLayoutParams(new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, Lib.intRatio(false, 160), Gravity.TOP));
		// The bar draws in onDraw, which a FrameLayout skips unless told otherwise.
		customThumb.setWillNotDraw(false);
		// Only stores the values: seekToTime is used by the next startPlay with ojhPlayBtn, the
		// thumb times by the next cut.
		customThumb.setSeekBarChangeListener(new CustomThumb.SeekBarChangeListener() {
			@Override
			public void SeekBarValueChanged(int lthumb, int rthumb, long currentLthumb, long currentRthumb, long indicatePoint) {
				thumbMinTime = currentLthumb;
				thumbMaxTime = currentRthumb;
				seekToTime = indicatePoint;
			}
		});
		panel.addView(customThumb);

		playListDrawable = stateDrawable(R.drawable.btn_edit_play, R.drawable.btn_edit_play_select);
		pauseListDrawable = stateDrawable(R.drawable.btn_edit_pause, R.drawable.edit_pause_select);
		stopListDrawable = stateDrawable(R.drawable.btn_edit_stop, R.drawable.btn_edit_stop_select);

		playBtn = addButton(panel, playListDrawable, 40);
		playBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// One button cycles: a click while playing pauses, while paused resumes, otherwise
				// starts from the trim bar's indicator.
				if (playBtnState == BtnState.PLAYING) {
					pausePlay();
				} else if (playBtnState == BtnState.PLAY_PAUSE) {
					reStartPlay();
				} else {
					ojhPlayBtn = true;
					startPlay();
				}
				updateUI();
			}
		});
		Button stopBtn = addButton(panel, stopListDrawable, 150);
		stopBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				stopPlay();
				updateUI();
			}
		});
		Button confirmBtn = addButton(panel, stateDrawable(R.drawable.btn_edit_confirm, R.drawable.btn_edit_confirm_select), 560);
		confirmBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Playback is stopped first so the AudioPlayer is no longer reading the file that
				// trimAudio rewrites.
				stopPlay();
				if (cutEndTime > cutStartTime) {
					writeView.confirm();
					// The same range the WriteView removed is taken out of the audio, so strokes
					// and sound stay aligned.
					trimAudio(currentPage.getRecordPath(), cutStartTime, cutEndTime);
					cutStartTime = cutEndTime = 0;
				}
				hideEditor();
			}
		});
		Button cancelBtn = addButton(panel, stateDrawable(R.drawable.btn_edit_cancel, R.drawable.btn_edit_cancel_select), 670);
		cancelBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				stopPlay();
				if (cutEndTime > cutStartTime) {
					// The audio file was never changed by the cut; only playback skipped the
					// range, so nothing in the file needs undoing.
					writeView.clearCutInfo();
					cutStartTime = cutEndTime = 0;
				}
				hideEditor();
			}
		});
	}

	@Override
	public void setVisibility(int visibility) {
		super.setVisibility(visibility);
		if (visibility == VISIBLE && customThumb != null) {
			// The trim bar loads its images when measured after its first layout.
			customThumb.requestLayout();
			// With seekToTime at 0, the next play from the button starts at the page start unless
			// the trim bar moves the indicator.
			seekToTime = 0;
			updateUI();
		}
	}

	private void hideEditor() {
		setVisibility(INVISIBLE);
		if (onUiListener != null)
			onUiListener.OnRecordViewHide();
	}

	public void setRecordSettingData(RecordSettingData recordSettingData) {
		this.recordSettingData = recordSettingData;
	}

	public void setOnMediaCompleteListener(OnMediaCompleteListener onMediaCompleteListener) {
		this.onMediaCompleteListener = onMediaCompleteListener;
	}

	public void setOnMediaStateChangeListener(OnMediaStateChangeListener onMediaStateChangeListener) {
		this.onMediaStateChangeListener = onMediaStateChangeListener;
	}

	public void setOnRecStoppedListener(OnRecStoppedListener onRecStoppedListener) {
		this.onRecStoppedListener = onRecStoppedListener;
	}

	public void setOnUiListener(OnUiListener onUiListener) {
		this.onUiListener = onUiListener;
	}

	public void setProgressChangedHandler(Handler progressChangedHandler) {
		this.progressChangedHandler = progressChangedHandler;
	}

	private void notifyMediaState(final MEDIA_STATE state) {
		// Posted to the main looper, so listeners may touch views even when the state comes from a
		// worker or play thread.
		uiHandler.post(new Runnable() {
			@Override
			public void run() {
				if (onMediaStateChangeListener != null)
					onMediaStateChangeListener.onMediaStateChange(state);
			}
		});
	}

	private Runnable progressTicker = new Runnable() {
		@Override
		public void run() {
			// The chain ends by itself once play stops; it keeps ticking while paused so listeners
			// still see the position.
			if (playBtnState == BtnState.PLAYING || playBtnState == BtnState.PLAY_PAUSE) {
				if (progressChangedHandler != null)
					progressChangedHandler.sendEmptyMessage(0);
				// While the user holds the trim bar, the indicator is left where the finger puts
				// it.
				if (getVisibility() == VISIBLE && !customThumb.isUITouched() && currentPage != null)
					customThumb.indicateMove(writeView.getCurrentPosition(), currentPage.getRunTime());
				uiHandler.postDelayed(this, PROGRESS_INTERVAL);
			}
		}
	};

	/** True when the current page has recorded audio. */
	public boolean recordFileExist() {
		return currentPage != null && currentPage.isRecordedPage();
	}

	// ------------------------------------------------------------ play

	/**
	 * Plays the current page from its start, or, with ojhPlayBtn, from the time set by
	 * setSeekToTime or the trim bar: the strokes are drawn up to that time first, then the strokes
	 * and the audio run on together. May be called from any thread.
	 */
	public void startPlay() {
		// For example, with ojhPlayBtn set and the indicator at 5000 ms, the strokes are drawn up
		// to 5000 ms and the audio then starts at 5000 ms; otherwise both start at 0. ojhPlayBtn
		// is not reset here.
		long startTime = ojhPlayBtn ? seekToTime : 0;
		seekToTime = 0;
		playBtnState = BtnState.PLAYING;
		audioStartTime = startTime;
		// Set before seekTo so a seek that completes at once still finds the flag and starts the
		// audio.
		waitingSeekToPlay = true;
		writeView.seekTo(startTime);
	}

	public void pausePlay() {
		try {
			// The strokes pause first, then the sound, so the sound does not run ahead of the
			// strokes.
			writeView.pause();
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
		if (audioPlayer != null)
			audioPlayer.pauseAudio();
		playBtnState = BtnState.PLAY_PAUSE;
	}

	public void reStartPlay() {
		writeView.play();
		if (audioPlayer != null)
			audioPlayer.resumeAudio();
		playBtnState = BtnState.PLAYING;
	}

	public void stopPlay() {
		// Cleared before stopping so a seek completing during the stop cannot start playback
		// again.
		waitingSeekToPlay = false;
		try {
			writeView.stop();
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
		stopAudio();
		playBtnState = BtnState.PLAY_STOP;
	}

	/**
	 * As stopPlay, but the WriteView is asked not to redraw; cut uses this because it redraws the
	 * page itself.
	 */
	public void stopPlayWithoutScreenUpdate() {
		waitingSeekToPlay = false;
		try {
			writeView.stopWidthoutScreenUpdate();
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
		stopAudio();
		playBtnState = BtnState.PLAY_STOP;
	}

	public long getCurrentPlayTime() {
		return writeView.getCurrentPosition();
	}

	public void setSeekToTime(long seekToTime) {
		this.seekToTime = seekToTime;
	}

	public void updateUI() {
		uiHandler.post(new Runnable() {
			@Override
			public void run() {
				// Shows the pause image only while playing; the trim bar's timeline is rebuilt
				// from the page's current run time.
				playBtn.setBackgroundDrawable(playBtnState == BtnState.PLAYING ? pauseListDrawable : playListDrawable);
				if (currentPage != null) {
					customThumb.timeInit(currentPage.getRunTime());
					customThumb.indicateMove(writeView.getCurrentPosition(), currentPage.getRunTime());
				}
			}
		});
	}

	/**
	 * Any earlier player is stopped first so only one plays at a time; the pending cut is handed
	 * on so its range is skipped.
	 */
	private synchronized void startAudio(long startTime) {
		stopAudio();
		if (recordFileExist()) {
			audioPlayer = new AudioPlayer(currentPage.getRecordPath(), startTime, cutStartTime, cutEndTime);
			audioPlayer.start();
		}
	}

	private synchronized void stopAudio() {
		if (audioPlayer != null) {
			audioPlayer.stopAudio();
			audioPlayer = null;
		}
	}

	/**
	 * Cuts the range between the trim bar's thumbs out of the page: the WriteView shows the page
	 * without it at once; confirm keeps the cut (and cuts the audio to match), cancel drops it.
	 */
	public void cut() {
		// Needs a non-empty range between the thumbs; otherwise nothing changes.
		if (thumbMaxTime <= thumbMinTime)
			return;
		stopPlayWithoutScreenUpdate();
		// A second cut is made on the already shortened page: it is kept as one range of the
		// original timeline only when the cuts touch, so earlier ranges are confirmed first.
		if (cutEndTime > cutStartTime) {
			writeView.confirm();
			trimAudio(currentPage.getRecordPath(), cutStartTime, cutEndTime);
		}
		// For example, thumbs at 2000 and 5000 ms make the WriteView show the page without those
		// 3000 ms until confirm or cancel.
		cutStartTime = thumbMinTime;
		cutEndTime = thumbMaxTime;
		writeView.cut(cutStartTime, cutEndTime);
		// Rebuilds the trim bar from the run time the page now reports and resets its indicator.
		customThumb.timeInit(currentPage.getRunTime());
		customThumb.timeIndiReset();
		updateUI();
	}

	/** The editor shows no progress dialog of its own: its saves run while the caller waits. */
	public void closeProgressDialog() {
	}

	public void deleteTempAudioFolder() {
		// Only the files are deleted, not the folder; listFiles gives null when the folder does
		// not exist, which is skipped.
		File[] files = JsonParser.getTempAudioFolder().listFiles();
		if (files != null) {
			for (File file : files)
				JsonParser.deleteFile(file);
		}
	}

	// ------------------------------------------------------------ record

	/** New recording of the current page: its strokes and audio start over. */
	public FILE_WRITE_ERROR startRec() {
		// Records straight into the page's own file, which startRecorder truncates, so the earlier
		// audio is lost.
		FILE_WRITE_ERROR result = startRecorder(currentPage.getRecordPath());
		if (result == FILE_WRITE_ERROR.OK) {
			writeView.recordStart(true);
			recBtnState = BtnState.RECORDING;
		}
		return result;
	}

	/** Goes on recording the current page: the new audio is added after the page's audio on stop. */
	public FILE_WRITE_ERROR addRec() {
		File tempFolder = JsonParser.getTempAudioFolder();
		// The temp folder may not exist yet; startRecorder only creates the parent of the file it
		// is given.
		tempFolder.mkdirs();
		FILE_WRITE_ERROR result = startRecorder(new File(tempFolder, ADD_RECORD_FILE));
		if (result == FILE_WRITE_ERROR.OK) {
			writeView.recordStart(false);
			recBtnState = BtnState.RECORDING;
		}
		return result;
	}

	public void stopRec() {
		stopRecording(null);
	}

	public void stopRec_AddWave() {
		stopRecording(new File(JsonParser.getTempAudioFolder(), ADD_RECORD_FILE));
	}

	/**
	 * Stops the microphone, then saves the page on a worker thread and reports the result there:
	 * the caller may be waiting for it on the UI thread.
	 */
	private void stopRecording(final File addedAudioFile) {
		// finish waits for the recorder thread, so the WAV header holds its final length before
		// any append reads it.
		if (audioRecorder != null) {
			audioRecorder.finish();
			audioRecorder = null;
		}
		// Taken on the calling thread, before the worker starts, so it reflects the moment
		// recording stopped.
		final long duration = writeView.getDuration();
		final File pageAudioFile = currentPage.getRecordPath();
		recBtnState = BtnState.REC_STOP;
		new Thread(new Runnable() {
			@Override
			public void run() {
				FILE_WRITE_ERROR result = FILE_WRITE_ERROR.OK;
				// Any IOException in the append is reported as NOT_ENOUGH_SPACE; the temp file is
				// deleted even then.
				if (addedAudioFile != null) {
					try {
						appendWav(pageAudioFile, addedAudioFile);
					} catch (IOException e) {
						result = FILE_WRITE_ERROR.NOT_ENOUGH_SPACE;
					}
					addedAudioFile.delete();
				}
				if (!writeView.recordEnd(duration))
					result = FILE_WRITE_ERROR.NOT_ENOUGH_SPACE;
				if (onRecStoppedListener != null)
					onRecStoppedListener.onRecStopped(result);
			}
		}).start();
	}

	private FILE_WRITE_ERROR startRecorder(File file) {
		// Refuses to start when free space is at or below the minimum, before the microphone is
		// opened.
		if (Utils.getFreeSpace() <= Utils.MIN_FREE_SPACE)
			return FILE_WRITE_ERROR.NOT_ENOUGH_SPACE;
		int channels = recordSettingData.getChannel();
		int bits = recordSettingData.getBitSamples();
		int sampleRate = recordSettingData.getSampleRate();
		int channelConfig = channels == 2 ? AudioFormat.CHANNEL_IN_STEREO : AudioFormat.CHANNEL_IN_MONO;
		int encoding = bits == 16 ? AudioFormat.ENCODING_PCM_16BIT : AudioFormat.ENCODING_PCM_8BIT;
		// At least 100 ms of audio per read: at 44100 Hz, 2 channels and 16 bits that is
		// 44100*2*16/8/10 = 17640 bytes, unless the platform minimum is larger.
		int bufferSize = Math.max(AudioRecord.getMinBufferSize(sampleRate, channelConfig, encoding), sampleRate * channels * bits / 8 / 10);
		AudioRecord audioRecord = new AudioRecord(MediaRecorder.AudioSource.MIC, sampleRate, channelConfig, encoding, bufferSize);
		// A recorder that failed to initialise is released at once and reported as FILE_NOT_FOUND.
		if (audioRecord.getState() != AudioRecord.STATE_INITIALIZED) {
			audioRecord.release();
			return FILE_WRITE_ERROR.FILE_NOT_FOUND;
		}
		RandomAccessFile out;
		try {
			file.getParentFile().mkdirs();
			out = new RandomAccessFile(file, "rw");
			// Old content is dropped and a header with data length 0 written; writeWavHeader
			// leaves the file pointer at byte 44, where the PCM data goes.
			out.setLength(0);
			writeWavHeader(out, sampleRate, channels, bits, 0);
		} catch (IOException e) {
			audioRecord.release();
			return FILE_WRITE_ERROR.NOT_ENOUGH_SPACE;
		}
		// The thread takes over the AudioRecord and the open file and closes both when it ends.
		audioRecorder = new AudioRecorder(audioRecord, out, bufferSize, sampleRate, channels, bits);
		audioRecorder.start();
		return FILE_WRITE_ERROR.OK;
	}

	private class AudioRecorder extends Thread {
		private final AudioRecord audioRecord;
		private final RandomAccessFile out;
		private final int bufferSize, sampleRate, channels, bits;
		private volatile boolean running = true;

		AudioRecorder(AudioRecord audioRecord, RandomAccessFile out, int bufferSize, int sampleRate, int channels, int bits) {
			this.audioRecord = audioRecord;
			this.out = out;
			this.bufferSize = bufferSize;
			this.sampleRate = sampleRate;
			this.channels = channels;
			this.bits = bits;
		}

		@Override
		public void run() {
			byte[] buffer = new byte[bufferSize];
			long dataLength = 0;
			boolean noSpace = false;
			audioRecord.startRecording();
			try {
				while (running) {
					int read = audioRecord.read(buffer, 0, buffer.length);
					if (read > 0) {
						out.write(buffer, 0, read);
						dataLength += read;
					}
				}
			} catch (IOException e) {
				noSpace = true;
			}
			audioRecord.stop();
			audioRecord.release();
			try {
				writeWavHeader(out, sampleRate, channels, bits, dataLength);
				out.close();
			} catch (IOException e) {
				noSpace = true;
			}
			// running is still true only when the loop ended through the write failure, not
			// through finish.
			if (noSpace && running && onRecStoppedListener != null)
				onRecStoppedListener.onRecErrorNoSpace();
		}

		/**
		 * join returns only after the recorder is released and the header written.
		 */
		void finish() {
			running = false;
			try {
				join();
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Plays a WAV file from startTime (ms of the page as shown: with a pending cut, the audio of
	 * the cut range is skipped).
	 */
	private static class AudioPlayer extends Thread {
		private final File file;
		private final long startTime, cutStart, cutEnd;
		private volatile boolean running = true;
		private AudioTrack audioTrack;

		AudioPlayer(File file, long startTime, long cutStart, long cutEnd) {
			this.file = file;
			this.startTime = startTime;
			this.cutStart = cutStart;
			this.cutEnd = cutEnd;
		}

		@Override
		public void run() {
			RandomAccessFile in = null;
			try {
				in = new RandomAccessFile(file, "r");
				WavInfo wav = readWavHeader(in);
				long start = wav.toBytes(startTime);
				// Without a cut the skip range is empty at the end of the data, so the loop never
				// jumps.
				long skipFrom = wav.dataLength, skipTo = wav.dataLength;
				if (cutEnd > cutStart) {
					skipFrom = wav.toBytes(cutStart);
					skipTo = wav.toBytes(cutEnd);
					if (start >= skipFrom)
						start += skipTo - skipFrom;
				}
				int channelConfig = wav.channels == 2 ? AudioFormat.CHANNEL_OUT_STEREO : AudioFormat.CHANNEL_OUT_MONO;
				int encoding = wav.bits == 16 ? AudioFormat.ENCODING_PCM_16BIT : AudioFormat.ENCODING_PCM_8BIT;
				int bufferSize = Math.max(AudioTrack.getMinBufferSize(wav.sampleRate, channelConfig, encoding), wav.byteRate / 10);
				// Creating the track under the lock means a concurrent stopAudio either stops the
				// thread here or finds the track to pause and flush.
				synchronized (this) {
					if (!running)
						return;
					audioTrack = new AudioTrack(AudioManager.STREAM_MUSIC, wav.sampleRate, channelConfig, encoding, bufferSize, AudioTrack.MODE_STREAM);
					audioTrack.play();
				}
				byte[] buffer = new byte[bufferSize];
				long position = start;
				while (running && position < wav.dataLength) {
					// A read position inside the cut jumps to its end; reads before the cut stop
					// at its start, so no byte of the cut is written to the track.
					if (position >= skipFrom && position < skipTo)
						position = skipTo;
					long end = position < skipFrom ? skipFrom : wav.dataLength;
					int length = (int) Math.min(buffer.length, end - position);
					in.seek(wav.dataOffset + position);
					int read = in.read(buffer, 0, length);
					if (read <= 0)
						break;
					audioTrack.write(buffer, 0, read);
					position += read;
				}
			} catch (IOException e) {
				e.printStackTrace();
			} finally {
				try {
					if (in != null)
						in.close();
				} catch (IOException e) {
				}
			}
		}

		synchronized void pauseAudio() {
			if (audioTrack != null)
				audioTrack.pause();
		}

		synchronized void resumeAudio() {
			if (audioTrack != null)
				audioTrack.play();
		}

		/**
		 * Stops in two steps: the thread is told to end and the track unblocked under the lock,
		 * then, after waiting up to one second for the thread, the track is stopped and released.
		 */
		void stopAudio() {
			synchronized (this) {
				running = false;
				if (audioTrack != null) {
					// Lets a write blocked in a paused track return.
					audioTrack.pause();
					audioTrack.flush();
				}
			}
			try {
				join(1000);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			synchronized (this) {
				if (audioTrack != null) {
					audioTrack.stop();
					audioTrack.release();
					audioTrack = null;
				}
			}
		}
	}

	// ------------------------------------------------------------ WAV files

	private static class WavInfo {
		int sampleRate, channels, bits, byteRate, blockAlign;
		long dataOffset, dataLength;

		/** ms to a byte offset in the data, on a frame boundary and within the data. */
		long toBytes(long ms) {
			long bytes = ms * byteRate / 1000;
			bytes -= bytes % blockAlign;
			return Math.max(0, Math.min(bytes, dataLength));
		}
	}

	/**
	 * All fields are little-endian with PCM format 1; the RIFF size is 36 plus the data length.
	 * The file pointer is left at the end of the data so writing can go on from there.
	 */
	private static void writeWavHeader(RandomAccessFile out, int sampleRate, int channels, int bits, long dataLength) throws IOException {
		int blockAlign = channels * bits / 8;
		byte[] header = new byte[WAV_HEADER_SIZE];
		putString(header, 0, "RIFF");
		putInt(header, 4, (int) (36 + dataLength));
		putString(header, 8, "WAVE");
		putString(header, 12, "fmt ");
		putInt(header, 16, 16);
		putShort(header, 20, 1);
		putShort(header, 22, channels);
		putInt(header, 24, sampleRate);
		putInt(header, 28, sampleRate * blockAlign);
		putShort(header, 32, blockAlign);
		putShort(header, 34, bits);
		putString(header, 36, "data");
		putInt(header, 40, (int) dataLength);
		out.seek(0);
		out.write(header);
		out.seek(WAV_HEADER_SIZE + dataLength);
	}

	/**
	 * The data chunk is taken to start at byte 44; its length is read unsigned and clamped to the
	 * bytes the file really holds. blockAlign is kept at least 1 so toBytes never takes a
	 * remainder by zero.
	 */
	private static WavInfo readWavHeader(RandomAccessFile in) throws IOException {
		byte[] header = new byte[WAV_HEADER_SIZE];
		in.seek(0);
		in.readFully(header);
		WavInfo wav = new WavInfo();
		wav.channels = getShort(header, 22);
		wav.sampleRate = getInt(header, 24);
		wav.byteRate = getInt(header, 28);
		wav.blockAlign = Math.max(1, getShort(header, 32));
		wav.bits = getShort(header, 34);
		wav.dataOffset = WAV_HEADER_SIZE;
		wav.dataLength = Math.min(getInt(header, 40) & 0xFFFFFFFFL, in.length() - WAV_HEADER_SIZE);
		return wav;
	}

	/** Adds the sound of a WAV file after that of another (same format), or moves it there when there is none. */
	private static void appendWav(File target, File added) throws IOException {
		if (!added.exists())
			return;
		if (target.length() <= WAV_HEADER_SIZE) {
			Utils.copyFile(added, target);
			return;
		}
		RandomAccessFile out = new RandomAccessFile(target, "rw");
		RandomAccessFile in = new RandomAccessFile(added, "r");
		try {
			WavInfo wav = readWavHeader(out);
			WavInfo add = readWavHeader(in);
			out.seek(wav.dataOffset + wav.dataLength);
			in.seek(add.dataOffset);
			byte[] buffer = new byte[8192];
			long remaining = add.dataLength;
			while (remaining > 0) {
				int read = in.read(buffer, 0, (int) Math.min(buffer.length, remaining));
				if (read <= 0)
					break;
				out.write(buffer, 0, read);
				remaining -= read;
			}
			// If a read stops early, the bytes not copied are subtracted, so the file length and
			// header match what was really written.
			out.setLength(wav.dataOffset + wav.dataLength + add.dataLength - remaining);
			writeWavHeader(out, wav.sampleRate, wav.channels, wav.bits, wav.dataLength + add.dataLength - remaining);
		} finally {
			in.close();
			out.close();
		}
	}

	/** Takes the sound between two times (ms) out of a WAV file. */
	private static void trimAudio(File file, long startTime, long endTime) {
		if (!file.exists())
			return;
		try {
			RandomAccessFile raf = new RandomAccessFile(file, "rw");
			try {
				WavInfo wav = readWavHeader(raf);
				long from = wav.toBytes(startTime), to = wav.toBytes(endTime);
				byte[] buffer = new byte[8192];
				long read = to, write = from;
				while (read < wav.dataLength) {
					raf.seek(wav.dataOffset + read);
					int n = raf.read(buffer, 0, (int) Math.min(buffer.length, wav.dataLength - read));
					if (n <= 0)
						break;
					raf.seek(wav.dataOffset + write);
					raf.write(buffer, 0, n);
					read += n;
					write += n;
				}
				long dataLength = wav.dataLength - (to - from);
				raf.setLength(wav.dataOffset + dataLength);
				writeWavHeader(raf, wav.sampleRate, wav.channels, wav.bits, dataLength);
			} finally {
				raf.close();
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Writes the first four characters as single bytes, as the RIFF chunk tags need.
	 */
	private static void putString(byte[] b, int offset, String s) {
		for (int i = 0; i < 4; i++)
			b[offset + i] = (byte) s.charAt(i);
	}

	/**
	 * Little-endian: the lowest byte goes first.
	 */
	private static void putInt(byte[] b, int offset, int v) {
		for (int i = 0; i < 4; i++)
			b[offset + i] = (byte) (v >> (8 * i));
	}

	private static void putShort(byte[] b, int offset, int v) {
		b[offset] = (byte) v;
		b[offset + 1] = (byte) (v >> 8);
	}

	/**
	 * Masking each byte with 0xFF keeps Java's signed bytes from spreading sign bits into the
	 * result.
	 */
	private static int getInt(byte[] b, int offset) {
		return (b[offset] & 0xFF) | (b[offset + 1] & 0xFF) << 8 | (b[offset + 2] & 0xFF) << 16 | (b[offset + 3] & 0xFF) << 24;
	}

	private static int getShort(byte[] b, int offset) {
		return (b[offset] & 0xFF) | (b[offset + 1] & 0xFF) << 8;
	}
}
