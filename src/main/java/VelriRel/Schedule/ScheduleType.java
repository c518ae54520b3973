/*
 * Schedule views, from a single day through weeks, to-do and find.
 */
package VelriRel.Schedule;

public enum ScheduleType
{ 
	NONE_SCHEDULE,
    DAY_SCHEDULE,
   	WEEK_SCHEDULE,
    MONTH_SCHEDULE,
    WORK_SCHEDULE,
   	WEEKDAY_SCHEDULE,
    DAYS_SCHEDULE,
 	WEEKS_SCHEDULE,
    TODO_SCHEDULE,
   	FIND_SCHEDULE,
}
