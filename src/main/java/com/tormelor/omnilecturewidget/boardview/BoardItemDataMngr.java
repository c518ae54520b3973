/*
 * Keeps an in-memory list of BoardItemData entries that mirrors a Board's notes and packs for
 * display, and applies rename, move, delete and insert requests to the Board first. Most methods
 * touch the list only after the Board or Pack reports success, so list indices stay matched to
 * board positions. FolderItemDataMngr, an inner class, does the same for the notes of one pack and
 * also updates this manager's folder entry and list when notes leave the pack. Errors come back as
 * FILE_WRITE_ERROR values instead of exceptions.
 */
package com.tormelor.omnilecturewidget.boardview;

import android.util.Log;

import com.tormelor.omnilecturewidget.boardview.BoardItemData.ITEM_TYPE;

import java.io.IOException;
import java.util.ArrayList;

import tormelor.android.omninoteengine.db.Board;
import tormelor.android.omninoteengine.db.JsonParser.FILE_WRITE_ERROR;
import tormelor.android.omninoteengine.db.Note;
import tormelor.android.omninoteengine.db.Pack;

import org.json.JSONException;

public class BoardItemDataMngr {
	
	/**
	 * Display entries, one per loaded note or pack, indexed like board positions and handed out
	 * live by getBoardItemAry.
	 */
	private ArrayList<BoardItemData> boardItemDataAry;
	private Board board;

	public BoardItemDataMngr(Board _board) {
		board = _board;
		boardItemDataAry = new ArrayList<BoardItemData>();
		
		initBoardItemDataAry();
	}
	
	public void addItem(ITEM_TYPE _itemType, String _titleString, int _innerCount) {
		boardItemDataAry.add(new BoardItemData(_itemType, _titleString, _innerCount));
	}
	
	/**
	 * The entry is removed whatever board.delete returns, so the returned error is the only sign
	 * that the write failed.
	 */
	public FILE_WRITE_ERROR deleteItem(int _position) {
		FILE_WRITE_ERROR result = board.delete(_position);
		boardItemDataAry.remove(_position);
		return result;
	}
	
	/**
	 * Counts board items, not cached entries, so it can differ from the list size when some board
	 * items got no entry.
	 */
	public int getBoardItemsCount() {
		return board.size();
	}
	
	public FILE_WRITE_ERROR renameItem(int itemPosition, String newName) {
		FILE_WRITE_ERROR result = FILE_WRITE_ERROR.OK;

		// update item info in boardItemDataAry
		if (boardItemDataAry.get(itemPosition).itemType == ITEM_TYPE.FOLDER) {
			Pack selectedPack;
			try {
				selectedPack = board.getPack(itemPosition);
			} catch (JSONException e) {
				return FILE_WRITE_ERROR.JSON_ERROR;
			}
			String lastPackName = "";
			try {
				lastPackName = selectedPack.getPackName();
				selectedPack.setPackName(newName);
				selectedPack.save();
				boardItemDataAry.get(itemPosition).itemLabelText = newName;
				result = FILE_WRITE_ERROR.OK;
			} catch (IOException e) {
				selectedPack.setPackName(lastPackName);
				result = FILE_WRITE_ERROR.NOT_ENOUGH_SPACE;
			}			
		} else {
			Note tempNote;
			try {
				tempNote = board.getNote(itemPosition);
			} catch (JSONException e) {
				return FILE_WRITE_ERROR.JSON_ERROR;
			}
			String lastPackName = "";
			try {
				lastPackName = tempNote.getName();
				tempNote.setName(newName);
				tempNote.save();
				boardItemDataAry.get(itemPosition).itemLabelText = newName;
				result = FILE_WRITE_ERROR.OK;
			} catch (IOException e) {
				tempNote.setName(lastPackName);
				result = FILE_WRITE_ERROR.NOT_ENOUGH_SPACE;
			}		
		}
		
		
		return result;
	}
	
	/**
	 * newPosition is an insertion point in the list before removal: with five entries, moving 1 to
	 * 3 removes index 1 and inserts at 2, landing it before the old entry 3; moving 3 to 1 inserts
	 * at 1; any newPosition of 5 or more appends.
	 */
	public FILE_WRITE_ERROR moveItemPosition(int lastPosition, int newPosition) {
		FILE_WRITE_ERROR result = board.moveItemPosition(lastPosition, newPosition);
		if (result == FILE_WRITE_ERROR.OK) {
			int itemTotalCount = boardItemDataAry.size();
			BoardItemData tempBoardItemData = boardItemDataAry.get(lastPosition);
			boardItemDataAry.remove(lastPosition);
			
			if (newPosition < itemTotalCount) {
				if (newPosition < lastPosition)
					boardItemDataAry.add(newPosition, tempBoardItemData);
				else 
					boardItemDataAry.add(newPosition - 1, tempBoardItemData);
			} else {
				boardItemDataAry.add(tempBoardItemData);
			}
		}
		return result;
	}
	
	public FILE_WRITE_ERROR insertItemToFolder(int senderPosition, int receiverPosition) {
		FILE_WRITE_ERROR result = board.insertNoteToPack(senderPosition, receiverPosition);
			
		// The receiver's count is raised before the sender is removed, since removal shifts later
		// indices down; with sender 1 and receiver 3, the folder would sit at index 2 afterwards.
		if (result == FILE_WRITE_ERROR.OK) {
			// update item info in boardItemDataAry
			boardItemDataAry.get(receiverPosition).innerItemCount += 1;
			boardItemDataAry.remove(senderPosition);
		}
		return result;
	}
	
	public BoardItemData getBoardItem(int index) {
		return boardItemDataAry.get(index);
	}
	
	/**
	 * Returns the list itself, so changes made here show in any adapter holding it.
	 */
	public ArrayList<BoardItemData> getBoardItemAry() {
		return boardItemDataAry;
	}
	
	public FolderItemDataMngr createFolderItemDataMngr(int folderIndex) {
		return new FolderItemDataMngr(folderIndex);
	}
	
	private void initBoardItemDataAry() {
		if (board != null) {
			int itemCount = board.size();
			for (int i = 0; i < itemCount; i++) {
				// Items of other types get no entry; items whose JSON fails to load get an empty one.
				switch (board.getItemType(i)) {
				case 	NOTE:
					try {
						addItem(ITEM_TYPE.NOTE, board.getNote(i).getName(), board.getNote(i).size());
					} catch (JSONException e) {
						e.printStackTrace();
						addItem(ITEM_TYPE.NOTE, "", 0);
					} 
					break;
				case 	PACK:
					try {
						int noteCount = board.getPack(i).size();
						addItem(ITEM_TYPE.FOLDER, board.getPack(i).getPackName(), noteCount);
					} catch (JSONException e) {
						e.printStackTrace();
						addItem(ITEM_TYPE.FOLDER, "", 0);
					}
					break;
				default:
					break;
				}
			}

		} else {
			Log.i("Jin", "Board is null");
		}
	}
	
	/**
	 * Inner (non-static) class, so it reads the enclosing board and edits boardItemDataAry
	 * directly; folderPosition must be the pack's board position.
	 */
	public class FolderItemDataMngr {
		private ArrayList<BoardItemData> folderItemDataAry;
		private int folderPosition;
		
		public FolderItemDataMngr(int selectedFolderPosition) {
			folderPosition = selectedFolderPosition;
			initFolderItemDataAry();
		}
		
		public void initFolderItemDataAry() {
			Pack selectPack = null;
			try {
				selectPack = board.getPack(folderPosition);
			} catch (JSONException e1) {
				e1.printStackTrace();
			}
			// The list is created even when the pack failed to load, leaving it empty; only NOTE
			// children get entries.
			folderItemDataAry = new ArrayList<BoardItemData>();
			if (selectPack != null) {
				int itemCount = selectPack.size();
				for (int i = 0; i < itemCount; i++) {
					switch (selectPack.getItemType(i)) {
					case 	NOTE:
						try {
							folderItemDataAry.add(new BoardItemData(BoardItemData.ITEM_TYPE.NOTE, 
																	selectPack.getNote(i).getName(), 
																	selectPack.getNote(i).size())
												 );
						} catch (JSONException e) {
							e.printStackTrace();
							folderItemDataAry.add(new BoardItemData(BoardItemData.ITEM_TYPE.NOTE, "", 0));
						} 
						break;
					default:
						break;
					}
				}
	
			} else {
				Log.i("Jin", "Pack is null");
			}
		}
		
		public int getFolderItemsCount() {
			return folderItemDataAry.size();
		}
		
		public FILE_WRITE_ERROR deleteItem(int itemPosition) {
			FILE_WRITE_ERROR result = FILE_WRITE_ERROR.OK;
			try {
				Pack selectPack = board.getPack(folderPosition);
				boolean deleteResult = selectPack.deleteNoteInPack(itemPosition);
				if (deleteResult) {
					folderItemDataAry.remove(itemPosition);
					// The folder's count is reread from the pack rather than decremented, so it
					// matches the stored size.
					boardItemDataAry.get(folderPosition).innerItemCount = board.getPack(folderPosition).size();
					result = FILE_WRITE_ERROR.OK;
				} else {
					result = FILE_WRITE_ERROR.NOT_ENOUGH_SPACE;
				}
			} catch (JSONException e) {
				return FILE_WRITE_ERROR.JSON_ERROR;
			}			
			return result;
		}
		
		public FILE_WRITE_ERROR renameItem(int itemPosition, String newName) {
			Note tempNote;
			try {
				tempNote = board.getPack(folderPosition).getNote(itemPosition);
			} catch (JSONException e) {
				e.printStackTrace();
				return FILE_WRITE_ERROR.JSON_ERROR;
			}
			// The old name is taken before setName so a failed save can restore it.
			String lastName = tempNote.getName();
			try {
				tempNote.setName(newName);
				tempNote.save();
				folderItemDataAry.get(itemPosition).itemLabelText = newName;
			} catch (IOException e) {
				e.printStackTrace();
				tempNote.setName(lastName);
				return FILE_WRITE_ERROR.NOT_ENOUGH_SPACE;
			}
			return FILE_WRITE_ERROR.OK;
		}
		
		/**
		 * Same insertion-point rule as the board-level move; a false result from the pack is
		 * reported as NOT_ENOUGH_SPACE.
		 */
		public FILE_WRITE_ERROR moveItemPostion(int lastPosition, int newPosition) {
			FILE_WRITE_ERROR result = FILE_WRITE_ERROR.OK;
			try {
				Pack selectPack = board.getPack(folderPosition);
				boolean moveResult = selectPack.moveItemPosition(lastPosition, newPosition);
				
				if (moveResult) {
					int itemTotalCount = folderItemDataAry.size();
					BoardItemData tempBoardItemData = folderItemDataAry.get(lastPosition);
					folderItemDataAry.remove(lastPosition);
					
					if (newPosition < itemTotalCount) {
						if (newPosition < lastPosition)
							folderItemDataAry.add(newPosition, tempBoardItemData);
						else
							folderItemDataAry.add(newPosition - 1, tempBoardItemData);
					} else {
						folderItemDataAry.add(tempBoardItemData);
					}
					result = FILE_WRITE_ERROR.OK;
				} else {
					result = FILE_WRITE_ERROR.NOT_ENOUGH_SPACE;
				}
			} catch (JSONException e) {
				return FILE_WRITE_ERROR.JSON_ERROR;
			}
			return result;
		}
		
		public FILE_WRITE_ERROR ejectItem(int itemPostion) {
			FILE_WRITE_ERROR result = board.ejectNoteFromPack(itemPostion, folderPosition);
			if (result == FILE_WRITE_ERROR.OK) {
				// update item info in boardItemDataAry
				folderItemDataAry.remove(itemPostion);
				
				try {
					boardItemDataAry.get(folderPosition).innerItemCount = board.getPack(folderPosition).size();
					
					// The ejected note's entry is built from the board's last position and
					// appended, so the board list and cached list both end with it; if a pack or
					// note read fails, an empty NOTE entry is appended instead.
					int lastIndex = board.size() - 1;
					addItem(ITEM_TYPE.NOTE, board.getNote(lastIndex).getName(), board.getNote(lastIndex).size());
				} catch (JSONException e) {
					e.printStackTrace();
					addItem(ITEM_TYPE.NOTE, "", 0);
				}
			}
			return result;
		}
		
		public BoardItemData getFolderItem(int position) {
			return folderItemDataAry.get(position);
		}
		
		public ArrayList<BoardItemData> getFolderItemAry() {
			return folderItemDataAry;
		}
		
	}
	
}
