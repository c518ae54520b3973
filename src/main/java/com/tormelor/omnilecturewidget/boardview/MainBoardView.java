/*
 * Keeps two views over one BoardItemDataMngr, a grid and a list, with only one visible at a time,
 * plus tool buttons whose visibility depends on the mode. The state that drives it all is
 * isListMode, the edit flag inside each adapter, and openFolderMngr, which is set only while the
 * list shows a folder's contents; after each change, refresh reloads both adapters and updateViews
 * brings the buttons and views in line. Grid dragging runs as one path: ACTION_DOWN stores the
 * touch point, a long press on an item image picks the item, each ACTION_MOVE finds a drop target,
 * and ACTION_UP or ACTION_CANCEL drops it through the data manager. Storage calls return a
 * FILE_WRITE_ERROR, and any value other than OK opens an error dialog.
 */
package com.tormelor.omnilecturewidget.boardview;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Vibrator;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ListView;

import com.tormelor.omnilecturewidget.R;
import com.tormelor.omnilecturewidget.boardview.BoardGridItemView.GRID_ITEM_ELEMENT;
import com.tormelor.omnilecturewidget.boardview.BoardItemData.ITEM_TYPE;
import com.tormelor.omnilecturewidget.dialog.RenameDialog;
import com.tormelor.omnilecturewidget.dialog.UtilDialog;
import com.tormelor.omnilecturewidget.util.Lib;

import java.util.ArrayList;

import tormelor.android.omninoteengine.db.Board;
import tormelor.android.omninoteengine.db.JsonParser.FILE_WRITE_ERROR;

/**
 * The board of the main screen: the folders and notes of the Board as a grid (5 columns) or a
 * list, under a tool bar (grid/list switch, edit, and in the list rename, delete, check all and
 * back out of an open folder).
 * Grid: a long press or the edit icon turns edit mode on; the cell icons rename and delete, and
 * an item picked up by its image is dropped between cells (move) or on the middle of a folder (a
 * note goes into it). A tap on a folder opens it in a MainFolderGridView popup.
 * List: a tap on a folder shows its notes in place; in edit mode a tap checks a row, and the tool
 * bar renames the one checked item or deletes the checked ones.
 * A tap on a note reports (folder board index or -1, note index) to the OnBoardActionListener.
 */
public class MainBoardView extends FrameLayout {
	public interface OnBoardActionListener {
		void onItemSelectedToOpen(int selectedPackIndex, int selectedNoteIndex);
	}

	/**
	 * Sizes in design units, converted through Lib.intRatio where used: true is passed for
	 * horizontal sizes, false for vertical ones.
	 */
	private final int TOP_MARGIN = 140;
	private final int TOOLBAR_HEIGHT = 60;
	private final int TOOL_ICON_SIZE = 60;
	private final int GRID_COLUMNS = 5;
	private static final int LONG_PRESS_VIB_DURATION = 100;
	/**
	 * Not final: the constructor overwrites these three with their converted values, so after
	 * construction they hold pixels.
	 */
	private int MANUAL_SCROLL_AREA_HEIGHT = 50;
	private int MANUAL_SCROLL_OFFSET = 15;
	private int MOVE_INDICATER_WIDTH = 3;

	private Context context;
	private BoardItemDataMngr boardItemDataMngr;
	private BoardItemDataMngr.FolderItemDataMngr openFolderMngr = null;
	/**
	 * Board index of the folder open in the list, -1 when none; a tap on a row inside it reports
	 * this index as the folder.
	 */
	private int openFolderIndex = -1;
	private OnBoardActionListener onBoardActionListener;

	private boolean isListMode = false;
	private BoardGridViewBase boardGridView;
	private BoardGridItemAdapter boardGridItemAdapter;
	private BoardGridMovingFrame boardGridMovingFrame;
	private ListView boardListView;
	private BoardListItemAdapter boardListItemAdapter;
	private MainFolderGridView mainFolderGridView;

	private Button gridBtn, listBtn, editBtn, renameBtn, deleteBtn, checkAllBtn, backBtn;
	private boolean isCheckAll = false;

	/**
	 * Where the last ACTION_DOWN landed, in grid coordinates; the click and long-click handlers
	 * use it to tell which part of a cell was hit.
	 */
	private int touchDownX, touchDownY;
	/**
	 * Drop targets found during a drag, -1 for none. moveDropPosition is an insert index that may
	 * equal the item count (the end); folderDropPosition is a folder's board index.
	 */
	private int moveDropPosition = -1;
	private int folderDropPosition = -1;

	public MainBoardView(Context context, Board board) {
		super(context);
		this.context = context;

		FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		// The whole board sits below the screen header; the tool bar and content are placed inside
		// it.
		lp.topMargin = Lib.intRatio(false, TOP_MARGIN);
		setLayoutParams(lp);

		MANUAL_SCROLL_AREA_HEIGHT = Lib.intRatio(false, MANUAL_SCROLL_AREA_HEIGHT);
		MANUAL_SCROLL_OFFSET = Lib.intRatio(false, MANUAL_SCROLL_OFFSET);
		MOVE_INDICATER_WIDTH = Lib.intRatio(true, MOVE_INDICATER_WIDTH);

		boardItemDataMngr = new BoardItemDataMngr(board);

		// Order matters: updateViews reads the buttons, both views and both adapters, so all of
		// them must exist first.
		initToolbar();
		initGridView();
		initListView();
		updateViews();
	}

	public void setOnBoardActionListener(OnBoardActionListener onBoardActionListener) {
		this.onBoardActionListener = onBoardActionListener;
	}

	public boolean isFolderOpened() {
		// True both while the list shows a folder and while the grid's folder popup is showing.
		return openFolderMngr != null || (mainFolderGridView != null && mainFolderGridView.isShowing());
	}

	public void addItem(ITEM_TYPE itemType, String name, int innerCount) {
		boardItemDataMngr.addItem(itemType, name, innerCount);
		refresh();
	}

	public void releaseEditMode() {
		// Both adapters leave edit mode whichever one is visible, so switching modes never brings
		// back an old edit state.
		boardGridItemAdapter.setEditMode(false);
		boardListItemAdapter.setEditMode(false);
		isCheckAll = false;
		refresh();
	}

	/**
	 * Back leaves edit mode first, then an open folder; false when there is nothing to leave.
	 */
	public boolean doBackPressedAction() {
		if (isEditMode()) {
			releaseEditMode();
			return true;
		}
		if (openFolderMngr != null) {
			closeFolder();
			return true;
		}
		return false;
	}

	private boolean isEditMode() {
		// Only the visible mode's adapter counts.
		return isListMode ? boardListItemAdapter.isEditMode() : boardGridItemAdapter.isEditMode();
	}

	private ArrayList<BoardItemData> shownItems() {
		// Whatever the list view is showing: the open folder's items, or else the top level. List
		// taps and checked positions index into this list.
		return openFolderMngr != null ? openFolderMngr.getFolderItemAry() : boardItemDataMngr.getBoardItemAry();
	}

	private void refresh() {
		// The grid always gets the top level, because grid folders open in a popup instead.
		boardGridItemAdapter.resetItemData(boardItemDataMngr.getBoardItemAry());
		boardGridItemAdapter.notifyDataSetChanged();
		boardListItemAdapter.resetItemData(shownItems(), false);
		boardListItemAdapter.notifyDataSetChanged();
		updateViews();
	}

	private void updateViews() {
		boolean editMode = isEditMode();
		boardGridView.setVisibility(isListMode ? View.GONE : View.VISIBLE);
		boardListView.setVisibility(isListMode ? View.VISIBLE : View.GONE);
		gridBtn.setVisibility(isListMode ? View.VISIBLE : View.GONE);
		listBtn.setVisibility(isListMode ? View.GONE : View.VISIBLE);
		editBtn.setSelected(editMode);
		int listEditVisibility = (isListMode && editMode) ? View.VISIBLE : View.GONE;
		renameBtn.setVisibility(listEditVisibility);
		deleteBtn.setVisibility(listEditVisibility);
		checkAllBtn.setVisibility(listEditVisibility);
		checkAllBtn.setSelected(isCheckAll);
		backBtn.setVisibility(openFolderMngr != null ? View.VISIBLE : View.GONE);
	}

	/**
	 * StateListDrawable uses the first state that matches, so selected comes first and a selected
	 * button keeps its selected image while pressed; a zero resource id skips that state. Slots
	 * count from the anchored edge: slot 2 gets an offset of 10 + 2 * 70 = 150 design units.
	 */
	private Button addToolButton(int normalResId, int pressedResId, int checkedResId, int gravity, int slot) {
		Button btn = new Button(context);
		StateListDrawable sld = new StateListDrawable();
		if (checkedResId != 0)
			sld.addState(new int[] { android.R.attr.state_selected }, context.getResources().getDrawable(checkedResId));
		if (pressedResId != 0)
			sld.addState(new int[] { android.R.attr.state_pressed }, context.getResources().getDrawable(pressedResId));
		sld.addState(new int[] {}, context.getResources().getDrawable(normalResId));
		btn.setBackgroundDrawable(sld);
		FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(Lib.intRatio(true, TOOL_ICON_SIZE), Lib.intRatio(false, TOOL_ICON_SIZE), Gravity.TOP | gravity);
		int offset = Lib.intRatio(true, 10 + slot * (TOOL_ICON_SIZE + 10));
		if (gravity == Gravity.RIGHT)
			lp.rightMargin = offset;
		else
			lp.leftMargin = offset;
		btn.setLayoutParams(lp);
		btn.setPadding(0, 0, 0, 0);
		addView(btn);
		return btn;
	}

	private void initToolbar() {
		// Back is the only left-side button; on the right, grid and list share slot 0 (only one is
		// ever visible), then come edit, delete, rename and check all.
		backBtn = addToolButton(R.drawable.board_icon_back, R.drawable.board_icon_back_sel, 0, Gravity.LEFT, 0);
		backBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Edit mode is left too, since checked positions refer to the folder's rows.
				releaseEditMode();
				closeFolder();
			}
		});

		gridBtn = addToolButton(R.drawable.board_icon_grid, 0, 0, Gravity.RIGHT, 0);
		gridBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				releaseEditMode();
				// The grid cannot show a folder opened in the list, so switching to it closes that
				// folder; this keeps openFolderMngr null whenever the grid is shown.
				closeFolder();
				isListMode = false;
				refresh();
			}
		});
		listBtn = addToolButton(R.drawable.board_icon_list, 0, 0, Gravity.RIGHT, 0);
		listBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				releaseEditMode();
				isListMode = true;
				refresh();
			}
		});

		editBtn = addToolButton(R.drawable.board_icon_edit, R.drawable.board_icon_edit_sel, R.drawable.board_icon_edit_sel, Gravity.RIGHT, 1);
		editBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (isEditMode()) {
					releaseEditMode();
				} else if (shownItems().size() == 0) {
					warning(R.string.str_no_item_to_edit_msg);
				} else {
					setEditMode(true);
				}
			}
		});

		deleteBtn = addToolButton(R.drawable.board_icon_delete, R.drawable.board_icon_delete_sel, 0, Gravity.RIGHT, 2);
		deleteBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Delete and rename act only on the list's checked rows; updateViews shows these
				// buttons only in list edit mode.
				if (boardListItemAdapter.getCheckedItemCount() == 0) {
					warning(R.string.str_select_item_to_delete_msg);
					return;
				}
				UtilDialog.trashDeleteDiaLog(context, context.getString(R.string.str_delete_note_title),
						context.getString(R.string.str_delete_note_msg), new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								deleteCheckedItems();
							}
						}, new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
							}
						});
			}
		});

		renameBtn = addToolButton(R.drawable.board_icon_rename, R.drawable.board_icon_rename_sel, 0, Gravity.RIGHT, 3);
		renameBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				int checkedCount = boardListItemAdapter.getCheckedItemCount();
				if (checkedCount == 0) {
					warning(R.string.str_select_item_to_rename_msg);
				} else if (checkedCount > 1) {
					warning(R.string.str_select_only_one_item_to_rename_msg);
				} else {
					// With exactly one row checked, that position in the shown list is renamed.
					showRenameDialog(boardListItemAdapter.getCheckedItemPosAry().get(0));
				}
			}
		});

		checkAllBtn = addToolButton(R.drawable.board_icon_unchecked, R.drawable.board_icon_unchecked_sel, R.drawable.board_icon_checked, Gravity.RIGHT, 4);
		checkAllBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				isCheckAll = !isCheckAll;
				boardListItemAdapter.setCheckAll(isCheckAll);
				refresh();
			}
		});
	}

	private FrameLayout.LayoutParams contentParams() {
		FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		// Content starts below the 60-unit tool bar plus a 10-unit gap.
		lp.topMargin = Lib.intRatio(false, TOOLBAR_HEIGHT + 10);
		return lp;
	}

	private void initGridView() {
		boardGridView = new BoardGridViewBase(context);
		boardGridView.setLayoutParams(contentParams());
		boardGridView.setNumColumns(GRID_COLUMNS);
		boardGridView.setGravity(Gravity.CENTER);
		// A transparent selector, so no highlight is drawn on a tapped cell.
		boardGridView.setSelector(new ColorDrawable(0x00000000));
		boardGridItemAdapter = new BoardGridItemAdapter(context, boardItemDataMngr.getBoardItemAry(), Color.WHITE);
		boardGridView.setAdapter(boardGridItemAdapter);

		boardGridView.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				int posX = (int) event.getX(), posY = (int) event.getY();
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					touchDownX = posX;
					touchDownY = posY;
					moveDropPosition = -1;
					folderDropPosition = -1;
					break;
				case MotionEvent.ACTION_MOVE:
					if (boardGridItemAdapter.isEditMode() && boardGridMovingFrame.isPicked()) {
						findDropTarget(posX, posY);
						// The moving frame fills the whole board while the grid starts below the
						// tool bar, so the grid y is shifted by the grid's top to keep the item
						// under the finger.
						boardGridMovingFrame.setMovePosition(posX, posY + boardGridView.getTop());
					}
					break;
				case MotionEvent.ACTION_UP:
				case MotionEvent.ACTION_CANCEL:
					// Returning true here keeps the grid from also handling the release of a drag.
					if (boardGridMovingFrame.isPicked()) {
						boardGridMovingFrame.releasedItem();
						dropPickedItem();
						return true;
					}
					break;
				}
				// The grid still gets the events for clicks, long clicks and scrolling.
				return false;
			}
		});

		boardGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The ACTION_DOWN point, made relative to the cell, decides which element was
				// pressed, not where the finger was lifted.
				GRID_ITEM_ELEMENT element = ((BoardGridItemView) view).checkSelectedElement(touchDownX - view.getLeft(), touchDownY - view.getTop());
				if (boardGridItemAdapter.isEditMode()) {
					if (element == GRID_ITEM_ELEMENT.RENAME)
						showRenameDialog(position);
					else if (element == GRID_ITEM_ELEMENT.DELETE)
						confirmDelete(position);
				} else {
					openItem(position);
				}
			}
		});

		boardGridView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
				// Outside edit mode, a long press on any cell only turns edit mode on, with a
				// short vibration.
				if (!boardGridItemAdapter.isEditMode()) {
					vibrate();
					setEditMode(true);
					return true;
				}
				GRID_ITEM_ELEMENT element = ((BoardGridItemView) view).checkSelectedElement(touchDownX - view.getLeft(), touchDownY - view.getTop());
				// In edit mode only a long press on the item image picks the item up; elsewhere
				// false is returned and the press is not consumed.
				if (element == GRID_ITEM_ELEMENT.ITEM_BMP) {
					// The drop indicator is clipped to the grid's area in board coordinates.
					Rect gridRect = new Rect(boardGridView.getLeft(), boardGridView.getTop(), boardGridView.getRight(), boardGridView.getBottom());
					boardGridMovingFrame.setIndicatorClipArea(gridRect);
					boardGridMovingFrame.setPickedItem(boardItemDataMngr.getBoardItem(position), touchDownX, touchDownY + boardGridView.getTop());
					boardGridItemAdapter.setPickedItemIndex(position);
					// The picked cell is dimmed in place while the moving frame draws the item
					// under the finger.
					view.setAlpha(0.5f);
					return true;
				}
				return false;
			}
		});
		addView(boardGridView);

		// Added after the grid so that it draws above it.
		boardGridMovingFrame = new BoardGridMovingFrame(context);
		boardGridMovingFrame.setLayoutParams(new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		addView(boardGridMovingFrame);
	}

	/**
	 * Left or right quarter of a cell: drop before or after it; middle of a folder cell while a
	 * note is picked: into that folder; below the last cell: at the end.
	 */
	private void findDropTarget(int posX, int posY) {
		moveDropPosition = -1;
		folderDropPosition = -1;
		boardGridMovingFrame.clearIndicatorArea();

		// Holding the pointer within MANUAL_SCROLL_AREA_HEIGHT of the top or bottom edge scrolls
		// the grid by MANUAL_SCROLL_OFFSET on each move event.
		if (posY < MANUAL_SCROLL_AREA_HEIGHT)
			boardGridView.smoothScrollBy(-MANUAL_SCROLL_OFFSET, 0);
		else if (posY > boardGridView.getHeight() - MANUAL_SCROLL_AREA_HEIGHT)
			boardGridView.smoothScrollBy(MANUAL_SCROLL_OFFSET, 0);

		// Targets are recomputed on every move, so leaving a target clears it.
		int position = boardGridView.pointToPosition(posX, posY);
		int count = boardGridItemAdapter.getCount();
		if (position == AdapterView.INVALID_POSITION) {
			// Off the cells, the only target is the end: allowed when the last item is on screen
			// and the pointer is below the last row, or on that row to the right of the last cell.
			View last = boardGridView.getChildAt(boardGridView.getChildCount() - 1);
			if (last != null && boardGridView.getLastVisiblePosition() == count - 1
					&& (posY > last.getBottom() || (posY >= last.getTop() && posX > last.getRight()))) {
				moveDropPosition = count;
			}
			return;
		}
		View child = boardGridView.getChildAt(position - boardGridView.getFirstVisiblePosition());
		int gridTop = boardGridView.getTop();
		int pickedIndex = boardGridItemAdapter.getPickedItemIndex();
		// For a cell at left 100 and width 80: x up to 120 drops before it, x from 160 drops after
		// it (position + 1), and in between only a picked note over another cell that is a folder
		// gets a target.
		if (posX <= child.getLeft() + child.getWidth() / 4) {
			moveDropPosition = position;
			// A thin vertical bar centred on the cell's left edge.
			boardGridMovingFrame.setIndicatorArea(child.getLeft() - MOVE_INDICATER_WIDTH / 2, gridTop + child.getTop(), MOVE_INDICATER_WIDTH, child.getHeight());
		} else if (posX >= child.getLeft() + child.getWidth() * 3 / 4) {
			moveDropPosition = position + 1;
			boardGridMovingFrame.setIndicatorArea(child.getRight() - MOVE_INDICATER_WIDTH / 2, gridTop + child.getTop(), MOVE_INDICATER_WIDTH, child.getHeight());
		} else if (position != pickedIndex
				&& boardItemDataMngr.getBoardItem(position).itemType == ITEM_TYPE.FOLDER
				&& boardItemDataMngr.getBoardItem(pickedIndex).itemType == ITEM_TYPE.NOTE) {
			folderDropPosition = position;
			// The into-folder indicator is a horizontal bar along the cell's bottom.
			boardGridMovingFrame.setIndicatorArea(child.getLeft(), gridTop + child.getBottom() - MOVE_INDICATER_WIDTH, child.getWidth(), MOVE_INDICATER_WIDTH);
		}
	}

	private void dropPickedItem() {
		int pickedIndex = boardGridItemAdapter.getPickedItemIndex();
		// The picked index is cleared before the storage call, so a failed call still leaves no
		// item marked as picked.
		boardGridItemAdapter.setPickedItemIndex(-1);
		if (pickedIndex >= 0) {
			FILE_WRITE_ERROR result = FILE_WRITE_ERROR.OK;
			if (folderDropPosition >= 0) {
				result = boardItemDataMngr.insertItemToFolder(pickedIndex, folderDropPosition);
			} else if (moveDropPosition >= 0 && moveDropPosition != pickedIndex) {
				result = boardItemDataMngr.moveItemPosition(pickedIndex, moveDropPosition);
			}
			if (result != FILE_WRITE_ERROR.OK)
				showError(result);
		}
		moveDropPosition = -1;
		folderDropPosition = -1;
		// Runs whether or not anything changed, redrawing the grid from the manager.
		refresh();
	}

	private void initListView() {
		boardListView = new ListView(context);
		boardListView.setLayoutParams(contentParams());
		boardListView.setSelector(new ColorDrawable(0x00000000));
		boardListView.setCacheColorHint(0);
		boardListItemAdapter = new BoardListItemAdapter(context, boardItemDataMngr.getBoardItemAry());
		boardListView.setAdapter(boardListItemAdapter);
		boardListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				if (boardListItemAdapter.isEditMode()) {
					// In edit mode a tap only toggles the row's check; the adapter's result
					// becomes the check-all state that the button shows.
					isCheckAll = boardListItemAdapter.toggleCheckValue(position);
					refresh();
				} else if (openFolderMngr == null && boardItemDataMngr.getBoardItem(position).itemType == ITEM_TYPE.FOLDER) {
					openFolderIndex = position;
					openFolderMngr = boardItemDataMngr.createFolderItemDataMngr(position);
					boardListItemAdapter.resetItemData(openFolderMngr.getFolderItemAry(), true);
					refresh();
				} else if (onBoardActionListener != null) {
					// A note at the top level or any row inside an open folder is reported, with
					// the folder's index or -1.
					onBoardActionListener.onItemSelectedToOpen(openFolderMngr != null ? openFolderIndex : -1, position);
				}
			}
		});
		addView(boardListView);
	}

	private void closeFolder() {
		if (openFolderMngr != null) {
			openFolderMngr = null;
			openFolderIndex = -1;
			boardListItemAdapter.resetItemData(boardItemDataMngr.getBoardItemAry(), true);
			refresh();
		}
	}

	private void setEditMode(boolean editMode) {
		if (isListMode)
			boardListItemAdapter.setEditMode(editMode);
		else
			boardGridItemAdapter.setEditMode(editMode);
		isCheckAll = false;
		refresh();
	}

	private void openItem(int position) {
		BoardItemData item = boardItemDataMngr.getBoardItem(position);
		if (item.itemType == ITEM_TYPE.FOLDER) {
			// The popup works on the same data manager, so each of its callbacks and its dismissal
			// refresh the board to show what changed.
			mainFolderGridView = new MainFolderGridView(context, boardItemDataMngr, position, item.itemLabelText);
			mainFolderGridView.setOnFolderGridActionListener(new MainFolderGridView.OnFolderGridActionListener() {
				@Override
				public void onInnerItemSelectedToOpen(int folderIndex, int selectedIndex) {
					if (onBoardActionListener != null)
						onBoardActionListener.onItemSelectedToOpen(folderIndex, selectedIndex);
				}

				@Override
				public void onInnerItemEjected(int folderIndex, int selectedIndex) {
					refresh();
				}

				@Override
				public void onInnerItemDeleted(int folderIndex) {
					refresh();
				}
			});
			mainFolderGridView.setOnDismissListener(new DialogInterface.OnDismissListener() {
				@Override
				public void onDismiss(DialogInterface dialog) {
					refresh();
				}
			});
			mainFolderGridView.show();
		} else if (onBoardActionListener != null) {
			onBoardActionListener.onItemSelectedToOpen(-1, position);
		}
	}

	private void showRenameDialog(final int position) {
		// The position indexes shownItems; grid mode never has a folder open, so grid positions
		// index the top level.
		RenameDialog renameDialog = new RenameDialog(context, shownItems().get(position).itemLabelText);
		renameDialog.setOnNameChangedListener(new RenameDialog.OnNameChangedListener() {
			@Override
			public void onNameChanged(String newNameStr) {
				FILE_WRITE_ERROR result;
				if (openFolderMngr != null) {
					result = openFolderMngr.renameItem(position, newNameStr);
				} else {
					result = boardItemDataMngr.renameItem(position, newNameStr);
				}
				if (result != FILE_WRITE_ERROR.OK)
					showError(result);
				refresh();
			}
		});
		renameDialog.show();
	}

	private void confirmDelete(final int position) {
		UtilDialog.trashDeleteDiaLog(context, context.getString(R.string.str_delete_note_title),
				context.getString(R.string.str_delete_note_msg), new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// A grid delete always acts on the top level.
						FILE_WRITE_ERROR result = boardItemDataMngr.deleteItem(position);
						afterDelete(result);
					}
				}, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
					}
				});
	}

	/**
	 * The checked positions come sorted from the highest, so each delete leaves the lower ones
	 * in place.
	 */
	private void deleteCheckedItems() {
		FILE_WRITE_ERROR result = FILE_WRITE_ERROR.OK;
		for (int position : new ArrayList<Integer>(boardListItemAdapter.getCheckedItemPosAry())) {
			if (openFolderMngr != null)
				result = openFolderMngr.deleteItem(position);
			else
				result = boardItemDataMngr.deleteItem(position);
			// The loop stops at the first failed delete; items deleted before it stay deleted, and
			// the failure is reported.
			if (result != FILE_WRITE_ERROR.OK)
				break;
		}
		// All checks are cleared afterwards, since the remaining rows have shifted.
		boardListItemAdapter.setCheckAll(false);
		isCheckAll = false;
		afterDelete(result);
	}

	private void afterDelete(FILE_WRITE_ERROR result) {
		// After a failure, edit mode is left before the error shows; when nothing is left, edit
		// mode is left too. releaseEditMode refreshes in both cases.
		if (result != FILE_WRITE_ERROR.OK) {
			releaseEditMode();
			showError(result);
		} else if (shownItems().size() == 0) {
			releaseEditMode();
		} else {
			refresh();
		}
	}

	private void warning(int msgResId) {
		UtilDialog.oneBtnDialog(context, context.getString(R.string.str_warning), context.getString(msgResId), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
			}
		});
	}

	private void showError(FILE_WRITE_ERROR result) {
		String errMsg = "";
		// Only NOT_ENOUGH_SPACE, JSON_ERROR and FILE_NOT_FOUND get a specific message; other
		// values get none.
		switch (result) {
		case NOT_ENOUGH_SPACE:
			errMsg = context.getString(R.string.str_error_msg_no_space_general);
			break;
		case JSON_ERROR:
		case FILE_NOT_FOUND:
			errMsg = context.getString(R.string.str_error_msg_general);
			break;
		default:
			break;
		}
		new AlertDialog.Builder(context)
				.setTitle(R.string.str_error_msg_title)
				.setIcon(android.R.drawable.ic_dialog_alert)
				.setMessage(errMsg)
				.setPositiveButton("OK", null)
				.show();
	}

	private void vibrate() {
		Vibrator vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
		// getSystemService may return null, and then the vibration is skipped.
		if (vibrator != null)
			vibrator.vibrate(LONG_PRESS_VIB_DURATION);
	}
}
