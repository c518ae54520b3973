package VelriRel.Schedule;

import android.icu.util.Calendar;
import android.icu.util.ULocale;

/**
 * Solar to lunar date conversion on the Korean lunisolar (dangi) calendar.
 */
public class ConvLunar {
	// The dangi calendar counts its extended year from 2333 BC.
	private static final int DANGI_YEAR_OFFSET = 2333;

	/**
	 * The solar year is given as Date.getYear returns it (the year minus 1900), the month from 1 to 12.
	 */
	public ConvDate SolToLun(int nYear, int nMonth, int nDay) {
		java.util.Calendar solar = java.util.Calendar.getInstance();
		solar.clear();
		solar.set(nYear + 1900, nMonth - 1, nDay, 12, 0, 0);

		Calendar lunar = Calendar.getInstance(new ULocale("ko_KR@calendar=dangi"));
		lunar.setTimeInMillis(solar.getTimeInMillis());

		ConvDate cd = new ConvDate();
		cd.nYear = lunar.get(Calendar.EXTENDED_YEAR) - DANGI_YEAR_OFFSET;
		cd.nMonth = lunar.get(Calendar.MONTH) + 1;
		cd.nDay = lunar.get(Calendar.DAY_OF_MONTH);
		cd.nWeek = solar.get(java.util.Calendar.DAY_OF_WEEK) - 1;
		cd.nTenCalendar = lunar.get(Calendar.YEAR) - 1;
		cd.nTwelveSign = cd.nTenCalendar % 12;
		cd.bLeapMonth = lunar.get(Calendar.IS_LEAP_MONTH) == 1;
		return cd;
	}
}
