/*
 * Feeds a grid of BoardGridItemView cells from a list of BoardItemData, sizing every cell once in
 * the constructor from fixed base dimensions scaled by Lib.intRatio. getView builds or refreshes
 * one cell per position, passing on the shared edit mode flag and dimming the picked item.
 */
package com.tormelor.omnilecturewidget.boardview;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.tormelor.omnilecturewidget.util.Lib;

import java.util.ArrayList;

public class BoardGridItemAdapter extends BaseAdapter {

	private Context context;	
	private ArrayList<BoardItemData> itemData;
	/**
	 * Base cell size before scaling; the constructor overwrites both with scaled values.
	 */
	private int ITEM_WIDTH = 146, ITEM_HEIGHT = 205;
	private int ITEM_LABEL_TEXT_HEIGHT = 20;
	
	private boolean isEditMode = false;
	
	/**
	 * -1 means no item is picked; any other value is the position drawn at half opacity.
	 */
	private int pickedItemIndex = -1;
	private int labelColor = Color.WHITE;
	
	public BoardGridItemAdapter(Context context, ArrayList<BoardItemData> itemData, int textColor){
		this.itemData = itemData;
		this.context = context;
		this.labelColor = textColor;
		
		ITEM_WIDTH = Lib.intRatio(true, ITEM_WIDTH);
		ITEM_HEIGHT = Lib.intRatio(false, ITEM_HEIGHT);
		
		// For example, if intRatio leaves 205 unchanged, the label height is 41 and the cell grows
		// by 20 to 225, so the label band adds half its height to the cell.
		ITEM_LABEL_TEXT_HEIGHT = ITEM_HEIGHT / 5;
		
		ITEM_HEIGHT += (ITEM_LABEL_TEXT_HEIGHT / 2);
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
		View itemView = null;
		
		// A recycled view is reused only if it was built for this same position; otherwise a new
		// cell is made. The cast assumes the grid recycles only views this adapter created.
		if(convertView == null || ((BoardGridItemView)convertView).getItemIndex() != position){
			BoardGridItemView homeBoardItem = new BoardGridItemView(context, position, itemData.get(position), ITEM_WIDTH, ITEM_HEIGHT, ITEM_WIDTH, ITEM_LABEL_TEXT_HEIGHT, labelColor);
			// The negative gap, scaled the same way as the height, pulls the label up toward the
			// bitmap.
			homeBoardItem.setSpacing(0, 0, 0, 0, Lib.intRatio(false, -5));
			homeBoardItem.setEditMode(isEditMode);
			
			itemView = homeBoardItem;
		
			
			if(position == pickedItemIndex) itemView.setAlpha(0.5f);
			else itemView.setAlpha(1.0f);
		} else {
			itemView = convertView;
			((BoardGridItemView)convertView).updateData(itemData.get(position), isEditMode);
			
			if(position == pickedItemIndex) itemView.setAlpha(0.5f);
			else itemView.setAlpha(1.0f);
		}
		
		return itemView;
	}
	
	/**
	 * Only swaps the list; cells change only when the grid calls getView again.
	 */
	public void resetItemData(ArrayList<BoardItemData> itemData){
		this.itemData = itemData;
	}
	
	public void setEditMode(boolean isEditMode){
		this.isEditMode = isEditMode;
	}
	
	public boolean isEditMode(){
		return isEditMode;
	}
	
	public void setPickedItemIndex(int position){
		this.pickedItemIndex = position;
	}
	
	public int getPickedItemIndex(){
		return this.pickedItemIndex;
	}

}
