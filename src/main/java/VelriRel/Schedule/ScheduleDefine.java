/*
 * Static day counts for the report views, plus the edge length used for tracking.
 */
package VelriRel.Schedule;

public class ScheduleDefine
{
    public static int WEEKREPORT_COUNT = 7;
    public static int WORKREPORT_COUNT = 5;
    public static int MONTHREPORT_COUNT = 35;
	public static int TRACK_EDGE_LENGTH = 6;
}
