/*
 * Draws an hour ruler for a day view. onMeasure sizes the view to the display width and a height
 * of 48 half-hour rows plus the header, and it also works out the day column width. onDraw uses
 * these values to draw the grid lines, a gripper bar at each day column and 12-hour labels with AM
 * or PM, so it depends on onMeasure having run first; before that, displayWidth is 0.
 */
package VelriRel.Schedule;

import VelriRel.Library.R;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;

public class HourCalendar extends View {
	Paint linePaint, gripperPaint, hourPaint, halfPaint;
	Context mContext;
	
	int displayWidth = 0;
	int displayHeight = 0;
	
	protected int m_nDefaultHeight = 32;
	protected int m_nGripper = 5;
	protected int m_nHeaderWidth = 70;
	protected int m_nHeaderHeight = 0;
	protected int m_nDayWidth = 100;
	protected int m_nAppointDays = 1;
	
	public HourCalendar(Context context) {
		super(context);
		init(context);
	}
	
	public HourCalendar(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}
	
	public HourCalendar(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}
	
	public void init(Context context) {
		mContext = context;
		linePaint = new Paint();
		linePaint.setColor(getResources().getColor(R.color.line));
		
		gripperPaint = new Paint();
		gripperPaint.setColor(getResources().getColor(R.color.gripper));
		
		hourPaint = new Paint();
		hourPaint.setColor(getResources().getColor(R.color.hour));
		hourPaint.setTextSize(28);
		hourPaint.setTextAlign(Paint.Align.RIGHT);
		
		halfPaint = new Paint();
		halfPaint.setColor(getResources().getColor(R.color.halfline));
		halfPaint.setTextSize(16);
	}

	@Override
	public void onDraw(Canvas canvas) {
		int m_nHalfHours = 48;
		
		for(int i = 0; i < m_nHalfHours; i++) {
			int x, y, width;
			// Even indexes are hour lines across the full width; odd ones are short half-hour
			// ticks from x 50 to the header width, e.g. index 3 at y 96 with the default sizes.
			if(i % 2 == 0) {
				x = 0;
				width = displayWidth;
			} else {
				x = 50;
				width = m_nHeaderWidth;
			}
			y = m_nDefaultHeight * i + m_nHeaderHeight;
			canvas.drawLine(x, y, width, y, linePaint);
		}
		
		// The closing line sits one pixel above the measured bottom, so it stays inside the view.
		int y = m_nDefaultHeight * m_nHalfHours + m_nHeaderHeight - 1;
		canvas.drawLine(0, y, displayWidth, y, linePaint);
		for(int i = 0; i < m_nAppointDays; i++) {
			Rect rect = new Rect();
			// Each gripper starts at a column's left edge: the header width plus the column index
			// times the day width.
			int x = m_nHeaderWidth + m_nDayWidth * i;
			int y2 = displayHeight - m_nHeaderHeight;
			rect.set(x, m_nHeaderHeight, x + m_nGripper, y2);
			canvas.drawRect(rect, gripperPaint);
		}
		
		for(int i = 0; i < 24; i++) {
			HourTextBlock(i, canvas);
			HalfTextBlock(i, canvas);
		}
	}
	
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		
		WindowManager wm = (WindowManager)mContext.getSystemService(Context.WINDOW_SERVICE);
		Display display = wm.getDefaultDisplay();
		
		displayWidth = display.getWidth();
		// The requested size is not used; the height always covers 48 half-hour rows, 1536 pixels
		// with the default sizes.
		displayHeight = m_nDefaultHeight * 24 * 2 + m_nHeaderHeight;
		setMeasuredDimension(displayWidth, displayHeight);
		
		// With one day on a 1080-pixel display, the column is 1010 pixels wide.
		m_nDayWidth = (int)(Math.floor((double)(displayWidth - m_nHeaderWidth) / m_nAppointDays));
	}
	
	/*to print hour text on canvas body*/
	protected void HourTextBlock(int nHour, Canvas canvas) {
		// Hours 0 and 12 print as 12, and 13 prints as 1; the right-aligned label's baseline sits
		// 42 pixels into each 64-pixel hour block.
		String szValue = String.format("%d", (nHour % 12 == 0 ? 12 : nHour % 12));
		canvas.drawText(szValue, 35, m_nDefaultHeight * nHour * 2 + m_nDefaultHeight + 10, hourPaint);
	}
	
	protected void HalfTextBlock(int nHour, Canvas canvas) {
		String szValue = String.format("%s", nHour >= 12 ? "PM":"AM");
		canvas.drawText(szValue, 45, m_nDefaultHeight * nHour * 2 + m_nDefaultHeight / 2 + 6, halfPaint);	
	}
}
