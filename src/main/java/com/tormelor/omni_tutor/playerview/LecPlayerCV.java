/*
 * Builds a fixed-size lecture player panel: a FrameLayout holding rewind, play/pause, stop,
 * fast-forward and home buttons plus a LecPlayerProgressCtrl seek bar, each placed by its top and
 * left margins. Every button click and each seek-bar report is turned into a PlayerAction and
 * forwarded to the single onPlayerActionChangedListener, so setOnPlayerActionChangedListener must
 * be called before the user can touch the panel. The host drives the display back through
 * playBtnReset, playBtnPresse and updateProgressByValue, none of which reports an action.
 */
package com.tormelor.omni_tutor.playerview;

import android.content.Context;
import android.graphics.drawable.StateListDrawable;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ToggleButton;

import com.tormelor.omni_tutor.R;
import com.tormelor.omnilecturewidget.util.Lib;

public class LecPlayerCV extends FrameLayout {

	/**
	 * SKIP_START and SKIP_END are the only actions sent with a value in the data argument; the
	 * button actions always pass null.
	 */
	public enum PlayerAction {
		REW, PLAY, PAUSE, STOP, FF, SKIP_START, SKIP_END, HOME
	};

	/**
	 * Single receiver for all actions. Each click handler calls it directly, so it must be set
	 * before any input arrives.
	 */
	private onPlayerActionChangedListener onActionChangedListener;
	private LecPlayerProgressCtrl lecPlayerProgressCtrl;
	private ToggleButton playBtn;
	private long totalRunTime;

	public LecPlayerCV(Context context, int startPosX, int startPosY,
			long totalRunTime) {
		super(context);

		this.totalRunTime = totalRunTime;

		// The panel is placed inside its parent only by its left and top margins, with its size
		// and offsets passed through Lib.intRatio.
		LayoutParams lecPlayerLP = new FrameLayout.LayoutParams(
				Lib.intRatio(true, 800), Lib.intRatio(false, 153));
		lecPlayerLP.setMargins(startPosX, startPosY, 0, 0);

		setBackgroundResource(R.drawable.player_bg);
		setLayoutParams(lecPlayerLP);

		StateListDrawable rewBtnStateLD;
		StateListDrawable playBtnStateLD;
		StateListDrawable stopBtnStateLD;
		StateListDrawable ffBtnStateLD;
		StateListDrawable homeBtnStateLD;

		Button rewBtn = new Button(context);
		rewBtnStateLD = new StateListDrawable();
		rewBtnStateLD.addState(
				new int[] { -android.R.attr.state_pressed },
				getResources().getDrawable(R.drawable.player_rewind));
		rewBtnStateLD.addState(
				new int[] { android.R.attr.state_pressed },
				getResources().getDrawable(R.drawable.player_rewind));
		rewBtn.setBackgroundDrawable(rewBtnStateLD);

		LayoutParams rewBtnLP = new FrameLayout.LayoutParams(
				Lib.intRatio(true, 58), Lib.intRatio(false, 42));
		rewBtnLP.setMargins(Lib.intRatio(true, 194), Lib.intRatio(false, 20), 0,
				0);
		rewBtn.setLayoutParams(rewBtnLP);

		rewBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				onActionChangedListener.onPlayerActionChanged(
						PlayerAction.REW, null);
			}
		});

		// The checked state stands for playing: checked shows the pause image and unchecked shows
		// the play image.
		playBtn = new ToggleButton(context);
		playBtnStateLD = new StateListDrawable();
		playBtnStateLD.addState(new int[] { -android.R.attr.state_checked },
				getResources().getDrawable(R.drawable.player_play));
		playBtnStateLD.addState(new int[] { android.R.attr.state_checked },
				getResources().getDrawable(R.drawable.player_pause));

		playBtn.setBackgroundDrawable(playBtnStateLD);
		// Clearing the text and both toggle labels stops the ToggleButton from drawing its default
		// on/off caption over the image.
		playBtn.setText(null);
		playBtn.setTextOn(null);
		playBtn.setTextOff(null);

		LayoutParams playBtnLP = new FrameLayout.LayoutParams(
				Lib.intRatio(true, 58), Lib.intRatio(false, 42));
		// The four transport buttons share one size and top offset and are spaced by an equal
		// horizontal step (194, 312, 430 and 548 passed to Lib.intRatio). The home button sits
		// further right and is larger.
		playBtnLP.setMargins(Lib.intRatio(true, 312), Lib.intRatio(false, 20),
				0, 0);
		playBtn.setLayoutParams(playBtnLP);

		playBtn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

				// ToggleButton flips its checked state before onClick runs, so checked here means
				// the user has just started playback (PLAY) and unchecked means they paused.
				if (playBtn.isChecked())
					onActionChangedListener.onPlayerActionChanged(
							PlayerAction.PLAY, null);
				else
					onActionChangedListener.onPlayerActionChanged(
							PlayerAction.PAUSE, null);
			}
		});

		Button stopBtn = new Button(context);
		stopBtnStateLD = new StateListDrawable();
		stopBtnStateLD.addState(
				new int[] { -android.R.attr.state_pressed },
				getResources().getDrawable(R.drawable.player_stop));
		stopBtnStateLD.addState(
				new int[] { android.R.attr.state_pressed },
				getResources().getDrawable(R.drawable.player_stop));
		stopBtn.setBackgroundDrawable(stopBtnStateLD);

		LayoutParams stopBtnLP = new FrameLayout.LayoutParams(
				Lib.intRatio(true, 58), Lib.intRatio(false, 42));
		stopBtnLP.setMargins(Lib.intRatio(true, 430), Lib.intRatio(false, 20),
				0, 0);
		stopBtn.setLayoutParams(stopBtnLP);

		stopBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				onActionChangedListener.onPlayerActionChanged(
						PlayerAction.STOP, null);
			}
		});

		Button ffBtn = new Button(context);
		ffBtnStateLD = new StateListDrawable();
		ffBtnStateLD.addState(
				new int[] { -android.R.attr.state_pressed },
				getResources().getDrawable(R.drawable.player_forward));
		ffBtnStateLD.addState(
				new int[] { android.R.attr.state_pressed },
				getResources().getDrawable(R.drawable.player_forward));
		ffBtn.setBackgroundDrawable(ffBtnStateLD);

		LayoutParams ffBtnLP = new FrameLayout.LayoutParams(
				Lib.intRatio(true, 58), Lib.intRatio(false, 42));
		ffBtnLP.setMargins(Lib.intRatio(true, 548), Lib.intRatio(false, 20), 0,
				0);
		ffBtn.setLayoutParams(ffBtnLP);

		ffBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				onActionChangedListener.onPlayerActionChanged(PlayerAction.FF,
						null);
			}
		});

		Button homeBtn = new Button(context);
		homeBtnStateLD = new StateListDrawable();
		homeBtnStateLD.addState(
				new int[] { -android.R.attr.state_pressed },
				getResources().getDrawable(R.drawable.player_home));
		homeBtnStateLD.addState(
				new int[] { android.R.attr.state_pressed },
				getResources().getDrawable(R.drawable.player_home));
		homeBtn.setBackgroundDrawable(homeBtnStateLD);

		LayoutParams homeBtnLP = new FrameLayout.LayoutParams(
				Lib.intRatio(true, 51), Lib.intRatio(false, 51));
		homeBtnLP.setMargins(Lib.intRatio(true, 680), Lib.intRatio(false, 15),
				0, 0);
		homeBtn.setLayoutParams(homeBtnLP);

		homeBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				onActionChangedListener.onPlayerActionChanged(
						PlayerAction.HOME, null);
			}
		});

		// The seek bar spans the full panel width below the buttons and starts at position 0 with
		// a range of 0 to totalRunTime, so the positions it reports are in totalRunTime's units.
		lecPlayerProgressCtrl = new LecPlayerProgressCtrl(context, 0,
				Lib.intRatio(false, 75), Lib.intRatio(true, 800),
				Lib.intRatio(false, 73), 0, 0, totalRunTime);

		lecPlayerProgressCtrl
				.setOnProgressValueChangedListener(new LecPlayerProgressCtrl.onProgressValueChangedListener() {

					@Override
					public void onProgressValueChanged(long value) {
						// -9999 表示开始拖动进度条
						if (value == -9999L) {
							// Any value other than the sentinel is the final position, given when
							// the finger lifts or the gesture is cancelled, and it is reported as
							// SKIP_END.
							onActionChangedListener.onPlayerActionChanged(
									PlayerAction.SKIP_START, value);
						} else {
							onActionChangedListener.onPlayerActionChanged(
									PlayerAction.SKIP_END, value);
						}
					}
				});

		addView(rewBtn);
		addView(playBtn);
		addView(stopBtn);
		addView(ffBtn);
		addView(homeBtn);
		addView(lecPlayerProgressCtrl);
	}

	/**
	 * Consuming every touch that reaches the panel itself stops presses on its background, or in
	 * the gaps between buttons, from falling through to views behind it.
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		return true;
	}

	public void setOnPlayerActionChangedListener(
			onPlayerActionChangedListener actionChangedListener) {
		onActionChangedListener = actionChangedListener;
	}

	/**
	 * setChecked changes only the visual state. It does not invoke the click listener, so no PLAY
	 * or PAUSE action is reported.
	 */
	public void playBtnReset() {
		playBtn.setChecked(false);
	}

	/**
	 * Shows the pause image to match playback started from elsewhere, again without reporting an
	 * action.
	 */
	public void playBtnPresse() {
		playBtn.setChecked(true);
	}

	/**
	 * Takes a position in the seek bar's value range. It moves the indicator and the elapsed label
	 * but does not notify the listener.
	 */
	public void updateProgressByValue(long value) {
		lecPlayerProgressCtrl.updatedProgressValue(value);
	}

	/**
	 * data is a Long for SKIP_START and SKIP_END and null for all other actions.
	 */
	public interface onPlayerActionChangedListener {
		public void onPlayerActionChanged(PlayerAction action, Object data);
	}

}
