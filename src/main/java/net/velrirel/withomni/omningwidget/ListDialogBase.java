/*
 * Adds a titled list panel to the dialog built by CustomDialogBase and lets callers supply its
 * adapter and its click, long-click and selection handlers. Unlike FileExplorer it keeps no
 * selection state of its own: row clicks do nothing until setOnItemClickListener is called, and a
 * pressed row is marked only by a translucent selector.
 */
package net.velrirel.withomni.omningwidget;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.PaintDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;

import net.velrirel.withomni.R;
import net.velrirel.withomni.omningutil.Lib;

public class ListDialogBase extends CustomDialogBase {

	// 項目選擇後的動作
	protected OnItemSelectListener onItemSelectListener;

	// 內容
	protected ListView itemListView;

	private Context context;

	/**
	 * 建構子
	 */
	public ListDialogBase(Context context, String titleStr, String listTitleStr) {
		super(context, titleStr);
		this.context = context;

		// 清單
		FrameLayout listFrameLayout = new FrameLayout(context);
		// The frame sits at margins 63 and 100 inside the dialog; the header takes the top 34 of
		// its 313 height and the list starts at 39, leaving 267 for rows.
		FrameLayout.LayoutParams listFrameLP = new FrameLayout.LayoutParams(Lib.intRatio(context, true, 553), Lib.intRatio(context, false, 313));
		listFrameLP.setMargins(Lib.intRatio(context, true, 63), Lib.intRatio(context, false, 100), 0, 0);
		listFrameLayout.setLayoutParams(listFrameLP);
		listFrameLayout.setBackgroundResource(R.drawable.list_midium_bg);

		// 清單標頭
		TextView listTitleTextView = new TextView(context);
		FrameLayout.LayoutParams listTitleTextViewLP = new FrameLayout.LayoutParams(Lib.intRatio(context, true, 553), Lib.intRatio(context, false, 34));
		listTitleTextView.setLayoutParams(listTitleTextViewLP);
		listTitleTextView.setText(listTitleStr);
		listTitleTextView.setGravity(Gravity.CENTER);
		listTitleTextView.setPadding(0, 0, 0, 0);
		listTitleTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, Lib.intRatio(context, false, 25));
		listTitleTextView.setTextColor(Color.WHITE);
		listFrameLayout.addView(listTitleTextView);

		// 清單物件元件
		itemListView = new ListView(context);
		itemListView.setBackgroundColor(Color.TRANSPARENT);
		FrameLayout.LayoutParams itemListViewLP = new FrameLayout.LayoutParams(Lib.intRatio(context, true, 539), Lib.intRatio(context, false, 267));
		itemListViewLP.leftMargin = Lib.intRatio(context, true, 7);
		itemListViewLP.topMargin = Lib.intRatio(context, false, 39);
		itemListView.setLayoutParams(itemListViewLP);
		itemListView.setCacheColorHint(0);
		// 0x5500ff00 is ARGB green with alpha 0x55, about one third opaque, drawn behind the
		// pressed row.
		itemListView.setSelector(new PaintDrawable(0x5500ff00)); // 半透明的選取效果
		listFrameLayout.addView(itemListView);
		addContentView(listFrameLayout, listFrameLP);
	}

	/**
	 * 設定元件內容.
	 * 
	 * @param listAdapter
	 *           內容
	 */
	public void setListAdapter(ListItemAdapter listAdapter) {
		itemListView.setAdapter(listAdapter);
	}

	/**
	 * 加入項目點擊事件.
	 * 
	 * @param onItemClickListener
	 *           事件
	 */
	public void setOnItemClickListener(AdapterView.OnItemClickListener onItemClickListener) {
		// Any earlier click listener is replaced, since a ListView holds only one.
		itemListView.setOnItemClickListener(onItemClickListener);
	}

	/**
	 * 加入項目選擇事件.
	 * 
	 * @param onItemSelectListener
	 *           選取事件
	 */
	public void setOnItemSelectListener(OnItemSelectListener onItemSelectListener) {
		this.onItemSelectListener = onItemSelectListener;
	}

	/**
	 * 加入項目長按事件.
	 * 
	 * @param onItemLongClickListener
	 *           長按事件
	 */
	public void setOnItemLongClickListener(AdapterView.OnItemLongClickListener onItemLongClickListener) {
	
		itemListView.setOnItemLongClickListener(onItemLongClickListener);
	}

	/**
	 * 項目選擇後的動作
	 *
	 */
	public interface OnItemSelectListener {
		public void onItemSelect(String selectedFilePath, String selectedFileName);
	}

	/**
	 * 選取某個索引值.
	 * 
	 * @param position
	 *           索引值
	 */
	public void setSelectedItemPosition(int position) {
		// setSelection only scrolls the list to show that row; it does not call the item click
		// listener.
		itemListView.setSelection(position);
	}
}
