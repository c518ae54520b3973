/*
 * Supplies BoardListItemView rows for a list of BoardItemData, with an edit mode in which rows can
 * be checked. Checked rows are tracked as positions in checkedItemPosAry, which setEditMode and
 * setCheckAll reset; getView passes each row its checked state and the mode, and callers read the
 * positions back sorted high to low.
 */
package com.tormelor.omnilecturewidget.boardview;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.tormelor.omnilecturewidget.util.Lib;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

public class BoardListItemAdapter extends BaseAdapter {
	private final int LIST_ITEM_WIDTH = 800;
	private final int LIST_ITEM_HEIGHT = 80;
	private Context context;
	private ArrayList<BoardItemData> itemData;
	private boolean isEditMode = false;
	private ArrayList<Integer> checkedItemPosAry = new ArrayList<Integer>();

	
	public BoardListItemAdapter(Context context, ArrayList<BoardItemData> itemData) {
		this.context = context;
		this.itemData = itemData;
		if (itemData != null)
			checkedItemPosAry.clear();
	}
	
	@Override
	public int getCount() {
		return itemData.size();
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		boolean isChecked = false;
		
		if (checkedItemPosAry.contains(position))
			isChecked = true;
		
		// A recycled view is updated only if it was built for this same position; otherwise a new
		// row sized by Lib.intRatio from 800x80 is made.
		if (convertView == null || ((BoardListItemView)convertView).getItemIndex() != position) {
			BoardListItemView boardListItemView = new BoardListItemView(context, position, 
														   this.itemData.get(position), 
														   Lib.intRatio(true, LIST_ITEM_WIDTH),
														   Lib.intRatio(false, LIST_ITEM_HEIGHT));
			boardListItemView.setEditMode(isEditMode);
			boardListItemView.setItemChecked(isChecked);
			return boardListItemView;
		} else {
			((BoardListItemView)convertView).updateData(itemData.get(position), isEditMode, isChecked);
			return (BoardListItemView)convertView;
		}
	}
	
	/**
	 * Checked positions are kept unless autoClearCheckedAry is true and the new list is non-null.
	 */
	public void resetItemData(ArrayList<BoardItemData> itemData, boolean autoClearCheckedAry) {
		this.itemData = itemData;
		if (itemData != null && autoClearCheckedAry)
			checkedItemPosAry.clear();
	}
	
	public void setEditMode(boolean flag) {
		isEditMode = flag;
		checkedItemPosAry.clear();
	}
	
	public boolean isEditMode() {
		return isEditMode;
	}
	
	/**
	 * Removes by Integer value, not by index; returns true once every item is checked, e.g.
	 * toggling 0, 1 and 2 in a three-item list returns true on the third call.
	 */
	public boolean toggleCheckValue(int itemIndex) {
		if (checkedItemPosAry.contains(itemIndex)) {
			checkedItemPosAry.remove(Integer.valueOf(itemIndex));
		} else {
			checkedItemPosAry.add(itemIndex);
		}
		if (checkedItemPosAry.size() == itemData.size())
			return true;
		
		return false;
	}
	
	public void setCheckAll(boolean isCheckAll) {
		checkedItemPosAry.clear();
		if (isCheckAll) {
			int loopCount = itemData.size();
			for (int i = 0; i < loopCount; i++) {
				checkedItemPosAry.add(i);
			}
		}
	}
	
	// Sorted in descending order
	public ArrayList<Integer> getCheckedItemPosAry() {
		// Sorts the stored list in place, e.g. [1, 4, 2] becomes [4, 2, 1], so deleting by these
		// positions in order never shifts one still to be deleted.
		Collections.sort(checkedItemPosAry, new Comparator<Object>() {
	        @Override
	        public int compare(final Object object1, final Object object2) {
	            return ((Integer)object2).compareTo((Integer)object1);
	        }
	    });
		
		return checkedItemPosAry;
	}
	
	public int getCheckedItemCount() {
		return checkedItemPosAry.size();
	}

}
