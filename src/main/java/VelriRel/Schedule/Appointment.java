/*
 * Models one calendar entry both as data copied to and from a ScheduleRecord and as an
 * AbsoluteLayout holding its drawn AppointRectangle pieces. Entries form a doubly linked list
 * ordered by start day, with the longer entry first when starts are equal. AppointmentCreate
 * inserts into that list, and ArrangeHeight gives each entry the lowest free row so that
 * overlapping entries stack. Day positions are offsets from a zero date set by AppointmentInitial,
 * which fills the IDs that linking compares. Dragging runs BeginDrag then EndDrop, which shifts
 * the day range and unlinks the entry through AppointmentUpdate; the bridge receives taps on the
 * drawn pieces.
 */
package VelriRel.Schedule;

import VelteNia.DateUtil;
import VelteNia.Folder.FolderType;
import VelteNia.Schedule.BusyStatus;
import VelteNia.Schedule.CalendarStyle;
import VelteNia.Schedule.MeetingStatus;
import VelteNia.Schedule.ResponseType;
import VelteNia.Schedule.ScheduleRecord;

import android.content.Context;
import android.graphics.Point;
import android.graphics.Rect;
import android.view.View;
import android.widget.AbsoluteLayout;

import java.util.Date;

public class Appointment extends AbsoluteLayout
{
	/**
	 * Identifies the underlying item; MoveBoundaryExist treats list entries with equal IDs as
	 * pieces of the same item.
	 */
	public	long		m_nSerialID;
	protected boolean	m_bSelected = false;
	protected boolean	m_bMouseDown = false;
	protected int 		m_nFontSize = 13;
	public	Appointment m_pNext;
	public	Appointment	m_pPrev;
	protected boolean	m_bDrag;
	protected int		m_nChildSelected;
	/**
	 * Holds the day range (nStartID/nEndID), the snapshot of that range taken at init or drag
	 * start, the stacking row nHeight and the insert/modify mask.
	 */
	public	LinkAppoint m_Appointment;
	public	int			m_nSyncType;
	public 	boolean		m_bAllDay;
	public 	int 		m_nBusyStatus;
	public	int			m_nPriority;
    public 	String 		m_szLocation;
    public 	String 		m_szBody;
    public 	String 		m_szSubject;
    public	String		m_szMessageID;
    public 	boolean		m_bLunar;
    public 	int 		m_nReminder;
    public	Date 		m_dtStart;
    public	Date 		m_dtEnd;
    public	int			m_nCalendarType;
    /**
     * Only 0 lets BeginDrag and EndDrop move the entry.
     */
    public	int			m_nOwnerType;
    public	int			m_nFolderType;
    public	int 		m_nFrequency;
    public  String		m_szRule;
    /**
     * Drawable resource handed to new pieces when the entry recurs; -1 until SetFrequency or
     * setRecurrencyDrawable sets it.
     */
    public	int			m_nRecurrenceIcon;
    public  Date		m_dtExceptionStart;
    
    protected Context 	mContext;
    protected AppointmentBridge bridge;
    
	public Appointment(Context c, AppointmentBridge bridge)
	{	
		super(c);

		this.bridge = bridge;
		mContext = c;
		m_pNext = null;
		m_pPrev = null;
		m_bDrag = false;
		m_nChildSelected = 0;
		m_Appointment = new LinkAppoint();
		m_nSerialID = 0;
		m_bSelected = false;
		m_szMessageID = "";
		m_dtStart = new Date();
		m_dtEnd = new Date();
		m_bAllDay = false;
		m_szLocation = "";
		m_szBody = "";
		m_szSubject = "";
		m_nReminder = -1;
		m_nBusyStatus = BusyStatus.BUSY_FREE.ordinal();
		m_nOwnerType = 0;
		m_nFolderType = FolderType.CALENDAR_FOLDER.ordinal();
		m_nFrequency = 0;
		m_szRule = "";
		m_nRecurrenceIcon = -1;
	}
	
	/**
	 * Returns false and leaves the entry untouched when start is after end. Otherwise it stores
	 * the range and converts both dates to whole-day offsets from dtZero: if GetDays gives 100 for
	 * dtZero and 103 and 105 for the range, the IDs are 3 and 5. The originals copy these values
	 * so IsUpdate starts false, and the row resets to 1 with an insert mask.
	 */
	public boolean AppointmentInitial(Date dtZero, Date dtStart, Date dtEnd, boolean bAllDay, long nSerialID)
	{
		boolean bReturn = false;
		if( dtStart.getTime() <= dtEnd.getTime() )
		{
			m_bAllDay = bAllDay;
			m_nSerialID = nSerialID;
			m_dtStart = dtStart;
			m_dtEnd = dtEnd;
			int nStartID = DateUtil.GetDays(dtStart) - DateUtil.GetDays(dtZero);
			int nEndID = DateUtil.GetDays(dtEnd) - DateUtil.GetDays(dtZero);
			
			m_Appointment.nStartID = nStartID;
			m_Appointment.nEndID = nEndID;
			m_Appointment.nOriginalStartID = nStartID;
			m_Appointment.nOriginalEndID = nEndID;
			m_Appointment.nHeight = 1;
			m_Appointment.nMask = AppointType.APPOINTMENT_INSERT.ordinal();
			
			bReturn = nStartID <= nEndID;
		}
		return bReturn;
	}
	
	public void SetFontSize( int nFontSize )
	{
		m_nFontSize = nFontSize;
	}
	
	/**
	 * Recurrence frequency and rule are copied only when the record carries a recurrence;
	 * otherwise the previous values stay. SetAppointment then recolours the pieces already drawn.
	 */
	public void SetCalendar( ScheduleRecord calendar )
	{
		m_szMessageID = calendar.m_key.szServerID;
		m_nCalendarType = calendar.nStyle;
		m_dtStart = calendar.dtStart;
		m_dtEnd = calendar.dtEnd;
		m_bAllDay = calendar.IsAllDay();
		m_szLocation = calendar.szLocation;
        m_szBody = calendar.szContent;
        m_szSubject = calendar.szSubject;
        m_nBusyStatus = calendar.nBusyStatus;
        m_nReminder = calendar.nReminder;
        m_nPriority = calendar.nSensitivity;
        m_bLunar = false;
        m_nFolderType = calendar.m_key.nKeyType;
        
        if( calendar.mRecurrence != null )
        {
        	m_nFrequency = calendar.mRecurrence.nType;
        	m_szRule = calendar.m_szRule;
        }
        
        SetAppointment();
	}
	
	/**
	 * Unlike the record overload, this keeps the dates, the all-day flag and the folder type, and
	 * m_bLunar is set false whatever bLunar holds.
	 */
	public void SetCalendar(String szSubject, String szLocation, String szContent, int nReminder, int nBusyStatus, int nPriority, boolean bLunar, int nStyle, String szMessageID)
	{
		m_szMessageID = szMessageID;
		m_nCalendarType = nStyle;
		m_szLocation = szLocation;
        m_szBody = szContent;
        m_szSubject = szSubject;
        m_nBusyStatus = nBusyStatus;
        m_nReminder = nReminder;
        m_nPriority = nPriority;
        m_bLunar = false;
		
        SetAppointment();
	}
	
	/**
	 * Every child is cast to AppointRectangle, so only pieces added by DrawFullDay may be
	 * children.
	 */
	protected void SetAppointment()
	{
		for( int nChild = 0; nChild < getChildCount(); nChild++ )
		{
			AppointRectangle rect = (AppointRectangle) getChildAt(nChild);

			rect.Initialization( m_nBusyStatus, m_nFolderType );
		}
	}
	
	/**
	 * The stamp, reply and revision times all take DateUtil.Now. The recurrence type is written
	 * only into a record that already has an mRecurrence object. Always returns true.
	 */
	public boolean ConvertToSchedule( ScheduleRecord schedule )
	{
		schedule.nStyle = m_bAllDay ? CalendarStyle.ALLDAY_STYLE.ordinal() : CalendarStyle.TIME_STYLE.ordinal();
		schedule.bAllDay = m_bAllDay;
		schedule.m_key.szServerID = m_szMessageID;
		schedule.nBusyStatus = m_nBusyStatus;
		schedule.dtStamp = DateUtil.Now;
		schedule.dtStart = m_dtStart;
		schedule.dtEnd = m_dtEnd;
		schedule.nSensitivity = m_nPriority;
		schedule.nMeetingStatus = MeetingStatus.NOT_MEETING.ordinal();
		schedule.szSubject = m_szSubject;
		schedule.szContent = m_szBody;
		schedule.szLocation = m_szLocation;
		if( schedule.mRecurrence != null )
			schedule.mRecurrence.nType = m_nFrequency;
		schedule.m_szRule = m_szRule;
		schedule.bResponseRequested = false;
		schedule.dtReplyTime = DateUtil.Now;
		schedule.nResponseType = ResponseType.NONE.ordinal();
		schedule.nReminder = m_nReminder;
		schedule.dtRevision = DateUtil.Now;
		schedule.nChildOptions = 0;
		
		return true;
	}
	
	public ScheduleRecord ConvertToSchedule()
	{
		ScheduleRecord schedule = new ScheduleRecord();
		
		ConvertToSchedule(schedule);
		
		return schedule;
	}
	
	// Links pAppoint into the list next to the appointment found by AppointmentAlloc and rearranges the heights
	public void AppointmentCreate( Appointment pAppoint, int nHeight )
	{
		// AppointmentAlloc returns the first entry from this one onward that starts on or after
		// pAppoint, or the tail if there is none. Getting pAppoint itself back means it is already
		// linked, so nothing changes.
		Appointment pAlloc = AppointmentAlloc( pAppoint );
		if( pAlloc != pAppoint )
		{
	        // As an entry's end is not before its start, only a tail returned by AppointmentAlloc
	        // can end before pAppoint starts, so pAppoint is appended with the caller's height.
	        if (pAlloc.m_Appointment.nEndID < pAppoint.m_Appointment.nStartID)
	        {
		        pAppoint.m_Appointment.nHeight = nHeight;
	            pAppoint.m_pNext = pAlloc.m_pNext;
	            pAppoint.m_pPrev = pAlloc;
	            if (pAlloc.m_pNext != null )
	                pAlloc.m_pNext.m_pPrev = pAppoint;
	            pAlloc.m_pNext = pAppoint;
				pAlloc.ArrangeHeight(pAppoint);
	        }
	        else if (pAlloc.m_Appointment.nEndID >= pAppoint.m_Appointment.nStartID )
	        {
	            // The tail started earlier and still overlaps, so pAppoint goes after it one row
	            // higher before rows are re-placed.
	            if (pAlloc.m_Appointment.nStartID < pAppoint.m_Appointment.nStartID )
	            {
			        pAppoint.m_Appointment.nHeight = pAlloc.m_Appointment.nHeight + 1;
		            pAppoint.m_pNext = pAlloc.m_pNext;
		            pAppoint.m_pPrev = pAlloc;
		            if (pAlloc.m_pNext != null )
		                pAlloc.m_pNext.m_pPrev = pAppoint;
		            pAlloc.m_pNext = pAppoint;
					pAlloc.ArrangeHeight(pAppoint);
	            }
	            else if (pAlloc.m_Appointment.nStartID > pAppoint.m_Appointment.nStartID )
	            {
			        pAppoint.m_Appointment.nHeight = pAlloc.m_Appointment.nHeight;
		            pAppoint.m_pNext = pAlloc;
		            pAppoint.m_pPrev = pAlloc.m_pPrev;
		            if (pAlloc.m_pPrev != null )
		                pAlloc.m_pPrev.m_pNext = pAppoint;
		            pAlloc.m_pPrev = pAppoint;
		            if( pAppoint.m_pPrev != null )
		            	pAppoint.m_pPrev.ArrangeHeight(pAppoint);
		            else
		            	pAppoint.ArrangeHeight(pAlloc);
	            }
				else if (pAlloc.m_Appointment.nEndID < pAppoint.m_Appointment.nEndID )
	            {
			        pAppoint.m_Appointment.nHeight = pAlloc.m_Appointment.nHeight;
		            pAppoint.m_pNext = pAlloc;
		            pAppoint.m_pPrev = pAlloc.m_pPrev;
		            if (pAlloc.m_pPrev != null )
		                pAlloc.m_pPrev.m_pNext = pAppoint;
		            pAlloc.m_pPrev = pAppoint;
		            pAppoint.ArrangeHeight(pAlloc);
	            }
	            else
	            {
			        pAppoint.m_Appointment.nHeight = pAlloc.m_Appointment.nHeight + 1;
		            pAppoint.m_pNext = pAlloc.m_pNext;
		            pAppoint.m_pPrev = pAlloc;
		            if (pAlloc.m_pNext != null )
		                pAlloc.m_pNext.m_pPrev = pAppoint;
		            pAlloc.m_pNext = pAppoint;
					pAlloc.ArrangeHeight(pAppoint);
	            }
	        }
        }
	}
	
	/**
	 * Called on the entry just before pAppoint. Walking backward, the nearest entry at each row
	 * decides whether that row is free, meaning it ends before pAppoint starts. pAppoint takes the
	 * lowest free row from 1 up, or one above the highest row seen. E.g. A(days 0-2, row 1),
	 * B(1-3, row 2) and pAppoint starting on day 3: B blocks row 2 and A frees row 1, so pAppoint
	 * gets row 1. A changed row adds the modify bit, and the call then repeats one step forward.
	 */
	public void ArrangeHeight( Appointment pAppoint )
	{
		if( pAppoint != null )
		{
			Appointment pAlloc = this;
			int nMaxHeight = 0;
			int nOriginalHeight = pAppoint.m_Appointment.nHeight;
			// Bit sets of the heights in use before pAppoint, and of those whose appointment ends before pAppoint starts
			int[] nHeightMap = new int[8];
			int[] nAllocMap = new int[8];
			
			// Each map is 8 words of 32 bits, so rows must stay within 0 to 255.
			int nDivide = 32;
			pAppoint.m_Appointment.nHeight = 0;
			while( pAlloc != null )
			{
				nMaxHeight = Math.max( nMaxHeight, pAlloc.m_Appointment.nHeight );
				int nShiftBits = pAlloc.m_Appointment.nHeight % nDivide;
				// A row already marked belongs to a nearer entry, so farther entries on that row
				// are skipped.
				if( ( nHeightMap[pAlloc.m_Appointment.nHeight / nDivide] & ( 1 << nShiftBits ) ) != 0 )
					pAlloc = pAlloc.m_pPrev;
				else
				{
					nHeightMap[pAlloc.m_Appointment.nHeight / nDivide] |= ( 1 << nShiftBits );
					if( pAlloc.m_Appointment.nEndID < pAppoint.m_Appointment.nStartID )
						nAllocMap[pAlloc.m_Appointment.nHeight / nDivide] |= ( 1 << nShiftBits );
					
					pAlloc = pAlloc.m_pPrev;
				}
			}
			for( int nPosition = 1; nPosition <= nMaxHeight; nPosition++ )
			{
				int nShiftBits = nPosition % nDivide;
				if( ( nAllocMap[nPosition / nDivide] & ( 1 << nShiftBits ) ) != 0 )
				{
					pAppoint.m_Appointment.nHeight = nPosition;
					break;
				}
			}
			
			// Zero means no free row was found, so a new row above all existing ones is opened.
			pAppoint.m_Appointment.nHeight = pAppoint.m_Appointment.nHeight > 0 ? pAppoint.m_Appointment.nHeight : nMaxHeight + 1;
			if( nOriginalHeight != pAppoint.m_Appointment.nHeight )
				pAppoint.m_Appointment.nMask |= AppointType.APPOINTMENT_MODIFY.ordinal();
			
			// Moving both this and pAppoint one step forward re-places each following entry
			// against all entries before it. The recursion stops at the tail.
			if( m_pNext != null )
				m_pNext.ArrangeHeight( pAppoint.m_pNext );
		}
	}
	
	/**
	 * Walks forward recursively; a null argument gives null.
	 */
	public Appointment AppointmentAlloc( Appointment pAppoint )
	{
		return pAppoint == null ? null : m_Appointment.nStartID >= pAppoint.m_Appointment.nStartID ? this : m_pNext != null ? m_pNext.AppointmentAlloc( pAppoint ) : this;
	}

	/**
	 * Unlinks this entry, joins its neighbours and replaces the mask with modify. With bFlow the
	 * row resets to 1 and the old predecessor re-places the old successor and all entries after
	 * it; nothing is re-placed when this entry was the head. The entry stays outside the list.
	 */
	public void AppointmentUpdate( boolean bFlow )
	{
        Appointment pPrev = m_pPrev;
        Appointment pNext = m_pNext;
        
        if( pPrev != null ) pPrev.m_pNext = pNext;
        if( pNext != null ) pNext.m_pPrev = pPrev;
        m_pPrev = null;
        m_pNext = null;
        m_Appointment.nMask = AppointType.APPOINTMENT_MODIFY.ordinal();
        
        if( bFlow )
        {
	        m_Appointment.nHeight = 1;
	        if(pPrev != null)
	        	pPrev.ArrangeHeight(pNext);
        }
	}
	
	/**
	 * Unlinks without re-placing rows. The old successor is only reset to row 1 and marked
	 * modified.
	 */
	public void AppointmentDelete()
	{
        Appointment pPrev = m_pPrev;
        Appointment pNext = m_pNext;
        if( pPrev != null ) pPrev.m_pNext = pNext;
        if( pNext != null ) pNext.m_pPrev = pPrev;
        m_pPrev = null;
        m_pNext = null;
        
        if( pNext != null )
        {
	        pNext.m_Appointment.nHeight = 1;
	        pNext.m_Appointment.nMask = AppointType.APPOINTMENT_MODIFY.ordinal();
		}
	}
	
	/**
	 * Returns the highest row among later entries that overlap this one and sit above it,
	 * following each such entry's own overlaps recursively. With none it returns nMaxHeight
	 * unchanged. E.g. this entry on row 1 ending day 5 and a later entry starting day 3 on row 2
	 * yield at least 2.
	 */
	public int AppointmentRelationMaxHeight( int nMaxHeight )
	{
		if( m_pNext != null )
		{
			Appointment pNext = m_pNext;
			while( pNext != null )
			{
		        if( m_Appointment.nEndID >= pNext.m_Appointment.nStartID && m_Appointment.nHeight < pNext.m_Appointment.nHeight )
		        {
			        nMaxHeight = pNext.AppointmentRelationMaxHeight( nMaxHeight );
			        nMaxHeight = Math.max( pNext.m_Appointment.nHeight, nMaxHeight );
		        }
		        pNext = pNext.m_pNext;
	        }
		}
        return nMaxHeight;
	}
	
	public void SetFrequency( int nFrequency, String szRule, Date dtExceptionStart, int drawable )
	{
		m_nFrequency = nFrequency;
		m_szRule = szRule;
		m_dtExceptionStart = dtExceptionStart;
		
		m_nRecurrenceIcon = drawable;
	}
	
	public void RepairDate( Date dtZero )
	{
	}
	
	public void setRecurrencyDrawable( int drawable )
	{
		m_nRecurrenceIcon = drawable;
	}
	
	/**
	 * Counts this entry and those after it; earlier entries are not counted.
	 */
	public int AppointmentCount()
	{
		int nCount = 0;
		Appointment pAppoint = this;
		while( pAppoint != null )
		{
			nCount++;
			pAppoint = pAppoint.m_pNext;
		}
        return nCount;
	}
	
	/**
	 * Only entries with owner type 0 can be dragged. The start and end are snapshotted so that
	 * EndDrop and GetMoveStartItem measure against them.
	 */
	public boolean BeginDrag( int nDragTargetID )
	{
		boolean bReturn = true;
		if( m_nOwnerType != 0 )
			bReturn = false;
		else
		{
			m_Appointment.nOriginalStartID = m_Appointment.nStartID;
			m_Appointment.nOriginalEndID = m_Appointment.nEndID;
			m_Appointment.nDragTargetID = nDragTargetID;
			m_bDrag = true;
		}
		return bReturn;
	}
	
	/**
	 * A negative target or a non-zero owner cancels the drag. Otherwise both days shift by the
	 * target distance: days 4-6 dragged from cell 10 to 12 become 6-8, and the entry is unlinked.
	 * Without a prior BeginDrag nothing moves, but true is still returned.
	 */
	public boolean EndDrop( int nDragTargetID )
	{
		boolean bReturn = true;
		if( m_nOwnerType != 0 || nDragTargetID < 0 )
		{
			m_bDrag = false;
			bReturn = false;
		}
		else
		{
			if( m_bDrag )
			{
				m_Appointment.nStartID = m_Appointment.nOriginalStartID + ( nDragTargetID - m_Appointment.nDragTargetID );
				m_Appointment.nEndID = m_Appointment.nOriginalEndID + ( nDragTargetID - m_Appointment.nDragTargetID );
				AppointmentUpdate( true );
			}
			m_bDrag = false;
		}
		return bReturn;
	}

	/**
	 * Draws the piece at index nChildSelected. An index at or past the child count creates a new
	 * piece; a smaller index reuses that child.
	 */
	public void DrawFullDay( Rect rect, int nDirectMask, boolean bMonth, int nChildSelected, boolean bWeekShow )
	{
		AppointRectangle pRect;

        int nRectLeft = rect.left;
        int nRectTop = rect.top;
        int nRectWidth = rect.width();
        int nRectHeight = rect.height() - 1;

        boolean bInsert = nChildSelected < getChildCount() ? false : true;
        if( bInsert )
        {
        	pRect = new AppointRectangle( mContext );
        	// Taps are reported as APPOINTDAY only when a bridge exists.
        	if( bridge != null )
        	{
	        	pRect.setClickable( true );
				pRect.setOnClickListener( new View.OnClickListener() {
					@Override
					public void onClick(View v)
					{
						bridge.selectAppointment( v, AppointmentBridge.APPOINTDAY );
					}
				});
        	}
			pRect.setTag( getTag() );
			pRect.Initialization( m_nBusyStatus, m_nFolderType );
			pRect.SetSubject( m_szSubject, m_nReminder, m_nPriority, m_nBusyStatus );
			if( IsRecurrence() )
				pRect.SetRecurrence( true, m_nRecurrenceIcon );
		}
        else
        	pRect = (AppointRectangle) getChildAt( nChildSelected );

        // Continuing pieces widen by 3 pixels toward the continued side. Zero-height pieces keep
        // their size.
        if( ( nDirectMask & AppointDirect.LEFT_CONTINUE.ordinal() ) != 0 && nRectHeight != 0 )
        {
            nRectLeft = rect.left - 3;
            nRectWidth = nRectWidth + 3;
        }
        if( ( nDirectMask & AppointDirect.RIGHT_CONTINUE.ordinal() ) != 0 && nRectHeight != 0 )
            nRectWidth = nRectWidth + 3;
        
        AbsoluteLayout.LayoutParams layout = new AbsoluteLayout.LayoutParams( nRectWidth, nRectHeight, nRectLeft, nRectTop );
        pRect.setLayoutParams( layout );
        
        if( bInsert )
		{
        	addView( pRect );
		}
        else
        {
        	int nVisibility = pRect.getVisibility();
        	// 0 equals View.VISIBLE, so a hidden reused piece is shown again.
        	if( nVisibility != 0 )
        		pRect.setVisibility( 0 );
        }
	}
	
	/**
	 * Days moved since the snapshot: a start of 6 from an original of 4 gives 2.
	 */
	public int GetMoveStartItem()
	{
		return m_Appointment.nStartID - m_Appointment.nOriginalStartID;
	}
	
	/**
	 * Span length in days, not a move: days 3 to 5 give 2.
	 */
	public int GetMoveEndItem()
	{
		return m_Appointment.nEndID - m_Appointment.nStartID;
	}
	
	public int GetDragSource()
	{
		return m_Appointment.nDragTargetID;
	}
	
	public int GetSyncType()
	{
		return m_nSyncType;
	}
	
	public int GetRepairPrivilege()
	{
		return m_nOwnerType;
	}
	
	/**
	 * True when another list entry with the same serial ID overlaps this one's days, searched
	 * forward then backward.
	 */
	public boolean MoveBoundaryExist()
	{
		boolean bMove = false;
        Appointment pNext = m_pNext;
        Appointment pPrev = m_pPrev;
        
        while( !bMove && pNext != null )
        {
            if( pNext.m_nSerialID == m_nSerialID && m_Appointment.nEndID >= pNext.m_Appointment.nStartID )
                bMove = true;
            pNext = pNext.m_pNext;
        }
        while( !bMove && pPrev != null )
        {
            if( pPrev.m_nSerialID == m_nSerialID && m_Appointment.nStartID <= pPrev.m_Appointment.nEndID )
                bMove = true;
            pPrev = pPrev.m_pPrev;
        }
	    return bMove;
	}
	
	/**
	 * Returns the stored flag; point is not consulted.
	 */
	public boolean IsSelected( Point point )
	{
		return m_bSelected;
	}
	
	public boolean IsMouseDown()
	{
		return m_bMouseDown;
	}
	
	/**
	 * True once the day range differs from the snapshot taken at AppointmentInitial or BeginDrag.
	 */
	public boolean IsUpdate()
	{
		return m_Appointment.nStartID != m_Appointment.nOriginalStartID || m_Appointment.nEndID != m_Appointment.nOriginalEndID;
	}
	
	/**
	 * True only when start and end are the same instant and that instant is local midnight,
	 * checked through the Date(year, month, day) constructor.
	 */
	public boolean GetAllDayCheck()
	{
		return m_dtStart.getTime() == m_dtEnd.getTime() && 
				( m_dtEnd.equals( new Date( m_dtEnd.getYear(), m_dtEnd.getMonth(), m_dtEnd.getDate() ) ) || 
						m_dtStart.equals( new Date( m_dtStart.getYear(), m_dtStart.getMonth(), m_dtStart.getDate() ) ) );
	}
	
	/**
	 * Frequency-style and memorial-style entries both count as recurring, which decides whether
	 * DrawFullDay shows the icon.
	 */
	public boolean IsRecurrence()
	{
		return m_nCalendarType == CalendarStyle.FREQUENCY_STYLE.ordinal() || m_nCalendarType == CalendarStyle.MEMORIAL_STYLE.ordinal();
	}
	
	public void SetSubject( String szSubject )
	{
		m_szSubject = szSubject;
	}
	
	public String GetSubject()
	{
		return m_szSubject;
	}
	
	public void SetBody( String szBody )
	{
		m_szBody = szBody;
	}
	
	public long GetSequence()
	{
		return m_nSerialID;
	}
	
	public void SetExceptionStart( Date dtException )
	{
		m_dtExceptionStart = dtException;
	}
	
	public Date GetExceptionStart()
	{
		return m_dtExceptionStart;
	}
	
	public int GetFrequency()
	{
		return m_nFrequency;
	}
	
	public String GetFrequencyRule()
	{
		return m_szRule;
	}
	
	public String GetBody()
	{
		return m_szBody;
	}
	
	public int GetChildPosition()
	{
		return m_nChildSelected;
	}
}
