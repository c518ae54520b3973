/*
 * Shows a fixed-size dialog that browses the device file system one folder at a time, letting the
 * user pick a file by extension or, with an empty filter, a folder. setFilter stores the start
 * path and filter, setPopupBtn adds up to three buttons, and show() positions those buttons, fills
 * the list through setFileListViewItem and then displays the dialog, so both setup calls must come
 * before show(). Row clicks either enter a folder, which refills the one shared adapter, or record
 * selectedFilePath and selectedFilePostion, which getSelectedFilePath and getEditTextString
 * expose.
 */
package net.velrirel.withomni.omningwidget;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.PaintDrawable;
import android.os.Environment;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;
import java.util.Arrays;

import net.velrirel.withomni.R;
import net.velrirel.withomni.omningutil.Lib;

public class FileExplorer extends Dialog {

	// 項目選擇後的動作
	protected OnItemSelectListener onItemSelectListener;

	// 按鈕動作
	private OnPopupBtnClickListener onPopupBtnClickListener; 

	// 內容
	protected ListView itemListView;

	private Context context;

	/**
	 * parentFolder and extFilter default to empty strings so show() and the filter checks can call
	 * equals on them before setFilter runs; an empty extFilter lists folders only.
	 */
	private String selectedFilePath, parentFolder = "", extFilter = "";
	private EditText fileNameTV;

	/**
	 * selectedFilePostion is -1 while no row is selected; popupWidth and popupheight hold
	 * Lib.intRatio of 623 and 506 and are reused by show() to center the buttons.
	 */
	private int selectedFilePostion = -1, popupWidth, popupheight;

	/**
	 * One adapter instance serves every folder; setFileListViewItem clears and refills it instead
	 * of creating a new one.
	 */
	private ListItemAdapter fileListItemAdapter;
	private FrameLayout bgFrameLayout;

	/**
	 * Each button stays null until setPopupBtn creates it, and show() checks which are null to
	 * choose a two- or three-slot layout.
	 */
	private PopupButton leftBtn = null;
	private PopupButton middleBtn = null;
	private PopupButton rightBtn = null;

	/**
	 * 建構子
	 */
	public FileExplorer(Context context, String titleStr, boolean enableEditFilename, String filenameStr) {
		// Builds the whole view tree up front: a background frame sized to the popup, the titled
		// list frame, and, only when enableEditFilename is true, the filename field prefilled with
		// filenameStr.
		super(context);

		this.context = context;
		popupWidth = Lib.intRatio(context, true, 623);
		popupheight = Lib.intRatio(context, false, 506);
		this.context = context;

		fileListItemAdapter = new ListItemAdapter(context);

		// A transparent window background with no title leaves only the popup drawable visible;
		// requestWindowFeature has to run before setContentView below.
		getWindow().setBackgroundDrawable(new ColorDrawable(0));
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setCanceledOnTouchOutside(true);

		// 背景
		bgFrameLayout = new FrameLayout(context);
		FrameLayout.LayoutParams bgFrameLayoutParams = new FrameLayout.LayoutParams(popupWidth, popupheight);
		bgFrameLayout.setBackgroundResource(R.drawable.popup);
		setContentView(bgFrameLayout, bgFrameLayoutParams);

		// 清單
		FrameLayout listFrameLayout = new FrameLayout(context);
		FrameLayout.LayoutParams listFrameLP = new FrameLayout.LayoutParams(Lib.intRatio(context, true, 553), Lib.intRatio(context, false, 313));
		listFrameLP.setMargins(Lib.intRatio(context, true, 35), Lib.intRatio(context, false, 40), 0, 0);
		listFrameLayout.setLayoutParams(listFrameLP);
		listFrameLayout.setBackgroundResource(R.drawable.list_midium_bg);

		// 清單標頭
		TextView listTitleTextView = new TextView(context);
		FrameLayout.LayoutParams listTitleTextViewLP = new FrameLayout.LayoutParams(Lib.intRatio(context, true, 553), Lib.intRatio(context, false, 34));
		listTitleTextView.setLayoutParams(listTitleTextViewLP);
		listTitleTextView.setText(titleStr);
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
		// A zero cache color hint keeps the transparent list background from being painted over
		// while scrolling.
		itemListView.setCacheColorHint(0);
		itemListView.setSelector(new PaintDrawable(Color.TRANSPARENT)); // 清除ListView點下時的選取效果
		itemListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View item, int position, long id) {
				// The previous row is found by position in the shared adapter, which is why
				// selectedFilePostion must return to -1 whenever the adapter is refilled.
				if (selectedFilePostion >= 0) ((ListSingleLineItem) fileListItemAdapter.getItem(selectedFilePostion)).showSelector(false);

				((ListSingleLineItem) item).showSelector(true);

				String selectedText = ((ListSingleLineItem) item).getItemText();
				String selectedPath = ((ListSingleLineItem) item).getItemValue();
				File tempFile = new File(selectedPath);
				// With a non-empty filter, or on the ".." row, one click enters a folder at once
				// or selects a file; with an empty filter only folders are listed, so the first
				// click selects a folder and a second click on the same row enters it.
				if (selectedText.equals("..") || !extFilter.equals("")) {
					// 判斷點選的項目是否為資料夾
					if (tempFile.isDirectory()) {
						setFileListViewItem(selectedPath, extFilter);
						selectedFilePostion = -1;
					} else {
						selectedFilePostion = position;
						selectedFilePath = selectedPath;
						// The field exists only when filename editing was enabled, so a picked
						// file also prefills the filename there.
						if (fileNameTV != null) fileNameTV.setText(selectedText);
					}
				} else {
					// 再次點選同一個項目時進入該路徑
					if (selectedFilePostion == position) {
						setFileListViewItem(selectedPath, extFilter);
						selectedFilePostion = -1;
					} else {
						selectedFilePostion = position;
						// Selecting a folder keeps its path in selectedFilePath without entering
						// it.
						selectedFilePath = selectedPath;
					}
				}
			}
		});
		listFrameLayout.addView(itemListView);
		// addContentView lays the list frame over the background set by setContentView, at the
		// same margins, so it sits inside the popup.
		addContentView(listFrameLayout, listFrameLP);

		// 檔名
		if (enableEditFilename) {
			fileNameTV = new EditText(context);
			fileNameTV.setBackgroundColor(Color.WHITE);
			fileNameTV.setTextColor(Color.BLACK);
			fileNameTV.setTextSize(TypedValue.COMPLEX_UNIT_PX, Lib.intRatio(context, false, 20));
			fileNameTV.setText(filenameStr);
			fileNameTV.setHint("Input filename");
			fileNameTV.setPadding(0, 0, 0, 0);
			FrameLayout.LayoutParams fileNameLayoutParams = new FrameLayout.LayoutParams(Lib.intRatio(context, true, 553), Lib.intRatio(context, false, 45), Gravity.CENTER_HORIZONTAL);
			fileNameLayoutParams.topMargin = Lib.intRatio(context, false, 365);
			addContentView(fileNameTV, fileNameLayoutParams);
		}
	}

	/**
	 * 建立Popup按鈕
	 * 
	 * @param type
	 *           按鈕類型
	 * @param btnText
	 *           按鈕文字
	 */
	public void setPopupBtn(CustomDialogBase.PopupBtnType type, String btnText) {
		// Each button's click handler forwards its type to onPopupBtnClickListener, which must be
		// set through setOnPopupBtnClickListener before any button is pressed.
		switch (type) {
		// 左側按鈕
		case LEFT:
			leftBtn = new PopupButton(context, btnText);
			leftBtn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					onPopupBtnClickListener.onPopupBtnClick(CustomDialogBase.PopupBtnType.LEFT);
				}
			});
			bgFrameLayout.addView(leftBtn);
			break;
		// 中間按鈕
		case MIDDLE:
			middleBtn = new PopupButton(context, btnText);
			middleBtn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					onPopupBtnClickListener.onPopupBtnClick(CustomDialogBase.PopupBtnType.MIDDLE);
				}
			});
			bgFrameLayout.addView(middleBtn);
			break;
		// 右側按鈕
		case RIGHT:
			rightBtn = new PopupButton(context, btnText);
			rightBtn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					onPopupBtnClickListener.onPopupBtnClick(CustomDialogBase.PopupBtnType.RIGHT);
				}
			});
			bgFrameLayout.addView(rightBtn);
			break;
		default:
			break;
		}
	}

	/**
	 * 設定根目錄及附檔名
	 * 
	 * @param parentDirectory
	 *           目錄路徑
	 * @param extFilter
	 *           附檔名
	 */
	public void setFilter(String parentDirectory, String extFilter) {
		// Only stores the values; they take effect at the next show(). extFilter is "*.*" for
		// every file, empty for folders only, or slash-separated lowercase extensions such as
		// "txt/csv".
		parentFolder = parentDirectory;
		this.extFilter = extFilter;
	}

	/**
	 * 顯示對話窗
	 */
	@Override
	public void show() {
		// widthOffset is the step between the left edges of neighbouring buttons; the top margin
		// of 440 puts the row below the list and filename field.
		int widthOffset = Lib.intRatio(context, true, 167);

		// 判斷按鈕的個數
		if (middleBtn == null) {
			// Two-slot layout: the row spans one button width plus one step and half the leftover
			// width becomes the left margin; with popupWidth 623, a 150-pixel button and a 167
			// step, offSetX is (623 - 317) / 2 = 153 and the right button starts at 320.
			int offSetX = (popupWidth - (Lib.intRatio(context, true, PopupButton.getBtnWidth()) + widthOffset)) / 2;
			if (leftBtn != null) {
				FrameLayout.LayoutParams btnLayoutParams = (FrameLayout.LayoutParams) leftBtn.getLayoutParams();
				btnLayoutParams.setMargins(offSetX, Lib.intRatio(context, false, 440), 0, 0);
				leftBtn.setLayoutParams(btnLayoutParams);
			}
			if (rightBtn != null) {
				FrameLayout.LayoutParams btnLayoutParams = (FrameLayout.LayoutParams) rightBtn.getLayoutParams();
				btnLayoutParams.setMargins(offSetX + widthOffset, Lib.intRatio(context, false, 440), 0, 0);
				rightBtn.setLayoutParams(btnLayoutParams);
			}
		} else {
			// Three-slot layout: the span is two steps plus one button, so with the same numbers
			// offSetX is (623 - 484) / 2 = 69, giving left edges at 69, 236 and 403.
			int offSetX = (popupWidth - ((widthOffset * 2) + Lib.intRatio(context, true, PopupButton.getBtnWidth()))) / 2;
			if (leftBtn != null) {
				FrameLayout.LayoutParams btnLayoutParams = (FrameLayout.LayoutParams) leftBtn.getLayoutParams();
				btnLayoutParams.setMargins(offSetX, Lib.intRatio(context, false, 440), 0, 0);
				leftBtn.setLayoutParams(btnLayoutParams);
			}
			if (middleBtn != null) {
				FrameLayout.LayoutParams btnLayoutParams = (FrameLayout.LayoutParams) middleBtn.getLayoutParams();
				btnLayoutParams.setMargins(offSetX + widthOffset, Lib.intRatio(context, false, 440), 0, 0);
				middleBtn.setLayoutParams(btnLayoutParams);
			}
			if (rightBtn != null) {
				FrameLayout.LayoutParams btnLayoutParams = (FrameLayout.LayoutParams) rightBtn.getLayoutParams();
				btnLayoutParams.setMargins(offSetX + (widthOffset * 2), Lib.intRatio(context, false, 440), 0, 0);
				rightBtn.setLayoutParams(btnLayoutParams);
			}
		}

		// 判斷根目錄是否為SD卡路徑
		if (!parentFolder.equals(Environment.getExternalStorageDirectory().getAbsolutePath())) {
			// A start path other than the storage root is treated as an item to preselect: its
			// parent folder is listed and the matching row highlighted and scrolled to.
			File selectedFile = new File(parentFolder);
			parentFolder = selectedFile.getParent();
			// A path with no parent, such as "/" or the default empty string, is listed itself
			// instead, with nothing preselected.
			if (parentFolder == null || parentFolder.isEmpty()) {
				parentFolder = selectedFile.getAbsolutePath();
				setFileListViewItem(parentFolder, extFilter);
			} else {
				setFileListViewItem(parentFolder, extFilter);
				selectedFilePath = selectedFile.getAbsolutePath();
				// setFileListViewItem has just cleared the selection, so this scan restores it by
				// matching each row's stored absolute path.
				for (int i = 0; i < fileListItemAdapter.getCount(); i++) {
					if (((ListSingleLineItem) fileListItemAdapter.getItem(i)).getItemValue().equals(selectedFilePath)) {
						selectedFilePostion = i;
						((ListSingleLineItem) fileListItemAdapter.getItem(i)).showSelector(true);
						break;
					}
				}
				if (selectedFilePostion >= 0) {
					itemListView.setSelection(selectedFilePostion);
				} else {
					// No row matched, for example a file hidden by the extension filter, so the
					// selection stays empty.
					selectedFilePath = "";
				}
			}
		} else {
			// The storage root itself is listed directly and gets no ".." row.
			setFileListViewItem(parentFolder, extFilter);
		}
		super.show();
	}

	/**
	 * 設定Popup按鈕動作
	 * 
	 * @param onPopupBtnClickListener
	 */
	public void setOnPopupBtnClickListener(OnPopupBtnClickListener onPopupBtnClickListener) {
		this.onPopupBtnClickListener = onPopupBtnClickListener;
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
		// Replaces the constructor's navigation listener, so afterwards row clicks no longer enter
		// folders or update selectedFilePath.
		itemListView.setOnItemClickListener(onItemClickListener);
	}

	/**
	 * 加入項目選擇事件.
	 * 
	 * @param onItemSelectListener
	 */
	public void setOnItemSelectListener(OnItemSelectListener onItemSelectListener) {
		this.onItemSelectListener = onItemSelectListener;
	}

	/**
	 * 設定檔案選項
	 * 
	 * @param selectedPath
	 *           目錄路徑
	 * @param extFilter
	 *           附檔名
	 */
	private void setFileListViewItem(String selectedPath, String extFilter) {
		// Refilling the adapter invalidates old row positions, so the selection is cleared first.
		selectedFilePostion = -1;
		selectedFilePath = "";
		fileListItemAdapter.clear();
		File newPath = new File(selectedPath);
		boolean showAllFiles = false;
		String ext = null, extFilterAry[] = null;
		// Filter modes: empty keeps both showAllFiles and extFilterAry off so only folders pass,
		// "*.*" lists every file, and anything else is split on '/' into allowed extensions.
		if (!extFilter.equals("")) {
			if (extFilter.equals("*.*")) {
				showAllFiles = true;
			} else {
				extFilterAry = extFilter.split("/");
			}
		}
		File files[] = new File(selectedPath).listFiles();
		// listFiles returns null when the path is not a readable directory; the empty array then
		// yields a list holding at most the ".." row.
		if (files == null) files = new File[0];
		// File ordering compares whole path names, so folders and files are interleaved rather
		// than grouped.
		Arrays.sort(files); // 檔案排序
		// 版面目錄不為根目錄就顯示上一層的箭頭
		// The filesystem root has no parent, so it gets no ".." row.
		if (!selectedPath.equals(Environment.getExternalStorageDirectory().getAbsolutePath()) && newPath.getParent() != null) {
			// The ".." row stores the parent path as its value, and the click handler enters it at
			// once because of its text.
			ListSingleLineItem item = new ListSingleLineItem(context, R.drawable.list_icon_folder, "..", -1);
			item.setItemValue(newPath.getParent());
			fileListItemAdapter.add(item);
		}
		for (File tempFile : files) {
			boolean isFolder = tempFile.isDirectory();
			String fileName = tempFile.getName();
			// The extension is the text after the last dot, lower-cased: "Photo.JPG" gives "jpg",
			// and "README" gives "readme" because lastIndexOf returns -1.
			if (!isFolder) ext = fileName.substring(fileName.lastIndexOf(".") + 1).toLowerCase();
			// Folders always appear so the user can navigate; files need "*.*" or an exact match
			// against a filter entry.
			if (isFolder || showAllFiles || hasStringInArray(extFilterAry, ext)) {
				ListSingleLineItem item = new ListSingleLineItem(context, R.drawable.list_icon_folder, fileName, -1);
				item.setItemValue(tempFile.getAbsolutePath());
				fileListItemAdapter.add(item);
			}
		}
		// Setting the refilled adapter again makes the ListView show the new rows.
		setListAdapter(fileListItemAdapter);
	}

	/**
	 * 判斷字串是否於字串陣列內
	 * 
	 * @param strAry
	 *           字串陣列
	 * @param searchingStr
	 *           搜尋字串
	 * @return 結果
	 */
	private boolean hasStringInArray(String strAry[], String searchingStr) {
		boolean found = false;
		// A null or empty array never matches, which is how an empty filter hides every file.
		if (strAry != null && strAry.length > 0) {
			for (String tempStr : strAry) {
				if (tempStr.equals(searchingStr)) {
					found = true;
					break;
				}
			}
		}
		return found;
	}

	/**
	 * 取得選取的檔案路徑.
	 * 
	 * @return 檔案路徑
	 */
	public String getSelectedFilePath() {
		// Returns the last selected absolute path, an empty string when a listing is loaded with
		// nothing selected, or null before the first listing.
		return selectedFilePath;
	}

	/**
	 * 取得檔名元件資訊.
	 * 
	 * @return 檔名
	 */
	public String getEditTextString() {
		// Only usable when the dialog was built with enableEditFilename true, since fileNameTV is
		// created only then.
		return fileNameTV.getText().toString();
	}

	/**
	 * 項目選擇後的動作
	 */
	public interface OnItemSelectListener {
		public void onItemSelect(String selectedFilePath, String selectedFileName);
	}

	/**
	 * Popup對話欄按鈕動作
	 */
	public interface OnPopupBtnClickListener {
		public void onPopupBtnClick(CustomDialogBase.PopupBtnType type);
	}
}
