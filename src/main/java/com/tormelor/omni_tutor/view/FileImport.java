/*
 * Builds and shows a cancelable dialog that lets the user browse external storage and pick one
 * file whose extension matches a slash-separated filter. show() lays out the background frame, the
 * OK and Cancel buttons and a ListView, then fills the list through setFileListViewItem(). The
 * list starts in the folder saved under DEFAULT_FILE_PATH in the HOME_SETTING preferences, or in
 * the storage root if none is saved. Tapping a folder row relists that folder and clears the
 * selection, while tapping a file row records its index in selectedFilePostion. Either button
 * reports to the PopupBtnEventListener, which must be set before a button is pressed, and then
 * dismisses the dialog; OK also saves the chosen file's folder for the next show().
 */
package com.tormelor.omni_tutor.view;

import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.PaintDrawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Environment;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ListView;

import com.tormelor.omni_tutor.R;
import com.tormelor.omnilecturewidget.util.Lib;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;

/** 檔案匯入彈跳視窗 */
public class FileImport {
  private PopupBtnEventListener popupBtnEventListener;        //彈跳視窗按鈕事件監聽
  private Context context;
  
  private Dialog importDialog;        //彈跳視窗
  /**
   * Index of the chosen file row in the current list, where -1 means nothing is chosen. It is
   * reset to -1 on every relisting, so a selection never points into another folder's list.
   */
  private int selectedFilePostion;        //選擇檔案的index
  
  public FileImport(Context _context) {
    context = _context;
  }
  
  /**
   * filterExt lists the accepted extensions separated by "/", such as "pdf/lec", and is compared
   * with lowercased extensions. Each call creates a new Dialog and stores it in importDialog, so
   * close() dismisses only the latest one.
   */
  public void show(final String filterExt) {
    //背景
    final FrameLayout importDialogFrame = new FrameLayout(context);
    importDialogFrame.setBackgroundResource(R.drawable.popup_import);
    
    // The frame's size is reused below as the layout params of the dialog content.
    FrameLayout.LayoutParams importDialogLP = new FrameLayout.LayoutParams(Lib.intRatio(true, 463), Lib.intRatio(false, 468));
    importDialogFrame.setLayoutParams(importDialogLP);
    
    //new Dialog
    importDialog = new Dialog(context);
    // A fully transparent window background means the window adds no fill of its own behind the
    // frame's drawable.
    importDialog.getWindow().setBackgroundDrawable(new ColorDrawable(0x00000000));              //透明背景
    importDialog.setCancelable(true);
    importDialog.setContentView(importDialogFrame, importDialogLP);
    
    //確定按鈕
    final Button popupOkBtn = new Button(context);
    
    StateListDrawable okBtnListDrawable = new StateListDrawable();
    // The not-pressed entry (-state_pressed) and the pressed entry together give the button its
    // normal and pressed images.
    okBtnListDrawable.addState(new int[]{-android.R.attr.state_pressed}, context.getResources().getDrawable(R.drawable.btn_popup_ok));
    okBtnListDrawable.addState(new int[]{android.R.attr.state_pressed}, context.getResources().getDrawable(R.drawable.btn_popup_ok_select));
    popupOkBtn.setBackgroundDrawable(okBtnListDrawable);
    
    // Both buttons share size and top margin and differ only in left margin (90 vs 267), so they
    // sit side by side near the bottom of the 468-high frame.
    FrameLayout.LayoutParams popupOkBtnLP = new FrameLayout.LayoutParams(Lib.intRatio(true, 106), Lib.intRatio(false, 41), Gravity.LEFT | Gravity.TOP);
    popupOkBtnLP.topMargin = Lib.intRatio(false, 390);
    popupOkBtnLP.leftMargin = Lib.intRatio(true, 90);
    popupOkBtn.setLayoutParams(popupOkBtnLP);
    popupOkBtn.setPadding(0, 0, 0, 0);
    importDialogFrame.addView(popupOkBtn);
    
    //取消按鈕
    final Button popupCancelBtn = new Button(context);
    
    StateListDrawable cacelBtnListDrawable = new StateListDrawable();
    cacelBtnListDrawable.addState(new int[]{-android.R.attr.state_pressed}, context.getResources().getDrawable(R.drawable.btn_popup_cancel));
    cacelBtnListDrawable.addState(new int[]{android.R.attr.state_pressed}, context.getResources().getDrawable(R.drawable.btn_popup_cancel_select));
    popupCancelBtn.setBackgroundDrawable(cacelBtnListDrawable);
    
    FrameLayout.LayoutParams popupCancelBtnLP = new FrameLayout.LayoutParams(Lib.intRatio(true, 106), Lib.intRatio(false, 41), Gravity.LEFT | Gravity.TOP);
    popupCancelBtnLP.topMargin = Lib.intRatio(false, 390);
    popupCancelBtnLP.leftMargin = Lib.intRatio(true, 267);
    popupCancelBtn.setLayoutParams(popupCancelBtnLP);
    popupCancelBtn.setPadding(0, 0, 0, 0);
    importDialogFrame.addView(popupCancelBtn);
    
    //檔案清單
    final ListView fileListView = new ListView(context);
    fileListView.setBackgroundColor(0x00000000);
    
    FrameLayout.LayoutParams fileListViewLP = new FrameLayout.LayoutParams(Lib.intRatio(true, 374), Lib.intRatio(false, 260));
    fileListViewLP.leftMargin = Lib.intRatio(true, 43);
    fileListViewLP.topMargin = Lib.intRatio(false, 99);    
    fileListView.setLayoutParams(fileListViewLP);
    fileListView.setCacheColorHint(0x00000000);                    // 設定 cache color hint(在滑動時底色, 預設為黑色)
    fileListView.setSelector(new PaintDrawable(0x55000000));       // 設定獲取焦點時的底色
    importDialogFrame.addView(fileListView);
    
    //---設置ListView內容---
    final ArrayList<LoadListCellCv> fileListViewAry = new ArrayList<LoadListCellCv>();        //ListView's Array
    // The storage root is the fallback start folder, and a saved DEFAULT_FILE_PATH overrides it.
    String startPath = Environment.getExternalStorageDirectory().getAbsolutePath();
    
    SharedPreferences settingPref = context.getSharedPreferences("HOME_SETTING", Context.MODE_PRIVATE);   // get preferences
    startPath = settingPref.getString("DEFAULT_FILE_PATH", startPath);        //get default value
    
    setFileListViewItem(fileListViewAry, fileListView, startPath, filterExt);
    
    //====點擊事件宣告處====
    //ListView Item clicked listener
    fileListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
      @Override
      public void onItemClick(AdapterView<?> adapterView, View view, int position, long positionLong) {
        // Rows and fileListViewAry share positions because the adapter serves the list's own
        // cells. The ".." row's path is its folder's parent, which is null at the filesystem root,
        // hence the null check.
        String fileName = fileListViewAry.get(position).getAbsolutePath();
        
        if(fileName != null) {
          File selectedFile = new File(fileName);
          // A folder, including "..", replaces the list contents in place and resets the
          // selection. A file only marks the row, so nothing is reported until OK is pressed.
          if(selectedFile.isDirectory())
            setFileListViewItem(fileListViewAry, fileListView, fileName, filterExt);
          else
            selectedFilePostion = position;
        }
      }
    });
    
    //OK鈕
    popupOkBtn.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        // With no file chosen, OK reports null just as Cancel does.
        if(selectedFilePostion >= 0) {
          // The button index is 0 for both OK and Cancel, so the listener tells them apart only by
          // a path versus null.
          popupBtnEventListener.onPopupBtnClick(0, fileListViewAry.get(selectedFilePostion).getAbsolutePath());  //點擊事件監聽
          
          //紀錄選取檔案路徑
          File selectedFile = new File(fileListViewAry.get(selectedFilePostion).getAbsolutePath());
          SharedPreferences settingPref = context.getSharedPreferences("HOME_SETTING", Context.MODE_PRIVATE);   // get preferences
          SharedPreferences.Editor prefEditor = settingPref.edit();
          // The file's parent folder is stored, not the file, so the next show() opens in the
          // folder that held the chosen file. commit() writes synchronously before the dialog
          // closes.
          prefEditor.putString("DEFAULT_FILE_PATH", selectedFile.getParent());
          prefEditor.commit();
        } else
          popupBtnEventListener.onPopupBtnClick(0, null);  //點擊事件監聽
        
        //關閉彈跳視窗
        importDialog.dismiss();
      }
    });
    
    //cancel鈕
    popupCancelBtn.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        popupBtnEventListener.onPopupBtnClick(0, null);  //點擊事件監聽
        
        //關閉彈跳視窗
        importDialog.dismiss();
      }
    });
    
    //最後....show出來吧！
    importDialog.show();
  }
  
  //關閉彈出視窗
  public void close() {
    // Dismisses the dialog created by the last show(). show() must have run at least once, because
    // importDialog starts as null.
    importDialog.dismiss();
  }
  
  //設定popup選單按鈕的事件監聽
  public void setPopupBtnEventListener(final PopupBtnEventListener popupBtnEL) {
    popupBtnEventListener = popupBtnEL;
  }
  
  /** 檢查字串陣列中是否有搜索的字串 */
  private boolean hasStringInArray(final String[] strAry, final String searchingStr) {
    boolean hasStringInArray = false;
    
    // Linear scan using equals(), which is case-sensitive, so filter entries must be lowercase to
    // match the lowercased extension.
    for(String tempStr : strAry) {
      if(tempStr.equals(searchingStr)) {
        hasStringInArray = true;
        break;
      }
    }
    return hasStringInArray;
  }
  
  /** 設置檔案清單檔案項目(可設定滿足的副檔名extFilter, "/"為分隔) */
  private void setFileListViewItem(final ArrayList<LoadListCellCv> fileAry, final ListView listView, final String selectedPath, final String extFilter) {
    //重置選取
    selectedFilePostion = -1;
    
    fileAry.clear();
    File newPath = new File(selectedPath);
    
    // For example, "pdf/lec" gives {"pdf", "lec"}.
    String[] extFilterAry = extFilter.split("/");        //分離提供的副檔名
    // listFiles() returns null for a missing or unreadable folder. The empty array used instead
    // yields a list holding at most the ".." row.
    File[] files = new File(selectedPath).listFiles();
    if(files == null)        //目錄不存在或無法讀取
      files = new File[0];
    // File sorts by path name, so folders and files are interleaved alphabetically rather than
    // grouped.
    Arrays.sort(files);
    
    //"上層目錄(..)"   且非根目錄
    String ext = null;
    // The ".." row is left out only when selectedPath exactly equals the storage root's absolute
    // path string.
    if(!selectedPath.equals(Environment.getExternalStorageDirectory().getAbsolutePath()))
      fileAry.add(new LoadListCellCv(context, Lib.intRatio(false, 40), R.drawable.list_icon_folder, Lib.intRatio(true, 35),
          Lib.intRatio(false, 33), "..", newPath.getParent(), Lib.floatRatio(false, 23f), 0xff333333));
    
    //列出目錄下的檔案
    for(File tempFile : files) {
      boolean isFolder = tempFile.isDirectory();
      
      String fileName = tempFile.getName();
      // The extension is the text after the last dot, lowercased, so "Notes.PDF" gives "pdf". A
      // name with no dot gives the whole name, because lastIndexOf returns -1 and substring starts
      // at 0.
      if(!isFolder)
        ext = fileName.substring(fileName.lastIndexOf(".") + 1).toLowerCase();
      
      if(isFolder || hasStringInArray(extFilterAry, ext)) {        //如果檔案是資料夾 or 副檔名符合提供的
        // Folders always appear whatever the filter is. Matching files get a pdf, lec or generic
        // icon according to their extension.
        if(isFolder)
          fileAry.add(new LoadListCellCv(context, Lib.intRatio(false, 40), R.drawable.list_icon_folder, Lib.intRatio(true, 35),
              Lib.intRatio(false, 33), fileName, tempFile.getAbsolutePath(), Lib.floatRatio(false, 23f), 0xff333333));
        else if(ext.equals("pdf"))
          fileAry.add(new LoadListCellCv(context, Lib.intRatio(false, 40), R.drawable.list_icon_file_pdf, Lib.intRatio(true, 35),
              Lib.intRatio(false, 33), fileName, tempFile.getAbsolutePath(), Lib.floatRatio(false, 23f), 0xff333333));
        else if(ext.equals("lec"))
          fileAry.add(new LoadListCellCv(context, Lib.intRatio(false, 40), R.drawable.list_icon_file_lec, Lib.intRatio(true, 35),
              Lib.intRatio(false, 33), fileName, tempFile.getAbsolutePath(), Lib.floatRatio(false, 23f), 0xff333333));
        else
          fileAry.add(new LoadListCellCv(context, Lib.intRatio(false, 40), R.drawable.list_icon_file, Lib.intRatio(true, 35),
              Lib.intRatio(false, 33), fileName, tempFile.getAbsolutePath(), Lib.floatRatio(false, 23f), 0xff333333));
      }
    }
    
    //---設置ListView---
    BaseAdapter fileListViewAdapter = new BaseAdapter() {
      // Each row is a prebuilt LoadListCellCv returned as is, ignoring the recycled paramView, so
      // every entry keeps its own view and path.
      @Override
      public View getView(int position, View paramView, ViewGroup paramViewGroup) {
        return fileAry.get(position);
      }
      
      @Override
      public long getItemId(int paramInt) {
        // The id is constant; the click listener works by position, not by id.
        return 0;
      }
      
      @Override
      public Object getItem(int paramInt) {
        return fileAry.get(paramInt);
      }
      
      @Override
      public int getCount() {
        return fileAry.size();
      }
    };
    // A fresh adapter for each listing makes the ListView redraw from the refilled fileAry.
    listView.setAdapter(fileListViewAdapter);
  }
  
  //---interface---
  //popup按鈕事件監聽
  public interface PopupBtnEventListener {
    //buttonIndex: 按鈕編號
    //returnValue: 回傳值(若無用null填補)
    public void onPopupBtnClick(final int buttonIndex, final Object returnValue);
  }
}
