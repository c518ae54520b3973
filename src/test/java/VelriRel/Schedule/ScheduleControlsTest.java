package VelriRel.Schedule;

import static VelriRel.Schedule.ScheduleExample.GRID_START;
import static VelriRel.Schedule.ScheduleExample.MONDAY;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.graphics.Point;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsoluteLayout;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.Date;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import VelteNia.DateUtil;
import VelteNia.Schedule.ScheduleRecord;

/** The controls as ScheduleExample, the example host, builds and shows them. */
@RunWith(RobolectricTestRunner.class)
public class ScheduleControlsTest {
	final ScheduleExample host = new ScheduleExample();
	final Activity activity = ScheduleExample.host();

	/** The first appointment overlay in the container with this subject. */
	@SuppressWarnings("unchecked")
	static <T extends Appointment> T find(ViewGroup container, String subject) {
		for (int i = 0; i < container.getChildCount(); i++) {
			View v = container.getChildAt(i);
			if (v instanceof Appointment && subject.equals(((Appointment) v).GetSubject()))
				return (T) v;
		}
		throw new AssertionError(subject);
	}

	/** Where each piece of the appointment sits: left,top,width,height. */
	static String pieces(ViewGroup appointment) {
		ArrayList<String> list = new ArrayList<String>();
		for (int i = 0; i < appointment.getChildCount(); i++) {
			View v = appointment.getChildAt(i);
			list.add(v.getLeft() + "," + v.getTop() + "," + v.getWidth() + "," + v.getHeight());
		}
		return list.toString();
	}

	@Test
	public void dayListIsTitledSortedByTimeAndTellsTheHostWhatWasTapped() {
		LinearLayout column = ScheduleExample.dayList(activity, host, MONDAY);
		ScheduleExample.show(activity, column);
		AppointmentList list = (AppointmentList) column.getChildAt(0);
		AppointmentTitle title = list.GetAppointmentTitle();
		assertEquals("10 2/11", title.Block.getText() + " " + title.Lunar.getText());	// lunar 2/11
		ArrayList<String> rows = new ArrayList<String>();
		for (int i = 1; i < list.getChildCount(); i++)
			rows.add(((AppointmentBlock) list.getChildAt(i)).Block.getText().toString());
		assertEquals("[09:00 Stand-up, 10:00 Review, 11:00 Call]", rows.toString());

		title.performClick();
		list.getChildAt(2).performClick();
		assertEquals("[date 2025-03-10, 0 Review]", host.told.toString());

		// a point on the Review row selects that row
		View review = list.getChildAt(2);
		assertTrue(list.GetInRect(new Point(10, list.getTop() + review.getTop() + 5), false));
		assertSame(review, list.GetAppointmentBlock());
		list.SetTitleBar(true);

		// without a title the rows start at child 0
		AppointmentList bare = new AppointmentList(activity, host);
		bare.SetInitial(MONDAY, 0, 0, 240, 160, 32, 24, ReportType.TITLE_NONE, 0);
		for (ScheduleRecord r : ScheduleExample.occurrences(MONDAY, DateUtil.AddDays(MONDAY, 1)))
			bare.AppointmentMake(r, DateUtil.MinValue);
		assertEquals(3, bare.getChildCount());
		assertEquals(1, bare.GetAppointmentPosition("4"));
	}

	@Test
	public void monthGridDrawsTheTwoDayBarAndStacksOverlapsInRows() {
		ViewGroup grid = ScheduleExample.monthGrid(activity, host);
		ScheduleExample.show(activity, grid);
		AppointmentDay workshop = find(grid, "Workshop");
		assertEquals("[183,180,180,17]", pieces(workshop));	// Tuesday and Wednesday of the third week
		// Monday 10th: Stand-up in the first row under the cell's header (y 180), Call and Review in the next two
		assertEquals("[93,198,90,17][93,216,90,17]", pieces(find(grid, "Call")) + pieces(find(grid, "Review")));
		workshop.getChildAt(0).performClick();
		assertEquals("[1 Workshop]", host.told.toString());
	}

	@Test
	public void weekSpreadPutsEachDayInItsCell() {
		ViewGroup spread = ScheduleExample.weekSpread(activity, host);
		ScheduleExample.show(activity, spread);
		AppointmentWeek workshop = find(spread, "Workshop");
		assertEquals("[0,124,299,21, 0,224,299,21]", pieces(workshop));	// Tuesday and Wednesday cells
		// Monday's three rows on the left, then Thursday's Stand-up (added last) on the right
		assertEquals("[0,24,299,21][0,46,299,21][0,68,299,21][302,24,297,21]", pieces(find(spread, "Stand-up"))
				+ pieces(find(spread, "Call")) + pieces(find(spread, "Review")) + pieces((ViewGroup) spread.getChildAt(spread.getChildCount() - 1)));
		workshop.SetCalendar((ScheduleRecord) workshop.getTag());
		assertTrue(workshop.PtInRect(new Point(10, 130)));
		workshop.getChildAt(1).performClick();
		assertEquals("[1 Workshop]", host.told.toString());
	}

	@Test
	public void hourViewPutsBlocksOnTheHalfHourGridAndOverlapsSideBySide() {
		ViewGroup hours = ScheduleExample.hourView(activity, host, MONDAY);
		ScheduleExample.show(activity, hours);
		HourRectangle call = find(hours, "Call");
		// Stand-up on the 09:00 line full width, Review and Call side by side
		assertEquals("[70,641,730,31][70,705,365,95][435,769,365,63]", pieces(find(hours, "Stand-up"))
				+ pieces(find(hours, "Review")) + pieces(call));
		call.getChildAt(0).performClick();
		assertEquals("[2 Call]", host.told.toString());

		// slot numbers are half hours, and a block made without sizes still tells the host of a tap
		HourRectangle slots = new HourRectangle(activity, host);
		slots.AppointmentInitial(MONDAY, 18, 21, 0);
		slots.AppointmentDraw();
		assertEquals(new Date(125, 2, 10, 9, 0), slots.m_dtStart);
		assertEquals(new Date(125, 2, 10, 10, 30), slots.m_dtEnd);
		assertTrue(slots.getChildAt(0).isClickable());
	}

	@Test
	public void hourViewOfThreeDaysPlacesEachDayOfAnAppointmentPastMidnight() {
		AbsoluteLayout days = new AbsoluteLayout(activity);
		days.setLayoutParams(new LinearLayout.LayoutParams(800, 1600));
		HourRectangle night = new HourRectangle(70, 200, 32, 5, 3, activity, host);
		night.AppointmentInitial(MONDAY, new Date(125, 2, 10, 22, 0), new Date(125, 2, 11, 2, 0), false, 0);
		days.addView(night, new AbsoluteLayout.LayoutParams(-1, -1, 0, 0));
		night.AppointmentDraw();
		ScheduleExample.show(activity, days);
		assertEquals("[70,1473,200,127, 270,65,200,127]", pieces(night));	// Monday 22:00-24:00, Tuesday 00:00-02:00
	}

	@Test
	public void plainRecordConvertsToAnAppointment() {
		AppointmentDay call = new AppointmentDay(activity, host);
		assertTrue(new ScheduleConvert().ScheduleConvertToAppointment(ScheduleExample.records().get(2), call));
		assertEquals("Call", call.GetSubject());
		// midnight to the next midnight is all day without the flag, also on the leap day of 2000
		ScheduleRecord leapDay = ScheduleExample.records().get(2);
		leapDay.dtStart = new Date(100, 1, 29);
		leapDay.dtEnd = new Date(100, 2, 1);
		new ScheduleConvert().ScheduleConvertToAppointment(leapDay, call);
		assertTrue(call.m_bAllDay);
	}

	static String record(ScheduleRecord r) {
		return String.format("%s %s %tF %<tR - %tF %<tR busy %d", r.m_key.szServerID, r.szSubject, r.dtStart, r.dtEnd, r.nBusyStatus);
	}

	@Test
	public void anAppointmentConvertsBackToItsRecord() {
		ViewGroup hours = ScheduleExample.hourView(activity, host, MONDAY);
		ViewGroup grid = ScheduleExample.monthGrid(activity, host);
		ScheduleExample.show(activity, hours, grid);
		HourRectangle call = find(hours, "Call");
		call.RepairDate(MONDAY);	// half-hour slots back to times
		assertEquals("3 Call 2025-03-10 11:00 - 2025-03-10 11:45 busy 3", record(call.ConvertToSchedule()));
		AppointmentDay workshop = find(grid, "Workshop");
		workshop.RepairDate(GRID_START);	// day cells back to dates
		ScheduleRecord back = new ScheduleRecord();
		new ScheduleConvert().AppointmentConvertToSchedule(workshop, back);
		assertEquals("2 Workshop 2025-03-11 10:00 - 2025-03-12 16:00 busy 1", record(back));
	}
}
