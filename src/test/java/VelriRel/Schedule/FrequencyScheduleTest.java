/*
 * Checks how FrequencySchedule, from the same package, expands a recurring ScheduleRecord into the
 * occurrences that fall inside a date window. Each test builds a record with a Recurrence, calls
 * MonthFrequencyMake and compares m_frequencyArray, formatted as text, with the expected days. The
 * rule and expand helpers shorten the setup and the formatting. The cases cover weekly day masks,
 * yearly and monthly rules by day or week of month, intervals across years, short months, a zero
 * interval, and deleted or moved exceptions.
 */
package VelriRel.Schedule;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.Date;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import VelteNia.Schedule.DayOfWeek;
import VelteNia.Schedule.FrequencyPeriod;
import VelteNia.Schedule.Recurrence;
import VelteNia.Schedule.RecurrenceType;
import VelteNia.Schedule.ScheduleException;
import VelteNia.Schedule.ScheduleRecord;

@RunWith(RobolectricTestRunner.class)
public class FrequencyScheduleTest {

	@Test
	public void weeklyRecurrenceOnTwoWeekdaysExpandsInTheWindow() {
		// Dates use the Date(year - 1900, zero-based month, ...) constructor, so new Date(125, 2,
		// 3) is 3 March 2025.
		ScheduleRecord record = new ScheduleRecord();
		record.m_key.szServerID = "1";
		record.dtStart = new Date(125, 2, 3, 9, 0);   // Monday 2025-03-03 09:00
		record.dtEnd = new Date(125, 2, 3, 10, 0);
		record.mRecurrence = new Recurrence();
		record.mRecurrence.nType = RecurrenceType._WEEKLY.ordinal();
		record.mRecurrence.nInterval = 1;
		// Days are bit flags, so OR-ing them asks for both Monday and Thursday.
		record.mRecurrence.nDayOfWeek = DayOfWeek.MONDAY | DayOfWeek.THURSDAY;
		record.mRecurrence.dtUntil = new Date(125, 11, 31);

		// The window runs from Sunday 2 March to 16 March, two full weeks.
		FrequencySchedule schedule = new FrequencySchedule(new Date(125, 2, 2), new Date(125, 2, 16));
		schedule.MonthFrequencyMake(record);

		ArrayList<String> days = new ArrayList<String>();
		for (FrequencyPeriod period : schedule.m_frequencyArray)
			days.add(String.format("%02d-%02d %02d:%02d", period.dtStart.getMonth() + 1, period.dtStart.getDate(),
					period.dtStart.getHours(), period.dtEnd.getHours()));
		// The Mondays and Thursdays in the window are 3, 6, 10 and 13 March. Each entry shows the
		// start hour and end hour, 09 and 10.
		assertEquals("[03-03 09:10, 03-06 09:10, 03-10 09:10, 03-13 09:10]", days.toString());
	}

	/** An hour-long record from start, repeating by type until 2030. */
	private static ScheduleRecord rule(RecurrenceType type, Date start) {
		ScheduleRecord record = new ScheduleRecord();
		record.m_key.szServerID = "2";
		record.dtStart = start;
		// 3600000 ms is one hour.
		record.dtEnd = new Date(start.getTime() + 3600000);
		record.mRecurrence = new Recurrence();
		record.mRecurrence.nType = type.ordinal();
		record.mRecurrence.nInterval = 1;
		// Until 1 January 2030, which is past every window below.
		record.mRecurrence.dtUntil = new Date(130, 0, 1);
		return record;
	}

	private static String expand(ScheduleRecord record, Date from, Date to) {
		FrequencySchedule schedule = new FrequencySchedule(from, to);
		schedule.MonthFrequencyMake(record);
		ArrayList<String> starts = new ArrayList<String>();
		for (FrequencyPeriod period : schedule.m_frequencyArray)
			starts.add(String.format("%tF %<tR", period.dtStart));
		return starts.toString();
	}

	@Test
	public void yearlyAndMonthlyRulesLandOnTheirDaysFromJanuaryOn() {
		// The record starts in 2024, yet only the 2025 and 2026 dates fall inside the window.
		ScheduleRecord may15 = rule(RecurrenceType._YEARLYDAY, new Date(124, 4, 15, 9, 0));
		may15.mRecurrence.nMonthOfYear = 5;
		may15.mRecurrence.nDayOfMonth = 15;
		assertEquals("[2025-05-15 09:00, 2026-05-15 09:00]", expand(may15, new Date(125, 0, 1), new Date(127, 0, 1)));

		ScheduleRecord secondTuesday = rule(RecurrenceType._MONTHLY, new Date(124, 0, 9, 9, 0));
		// Week 2 with a Tuesday mask picks the second Tuesday: 14 January, 11 February and 11
		// March 2025.
		secondTuesday.mRecurrence.nWeekOfMonth = 2;
		secondTuesday.mRecurrence.nDayOfWeek = DayOfWeek.TUESDAY;
		assertEquals("[2025-01-14 09:00, 2025-02-11 09:00, 2025-03-11 09:00]",
				expand(secondTuesday, new Date(125, 0, 1), new Date(125, 3, 1)));

		ScheduleRecord lastFriday = rule(RecurrenceType._MONTHLY, new Date(124, 0, 26, 9, 0));
		// Week 5 acts as the last Friday, even in February 2025, which has only four Fridays.
		lastFriday.mRecurrence.nWeekOfMonth = 5;
		lastFriday.mRecurrence.nDayOfWeek = DayOfWeek.FRIDAY;
		assertEquals("[2025-01-31 09:00, 2025-02-28 09:00, 2025-03-28 09:00]",
				expand(lastFriday, new Date(125, 0, 1), new Date(125, 3, 1)));
	}

	@Test
	public void monthlyIntervalCountsTheMonthsAcrossTheYears() {
		ScheduleRecord every5th = rule(RecurrenceType._MONTHLYDAY, new Date(125, 0, 15, 9, 0));
		// Counting from January 2025, every fifth month gives June and November 2025, then April
		// and September 2026, so only the last two fall in the 2026 window.
		every5th.mRecurrence.nInterval = 5;
		every5th.mRecurrence.nDayOfMonth = 15;
		assertEquals("[2026-04-15 09:00, 2026-09-15 09:00]", expand(every5th, new Date(126, 0, 1), new Date(126, 11, 31)));
	}

	@Test
	public void monthlyAndYearlyRulesCoverLongWindowsShortMonthsAndAZeroInterval() {
		ScheduleRecord fifteenth = rule(RecurrenceType._MONTHLYDAY, new Date(125, 0, 15, 9, 0));
		fifteenth.mRecurrence.nDayOfMonth = 15;
		// The window ends on 1 March 2026, so that month's 15th is left out.
		String months = expand(fifteenth, new Date(125, 0, 1), new Date(126, 2, 1));
		assertEquals(14, months.split(", ").length);	// every month from January 2025 to February 2026
		assertTrue(months.endsWith("2025-12-15 09:00, 2026-01-15 09:00, 2026-02-15 09:00]"));

		ScheduleRecord thirtyFirst = rule(RecurrenceType._MONTHLYDAY, new Date(125, 0, 31, 9, 0));
		thirtyFirst.mRecurrence.nDayOfMonth = 31;	// months without a 31st are left out
		assertEquals("[2025-01-31 09:00, 2025-03-31 09:00, 2025-05-31 09:00]",
				expand(thirtyFirst, new Date(125, 0, 1), new Date(125, 5, 1)));

		ScheduleRecord july4 = rule(RecurrenceType._YEARLYDAY, new Date(124, 6, 4, 9, 0));
		july4.mRecurrence.nInterval = 0;	// taken as every year
		july4.mRecurrence.nMonthOfYear = 7;
		july4.mRecurrence.nDayOfMonth = 4;
		assertEquals("[2025-07-04 09:00, 2026-07-04 09:00]", expand(july4, new Date(125, 0, 1), new Date(127, 0, 1)));
	}

	@Test
	public void dailyRuleLeavesOutADeletedOccurrenceAndMovesAChangedOne() {
		// The 4 March occurrence is deleted and the 5 March one is moved from 09:00 to 14:00. Each
		// exception names its occurrence by dtExceptionStart.
		ScheduleRecord daily = rule(RecurrenceType._DAILY, new Date(125, 2, 3, 9, 0));
		for (int day = 4; day <= 5; day++) {
			ScheduleException exception = new ScheduleException();
			exception.dtExceptionStart = new Date(125, 2, day, 9, 0);
			exception.dtStart = new Date(125, 2, day, 14, 0);
			exception.dtEnd = new Date(125, 2, day, 15, 0);
			exception.bDeleted = day == 4;
			daily.exceptionArray.add(exception);
		}
		// The 7 March occurrence at 09:00 is past the window's end at midnight on 7 March.
		assertEquals("[2025-03-03 09:00, 2025-03-05 14:00, 2025-03-06 09:00]",
				expand(daily, new Date(125, 2, 3), new Date(125, 2, 7)));
	}
}
