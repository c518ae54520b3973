/*
 * Holds the type, label and inner count shown for one board or folder entry; the copy constructor
 * takes all three fields from another instance.
 */
package com.tormelor.omnilecturewidget.boardview;

public class BoardItemData {
	public enum ITEM_TYPE {
		FOLDER,
		NOTE,
		PAGE
	}
	public ITEM_TYPE itemType;
	public String itemLabelText = "";
	public int innerItemCount = 0;
	
	public BoardItemData(ITEM_TYPE _itemType, String _itemLabelText, int _innerItemCount) {
		itemType = _itemType;
		itemLabelText = _itemLabelText;
		innerItemCount = _innerItemCount;
	}
	
	public BoardItemData(BoardItemData _boardGridItemData) {
		itemType = _boardGridItemData.itemType;
		itemLabelText = _boardGridItemData.itemLabelText;
		innerItemCount = _boardGridItemData.innerItemCount;
	}

}
