/*
 * Callback that receives the scroll position, a direction code and the distance travelled.
 */
package VelriRel.Library;

public interface ScrollViewListener 
{
    boolean onScrollChanged(int x,int y,int direction,int delta);
}
