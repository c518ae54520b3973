package VelriRel.Schedule;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.widget.AbsoluteLayout;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import VelteNia.DateUtil;
import VelteNia.Schedule.BusyStatus;
import VelteNia.Schedule.CalendarStyle;
import VelteNia.Schedule.DayOfWeek;
import VelteNia.Schedule.FrequencyPeriod;
import VelteNia.Schedule.Recurrence;
import VelteNia.Schedule.RecurrenceType;
import VelteNia.Schedule.ScheduleRecord;

/**
 * Example host of the VelriRel.Schedule controls, run under Robolectric by
 * mvn -B test -Dtest=ScheduleExample -Dsurefire.failIfNoSpecifiedTests=false
 * It makes a few ScheduleRecords, expands the weekly one with FrequencySchedule, shows a day list,
 * a month grid, a week spread and an hour view in the containers the controls expect, and saves
 * each as target/schedule-*.png. Its name keeps it out of the default test run.
 */
@RunWith(RobolectricTestRunner.class)
public class ScheduleExample implements AppointmentBridge {
	static final Date MONDAY = new Date(125, 2, 10);		// Monday 10 March 2025
	static final Date GRID_START = new Date(125, 1, 23);	// the Sunday that starts a 5-week March grid
	static final int COL = 90, DAY = 80, WEEK_COL = 300, WEEK_DAY = 100, HOUR_ROW = 32;

	/** What the controls told the host; a real host would open the day or the appointment here. */
	final ArrayList<String> told = new ArrayList<String>();

	@Override
	public void selectDate(Date date) {
		told.add(String.format("date %tF", date));
	}

	@Override
	public void selectAppointment(View view, int nType) {
		told.add(nType + " " + ((ScheduleRecord) view.getTag()).szSubject);
	}

	static ScheduleRecord record(String id, String subject, Date start, Date end, BusyStatus busy) {
		ScheduleRecord r = new ScheduleRecord();
		r.m_key.szServerID = id;
		r.szSubject = subject;
		r.dtStart = start;
		r.dtEnd = end;
		r.nBusyStatus = busy.ordinal();
		return r;
	}

	/** A stand-up every Monday and Thursday, a workshop over two days, a review and a call that overlap. */
	static List<ScheduleRecord> records() {
		ScheduleRecord standup = record("1", "Stand-up", new Date(125, 2, 3, 9, 0), new Date(125, 2, 3, 9, 30), BusyStatus.BUSY_FREE);
		standup.nStyle = CalendarStyle.FREQUENCY_STYLE.ordinal();
		standup.mRecurrence = new Recurrence();
		standup.mRecurrence.nType = RecurrenceType._WEEKLY.ordinal();
		standup.mRecurrence.nInterval = 1;
		standup.mRecurrence.nDayOfWeek = DayOfWeek.MONDAY | DayOfWeek.THURSDAY;
		standup.mRecurrence.dtUntil = new Date(125, 11, 31);
		return Arrays.asList(standup,
				record("2", "Workshop", new Date(125, 2, 11, 10, 0), new Date(125, 2, 12, 16, 0), BusyStatus.BUSY_TENTATIVE),
				record("3", "Call", new Date(125, 2, 10, 11, 0), new Date(125, 2, 10, 11, 45), BusyStatus.BUSY_OUTOFOFFICE),
				record("4", "Review", new Date(125, 2, 10, 10, 0), new Date(125, 2, 10, 11, 30), BusyStatus.BUSY_BUSY));
	}

	/** The records met in [from, to), a recurring one once per occurrence, sorted by start. */
	static List<ScheduleRecord> occurrences(Date from, Date to) {
		ArrayList<ScheduleRecord> list = new ArrayList<ScheduleRecord>();
		for (ScheduleRecord r : records()) {
			if (r.mRecurrence == null) {
				if (r.dtStart.before(to) && r.dtEnd.after(from))
					list.add(r);
				continue;
			}
			FrequencySchedule schedule = new FrequencySchedule(from, to);
			schedule.MonthFrequencyMake(r);
			for (FrequencyPeriod period : schedule.m_frequencyArray) {
				ScheduleRecord occurrence = r.Clone();
				occurrence.dtStart = period.dtStart;
				occurrence.dtEnd = period.dtEnd;
				list.add(occurrence);
			}
		}
		Collections.sort(list, (a, b) -> a.dtStart.compareTo(b.dtStart));
		return list;
	}

	/** One day's list; AppointmentList sizes itself through the LinearLayout it sits in. */
	static LinearLayout dayList(Context c, AppointmentBridge bridge, Date day) {
		LinearLayout column = new LinearLayout(c);
		column.setLayoutParams(new LinearLayout.LayoutParams(-2, -2));
		AppointmentList list = new AppointmentList(c, bridge);
		column.addView(list, new LinearLayout.LayoutParams(240, 160));
		list.SetInitial(day, 0, 0, 240, 160, 32, 24, ReportType.DEFAULT_TITLE, 0);
		for (ScheduleRecord r : occurrences(day, DateUtil.AddDays(day, 1)))
			list.AppointmentMake(r, DateUtil.MinValue);
		return column;
	}

	static TextView label(Context c, AbsoluteLayout parent, String text, int gravity, int w, int h, int x, int y) {
		TextView cell = new TextView(c);
		cell.setText(text);
		cell.setGravity(gravity);
		cell.setBackgroundColor(0xFFF4F4F4);
		parent.addView(cell, new AbsoluteLayout.LayoutParams(w, h, x, y));
		return cell;
	}

	/** Day cells of the host, with each appointment's bar as a full-size AppointmentDay overlay. */
	static AbsoluteLayout monthGrid(Context c, AppointmentBridge bridge) {
		AbsoluteLayout grid = new AbsoluteLayout(c);
		grid.setLayoutParams(new LinearLayout.LayoutParams(7 * COL, 5 * DAY));
		for (int i = 0; i < 35; i++)
			label(c, grid, "" + DateUtil.AddDays(GRID_START, i).getDate(), Gravity.RIGHT, COL - 1, DAY - 1, i % 7 * COL, i / 7 * DAY);
		AppointmentDay head = null;
		int serial = 0;
		for (ScheduleRecord r : occurrences(GRID_START, DateUtil.AddDays(GRID_START, 35))) {
			AppointmentDay day = new AppointmentDay(c, bridge);
			day.SetCalendar(r);
			day.setTag(r);
			day.SetAppointment(DAY, COL, 20, 18, 35);
			day.AppointmentInitial(GRID_START, r.dtStart, r.dtEnd, true, serial++);
			grid.addView(day, new AbsoluteLayout.LayoutParams(-1, -1, 0, 0));
			if (head == null)
				(head = day).AppointmentDraw();
			else
				head.AppointmentRebuild(day);
		}
		return grid;
	}

	/** Monday to Sunday in two columns of three cells, Saturday and Sunday sharing the last. */
	static AbsoluteLayout weekSpread(Context c, AppointmentBridge bridge) {
		AbsoluteLayout spread = new AbsoluteLayout(c);
		spread.setLayoutParams(new LinearLayout.LayoutParams(2 * WEEK_COL + 2, 24 + 3 * WEEK_DAY));
		label(c, spread, "10 - 16 March 2025", Gravity.CENTER, 2 * WEEK_COL + 2, 23, 0, 0);
		for (int i = 0; i < 6; i++)
			label(c, spread, String.format("%ta %<td", DateUtil.AddDays(MONDAY, i)) + (i == 5 ? " / Sun 16" : ""),
					Gravity.BOTTOM | Gravity.RIGHT, WEEK_COL - 1, WEEK_DAY - 1, i > 2 ? WEEK_COL + 2 : 0, 24 + i % 3 * WEEK_DAY);
		AppointmentWeek head = null;
		int serial = 0;
		for (ScheduleRecord r : occurrences(MONDAY, DateUtil.AddDays(MONDAY, 7))) {
			AppointmentWeek week = new AppointmentWeek(c, bridge);
			week.SetCalendar(r);
			week.setTag(r);
			week.SetAppointment(WEEK_DAY, WEEK_COL, 24, 22, 7);
			week.AppointmentInitial(MONDAY, r.dtStart, r.dtEnd, true, serial++);
			spread.addView(week, new AbsoluteLayout.LayoutParams(-1, -1, 0, 0));
			if (head == null)
				(head = week).AppointmentDraw();
			else
				head.AppointmentRebuild(week);
		}
		return spread;
	}

	/** The ruler two rows down, as HourRectangle places its blocks, and one full-size HourRectangle overlay per timed appointment. */
	static AbsoluteLayout hourView(Context c, AppointmentBridge bridge, Date day) {
		AbsoluteLayout hours = new AbsoluteLayout(c);
		int width = c.getResources().getDisplayMetrics().widthPixels;
		hours.setLayoutParams(new LinearLayout.LayoutParams(width, 50 * HOUR_ROW));
		label(c, hours, String.format("%tA %<te %<tB", day), Gravity.CENTER, width, 2 * HOUR_ROW - 1, 0, 0);
		hours.addView(new HourCalendar(c), new AbsoluteLayout.LayoutParams(-2, -2, 0, 2 * HOUR_ROW));
		HourRectangle head = null;
		int serial = 0;
		for (ScheduleRecord r : occurrences(day, DateUtil.AddDays(day, 1))) {
			HourRectangle block = new HourRectangle(70, width - 70, HOUR_ROW, 5, 1, c, bridge);
			block.SetCalendar(r);
			block.setTag(r);
			block.AppointmentInitial(day, r.dtStart, r.dtEnd, false, serial++);
			hours.addView(block, new AbsoluteLayout.LayoutParams(-1, -1, 0, 0));
			if (head == null)
				(head = block).AppointmentDraw();
			else
				head.AppointmentRebuild(block);
		}
		return hours;
	}

	static Activity host() {
		return Robolectric.buildActivity(Activity.class).setup().get();
	}

	/** Shows the views one under another in the activity, scrolled as a host screen would be. */
	static void show(Activity activity, View... views) {
		LinearLayout page = new LinearLayout(activity);
		page.setOrientation(LinearLayout.VERTICAL);
		ScrollView scroll = new ScrollView(activity);
		scroll.addView(page);
		activity.setContentView(scroll);
		for (View v : views)
			page.addView(v);
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void showAndSave() throws Exception {
		Activity c = host();
		View[] views = { dayList(c, this, MONDAY), monthGrid(c, this), weekSpread(c, this), hourView(c, this, MONDAY) };
		show(c, views);
		String[] names = { "list", "month", "week", "hour" };
		for (int i = 0; i < views.length; i++) {
			Bitmap bitmap = Bitmap.createBitmap(views[i].getWidth(), views[i].getHeight(), Bitmap.Config.ARGB_8888);
			Canvas canvas = new Canvas(bitmap);
			canvas.drawColor(Color.WHITE);
			views[i].draw(canvas);
			File file = new File("target", "schedule-" + names[i] + ".png");
			try (FileOutputStream out = new FileOutputStream(file)) {
				bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
			}
			System.out.println("saved " + file);
		}
	}
}
