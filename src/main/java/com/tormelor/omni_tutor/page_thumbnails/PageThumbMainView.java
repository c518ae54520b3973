/*
 * Shows a note's pages as a four-column thumbnail grid inside a framed popup with an export
 * button, and lets the user open, check, delete and drag pages to reorder them. The constructor
 * builds the layout and starts a background thread that reads every page of the note; that thread
 * signals the main-thread handler, which only then builds the grid and calls onFinishedInitData.
 * So setOnThumbGridActionListener must be called before that message is handled, since the handler
 * and click paths use the listener without a null check. Touch handling, the long-press message
 * and the grid's click and long-click callbacks share the drag state (picked index, drop position,
 * cached child rectangles). Page reorders go to the note first, and the local list is only changed
 * when the note accepts the move.
 */
package com.tormelor.omni_tutor.page_thumbnails;

import android.app.AlertDialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Handler;
import android.os.Message;
import android.os.Vibrator;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.LinearLayout;

import com.tormelor.omni_tutor.R;
import com.tormelor.omnilecturewidget.boardview.BoardGridItemView;
import com.tormelor.omnilecturewidget.util.Lib;

import java.io.File;
import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

import tormelor.android.omninoteengine.db.Note;
import tormelor.android.omninoteengine.db.Page;

public class PageThumbMainView extends FrameLayout{
	/**
	 * Callbacks to the owner; the grid only reports user intent, and the owner carries out deletes
	 * and page changes.
	 */
	public interface OnThumbGridActionListener{
		public void onFinishedInitData();
		public void onNeedUpdateCurrentPage(int newCurrentPageIdx);
		public void onNeedToDeletePage(int deleteIdx);
		public void onItemSelected(int selectedIdx);
		public void onExportClicked(ArrayList<Integer> checkedPos);
	}
	
	private final int				GRIDVIEW_V_PADDING = 20;
	/**
	 * ARGB gradient stops for the scroll edges: semi-transparent green fading to fully
	 * transparent.
	 */
	private final int[]				SCROLL_EDGE_COLOR = {0x8855FF55, 0x0055FF55};
	
	private final int               LONG_PRESS					= 1;
	private final int		        INIT_DATA_DONE	        	= 2;
	/**
	 * Longer than the system long-press timeout, so in edit mode the grid's own long click fires
	 * first and can cancel this message before it toggles edit mode.
	 */
	private final long				LONG_PRESS_TIME	        	= ViewConfiguration.getLongPressTimeout() + 200;
	private final long				MANUAL_SCROLL_TICK_TIME		= 50;
	private final int				LONG_PRESS_VIB_DURATION     = 100;
	
	/**
	 * Popup width scaled by Lib.intRatio; the root layout and all three bands use this same width.
	 */
	private final int				VIEW_WIDTH              	= Lib.intRatio(true, 773);

	private GridView				pageThumbGridView;
	private OnThumbGridActionListener onThumbGridActionListener;
	
	private PageThumbGridAdapter		pageThumbGridAdapter;
	private ArrayList<PageThumbData>	itemDataAry;
	private GridTouchListener		gridTouchListener;
	
	private FrameLayout             manualScrollTopEdge;
	private FrameLayout             manualScrollBottomEdge;
	private Timer		            manualScrollTimer					= new Timer();
	
	/**
	 * These three start as unscaled values and are scaled in place by initGridView, so that method
	 * must run only once.
	 */
	private int						MANUAL_SCROLL_OFFSET				= 15;
	private int						MANUAL_SCROLL_AREA_HEIGHT			= 50;
	private int						MOVE_INDICATER_WIDTH				= 3;

	/**
	 * Screen rectangle of the grid's base frame, captured once in onMeasure; used to turn item
	 * screen rectangles into grid-local coordinates that match touch coordinates.
	 */
	private Rect					pageThumbGridViewRect 				= new Rect();	
	/**
	 * Cached bounds of the visible grid children, built lazily during a drag and cleared whenever
	 * the grid scrolls or an edge scroll starts.
	 */
	private ArrayList<Rect>			boardGridChildRecAry				= new ArrayList<Rect>();

	private PageThumbMovingFrame		pageThumbMovingFrame;
	/**
	 * Set when the long-press message fires during the current gesture, so the release of that
	 * same press does not also count as a delete tap.
	 */
	private boolean					isLongPressTimerExpried				= false;
	/**
	 * Created without a looper, so messages run on the thread that built the view; this is how the
	 * data thread hands off to UI work.
	 */
	private Handler					boardGridActionHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case LONG_PRESS:
				// Records that this gesture already toggled edit mode, so the DELETE tap check in
				// onItemClick ignores its release.
				isLongPressTimerExpried = true;
				vibrator.vibrate(LONG_PRESS_VIB_DURATION);
				
				// A long press toggles edit mode
				if (pageThumbGridAdapter.isEditMode()) {
					pageThumbGridAdapter.setEditMode(false);
				}
				else {
					pageThumbGridAdapter.setEditMode(true);
				}
				refresh(false);
				break;
				
			case INIT_DATA_DONE:
				// Grid views are built only now, because the adapter needs the filled itemDataAry.
				initGridView();
				onThumbGridActionListener.onFinishedInitData();
				break;
				
			default:
				break;
			}
		}
	};
	
	/**
	 * -999 means "no drop target"; any value of 0 or more is an insert-before index into the
	 * adapter's list.
	 */
	private int						moveDropPosition 					= -999;
	private Vibrator				vibrator;
	private Note                    currentNote;
	/**
	 * Position remembered when a delete is requested, consumed later by doActionAfterDeletePage.
	 */
	private int                     pageIdxToDelete                     = -1;
	private Context                 context;
	private FrameLayout             gridViewBaseFrame;	
	private FrameLayout.LayoutParams gridViewBaseFrameLP;
	/**
	 * Reads every page's thumbnail data off the UI thread, then posts INIT_DATA_DONE; a Thread can
	 * start only once, so the grid is loaded once per view.
	 */
	private Thread                  dataInitThread = new Thread(new Runnable() {
		@Override
		public void run() {
			itemDataAry = new ArrayList<PageThumbData>();
			
			for (int i = 0; i < currentNote.size(); ++i) {
				addPageData(i);
			}
			
			boardGridActionHandler.sendEmptyMessage(INIT_DATA_DONE);
		}
	});
	
	
	/**
	 * Builds a vertical stack of top band (with export button), center band holding the grid
	 * frame, and bottom band, then starts loading page data.
	 */
	public PageThumbMainView(Context context, Note currentNote) {
		super(context);
		this.context = context;
		this.currentNote = currentNote;
		vibrator = (Vibrator)context.getSystemService(Context.VIBRATOR_SERVICE);
		setLayoutParams(new LayoutParams(VIEW_WIDTH, LayoutParams.WRAP_CONTENT));
		
		LinearLayout rootLL = new LinearLayout(context);
		rootLL.setOrientation(LinearLayout.VERTICAL);
		LinearLayout.LayoutParams rootLLParams = new LinearLayout.LayoutParams(VIEW_WIDTH, LinearLayout.LayoutParams.WRAP_CONTENT);
		rootLL.setLayoutParams(rootLLParams);
		
		FrameLayout topFL = new FrameLayout(context);
        FrameLayout.LayoutParams topFLParams = new FrameLayout.LayoutParams(VIEW_WIDTH, Lib.intRatio(false, 80));
        topFL.setLayoutParams(topFLParams);
        topFL.setBackgroundResource(R.drawable.grid_popup_top);
        
        FrameLayout centerFL = new FrameLayout(context);
        FrameLayout.LayoutParams centerFLParams = new FrameLayout.LayoutParams(VIEW_WIDTH, Lib.intRatio(false, 692));
        centerFL.setLayoutParams(centerFLParams);
        centerFL.setBackgroundResource(R.drawable.grid_popup_center);
        
        gridViewBaseFrame = new FrameLayout(context);
        gridViewBaseFrameLP = new FrameLayout.LayoutParams(Lib.intRatio(true, 673), Lib.intRatio(false, 692));
        // The left margin insets the grid frame inside the center background.
        gridViewBaseFrameLP.setMargins(Lib.intRatio(50), 0, 0, 0);
        gridViewBaseFrame.setLayoutParams(gridViewBaseFrameLP);
        centerFL.addView(gridViewBaseFrame);
        
        FrameLayout bottomFL = new FrameLayout(context);
        FrameLayout.LayoutParams bottomFLParams = new FrameLayout.LayoutParams(VIEW_WIDTH, Lib.intRatio(false, 28));
        bottomFL.setLayoutParams(bottomFLParams);
        bottomFL.setBackgroundResource(R.drawable.grid_popup_bottom);
        
        rootLL.addView(topFL);
        rootLL.addView(centerFL);
        rootLL.addView(bottomFL);
        
        this.addView(rootLL);
        
        Button exportBtn = new Button(getContext());
        FrameLayout.LayoutParams exportBtnParams = new FrameLayout.LayoutParams(Lib.intRatio(true, 106), Lib.intRatio(false, 41));
        exportBtnParams.leftMargin = Lib.intRatio(true, 626);
        exportBtnParams.topMargin = Lib.intRatio(false, 39);
        exportBtn.setLayoutParams(exportBtnParams);
        StateListDrawable exportBtnDrb = new StateListDrawable();
        exportBtnDrb.addState(new int[] { - android.R.attr.state_pressed }, context.getResources().getDrawable( R.drawable.btn_popup_export)); //Normal background
        exportBtnDrb.addState(new int[] { android.R.attr.state_pressed }, context.getResources().getDrawable(R.drawable.btn_popup_export_select)); //Button pressed background
        exportBtn.setBackgroundDrawable(exportBtnDrb);
        
        topFL.addView(exportBtn);
        
        
        // Started after the layout exists, since the grid is later added to gridViewBaseFrame.
        dataInitThread.start();
        
        exportBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Clicks before loading finishes are ignored because the adapter does not exist
				// yet.
				if (pageThumbGridAdapter == null) return;
				onThumbGridActionListener.onExportClicked(pageThumbGridAdapter.getCheckedItemPosAry());
			}
		});
	}
	
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// Captured only while empty, so the first measure pass fixes the rectangle; later layout
		// moves of the popup do not update it.
		if(pageThumbGridViewRect.isEmpty()) gridViewBaseFrame.getGlobalVisibleRect(pageThumbGridViewRect);
		
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}
	
	/**
	 * Returns true when the back press was used to leave edit mode, so the caller should not close
	 * the popup.
	 */
	public boolean doBackPressAction() {
		boolean consumeEvent = false;
		
		if (pageThumbGridAdapter != null && pageThumbGridAdapter.isEditMode()) {
			pageThumbGridAdapter.setEditMode(false);
			refresh(false);
			consumeEvent = true;
		}
		
		return consumeEvent;
	}
	
	/**
	 * Removes the entry at pageIdxToDelete, so it must follow a DELETE tap that set that index. If
	 * the list becomes empty it leaves edit mode and reloads index 0 from currentNote, relying on
	 * the note holding a page there by then.
	 */
	public void doActionAfterDeletePage() {
		itemDataAry.remove(pageIdxToDelete);
		
		if (itemDataAry.size() <= 0) {
			pageThumbGridAdapter.setEditMode(false);
			addPageData(0);
		}
		
		refresh(true);
	}
	
	/**
	 * Creates the adapter, grid, click, long-click and scroll callbacks, the two auto-scroll edge
	 * strips and the drag overlay. Views are added in that order, so the moving frame draws above
	 * the grid and edges.
	 */
	private void initGridView() {
		gridTouchListener = new GridTouchListener();

		// Scales the pixel constants in place; a second call would scale them again.
		MANUAL_SCROLL_AREA_HEIGHT	= Lib.intRatio(false, MANUAL_SCROLL_AREA_HEIGHT);
		MOVE_INDICATER_WIDTH		= Lib.intRatio(true, MOVE_INDICATER_WIDTH);
		MANUAL_SCROLL_OFFSET		= Lib.intRatio(false, MANUAL_SCROLL_OFFSET);
		
		pageThumbGridAdapter = new PageThumbGridAdapter(context, itemDataAry);
		
		pageThumbGridView = new GridView(context);
		pageThumbGridView.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

		pageThumbGridView.setNumColumns(4);
		pageThumbGridView.setGravity(Gravity.CENTER);
		pageThumbGridView.setVerticalSpacing(Lib.intRatio(false, 25));
		pageThumbGridView.setAdapter(pageThumbGridAdapter);
		pageThumbGridView.setSelector(new ColorDrawable(Color.TRANSPARENT));
		pageThumbGridView.setOnTouchListener(gridTouchListener);
		pageThumbGridView.setPadding(Lib.intRatio(0), Lib.intRatio(GRIDVIEW_V_PADDING),
									Lib.intRatio(0), Lib.intRatio(GRIDVIEW_V_PADDING));
		
		pageThumbGridView.setOnItemClickListener(new AdapterView.OnItemClickListener(){
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id)
			{
				Rect itemRect = new Rect();
				view.getGlobalVisibleRect(itemRect);
				// Shifts the item's screen rectangle into the grid frame's coordinates, the same
				// space as the stored touch-down point.
				itemRect.offset(0 - pageThumbGridViewRect.left, 0 - pageThumbGridViewRect.top);
				
				// Picks the sub-element (delete mark, bitmap, check box) under the original
				// touch-down point inside the item.
				BoardGridItemView.GRID_ITEM_ELEMENT clickedElement = ((PageThumbItem)view).checkSelectedElement(gridTouchListener.touchDownX - itemRect.left,
						gridTouchListener.touchDownY - itemRect.top);
				
				switch (clickedElement) {
				case DELETE:
					// Deletes only in edit mode, and not on the release of a press that just
					// toggled edit mode.
					if (pageThumbGridAdapter.isEditMode() && !isLongPressTimerExpried) {
						onThumbGridActionListener.onNeedToDeletePage(position);
						pageIdxToDelete = position;
					}
					break;
				
				case ITEM_BMP:
					if (!pageThumbGridAdapter.isEditMode()) {
						onThumbGridActionListener.onItemSelected(position);
					}
					break;
					
				case CHECK_BOX:
					// Entries whose enableCheck is false cannot be checked for export.
					if (itemDataAry.get(position).enableCheck) {
						pageThumbGridAdapter.toggleCheckValue(position);
						refresh(false);
					}
					break;

				default:
					break;
				}
			}
		});
		
		pageThumbGridView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener(){
			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id)
			{
				// Outside edit mode returns false, leaving the pending LONG_PRESS message to
				// switch edit mode on.
				if (!pageThumbGridAdapter.isEditMode()) {
					return false;
				}
				
				Rect itemRect = new Rect();
				view.getGlobalVisibleRect(itemRect);
				itemRect.offset(0 - pageThumbGridViewRect.left, 0 - pageThumbGridViewRect.top);
				
				BoardGridItemView.GRID_ITEM_ELEMENT clickedElement = ((PageThumbItem)view).checkSelectedElement(gridTouchListener.touchDownX - itemRect.left,
						gridTouchListener.touchDownY - itemRect.top);
				
				if (clickedElement == BoardGridItemView.GRID_ITEM_ELEMENT.ITEM_BMP) {
					// Cancels the pending edit-mode toggle so starting a drag does not also leave
					// edit mode.
					boardGridActionHandler.removeMessages(LONG_PRESS);

					pageThumbMovingFrame.setPickedItem(((PageThumbItem)view).getThumbImg(), gridTouchListener.touchDownX, gridTouchListener.touchDownY);
					// The dimmed original stays in the grid while a copy of its image follows the
					// finger; ACTION_UP restores the alpha.
					view.setAlpha(0.5f);
					pageThumbGridAdapter.setPickedItemIndex(position);
					return true;
				}
				else {
					return false;
				}
			}
		});
		pageThumbGridView.setOnScrollListener(new AbsListView.OnScrollListener(){
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				// A finger scroll is not a long press, so the pending edit-mode toggle is dropped.
				if (scrollState == SCROLL_STATE_TOUCH_SCROLL) {
					boardGridActionHandler.removeMessages(LONG_PRESS);
				}
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		        // Child positions change on every scroll, so cached bounds are dropped and rebuilt
		        // on the next drag move.
		        boardGridChildRecAry.clear();
			}
		});

		gridViewBaseFrame.addView(pageThumbGridView);
		
		manualScrollTopEdge = new FrameLayout(context);
		FrameLayout.LayoutParams manualScrollTopEdgeLP = new FrameLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, MANUAL_SCROLL_AREA_HEIGHT, Gravity.TOP);
		manualScrollTopEdge.setLayoutParams(manualScrollTopEdgeLP);
			
		GradientDrawable topEdgeBgDrawable = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, SCROLL_EDGE_COLOR);
		manualScrollTopEdge.setBackgroundDrawable(topEdgeBgDrawable);
		gridViewBaseFrame.addView(manualScrollTopEdge);

		manualScrollBottomEdge = new FrameLayout(context);
		FrameLayout.LayoutParams manualScrollBottomEdgeLP = new FrameLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, MANUAL_SCROLL_AREA_HEIGHT, Gravity.BOTTOM);
		manualScrollBottomEdge.setLayoutParams(manualScrollBottomEdgeLP);
			
		GradientDrawable bottomEdgeBgDrawable = new GradientDrawable(GradientDrawable.Orientation.BOTTOM_TOP, SCROLL_EDGE_COLOR);
		manualScrollBottomEdge.setBackgroundDrawable(bottomEdgeBgDrawable);
		gridViewBaseFrame.addView(manualScrollBottomEdge);
		// Hides both edges and cancels the initial, unused Timer.
		hideManualScrollEdge();
			
		pageThumbMovingFrame = new PageThumbMovingFrame(context);
		pageThumbMovingFrame.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

		gridViewBaseFrame.addView(pageThumbMovingFrame);
	}
	
	/**
	 * Passing true copies itemDataAry into the adapter (needed after adds, removes and moves);
	 * false only redraws, as for edit-mode or check changes.
	 */
	private void refresh(boolean needResetData) {
		if (needResetData) {
			pageThumbGridAdapter.resetItemData(itemDataAry);
		}
		
		pageThumbGridAdapter.notifyDataSetChanged();
	}

	/**
	 * Tracks the gesture on the grid and drives dragging: touch-down arms the long-press message,
	 * moves update the drop target or auto-scroll, and release finishes the move. It always
	 * returns false so the GridView still handles scrolling, clicks and long clicks.
	 */
	class GridTouchListener implements View.OnTouchListener {
		/**
		 * Touch-down point in grid coordinates, read by the click and long-click callbacks to find
		 * the touched element.
		 */
		private int touchDownX;
		private int touchDownY;
		/**
		 * Fraction of a child's width that splits "drop before" from "drop after".
		 */
		private final float		DROP_CHECK_AREA_OFFSET		= 0.5f;
		
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			int action = event.getAction();
			int posX = (int)event.getX();
			int posY = (int)event.getY();
			
			switch (action){
			case MotionEvent.ACTION_DOWN:
				hideManualScrollEdge();
				touchDownX = posX;
				touchDownY = posY;
				
				isLongPressTimerExpried = false;
				// Arms the edit-mode toggle; release, cancel, scrolling or picking an item removes
				// it first.
				boardGridActionHandler.sendEmptyMessageDelayed(LONG_PRESS, LONG_PRESS_TIME);
				
				moveDropPosition = -999;
				break;
				
			case MotionEvent.ACTION_CANCEL:
				// A cancelled gesture has no drop target; the rest is cleared as on release.
				moveDropPosition = -999;
			case MotionEvent.ACTION_UP:
				boardGridActionHandler.removeMessages(LONG_PRESS);
				hideManualScrollEdge();

				if (pageThumbGridAdapter.isEditMode() && pageThumbMovingFrame.isPicked()) {
					// Converts the adapter position to a visible child index; it falls outside the
					// child range if the picked item scrolled off screen.
					int pickedChildIndex = pageThumbGridAdapter.getPickedItemIndex() - pageThumbGridView.getFirstVisiblePosition();
					pageThumbMovingFrame.releasedItem();
					if (pickedChildIndex >= 0 && pickedChildIndex < pageThumbGridView.getChildCount()) {
						pageThumbGridView.getChildAt(pickedChildIndex).setAlpha(1.0f);
					}
					// Must run before the picked index is reset to -1, since movePickedItem reads
					// it.
					movePickedItem();
					
					pageThumbGridAdapter.setPickedItemIndex(-1);
					moveDropPosition = -999;
				}
				
				break;
				
			case MotionEvent.ACTION_MOVE:
				if (pageThumbGridAdapter.isEditMode() && pageThumbMovingFrame.isPicked()) {
					// A finger within the top strip starts auto-scrolling up; the visibility check
					// makes the timer start once per entry into the strip, not on every move.
					if (posY <= MANUAL_SCROLL_AREA_HEIGHT) {
						if (manualScrollTopEdge.getVisibility() == View.INVISIBLE) {
							manualScrollTopEdge.setVisibility(View.VISIBLE);
							startScrollUpTimer();
							moveDropPosition = -999;
							pageThumbMovingFrame.clearIndicatorArea();
							boardGridChildRecAry.clear();
						}
					}
					else if (posY >= pageThumbGridView.getHeight() - MANUAL_SCROLL_AREA_HEIGHT) {
						if (manualScrollBottomEdge.getVisibility() == View.INVISIBLE) {
							manualScrollBottomEdge.setVisibility(View.VISIBLE);
							startScrollDownTimer();
							moveDropPosition = -999;
							pageThumbMovingFrame.clearIndicatorArea();
							boardGridChildRecAry.clear();
						}
					}
					else {
						hideManualScrollEdge();
						
						// Drop-target search: rows below the finger are skipped, and the first
						// matching child decides the insert point.
						int loopCount = pageThumbGridView.getChildCount();
						if (boardGridChildRecAry.isEmpty()) {
							for (int i = 0; i < loopCount; ++i) {
								boardGridChildRecAry.add(
										new Rect(pageThumbGridView.getChildAt(i).getLeft(),
												pageThumbGridView.getChildAt(i).getTop(),
												pageThumbGridView.getChildAt(i).getRight(),
												pageThumbGridView.getChildAt(i).getBottom()));
							}
						}
						
						// Horizontal gap per column. Example: frame width 673 and child width 150
						// give (673 - 600) / 4 = 18, so the first-column indicator sits at 18 / 4
						// - 3 / 2 = 3 for a 3-pixel indicator.
						int gridHSpacing = (pageThumbGridViewRect.width() - boardGridChildRecAry.get(0).width() * 4) / 4;
						
						for (int i = 0; i < loopCount; ++i) {
							// Skip the rest of a row that lies above the touch point
							if (posY > boardGridChildRecAry.get(i).bottom) {
								i += 3;
								continue;
							}
							
							// Between rows, in the vertical spacing, no child matches, so the
							// previous target is kept.
							if (posY < boardGridChildRecAry.get(i).top) {
								continue;
							}
							
							moveDropPosition = -999;
							
							// Left half of child i: insert before it, with the indicator drawn in
							// the gap to its left.
							if (posX <= boardGridChildRecAry.get(i).left + boardGridChildRecAry.get(i).width() * DROP_CHECK_AREA_OFFSET) {
								int indPosX = gridHSpacing / 4 - MOVE_INDICATER_WIDTH / 2;
								pageThumbMovingFrame.setIndicatorArea(indPosX,
										boardGridChildRecAry.get(i).top,
										MOVE_INDICATER_WIDTH, boardGridChildRecAry.get(i).height());
								
								moveDropPosition = pageThumbGridView.getFirstVisiblePosition() + i;
								break;
							}
							else if (posX >= boardGridChildRecAry.get(i).left + boardGridChildRecAry.get(i).width() * DROP_CHECK_AREA_OFFSET) {
								// Right half of the last child in a row, or of the last visible
								// child: insert after it, indicator just past its right edge.
								if (i == loopCount - 1 || (i + 1) % 4 == 0) {
									int indPosX = boardGridChildRecAry.get(i).left + boardGridChildRecAry.get(i).width() +
											gridHSpacing / 4 - MOVE_INDICATER_WIDTH / 2; 
									pageThumbMovingFrame.setIndicatorArea(indPosX,
											boardGridChildRecAry.get(i).top, MOVE_INDICATER_WIDTH, boardGridChildRecAry.get(i).height());
									moveDropPosition = pageThumbGridView.getFirstVisiblePosition() + i + 1;
									break;
								}
								else {
									// Right half of child i and left half of child i+1: insert
									// between them, indicator centered in the gap.
									if (posX <= boardGridChildRecAry.get(i+1).left + boardGridChildRecAry.get(i+1).width() * DROP_CHECK_AREA_OFFSET) {
										int indPosX = (boardGridChildRecAry.get(i+1).left + boardGridChildRecAry.get(i).right) / 2 - MOVE_INDICATER_WIDTH / 2;
										pageThumbMovingFrame.setIndicatorArea(indPosX,
												boardGridChildRecAry.get(i).top, MOVE_INDICATER_WIDTH, boardGridChildRecAry.get(i).height());
										moveDropPosition = pageThumbGridView.getFirstVisiblePosition() + i + 1;
										break;
									}
								}
							}
						}
					}
					
					// The dragged image follows the finger in every branch, including the scroll
					// strips.
					pageThumbMovingFrame.setMovePosition(posX, posY);
				}
				
				break;
			}
			
			return false;
		}
	}
	
	/**
	 * A cancelled Timer cannot take new tasks, so each start makes a new one; hideManualScrollEdge
	 * cancels it.
	 */
	private void startScrollUpTimer() {
		manualScrollTimer = new Timer();
		manualScrollTimer.schedule(new TimerTask() {
			@Override
			public void run() {
				// Timer tasks run on a background thread, so the scroll is posted to the grid's UI
				// thread every tick.
				pageThumbGridView.post(new Runnable() {
					@Override
					public void run() {
						pageThumbGridView.smoothScrollBy(MANUAL_SCROLL_OFFSET * -1, 0);
					}
				});
			}
		}, MANUAL_SCROLL_TICK_TIME, MANUAL_SCROLL_TICK_TIME);
	}
	
	private void startScrollDownTimer() {
		manualScrollTimer = new Timer();
		manualScrollTimer.schedule(new TimerTask() {
			@Override
			public void run() {
				pageThumbGridView.post(new Runnable() {
					@Override
					public void run() {
						pageThumbGridView.smoothScrollBy(MANUAL_SCROLL_OFFSET, 0);
					}
				});
			}
		}, MANUAL_SCROLL_TICK_TIME, MANUAL_SCROLL_TICK_TIME);
	}
	
	private void hideManualScrollEdge() {
		manualScrollTimer.cancel();
		manualScrollTopEdge.setVisibility(View.INVISIBLE);
		manualScrollBottomEdge.setVisibility(View.INVISIBLE);
	}
	
	/**
	 * Does nothing without a picked item, without a drop target, or when dropping at the item's
	 * own position.
	 */
	private void movePickedItem() {
		int pickedItemIndex = pageThumbGridAdapter.getPickedItemIndex();
		if (pickedItemIndex >= 0 && moveDropPosition >= 0 && moveDropPosition != pickedItemIndex) {
			moveItemPosition(pickedItemIndex, moveDropPosition);
			refresh(true);
		}
	}
	
	/**
	 * newPosition is an insert-before index in the list as it was before removal. Example with 5
	 * pages: moving 1 to 4 removes index 1, then inserts at 3, landing just before the old page 4;
	 * moving to 5 appends at the end.
	 */
	private void moveItemPosition(int oldPosition, int newPosition) {
		int pageTotalCount = itemDataAry.size();
		// The note is reordered first; a negative result means it refused, and the local list is
		// left unchanged.
		int newCurrentPageIdx = currentNote.movePagePosition(oldPosition, newPosition);
		
		if (newCurrentPageIdx >= 0) {
			PageThumbData tempItemData = itemDataAry.get(oldPosition);
			itemDataAry.remove(oldPosition);
			
			if (newPosition < pageTotalCount) {
				if (newPosition < oldPosition) {
					itemDataAry.add(newPosition, tempItemData);
				}
				else {
					itemDataAry.add(newPosition - 1, tempItemData);
				}
			}
			else {
				itemDataAry.add(tempItemData);
			}
			
			// Only tells the owner when the move changed which page is current.
			if (newCurrentPageIdx != currentNote.getPageIndex()) {
				onThumbGridActionListener.onNeedUpdateCurrentPage(newCurrentPageIdx);
			}
		}
		else {
    		// Shown when the note rejects the move; the grid keeps its old order.
    		new AlertDialog.Builder(context)
			.setTitle(R.string.str_error_msg_title)
			.setIcon(android.R.drawable.ic_dialog_alert)
			.setMessage(R.string.str_error_msg_no_space_general)
			.setPositiveButton(R.string.str_ok, null)
			.show();
		}
	}
	
	/**
	 * Appends one entry for the page at pageIdx. With a thumbnail file it uses that image and
	 * allows checking; otherwise it uses the background image and allows checking only for pages
	 * that are not background style.
	 */
	private void addPageData(int pageIdx) {
		Page tempPage = currentNote.getPage(pageIdx);
		File thumbImgFile = tempPage.getThumbNailFile();
		
		if (thumbImgFile.exists()) {
			itemDataAry.add(new PageThumbData(tempPage.getId(),
					thumbImgFile.getAbsolutePath(),
					tempPage.isRecordedPage(),
					true));
		}
		else {
			itemDataAry.add(new PageThumbData(tempPage.getId(),
					tempPage.getBackgroundPath(),
					tempPage.isRecordedPage(),
					tempPage.isBackgroundStyle() ? false : true));
		}
		
		// Frees the page's resources once its id, paths and flags are copied into the entry.
		if (tempPage != null) {
			tempPage.releaseResource();
		}
	}
	
	public void setOnThumbGridActionListener(OnThumbGridActionListener oActionListener) {
		onThumbGridActionListener = oActionListener;
	}
}
