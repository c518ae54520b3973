package VelteNia.Schedule;

/**
 * Bit flags of the weekdays as Recurrence.nDayOfWeek carries them, Sunday to Saturday.
 */
public class DayOfWeek
{
	public static final int SUNDAY = 0x01;
	public static final int MONDAY = 0x02;
	public static final int TUESDAY = 0x04;
	public static final int WEDNESDAY = 0x08;
	public static final int THURSDAY = 0x10;
	public static final int FRIDAY = 0x20;
	public static final int SATURDAY = 0x40;
}
