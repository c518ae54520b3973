/*
 * Day header for one appointment column: a smaller converted-date label on the left and the
 * day-of-month number on the right. The constructor stores height and font size before init builds
 * the two text views, so init depends on that order. An optional "more" image can be inserted
 * between them at child index 1. Colors switch between textColor and the color given to SetDate
 * when the title is selected or deselected.
 */
package VelriRel.Schedule;

import VelriRel.Library.R;

import android.content.Context;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.Date;

public class AppointmentTitle extends LinearLayout {
		
	protected TextView Block;
	protected TextView Lunar;		
	protected Date m_dtNow;
	public ImageView m_ImageMore = null;
	protected ReportType m_nReportType = ReportType.DEFAULT_TITLE;
	/**
	 * Color used when the title is not selected; SetDate replaces the resource default with the
	 * caller's color.
	 */
	protected int m_fgColor = getResources().getColor(R.color.forecolor);
	
	protected int height = 32;	
	protected int fontSize = 18;
	protected int textColor = getResources().getColor(R.color.textcolor);
	
	public AppointmentTitle(Context context, int height, int font) {
		super(context);
		this.height = height;
		this.fontSize = font;
		init(context);
	}

	protected void init(Context context) {
		setOrientation(LinearLayout.HORIZONTAL);
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
		params.height = height;
		params.setMargins(3, 0, 3, 0);
		this.setLayoutParams(params);
		
		Lunar = new TextView(context);
		Lunar.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);
		// The left label is 3 points smaller than the day number; at a font size of 3 or less it
		// keeps its default size.
		if(fontSize>3){
			Lunar.setTextSize(fontSize - 3);
		}
		this.addView(Lunar);
		
		Block = new TextView(context);
		Block.setGravity(Gravity.CENTER_VERTICAL | Gravity.RIGHT);
		Block.setLayoutParams(new ViewGroup.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
		Block.setTextSize(fontSize);
		this.addView(Block);
	}
	
	/**
	 * Shows the day of month with textColor and remembers fgColor for SelectForground. The month
	 * is passed to SolToLun as 1-based, since Date.getMonth is 0-based. The converted month/day
	 * appears only when the result has nYear > 0 and the day is 1, 6, 11, 16, 21 or 26 (nDay % 5
	 * == 1); otherwise the label is cleared.
	 */
	public void SetDate(Date dtNow, ReportType nReportType, int fgColor, int nReminder, int nSensitivity)
	{
		m_dtNow = dtNow;
		m_nReportType = nReportType;
		m_fgColor = fgColor;
		Block.setText(String.format("%d", dtNow.getDate()));
		Block.setTextSize(fontSize);
		Block.setTextColor(textColor);
		
		ConvLunar cl = new ConvLunar();
		ConvDate cd = cl.SolToLun(dtNow.getYear(), dtNow.getMonth()+1, dtNow.getDate());
		if(cd.nYear > 0 && (cd.nDay % 5 == 1)){
			Lunar.setText(String.format("%d/%d", cd.nMonth, cd.nDay));
			Lunar.setTextColor(textColor);
		}
		else{
			Lunar.setText(null);
		}
	}
	
	/**
	 * Creates the image at most once, and only for a positive drawable id, capped at 16 x 16.
	 * Hiding removes child 1, which is where the image was inserted, and clears the reference so a
	 * later call can add it again.
	 */
	public void SetMore(boolean bMore, double dRightMargin, int drawable_id)	{
		if(bMore) {
			if((this.m_ImageMore == null) && drawable_id>0) {
				m_ImageMore = new ImageView(getContext());
				if(m_nReportType == ReportType.MONTHDAY_TITLE) {
				}
				m_ImageMore.setImageResource(drawable_id);
				m_ImageMore.setAdjustViewBounds(true);
				m_ImageMore.setMaxHeight(16);
				m_ImageMore.setMaxWidth(16);
				m_ImageMore.setScaleType(ImageView.ScaleType.FIT_CENTER);
				m_ImageMore.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
				
				addView(m_ImageMore, 1);
			}
 		}
		else {			
			if(m_ImageMore != null){
				removeViewAt(1);
				m_ImageMore = null;		
			}
		}
	}	

	/**
	 * Selected uses textColor and unselected uses the color last passed to SetDate, for both
	 * labels.
	 */
	public void SelectForground(boolean bSelected)
	{
		Block.setTextColor(bSelected ? textColor : m_fgColor);
		Lunar.setTextColor(bSelected ? textColor : m_fgColor);
	}
	
	public void setTitleColor(int color){
		this.Block.setTextColor(color);
	}
}
