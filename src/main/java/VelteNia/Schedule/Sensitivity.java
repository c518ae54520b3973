/*
 * Privacy levels of an entry. ScheduleRecord keeps their ordinals, so their order matters.
 */
package VelteNia.Schedule;

public enum Sensitivity {
	NORMAL,
	PERSONAL,
	PRIVATE,
	CONFIDENTIAL;
}
