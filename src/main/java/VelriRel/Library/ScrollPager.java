/*
 * Turns a ScrollView's free scrolling into page snapping. Attached as its touch listener, it works
 * out on finger release the top of the page under the view's vertical middle and animates there
 * with a Scroller, advanced by a Runnable reposted on the view each frame. When the animation ends
 * it reports PREV or NEXT to the ScrollViewListener if the scroll moved more than 120 pixels. In
 * over-content mode the Scroller is not applied; a Handler instead polls the scroll position until
 * it stops changing, flinging back from the padding edges, and then reports NONE. The touch
 * listener, Runnable and Handler share the Scroller, finalY and bfling.
 */
package VelriRel.Library;

import android.os.Handler;
import android.os.Message;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.OvershootInterpolator;
import android.widget.ScrollView;
import android.widget.Scroller;

public class ScrollPager implements View.OnTouchListener
{
	/**
	 * Direction codes passed to ScrollViewListener.onScrollChanged.
	 */
	public static int NONE = 0;
	public static int PREV = -1;
	public static int NEXT = 1;
	
	/**
	 * The only message code the handler uses; hasMessages(WHAT) lets only the last queued check
	 * act.
	 */
	private static final int WHAT = 1;
	private ScrollView mScrollView;
	private ViewGroup mContentView;
	private ScrollViewListener mListner;
	/**
	 * When true, the snap animation is not applied to the view and the handler polls the position
	 * instead.
	 */
	private boolean m_bOverContent = false;

	private Scroller scroller;
	private int finalY = -1;//Last observed vertical scroll position

	private int releaseY  = -1;
	/**
	 * Page size used for snapping; 0 or less falls back to the ScrollView height at release.
	 */
	private int nPageHeight = 0;
	
	private Runnable task;
	/**
	 * Set when the handler starts an edge fling, so its next check reports instead of flinging
	 * again; cleared on ACTION_MOVE.
	 */
	private boolean bfling = false;
	
	private Handler mHandler = new MyHandler();

    class MyHandler extends Handler 
	{
        @Override
        public void handleMessage(Message msg) 
        {
            super.handleMessage(msg);
            // Skips this check if a newer one is already queued.
            if(!hasMessages(WHAT))
            {
                int currentY = mScrollView.getScrollY();//Current Scroll
                // The position is still changing since the last check: push it back out of the
                // padding edges, then check again in 500 ms.
                if(!bfling && finalY != currentY)
                {
                	final int screenHeight = mScrollView.getHeight();
                    final int top = mContentView.getPaddingTop();
                    final int bottom = mContentView.getHeight() - mContentView.getPaddingBottom();
                    if(currentY < top && currentY <= scroller.getStartY())
                    {
                    	mScrollView.scrollTo(0, currentY);
                    	bfling = true;
                    	// A positive velocity moves the scroll position downward, out of the top
                    	// padding.
                    	mScrollView.fling(screenHeight);
                    }
                    else if(currentY > bottom - screenHeight && currentY >= scroller.getStartY())
                    {
                    	bfling = true;
                    	mScrollView.fling(-screenHeight);
                    }
                    finalY = currentY;
                    mHandler.sendEmptyMessageDelayed(WHAT, 500);
                }else{
                	// Either flinging or stopped, so report NONE with the scroller's last
                	// travelled distance.
                	bfling = false;
                	mListner.onScrollChanged(0,currentY,NONE,scroller.getCurrY()-scroller.getStartY());
                }
            }
        }
    }
	public ScrollPager(ScrollView scrollview,ViewGroup contentview,ScrollViewListener listner)
	{
		mScrollView = scrollview;
		mContentView = contentview;
		mListner = listner;
		
		// This reads 0 if the view has not been laid out yet, which makes onTouch consume every
		// release.
		nPageHeight = scrollview.getHeight();
		scroller = new Scroller(mScrollView.getContext(), new OvershootInterpolator());
		
		task = new Runnable() 
		{
			public void run() 
			{
				// Captured before this frame's scroll, so once the scroller finishes it holds the
				// previous frame's position.
				int currScrollY = mScrollView.getScrollY();
				int top = mContentView.getPaddingTop();
				int bottom = mContentView.getHeight() - mContentView.getPaddingBottom();
				finalY = currScrollY;
				scroller.computeScrollOffset();  
				if(!m_bOverContent)
					mScrollView.scrollTo(0, scroller.getCurrY()); 
				

				
				if(!scroller.isFinished()) 
				{
					// Reposts itself each frame until the 100 ms animation ends.
					mScrollView.post(this);
				}
				else if(!m_bOverContent)
				{
	                // Settle on the final position and report a page change once it passes the threshold
					mScrollView.scrollTo(0, scroller.getCurrY());
					
					// Moves of 120 pixels or less report nothing. Example: a release at 1300 that
					// snaps to 1600 ends with currScrollY above startY by about 300, so it reports
					// PREV with delta 300.
					if(currScrollY > scroller.getStartY() && Math.abs(currScrollY - scroller.getStartY()) > 120)
					{
						mListner.onScrollChanged(0,currScrollY,PREV,scroller.getCurrY() - scroller.getStartY());
					}else if(currScrollY < scroller.getStartY() && Math.abs(currScrollY - scroller.getStartY()) > 120)
					{
						mListner.onScrollChanged(0,currScrollY,NEXT,scroller.getCurrY() - scroller.getStartY());
					}
					
				}
				else
				{
                    // Let the handler check the position after scrolling settles
					mHandler.sendEmptyMessageDelayed(WHAT,100);
				}
			}
		};
	}
	
	public void setOverContent(boolean bOverContent)
	{
		m_bOverContent = bOverContent;
	}
	public void setPageHeight(int nPageHeight)
	{
		this.nPageHeight = nPageHeight;
	}
	
	/**
	 * Stops the scroller so its position no longer advances, then jumps directly.
	 */
	public void setScrollTo(int left,int top)
	{
		scroller.forceFinished(true);
		scroller.computeScrollOffset();  
		mScrollView.scrollTo(left, top);
	}
	
	@Override
	public boolean onTouch(View view, MotionEvent event) 
	{
		// Any touch cancels a running snap so the finger takes over.
		scroller.forceFinished(true);
		mScrollView.removeCallbacks(task);
		if(event.getAction() == MotionEvent.ACTION_UP)
		{
			int screenHeight = mScrollView.getHeight();
			int nPageMeasureHeight = 0;
			if(nPageHeight > 0)
				nPageMeasureHeight = nPageHeight;
			else
				nPageMeasureHeight = mScrollView.getHeight();
			
			int top = mContentView.getPaddingTop();
			int bottom = mContentView.getHeight() - mContentView.getPaddingBottom();
			int currentY = mScrollView.getScrollY();
			// Example with page 800 and top 0: a release at 1300 gives middle 1700, index 2 and
			// target 1600. A release at 1100 gives 1500, index 1 and target 800.
			int scrollMiddle = nPageMeasureHeight / 2 + currentY - top;
			
			releaseY = currentY;
			int lastPageTop = bottom - nPageMeasureHeight;
			int finalY = (scrollMiddle / nPageMeasureHeight + 0) * nPageMeasureHeight;
			finalY = top + finalY;
			// Snap to the top of the page under the middle of the view, clamped to the content
			scroller.startScroll(0, currentY, 0, Math.max(Math.min(lastPageTop, finalY), top) - currentY, 100);
			
			mScrollView.post(task);
			
			// Consuming the release keeps the ScrollView from starting its own fling. startY
			// equals currentY here, so the edge tests reduce to being inside the top padding or
			// within one screen of the content bottom.
			if(nPageHeight == 0 || 
				(currentY < top && currentY <= scroller.getStartY()) || 
				(currentY > (bottom - screenHeight) && currentY >= scroller.getStartY()))
				return true;
		}
		else if(event.getAction() == MotionEvent.ACTION_MOVE)
		{
			bfling =false;
		}
		// Other events pass through, so the ScrollView still scrolls with the finger.
		return false;
	}
}
