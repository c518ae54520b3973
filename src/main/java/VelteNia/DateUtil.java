/*
 * Static date helpers built on java.util.Date and Calendar: date arithmetic, day and time-of-day
 * counts, shifts between local time and UTC by the default zone's raw offset, and SimpleDateFormat
 * formatting and parsing. GetDateTimeString formats in UTC, while the other formatters use the
 * default zone.
 */
package VelteNia;

import android.util.Log;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

public class DateUtil 
{
	 @SuppressWarnings("deprecation")
	public static final Date MaxValue = new Date(Long.MAX_VALUE) ;
	 public static final Date MinValue = new Date(Long.MIN_VALUE) ;
	 /**
	  * Captured once when the class is initialized, so it holds the load time rather than the time
	  * of each use.
	  */
	 public static final Date Now = new Date();


	/**
	 * Returns the span as a Date whose millisecond value is the difference, e.g. a 90-minute span
	 * gives 5,400,000 ms past the epoch.
	 */
	public static Date GetDuration(Date dtStart, Date dtEnd)
	{
		@SuppressWarnings("deprecation")
		Date dtDuration = new Date();
		dtDuration.setTime(dtEnd.getTime() - dtStart.getTime() );
		return dtDuration;
	}
	
	@SuppressWarnings("deprecation")
	public static Date GetDate(Date dt)
	{
		// Rebuilds the date from year, month and day only, giving midnight in the default time
		// zone.
		return new Date(dt.getYear(),dt.getMonth(),dt.getDate());
	}
	
	 public static Date AddDays(Date dt, int nDays)
	 {
		 	Calendar calendar = Calendar.getInstance(); 
		 	calendar.setTime(dt);
	        calendar.add(Calendar.DATE, nDays);
	        return calendar.getTime();
	 }
	 public static Date AddMonths(Date dt, int nMonths)
	 {
		 Calendar calendar = Calendar.getInstance(); 
		 calendar.setTime(dt);
	     // Calendar clamps the day when the target month is shorter, e.g. 31 January plus one
	     // month gives the last day of February.
	     calendar.add(Calendar.MONTH, nMonths);
	     return calendar.getTime();
	 }
	 public static Date AddYears(Date dt, int nYears)
	 {
		 Calendar calendar = Calendar.getInstance(); 
		 calendar.setTime(dt);
	     calendar.add(Calendar.YEAR, nYears);
		 return calendar.getTime();
	 }
	 public static Date AddHours(Date dt, int nHours)
	 {
		 Calendar calendar = Calendar.getInstance(); 
		 calendar.setTime(dt);
	     calendar.add(Calendar.HOUR, nHours);
	     return calendar.getTime();	
	 }	 
	 public static Date AddMinutes(Date dt, int nMinutes)
	 {
		 Calendar calendar = Calendar.getInstance(); 
		 calendar.setTime(dt);
	     calendar.add(Calendar.MINUTE, nMinutes); 
	     return calendar.getTime();	
	 }	
	 public static Date AddTicks(Date dt, long nTicks)
	 {
		 Date date = new Date( (dt.getTime() + nTicks)); 
		 Calendar c = Calendar.getInstance();
		 c.setTimeInMillis(dt.getTime() + nTicks);
		 return c.getTime() ;	
		
	 }			 
	 public static int GetDays(Date dt)
	 {
	    int[] months ={31,28,31,30,31,30,31,31,30,31,30,31};  
	    int y = dt.getYear() + 1900, m = dt.getMonth() + 1, d = dt.getDate();  
	    // Counts Gregorian days before 1 January of year y, so 1 January of year 1 gives 1. For
	    // example, 1 March 2000 gives 1999*365 + 499 - 19 + 4 = 730119, plus 31 + 29 for the
	    // months, plus 1, which is 730180. The month table is rebuilt on each call, so the
	    // leap-year bump never carries over to the next call.
	    int days = (y-1)*365 + (y-1)/4 - (y-1)/100 + (y-1)/400;  
	    if ((y%4 == 0 && y% 100 != 0) || y% 400 == 0)
	    	months[1]++;  
	    for( int i = 0; i < m-1; i ++)
	    	days += months[i];  
	    days += d;  
		return days;
	 }
	 public static long TimeOfDay(Date dt)
	 {
		 // Milliseconds since midnight, ignoring the date's own millisecond part; 01:02:03 gives
		 // 3,723,000, and the maximum of 86,399,000 fits in an int.
		 long ticks = ((dt.getHours() * 60 * 60) + (dt.getMinutes() *60) + dt.getSeconds()) * 1000;
		 return ticks;
	 }	 
	 
	 /*----------------------- Handler Time Zone Convert ------------------------*/
	
	 public static Date getUtcTimeConvert(Date dt)
	 {
		 TimeZone tz = TimeZone.getDefault();
		 // Subtracts the raw offset, which excludes daylight saving; in a UTC+2 zone that is
		 // 7,200,000 ms.
		 return (AddTicks(dt,-tz.getRawOffset()));
	 }	
	 public static Date getLocaleTimeConvert(Date dt)
	 {
		 TimeZone tz = TimeZone.getDefault();
		 return (AddTicks(dt, tz.getRawOffset()));
	 }	
	 
	 public static String GetDateTimeLocaleString(Date dt, String szFormat)
		{
			String s = null;
			if( dt == null)
				return s;
		    SimpleDateFormat format = new SimpleDateFormat(szFormat, Locale.getDefault());
		    s = format.format(dt);
			return s;
		}		
		
	 public static String GetDateTimeString(Date dt, String szFormat)
		{
			String s = null;
			if( dt == null)
				return s;
		    SimpleDateFormat format = new SimpleDateFormat(szFormat, Locale.getDefault());
		    // Formats in UTC instead of the default zone that GetDateTimeLocaleString uses.
		    format.setTimeZone(TimeZone.getTimeZone("UTC"));
		    s = format.format(dt);
			return s;
		}
	 public static Date GetDateTimeParser(String szValue,  String szFormat)
		{	
		    Date dt = null;
		    try 
		    {
				DateFormat format = new SimpleDateFormat(szFormat);
				dt = format.parse(szValue);
				// After parsing in the default zone, the raw offset is added. On a parse failure
				// the error is logged and null is returned.
				dt = getLocaleTimeConvert(dt);
			} 
		    catch (ParseException e) 
			{
		    	Log.e("GetDateTimeParser:",e.getMessage());
			}
			return dt;
		}	
	 public static String getDate(long milliSeconds, String dateFormat)
	 {
	        // Create a DateFormatter object for displaying date in specified format.
	        SimpleDateFormat formatter = new SimpleDateFormat(dateFormat);
	        // Create a calendar object that will convert the date and time value in milliseconds to date. 
	        Calendar calendar = Calendar.getInstance();
	        calendar.setTimeInMillis(milliSeconds);
	        return formatter.format(calendar.getTime());
		}
}
