/*
 * Keeps an ordered list of ListSingleLineItem rows and returns each row as its own view. It passes
 * multi-select mode and check state to every row that is not a navigation row, and reports checked
 * rows by position.
 */
package net.velrirel.withomni.omningwidget;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;

import java.util.ArrayList;

public class ListItemAdapter extends BaseAdapter
{
	private boolean isMultiSelectMode = false;
	private ArrayList<ListSingleLineItem> itemAry = new ArrayList();;
	private AdapterView.OnItemClickListener onItemClickListener;

	public ListItemAdapter(Context context) 
	{
	}

	@Override
	public int getCount() 
	{
		return itemAry.size();
	}

	@Override
	public Object getItem(int position) 
	{
		return itemAry.get(position);
	}

	@Override
	public long getItemId(int position) 
	{
		return 0;
	}

	/**
	 * Each row is a ListSingleLineItem, which is itself a FrameLayout, so the stored item is
	 * returned as is and convertView is never reused.
	 */
	@Override
	public View getView(int position, View convertView, ViewGroup parent) 
	{
		return (View)itemAry.get(position);
	}

	/**
	 * A row added while multi-select is on is switched into that mode too, so it matches the rows
	 * already present; navigation rows keep their normal icon.
	 */
	public void add(ListSingleLineItem item)
	{
		if (isMultiSelectMode == true && item.isNavigationItem() == false) item.setMultiSelectMode(isMultiSelectMode);
		itemAry.add(item);
	}
	
	public void remove(ListSingleLineItem item)
	{
		itemAry.remove(item);
	}
	
	public void setMultiSelectMode(boolean isMultiSelectMode)
	{
		this.isMultiSelectMode = isMultiSelectMode;
		for (ListSingleLineItem eachListItem: itemAry) if (eachListItem.isNavigationItem() == false) eachListItem.setMultiSelectMode(isMultiSelectMode);
	}
	
	public void setCheckedAll(boolean check)
	{
		for (ListSingleLineItem eachListItem: itemAry) if (eachListItem.isNavigationItem() == false) eachListItem.setChecked(check);
	}
	
	public boolean isMultiSelectMode()
	{
		return isMultiSelectMode;
	}
	
	public void clear()
	{
		itemAry.clear();
	}
	
	/**
	 * Positions come back in ascending order, e.g. rows 0 and 2 checked out of three gives [0, 2];
	 * the list is empty if nothing is checked.
	 */
	public ArrayList<Integer> getCheckedItemAry()
	{
		ArrayList<Integer> checkedItemIndexAry = new ArrayList();
		for (int index = 0, loopCount = itemAry.size(); index < loopCount; index++) 
		{
			if (itemAry.get(index).isChecked() == true) checkedItemIndexAry.add(index);
		}
		return checkedItemIndexAry;
	}
	
	/**
	 * Only the last row is tested, so a navigation row counts only at the end; an empty list gives
	 * false.
	 */
	public boolean hasNavigationItem()
	{
		int arySize = itemAry.size();
		return arySize > 0 ? itemAry.get(arySize - 1).isNavigationItem() : false;
	}
}
