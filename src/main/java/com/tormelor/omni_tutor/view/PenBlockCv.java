/*
 * Shows four pen-style toggles in a single row and keeps at most one of them highlighted when
 * driven through the touch path and setSelectedPen. Each PenItemCv highlights itself when tapped
 * and reports the tap here. This block records the tapped index in currentPenBlockIndex, clears
 * every other item and forwards the new index to its own listener. setSelectedPen changes the
 * highlight from code without calling that listener.
 */
package com.tormelor.omni_tutor.view;

import android.content.Context;
import android.view.MotionEvent;
import android.widget.FrameLayout;

import com.tormelor.omni_tutor.R;
import com.tormelor.omnilecturewidget.util.Lib;

public class PenBlockCv extends FrameLayout {

	private FrameLayout.LayoutParams penBlockCvParams;
	private PenItemCv[] penItemCv;
	private OnPenBlockItemSelectedListener onPenBlockItemSelectedListener;
	/**
	 * Starts at 0 without item 0 being highlighted. Both the touch callback and setSelectedPen
	 * compare against it or index the array with it.
	 */
	private int currentPenBlockIndex;
	private int viewXpos;
	private int viewYpos;

	public interface OnPenBlockItemSelectedListener {
		void onPenBlockSelected(int blockIndex);
	}

	public void setOnPenBlockItemSelectedListener(
			OnPenBlockItemSelectedListener listener) {
		onPenBlockItemSelectedListener = listener;
	}

	public PenBlockCv(Context context, int left, int top) {
		super(context);

		viewXpos = left;
		viewYpos = top;

		// The width is 17 * 16 = 272 and the height is 2 * 20 = 40, before scaling. That leaves
		// room for the last 40-wide item placed at 210, which ends at 250.
		penBlockCvParams = new FrameLayout.LayoutParams(
				Lib.intRatio(17 * 16), Lib.intRatio(2 * 20));

		penBlockCvParams.leftMargin = left;
		penBlockCvParams.topMargin = top;

		this.setLayoutParams(penBlockCvParams);

		// pen
		penItemCv = new PenItemCv[4];

		// Items sit 70 units apart on one row. The second argument is the serial number reported
		// back on touch, and it matches the array index, which the loops below depend on.
		penItemCv[0] = new PenItemCv(this.getContext(), 0, R.drawable.pen, 0, 0);
		penItemCv[1] = new PenItemCv(this.getContext(), 1, R.drawable.brush,
				Lib.intRatio(70), 0);
		penItemCv[2] = new PenItemCv(this.getContext(), 2, R.drawable.maker,
				Lib.intRatio(140), 0);
		penItemCv[3] = new PenItemCv(this.getContext(), 3,
				R.drawable.highlight, Lib.intRatio(210), 0);

		for (int i = 0; i < penItemCv.length; i++) {
			this.addView(penItemCv[i]);
			penItemCv[i]
					.setOnItemTouchedListener(new PenItemCv.OnItemTouchedListener() {
						@Override
						public void onTouched(int itemSerialNumber,
								boolean enableSelect, MotionEvent e) {
							// A tap on the item whose serial already equals currentPenBlockIndex
							// does nothing here. The listener is not called and the other items
							// are not cleared.
							if (currentPenBlockIndex != itemSerialNumber) {
								currentPenBlockIndex = itemSerialNumber;

								if(onPenBlockItemSelectedListener != null) {
									// PenItemCv only invokes this callback from its ACTION_UP
									// branch, so this check passes for every callback it sends.
									if(e.getAction() == MotionEvent.ACTION_UP) {
										onPenBlockItemSelectedListener
												.onPenBlockSelected(itemSerialNumber);
									}
								}

								// Clears all items except the tapped one, which has already
								// highlighted itself, so one highlight remains.
								for (int i = 0; i < penItemCv.length; i++) {
									if (penItemCv[i].getItemSerialNumber() != itemSerialNumber) {
										penItemCv[i].setDisableSelect();
									}
								}

							}
						}						
					});
		}
	}
	
	/**
	 * Moves the block by rewriting the margins and reapplying the params. viewXpos and viewYpos
	 * are left unchanged.
	 */
	public void setViewPosition(int left, int top) {
		penBlockCvParams.leftMargin = left;
		penBlockCvParams.topMargin = top;
		this.setLayoutParams(penBlockCvParams);
	}

	public int getCurrentPenBlockIndex() {
		return currentPenBlockIndex;
	}

	public void setCurrentPenBlockIndex(int currentPenBlockIndex) {
		this.currentPenBlockIndex = currentPenBlockIndex;
	}

	public int getViewXpos() {
		return viewXpos;
	}

	public void setViewXpos(int viewXpos) {
		this.viewXpos = viewXpos;
	}

	public int getViewYpos() {
		return viewYpos;
	}

	public void setViewYpos(int viewYpos) {
		this.viewYpos = viewYpos;
	}

	/**
	 * The index must be 0 to 3, or the array access throws. The previous item is cleared before
	 * the new one is highlighted, and no listener is notified.
	 */
	public void setSelectedPen(int penInx) {
		if (currentPenBlockIndex >= 0) {
			penItemCv[currentPenBlockIndex].setDisableSelect();
		}
		currentPenBlockIndex = penInx;
		penItemCv[penInx].setEnableSelect();
	}
}
