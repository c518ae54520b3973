/*
 * Shows an appointment as a horizontal strip: a gripper bar whose color follows busy status, next
 * to an AppointmentBlock that shows the subject. init builds both children in that order. The
 * other methods only pass display data to them.
 */
package VelriRel.Schedule;

import VelteNia.Schedule.BusyStatus;

import VelriRel.Library.R;

import android.content.Context;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.LinearLayout;

public class AppointmentHour extends LinearLayout
{
	protected LinearLayout Glipper;
	protected AppointmentBlock Block;
	protected double m_dGripper;

	public AppointmentHour(Context context)
	{
		super(context);
		m_dGripper = 5.0;
		init(context);
	}
	
	void init(Context context)
	{
		setOrientation(HORIZONTAL);
		LinearLayout.LayoutParams params = 
					new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 
						  LinearLayout.LayoutParams.MATCH_PARENT);
		// The 3-pixel side margins keep side-by-side strips apart.
		params.setMargins(3, 0, 3, 0);
		setLayoutParams(params);
		setBackgroundColor(getResources().getColor(R.color.ghostwhite));	
		Glipper = new LinearLayout(context);
		params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
					 LinearLayout.LayoutParams.MATCH_PARENT);
		// Gripper width comes from m_dGripper, which the constructor sets before init runs.
		params.width = (int)m_dGripper;
		Glipper.setLayoutParams(params);
		Glipper.setBackgroundColor(getResources().getColor(R.color.cyancolor));
		addView(Glipper);
		Block = new AppointmentBlock(context);
		Block.setGravity(Gravity.LEFT);
		Block.setLayoutParams(new ViewGroup.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 
				    LinearLayout.LayoutParams.WRAP_CONTENT));
		Block.Block.setTextColor(getResources().getColor(R.color.textcolor));
		DisplayMetrics metrics = context.getResources().getDisplayMetrics();

		// Screens at least 1024 pixels tall get text size 10; smaller ones keep the default.
		if (metrics.heightPixels >= 1024)
			Block.Block.setTextSize(10);
		
		addView(Block);
	}

	public void Initialization(int nBusyStatus, int nFolderType)
	{
        // Busy status is compared by enum ordinal. Any unmatched value falls back to cyan, the
        // same color set in init.
        if (nBusyStatus == BusyStatus.BUSY_FREE.ordinal())
        {
        	Glipper.setBackgroundColor(getResources().getColor(R.color.bluecolor));
        }
        else if (nBusyStatus == BusyStatus.BUSY_TENTATIVE.ordinal())
        {
        	Glipper.setBackgroundColor(getResources().getColor(R.color.greencolor));
        }
        else if (nBusyStatus == BusyStatus.BUSY_BUSY.ordinal())
        {
        	Glipper.setBackgroundColor(getResources().getColor(R.color.redcolor));
        }
        else if (nBusyStatus == BusyStatus.BUSY_OUTOFOFFICE.ordinal())
        {
        	Glipper.setBackgroundColor(getResources().getColor(R.color.silvercolor));
        }
        else
        {
        	Glipper.setBackgroundColor(getResources().getColor(R.color.cyancolor));
        }
	}
	
	public void SetRecurrence(boolean bFrequency, int drawable)
	{
		Block.SetRecurrence(bFrequency, drawable);
	}
	
	public void SetSubject(String szSubject, int nAlaram, int nStyle, int nBusyStatus)
	{
		Block.SetSubject(szSubject, nAlaram, nStyle, nBusyStatus);
	}


}
