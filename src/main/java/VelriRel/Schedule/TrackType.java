/*
 * Drag edges; HourRectangle.GetTrackType returns these ordinals.
 */
package VelriRel.Schedule;

public enum TrackType
{
    None,
    UpTrack,
    DownTrack,
    RightTrack,
    LeftTrack,
}
