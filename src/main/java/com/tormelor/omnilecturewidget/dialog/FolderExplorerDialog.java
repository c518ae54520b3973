/*
 * A popup that lets the user browse folders on the device, pick a file or folder, and enter a file
 * name, with up to three buttons along the bottom. The constructor builds a fixed-size layout of a
 * titled list and a name field. Callers then add buttons with setPopupBtn, set the start path and
 * extension filter with setFilter, register a button listener, and call show. show places the
 * buttons, lists the start path's parent and highlights the start entry. After that, each list
 * click either opens a folder through setFileListViewItem or records a selection that callers read
 * back through the getters.
 */
package com.tormelor.omnilecturewidget.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.PaintDrawable;
import android.os.Environment;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.tormelor.omnilecturewidget.R;
import net.velrirel.withomni.omningwidget.ListItemAdapter;
import net.velrirel.withomni.omningwidget.ListSingleLineItem;
import net.velrirel.withomni.omningwidget.PopupButton;
import com.tormelor.omnilecturewidget.util.Lib;

import java.io.File;
import java.util.Arrays;

public class FolderExplorerDialog extends Dialog
{
	/**
	 * Popup width in design units; show also uses it unscaled to centre the buttons before the
	 * offsets go through Lib.intRatio.
	 */
	private final int POPUP_WIDTH = 623;
	
	private Context context;
	private int popupWidth;
	private int popupheight;
	private FrameLayout bgFrameLayout;
	private EditText fileNameTV;
	protected ListView itemListView;
	private ListItemAdapter fileListItemAdapter;
	
	/**
	 * Start path given to setFilter; show replaces it with its parent when it is not the external
	 * storage root.
	 */
	private String parentFolder = "";
	/**
	 * An empty string means folder-only mode, "*.*" means all files, and anything else is a
	 * slash-separated list of lowercase extensions such as "pdf/lec".
	 */
	private String extFilter = "";
	/**
	 * Index into fileListItemAdapter of the highlighted entry, or -1 when nothing is highlighted;
	 * every reload of the list resets it.
	 */
	private int selectedFilePostion = -1;
	private String selectedFilePath;

	protected OnItemSelectListener onItemSelectListener;
	/**
	 * Must be set before any button is clicked, because the button handlers call it without a
	 * check.
	 */
	private OnPopupBtnClickListener onPopupBtnClickListener;

	private PopupButton leftBtn = null;
	private PopupButton middleBtn = null;
	private PopupButton rightBtn = null;
	
	public FolderExplorerDialog(Context context, String titleStr, boolean enableEditFilename, String filenameStr)
	{
		super(context);
		
		this.context = context;
		
		popupWidth = Lib.intRatio(true, POPUP_WIDTH);
		popupheight = Lib.intRatio(false, 506);

		this.context = context;

		fileListItemAdapter = new ListItemAdapter(context);
		
		// A transparent window background lets only the popup drawable show around the content.
		this.getWindow().setBackgroundDrawable(new ColorDrawable(0));
		// Android requires window features to be requested before setContentView.
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		this.setCanceledOnTouchOutside(true);

		bgFrameLayout = new FrameLayout(context);
		FrameLayout.LayoutParams bgFrameLayoutParams = new android.widget.FrameLayout.LayoutParams(popupWidth, popupheight);

		bgFrameLayout.setBackgroundResource(R.drawable.popup);

		// bgFrameLayout is the window's root; the list frame and name field are later layered over
		// it with addContentView, while the buttons go inside it.
		this.setContentView(bgFrameLayout, bgFrameLayoutParams);

		FrameLayout listFrameLayout = new FrameLayout(context);
		android.widget.FrameLayout.LayoutParams listFrameLP = new FrameLayout.LayoutParams(Lib.intRatio(true, 553), Lib.intRatio(false, 313));

		listFrameLP.setMargins(Lib.intRatio(true, 35), Lib.intRatio(false, 40), 0, 0);
		listFrameLayout.setLayoutParams(listFrameLP);
		listFrameLayout.setBackgroundResource(R.drawable.list_midium_bg);
		
		TextView listTitleTextView = new TextView(context);
		FrameLayout.LayoutParams listTitleTextViewLP = new FrameLayout.LayoutParams(Lib.intRatio(true, 553), Lib.intRatio(false, 34));
		listTitleTextView.setLayoutParams(listTitleTextViewLP);
		listTitleTextView.setText(titleStr);
		listTitleTextView.setGravity(Gravity.CENTER);
		listTitleTextView.setPadding(0, 0, 0, 0);
		listTitleTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, Lib.intRatio(false, 25));
		listTitleTextView.setTextColor(Color.WHITE);
		
		listFrameLayout.addView(listTitleTextView);

		itemListView = new ListView(context);
		itemListView.setBackgroundColor(Color.TRANSPARENT);

		// The list starts 39 units down, just below the 34-unit title strip.
		FrameLayout.LayoutParams itemListViewLP = new FrameLayout.LayoutParams(Lib.intRatio(true, 539), Lib.intRatio(false, 267));
		itemListViewLP.leftMargin = Lib.intRatio(true, 7);
		itemListViewLP.topMargin = Lib.intRatio(false, 39);

		itemListView.setLayoutParams(itemListViewLP);

		// A zero cache hint and an empty selector keep the popup background visible; each item's
		// own selector marks the choice instead.
		itemListView.setCacheColorHint(0);
		itemListView.setSelector(new PaintDrawable(0));

		itemListView.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{
			@Override
			public void onItemClick(AdapterView<?> parent, View item, int position, long id)
			{
				// Removes the highlight from the previous choice; the index stays valid because
				// every reload resets it to -1.
				if (selectedFilePostion >= 0)
					((ListSingleLineItem) fileListItemAdapter.getItem(selectedFilePostion)).showSelector(false);

				((ListSingleLineItem) item).showSelector(true);

				String selectedText = ((ListSingleLineItem) item).getItemText();
				String selectedPath = ((ListSingleLineItem) item).getItemValue();
				File tempFile = new File(selectedPath);
				
				// With a filter set, or for the ".." entry, one click opens a folder, while a file
				// becomes the selection and its name replaces the text in the name field.
				if(selectedText.equals("..") || !extFilter.equals(""))
				{
					if(tempFile.isDirectory())
					{
						setFileListViewItem(selectedPath, extFilter);
						selectedFilePostion = -1;
					}
					else
					{
						selectedFilePostion = position;
						selectedFilePath = selectedPath;
						fileNameTV.setText(selectedText);
					}
				}
				else
				{
					// Folder-only mode: a second click on the same folder opens it
					if(selectedFilePostion == position)
					{
						// For example, a first click on position 3 only stores 3, and a second
						// click on position 3 lists that folder.
						setFileListViewItem(selectedPath, extFilter);
						selectedFilePostion = -1;
					}
					else
					{
						selectedFilePostion = position;
						selectedFilePath = selectedPath;
					}
				}
			}
		});

		listFrameLayout.addView(itemListView);
		addContentView(listFrameLayout, listFrameLP);

		fileNameTV = new EditText(context);
		fileNameTV.setBackgroundColor(Color.WHITE);
		fileNameTV.setTextColor(Color.BLACK);
		fileNameTV.setTextSize(TypedValue.COMPLEX_UNIT_PX, Lib.intRatio(false, 20));
		fileNameTV.setText(filenameStr);
		fileNameTV.setHint(this.context.getString(R.string.str_input_filename_hint));
		fileNameTV.setPadding(10, 0, 10, 0);
		fileNameTV.setSingleLine();
		// A non-focusable field cannot be typed in, but the click handler can still set its text.
		if (!enableEditFilename)
			fileNameTV.setFocusable(false);

		FrameLayout.LayoutParams fileNameLayoutParams = new FrameLayout.LayoutParams(Lib.intRatio(true, 553), Lib.intRatio(false, 45),android.view.Gravity.CENTER_HORIZONTAL);
		// 365 units places the field just below the list frame, which ends at 40 + 313 = 353.
		fileNameLayoutParams.topMargin = Lib.intRatio(false, 365);

		addContentView(fileNameTV, fileNameLayoutParams);
	}

	/**
	 * Each call creates a new button and adds it to bgFrameLayout, so calling it twice for the
	 * same type adds two views while the field keeps only the last one. Call it before show, which
	 * only positions buttons that already exist.
	 */
	public void setPopupBtn(PopupBtnType btnType, String btnText)
	{
		switch(btnType)
		{
			case LEFT:
				leftBtn = new PopupButton(context, btnText);
				leftBtn.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						onPopupBtnClickListener.onPopupBtnClick(PopupBtnType.LEFT);
					}
				});
				bgFrameLayout.addView(leftBtn);
				break;

			case MIDDLE:
				middleBtn = new PopupButton(context, btnText);
				middleBtn.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						onPopupBtnClickListener.onPopupBtnClick(PopupBtnType.MIDDLE);
					}
				});
				bgFrameLayout.addView(middleBtn);
				break;

			case RIGHT:
				rightBtn = new PopupButton(context, btnText);
				rightBtn.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						onPopupBtnClickListener.onPopupBtnClick(PopupBtnType.RIGHT);
					}
				});
				bgFrameLayout.addView(rightBtn);
				break;
		}
	}
	
	/**
	 * Must be called before show, which reads both values to build the first listing.
	 */
	public void setFilter(String parentDirectory, String extFilter)
	{
		parentFolder = parentDirectory;
		this.extFilter = extFilter;
	}

	@Override
	public void show()
	{
		int widthOffset = 167;
		// With a button width of 120, two buttons give (623 - 287) / 2 = 168, placing left at 168
		// and right at 335. Three buttons give (623 - 454) / 2 = 84, placing them at 84, 251 and
		// 418, all before scaling.
		int offSetX = (POPUP_WIDTH - (PopupButton.getBtnWidth() + widthOffset))/2;

		if(middleBtn == null)
		{
			// Will be display Left and Right Button only.
			if(leftBtn != null)
			{
				// The button was added to a FrameLayout, so its layout params are
				// FrameLayout.LayoutParams.
				FrameLayout.LayoutParams btnLayoutParams = (FrameLayout.LayoutParams)leftBtn.getLayoutParams();
				btnLayoutParams.setMargins(Lib.intRatio(true, offSetX), Lib.intRatio(false, 440), 0, 0);
				leftBtn.setLayoutParams(btnLayoutParams);
			}

			if(rightBtn != null)
			{
				FrameLayout.LayoutParams btnLayoutParams = (FrameLayout.LayoutParams)rightBtn.getLayoutParams();
				btnLayoutParams.setMargins(Lib.intRatio(true, offSetX + widthOffset), Lib.intRatio(false, 440), 0, 0);
				rightBtn.setLayoutParams(btnLayoutParams);
			}
		}
		else
		{
			// Will be display Left, Middle and Right Button.

			offSetX = (POPUP_WIDTH - (PopupButton.getBtnWidth() + widthOffset*2))/2;
			if(leftBtn != null)
			{
				FrameLayout.LayoutParams btnLayoutParams = (FrameLayout.LayoutParams)leftBtn.getLayoutParams();
				btnLayoutParams.setMargins(Lib.intRatio(true, offSetX), Lib.intRatio(false, 440), 0, 0);
				leftBtn.setLayoutParams(btnLayoutParams);
			}

			if(middleBtn != null)
			{
				FrameLayout.LayoutParams btnLayoutParams = (FrameLayout.LayoutParams)middleBtn.getLayoutParams();
				btnLayoutParams.setMargins(Lib.intRatio(true, offSetX + widthOffset), Lib.intRatio(false, 440), 0, 0);
				middleBtn.setLayoutParams(btnLayoutParams);
			}

			if(rightBtn != null)
			{
				FrameLayout.LayoutParams btnLayoutParams = (FrameLayout.LayoutParams)rightBtn.getLayoutParams();
				btnLayoutParams.setMargins(Lib.intRatio(true, offSetX + widthOffset*2), Lib.intRatio(false, 440), 0, 0);
				rightBtn.setLayoutParams(btnLayoutParams);
			}
		}

		Log.i("FolderExplorer", "parentFolder : "+parentFolder+", Environment.getExternalStorageDirectory().getAbsolutePath() : "+Environment.getExternalStorageDirectory().getAbsolutePath());
		
		// The parent folder is listed so that the start entry itself appears and can be
		// highlighted; the comparison is an exact string match against the storage root path.
		if (!parentFolder.equals(Environment.getExternalStorageDirectory().getAbsolutePath()))
		{
			File selectedFile = new File(parentFolder);

			parentFolder = selectedFile.getParent();

			// A null parent means the path is a root (or empty), so that path itself is listed and
			// nothing is highlighted.
			if (parentFolder == null || parentFolder.isEmpty())
			{
				parentFolder = selectedFile.getAbsolutePath();
				setFileListViewItem(parentFolder, extFilter);
			}
			else
			{
				setFileListViewItem(parentFolder, extFilter);

				// Set after the reload, because setFileListViewItem clears selectedFilePath.
				selectedFilePath = selectedFile.getAbsolutePath();
				for (int i = 0; i < fileListItemAdapter.getCount(); i++)
				{
					if (((ListSingleLineItem) fileListItemAdapter.getItem(i)).getItemValue().equals(selectedFilePath))
					{
						selectedFilePostion = i;
						((ListSingleLineItem) fileListItemAdapter.getItem(i)).showSelector(true);
						break;
					}
				}

				if (selectedFilePostion >= 0)
				{
					// Scrolls the list to the highlighted start entry.
					itemListView.setSelection(selectedFilePostion);
				}
				else
				{
					// The start entry was not listed, for example because the extension filter hid
					// it, so no selection is reported.
					selectedFilePath = "";
				}
			}
		}
		else
		{
			setFileListViewItem(parentFolder, extFilter);
		}
		
		

		super.show();
	}

	public void setOnPopupBtnClickListener(OnPopupBtnClickListener onPopupBtnClickListener)
	{
		this.onPopupBtnClickListener = onPopupBtnClickListener;
	}

	public void setListAdapter(ListItemAdapter adapter)
	{
		itemListView.setAdapter(adapter);
	}

	/**
	 * Replaces the built-in click handler, which turns off folder navigation and selection
	 * tracking.
	 */
	public void setOnItemClickListener(AdapterView.OnItemClickListener onItemClickListener)
	{
		itemListView.setOnItemClickListener(onItemClickListener);
	}

	public void setOnItemSelectListener(OnItemSelectListener onItemSelectListener)
	{
		this.onItemSelectListener = onItemSelectListener;
	}

	/**
	 * Rebuilds the adapter for one folder: an optional ".." entry, then the sorted children that
	 * pass the filter. Any previous selection is cleared.
	 */
	private void setFileListViewItem(final String selectedPath, final String extFilter)
	{
		selectedFilePostion = -1;
		selectedFilePath = "";
		fileListItemAdapter.clear();

		File newPath = new File(selectedPath);

		File[] files;
		String fileName;
		String ext = null;
		boolean isFolder;
		boolean showAllFiles = false;
		
		String[] extFilterAry = null;
		
		// For example, "pdf/lec" splits into {"pdf", "lec"}, while an empty filter leaves
		// extFilterAry null, so only folders pass the test below.
		if(!extFilter.equals(""))
		{
			if(extFilter.equals("*.*"))
			{
				showAllFiles = true;
			}
			else
			{
				extFilterAry = extFilter.split("/");
			}
		}

		files = new File(selectedPath).listFiles();

		// listFiles() returns null for unreadable or missing folders
		if (files == null)
			files = new File[0];

		// File sorts by pathname, so folders and files are mixed in name order.
		Arrays.sort(files);
		
		// ".." appears except at the storage root or a filesystem root, and its value is the
		// parent path.
		if (!selectedPath.equals(Environment.getExternalStorageDirectory().getAbsolutePath()) && newPath.getParent() != null)
		{
			ListSingleLineItem item = new ListSingleLineItem(context, R.drawable.list_icon_folder, "..",-1);
			item.setItemValue(newPath.getParent());
			fileListItemAdapter.add(item);
		}
		
		for(File tempFile : files)
		{
			isFolder = tempFile.isDirectory();
			fileName = tempFile.getName();
			
			if(!isFolder)
			{
				// Text after the last dot, lowercased: "Notes.PDF" gives "pdf", and a name with no
				// dot such as "README" gives "readme". A folder never reads ext, because isFolder
				// short-circuits the test below.
				ext = fileName.substring(fileName.lastIndexOf(".") + 1).toLowerCase();
			}

			if(isFolder || showAllFiles || hasStringInArray(extFilterAry, ext))
			{
				ListSingleLineItem item;
				if(isFolder)
					item = new ListSingleLineItem(context, R.drawable.list_icon_folder, fileName,-1);
				else if(ext.equals("pdf"))
					item = new ListSingleLineItem(context, R.drawable.list_icon_file_pdf, fileName,-1);
				else if(ext.equals("lec"))
					item = new ListSingleLineItem(context, R.drawable.list_icon_file_lec, fileName,-1);
				else
					item = new ListSingleLineItem(context, R.drawable.list_icon_file, fileName,-1);

				item.setItemValue(tempFile.getAbsolutePath());
				fileListItemAdapter.add(item);
			}
		}

		// The adapter is attached again after each rebuild so the list shows the new entries.
		setListAdapter(fileListItemAdapter);
	}
	
	/**
	 * Exact, case-sensitive match, so filter entries must be lowercase to match the lowercased
	 * extension. A null or empty array returns false.
	 */
	private boolean hasStringInArray(String [] strAry, String searchingStr)
	{
		boolean result = false;
		
		if(strAry != null && strAry.length > 0)
		{
			for(String tempStr : strAry)
			{
				if(tempStr.equals(searchingStr))
					return true;
			}
		}
		
		return result;
	}

	/**
	 * Holds an empty string whenever nothing was chosen after the last reload.
	 */
	public String getSelectedFilePath()
	{
		return selectedFilePath;
	}
	
	/**
	 * Holds either what the user typed or the name of the last file tapped in filter mode.
	 */
	public String getEditTextString()
	{
		return fileNameTV.getText().toString();
	}
	
	public void setEditTextString(String editText)
	{
		fileNameTV.setText(editText);
	}

	public interface OnItemSelectListener
	{
		void onItemSelect(String filename, String value);
	}

	public interface OnPopupBtnClickListener
	{
		void onPopupBtnClick(PopupBtnType btnType);
	}

	public enum PopupBtnType {LEFT, MIDDLE, RIGHT,}
}
