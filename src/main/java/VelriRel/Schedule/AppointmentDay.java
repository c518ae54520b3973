/*
 * Lays out one appointment as horizontal bars on a grid of week rows and day columns, one child
 * view per bar, placed with absolute pixel layout parameters. AppointmentInitial and
 * SetAppointment store the day-index range and grid geometry. AppointmentDraw splits the range at
 * row ends and passes each piece to DrawFullDay, which reuses or adds the child at that piece's
 * index. Linked appointments are drawn in turn through m_pNext. GetHitPosition maps a point back
 * to a day index, and RepairDate turns indices into dates.
 */
package VelriRel.Schedule;

import VelteNia.DateUtil;

import android.content.Context;
import android.graphics.Point;
import android.graphics.Rect;
import android.view.View;
import android.widget.AbsoluteLayout;

import java.util.Date;

public class AppointmentDay extends Appointment 
{
	/**
	 * Grid geometry in pixels: m_dDayHeight is the height of one week row, m_dRowWidth the width
	 * of one day column, and m_dRowHeight the height of one stacked bar.
	 */
	protected double m_dHeaderHeight;
    protected double m_dDayHeight;
    protected double m_dRowWidth;
    protected double m_dRowHeight;
    
    protected int m_nHalfHours;
    protected int m_nEndDay;
    protected int m_nWorkDays;
    protected int m_nHeight;
    protected int m_nRowHeight;
    protected int m_nDragID;
    
    protected Point moveSet;
    protected Point offset;

    public AppointmentDay(Context context, AppointmentBridge _bridge) 
    {
		super(context, _bridge);
		m_dHeaderHeight = 100.0;
		m_dDayHeight = 100.0;
		m_dRowWidth = 100.0;
		m_dRowHeight = 18.0;
		m_nHalfHours = 48;
		m_nEndDay = 42;
		m_nWorkDays = ScheduleDefine.WEEKREPORT_COUNT;
		m_nHeight = 0;
		m_nRowHeight = 0;
		m_nDragID = 0;
		
		init(context);
	}
    
	void init(Context context)
	{
		
	}
	

	public void SetAppointment(double dDayHeight, double dRowWidth, double dHeaderHeight, double dRowHeight, int nDays)
	{
		m_dRowWidth = dRowWidth;
		m_dDayHeight = dDayHeight;
		m_dRowHeight = dRowHeight;
		m_dHeaderHeight = dHeaderHeight;
		m_nEndDay = nDays;
	}

	/**
	 * Starts the appointment in stacking slot 1 and flags it as an insert. The original IDs keep
	 * the range as first given, and the base overload gets dtStart moved forward by nStart and
	 * nEnd days.
	 */
	public boolean AppointmentInitial(Date dtStart, int nStart, int nEnd, int nPosition)
	{
		m_Appointment.nStartID = nStart;
		m_Appointment.nEndID = nEnd;
		m_nSerialID = nPosition;
		m_Appointment.nOriginalStartID = nStart;
		m_Appointment.nOriginalEndID = nEnd;
		m_Appointment.nHeight = 1;
		m_Appointment.nMask = AppointType.APPOINTMENT_INSERT.ordinal();
		return AppointmentInitial(dtStart, DateUtil.AddDays(dtStart, nStart), DateUtil.AddDays(dtStart, nEnd), true, nPosition);
		
	}
	
	@Override
	protected void SetAppointment()
	{
		// Applies busy status and folder type again to every existing bar, so each child must be
		// an AppointRectangle.
		for (int i = 0; i < getChildCount(); i++) 
		{
			AppointRectangle rect = (AppointRectangle) getChildAt(i);
			rect.Initialization(m_nBusyStatus, m_nFolderType);
		}
	}

	@Override
	public void DrawFullDay(Rect rcArea, int nMask, boolean bSelected, int nPosition, boolean bOneDay)
	{
		int nLeft = rcArea.left;
		int nTop = rcArea.top;
		int nWidth = rcArea.width();
		// One pixel is taken off the height so bars in stacked slots do not touch.
		int nHeight = rcArea.height() - 1;
		
		// A child at nPosition is reused and only moved; otherwise a new bar is built and then
		// appended.
		boolean bAdd = (nPosition < getChildCount()) ? false : true;
		AppointRectangle rect;
		
		if (bAdd)
		{
			rect = new AppointRectangle(mContext);
			
			if (bridge != null)
			{
				rect.setClickable(true);
				rect.setOnClickListener(new OnClickListener()
					  {
					  	@Override
					  	public void onClick(View view)
					  	{
					  		bridge.selectAppointment(view, 1);
					  	}
					  });
			}
			
			
			rect.setTag(getTag());

			rect.SetFontSize(m_nFontSize);
			rect.Initialization(m_nBusyStatus, m_nFolderType);
			rect.SetSubject(m_szSubject, m_nReminder, m_nPriority, m_nBusyStatus);
			
			if (IsRecurrence())
				rect.SetRecurrence(true, m_nRecurrenceIcon);
		}
		else
		{
			rect = (AppointRectangle) getChildAt(nPosition);
		}
		
		// Flags are tested as bits of enum ordinals. A continued edge is widened by 3 pixels so
		// the bar runs into the next row's piece; zero-height bars are left as they are.
		if (((nMask & AppointDirect.LEFT_CONTINUE.ordinal()) != 0) && 
			(nHeight != 0))
		{
			nLeft = rcArea.left - 3;
			nWidth += 3;
		}
				
		if (((nMask & AppointDirect.RIGHT_CONTINUE.ordinal()) != 0) && 
			(nHeight != 0))
		{			
			nWidth += 3;
		}

		AbsoluteLayout.LayoutParams params = 
				new AbsoluteLayout.LayoutParams(nWidth, nHeight, nLeft, nTop);
		rect.setLayoutParams(params);
		
		if (bAdd)
		{
			addView(rect);
		}
		else 
		{
			// A reused child may have been hidden by the APPOINTMENT_MODIFY pass in
			// AppointmentDraw, so it is shown again.
			if (rect.getVisibility() != View.VISIBLE)
				rect.setVisibility(View.VISIBLE);
		}
	}

	

	public void AppointmentResized(double dDayHeight, double dRowWidth)
	{
		m_dDayHeight = dDayHeight;
		m_dRowWidth = dRowWidth;
	}
	
	public void AppointmentDraw()
	{	
		// Swapping the indices makes the range ascending even when a drag set the end before the
		// start.
		if (m_Appointment.nStartID > m_Appointment.nEndID)
		{
			int nChange = m_Appointment.nStartID;
			m_Appointment.nStartID = m_Appointment.nEndID;
			m_Appointment.nEndID = nChange;
		}

		double nHeight = m_dDayHeight;
		double nWidth = m_dRowWidth;
		
		// Only draws when stacking slot nHeight still fits under the header inside one day row;
		// otherwise every bar is hidden.
		if (m_Appointment.nHeight * m_dRowHeight + m_dHeaderHeight <= m_dDayHeight)
		{
			int nStart = Math.max(m_Appointment.nStartID, 0);
			int nEnd = Math.min(m_Appointment.nEndID, m_nEndDay - 1);
			
			double nXpos = 3.0;
			// Slot 1 sits right below the header, and each higher slot is one bar height further
			// down.
			double nYpos = m_Appointment.nHeight * m_dRowHeight + (m_dHeaderHeight - m_dRowHeight);
			
			nYpos += ( (double)(nStart / m_nWorkDays) * nHeight );
			nXpos += ( (double)(nStart % m_nWorkDays) * nWidth );
			
			// number of week rows the appointment spans
			int nDistance = (nEnd + 1) / m_nWorkDays - nStart / m_nWorkDays;
			
			int nMask = AppointDirect.APPOINTMENT_FULL.ordinal();
			
			if ( nHeight <= 1 )
			{
				nMask |= AppointDirect.APPOINTMENT_FULL.ordinal();
			}
			
			if ( nStart > m_Appointment.nStartID )
			{
				nMask |= AppointDirect.LEFT_CONTINUE.ordinal();
			}
			
			if ( m_Appointment.nEndID >= m_nEndDay )
			{
				nMask |= AppointDirect.RIGHT_CONTINUE.ordinal();
			}
			
			// When modifying, all bars are hidden first. DrawFullDay shows the ones it reuses, so
			// extra pieces from an earlier longer layout stay hidden.
			if ((m_Appointment.nMask & AppointType.APPOINTMENT_MODIFY.ordinal()) != 0)
			{
				for (int i = getChildCount() - 1; i >= 0; i--)
				{
					getChildAt(i).setVisibility(View.GONE);
				}
			}
				
			int nCount = 0;
			
			for (nCount = 0; nCount < nDistance; nCount++)
			{
				// Columns left from nStart to the end of its row. After each row, x resets to the
				// left edge and nStart moves to the next row's first day.
				int nSubDistance = m_nWorkDays - nStart % m_nWorkDays;
				
				int nDraw = nMask;
				
				if (nStart + nSubDistance <= nEnd)
					nDraw |= AppointDirect.RIGHT_CONTINUE.ordinal();
				
				if (nCount != 0)
					nDraw |= AppointDirect.LEFT_CONTINUE.ordinal(); 
		
				nWidth = nSubDistance * m_dRowWidth;
				
				Rect rect = new Rect((int)nXpos, (int)nYpos, (int)(nXpos + nWidth), (int)(nYpos + m_dRowHeight));
				
				DrawFullDay(rect, nDraw, m_bSelected, nCount, false);
				
				nYpos += nHeight;
				nXpos = 0;
				nStart += nSubDistance;
			}
			
			if (nDistance != 0 && (nEnd + 1) % m_nWorkDays != 0)
				nMask |= AppointDirect.LEFT_CONTINUE.ordinal();
			
			// When the range ends exactly on a row's last column, the loop has already drawn every
			// piece. For example, start 5 and end 6 with 7 work days gives one loop piece and no
			// tail.
			if (nDistance != 0 && 
				(nEnd + 1) % m_nWorkDays == 0)
					;
			else
			{
				// For a single-row range such as 1 to 3, the width is (3-1)%7+1 = 3 columns.
				if (nDistance > 0)
					nWidth = ((nEnd % m_nWorkDays) + 1) * m_dRowWidth;
				else
					nWidth = ((nEnd - nStart) % m_nWorkDays + 1) * m_dRowWidth;
				
				Rect rect = new Rect((int)nXpos, (int)nYpos, (int)(nXpos + nWidth), (int)(nYpos + m_dRowHeight));
				DrawFullDay(rect, nMask, m_bSelected, nCount++, false);
			}
			
			if ((m_Appointment.nMask & AppointType.APPOINTMENT_MODIFY.ordinal()) != 0)
			{
				for ( ; nCount < getChildCount(); nCount++)
				{
					getChildAt(nCount).setVisibility(View.GONE);
				}
			}
				
		}
		else
		{
			for ( int i = 0; i < getChildCount(); i++ )
			{
				getChildAt(i).setVisibility(View.GONE);
			}
		}

		// Appointments are chained, so drawing one redraws every appointment after it.
		if ( m_pNext != null )
			((AppointmentDay)m_pNext).AppointmentDraw();
	}
	
	private void AppointmentRebuild()
	{
		// Runs only while dragging with owner type 0. It uses the drop cell under moveSet.
		if ( (m_nOwnerType == 0) && (m_bDrag) )
		{
			AppointmentDay m_AppointDays = this;
			
			if ( m_AppointDays.m_pPrev != null ) 
			{
				m_AppointDays = (AppointmentDay)m_AppointDays.m_pPrev;
			}
			else if ( m_AppointDays.m_pNext != null )
			{
				m_AppointDays = (AppointmentDay)m_AppointDays.m_pNext;
			}
				
			// If EndDrop accepts the drop, the appointment is created again from the chain head
			// and heights are rearranged before redrawing. Otherwise it is marked modified and
			// redrawn at its current IDs.
			if ( EndDrop(GetHitPosition(moveSet)) )	
			{
				for ( ; m_AppointDays.m_pPrev != null; )
				{
					m_AppointDays = (AppointmentDay)m_AppointDays.m_pPrev;
				}
					
				m_AppointDays.AppointmentCreate(this, 1);
				
				if ( m_AppointDays.m_pPrev != null )
				{
					m_AppointDays = (AppointmentDay)m_AppointDays.m_pPrev;
				}
				
				m_AppointDays.ArrangeHeight(m_AppointDays);
				m_AppointDays.AppointmentDraw();
			}
			else
			{
				m_Appointment.nMask = AppointType.APPOINTMENT_MODIFY.ordinal();
				AppointmentDraw();
			}
		}
	}
	
	/**
	 * Creates the appointment from days on this object, then rearranges heights and redraws from
	 * its predecessor when one exists.
	 */
	public void AppointmentRebuild(AppointmentDay days)
	{
		AppointmentDay m_AppointDays = this;

		m_AppointDays.AppointmentCreate(days, 1);

		if ( m_AppointDays.m_pPrev != null )
		{
			m_AppointDays = (AppointmentDay)m_AppointDays.m_pPrev;
		}
		
		m_AppointDays.ArrangeHeight(m_AppointDays);
		m_AppointDays.AppointmentDraw();
	}

	@Override
	public void RepairDate(Date dtNow)
	{   
		// Keeps each time of day but takes the calendar date from dtNow, then moves start and end
		// forward by their day indices.
		m_dtStart = new Date(dtNow.getYear(), dtNow.getMonth(), dtNow.getDate(), 
				m_dtStart.getHours(), m_dtStart.getMinutes(), m_dtStart.getSeconds());
		
		m_dtEnd = new Date(dtNow.getYear(), dtNow.getMonth(), dtNow.getDate(),
				m_dtEnd.getHours(), m_dtEnd.getMinutes(), m_dtEnd.getSeconds());
		
	    m_dtStart = DateUtil.AddDays(m_dtStart, m_Appointment.nStartID);
	    m_dtEnd = DateUtil.AddDays(m_dtEnd, m_Appointment.nEndID);
	}
	
	/**
	 * For example, with header 100, row 100, column 100 and 7 work days, the point (250, 320)
	 * gives row 2 and column 2, so index 16. Points left of the grid, right of it, above it or
	 * below it give -1.
	 */
	protected int GetHitPosition(Point set)
	{
		int nRow = (int)Math.floor((set.y - m_dHeaderHeight) / m_dDayHeight);
		int nCol = (int)Math.floor(set.x / m_dRowWidth);

		if ( (set.x >= 0) && (nCol < m_nWorkDays) &&
			 !(set.y < m_dHeaderHeight) && (nRow < (m_nEndDay / m_nWorkDays)) )
			return nRow * m_nWorkDays + nCol;
		
		return -1;
	}

	public void Release() 
	{
		m_bSelected = false;
		m_bMouseDown = false;
		m_bDrag = false;
	}

	/**
	 * Edges count as inside. The loop stops at the first bar that holds the point.
	 */
	public boolean PtInRect(Point pt)
	{
		boolean bReturn = false;
		for (int i = 0; i < getChildCount(); i++)
		{
			AppointRectangle rect = (AppointRectangle)getChildAt(i);
			if ((rect.getLeft() <= pt.x) &&
  		     	(rect.getTop() <= pt.y) &&
  		     	(rect.getRight() >= pt.x) &&
  		     	(rect.getBottom() >= pt.y))
			{
				bReturn = true;
				break;
			}
		}
		
		return bReturn;
	}

}
