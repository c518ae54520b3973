/*
 * Expands one ScheduleRecord's recurrence rule into concrete FrequencyPeriod occurrences that
 * overlap the window given to the constructor, and appends them to the public m_frequencyArray.
 * The three Make methods share one shape: clip the range to the record and the window, align to
 * the rule's interval with GetPeriod, then walk candidate days. Each candidate day comes from
 * GetMonthDay or from day offsets. GetExceptionPeriod replaces a candidate with a matching
 * exception, and a final overlap test decides whether it is added. MonthFrequencyMake and
 * WeekFrequencyMake cover every matching occurrence in the window, except that the weekly rule in
 * WeekFrequencyMake covers one week, while DayFrequencyMake yields at most one occurrence, or one
 * week for weekly rules. Periods accumulate across calls until Clear empties the lists.
 */
package VelriRel.Schedule;

import VelteNia.DateUtil;
import VelteNia.Schedule.DayOfWeek;
import VelteNia.Schedule.FrequencyPeriod;
import VelteNia.Schedule.Recurrence;
import VelteNia.Schedule.RecurrenceType;
import VelteNia.Schedule.ScheduleException;
import VelteNia.Schedule.ScheduleRecord;

import java.util.ArrayList;
import java.util.Date;

/**
 * Holds a fixed search window and two growing lists, so one instance can collect occurrences for
 * several records before Clear is called.
 */
public class FrequencySchedule {

	/**
	 * Each Make call appends here and none removes entries, so a returned count includes periods
	 * from earlier calls on the same instance.
	 */
	public ArrayList<FrequencyPeriod> m_frequencyArray = new ArrayList<FrequencyPeriod>();
	/**
	 * Only its size is read, by ExceptionFrequency, and Clear empties it; the per-occurrence
	 * exception lookup uses the record's own exceptionArray instead.
	 */
	public ArrayList<FrequencyPeriod> exceptionArray = new ArrayList<FrequencyPeriod>();

	/**
	 * Index i is added as a day offset from a Sunday-based week start, so the order must stay
	 * Sunday to Saturday to match Date.getDay values 0 to 6.
	 */
	private int[] m_WeekArray ={DayOfWeek.SUNDAY,DayOfWeek.MONDAY,DayOfWeek.TUESDAY,DayOfWeek.WEDNESDAY,DayOfWeek.THURSDAY,DayOfWeek.FRIDAY,DayOfWeek.SATURDAY};
    /**
     * Window start; every Make method dereferences it, so it must not be null, and occurrences
     * ending before it are dropped.
     */
    private Date m_dtStart;
    /**
     * Window end; candidate days at or after it are rejected, and GetMonthDay returns it as a
     * value that this test rejects.
     */
    private Date m_dtEnd;

    /**
     * Stores the window as given; the dates are later compared with getTime, so both must be set
     * before any Make call.
     */
    public FrequencySchedule(Date dtStart,Date dtEnd) {
    	m_dtStart =dtStart;
    	m_dtEnd =dtEnd;
    }

    /**
     * Returns the total size of m_frequencyArray, 0 when an early stop is taken, or -1 for a
     * weekly or daily rule whose nInterval is zero or negative.
     */
    public int MonthFrequencyMake(ScheduleRecord _record) {
		Date fdate =_record.dtStart;
		Date cdate =m_dtStart;
        Date edate =m_dtEnd;
        // Its getTime() value is used as the length added to each occurrence start to get that
        // occurrence's end.
        Date dtDuration =DateUtil.GetDuration(_record.dtStart, _record.dtEnd);
        Date dStart;
        Date dEnd;
        // dStart is the date of whichever comes later, the record start or the window start, so
        // generation never starts before either.
        if(_record.dtStart.getTime() > m_dtStart.getTime()) {
            dStart = DateUtil.GetDate(_record.dtStart);
        }else {
            dStart = DateUtil.GetDate(m_dtStart);
    	}
    	// dEnd is the date of whichever comes first, the recurrence's dtUntil or the window end.
    	if (_record.mRecurrence.dtUntil.getTime() < m_dtEnd.getTime()) {
    		dEnd = DateUtil.GetDate(_record.mRecurrence.dtUntil);
    	}else {
    		dEnd = DateUtil.GetDate(m_dtEnd);
    	}

    	// Yearly rules: the GetPeriod result is not kept here, and the year loop below does its
    	// own interval test.
    	if(_record.mRecurrence.nType == RecurrenceType._YEARLY.ordinal()				// 연간
    			|| _record.mRecurrence.nType == RecurrenceType._YEARLYDAY.ordinal()) {
    		GetPeriod(_record.mRecurrence.nType,_record.mRecurrence.nInterval,DateUtil.GetDate(_record.dtStart),dStart);
    		// ExceptionFrequency returns a list size, which cannot be negative, so this check
    		// passes for any input.
    		if(ExceptionFrequency(_record.m_key.szServerID, m_dtStart, m_dtEnd)<0)
    			return -1;
    		// ExceptionCheck returns 0 for any input, so the year loop always runs.
    		if(ExceptionCheck(m_dtStart, m_dtEnd, true)!=0)
    			return 0;
    		cdate =dStart;
    		edate =dEnd;
			// Walks getYear values, years since 1900, from the clipped start year through the
			// clipped end year inclusive.
			for(int nYear = cdate.getYear();nYear<=edate.getYear();nYear++) {
				// With an interval above 1, only years a whole number of intervals after the
				// record's first year qualify. Example: a first year of 2020 with interval 2 over
				// 2021 to 2024 keeps 2022 and 2024.
				if (_record.mRecurrence.nInterval<=1 || (nYear - fdate.getYear()) % _record.mRecurrence.nInterval == 0) {
					// Month 0 is passed because both yearly types replace it with nMonthOfYear
					// inside GetMonthDay.
					Date dtGet =GetMonthDay(nYear,0,_record.mRecurrence);
	                // Keeps a day that starts on or after the record's start date or runs past it,
	                // starts no later than dtUntil, starts in the window or runs into it, and
	                // starts before the window end.
	                if (((dtGet.getTime() >= DateUtil.GetDate(_record.dtStart).getTime()) ||
	                		(DateUtil.AddTicks(dtGet, dtDuration.getTime()).getTime() > DateUtil.GetDate(_record.dtStart).getTime()))//현재 검사대상의 종료시간이 movement 시작시간보다 클경우만 검사대상 추가
	                		&& ((dtGet.compareTo(_record.mRecurrence.dtUntil) <= 0))//검사대상의 시작시간이 반복이 끝나는 시점보다 작거나 같은 것만 검사대상에 추가
	                		&& ((dtGet.compareTo(m_dtStart) >= 0) || (DateUtil.AddTicks(dtGet, dtDuration.getTime()).getTime() > m_dtStart.getTime()))
	                		&& (dtGet.getTime() < m_dtEnd.getTime()))
	                {
	                	// The lookup key is the candidate day plus the time of day of the record
	                	// start, which is the same value a new period gets as dtStart.
	                	FrequencyPeriod period = GetExceptionPeriod(_record.exceptionArray,DateUtil.AddTicks(dtGet, DateUtil.TimeOfDay(_record.dtStart)));
	                    if (period==null)//예외가 없는 Range 일 경우 신규로 만든다
	                    {
	                    	period = new FrequencyPeriod();
	                        period.dtStart = DateUtil.AddTicks(dtGet,DateUtil.TimeOfDay(_record.dtStart));	// 일시 생성(전달값의 day + movement의 time)임
	                        period.dtEnd = DateUtil.AddTicks(period.dtStart,dtDuration.getTime());
	                        // A generated period carries its own start as dtExceptionStart, so
	                        // generated periods and exception-backed ones both record the slot
	                        // time they belong to.
	                        period.dtExceptionStart = period.dtStart;
	                    }
	                    // 반복 종료 전이고 검색 범위와 겹치며 시작일 이후인 경우만 추가
	                    if ( (period.dtStart.compareTo(_record.mRecurrence.dtUntil)<=0 )&&
	                    	 (m_dtStart.compareTo(period.dtEnd)<=0) &&
	                    	 (period.dtStart.compareTo(m_dtEnd)<= 0) &&
	                         (DateUtil.GetDate(_record.dtStart).compareTo(period.dtStart)<=0))
	                    {
	                        // The second test runs on the possibly replaced period, so an
	                        // exception whose times fall after dtUntil, outside the window, or
	                        // before the record's start date is left out.
	                        m_frequencyArray.add(period);
	                    }
	                }
				}
			}
    	}else
    	if(_record.mRecurrence.nType == RecurrenceType._MONTHLY.ordinal() 			// 월간
    			|| _record.mRecurrence.nType == RecurrenceType._MONTHLYDAY.ordinal()) {
    		// Counts months from the window start's month, 0-based, not from dStart; the window
    		// test below removes months before the record start.
    		int nMonth =cdate.getMonth();
    		int eMonth;
            // eMonth is the window-end month counted from January of the window-start year.
            // Example: November 2023 (10) to February 2024 (1) gives 1 + 12 * 1 = 13, so the loop
            // visits 10, 11, 12 and 13.
            if(nMonth <= edate.getMonth()) {
            	eMonth = edate.getMonth() + (edate.getYear() - cdate.getYear()) * 12;
            }else {
            	eMonth = edate.getMonth() + 12 * Math.max(1, edate.getYear() - cdate.getYear());	// 연도를 넘어가는 범위
            }
    		// Here the period is the interval block holding dStart, and its dtEnd is replaced
    		// below when the range spans more than one month.
    		FrequencyPeriod period = GetPeriod(_record.mRecurrence.nType,_record.mRecurrence.nInterval,DateUtil.GetDate(_record.dtStart),dStart);
            if (nMonth < eMonth)
            {
                int year =cdate.getYear();
                // Trace: eMonth 13 gives yearValue year + 1 and monthValue 1, and eMonth 12 gives
                // year + 0 and monthValue 12.
                int yearValue = year + eMonth/13;
                int monthValue = eMonth % 12 == 0 ? 12 : eMonth % 12;

                Date dt1 = new Date(yearValue, monthValue, 1);
                period.dtEnd = dt1;
            }
    		if(ExceptionFrequency(_record.m_key.szServerID, m_dtStart, m_dtEnd)<0)
    			return -1;
    		if(ExceptionCheck(m_dtStart, m_dtEnd, true)!=0)
    			return 0;
    		// Both ends are inclusive, so the end month is visited as well.
    		while(nMonth <= eMonth) {
                // The interval is measured in months from the record's first month. Example: a
                // first month of January 2023 with interval 3 over 2023 keeps offsets 0, 3, 6 and
                // 9, which are January, April, July and October.
                if ((_record.mRecurrence.nInterval<=1) || (((cdate.getYear() - fdate.getYear()) * 12 + nMonth - fdate.getMonth()) % _record.mRecurrence.nInterval == 0))
                {
                	int year =cdate.getYear();
                	// nMonth / 12 carries whole years, and nMonth % 12 + 1 makes the 1-based month
                	// GetMonthDay expects. Example: offset 13 gives the next year, month 2.
                	Date dtGet =GetMonthDay(year + nMonth/12,nMonth % 12 + 1,_record.mRecurrence);
                    // Unlike the yearly test, the dtUntil term sits inside the second alternative,
                    // so it applies only when the day starts before the record's start date; the
                    // later test still checks dtUntil for every period.
                    if (((dtGet.getTime() >= DateUtil.GetDate(_record.dtStart).getTime()) ||
                    		((DateUtil.AddTicks(dtGet, dtDuration.getTime()).getTime() > DateUtil.GetDate(_record.dtStart).getTime())//현재 검사대상의 종료시간이 _record 시작시간보다 클경우만 검사대상 추가
                    		&& (dtGet.getTime() <= _record.mRecurrence.dtUntil.getTime())))
                            && ((dtGet.getTime() >= m_dtStart.getTime()) || (DateUtil.AddTicks(dtGet, dtDuration.getTime()).getTime() > m_dtStart.getTime()))
	                		&& (dtGet.getTime() < m_dtEnd.getTime()))
	                {
	                	// Same exception substitution as the yearly branch, keyed on the day plus
	                	// the record start's time of day.
	                	FrequencyPeriod period1 = GetExceptionPeriod(_record.exceptionArray,DateUtil.AddTicks(dtGet, DateUtil.TimeOfDay(_record.dtStart)));
	                    if (period1==null)
	                    {
	                    	period1 = new FrequencyPeriod();
	                        period1.dtStart = DateUtil.AddTicks(dtGet,DateUtil.TimeOfDay(_record.dtStart)) ;	// 일시 생성(전달값의 day + 선택 movement의 time)임
	                        period1.dtEnd = DateUtil.AddTicks(period1.dtStart,dtDuration.getTime());
	                        period1.dtExceptionStart = period1.dtStart;
	                    }
	                    if (( (period1.dtStart.getTime()<=_record.mRecurrence.dtUntil.getTime()) )&&
	                       ( (m_dtStart.getTime()<=period1.dtEnd.getTime() )&&
	                       	 (period1.dtStart.getTime() <= m_dtEnd.getTime()))&& 
	                       (DateUtil.GetDate(_record.dtStart).getTime() <= period1.dtStart.getTime()))
	                    {
	                        // Added only if the final period starts by dtUntil, overlaps the
	                        // window, and starts on or after the record's start date.
	                        m_frequencyArray.add(period1);
	                    }
	                }
                }
            	nMonth++;
            }
    	}else
    	if(_record.mRecurrence.nType == RecurrenceType._WEEKLY.ordinal()) {				// 주간
    		// Rejects a zero or negative interval, which would otherwise serve as the block width
    		// and loop step.
    		if (_record.mRecurrence.nInterval <= 0)
                return -1;
    		// The block holding dStart gives the first week to lay out, and the block holding dEnd
    		// gives the end bound. Example: a first Sunday of January 1 with interval 2 and dStart
    		// on January 18 gives a block starting January 15.
    		FrequencyPeriod period = GetPeriod(_record.mRecurrence.nType, _record.mRecurrence.nInterval, DateUtil.GetDate(_record.dtStart), dStart);
            Date dt1 = GetPeriod(_record.mRecurrence.nType, _record.mRecurrence.nInterval, DateUtil.GetDate(_record.dtStart), dEnd).dtEnd;
            period.dtEnd = dt1;
            if (ExceptionFrequency(_record.m_key.szServerID, m_dtStart, m_dtEnd) < 0)
                return -1;
            // The result is ignored here, unlike the yearly and monthly branches.
            ExceptionCheck(m_dtStart, m_dtEnd, true);
            dStart =DateUtil.GetDate(period.dtStart);
        	dEnd =DateUtil.GetDate(period.dtEnd);
        	// Each pass lays out the first week of one interval block, starting on its Sunday.
        	while((dStart.getTime() < dEnd.getTime()))
        	{
        		for(int i=0;i<m_WeekArray.length;i++) {
                    // Each bit set in nDayOfWeek that matches the i-th weekday constant yields an
                    // occurrence i days after the block's Sunday.
                    if ((_record.mRecurrence.nDayOfWeek & m_WeekArray[i]) != 0)
                    {
                    	// Candidate start = block Sunday + i days + the record start's time of
                    	// day.
                    	period = GetExceptionPeriod(_record.exceptionArray, DateUtil.AddTicks(DateUtil.AddDays(dStart, i),DateUtil.TimeOfDay(_record.dtStart)));	// day 리스트의 날자에 시간 더함
                        if (period==null)
                        {
                        	period = new FrequencyPeriod();
                            period.dtStart = DateUtil.AddTicks(DateUtil.AddDays(dStart, i),DateUtil.TimeOfDay(_record.dtStart));	// 일시 생성(전달값의 day + movement의 time)임
                            period.dtEnd = DateUtil.AddTicks(period.dtStart,dtDuration.getTime());
                            period.dtExceptionStart = period.dtStart;
                        }
                        if ( (period.dtStart.compareTo(_record.mRecurrence.dtUntil)<=0) &&
                        	 (m_dtStart.compareTo(period.dtEnd)<=0) &&
                        	 (period.dtStart.compareTo(m_dtEnd)<= 0) &&
                             (DateUtil.GetDate(_record.dtStart).compareTo(period.dtStart)<=0))
                        {
                            m_frequencyArray.add(period);              
                        }
                    }
        		}
    			// Steps a whole block of nInterval weeks, so the other weeks of a block produce
    			// nothing.
    			dStart = DateUtil.AddDays(dStart, (_record.mRecurrence.nInterval * 7));
        	}
    	}else
    	if(_record.mRecurrence.nType == RecurrenceType._DAILY.ordinal()) {				// 매일
    		// Same guard as the weekly branch; a step of zero would never advance the loop below.
    		if (_record.mRecurrence.nInterval <= 0)
    			return -1;
        	// The start aligns to the record's first day in steps of nInterval. Example: a first
        	// day of January 1, interval 3 and dStart January 8 give 7 / 3 = 2, so the block runs
        	// January 7 to January 10.
        	FrequencyPeriod period = GetPeriod(_record.mRecurrence.nType, _record.mRecurrence.nInterval, DateUtil.GetDate(_record.dtStart), dStart);
            // Its dtEnd, the end of the block holding dEnd, bounds the loop.
            Date dt1 = GetPeriod(_record.mRecurrence.nType, _record.mRecurrence.nInterval, DateUtil.GetDate(_record.dtStart), dEnd).dtEnd;
            period.dtEnd = dt1;
            if (ExceptionFrequency(_record.m_key.szServerID, m_dtStart, m_dtEnd) < 0)
                 return -1;
            dStart =DateUtil.GetDate(period.dtStart);
        	dEnd =DateUtil.GetDate(period.dtEnd);
        	while((dStart.getTime() < dEnd.getTime()))
        	{
        		// The span checked is one interval from dStart; ExceptionCheck returns 0, so every
        		// step goes on to build a period.
        		if (ExceptionCheck(dStart, DateUtil.AddDays(dStart, _record.mRecurrence.nInterval), true) == 0)
        		{
    				// An exception stored for this exact day and time replaces the generated
    				// occurrence.
    				period = GetExceptionPeriod(_record.exceptionArray, DateUtil.AddTicks(dStart,DateUtil.TimeOfDay(_record.dtStart)));
    				if (period==null)
    				{
                        period = new FrequencyPeriod();
                        period.dtStart = DateUtil.AddTicks(dStart,DateUtil.TimeOfDay(_record.dtStart));	// 일시 생성(전달값의 day + movement의 time)임
                        period.dtEnd = DateUtil.AddTicks(period.dtStart,dtDuration.getTime());
                        period.dtExceptionStart = period.dtStart;
    				}
                    if ( (period.dtStart.compareTo(_record.mRecurrence.dtUntil)<=0) &&
                    	 (m_dtStart.compareTo(period.dtEnd)<=0) &&
                    	 (period.dtStart.compareTo(m_dtEnd)<= 0) &&
                         (DateUtil.GetDate(_record.dtStart).compareTo(period.dtStart)<=0))
                    {
                    	m_frequencyArray.add(period);
                    }
        		}
    			// Advances by nInterval days, staying aligned to the record's first day.
    			dStart = DateUtil.AddDays(dStart, _record.mRecurrence.nInterval);
        	}
    	}
        // The count includes everything appended by earlier calls since the last Clear.
        return m_frequencyArray.size();
    }

    
    /**
     * Same flow and return codes as MonthFrequencyMake, but its weekly rule lays out one week
     * instead of looping over blocks.
     */
    public  int WeekFrequencyMake(ScheduleRecord _record) {
		Date fdate =_record.dtStart;
		Date cdate =m_dtStart;
        Date edate =m_dtEnd;
        Date dtDuration =DateUtil.GetDuration(_record.dtStart, _record.dtEnd);
        Date dStart;
        Date dEnd;
        // Later of the record start and the window start, as a date.
        if(_record.dtStart.getTime() > m_dtStart.getTime()) {
        	dStart =DateUtil.GetDate(_record.dtStart);
        }else {
            dStart = DateUtil.GetDate(m_dtStart);
        }
        // Earlier of dtUntil and the window end, as a date.
        if (_record.mRecurrence.dtUntil.getTime() < m_dtEnd.getTime()) {
        	dEnd = DateUtil.GetDate(_record.mRecurrence.dtUntil);
        }else {
       		dEnd = DateUtil.GetDate(m_dtEnd);
        }

    	if(_record.mRecurrence.nType == RecurrenceType._YEARLY.ordinal()				// 연간
    			|| _record.mRecurrence.nType == RecurrenceType._YEARLYDAY.ordinal()) {
    		// The aligned block is computed and not kept; the year loop below applies the interval
    		// itself.
    		GetPeriod(_record.mRecurrence.nType,_record.mRecurrence.nInterval,DateUtil.GetDate(_record.dtStart),dStart);
    		if(ExceptionFrequency(_record.m_key.szServerID, m_dtStart, m_dtEnd)<0)
    			return -1;
    		if(ExceptionCheck(m_dtStart, m_dtEnd, true)!=0)
    			return 0;
    		cdate =dStart;
    		edate =dEnd;
			// One candidate per qualifying year from the clipped start year to the clipped end
			// year.
			for(int nYear = cdate.getYear();nYear<=edate.getYear();nYear++) {
				if (_record.mRecurrence.nInterval<=1 || (nYear - fdate.getYear()) % _record.mRecurrence.nInterval == 0) {
					Date dtGet =GetMonthDay(nYear,0,_record.mRecurrence);
	                // Here dtUntil limits only days that start before the record's start date; the
	                // final test at the add step still rejects starts after dtUntil.
	                if (((dtGet.getTime() >= DateUtil.GetDate(_record.dtStart).getTime()) ||
	                		((DateUtil.AddTicks(dtGet, dtDuration.getTime()).getTime() > DateUtil.GetDate(_record.dtStart).getTime())
	                		&& (dtGet.getTime() <= _record.mRecurrence.dtUntil.getTime())))//검사대상의 시작시간이 반복이 끝나는 시점보다 작거나 같은 것만 검사대상에 추가
	                		&& ((dtGet.getTime() >= m_dtStart.getTime()) || (DateUtil.AddTicks(dtGet, dtDuration.getTime()).getTime() > m_dtStart.getTime()))
	                		&& (dtGet.getTime() < m_dtEnd.getTime()))
	                {
	                	// An exception whose dtExceptionStart equals this slot exactly replaces
	                	// the generated period.
	                	FrequencyPeriod period = GetExceptionPeriod(_record.exceptionArray,DateUtil.AddTicks(dtGet, DateUtil.TimeOfDay(_record.dtStart)));
	                    if (period==null)//예외가 없는 Range 일 경우 신규로 만든다
	                    {
	                    	period = new FrequencyPeriod();
	                        period.dtStart = DateUtil.AddTicks(dtGet,DateUtil.TimeOfDay(_record.dtStart));
	                        period.dtEnd = DateUtil.AddTicks(period.dtStart,dtDuration.getTime());
	                        period.dtExceptionStart = period.dtStart;	// 신규 생성시
	                    }
	                    // 반복 종료 전이고 검색 범위와 겹치며 시작일 이후인 경우만 추가
	                    if ( (period.dtStart.compareTo(_record.mRecurrence.dtUntil)<=0 )&&
	                    	 (m_dtStart.compareTo(period.dtEnd)<=0) &&
	                    	 (period.dtStart.compareTo(m_dtEnd)<= 0) &&
	                         (DateUtil.GetDate(_record.dtStart).compareTo(period.dtStart)<=0))
	                    {
	                        // Added only when the final period starts by dtUntil, overlaps the
	                        // window, and is not before the record's start date.
	                        m_frequencyArray.add(period);                    
	                    }
	                }
				}
			}
    	}else
    	if(_record.mRecurrence.nType == RecurrenceType._MONTHLY.ordinal() 			// 월간
    			|| _record.mRecurrence.nType == RecurrenceType._MONTHLYDAY.ordinal()) {
    		// Month offsets start from the window start's 0-based month.
    		int nMonth =cdate.getMonth();
    		int eMonth;
            // Same end-month offset as MonthFrequencyMake. Example: March (2) to June (5) in one
            // year gives eMonth 5.
            if(nMonth <= edate.getMonth()) {
            	eMonth = edate.getMonth() + (edate.getYear() - cdate.getYear()) * 12;
            }else {
            	eMonth = edate.getMonth() + 12 * Math.max(1, edate.getYear() - cdate.getYear());	// 연도를 넘어가는 범위
            }
    		FrequencyPeriod period = GetPeriod(_record.mRecurrence.nType,_record.mRecurrence.nInterval,DateUtil.GetDate(_record.dtStart),dStart);
            if (nMonth < eMonth)
            {
                int year =cdate.getYear();
                int yearValue = year + eMonth/13;
                int monthValue = eMonth % 12 == 0 ? 12 : eMonth % 12;

                Date dt1 = new Date(yearValue, monthValue, 1);
                period.dtEnd = dt1;
            }
            if(ExceptionFrequency(_record.m_key.szServerID, m_dtStart, m_dtEnd)<0)
                return -1;
            if(ExceptionCheck(m_dtStart, m_dtEnd, true)!=0)
                return 0;
    		// Inclusive walk over month offsets; each one becomes one candidate day.
    		while(nMonth <= eMonth) {
                // The month distance from the record's first month must be a multiple of nInterval
                // when the interval exceeds 1.
                if ((_record.mRecurrence.nInterval<=1) || (((cdate.getYear() - fdate.getYear()) * 12 + nMonth - fdate.getMonth()) % _record.mRecurrence.nInterval == 0))
                {
                	int year =cdate.getYear();
                	// Converts the offset into a year carry and a 1-based month for GetMonthDay.
                	Date dtGet =GetMonthDay(year + nMonth/12,nMonth % 12 + 1,_record.mRecurrence);
                    if (((dtGet.getTime() >= DateUtil.GetDate(_record.dtStart).getTime()) ||
                    		((DateUtil.AddTicks(dtGet, dtDuration.getTime()).getTime() > DateUtil.GetDate(_record.dtStart).getTime())
                    		&& (dtGet.getTime() <= _record.mRecurrence.dtUntil.getTime())))//검사대상의 시작시간이 반복이 끝나는 시점보다 작거나 같은 것만 검사대상에 추가
                            && ((dtGet.getTime() >= m_dtStart.getTime()) || (DateUtil.AddTicks(dtGet, dtDuration.getTime()).getTime() > m_dtStart.getTime()))
	                		&& (dtGet.getTime() < m_dtEnd.getTime()))
	                {
	                	// The exception lookup uses the same day-plus-time key as in the other
	                	// branches.
	                	FrequencyPeriod period1 = GetExceptionPeriod(_record.exceptionArray,DateUtil.AddTicks(dtGet, DateUtil.TimeOfDay(_record.dtStart)));
	                    if (period1==null)
	                    {
	                    	period1 = new FrequencyPeriod();
	                        period1.dtStart = DateUtil.AddTicks(dtGet,DateUtil.TimeOfDay(_record.dtStart)) ;	// 일시 생성(전달값의 day + 선택 movement의 time)임
	                        period1.dtEnd = DateUtil.AddTicks(period1.dtStart,dtDuration.getTime());
	                        period1.dtExceptionStart = period1.dtStart;
	                    }
	                    if (( (period1.dtStart.getTime()<=_record.mRecurrence.dtUntil.getTime()) )&&
	                       ( (m_dtStart.getTime()<=period1.dtEnd.getTime() )&&
		                       	 (period1.dtStart.getTime() <= m_dtEnd.getTime()))&& 
	                       (DateUtil.GetDate(_record.dtStart).getTime() <= period1.dtStart.getTime()))
	                    {
	                        // The four-part test matches the one in MonthFrequencyMake's monthly
	                        // branch.
	                        m_frequencyArray.add(period1);
	                    }
	                }
                }
            	nMonth++;
            }
    	}else
    	if(_record.mRecurrence.nType == RecurrenceType._WEEKLY.ordinal()) {				// 주간
    		// A zero or negative interval returns -1 before any period is built.
    		if (_record.mRecurrence.nInterval <= 0)
                return -1;
    		// The block holding dStart supplies the Sunday from which the single week is laid out.
    		FrequencyPeriod period = GetPeriod(_record.mRecurrence.nType, _record.mRecurrence.nInterval, DateUtil.GetDate(_record.dtStart), dStart);
            Date dt1 = GetPeriod(_record.mRecurrence.nType, _record.mRecurrence.nInterval, DateUtil.GetDate(_record.dtStart), dEnd).dtEnd;
            period.dtEnd = dt1;
            if (ExceptionFrequency(_record.m_key.szServerID, m_dtStart, m_dtEnd) < 0)
                return -1;
            // The return value is not used, so this branch goes on regardless.
            ExceptionCheck(m_dtStart, m_dtEnd, true);
            dStart =DateUtil.GetDate(period.dtStart);
        	dEnd =DateUtil.GetDate(period.dtEnd);
        	// Walks the seven weekdays of that one week only; occurrences in later weeks of the
        	// window are not generated by this method.
        	for(int i=0;i<m_WeekArray.length;i++) {
                if ((_record.mRecurrence.nDayOfWeek & m_WeekArray[i]) != 0)
                {
                	// Candidate = block Sunday + i days + the record start's time of day, matched
                	// against the record's exceptions.
                	period = GetExceptionPeriod(_record.exceptionArray, DateUtil.AddTicks(DateUtil.AddDays(dStart, i),DateUtil.TimeOfDay(_record.dtStart)));	// day 리스트의 날자에 시간 더함
                    if (period==null)
                    {
                    	period = new FrequencyPeriod();
                        period.dtStart = DateUtil.AddTicks(DateUtil.AddDays(dStart, i),DateUtil.TimeOfDay(_record.dtStart));	// 일시 생성(전달값의 day + movement의 time)임
                        period.dtEnd = DateUtil.AddTicks(period.dtStart,dtDuration.getTime());
                        period.dtExceptionStart = period.dtStart;	// 신규 생성시
                    }
                    // Drops days before the record's start date, days after dtUntil, and days
                    // outside the window.
                    if ( (period.dtStart.getTime()<=_record.mRecurrence.dtUntil.getTime()) &&
                    	 	(m_dtStart.getTime()<=period.dtEnd.getTime() )&&
	                       	(period.dtStart.getTime() <= m_dtEnd.getTime())&& 
                           (DateUtil.GetDate(_record.dtStart).getTime() <= period.dtStart.getTime()))
                    {
                        m_frequencyArray.add(period);
                    }
                }
        	}
    	}else
    	if(_record.mRecurrence.nType == RecurrenceType._DAILY.ordinal()) {				// 매일
    		// A step of zero or less returns -1 before the loop.
    		if (_record.mRecurrence.nInterval <= 0)
    			return -1;
        	FrequencyPeriod period = GetPeriod(_record.mRecurrence.nType, _record.mRecurrence.nInterval, DateUtil.GetDate(_record.dtStart), dStart);
            Date dt1 = GetPeriod(_record.mRecurrence.nType, _record.mRecurrence.nInterval, DateUtil.GetDate(_record.dtStart), dEnd).dtEnd;
            period.dtEnd = dt1;
            if (ExceptionFrequency(_record.m_key.szServerID, m_dtStart, m_dtEnd) < 0)
                 return -1;
            dStart =DateUtil.GetDate(period.dtStart);
        	dEnd =DateUtil.GetDate(period.dtEnd);
        	// Same daily walk as MonthFrequencyMake, in steps of nInterval days between the
        	// aligned block bounds.
        	while((dStart.getTime() < dEnd.getTime()))
        	{
        		// ExceptionCheck returns 0, so each step builds a candidate.
        		if (ExceptionCheck(dStart, DateUtil.AddDays(dStart, _record.mRecurrence.nInterval), true) == 0)
        		{
    				period = GetExceptionPeriod(_record.exceptionArray, DateUtil.AddTicks(dStart,DateUtil.TimeOfDay(_record.dtStart)));
    				if (period==null)
    				{
                        period = new FrequencyPeriod();
                        period.dtStart = DateUtil.AddTicks(dStart,DateUtil.TimeOfDay(_record.dtStart));	// 일시 생성(전달값의 day + movement의 time)임
                        period.dtEnd = DateUtil.AddTicks(period.dtStart,dtDuration.getTime());
                        period.dtExceptionStart = period.dtStart;
    				}
                    if ( (period.dtStart.getTime()<=_record.mRecurrence.dtUntil.getTime()) &&
                    	 	(m_dtStart.getTime()<=period.dtEnd.getTime() )&&
	                       	(period.dtStart.getTime() <= m_dtEnd.getTime())&& 
                         (DateUtil.GetDate(_record.dtStart).getTime() <= period.dtStart.getTime()))
                    {
                    	m_frequencyArray.add(period);
                    }
        		}
    			// Each step is a whole interval, so days between steps are skipped.
    			dStart = DateUtil.AddDays(dStart, _record.mRecurrence.nInterval);
        	}
    	}
        // Total list size after this call.
        return m_frequencyArray.size();
    }

    /**
     * For yearly, monthly and daily rules, it looks only at the unit holding the window start and
     * adds at most one period. Any failed test returns 0 rather than the list size.
     */
    public  int DayFrequencyMake(ScheduleRecord _record) {		// 일일
		Date fdate =_record.dtStart;
		Date cdate =m_dtStart;
        Date dtDuration =DateUtil.GetDuration(_record.dtStart, _record.dtEnd);
        Date dStart;
        // Later of the record start and the window start, as a date.
        if(_record.dtStart.getTime() > m_dtStart.getTime()) {
            dStart = DateUtil.GetDate(_record.dtStart);
        }else {
            dStart = DateUtil.GetDate(m_dtStart);
        }


    	if (_record.mRecurrence.dtUntil.getTime() < m_dtEnd.getTime()) {
    		DateUtil.GetDate(_record.mRecurrence.dtUntil);
    	}else {
    		DateUtil.GetDate(m_dtEnd);
    	}

    	if(_record.mRecurrence.nType == RecurrenceType._YEARLY.ordinal()				// 연간
    			|| _record.mRecurrence.nType == RecurrenceType._YEARLYDAY.ordinal()) {
    		// The aligned block is not kept; the interval is tested below against the window-start
    		// year.
    		GetPeriod(_record.mRecurrence.nType,_record.mRecurrence.nInterval,DateUtil.GetDate(_record.dtStart),dStart);
    		if(ExceptionFrequency(_record.m_key.szServerID, m_dtStart, m_dtEnd)<0)
    			return -1;
    		if(ExceptionCheck(m_dtStart, m_dtEnd, true)!=0)
    			return 0;
            // Stops with 0 when the window-start year is not an on-year. Example: a first year of
            // 2020, interval 3 and window year 2022 give 2 % 3 = 2, so it returns 0.
            if ((_record.mRecurrence.nInterval>1) && ((cdate.getYear() - fdate.getYear()) % _record.mRecurrence.nInterval != 0))
                return 0;
			// Only the window-start year is considered.
			Date dtGet =GetMonthDay(cdate.getYear(),0,_record.mRecurrence);
            if (((dtGet.getTime() >= DateUtil.GetDate(_record.dtStart).getTime()) ||
            		((DateUtil.AddTicks(dtGet, dtDuration.getTime()).getTime() > DateUtil.GetDate(_record.dtStart).getTime())
            		&& (dtGet.getTime() <= _record.mRecurrence.dtUntil.getTime())))//검사대상의 시작시간이 반복이 끝나는 시점보다 작거나 같은 것만 검사대상에 추가
            		&& ((dtGet.getTime() >= m_dtStart.getTime()) || (DateUtil.AddTicks(dtGet, dtDuration.getTime()).getTime() > m_dtStart.getTime()))
            		&& (dtGet.getTime() < m_dtEnd.getTime()))
            {
            	FrequencyPeriod period = GetExceptionPeriod(_record.exceptionArray,DateUtil.AddTicks(dtGet, DateUtil.TimeOfDay(_record.dtStart)));
                if (period==null)//예외가 없는 Range 일 경우 신규로 만든다
                {
                	period = new FrequencyPeriod();
                    period.dtStart = DateUtil.AddTicks(dtGet,DateUtil.TimeOfDay(_record.dtStart));
                    period.dtEnd = DateUtil.AddTicks(period.dtStart,dtDuration.getTime());
                    period.dtExceptionStart = period.dtStart;	// 신규 생성시
                }
                // From here each failed condition ends the call with 0 instead of skipping, since
                // there is only one candidate.
                if (period.dtStart.getTime() > _record.mRecurrence.dtUntil.getTime())
                    return 0;//반복 종료시간에 벗어나면 중단한다.
                if ((m_dtStart.getTime() > period.dtEnd.getTime()) ||//마지막 시간이 검색 위치보다 크 것이여야 하는데 Intersect 일 경우만 허용임
                	((period.dtStart.getTime() > m_dtEnd.getTime())))
                    return 0;//종료 위치보다 크면 검색이 종료되어야 한다.
                if (DateUtil.GetDate(_record.dtStart).getTime() > period.dtStart.getTime())
                    return 0;//movement 시작 위치 보다 작으면 Frequency 에 넣을 수 없다.
                // Reached only if every test above passed, so at most one period is added per call
                // here.
                m_frequencyArray.add(period);	// 계산된 시간블럭를 추가한다.
            }
    	}else
    	if(_record.mRecurrence.nType == RecurrenceType._MONTHLY.ordinal() 			// 월간
    			|| _record.mRecurrence.nType == RecurrenceType._MONTHLYDAY.ordinal()) {
    		// The aligned block is computed and discarded; the month-interval test below decides
    		// on its own.
    		GetPeriod(_record.mRecurrence.nType,_record.mRecurrence.nInterval,DateUtil.GetDate(_record.dtStart),dStart);
    		if(ExceptionFrequency(_record.m_key.szServerID, m_dtStart, m_dtEnd)<0)
    			return -1;
    		if(ExceptionCheck(m_dtStart, m_dtEnd, true)!=0)
    			return 0;

            int nMonth =cdate.getMonth();//시작날자의 월을 얻는다.
            // Example: a first month of January, interval 2 and a window starting in April of the
            // same year give an offset of 3; 3 % 2 = 1, so it returns 0.
            if ((_record.mRecurrence.nInterval>1) && ((((cdate.getYear() - fdate.getYear()) * 12) + nMonth - fdate.getMonth()) % _record.mRecurrence.nInterval != 0))
                return 0;
            // nMonth + 1 turns the 0-based window-start month into the 1-based month GetMonthDay
            // expects.
            Date dtGet =GetMonthDay(cdate.getYear(),nMonth + 1,_record.mRecurrence);
            if (((dtGet.getTime() >= DateUtil.GetDate(_record.dtStart).getTime())
            		|| ((DateUtil.AddTicks(dtGet, dtDuration.getTime()).getTime() > DateUtil.GetDate(_record.dtStart).getTime())
            		&& (dtGet.getTime() <= _record.mRecurrence.dtUntil.getTime())))//검사대상의 시작시간이 반복이 끝나는 시점보다 작거나 같은 것만 검사대상에 추가
            		&& ((dtGet.getTime() >= m_dtStart.getTime()) || (DateUtil.AddTicks(dtGet, dtDuration.getTime()).getTime() > m_dtStart.getTime()))//검사대상의 종료시간이 search 시작시간보다 클경우만 검사대상 추가
            		&& (dtGet.getTime() < m_dtEnd.getTime()))
            {
            	// An exception with exactly this start replaces the generated period.
            	FrequencyPeriod period = GetExceptionPeriod(_record.exceptionArray,DateUtil.AddTicks(dtGet, DateUtil.TimeOfDay(_record.dtStart)));
                if (period==null)//예외가 없는 Range 일 경우 신규로 만든다
                {
                	period = new FrequencyPeriod();
                    period.dtStart = DateUtil.AddTicks(dtGet,DateUtil.TimeOfDay(_record.dtStart));
                    period.dtEnd = DateUtil.AddTicks(period.dtStart,dtDuration.getTime());
                    period.dtExceptionStart = period.dtStart;
                }
                if (period.dtStart.getTime() > _record.mRecurrence.dtUntil.getTime())
                    return 0;//반복 종료시간에 벗어나면 중단한다.
                if ((m_dtStart.getTime() > period.dtEnd.getTime()) ||//마지막 시간이 검색 위치보다 크 것이여야 하는데 Intersect 일 경우만 허용임
                	((period.dtStart.getTime() > m_dtEnd.getTime())))
                    return 0;//종료 위치보다 크면 검색이 종료되어야 한다.
                if (DateUtil.GetDate(_record.dtStart).getTime() > period.dtStart.getTime())
                    return 0;//movement 시작 위치 보다 작으면 Frequency 에 넣을 수 없다.
                // Reached only when the single candidate passes every test.
                m_frequencyArray.add(period);	// 계산된 시간블럭를 추가한다.
            }
    	}else
    	if(_record.mRecurrence.nType == RecurrenceType._WEEKLY.ordinal()) {				// 주간
    		// No interval guard is taken here; with nInterval 0, GetPeriod skips alignment, so the
    		// start is the Sunday of the record start's week.
    		FrequencyPeriod period = GetPeriod(_record.mRecurrence.nType,_record.mRecurrence.nInterval,DateUtil.GetDate(_record.dtStart),dStart);
    		// Unlike the other branches, the exception count is taken over the block bounds rather
    		// than the window.
    		if(ExceptionFrequency(_record.m_key.szServerID, period.dtStart, period.dtEnd)<0)
    			return -1;
            dStart =DateUtil.GetDate(period.dtStart);
            DateUtil.GetDate(period.dtEnd);
    		// The result is ignored and the week is always laid out.
    		ExceptionCheck(period.dtStart, period.dtEnd, true);

            // Lays out one week from the block's Sunday, one candidate per weekday bit set in
            // nDayOfWeek.
            for(int i=0;i<m_WeekArray.length;i++)
            {
                if ((_record.mRecurrence.nDayOfWeek & m_WeekArray[i]) != 0)
                {
                	period = GetExceptionPeriod(_record.exceptionArray, DateUtil.AddTicks(DateUtil.AddDays(dStart, i),DateUtil.TimeOfDay(_record.dtStart)));	// day 리스트의 날자에 시간 더함
                    if (period==null)
                    {
                    	period = new FrequencyPeriod();
                        period.dtStart = DateUtil.AddTicks(DateUtil.AddDays(dStart, i),DateUtil.TimeOfDay(_record.dtStart));	// 일시 생성(전달값의 day + movement의 time)임
                        period.dtEnd = DateUtil.AddTicks(period.dtStart,dtDuration.getTime());
                        period.dtExceptionStart = period.dtStart;
                    }
                    if ( (period.dtStart.getTime()<=_record.mRecurrence.dtUntil.getTime()) &&
                    	 	(m_dtStart.getTime()<=period.dtEnd.getTime() )&&
	                       	(period.dtStart.getTime() <= m_dtEnd.getTime())&& 
                           (DateUtil.GetDate(_record.dtStart).getTime() <= period.dtStart.getTime()))
                    {
                        // Added only when it starts by dtUntil, overlaps the window, and is not
                        // before the record's start date.
                        m_frequencyArray.add(period);	// 계산된 시간블럭를 추가한다.
                    }
                }
            }
            // Returns 0 for any input and the result is not used.
            ExceptionDayWeekCheck(m_dtStart, m_dtEnd, true);
    	}else
    	if(_record.mRecurrence.nType == RecurrenceType._DAILY.ordinal()) {				// 매일
    		// A step of zero or less returns -1.
    		if (_record.mRecurrence.nInterval <= 0)
    			return -1;
        	// Aligns dStart to the block that holds it, so the single candidate falls on a day a
        	// whole number of intervals after the record's first day.
        	FrequencyPeriod period = GetPeriod(_record.mRecurrence.nType,_record.mRecurrence.nInterval,DateUtil.GetDate(_record.dtStart),dStart);	//day 시작일자 계산하기 위함
            if (ExceptionFrequency(_record.m_key.szServerID, m_dtStart, m_dtEnd) < 0)
                return -1;
            dStart =DateUtil.GetDate(period.dtStart);
            DateUtil.GetDate(period.dtEnd);
        	// ExceptionCheck returns 0, so the candidate is always built.
        	if (ExceptionCheck(dStart, DateUtil.AddDays(dStart, _record.mRecurrence.nInterval), true) == 0)
            {
            	period = GetExceptionPeriod(_record.exceptionArray, DateUtil.AddTicks((dStart),DateUtil.TimeOfDay(_record.dtStart)));
                if (period==null)
                {
                	period = new FrequencyPeriod();
                    period.dtStart = DateUtil.AddTicks(dStart,DateUtil.TimeOfDay(_record.dtStart));	// 일시 생성(전달값의 day + movement의 time)임
                    period.dtEnd = DateUtil.AddTicks(period.dtStart,dtDuration.getTime());
                    period.dtExceptionStart = period.dtStart;
                }
                // Each failed test ends the call with 0, so nothing is added for this record.
                if (period.dtStart.getTime() > _record.mRecurrence.dtUntil.getTime())
                    return 0;//반복 종료시간에 벗어나면 중단한다.
                if ((m_dtStart.getTime() > period.dtEnd.getTime()) ||//마지막 시간이 검색 위치보다 크 것이여야 하는데 Intersect 일 경우만 허용임
                	(period.dtStart.getTime() > m_dtEnd.getTime()))
                    return 0;//종료 위치보다 크면 검색이 종료되어야 한다.
                if (DateUtil.GetDate(_record.dtStart).getTime() > period.dtStart.getTime())//movement 시작 위치 보다 작으면 Frequency 에 넣을 수 없다.
                    return 0;
                // At most one daily occurrence is added per call.
                m_frequencyArray.add(period);	// 계산된 시간블럭를 추가한다.
            }
    	}
        // Total list size, including periods from earlier calls.
        return m_frequencyArray.size();
    }

    /**
     * Returns the recurrence block that holds dtGet, with blocks counted from dtFirst. Callers use
     * its dtStart as the first day to generate from and its dtEnd as the bound. For daily and
     * weekly rules a zero nInterval skips the alignment, and the daily case then leaves both dates
     * null. For yearly and monthly rules a zero nInterval skips the modulo and counts no offset.
     */
    private FrequencyPeriod GetPeriod(int nFrequency, int nInterval, Date dtFirst, Date dtGet)
    {
    	FrequencyPeriod period = new FrequencyPeriod();

        Date oleFirst =dtFirst;
        Date oleGet =dtGet;

        if ((nFrequency == RecurrenceType._YEARLY.ordinal()) || (nFrequency == RecurrenceType._YEARLYDAY.ordinal()))
        {
            // Example: a first year of 2020, a dtGet year of 2023 and interval 2 give 3 % 2 = 1,
            // so the aligned year is 2022 and eBound is two years later, 2024.
            int nCount =(oleGet.getYear() - oleFirst.getYear());
            nCount = (nInterval != 0) ? nCount % nInterval : 0;
            nCount =(oleGet.getYear() - nCount);
        	Date sBound = new Date(nCount,1,1);
        	Date eBound = new Date(sBound.getYear() + nInterval,1,1);
        	period.dtStart =sBound;
        	period.dtEnd =eBound;
        }
        else if ((nFrequency == RecurrenceType._MONTHLY.ordinal()) || (nFrequency == RecurrenceType._MONTHLYDAY.ordinal()))
        {
            // The month distance from dtFirst to dtGet, reduced modulo nInterval to the offset
            // inside the current block.
            int nCount =(((oleGet.getYear() - oleFirst.getYear()) * 12) + (oleGet.getMonth() - oleFirst.getMonth()));
            nCount = (nInterval != 0) ? nCount % nInterval : 0;
            Date sBound;
            // A negative result means the block began in an earlier year, so 12 is added per year
            // back until the month index is positive. Example: a dtGet month of 1 with offset 3
            // gives 1 + 12 - 3 = 10 in the previous year.
            if ((oleGet.getMonth() - nCount) < 0)
            {
            	int i = 1;
            	while (true) {
            		nCount =(oleGet.getMonth() + (12 * i) - nCount);
            		if(nCount >0) {
            			sBound = new Date(oleGet.getYear() - i, nCount, 1);
            			break;
            		}
            		i++;
            	}
            }
            else
            {
                int nMonth =oleGet.getMonth() - nCount;
                int year =oleGet.getYear();
                // Example: a dtGet month of 5 with offset 2 gives nMonth 3, so the block starts in
                // the same year at index 3; nMonth 0 gives the previous year at index 0.
                sBound = new Date(nMonth % 12 != 0 ? year + (nMonth / 12) : year + ((nMonth / 12) - 1), nMonth % 12 != 0 ? nMonth % 12 : nMonth, 1);
            }
            // The block end is nInterval months past sBound's month, with 12 substituted when the
            // sum is a multiple of 12.
            Date eBound = new Date(oleGet.getYear() + ((sBound.getMonth() + nInterval) / 12), ((sBound.getMonth() + nInterval) % 12 != 0) ? ((sBound.getMonth() + nInterval) % 12) : 12, 1);
            period.dtStart =sBound;
            period.dtEnd =eBound;
        }
        else if (nFrequency == RecurrenceType._WEEKLY.ordinal())
        {
            // The block spans from the Sunday of dtFirst's week to the Saturday of dtGet's week
            // before it is aligned.
            period.dtEnd = DateUtil.AddDays(oleGet,6-oleGet.getDay());// 해당 주의 토요일
            period.dtStart = DateUtil.AddDays(oleFirst,-oleFirst.getDay());
            int nDay =DateUtil.GetDays(period.dtEnd) - DateUtil.GetDays(period.dtStart);
        	if(nInterval!=0) {
                // Whole blocks of nInterval weeks fit before dtGet's week. Example: a Sunday
                // January 1 to Saturday January 21 is 20 days, and with interval 2 that gives 20 /
                // 14 = 1, so the block runs January 15 to January 29.
                nDay =nDay/(nInterval * 7);
                period.dtStart =DateUtil.AddDays(period.dtStart, (nInterval * 7) * nDay);
                period.dtEnd =DateUtil.AddDays(period.dtStart, (nInterval * 7));
        	}
        }
        else if (nFrequency == RecurrenceType._DAILY.ordinal())
        {
        	// Example: dtFirst January 1, dtGet January 8 and interval 3 give 7 / 3 = 2, so the
        	// block runs January 7 to January 10.
        	int nDay =DateUtil.GetDays(oleGet) - DateUtil.GetDays(oleFirst);
        	if(nInterval!=0) {
	            nDay =nDay/nInterval;
	            period.dtStart =DateUtil.AddDays(oleFirst, nInterval * nDay);
	            period.dtEnd =DateUtil.AddDays(period.dtStart, nInterval);
        	}
        }
        return period;
    }

    /**
     * Builds the occurrence day for the rule in nYear/nMonth, and the caller adds the time of day.
     * nYear is in getYear() form. Fixed-day rules use nDayOfMonth, and weekday rules use
     * nWeekOfMonth with the weekday from GetWeekday. When nMonth is 0 after the type switch,
     * neither branch runs and the current time from new Date() is returned. nMonth counts 1 to
     * 12, as nMonthOfYear does.
     */
    private Date GetMonthDay(int nYear,int nMonth,Recurrence _record)									//Recurrence 부분을 계산해 일자형식으로 반환
    {
        int nDay =0;
        int nWeek =0;
        int nMonthDay =0;
    	Date dtAt = new Date();
        // Weekly and daily types set only nDay and leave nMonth as passed.
        if (_record.nType == RecurrenceType._YEARLYDAY.ordinal())
        {
            nMonth = _record.nMonthOfYear;
            nMonthDay = _record.nDayOfMonth;
        }
        else if (_record.nType == RecurrenceType._YEARLY.ordinal())
        {
            nMonth = _record.nMonthOfYear;
            nWeek = _record.nWeekOfMonth;
            nDay = GetWeekday(_record.nDayOfWeek);
        }
        else if (_record.nType == RecurrenceType._MONTHLYDAY.ordinal())
        {
            nMonthDay = _record.nDayOfMonth;
        }
        else if ((_record.nType == RecurrenceType._MONTHLY.ordinal()))
        {
            nWeek = _record.nWeekOfMonth;
            nDay = GetWeekday(_record.nDayOfWeek);
        }
        else if (_record.nType == RecurrenceType._WEEKLY.ordinal())
        {
            nDay = GetWeekday(_record.nDayOfWeek);
        }
        else if (_record.nType == RecurrenceType._DAILY.ordinal())
        {
            nDay = GetWeekday(_record.nDayOfWeek);
        }
        // Fixed-day rules build the date directly, taking nMonth back to Date's 0-based month.
        if ((nMonth != 0) && (nMonthDay != 0))
        {
            Date dt =new Date(nYear, nMonth - 1, nMonthDay) ;
            dtAt =dt;
            // A day the month does not have yields m_dtEnd, which every caller's window test rejects.
            if (dt.getMonth() != nMonth - 1)
                dtAt =m_dtEnd;
        }
        else if ((nMonth != 0) && (nDay >= 0))
        {
            // Week 5 means the last matching weekday of the month, counted back from the month's
            // final day.
            if (nWeek == 5)	// 마지막 주
            {
            	if(nMonth ==12) {
            		nYear =nYear+1;
            		nMonth =1;
            	}
            	else {
            		nMonth =nMonth+1;
            	}
            	// Day 1 of the next month minus one day is this month's last day; the December
            	// case rolls over to January of the next year.
            	Date dt =DateUtil.AddDays(new Date(nYear,nMonth - 1,1),-1);
                dtAt = DateUtil.AddDays(dt,-dt.getDay());
                // Steps back to the Sunday on or before the last day, and back one more week if
                // the last day comes before the target weekday. Example: for the last Friday in a
                // month ending on a Wednesday, 3 < 5, so the Friday comes from the week before.
                if (dt.getDay() < nDay)
                    dtAt = DateUtil.AddDays(dtAt,-7);
                dtAt = DateUtil.AddDays(dtAt,(nDay));
            }
            else
            {
                Date dt =new Date(nYear,nMonth - 1,1);
                // Starts from the Sunday on or before the 1st and moves a week later when the 1st
                // is already past the target weekday. Example: for the 2nd Tuesday when the 1st is
                // a Thursday, the 1st minus 4 days, plus 7, plus 9 gives the 13th.
                dtAt = DateUtil.AddDays(dt,-dt.getDay());
                if (dt.getDay() > nDay)
                    dtAt = DateUtil.AddDays(dtAt,7);
                dtAt = DateUtil.AddDays(dtAt,(((nWeek - 1) * 7) + nDay));
            }
        }
        return dtAt;
    }

    /**
     * Maps a DayOfWeek mask to a getDay value from 0 to 6; when several constants match, the last
     * one tested wins, and no match gives 0.
     */
    public int GetWeekday(int nDayOfWeek)
    {
    	int nWeekday =0;
        if ((DayOfWeek.SUNDAY & nDayOfWeek) != 0) nWeekday = 0;
        if ((DayOfWeek.MONDAY & nDayOfWeek) != 0) nWeekday = 1;
        if ((DayOfWeek.TUESDAY & nDayOfWeek) != 0) nWeekday = 2;
        if ((DayOfWeek.WEDNESDAY & nDayOfWeek) != 0) nWeekday = 3;
        if ((DayOfWeek.THURSDAY & nDayOfWeek) != 0) nWeekday = 4;
        if ((DayOfWeek.FRIDAY & nDayOfWeek) != 0) nWeekday = 5;
        if ((DayOfWeek.SATURDAY & nDayOfWeek) != 0) nWeekday = 6;
        return nWeekday;
    }

    /**
     * Returns the size of this object's exceptionArray whatever the arguments, so it is never
     * negative.
     */
    private int ExceptionFrequency(String szGUID,Date dtStart, Date dtEnd)		// 예외 개수를 반환
    {
        return exceptionArray.size();
    }

    /**
     * Returns 0 for every input, so the callers' nonzero branches are not taken.
     */
    private int ExceptionCheck(Date dtStart, Date dtEnd, boolean bMove)
    {
        return 0;
    }

    /**
     * Returns 0 for every input; its only caller ignores the result.
     */
    int ExceptionDayWeekCheck(Date dtStart, Date dtEnd, boolean bMove)
    {
        return 0;
    }

    /**
     * Linear search for the first exception whose dtExceptionStart equals the slot time exactly;
     * null tells the caller to build a new period.
     */
    private FrequencyPeriod GetExceptionPeriod(ArrayList<ScheduleException> exceptionArray, Date dtExceptionStart)
    {
    	FrequencyPeriod period =null;
        for(int i =0;i < exceptionArray.size();i++)
        {
        	Date dt =exceptionArray.get(i).dtExceptionStart;
            if (dt.compareTo(dtExceptionStart) == 0)// 같은 시작 일시의 예외 검색
            {
                // The returned period takes the exception's own start and end but keeps the slot
                // time as dtExceptionStart.
                period = new FrequencyPeriod();
                period.dtExceptionStart = dtExceptionStart;
                period.dtStart = exceptionArray.get(i).dtStart;
                period.dtEnd = exceptionArray.get(i).dtEnd;
                if (exceptionArray.get(i).bDeleted)
                    period.dtStart = DateUtil.MinValue;// 삭제된 예외는 시작 일시를 MinValue 로 표시
                break;
            }
        }
        return period;
    }

    /**
     * Empties both lists; call this between records to make a Make method's return value count
     * only that record's periods.
     */
    public void Clear() {
    	m_frequencyArray.clear();
    	exceptionArray.clear();
    }
}
