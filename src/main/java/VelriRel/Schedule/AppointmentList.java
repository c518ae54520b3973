/*
 * Shows one day's appointments as a vertical stack of child views, and maps screen points and
 * selections onto that stack. SetInitial must run first on an empty list: it sizes the view,
 * computes how many rows fit and adds an AppointmentTitle as child 0 unless the type is
 * TITLE_NONE. After the title come m_nVirtualHeightCount placeholder TextViews, which
 * RedrawItemCtrl creates or removes, and then AppointmentBlocks kept in text order by
 * AppointmentMake. Every method that scans appointments therefore starts at m_nVirtualHeightCount
 * + AddVirtualHeight(). Each add, remove or redraw refreshes the title's "more" icon when the rows
 * no longer fit.
 */
package VelriRel.Schedule;

import VelteNia.DateUtil;
import VelteNia.Schedule.ScheduleRecord;

import VelriRel.Library.R;

import android.content.Context;
import android.graphics.Point;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.Date;

public class AppointmentList extends LinearLayout {
	
	public Date m_dt;
	
	/**
	 * Layout sizes in pixels, used to turn a y position into a row index; SetInitial overwrites
	 * both.
	 */
	protected double m_dHeaderHeight = 18;
	protected double m_dRowHeight = 18;	
	private int m_nFontSize = 13;
	/**
	 * Count of placeholder rows kept between the title and the appointment blocks;
	 * m_nPrviousHeight is the count RedrawItemCtrl last built, so the two can be compared to add
	 * or remove placeholders.
	 */
	public int m_nVirtualHeightCount = 0;
	public int m_nPrviousHeight = 0;
	
	protected ReportType m_nReportType = ReportType.DEFAULT_TITLE;
	protected double m_dTopProperty = 0;
	protected double m_dLeftProperty = 0;
	/**
	 * Child index chosen by GetInRect, or -1 when nothing is selected; 0 means the title.
	 */
	protected int m_nSelected = -1;	
	/**
	 * Rows that fit in the view, counting the title row.
	 */
	protected int m_nRows = 0;
	
	protected int topMargin = 0;
	protected int bottomMargin = 1;	
	protected int displayWidth = 0;
	protected int displayHeight = 0;
	/**
	 * Right margin passed to the title's "more" icon for every report type except MONTHDAY_TITLE,
	 * which uses the header height.
	 */
	final int titleWith = 48;
	
	protected int moredrawable=0;
	protected int recurrencedrawable=0;
	
	protected AppointmentBridge bridge; 
	
	public AppointmentList(Context context, AppointmentBridge  bridge) {
		super(context);
		this.bridge = bridge;
		setOrientation(LinearLayout.VERTICAL);
	}
	
	public void setRecurrencyDrawable(int drawable_id){
		this.recurrencedrawable = drawable_id;
	}
	
	public void setMoreDrawable(int drawable_id){
		this.moredrawable = drawable_id;
	}
	
	/**
	 * Ignores the parent's specs and forces the size and top margin stored by SetInitial, both
	 * into the layout params and into the measured dimension.
	 */
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec){ 
	    super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	    
	    LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) this.getLayoutParams();  
	    params.width = this.displayWidth;  
	    params.height = this.displayHeight;
	    params.setMargins(0,this.topMargin, 1, 1);
	    this.setLayoutParams(params);  

		this.setMeasuredDimension(this.displayWidth, this.displayHeight);  
    }  
	
	/**
	 * Resets selection and placeholder counts, stores geometry and date, and builds the title.
	 * Rows example: height 100, header 18, row 18 gives ceil(82 / 18) = 5, plus 1 for the title,
	 * so m_nRows = 6.
	 */
	public void SetInitial(Date dt, double dLeft, double dTop, double dWidth, double dHeight, double dHeaderHeight, double dRowHeight, ReportType nType, int topMargin)
	{
		m_nVirtualHeightCount = 0; 
		m_nPrviousHeight = 0;
		m_nSelected = -1;
		m_dt = DateUtil.GetDate(dt); 
		m_nReportType = nType;
		m_dTopProperty = dTop;
		m_dLeftProperty = dLeft;
		m_dHeaderHeight = dHeaderHeight;
		m_dRowHeight = dRowHeight;
		this.displayWidth = (int)dWidth;
		this.displayHeight = (int)dHeight;

		m_nRows = 1 + (int)Math.ceil((dHeight - m_dHeaderHeight) / m_dRowHeight);	
		this.topMargin = topMargin;

	    // The title is appended, so it ends up at index 0 only when the list has no children yet.
	    if(m_nReportType != ReportType.TITLE_NONE)
	    	TitleAllocation(0, 0);
	}
	
	/**
	 * Adds one block with a fixed subject starting now, passing DateUtil.MinValue as the exception
	 * date.
	 */
	public void SetRecordStart(){
		ScheduleRecord sr = new ScheduleRecord();
		sr.dtStart = new Date();
		sr.dtEnd = DateUtil.AddTicks(sr.dtStart, 10*60*60*1000);
		sr.bAllDay = false;
		sr.szSubject = "test";
		this.AppointmentMake(sr, DateUtil.MinValue);
	}
	
	public void SetRowHeight(double dHeight)
	{
		m_dRowHeight = dHeight;
	}
	
	public void SetFontSize(int nFontSize)
	{
		m_nFontSize = nFontSize;
	}
	
	/**
	 * Places the view at the new bounds, recomputes m_nRows the same way as SetInitial, refreshes
	 * the "more" icon and makes the first m_nRows children visible. That count includes the title
	 * and any placeholders.
	 */
	public void Rebuild(double dLeft, double dTop, double dWidth, double dHeight){
		m_dTopProperty = dTop;
		m_dLeftProperty = dLeft;
		this.layout((int)dLeft,(int)dTop, (int)(dLeft+dWidth), (int)(dTop+dHeight));
		m_nRows = 1 + (int)Math.ceil((dHeight - m_dHeaderHeight) / m_dRowHeight);
		int nCount = this.getChildCount();
		
		if(m_nReportType != ReportType.TITLE_NONE) {
			AppointmentTitle title = (AppointmentTitle)this.getChildAt(0); 
			title.SetMore(m_nRows <= this.getChildCount() || m_nRows <= m_nVirtualHeightCount, (m_nReportType == ReportType.MONTHDAY_TITLE) ? m_dHeaderHeight : titleWith,moredrawable);
		}
		
		// Children at index m_nRows or beyond keep whatever visibility they already have.
		for(int i=0; i<this.getChildCount() && i<m_nRows; i++){
			View v = this.getChildAt(i);
			if(v.getVisibility() != View.VISIBLE)
				v.setVisibility(View.VISIBLE);
		}		
		for(int i=this.getChildCount(); i>m_nRows; i--){
		}
	}
	
	public void Refresh()
	{		
		
	}
	
	/**
	 * Builds a block whose label is start time "HH:mm", a space and the subject. It inserts the
	 * block before the first existing block whose text sorts after that label, or appends it when
	 * none does. The record is kept as the block's tag, which the lookups by server ID read back.
	 * The method always returns true.
	 */
	public boolean AppointmentMake(ScheduleRecord al, Date dtException)
	{
		String szAppointment = String.format("%s %s", DateUtil.GetDateTimeLocaleString(al.dtStart, "HH:mm"), al.szSubject);			 
		int nPosition = GetSortAppointmentPosition(szAppointment);	 
		
		// Blocks are clickable only when a bridge exists; a click reports the block view with
		// index 0.
		AppointmentBlock block = new AppointmentBlock(getContext()); 
		if(this.bridge != null){
			block.setClickable(true);
			block.setOnClickListener(new OnClickListener(){
				@Override
				public void onClick(View v) {
					bridge.selectAppointment(v, 0);
				}
			});
		}
		block.setHeight((int) m_dRowHeight);
		block.Block.setTextSize(m_nFontSize);
		block.Block.setTextColor(getResources().getColor(R.color.textcolor));
		block.Block.setHeight((int) m_dRowHeight);
		block.SetSubject(szAppointment, al.nReminder, al.nSensitivity, al.nBusyStatus);
		block.setTag(al);
		if(al.IsRecurrence()){
			block.SetRecurrence(true,this.recurrencedrawable);
		}
		if(nPosition >= 0) {
			this.addView(block, nPosition);
		} 
		else {		
			this.addView(block);
		}
		int nCount = this.getChildCount();
		if(m_nReportType != ReportType.TITLE_NONE) {
			AppointmentTitle title = (AppointmentTitle)this.getChildAt(0); 
			// The icon shows once the children or the placeholders reach the row count, for
			// example 6 children with m_nRows 6.
			title.SetMore(m_nRows <= this.getChildCount() || m_nRows <= m_nVirtualHeightCount, (m_nReportType == ReportType.MONTHDAY_TITLE) ? m_dHeaderHeight : titleWith, moredrawable);
		}	
		return true;
	}
	
	/**
	 * When nIdx is positive, the record's start is moved to DateUtil.GetDate of the start plus
	 * nIdx days before adding. This changes the caller's record, and dtEnd is left as it was.
	 */
	public boolean AppointmentMake(ScheduleRecord al, Date dtException, int nIdx)
	{
		if(nIdx > 0){
			Date dt = DateUtil.GetDate(al.dtStart);
			al.dtStart = DateUtil.AddDays(dt, nIdx); 
		}
		return AppointmentMake(al, dtException);		
	}
	
	/**
	 * The comparison is a plain String.compareTo, so with zero-padded "HH:mm" prefixes the blocks
	 * order by start time, then by subject. "09:30 A" goes before "10:00 B", and -1 means append
	 * at the end.
	 */
	protected int GetSortAppointmentPosition(String szAppointment){
		int nPosition = -1;
		for(int i=m_nVirtualHeightCount + this.AddVirtualHeight(); i<this.getChildCount(); i++){
			AppointmentBlock block = (AppointmentBlock)this.getChildAt(i);
			if(szAppointment.compareTo(block.Block.getText().toString()) < 0) {
				nPosition = i;
				break;
			}
		}
		return nPosition;
	}
	
	/**
	 * Returns the child index of the first block whose record has this server ID, or -1 if none
	 * does.
	 */
	public int GetAppointmentPosition(String szServerID)
	{
		int nPosition = -1;
		for(int i=m_nVirtualHeightCount + this.AddVirtualHeight(); i<this.getChildCount(); i++){
			AppointmentBlock block = (AppointmentBlock)this.getChildAt(i);
			ScheduleRecord sr = (ScheduleRecord)block.getTag();
			if(sr.m_key.szServerID.compareTo(szServerID) == 0) {
				nPosition = i;
				break;
			}
		}
		return nPosition;		
	}
	
	/**
	 * Calls Show(true) on the first block with a matching server ID; returns whether one was
	 * found.
	 */
	public boolean RecoveryItem(String szServerID)
	{
		boolean bReturn = false;
		for(int i=m_nVirtualHeightCount + this.AddVirtualHeight(); i<this.getChildCount(); i++){
			AppointmentBlock block = (AppointmentBlock)this.getChildAt(i);
			ScheduleRecord sr = (ScheduleRecord)block.getTag();
			if(sr.m_key.szServerID.compareTo(szServerID) == 0) {
				block.Show(true);
				bReturn = true;
				break;
			}
		}
		return bReturn;	
	}
	
	/**
	 * Removes at most one block, then recomputes the "more" icon whether or not anything was
	 * removed.
	 */
	public boolean RemoveItem(String szServerID)
	{
		boolean bReturn = false;
		for(int i=m_nVirtualHeightCount + this.AddVirtualHeight(); i<this.getChildCount(); i++){
			AppointmentBlock block = (AppointmentBlock)this.getChildAt(i);
			ScheduleRecord sr = (ScheduleRecord)block.getTag();
			if(sr.m_key.szServerID.compareTo(szServerID) == 0) {
				this.removeViewAt(i);
				bReturn = true;
				break;
			}
		}		
		if(m_nReportType != ReportType.TITLE_NONE) {
			AppointmentTitle title = (AppointmentTitle)this.getChildAt(0); 
			title.SetMore(m_nRows <= this.getChildCount() || m_nRows <= m_nVirtualHeightCount, (m_nReportType == ReportType.MONTHDAY_TITLE) ? m_dHeaderHeight : titleWith,moredrawable);
		}	
		return bReturn;
	}
   
	/**
	 * Inserts a placeholder row at child index nCol; nRow is not read.
	 */
	private void Allocation(int nRow, int nCol)
	{
		TextView block = new TextView(getContext());
		block.setHeight((int) m_dRowHeight);
		this.addView(block, nCol);
	}
	
	private void TitleAllocation(int nRow, int nCol)
	{
		// The header height sets the title's height, and both report-type branches use a font size
		// of m_nFontSize + 3.
		AppointmentTitle title = new AppointmentTitle(getContext(), (int) m_dHeaderHeight, (m_nReportType == ReportType.MONTHDAY_TITLE) ? m_nFontSize+3 : m_nFontSize+3);
		if(this.bridge != null){
			title.setClickable(true);
			title.setOnClickListener(new OnClickListener(){
				@Override
				public void onClick(View v) {
					bridge.selectDate(m_dt);
				}
			});
		}
		
		title.SetDate(m_dt, m_nReportType, DayColor(), -1, -1);		
		this.addView(title);
	}
	
	/**
	 * Both this getter and GetAppointmentTitle cast child 0, so they assume a title exists (type
	 * is not TITLE_NONE).
	 */
	public AppointmentTitle getTitleAllocation(){
		return (AppointmentTitle)this.getChildAt(0);
	}
	
	private void BlockAllocation(int nRow, int nCol)
	{
		TextView block = new TextView(getContext());
		block.setHeight((int) m_dRowHeight);
		this.addView(block);		
	}

	/**
	 * Every branch of the weekday switch, including 0 and 6, resolves R.color.textcolor, so the
	 * result is the same for any day.
	 */
	public int DayColor()
	{			
		int nActiveForeground = 0;
		switch(m_dt.getDay()) {
		case 0: //sunday
			nActiveForeground = getResources().getColor(R.color.textcolor);
			break;
		case 6:
			nActiveForeground = getResources().getColor(R.color.textcolor);
			break;
		default:
			nActiveForeground = getResources().getColor(R.color.textcolor);
			break;
		}
		return nActiveForeground;
	}
		
	public AppointmentTitle GetAppointmentTitle()
	{
		return (AppointmentTitle)this.getChildAt(0);
	}
	
	/**
	 * For TITLE_NONE it always returns false. Otherwise it selects the remembered child when
	 * m_nSelected > 0 and returns false, or selects the title (index 0) and returns true.
	 */
	public boolean SetTitleBar(boolean bSelected)
	{
		boolean bReturn = false;
		if(m_nReportType == ReportType.TITLE_NONE) {
			for(int i=0; i<this.getChildCount(); i++){
			}
			return bReturn;
		}
		if(m_nSelected > 0) {
			SelectBlock(m_nSelected, bSelected);
		} else {
			SelectBlock(0, bSelected);
			bReturn = true;
		}		
		return bReturn;
	}
	
	/**
	 * Hit-tests a point in the parent's coordinates against this view's bounds. When the point is
	 * inside and bContinue is false, it finds the appointment row under it. A point outside, or a
	 * true bContinue, leaves nSelected at -1, which clears m_nSelected. It returns whether the
	 * point was inside; TITLE_NONE returns true at once without touching the selection.
	 */
	public boolean GetInRect(Point pt, boolean bContinue)
	{
		double X = this.getLeft();
		double Y = this.getTop();
		boolean bReturn = false;
		int nSelected = -1;
		if(X <= pt.x && X + this.getWidth() >= pt.x && Y <= pt.y && Y + this.getHeight() >= pt.y)
		{
			if(m_nReportType == ReportType.TITLE_NONE) return true;
			if(!bContinue) {
				
				for(int i=m_nVirtualHeightCount + this.AddVirtualHeight(); i<this.getChildCount(); i++){
					// Row i spans top + header + (i-1)*row up to one row further. With Y 0, header 18
					// and row 18, i = 2 covers 36..54.
					double nHeight = Y + (i - 1) * m_dRowHeight + m_dHeaderHeight;
					if((nHeight <= pt.y) && (nHeight + m_dRowHeight >= pt.y)) {
						nSelected = i;
						break;
					}
				}
			}
			bReturn = true;
		} 
		if(nSelected != m_nSelected) {
		    SelectBlock(nSelected, false);
			m_nSelected = nSelected;
		}
		return bReturn;
	}

	/**
	 * Returns the y offset of a row inside this view: m_dHeaderHeight + nSelected * m_dRowHeight.
	 * It falls back to row 0 (just the header height) when the point is outside or no row matches;
	 * with header 18, row 18 and nSelected 2 it returns 54.
	 */
	public double GetPointY(Point pt)
	{
		double X = this.getLeft();
		double Y = this.getTop();
		int nSelected = 0;
		
		if(X <= pt.x && X + this.getWidth() >= pt.x && Y <= pt.y && Y + this.getHeight() >= pt.y)
		{		
			if(m_nReportType == ReportType.TITLE_NONE) return 0;
			int nHeight = (int) Math.floor((this.getHeight() - m_dHeaderHeight) / m_dRowHeight);
			
			for(int i=0; i<nHeight; i++){
				double dHeight = Y + i * m_dRowHeight + m_dHeaderHeight;
				if((nHeight <= pt.y) && (dHeight + m_dRowHeight >= pt.y)) {
					nSelected = i;
					break;
				}
			}
		} 
		return m_dHeaderHeight + nSelected * m_dRowHeight ;
	}
	
	/**
	 * Returns a block only when the selection lies past the placeholders and within the children,
	 * otherwise null.
	 */
	public AppointmentBlock GetAppointmentBlock()
	{
		if((m_nSelected > m_nVirtualHeightCount) && (m_nSelected < this.getChildCount()))
		{
			return (AppointmentBlock)this.getChildAt(m_nSelected);
		}
		return null; 
	}
	
	/**
	 * Returns the first appointment block that is not VISIBLE, or null when all are visible or
	 * there are none.
	 */
	public AppointmentBlock GetHiddenAppointmentBlock()
	{
		for(int i=m_nVirtualHeightCount + this.AddVirtualHeight(); i<this.getChildCount(); i++){
			if(((AppointmentBlock)this.getChildAt(i)).getVisibility() != View.VISIBLE){
				return (AppointmentBlock)this.getChildAt(i);
			}
		}
		return null;
	}
	
	/**
	 * Number of title children ahead of the placeholders: 1 with a title, 0 for TITLE_NONE.
	 */
	public int AddVirtualHeight()
	{
		return (m_nReportType != ReportType.TITLE_NONE) ? 1 : 0;
	} 
	
	public boolean IsBlock()
	{
		return m_nSelected > m_nVirtualHeightCount;
	}
	
	/**
	 * Accepts index 0 (the title) or an index past the placeholders that is below the child count,
	 * and returns true for those. Only the title branch changes anything, through its text colors.
	 */
	private boolean SelectBlock(int nSelected, boolean bSelected)
	{
		boolean bReturn = false;		
		if(((nSelected == 0) || (nSelected > m_nVirtualHeightCount)) && (nSelected < this.getChildCount()))
		{
			if(nSelected == 0) {				
				AppointmentTitle title = (AppointmentTitle)this.getChildAt(0);
				title.SelectForground(bSelected);
			} else {
				AppointmentBlock block = (AppointmentBlock)this.getChildAt(nSelected);
			}
			//TODO SetBackground
			bReturn = true;
		}
		return bReturn;
	}
	
	public int GetVirtualHeight()
	{
		return m_nVirtualHeightCount; 
	}

	public int GetSelectedItem()
	{
		return m_nSelected; 
	}
		
	/**
	 * Only ever raises the placeholder count; SetItemVirtualReset can also lower it.
	 */
	public void SetItemVirtualHeight(int nHeight)
	{
		if(m_nVirtualHeightCount != nHeight) {
            m_nVirtualHeightCount = Math.max(m_nVirtualHeightCount, nHeight);
		}
	}

	public void SetItemVirtualReset(int nHeight)
	{
		if(m_nVirtualHeightCount != nHeight)
			m_nVirtualHeightCount = nHeight;
	}
	
	/**
	 * Builds or removes placeholders to match m_nVirtualHeightCount, then records it as
	 * m_nPrviousHeight, so the next call only applies later changes. With a title, going from 1 to
	 * 3 inserts at indices 2 and 3. Going from 3 to 1 removes indices 3 and 2, the last
	 * placeholders, since placeholders sit at 1..count.
	 */
	public void RedrawItemCtrl(boolean bRedraw)
	{
		if(bRedraw) {
			// RowsorColumns count + TitleLocation + VirtualcColumn;
			int nHeight = (m_nReportType == ReportType.TITLE_NONE) ? 0 : 1;
			for(int i=m_nPrviousHeight; i<m_nVirtualHeightCount; i++){
				Allocation(0, i + nHeight);
			}   
			// Without a title the placeholders sit at 0..count-1, so removal is shifted down by
			// one.
			nHeight = (m_nReportType == ReportType.TITLE_NONE) ? 1 : 0;
			for(int i=m_nPrviousHeight; i>m_nVirtualHeightCount; i--){
				removeViewAt(i - nHeight);
			}
		}
		
		m_nPrviousHeight = m_nVirtualHeightCount;
		if(m_nReportType != ReportType.TITLE_NONE)
		{
			AppointmentTitle title = (AppointmentTitle)this.getChildAt(0);
			title.SetMore(m_nRows <= this.getChildCount() || m_nRows <= m_nVirtualHeightCount, (m_nReportType == ReportType.MONTHDAY_TITLE) ? m_dHeaderHeight : titleWith, moredrawable);
		}
	}
	
}
