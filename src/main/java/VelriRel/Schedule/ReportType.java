/*
 * Title styles for reports, from no title to a full title.
 */
package VelriRel.Schedule;

public enum ReportType
{
    TITLE_NONE,
    DEFAULT_TITLE,
    MONTHDAY_TITLE,
    FULLY_TITLE,
}
