/*
 * Wraps a single AppointmentBlock in a horizontal LinearLayout whose background color reflects a
 * busy status. init runs from the constructor and fills the layout with the inner block, with 3 px
 * side margins. The font, subject and recurrence setters pass straight through to that block.
 */
package VelriRel.Schedule;

import VelteNia.Schedule.BusyStatus;

import VelriRel.Library.R;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import java.util.Date;

public class AppointmentPolygon extends LinearLayout {

	/**
	 * The only child, created in init; every setter below works on it.
	 */
	protected  AppointmentBlock Block;
	
	
	public AppointmentPolygon(Context context) {
		super(context);
		init(context);
	}
	
	void init(Context context) {
		setOrientation(LinearLayout.HORIZONTAL);
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
		params.setMargins(3, 0, 3, 0);
		setLayoutParams(params);
		
		Block = new AppointmentBlock(context);
		Block.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);
		Block.setLayoutParams(new ViewGroup.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
		Block.Block.setTextColor(getResources().getColor(R.color.textcolor));
		addView(Block);
	}

	/**
	 * Compares the status with BusyStatus ordinals: free, tentative, busy and out of office each
	 * get their own color. Any other value falls back to cyan; nFolderType is not read.
	 */
	public void Initialization(int nBusyStatus, int nFolderType) {
		if(nBusyStatus == BusyStatus.BUSY_FREE.ordinal()) {
			setBackgroundColor(getResources().getColor(R.color.bluecolor));
		} else if(nBusyStatus == BusyStatus.BUSY_TENTATIVE.ordinal()) {
			setBackgroundColor(getResources().getColor(R.color.greencolor));
		} else if(nBusyStatus == BusyStatus.BUSY_BUSY.ordinal()) {
			setBackgroundColor(getResources().getColor(R.color.redcolor));
		} else if(nBusyStatus == BusyStatus.BUSY_OUTOFOFFICE.ordinal()) {
			setBackgroundColor(getResources().getColor(R.color.silvercolor));
		} else {
			setBackgroundColor(getResources().getColor(R.color.cyancolor));
		}
	}

	public void Stroke(Color Stroke,double StrokeThickness){
		
	}
	public void StrokeThickness(double StrokeThickness){
		
	}
	public void Stroke(Color Stroke){
		
	}
	
	public void SetFontSize(int fontSize)
	{		
		Block.Block.setTextSize(fontSize);	
	}
	
	/**
	 * Passes the subject, reminder, sensitivity and busy status unchanged to the inner block.
	 */
	public void SetSubject(String szSubject, int nAlaram, int nStyle, int nBusyStatus) {
		Block.SetSubject(szSubject, nAlaram, nStyle, nBusyStatus);
	}
	
	public void SetRecurrence(boolean bFrequency,int drawable) {
		Block.SetRecurrence(bFrequency,drawable);
    }
	
	public void SetSummary(Date dtStart, Date dtEnd, boolean bAllday, String szLocation)
	{
		
	}

}
