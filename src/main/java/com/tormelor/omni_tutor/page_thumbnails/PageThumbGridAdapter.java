/*
 * Adapts a list of PageThumbData to PageThumbItem views and tracks edit mode, one picked position
 * and a set of checked positions. getView refreshes a recycled view in place only when that view
 * was built for the same position; otherwise it creates a new item. Either way, the picked
 * position is drawn at half alpha. Replacing the data or switching edit mode clears the checked
 * positions.
 */
package com.tormelor.omni_tutor.page_thumbnails;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

public class PageThumbGridAdapter extends BaseAdapter {
	private Context context;
	private ArrayList<PageThumbData> itemDataAry;
	private ArrayList<Integer> checkedItemPosAry = new ArrayList<Integer>();
	
	private boolean isEditMode = false;
	private int pickedItemIndex = -1;
	
	public PageThumbGridAdapter(Context context, ArrayList<PageThumbData> itemDataAry) {
		this.context = context;
		this.itemDataAry = itemDataAry;
	}
	
	@Override
	public int getCount() {
		return itemDataAry.size();
	}

	@Override
	public Object getItem(int pos) {
		return null;
	}

	@Override
	public long getItemId(int pos) {
		return 0;
	}

	@Override
	public View getView(int pos, View view, ViewGroup viewGroup) {
		boolean isItemChecked = checkedItemPosAry.contains(pos) ? true : false;
		
		// A recycled view built for another position is discarded and a new item is built, so each
		// view's stored index always matches the position it shows.
		if(view != null && ((PageThumbItem)view).getItemIndex() == pos) {
			((PageThumbItem)view).updateData(itemDataAry.get(pos), isEditMode, isItemChecked);
			if(pos == pickedItemIndex)
				((PageThumbItem)view).setAlpha(0.5f);
			else
				((PageThumbItem)view).setAlpha(1.0f);
		}
		else {
			view = new PageThumbItem(context, pos, itemDataAry.get(pos));
			((PageThumbItem)view).setEditMode(isEditMode);
			((PageThumbItem)view).setChecked(isItemChecked);
			if(pos == pickedItemIndex)
				((PageThumbItem)view).setAlpha(0.5f);
			else
				((PageThumbItem)view).setAlpha(1.0f);
		}
		
		return view;
	}
	
	public void resetItemData(ArrayList<PageThumbData> itemDataAry) {
		this.itemDataAry = itemDataAry;
		checkedItemPosAry.clear();
	}
	
	public void setEditMode(boolean isEditMode) {
		this.isEditMode = isEditMode;
		checkedItemPosAry.clear();
	}

	public boolean isEditMode() {
		return isEditMode;
	}
	
	public void setPickedItemIndex(int pickedItemIndex) {
		this.pickedItemIndex = pickedItemIndex;
	}
	
	public int getPickedItemIndex() {
		return pickedItemIndex;
	}
	
	/**
	 * Adds the position if it is absent or removes it if present, then returns the checked count;
	 * the Integer cast makes remove match by value, not by index. For example, with [2, 5]
	 * checked, toggling 5 leaves [2] and returns 1.
	 */
	public int toggleCheckValue(int selectedItemPos) {
		if(checkedItemPosAry.contains(selectedItemPos))
			checkedItemPosAry.remove((Integer)selectedItemPos);
		else
			checkedItemPosAry.add(selectedItemPos);
		
		return checkedItemPosAry.size();
	}
	
	/**
	 * Sorts the internal list in place into descending order and returns that same list rather
	 * than a copy; for example, [1, 4, 2] becomes [4, 2, 1].
	 */
	public ArrayList<Integer> getCheckedItemPosAry() {
		Collections.sort(checkedItemPosAry, new Comparator<Object>() {
			@Override
			public int compare(Object object1, Object object2) {
				int posCurr = (Integer)object1;
				int posComp = (Integer)object2;
				
				return ((Integer)posComp).compareTo((Integer)posCurr);
			}
		});
		
		return checkedItemPosAry;
	}
}
