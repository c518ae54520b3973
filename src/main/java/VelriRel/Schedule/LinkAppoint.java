/*
 * Holds an appointment's slot range, its starting range, overlap column, drag target and change
 * mask.
 */
package VelriRel.Schedule;

public class LinkAppoint
{
    public int nStartID = 0;
    public int nEndID = 0; 
    public int nOriginalStartID = 0;
    public int nOriginalEndID = 0;
    public int nHeight = 0;	
    public int nDragTargetID = 0;
    public int nMask = 0;
}
