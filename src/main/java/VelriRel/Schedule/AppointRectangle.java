/*
 * Horizontal LinearLayout that wraps one AppointmentBlock filling it. It colours its own
 * background by busy status and forwards subject, recurrence and font size to the block. init runs
 * from the constructor, sets fill-parent layout params with 3-pixel side margins, and styles the
 * block's inner Block text view.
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

public class AppointRectangle extends LinearLayout
{
	protected AppointmentBlock Block;

	public AppointRectangle(Context context) 
	{
		super(context);
		
		init(context);
	}
	
	void init(Context context)
	{
        setOrientation(HORIZONTAL);
        
        // Define the width and height of the root component
        LayoutParams params = new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);
        params.setMargins(3, 0, 3, 0);
        setLayoutParams(params);
		
		Block = new AppointmentBlock(context);
		Block.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);
		Block.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT));
		// The same params object, margins included, is reused for the inner text view.
		Block.Block.setTextColor(getResources().getColor(R.color.textcolor));
		Block.Block.setLayoutParams(params);

		addView(Block);
	}
	
	/**
	 * Compares the int against BusyStatus ordinals: free shows blue, tentative green, busy red and
	 * out-of-office silver, and any other value falls back to cyan.
	 */
	public void Initialization(int nBusyStatus,int nFolderType)
	{
		if (nBusyStatus == BusyStatus.BUSY_FREE.ordinal())
			setBackgroundColor(getResources().getColor(R.color.bluecolor));
		else if (nBusyStatus == BusyStatus.BUSY_TENTATIVE.ordinal())
			setBackgroundColor(getResources().getColor(R.color.greencolor));
		else if (nBusyStatus == BusyStatus.BUSY_BUSY.ordinal())
			setBackgroundColor(getResources().getColor(R.color.redcolor));
		else if (nBusyStatus == BusyStatus.BUSY_OUTOFOFFICE.ordinal())
			setBackgroundColor(getResources().getColor(R.color.silvercolor));
		else
			setBackgroundColor(getResources().getColor(R.color.cyancolor));	
	}

	public void Stroke(Color color, double thickness)
	{
	}
	
	public void StrokeThickness(double thickness)
	{
	}

	public void Stroke(Color color)
	{
	}

	public void SetFontSize(int fontSize)
	{
		Block.Block.setTextSize(fontSize);
	}

	public void SetSubject(String szSubject, int nAlaram, int nStyle, int nBusyStatus)
	{
		Block.SetSubject(szSubject, nAlaram, nStyle, nBusyStatus);
	}
	
	public void SetRecurrence(boolean bFrequency, int drawable)
	{
		Block.SetRecurrence(bFrequency, drawable);
	}
	
	public void SetSummary(Date dtStart, Date dtEnd, boolean bAllday, String szLocation)
	{
	}
}
