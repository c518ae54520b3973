/*
 * Places one appointment on a grid of half-hour slots spread over m_nWorkDays day columns, and
 * keeps its on-screen pieces in step with the slot range. AppointmentInitial turns start and end
 * dates into slot indices measured from a reference day. RepairDate turns slot indices back into
 * dates. Appointments are linked through m_pPrev and m_pNext. ArrangeHeight gives each appointment
 * in that chain an overlap column, and AppointmentHeight counts how many columns share the width.
 * AppointmentDraw then positions one child per day, each with absolute layout parameters, and
 * continues down the chain. During a resize drag, MoveTrack moves the edge named by m_track and
 * redraws using the column count cached by the last AppointmentHeight call.
 */
package VelriRel.Schedule;

import VelteNia.DateUtil;

import android.content.Context;
import android.graphics.Point;
import android.view.View;
import android.widget.AbsoluteLayout;

import java.util.Date;

/**
 * One appointment on the half-hour grid (48 rows per day), drawn as one AppointmentHour child for
 * each day it touches and placed on the grid. m_Appointment.nHeight is its column inside an overlap
 * group.
 */
public class HourRectangle extends Appointment
{
    /**
     * Pixel height of one half-hour row; it sets both child heights and top offsets, and
     * GetHitPosition divides by it.
     */
    protected double m_dDefaultHeight	= 32f;
    protected double m_dGripper 		= 5;
    /**
     * Pixel offset of the first day column from the left edge.
     */
    protected double m_dHeaderWidth		= 70f;
    /**
     * Pixel width of a day column, which AppointmentDraw splits evenly among the overlap columns.
     */
    protected double m_dDayWidth 		= 100f;
    /**
     * Rows per day column, used by AppointmentDraw and GetHitPosition.
     */
    protected int	m_nHalfHours 	= 48;
    /**
     * Number of day columns drawn; slots past the last column get no child view.
     */
    protected int m_nWorkDays   	= 1;

    protected int    m_nHeight;
    protected int    m_nRowHeight;	
    protected int	   m_nDragID;

    /**
     * Column count cached by AppointmentHeight and reused by MoveTrack, so a resize keeps the
     * current widths.
     */
    protected int 	m_nMaxHeight = 1;	
    protected int   m_nExtraHeight = 5; 	//Ext Height

    protected Point offset;  	//Drag
    /**
     * Point that AppointmentRebuild hands to GetHitPosition to find the drop slot.
     */
    protected Point moveSet;

    protected HourCanvas m_ParentCanvas = null;
    /**
     * Drawable resource passed to recurring children when AppointmentDraw creates them; children
     * that already exist are not updated.
     */
    private int recurrencedrawable = 0;
    
    @Override
    public void setRecurrencyDrawable(int resourceId){
    	recurrencedrawable = resourceId;
    }
    
    /**
     * Edge that MoveTrack moves: UpTrack changes the start slot, DownTrack the end slot.
     */
    protected TrackType m_track = TrackType.None;

    /**
     * Sizes are in pixels and nDays sets how many day columns are drawn; the int arguments are
     * stored into the double fields.
     */
    public HourRectangle(int nHeaderWidth,int nWidth,int nDefaultHeight,int nGripper,int nDays,Context context,AppointmentBridge bridge)
    {    	
        super(context,bridge);

        m_dDefaultHeight = nDefaultHeight;
        m_dHeaderWidth = nHeaderWidth;
        m_dDayWidth = nWidth;            
        m_dGripper = nGripper;
        m_nWorkDays = nDays;
        
        this.bridge = bridge;
    }

    /**
     * Keeps the field defaults: 32-pixel rows, a 70-pixel header and one 100-pixel day.
     */
    public HourRectangle(Context context,AppointmentBridge bridge){
    	super(context,bridge);
    }

    @Override
    public boolean AppointmentInitial(Date dtNow, Date dtStart,Date dtEnd, boolean bAllDay, long nSerialID)
    {
    	// A start later than the end is rejected before any field changes.
    	if (dtStart.getTime() > dtEnd.getTime())
        {
            return false;
        }

        m_bAllDay = bAllDay;
        m_nSerialID = nSerialID;

        m_dtStart = dtStart;
        m_dtEnd = dtEnd;
        // half-hour slot indices, relative to the day of dtNow
        int nMin = dtStart.getHours() * 2 + dtStart.getMinutes() / 30;
        // The start rounds down to its slot and the end rounds up, so 09:15 to 10:40 gives slots
        // 18 to 22.
        int nMax = dtEnd.getHours() * 2 + dtEnd.getMinutes() / 30 + ((dtEnd.getMinutes() % 30) == 0 ? 0 : 1);

        // An appointment on a later day is shifted by 48 slots per day, so 01:00 on the day after
        // dtNow becomes slot 50.
        if (DateUtil.GetDays(dtNow) != DateUtil.GetDays(dtStart))
        {
            nMin += (DateUtil.GetDays(dtStart) - DateUtil.GetDays(dtNow)) * 48;
        }
        if (DateUtil.GetDays(dtNow) != DateUtil.GetDays(dtEnd))
        {
            nMax += (DateUtil.GetDays(dtEnd) - DateUtil.GetDays(dtNow)) * 48;
        }

        // A zero-length appointment such as 09:00 to 09:00 still covers one slot, 18 to 19.
        if (nMin == nMax)
        {
            nMax += 1;
        }

        m_Appointment.nStartID = nMin;
        m_Appointment.nEndID = nMax;
        m_Appointment.nOriginalStartID = nMin;
        m_Appointment.nOriginalEndID = nMax;
        // Column 1 until ArrangeHeight places the appointment; the mask marks it as newly
        // inserted.
        m_Appointment.nHeight = 1;
        m_Appointment.nMask = AppointType.APPOINTMENT_INSERT.ordinal();

        return nMin <= nMax;
    }

    /**
     * Slot indices become times by adding 30 minutes per slot to dtNow. nPosition is passed on as
     * the serial ID. The overload recomputes nStartID and nEndID.
     */
    public boolean AppointmentInitial(Date dtNow, int nStart, int nEnd,int nPosition)
    {
        m_Appointment.nStartID = nStart;
        m_Appointment.nEndID = nEnd;
        // Slot 19 adds 19 × 30 = 570 minutes to dtNow; the call then recomputes both slots from
        // those dates, overwriting the values just stored.
        return AppointmentInitial(dtNow, DateUtil.AddTicks(dtNow, m_Appointment.nStartID * 30 * 60000L),
            DateUtil.AddTicks(dtNow, m_Appointment.nEndID * 30 * 60000L), false,nPosition);
    }

    /**
     * Pushes busy status, folder type, subject, reminder and priority onto every existing child;
     * AppointmentDraw does the same when it creates one.
     */
    @Override
    protected void SetAppointment()
    {
        for (int i = 0; i < getChildCount(); i++)
        {
            AppointmentHour rect = (AppointmentHour) getChildAt(i);
            rect.Initialization(this.m_nBusyStatus,this.m_nFolderType);
            rect.SetSubject(this.m_szSubject, this.m_nReminder, this.m_nPriority, this.m_nBusyStatus);
        }
    }

    // Assigns each appointment in the chain a column (nHeight) that does not overlap earlier ones
    @Override
    public void ArrangeHeight(Appointment posAlloc)
    {
    	if(posAlloc==null)
    		return;
        Appointment allocation = (Appointment)this;
        int nOriginalHeight = allocation.m_Appointment.nHeight;
        int nHeight = 0;
        int[] nHeightMap = new int[8];
        int[] nAllocationMap = new int[8];
        int nDivide = 32;

        // Resetting to 0 makes posAlloc's own entry (posAlloc is this in the chained calls) occupy
        // column 0, which the search from 1 never picks.
        posAlloc.m_Appointment.nHeight = 0;

        // bitmaps of used columns and of columns that are free again at posAlloc's start
        while (allocation != null)
        {
            nHeight = Math.max(nHeight, allocation.m_Appointment.nHeight);
            int nShiftBits = allocation.m_Appointment.nHeight % nDivide;

            // A column seen again further back is skipped, so only the nearest earlier appointment
            // in each column decides whether that column is free.
            if ((nHeightMap[allocation.m_Appointment.nHeight / nDivide] & (1 << nShiftBits)) != 0)
            {
                allocation = allocation.m_pPrev;
                continue;
            }
            else
            {
                nHeightMap[allocation.m_Appointment.nHeight / nDivide] |= (1 << nShiftBits);
            }

            // Example: A in slots 0–4 at column 1 and B in 2–6 at column 2 come before this, which
            // starts at slot 5. A has ended, so this gets column 1.
            if (allocation.m_Appointment.nEndID <= posAlloc.m_Appointment.nStartID)
            {
                nAllocationMap[allocation.m_Appointment.nHeight / nDivide] |= (1 << nShiftBits);
            }

            allocation = allocation.m_pPrev;
        }

        for (int i = 1; i <= nHeight; i++)
        {
            if ((nAllocationMap[i / nDivide] & (1 << i)) != 0)
            {
                posAlloc.m_Appointment.nHeight = i;
                break;
            }
        }

        // When no column is free, the next one past the highest is used; with columns 1 and 2 both
        // busy, that is column 3.
        posAlloc.m_Appointment.nHeight = posAlloc.m_Appointment.nHeight > 0 ? posAlloc.m_Appointment.nHeight : nHeight + 1;

        // This check runs after the fallback above, so the final column is compared.
        if (nOriginalHeight != posAlloc.m_Appointment.nHeight)
        {
            posAlloc.m_Appointment.nMask |= AppointType.APPOINTMENT_MODIFY.ordinal();
        }
        // Continues down the chain so each later appointment is placed after the earlier ones have
        // their final columns.
        if (m_pNext != null)
        {
            m_pNext.ArrangeHeight(posAlloc.m_pNext);
        }
    }

	public boolean IsAllDay()
    {  	
        // True when the flag is set. Otherwise it is true only if start and end each equal their
        // own GetDate value and the end is exactly one day after the start.
        return m_bAllDay || (DateUtil.GetDate(m_dtStart) != DateUtil.GetDate(m_dtEnd) &&
            m_dtEnd.getTime() == DateUtil.GetDate(m_dtEnd).getTime() &&
            m_dtStart.getTime() == DateUtil.GetDate(m_dtStart).getTime() &&
            DateUtil.AddDays(m_dtStart, 1).getTime() == m_dtEnd.getTime());
    }

    /**
     * The first argument becomes the row height and the second the day width; nothing is redrawn
     * until AppointmentDraw runs.
     */
    public void AppointmentResized(double dDayHeight, double dRowWidth)
    {
        m_dDefaultHeight = dDayHeight;
        m_dDayWidth = dRowWidth;       
    }

    /**
     * Returns the highest column among later appointments that start before this one ends and sit
     * in a higher column. It follows each such appointment's own later overlaps recursively, and
     * nHeight is the floor of the result.
     */
    @Override
    public int AppointmentRelationMaxHeight(int nHeight)
    {
        if (m_pNext != null)
        {
        	for(Appointment pAppointment = m_pNext;pAppointment!=null;pAppointment = pAppointment.m_pNext){
        		if (m_Appointment.nEndID > pAppointment.m_Appointment.nStartID)
                {
                    if (m_Appointment.nHeight < pAppointment.m_Appointment.nHeight)
                    {
                    	nHeight = pAppointment.AppointmentRelationMaxHeight(nHeight);
                    	nHeight = Math.max(pAppointment.m_Appointment.nHeight, nHeight);
                    }
                }
        	}       	
        }

        return nHeight;
    }

    public void AppointmentDraw()
    {
        AppointmentDraw(AppointmentHeight());
    }

    /**
     * Counts the columns sharing this appointment's width. It takes the highest column among
     * earlier appointments that end after this one starts, together with their later overlaps, and
     * the highest among this one's own later overlaps. The result is cached in m_nMaxHeight.
     */
    public int AppointmentHeight()
    {
        // swap start and end if dragged past each other
        if (m_Appointment.nStartID > m_Appointment.nEndID)
        {
            int nChange = m_Appointment.nStartID;
            m_Appointment.nStartID = m_Appointment.nEndID;
            m_Appointment.nEndID = nChange;

            // Flips between UpTrack and DownTrack, so the edge being dragged past the other keeps
            // moving.
            m_track = (m_track == TrackType.UpTrack) ? TrackType.DownTrack : TrackType.UpTrack;
        }        
        int nPrevWidth = m_Appointment.nHeight;
        int nNextWidth = m_Appointment.nHeight;
        int nMaxHeight = m_Appointment.nHeight;
        Appointment pAppointment = null;
        if (m_pPrev != null)
        {
        	for(pAppointment = m_pPrev;pAppointment!=null;pAppointment = pAppointment.m_pPrev){
	            if (pAppointment.m_Appointment.nEndID > m_Appointment.nStartID)
	            {
	                nMaxHeight = pAppointment.AppointmentRelationMaxHeight(nMaxHeight);
	                nMaxHeight = Math.max(pAppointment.m_Appointment.nHeight, nMaxHeight);
	                if (m_Appointment.nHeight < pAppointment.m_Appointment.nHeight)
	                {
	                    if (nPrevWidth != m_Appointment.nHeight)
	                    {
	                        nPrevWidth = Math.min(pAppointment.m_Appointment.nHeight, nPrevWidth);
	                    }
	                    else
	                    {
	                        nPrevWidth = Math.max(pAppointment.m_Appointment.nHeight, m_Appointment.nHeight);
	                    }
	                }
	            }
        	}
        }       
        if (m_pNext != null)
        {  
        	for(pAppointment = m_pNext;pAppointment!=null;pAppointment = pAppointment.m_pNext){
        		if (pAppointment.m_Appointment.nEndID > m_Appointment.nStartID)
	            {
	                if (m_Appointment.nHeight < pAppointment.m_Appointment.nHeight)
	                {
	                    nPrevWidth = Math.min(pAppointment.m_Appointment.nHeight, nPrevWidth);
	                }             
	            }
        	}
            
            // Later overlaps are measured with the earlier maximum as the floor.
            nNextWidth = AppointmentRelationMaxHeight(nMaxHeight);
        }        
        m_nMaxHeight = Math.max(nNextWidth, nMaxHeight);
        return m_nMaxHeight;
    }

    public void AppointmentDraw(int nMaxHeight)
    {
        // swap start and end if dragged past each other
        if (m_Appointment.nStartID > m_Appointment.nEndID)
        {
            int nChange = m_Appointment.nStartID;
            m_Appointment.nStartID = m_Appointment.nEndID;
            m_Appointment.nEndID = nChange;

            m_track = (m_track == TrackType.DownTrack) ? TrackType.UpTrack : TrackType.DownTrack;
        }

        // Each child gets an equal share of the day width; two columns on a 100-pixel day give 50
        // pixels each.
        double dHeightWidth = m_dDayWidth / (double)nMaxHeight;
        int nStart = m_Appointment.nStartID;
        int nEnd = m_Appointment.nEndID;
        // nCol is the day on which the appointment ends.
        int nCol = m_Appointment.nEndID / m_nHalfHours;
        int remainder = m_Appointment.nEndID % m_nHalfHours;

        int nDays = 0; // number of child views in use
        int nHeight;
        // A start before the first day is clamped, so the appointment is drawn from the top of day
        // 0.
        if (nStart < 0){nStart = 0;}

        for (int dayIndex = 0; dayIndex < m_nWorkDays; dayIndex++)
        {
            int nPosition = dayIndex * m_nHalfHours;
            if (nPosition <= nStart && nStart < m_nHalfHours + nPosition)
            {
                AppointmentHour rect = null;
                // Children are reused by index, and nDays counts how many have been placed so far.
                if (nDays < getChildCount()) // reuse an existing child
                {
                    rect = (AppointmentHour)getChildAt(nDays);
                }
                else
                {
                    rect = new AppointmentHour(this.getContext());
                    // Clicks are forwarded to the bridge only when one exists.
                    if(bridge != null){
                    	rect.setClickable(true);
                    	rect.setOnClickListener(new View.OnClickListener(){
                    		@Override
                    		public void onClick(View view){
                    			bridge.selectAppointment(view, 2);
                    		}
                        });
                    }
                    rect.setTag(this.getTag());
                    rect.Initialization(this.m_nBusyStatus,this.m_nFolderType);
                    rect.SetSubject(this.m_szSubject, this.m_nReminder, this.m_nPriority, this.m_nBusyStatus);
                    if(this.IsRecurrence()){
                      	 rect.SetRecurrence(true,recurrencedrawable);
                    }
                    this.addView(rect);
                }

                // A piece that continues into the next day runs to the bottom of the column. Slots
                // 46–50 give a 2-row piece on day 0, then nStart becomes 48 and day 1 gets rows
                // 48–50.
                if (dayIndex < nCol) // appointment continues into the next day
                {
                    nHeight = m_nHalfHours - nStart % m_nHalfHours;
                }
                else
                {
                    nHeight = nEnd - nStart;
                }

                // An end exactly at midnight (slot 48) leaves a zero-row piece on the next day,
                // which is neither placed nor counted.
                if (nHeight > 0)
                {
                	// Example: column 2 of 2 on day 0 with a 70-pixel header gives left 70 + 50 =
                	// 120. Slots 18–22 with 32-pixel rows give height 127 and top 18 × 32 + 64 + 1
                	// = 641, so the top sits two rows below the grid origin.
                	SetPosition(rect, (int)dHeightWidth, 
                			(int)(nHeight * m_dDefaultHeight) - 1,
                			(int)(dayIndex*m_dDayWidth + m_dHeaderWidth+ (m_Appointment.nHeight - 1)*dHeightWidth),
                			(int)(nStart % m_nHalfHours * m_dDefaultHeight + 2*m_dDefaultHeight) + 1
                			);
                    if (nEnd >= nStart + nHeight)
                    {
                        nStart += nHeight;
                    }
                    nDays++;
                }

            }
        }

        // Drops children left over from a longer earlier span, for example after shrinking from
        // two days to one.
        for (int i = this.getChildCount() - 1; i >= nDays; i--) // remove unused children
        {
            this.removeViewAt(i);
        }
        // Each later appointment recomputes its own column count before drawing; the cast requires
        // every linked appointment to be an HourRectangle.
        if (m_pNext != null)
        {
            ((HourRectangle)m_pNext).AppointmentDraw();
        }
    }

    /**
     * Width, height, left and top are pixels within the parent AbsoluteLayout.
     */
    public void SetPosition(AppointmentHour rect,int nWidth,int nHeight,int nLeft,int nTop){
    	AbsoluteLayout.LayoutParams params = new AbsoluteLayout.LayoutParams(nWidth,nHeight,nLeft,nTop);
         rect.setLayoutParams(params);
    }
   
    protected void SelectTrack(AppointmentHour rect)
    {
        if (m_track == TrackType.None)
        {
        }
    }

    /**
     * Returns 0 for None, 1 for UpTrack and 2 for DownTrack, following the TrackType declaration
     * order.
     */
    public int GetTrackType()
    {
        return m_track.ordinal();
    }

    /**
     * Other track types change no slot but still update and redraw. The redraw reuses m_nMaxHeight
     * instead of recomputing it, and the result is always true.
     */
    public boolean MoveTrack(int nEnd)
    {
        switch (m_track)
        {
            case UpTrack: m_Appointment.nStartID = nEnd; break;
            case DownTrack: m_Appointment.nEndID = nEnd; break;
        }

        AppointmentUpdate(false);
        AppointmentDraw(m_nMaxHeight);

        return true;
    }

    private void AppointmentRebuild()
    {
        if (m_nOwnerType == 0 && m_bDrag)
        {
        	HourRectangle m_AppointDays = this;
            if (m_AppointDays.m_pPrev != null)
            {
                m_AppointDays = (HourRectangle)m_AppointDays.m_pPrev;
            }
            else if (m_AppointDays.m_pNext != null)
            {
                m_AppointDays = (HourRectangle)m_AppointDays.m_pNext;
            }

            if (!EndDrop(GetHitPosition(moveSet)))
            {
                m_Appointment.nMask = AppointType.APPOINTMENT_MODIFY.ordinal();
                AppointmentDraw();
                return;
            }
            while (m_AppointDays.m_pPrev != null)
            {
                m_AppointDays = (HourRectangle)m_AppointDays.m_pPrev;
            }

            if (!IsAllDay())
            {
                m_AppointDays.AppointmentCreate(this, 1);
                if (m_AppointDays.m_pPrev != null)
                {
                    m_AppointDays = (HourRectangle)m_AppointDays.m_pPrev;
                }

                m_AppointDays.ArrangeHeight((Appointment)m_AppointDays);
                m_AppointDays.AppointmentDraw();
            }
            else
            {
                if (m_AppointDays != null)
                {
                    m_AppointDays.ArrangeHeight((Appointment)m_AppointDays);
                    m_AppointDays.AppointmentDraw();
                }
            }
        }
    }

    /**
     * Calls AppointmentCreate on this with pAppointment. It then re-arranges columns and redraws,
     * starting from this appointment's predecessor when it has one and from this otherwise.
     */
    public void AppointmentRebuild(HourRectangle pAppointment)
    {
    	HourRectangle m_AppointDays = this;

        AppointmentCreate(pAppointment, 1);
        
        if (m_AppointDays.m_pPrev != null)
        {
            m_AppointDays = (HourRectangle)m_AppointDays.m_pPrev;
        }

        m_AppointDays.ArrangeHeight((Appointment)m_AppointDays);
        m_AppointDays.AppointmentDraw();
    }
    /**
     * Turns slot indices back into dates on dtNow's day. The minutes within each half hour are
     * kept, and an end slot rounded up by AppointmentInitial is stepped back. Example: slot 50
     * becomes 01:00, then one day is added.
     */
    @Override
    public void RepairDate(Date dtNow)
    {
        int nMin = m_Appointment.nStartID;
        int nMax = m_Appointment.nEndID;
        // Minutes within the half hour are kept: an original start of 09:15 placed in slot 19
        // becomes 09:45.
        m_dtStart = new Date(dtNow.getYear(), dtNow.getMonth(), dtNow.getDate(), (nMin / 2) % 24,
            ((nMin % 2) != 0 ? 30 : 0) + (m_dtStart.getMinutes() % 30), 0);
        // Slot 22 with an original end of 10:40 gives 11:00 minus 20 minutes. java.util.Date
        // normalises that negative minute to 10:40.
        m_dtEnd = new Date(dtNow.getYear(), dtNow.getMonth(), dtNow.getDate(), (nMax / 2) % 24,
            ((nMax % 2) == 0 ? 0 : 30) + (m_dtEnd.getMinutes() % 30 == 0 ? 0 : m_dtEnd.getMinutes() % 30 - 30), 0);

        // The hour was reduced modulo 24, so whole days are added back here.
        if (nMin / 48 > 0){ m_dtStart = DateUtil.AddDays(m_dtStart, nMin / 48);}
        if (nMax / 48 > 0){ m_dtEnd = DateUtil.AddDays(m_dtEnd, nMax / 48);}
    }

    protected int GetHitPosition(Point set)
    {
        // A point inside the header counts as day column 0.
        double dPosition = (set.x - m_dHeaderWidth < 0) ? m_dHeaderWidth : set.x;

        // day column and half-hour row under the point
        int nCol = (int)Math.floor((dPosition - m_dHeaderWidth) / m_dDayWidth);
        int nRow = (int)Math.floor(set.y / m_dDefaultHeight);

        // Example with a 70-pixel header, 100-pixel days and 32-pixel rows: (185, 70) gives column
        // 1, row 2, slot 50. Points outside the grid give -1.
        return (set.x >= 0) && (nCol < m_nWorkDays) && (set.y >= 0) && (nRow < m_nHalfHours) ? m_nHalfHours * nCol + nRow : -1;
    }
    
    /**
     * Clears the selection, mouse and drag flags and stops any edge tracking.
     */
    public void Release()
    {
        m_bSelected = false;
        m_bMouseDown = false;
        m_track = TrackType.None;
        m_bDrag = false;
    }

    /**
     * Tests the point against each child's current laid-out bounds, edges included.
     */
    public boolean PtInRect(Point pt)
    {
        for (int i = 0; i < this.getChildCount(); i++)
        {
            AppointmentHour rect = (AppointmentHour)this.getChildAt(i);
            if(rect.getLeft() <= pt.x && rect.getTop() <= pt.y && rect.getRight() >= pt.x && rect.getBottom() >= pt.y){
            	return true;
            }
        }

        return false;
    }
   
}
