/*
 * A popup dialog shows the items of one folder in a four-column grid. From it the user can open,
 * rename, delete or reorder items, or drag an item out of the folder. The constructor builds the
 * layout, the grid and its adapter, and the show listener records the grid's window rectangle.
 * Touch, click and drag code all use that rectangle to convert between grid-local and window
 * coordinates. GridTouchListener stores the touch-down point and schedules a delayed message that
 * toggles edit mode; during a drag it works out a drop position or an eject flag, and on release
 * movePickedItem applies the result through the folder data manager. Failed writes are routed to
 * errorCtrlHandler, which shows an alert, and the action listener must be set before items are
 * opened, deleted or ejected, since those paths call it.
 */
package com.tormelor.omnilecturewidget.boardview;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Handler;
import android.os.Message;
import android.os.Vibrator;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.tormelor.omnilecturewidget.R;
import com.tormelor.omnilecturewidget.boardview.BoardGridItemView.GRID_ITEM_ELEMENT;
import com.tormelor.omnilecturewidget.dialog.RenameDialog;
import com.tormelor.omnilecturewidget.dialog.UtilDialog;
import com.tormelor.omnilecturewidget.util.Lib;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

import tormelor.android.omninoteengine.db.JsonParser;
import tormelor.android.omninoteengine.db.JsonParser.FILE_WRITE_ERROR;

public class MainFolderGridView extends Dialog {
	/**
	 * Callbacks to the host screen. Each one receives the folderIndex passed to the constructor,
	 * so the host knows which folder the event belongs to.
	 */
	public interface OnFolderGridActionListener {
		/**
		 * 폴더 내 선택된 아이템을 오픈하기 위한 인덱스를 제공
		 */
		void onInnerItemSelectedToOpen(int folderIndex, int selectedIndex);
		/**
		 * 폴더내에서 눌려진 아이템을 이동하기 위해 선택되어 폴드에서 제거된 시점을 알림
		 *
		 * @param selectedIndex
		 */
		void onInnerItemEjected(int folderIndex, int selectedIndex);
		/**
		 * 폴더내 아이템이 제거 된 것을 알림
		 */
		void onInnerItemDeleted(int folderIndex);
	}

	/**
	 * Always returns false, so the grid still handles scrolling, item clicks and long clicks
	 * itself. The click listeners read touchDownX and touchDownY to find which part of an item was
	 * pressed.
	 */
	class GridTouchListener implements View.OnTouchListener {
		private int touchDownX, touchDownY;

		@Override
		public boolean onTouch(View view, MotionEvent event) {
			int action = event.getAction();
			int posX = (int) event.getX();
			int posY = (int) event.getY();
			switch (action) {
				case MotionEvent.ACTION_DOWN:
					hideManualScrollEdge();
					touchDownX = posX;
					touchDownY = posY;

					// Cleared at each touch-down, so the click handlers can tell whether this same
					// gesture already toggled edit mode.
					isLongPressTimerExpried = false;

					// The toggle fires LONG_PRESS_TIME after touch-down unless release, a finger
					// scroll or an item pick removes it first. It is never scheduled for an empty
					// folder.
					if (folderItemDataMngr.getFolderItemsCount() > 0)
						boardGridActionHandler.sendEmptyMessageDelayed(LONG_PRESS, LONG_PRESS_TIME);

					// -999 means "no drop target". movePickedItem only treats values of 0 or more
					// as a position.
					moveDropPosition = -999;
					needEjectItemFromFolder = false;
					break;

				case MotionEvent.ACTION_CANCEL:
					// A cancelled gesture has no drop target; the rest is cleared as on release.
					moveDropPosition = -999;
					needEjectItemFromFolder = false;
				case MotionEvent.ACTION_UP:
					// A release before the delay runs out removes the pending toggle, so a plain
					// tap does not switch edit mode.
					boardGridActionHandler.removeMessages(LONG_PRESS);

					hideManualScrollEdge();

					if (folderGridItemAdapter.isEditMode() && folderGridMovingFrame.isPicked()) {
						// Converts the adapter position to a child index. For example, picked item
						// 9 with first visible position 4 gives child 5. The range check skips the
						// alpha reset when that item has scrolled out of view.
						int pickedChildIndex = folderGridItemAdapter.getPickedItemIndex() - folderGridView.getFirstVisiblePosition();
						folderGridMovingFrame.releasedItem();
						if ((pickedChildIndex >= 0) && (pickedChildIndex < folderGridView.getChildCount())) {
							folderGridView.getChildAt(pickedChildIndex).setAlpha(1.0f);
						}
						// Runs before the picked index is reset to -1, because movePickedItem
						// reads that index.
						movePickedItem();

						folderGridItemAdapter.setPickedItemIndex(-1);

						moveDropPosition = -999;
						needEjectItemFromFolder = false;
					}
					break;

				case MotionEvent.ACTION_MOVE:
					// 편집모드이면서 아이템이 눌려진 경우만 동작시킴
					if (folderGridItemAdapter.isEditMode() && folderGridMovingFrame.isPicked()) {
						// Both results are recomputed from scratch on every move, so only the last
						// move before release decides what happens to the item.
						needEjectItemFromFolder = false;
						moveDropPosition = -999;

						// posY is relative to the grid. Going more than the top strip's height
						// above it, or past the bottom strip below the center area, marks the item
						// for ejection.
						if ((posY < Lib.intRatio(true, 80) * -1) ||
								(posY > (folderView_Center.getHeight() + Lib.intRatio(true, 28)))) {
							hideManualScrollEdge();
							needEjectItemFromFolder = true;
						} else if (posY <= MANUAL_SCROLL_AREA_HEIGHT) {
							if (manualScrollTopEdge.getVisibility() == View.INVISIBLE) {
								manualScrollTopEdge.setVisibility(View.VISIBLE);
								startScrollUpTimer();

								folderGridMovingFrame.clearIndicatorArea();
								folderGridChildRecAry.clear();
							}
						} else if (posY >= (folderGridView.getHeight() - MANUAL_SCROLL_AREA_HEIGHT)) {
							if (manualScrollBottomEdge.getVisibility() == View.INVISIBLE) {
								manualScrollBottomEdge.setVisibility(View.VISIBLE);
								startScrollDownTimer();

								folderGridMovingFrame.clearIndicatorArea();
								folderGridChildRecAry.clear();
							}
						} else {
							hideManualScrollEdge();

							int loopCount = folderGridView.getChildCount();
							int index;
							// Child bounds are cached once per drag position. The scroll listener
							// and the scroll edges clear the cache.
							if (folderGridChildRecAry.isEmpty()) {
								for (index = 0; index < loopCount; index++) {
									folderGridChildRecAry.add(new Rect(
											folderGridView.getChildAt(index).getLeft(),
											folderGridView.getChildAt(index).getTop(),
											folderGridView.getChildAt(index).getRight(),
											folderGridView.getChildAt(index).getBottom()));
								}
							}

							// A finger below this cell skips the rest of its row: index += 3 plus
							// the loop's ++ goes from 0 to 4. This relies on four columns and on
							// the first visible child starting a row.
							for (index = 0; index < loopCount; index++) {
								if (posY > folderGridChildRecAry.get(index).bottom) {
									index += 3;
									continue;
								}

								// Each cell is split horizontally into quarters. The left quarter
								// drops before the cell, the middle half gives no target, and the
								// right quarter drops after it.
								if (posY >= folderGridChildRecAry.get(index).top) {
									if (posX <= folderGridChildRecAry.get(index).left + folderGridChildRecAry.get(index).width() / 4) {
										// The indicator is centered on the cell's left edge;
										// adding folderGridViewRect converts it to window
										// coordinates.
										folderGridMovingFrame.setIndicatorArea(folderGridViewRect.left + folderGridChildRecAry.get(index).left - MOVE_INDICATER_WIDTH / 2,
												folderGridViewRect.top + folderGridChildRecAry.get(index).top,
												MOVE_INDICATER_WIDTH, folderGridChildRecAry.get(index).height());
										// For example, first visible 8 and child 5 give drop
										// position 13.
										moveDropPosition = folderGridView.getFirstVisiblePosition() + index;
										break;
									} else if ((posX > folderGridChildRecAry.get(index).left + folderGridChildRecAry.get(index).width() / 4) &&
											(posX < folderGridChildRecAry.get(index).left + (folderGridChildRecAry.get(index).width() * 3) / 4)) {
										folderGridMovingFrame.clearIndicatorArea();
										break;
									} else if (posX >= folderGridChildRecAry.get(index).left + (folderGridChildRecAry.get(index).width() * 3) / 4) {
										// (index + 1) % 4 == 0 marks the fourth column, so the
										// indicator goes on the cell's right edge instead of in a
										// gap.
										if ((index == (loopCount - 1)) || ((index + 1) % 4 == 0)) {
											folderGridMovingFrame.setIndicatorArea(
													folderGridViewRect.left + folderGridChildRecAry.get(index).left +
													folderGridChildRecAry.get(index).width() - MOVE_INDICATER_WIDTH / 2,
													folderGridViewRect.top + folderGridChildRecAry.get(index).top,
													MOVE_INDICATER_WIDTH, folderGridChildRecAry.get(index).height());
											moveDropPosition = folderGridView.getFirstVisiblePosition() + index + 1;
											break;
										} else if (posX <= folderGridChildRecAry.get(index + 1).left + folderGridChildRecAry.get(index + 1).width() / 4) {
											folderGridMovingFrame.setIndicatorArea(
													folderGridViewRect.left +
													((folderGridChildRecAry.get(index + 1).left + folderGridChildRecAry.get(index).right) / 2) -
													MOVE_INDICATER_WIDTH / 2,
													folderGridViewRect.top + folderGridChildRecAry.get(index).top,
													MOVE_INDICATER_WIDTH, folderGridChildRecAry.get(index).height());
											moveDropPosition = folderGridView.getFirstVisiblePosition() + index + 1;
											break;
										}
									}
								}
							}
						}

						// The dragged image follows the finger in window coordinates.
						folderGridMovingFrame.setMovePosition(folderGridViewRect.left + posX, folderGridViewRect.top + posY);
					}
					break;
			}
			return false;
		}
	}
	/**
	 * Gradient for the scroll edges, with the same hue going from half-transparent to fully
	 * transparent.
	 */
	private final int[] SCROLL_EDGE_COLOR = {0x8855ff55, 0x0055ff55};
	private final int TOP_VIEW_HEIGHT = 80;
	private final int BOTTOM_VIEW_HEIGHT = 28;
	private final int LONG_PRESS = 1;
	/**
	 * Set 200 ms past the system long-press timeout, so the grid's own long click (which picks up
	 * an item) fires first and can remove this message.
	 */
	private final long LONG_PRESS_TIME = (long) ViewConfiguration.getLongPressTimeout() + 200;
	private static final int LONG_PRESS_VIB_DURATION = 100;
	private final long MANUAL_SCROLL_TICK_TIME = 50;
	/**
	 * These sizes are replaced in the constructor by Lib.intRatio results, which is why they are
	 * not final.
	 */
	private int MANUAL_SCROLL_OFFSET = 15;
	private int MANUAL_SCROLL_AREA_HEIGHT = 50;
	private int MOVE_INDICATER_WIDTH = 3;
	private int folderIndex;
	private BoardItemDataMngr.FolderItemDataMngr folderItemDataMngr;
	/**
	 * Set when the toggle fires. The click handlers then ignore the click that ends the same
	 * gesture.
	 */
	private boolean isLongPressTimerExpried = false;
	/**
	 * Starts as a live Timer so hideManualScrollEdge can cancel it before any scroll. A new one is
	 * created on each start because a cancelled java.util.Timer cannot schedule again.
	 */
	private Timer manualScrollTimer = new Timer();
	private Context context;
	private BoardGridItemAdapter folderGridItemAdapter;
	private BoardGridViewBase folderGridView;
	private Vibrator vibrator;
	private OnFolderGridActionListener onFolderGridActionListener;
	private FrameLayout manualScrollTopEdge, manualScrollBottomEdge;
	private BoardGridMovingFrame folderGridMovingFrame;
	private boolean needEjectItemFromFolder = false;
	private int moveDropPosition = -999;
	/**
	 * Bounds of the visible children in grid coordinates, indexed by child index.
	 */
	private ArrayList<Rect> folderGridChildRecAry = new ArrayList<Rect>();
	private String titleStr = null;
	/**
	 * Filled in onShow. Before the dialog is shown it stays empty.
	 */
	private Rect folderGridViewRect = new Rect();
	private LinearLayout mainLinearLayout;
	private FrameLayout folderView_Center;
	private GridTouchListener gridTouchListener;
	private FrameLayout folderViewCenterInner;

	/**
	 * The LONG_PRESS message vibrates, flips edit mode, and redraws the items so they pick up the
	 * new mode.
	 */
	private Handler boardGridActionHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
				case LONG_PRESS:
					isLongPressTimerExpried = true;
					vibrator.vibrate(LONG_PRESS_VIB_DURATION);
					if (folderGridItemAdapter.isEditMode()) {
						folderGridItemAdapter.setEditMode(false);
					} else {
						folderGridItemAdapter.setEditMode(true);
					}
					folderGridItemAdapter.notifyDataSetChanged();
					break;
			}
		}
	};

	private Handler errorCtrlHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			int titleResId = R.string.str_error_msg_title;
			String errMsg = "";

			// NOT_ENOUGH_SPACE gets a storage message, JSON_ERROR and FILE_NOT_FOUND get a general
			// message, and any other value leaves the message empty.
			switch ((JsonParser.FILE_WRITE_ERROR) msg.obj) {
				case NOT_ENOUGH_SPACE:
					errMsg = context.getString(R.string.str_error_msg_no_space_general);
					break;

				case JSON_ERROR:
				case FILE_NOT_FOUND:
					errMsg = context.getString(R.string.str_error_msg_general);
					break;
			}

			new AlertDialog.Builder(context)
					.setTitle(titleResId)
					.setIcon(android.R.drawable.ic_dialog_alert)
					.setMessage(errMsg)
					.setPositiveButton("OK", null)
					.show();
		}
	};

	public MainFolderGridView(Context context, BoardItemDataMngr boardItemDataMngr, final int folderIndex, String titleStr) {
		super(context);

		this.context = context;
		this.titleStr = titleStr;


		this.folderItemDataMngr = boardItemDataMngr.createFolderItemDataMngr(folderIndex);
		this.folderIndex = folderIndex;

		// Must run before initFolderGridView, which sizes the scroll edges with
		// MANUAL_SCROLL_AREA_HEIGHT.
		MANUAL_SCROLL_AREA_HEIGHT = Lib.intRatio(false, MANUAL_SCROLL_AREA_HEIGHT);
		MOVE_INDICATER_WIDTH = Lib.intRatio(true, MOVE_INDICATER_WIDTH);

		MANUAL_SCROLL_OFFSET = Lib.intRatio(false, MANUAL_SCROLL_OFFSET);

		vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);

		// Invisiable
		getWindow().setBackgroundDrawable(new ColorDrawable(0x0));
		// requestWindowFeature has to come before initLayout calls setContentView, as Android
		// requires.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setCancelable(true);
		setCanceledOnTouchOutside(true);
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_NOTHING);

		// initLayout creates folderViewCenterInner, which initFolderGridView adds the grid into,
		// so the order matters.
		initLayout();
		initFolderGridView();

		folderGridItemAdapter = new BoardGridItemAdapter(context, folderItemDataMngr.getFolderItemAry(), Color.BLACK);
		folderGridView.setAdapter(folderGridItemAdapter);
		folderGridItemAdapter.notifyDataSetChanged();
		folderGridView.invalidateViews();

		setOnShowListener(new OnShowListener() {
			@Override
			public void onShow(DialogInterface dialog) {
				// The rectangle is only known once the window is laid out and shown. Every
				// coordinate conversion depends on it.
				folderGridView.getGlobalVisibleRect(folderGridViewRect);
			}
		});
	}

	/*
	* Popup 창( Dialog) 을 종료
	*/
	public void onBackPressed() {
		// Back first leaves edit mode; a second back closes the dialog.
		if (folderGridItemAdapter.isEditMode()) {
			folderGridItemAdapter.setEditMode(false);
			folderGridItemAdapter.notifyDataSetChanged();
		} else {
			super.onBackPressed();
		}
	}

	/*
	* Popup창의 레이아웃을 구성
	*/
	private void initLayout() {
		// base frame

		FrameLayout baseFrame = new FrameLayout(context);
		// 배경을 클릭하면 종료할 수 있게 하기 위해서 크기 full 지정
		setContentView(baseFrame, new FrameLayout.LayoutParams(LayoutParams.FILL_PARENT,
				LayoutParams.FILL_PARENT));
		baseFrame.setScrollContainer(false);
		baseFrame.setOnClickListener(new View.OnClickListener() {
			/*
			* Popup 배경에 click시 종료
			*/
			public void onClick(View v) {
				dismiss();
			}
		});

		// linear layout
		// 실제로 보이는 Popup창은 이 Linear layout의 동작으로 결정되므로 배경 클릭이 되지 않게 하위 클릭 불능으로 설정함.
		mainLinearLayout = new LinearLayout(context);
		mainLinearLayout.setOrientation(LinearLayout.VERTICAL);
		mainLinearLayout.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
			}
		});
		// A popup sized in ratio units: 80 for the top, 792 for the center and 28 for the bottom
		// add up to 900.
		FrameLayout.LayoutParams folderViewParams = new FrameLayout.LayoutParams(Lib.intRatio(true, 773), Lib.intRatio(false, 900), Gravity.CENTER);
		mainLinearLayout.setLayoutParams(folderViewParams);
		addContentView(mainLinearLayout, folderViewParams);

		// top
		FrameLayout folderView_Top = new FrameLayout(context);
		folderView_Top.setBackgroundResource(R.drawable.grid_popup_top);
		FrameLayout.LayoutParams folderView_TopParams = new FrameLayout.LayoutParams(Lib.intRatio(true, 773), Lib.intRatio(false, TOP_VIEW_HEIGHT));
		folderView_Top.setLayoutParams(folderView_TopParams);
		mainLinearLayout.addView(folderView_Top);

		TextView titleTv = new TextView(context);
		FrameLayout.LayoutParams titleTvLp = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.FILL_PARENT, FrameLayout.LayoutParams.FILL_PARENT, Gravity.CENTER);
		titleTv.setLayoutParams(titleTvLp);
		titleTv.setText(titleStr);
		titleTv.setTextColor(Color.BLACK);
		titleTv.setSingleLine();
		titleTv.setGravity(Gravity.BOTTOM);
		titleTv.setPadding(Lib.intRatio(true, 40), 0, Lib.intRatio(true, 40), Lib.intRatio(false, 10));
		titleTv.setTextSize(TypedValue.COMPLEX_UNIT_PX, Lib.intRatio(false, 35));
		titleTv.setEllipsize(TextUtils.TruncateAt.END);
		folderView_Top.addView(titleTv);

		// center

		folderView_Center = new FrameLayout(context);
		folderView_Center.setBackgroundResource(R.drawable.grid_popup_center);
		FrameLayout.LayoutParams folderView_CenterParams = new FrameLayout.LayoutParams(Lib.intRatio(true, 773), Lib.intRatio(false, 792));
		folderView_Center.setLayoutParams(folderView_CenterParams);
		mainLinearLayout.addView(folderView_Center);

		folderViewCenterInner = new FrameLayout(context);
		FrameLayout.LayoutParams folderViewCenterInnerParams = new FrameLayout.LayoutParams(Lib.intRatio(true, 735), LayoutParams.FILL_PARENT, Gravity.CENTER);
		folderViewCenterInner.setLayoutParams(folderViewCenterInnerParams);
		folderView_Center.addView(folderViewCenterInner);

		// bottom
		FrameLayout folderView_Bottom = new FrameLayout(context);
		folderView_Bottom.setBackgroundResource(R.drawable.grid_popup_bottom);
		FrameLayout.LayoutParams folderView_BottomParams = new FrameLayout.LayoutParams(Lib.intRatio(true, 773), Lib.intRatio(false, BOTTOM_VIEW_HEIGHT));
		folderView_Bottom.setLayoutParams(folderView_BottomParams);
		mainLinearLayout.addView(folderView_Bottom);
	}

	/*
	* Folder grid view 설정
	*/
	private void initFolderGridView() {
		gridTouchListener = new GridTouchListener();

		folderGridView = new BoardGridViewBase(context);
		FrameLayout.LayoutParams boardGridViewLP =
				new FrameLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);
		folderGridView.setLayoutParams(boardGridViewLP);
		// Four columns. The row-skip and fourth-column checks in GridTouchListener assume exactly
		// this.
		folderGridView.setNumColumns(4);
		folderGridView.setGravity(Gravity.CENTER);
		/*
		 * 선택 옵션 처리
		 */
		folderGridView.setSelector(new ColorDrawable(0x00000000));
		/*
		 * grid view tocuh 이벤트 listener
		 */
		folderGridView.setOnTouchListener(gridTouchListener);
		/*
		 * grid view의 child item(아이콘)이 눌렸을 때의 처리 listener
		 */
		folderGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, final View view, final int position, long id) {
				Rect itemRect = new Rect();
				view.getGlobalVisibleRect(itemRect);
				// Moves the item rectangle into grid coordinates, so the touch-down point minus
				// its corner gives a point inside the item.
				itemRect.offset(0 - folderGridViewRect.left, 0 - folderGridViewRect.top);

				GRID_ITEM_ELEMENT clickedElement = ((BoardGridItemView) view).checkSelectedElement(gridTouchListener.touchDownX - itemRect.left, gridTouchListener.touchDownY - itemRect.top);
				switch (clickedElement) {
					case RENAME:
						// Rename only works in edit mode and only when this gesture did not itself
						// toggle edit mode.
						if (folderGridItemAdapter.isEditMode() && (isLongPressTimerExpried == false)) {
							RenameDialog renameDialog = new RenameDialog(context, folderItemDataMngr.getFolderItem(position).itemLabelText);
							renameDialog.setOnNameChangedListener(new RenameDialog.OnNameChangedListener() {
								@Override
								public void onNameChanged(String newNameStr) {
									FILE_WRITE_ERROR result = folderItemDataMngr.renameItem(position, newNameStr);
									if (result != FILE_WRITE_ERROR.OK) {
										Message msg = Message.obtain();
										msg.obj = result;
										errorCtrlHandler.sendMessage(msg);
									}
									// Refreshes whether or not the rename was saved.
									refresh();
								}
							});
							renameDialog.show();
						}
						break;

					case DELETE:
						if (folderGridItemAdapter.isEditMode() && (isLongPressTimerExpried == false)) {
							UtilDialog.trashDeleteDiaLog(context, context.getString(R.string.str_delete_note_title),
									context.getString(R.string.str_delete_note_msg), new DialogInterface.OnClickListener() {
										@Override
										public void onClick(DialogInterface dialog, int which) {
											FILE_WRITE_ERROR result = folderItemDataMngr.deleteItem(position);
											if (result == FILE_WRITE_ERROR.OK) {
												// With no items left, the long-press timer is never
												// scheduled, so edit mode could not be toggled off
												// again. It is turned off here instead.
												if (folderItemDataMngr.getFolderItemsCount() <= 0) {
													folderGridItemAdapter.setEditMode(false);
												}

												refresh();
												onFolderGridActionListener.onInnerItemDeleted(folderIndex);
											} else {
												folderGridItemAdapter.setEditMode(false);
												refresh();

												Message msg = Message.obtain();
												msg.obj = result;
												errorCtrlHandler.sendMessage(msg);
											}
										}
									}, new DialogInterface.OnClickListener() {
										@Override
										public void onClick(DialogInterface dialog, int which) {
										}
									});
						}
						break;

					default:
						// Outside edit mode, a press anywhere on an item that is not rename or
						// delete opens it.
						if (folderGridItemAdapter.isEditMode() == false && (isLongPressTimerExpried == false)) {
							openBoardItem(position);
						}
						break;
				}
			}
		});

		/*
		* grid view의 child item(아이콘)이 길게 눌렸을 때의 처리 listener
		*/
		folderGridView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
				// Only a press on the item's image in edit mode picks it up. Removing LONG_PRESS
				// keeps the pick from also toggling edit mode, and returning true stops a click
				// from following.
				if (folderGridItemAdapter.isEditMode()) {
					Rect itemRect = new Rect();
					view.getGlobalVisibleRect(itemRect);
					itemRect.offset(0 - folderGridViewRect.left, 0 - folderGridViewRect.top);

					GRID_ITEM_ELEMENT clickedElement =
							((BoardGridItemView) view).checkSelectedElement(gridTouchListener.touchDownX - itemRect.left, gridTouchListener.touchDownY - itemRect.top);
					if (clickedElement == GRID_ITEM_ELEMENT.ITEM_BMP) {
						boardGridActionHandler.removeMessages(LONG_PRESS);

						folderGridMovingFrame.setPickedItem(folderItemDataMngr.getFolderItem(position),
								gridTouchListener.touchDownX + folderGridViewRect.left, gridTouchListener.touchDownY + folderGridViewRect.top);
						// The item left in the grid is dimmed while its copy is dragged; release
						// sets it back to 1.0.
						view.setAlpha(0.5f);
						folderGridItemAdapter.setPickedItemIndex(position);

						// Limits the drop indicator to the grid's window rectangle.
						folderGridMovingFrame.setIndicatorClipArea(folderGridViewRect);
						return true;
					}
				}

				return false;
			}
		});
		/*
		* scroll 될때의 listener
		*/
		folderGridView.setOnScrollListener(new AbsListView.OnScrollListener() {
			/*
			* scroll state changed listener
			*/
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				// A finger scroll cancels a pending edit-mode toggle.
				if (scrollState == SCROLL_STATE_TOUCH_SCROLL) {
					boardGridActionHandler.removeMessages(LONG_PRESS);
				}
			}

			/*
			* on scroll listener
			*/
			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
				// Any scroll changes where the children sit, so the cached bounds are dropped.
				folderGridChildRecAry.clear();
			}
		});

		folderViewCenterInner.addView(folderGridView);

		manualScrollTopEdge = new FrameLayout(context);
		FrameLayout.LayoutParams manualScrollTopEdgeLP = new FrameLayout.LayoutParams(LayoutParams.FILL_PARENT, MANUAL_SCROLL_AREA_HEIGHT, Gravity.TOP);
		manualScrollTopEdge.setLayoutParams(manualScrollTopEdgeLP);
		manualScrollTopEdge.setBackgroundDrawable(new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, SCROLL_EDGE_COLOR));
		folderViewCenterInner.addView(manualScrollTopEdge);

		manualScrollBottomEdge = new FrameLayout(context);
		FrameLayout.LayoutParams manualScrollBottomEdgeLP = new FrameLayout.LayoutParams(LayoutParams.FILL_PARENT, MANUAL_SCROLL_AREA_HEIGHT, Gravity.BOTTOM);
		manualScrollBottomEdge.setLayoutParams(manualScrollBottomEdgeLP);
		manualScrollBottomEdge.setBackgroundDrawable(new GradientDrawable(GradientDrawable.Orientation.BOTTOM_TOP, SCROLL_EDGE_COLOR));
		folderViewCenterInner.addView(manualScrollBottomEdge);

		// Both edges start hidden. This also cancels the initial Timer.
		hideManualScrollEdge();


		// Added last and full-window, so the dragged image is drawn above the whole popup.
		folderGridMovingFrame = new BoardGridMovingFrame(context);
		folderGridMovingFrame.setLayoutParams(boardGridViewLP);
		addContentView(folderGridMovingFrame, new FrameLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT));
	}

	private void startScrollUpTimer() {
		manualScrollTimer = new Timer();
		// Every 50 ms, starting after 50 ms, a scroll is posted to the grid's UI thread, because
		// TimerTask runs on the Timer's own thread. A negative offset scrolls up.
		manualScrollTimer.schedule(new TimerTask() {
			@Override
			public void run() {
				folderGridView.post(new Runnable() {
					@Override
					public void run() {
						folderGridView.smoothScrollBy(-1 * MANUAL_SCROLL_OFFSET, 0);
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
				folderGridView.post(new Runnable() {
					@Override
					public void run() {
						folderGridView.smoothScrollBy(MANUAL_SCROLL_OFFSET, 0);
					}
				});
			}
		}, MANUAL_SCROLL_TICK_TIME, MANUAL_SCROLL_TICK_TIME);
	}

	private void hideManualScrollEdge() {
		// Cancelling stops any running scroll timer; both edges are hidden together.
		manualScrollTimer.cancel();
		manualScrollTopEdge.setVisibility(View.INVISIBLE);
		manualScrollBottomEdge.setVisibility(View.INVISIBLE);
	}

	private void movePickedItem() {
		int pickedItemIndex = folderGridItemAdapter.getPickedItemIndex();
		if (pickedItemIndex >= 0) {
			FILE_WRITE_ERROR result = FILE_WRITE_ERROR.OK;
			// Moving and ejecting cannot both apply: every drag move sets only one of them, and a
			// drop at the item's own position does nothing.
			if (moveDropPosition >= 0 && (moveDropPosition != pickedItemIndex)) {
				// 다른 위치로 아이템을 이동
				result = folderItemDataMngr.moveItemPostion(pickedItemIndex, moveDropPosition);
				if (result != JsonParser.FILE_WRITE_ERROR.OK) {
					Message msg = Message.obtain();
					msg.obj = result;
					errorCtrlHandler.sendMessage(msg);
				}
			} else if (needEjectItemFromFolder) {
				// 선택한 아이템을 폴더에서 제거 시킨 것으로 간주하고 이를 현재 폴더의 바깥으로 빼냄
				result = folderItemDataMngr.ejectItem(pickedItemIndex);
				if (result == FILE_WRITE_ERROR.OK) {
					// The host is told only after the data manager has removed the item
					// successfully; it receives the index the item had inside the folder.
					onFolderGridActionListener.onInnerItemEjected(folderIndex, pickedItemIndex);
				} else {
					Message msg = Message.obtain();
					msg.obj = result;
					errorCtrlHandler.sendMessage(msg);
				}
			}

			// Refreshes in every case, including failures and drops with no target.
			refresh();
		}
	}

	private void openBoardItem(int selectedIndex) {
		onFolderGridActionListener.onInnerItemSelectedToOpen(folderIndex, selectedIndex);
	}

	private void refresh() {
		// Reloads the adapter from the data manager's current item array, so changes saved there
		// show in the grid.
		folderGridItemAdapter.resetItemData(folderItemDataMngr.getFolderItemAry());
		folderGridItemAdapter.notifyDataSetChanged();
	}

	public void setOnFolderGridActionListener(OnFolderGridActionListener onFolderGridActionListener) {
		this.onFolderGridActionListener = onFolderGridActionListener;
	}
}
