package VelriRel.Schedule;

import static org.junit.Assert.assertEquals;

import java.util.ArrayList;
import java.util.Date;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import VelteNia.Schedule.DayOfWeek;
import VelteNia.Schedule.FrequencyPeriod;
import VelteNia.Schedule.Recurrence;
import VelteNia.Schedule.RecurrenceType;
import VelteNia.Schedule.ScheduleRecord;

@RunWith(RobolectricTestRunner.class)
public class FrequencyScheduleTest {

	@Test
	public void weeklyRecurrenceOnTwoWeekdaysExpandsInTheWindow() {
		ScheduleRecord record = new ScheduleRecord();
		record.m_key.szServerID = "1";
		record.dtStart = new Date(125, 2, 3, 9, 0);   // Monday 2025-03-03 09:00
		record.dtEnd = new Date(125, 2, 3, 10, 0);
		record.mRecurrence = new Recurrence();
		record.mRecurrence.nType = RecurrenceType._WEEKLY.ordinal();
		record.mRecurrence.nInterval = 1;
		record.mRecurrence.nDayOfWeek = DayOfWeek.MONDAY | DayOfWeek.THURSDAY;
		record.mRecurrence.dtUntil = new Date(125, 11, 31);

		FrequencySchedule schedule = new FrequencySchedule(new Date(125, 2, 2), new Date(125, 2, 16));
		schedule.MonthFrequencyMake(record);

		ArrayList<String> days = new ArrayList<String>();
		for (FrequencyPeriod period : schedule.m_frequencyArray)
			days.add(String.format("%02d-%02d %02d:%02d", period.dtStart.getMonth() + 1, period.dtStart.getDate(),
					period.dtStart.getHours(), period.dtEnd.getHours()));
		assertEquals("[03-03 09:10, 03-06 09:10, 03-10 09:10, 03-13 09:10]", days.toString());
	}
}
