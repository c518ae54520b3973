/*
 * Lays out one appointment of a week view as clickable AppointmentPolygon children, one per day it
 * covers, each placed with AbsoluteLayout parameters. Geometry comes from SetAppointment or
 * AppointmentResized, and the day range and stacking row come from AppointmentInitial.
 * AppointmentDraw turns these into rectangles, reusing children by index through DrawFullDay, and
 * then redraws the next linked appointment. Days sit in a grid of two columns of three cells, and
 * the last two days share one cell as top and bottom halves. GetHitPosition maps a point back to a
 * day index in the same grid, and the drag path uses that index to drop the appointment and
 * rebuild the linked list.
 */
package VelriRel.Schedule;

import VelteNia.DateUtil;

import android.content.Context;
import android.graphics.Point;
import android.graphics.Rect;
import android.view.View;
import android.widget.AbsoluteLayout;

import java.util.Date;

public class AppointmentWeek extends Appointment {
	/**
	 * Offset of the first day row from the top, used by both AppointmentDraw and GetHitPosition.
	 */
	protected double m_dHeaderHeight = 100;
	/**
	 * Height of one day cell; an appointment is drawn only when its stacking row plus one fits
	 * inside it.
	 */
	protected double m_dDayHeight = 100;
	/**
	 * Width of one grid column; the right column starts at this width plus 2.
	 */
	protected double m_dRowWidth = 100;
	protected double m_dRowHeight = 18;
	/**
	 * Number of day slots; an end at or past this value marks the appointment as continuing to the
	 * right.
	 */
	protected int m_nWorkDays = ScheduleDefine.WEEKREPORT_COUNT;
	protected int m_nHeight = 0;
	protected int m_nRowHeight = 0;
	protected int m_nDragID = 0;
	protected int m_nPolyHeight = 12;
	public String szReturn = "";
	private TrackType m_track = TrackType.None;
	protected Point offset, moveSet;
	
	public AppointmentWeek(Context context, AppointmentBridge bridge) { 
		super(context, bridge);
		
		init(context); 
	}

	void init(Context context) {
	}
	
	/*set daymain's row height, width*/
	public void SetAppointment(double dDayHeight, double dRowWidth, 
							   double dHeaderHeight, double dRowHeight, 
							   int nDays) {
		m_dDayHeight = dDayHeight;
		m_dRowWidth = dRowWidth;
		m_dHeaderHeight = dHeaderHeight;
		m_dRowHeight = dRowHeight;
		m_nWorkDays = nDays;
	}
	
	/**
	 * Stores the day range as offsets from dtStart, keeps a copy as the original range, puts the
	 * appointment on stacking row 1 and marks it as an insert, then gives the base initializer the
	 * real dates; e.g. offsets 1 and 3 span the second to the fourth day after dtStart.
	 */
	public boolean AppointmentInitial(Date dtStart, int nStart, int nEnd, int nPosition) {		
		m_Appointment.nStartID = nStart;
		m_Appointment.nEndID = nEnd;
		m_nSerialID = nPosition;
		m_Appointment.nOriginalStartID = nStart;
		m_Appointment.nOriginalEndID = nEnd;
		m_Appointment.nHeight = 1;
		m_Appointment.nMask = AppointType.APPOINTMENT_INSERT.ordinal();
			
		return AppointmentInitial(dtStart, 
								  DateUtil.AddDays(dtStart, nStart),
								  DateUtil.AddDays(dtStart, nEnd),
								   true, nPosition);
	}
	
	public void SetRowHeight(double dHeight) { 
		m_dRowHeight = dHeight; 
	}
	
	/*set appointmentPolygon's loaded data*/
	protected void SetAppointment() {
		// Reapplies the stored status, folder, subject, reminder and priority to every child; each
		// child must be an AppointmentPolygon or the cast fails.
		for (int i = 0; i < getChildCount(); i++) {
			AppointmentPolygon rect = (AppointmentPolygon)getChildAt(i);
			rect.Initialization(m_nBusyStatus, m_nFolderType);
			rect.SetSubject(m_szSubject, m_nReminder, m_nPriority, m_nBusyStatus);
		}
	}
	
	/*create each line's appointment rectangle*/ 
	public void DrawFullDay(Rect rcArea, int nMask, 
							boolean bSelected, int nPosition, boolean bOneDay) {
		int nLeft = rcArea.left;
		int nTop = rcArea.top;
		int nWidth = rcArea.width();
		// One pixel is cut from the height, so rows stacked exactly one row height apart leave a
		// gap.
		int nHeight = rcArea.height() - 1;
		AppointmentPolygon rect;
		// Children are reused by index: a position at or past the child count builds a new
		// polygon, and a lower one repositions the existing child.
		boolean bAdd = nPosition < getChildCount() ? false : true;
		
		if (bAdd) {
			rect = new AppointmentPolygon(mContext);
			// Clicks are wired only when a bridge exists, and they report the polygon to the
			// bridge with 1.
			if(bridge != null) {
				rect.setClickable(true);
				rect.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						bridge.selectAppointment(v, 1);
					}
				});
			}
			rect.setTag(getTag());
			rect.Initialization(m_nBusyStatus, m_nFolderType);
			rect.SetSubject(m_szSubject, m_nReminder, m_nPriority, m_nBusyStatus);
			if(IsRecurrence())
				rect.SetRecurrence(true, m_nRecurrenceIcon);
		} else {
			rect = (AppointmentPolygon) getChildAt(nPosition); 
		}
		
		AbsoluteLayout.LayoutParams params = new AbsoluteLayout.LayoutParams(nWidth, nHeight, nLeft, nTop);
		rect.setLayoutParams(params);
		
		// A reused child may have been hidden when the appointment did not fit, so it is shown
		// again.
		if(bAdd)
			addView(rect);
		else if (rect.getVisibility() != VISIBLE)
			rect.setVisibility(VISIBLE);
	}
	
	/*reset the rect's size*/
	public void AppointmentResized(double dDayHeight, double dRowWidth) { 
		m_dDayHeight = dDayHeight;
		m_dRowWidth = dRowWidth;
	}
	
	/*create new appointmentpolygon according to the real scale*/
	public void AppointmentDraw() {
		int nTemp = 0, i, nMin, nMax, nCount = 0, nMask;
		double nTop, nWidth, nHeight, nBottom, nRight, nYpos, nLeft;
		Rect rect;
		
		// A reversed range is swapped in m_Appointment itself, so start is never after end.
		if (m_Appointment.nStartID > m_Appointment.nEndID) {
			nTemp = m_Appointment.nStartID;
			m_Appointment.nStartID = m_Appointment.nEndID;
			m_Appointment.nEndID = nTemp;
		}
		
		nHeight = m_dDayHeight;
		nWidth = m_dRowWidth;
		nYpos = m_dHeaderHeight;
		// Example: row 3 with 18-pixel rows needs 72 pixels, which fits a 100-pixel cell, while
		// row 5 needs 108 and hides every child.
		if ((m_Appointment.nHeight + 1) * m_dRowHeight <= nHeight)
		{
			// Clamps the range to the visible days; a start below 0 flags the appointment as
			// continuing off the left.
			nMin = Math.max(m_Appointment.nStartID, 0);
			nMax = Math.min(m_Appointment.nEndID + 1, m_nWorkDays);

			nMask = AppointDirect.APPOINTMENT_FULL.ordinal();
			nMask = nMask | AppointDirect.APPOINTMENT_FULL.ordinal();
			if (nMin > m_Appointment.nStartID)
				nMask = nMask | AppointDirect.LEFT_CONTINUE.ordinal();
			if (m_Appointment.nEndID >= m_nWorkDays)
				nMask = nMask | AppointDirect.RIGHT_CONTINUE.ordinal();
			
			// A modified appointment discards all its children, so DrawFullDay builds fresh
			// polygons from index 0.
			if ((m_Appointment.nMask & AppointType.APPOINTMENT_MODIFY.ordinal()) != 0) {
				for (i = getChildCount() - 1; i >= 0; i--)
					removeViewAt(i);
			}
			for (i = nMin; i < nMax; i++) {
				// Days 0 to 2 go in the left column and later days in the right one.
				nLeft = (i > 2 ? (int)(nWidth + 2) : 0);
				nRight = nLeft + (int)(nWidth - (i > 2 ? 3 : 1));
						
				// the last two days share one cell, top half and bottom half
				if (i == m_nWorkDays - 2)
				{
					nTop = nYpos + (i % 3) * nHeight;
					// A half cell takes only rows whose stacking row plus one fits in half the day
					// height; a skipped day uses no child index.
					if ((m_Appointment.nHeight + 1) * m_dRowHeight > nHeight / 2)
						continue;
				} else if (i == m_nWorkDays - 1)
				{
				// With 7 days, index 6 lands in the bottom half of the right column's third cell,
				// below index 5 in the top half.
				nTop = nYpos + nHeight * 2 + nHeight / 2;
					if ((m_Appointment.nHeight + 1) * m_dRowHeight > nHeight / 2)
						continue;
				} else
					nTop = nYpos + (i % 3) * nHeight;
				
				// Moves down by the stacking row; e.g. row 3 with 18-pixel rows sits 36 pixels
				// below the cell top.
				nTop += (m_Appointment.nHeight - 1) * m_dRowHeight;
				nBottom = nTop + m_dRowHeight;
				// Every piece except the last continues right, and every piece except the first
				// continues left.
				int nRetMask = nMask;
				if (i < nMax - 1)
					nRetMask = nRetMask | AppointDirect.RIGHT_CONTINUE.ordinal();
				if (i > nMin)
					nRetMask = nRetMask | AppointDirect.LEFT_CONTINUE.ordinal();
							
				rect = new Rect((int)nLeft, (int)nTop, (int)nRight, (int) nBottom);
						
				// nCount counts only the pieces actually drawn, so it is the child index that gets
				// reused.
				DrawFullDay(rect, nRetMask, m_bSelected, nCount++, false);
			}
			if ((m_Appointment.nMask & AppointType.APPOINTMENT_MODIFY.ordinal()) != 0) {
				for (i = nCount; i < getChildCount(); i++)
					removeViewAt(i);
			}
		} else {
			// When the appointment does not fit, its children are hidden rather than removed, so a
			// later draw can reuse them.
			for (i = 0; i < getChildCount(); i++)
				getChildAt(i).setVisibility(View.GONE);
		}
		
		// Redraws the rest of the linked chain recursively, one appointment after another.
		if(m_pNext != null)
			((AppointmentWeek) m_pNext).AppointmentDraw();
	}
	
	/*create new polygon's link-list with remained's data*/
	private void AppointmentRebuild() {
		// Acts only for owner type 0 while a drag is active.
		if(m_nOwnerType != 0 || m_bDrag == false)
			return;
		
		AppointmentWeek m_AppointDays = this;
		
		// Starts from a neighbour in the linked list, preferring the previous one.
		if (m_AppointDays.m_pPrev != null)
			m_AppointDays = (AppointmentWeek) m_AppointDays.m_pPrev;
		else if (m_AppointDays.m_pNext != null)
			m_AppointDays = (AppointmentWeek) m_AppointDays.m_pNext;
		
		// The drop day comes from the last move point; when EndDrop accepts it, the first polygon
		// returns to the layout origin and the list head's AppointmentCreate receives this
		// appointment.
		if(EndDrop(GetHitPosition(moveSet))) {
			AppointmentPolygon rect = (AppointmentPolygon) getChildAt(0);
			if(rect != null) {
				AbsoluteLayout.LayoutParams params = (AbsoluteLayout.LayoutParams)rect.getLayoutParams();
				params.x = 0; params.y = 0;
				rect.setLayoutParams(params);
			}
			
			while(m_AppointDays.m_pPrev != null)
				m_AppointDays = (AppointmentWeek) m_AppointDays.m_pPrev;
						
			m_AppointDays.AppointmentCreate(this, 1);
			
			// The head may have gained a previous entry during AppointmentCreate, so arranging and
			// drawing then start one step back.
			if (m_AppointDays.m_pPrev != null) 
				m_AppointDays = (AppointmentWeek) m_AppointDays.m_pPrev;
			m_AppointDays.ArrangeHeight(m_AppointDays);
			m_AppointDays.AppointmentDraw();
		} else {
			// A rejected drop marks the appointment modified, so AppointmentDraw rebuilds its
			// polygons at the current range.
			m_Appointment.nMask = AppointType.APPOINTMENT_MODIFY.ordinal();
			AppointmentDraw();	
		}	
	}
	
	/*create new polygon's link-list with remained's data*/
	public void AppointmentRebuild(AppointmentWeek days) {
		AppointmentWeek m_AppointDays = this;
		AppointmentCreate(days, 1);
		if (m_AppointDays.m_pPrev != null) 
			m_AppointDays = (AppointmentWeek) m_AppointDays.m_pPrev;
		m_AppointDays.ArrangeHeight(m_AppointDays);
		m_AppointDays.AppointmentDraw();
	}
		
	/*set date for setting new rect's dragging result by plus nStartID, nEndID*/
	public void RepairDate(Date dtNow) {
		
		// Keeps the time of day but moves start and end onto dtNow's calendar day, then shifts
		// each by its day index; e.g. a 09:00 start with nStartID 2 becomes 09:00 two days after
		// dtNow.
		m_dtStart = new Date(dtNow.getYear(), dtNow.getMonth(), dtNow.getDate(), 
							 m_dtStart.getHours(), m_dtStart.getMinutes(), m_dtStart.getSeconds());
		m_dtEnd = new Date(dtNow.getYear(), dtNow.getMonth(), dtNow.getDate(), 
				 m_dtEnd.getHours(), m_dtEnd.getMinutes(), m_dtEnd.getSeconds());
		m_dtStart = DateUtil.AddDays(m_dtStart, m_Appointment.nStartID);
		m_dtEnd = DateUtil.AddDays(m_dtEnd, m_Appointment.nEndID);
	}
	
	/*get each point's row, column, index*/
	protected int GetHitPosition(Point set) { 
		// Example with header 100, cell 100 and column 100: point (150, 320) gives row 2 and
		// column 1.
		int nRow = (int) Math.floor((set.y - m_dHeaderHeight) / m_dDayHeight);
		int nCol = (int) Math.floor(set.x / m_dRowWidth);
		int retValue;
		
		if (set.x < 0 || nCol > 1)
			retValue = -1;
		else if (set.y < m_dHeaderHeight || nRow > 2)
			retValue = -1;
		else {
			// Cells are numbered down the left column first, so (150, 320) gives 1 * 3 + 2 = 5.
			retValue = nCol * 3 + nRow;
			// In the shared cell, the lower half maps to the last day; with 7 days, y 380 passes
			// the 350 midline and gives 6.
			if (m_nWorkDays - 2 == retValue && set.y > nRow * m_dDayHeight + m_dDayHeight / 2 + m_dHeaderHeight)
				retValue++;
			if (retValue < 0 || retValue > 6)
				retValue = -1;
		}
		
		return retValue;
	}
	
	public void Release() {
		m_bSelected = false; m_bMouseDown = false; 
		m_track = TrackType.None; m_bDrag = false;
	}
	
	public boolean PtInRect(Point pt) {
		boolean bReturn = false;
		
		// Edges count as inside, and the bounds are in this layout's coordinates because a child's
		// left and top are relative to its parent.
		for(int i = 0;i < getChildCount();i++) {
			AppointmentPolygon rect = (AppointmentPolygon)getChildAt(i);
			if (rect.getLeft() <= pt.x && rect.getTop() <= pt.y 
				&& rect.getRight() >= pt.x && rect.getBottom() >= pt.y) {
				bReturn = true;
				break;
			}
		}
		return bReturn;
	}
	
}
