/*
 * Lists rows for a file browser in one of two modes: the contents of a single folder, or a flat
 * list of every .lec file found recursively under external storage. Browsing starts at the path
 * stored under DEFAULT_FILE_PATH in HOME_SETTING, or at the storage root if none is stored. Each
 * row is a LoadListCellCv held in fileListViewAry, and an anonymous BaseAdapter serves these row
 * views directly. Clicking a folder moves into it and reports null; clicking a file reports its
 * absolute path through PlayListViewListener with case value 0. The search runs on a worker thread
 * that fills the list and then sends message 1001, so that uiHandler attaches the adapter on the
 * main thread.
 */
package com.tormelor.omni_tutor.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.PaintDrawable;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ListView;

import com.tormelor.omni_tutor.R;
import net.velrirel.withomni.omningwidget.WaitingDialog;
import com.tormelor.omnilecturewidget.util.Lib;

import java.io.File;
import java.io.FilenameFilter;
import java.util.ArrayList;
import java.util.Arrays;

public class PlayListView extends FrameLayout {

	private Context context;
	private PlayListViewListener playListViewListener;
	private ArrayList<LoadListCellCv> fileListViewAry;
	private ListView fileListView;
	private String currentFolderPath = null;
	/**
	 * Position of the last clicked file row; reset to -1 every time the list is rebuilt.
	 */
	private int selectedFilePostion;
	
	private BaseAdapter fileListViewAdapter;
	private WaitingDialog waitingDialog;
	/**
	 * true lists the recursive .lec search results, false browses folders; setListModeAsLEC only
	 * changes it, and the list is rebuilt by UpdateListView.
	 */
	private boolean showSearchedLEC = false;
	
	public PlayListView(Context context, boolean showSearchedLEC) {
		super(context);
		this.context = context;
		this.showSearchedLEC = showSearchedLEC;
		
		waitingDialog = new WaitingDialog(context);

        //////////////////////////////////////////////////////////////
        ///>>>> File browser listview
        //////////////////////////////////////////////////////////////
        fileListView = new ListView(context);
        fileListView.setBackgroundColor(Color.TRANSPARENT);
        LayoutParams fileListViewLP = new LayoutParams(Lib.intRatio(true, 600), Lib.intRatio(false, 630));
        fileListView.setLayoutParams(fileListViewLP);
        fileListView.setCacheColorHint(Color.TRANSPARENT);
        fileListView.setSelector(new PaintDrawable(0x5500FF00));
        addView(fileListView);

        fileListViewAry = new ArrayList<LoadListCellCv>();
 
        String defaultFilePath = Environment.getExternalStorageDirectory().getAbsolutePath();
        // getString falls back to the storage root when the preference key is absent.
        defaultFilePath = context.getSharedPreferences("HOME_SETTING", Context.MODE_PRIVATE).getString("DEFAULT_FILE_PATH", defaultFilePath);
        currentFolderPath = defaultFilePath;
        
        if(this.showSearchedLEC) {
    		setSearchedLecListViewItem(fileListViewAry);
    	} else {
            setFileListViewItem(fileListViewAry, fileListView, currentFolderPath, "lec");
    	}
        
        fileListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
				
				// arg2 indexes fileListViewAry directly because the adapter serves that list in
				// order; the ".." row carries the parent path, so clicking it moves up one folder.
				String fileName = fileListViewAry.get(arg2).getAbsolutePath();
				if(fileName != null){
					if(PlayListView.this.showSearchedLEC) {
						selectedFilePostion = arg2;
				        playListViewListener.onPlayListClickListener(0,
				        		fileListViewAry.get(selectedFilePostion).getAbsolutePath());
					} else {
						File selectedFile = new File(fileName);
						// Moving into a folder replaces the rows and reports a null path instead
						// of a file.
						if(selectedFile.isDirectory()){
							setFileListViewItem(fileListViewAry, fileListView, fileName, "lec");
					        playListViewListener.onPlayListClickListener(0,
					        		null);
						}else{
							selectedFilePostion = arg2;
					        playListViewListener.onPlayListClickListener(0,
					        		fileListViewAry.get(selectedFilePostion).getAbsolutePath());
						}
					}
				}
			}
		});
	}

    /**
     * Rebuilds the rows for newPath: a ".." row first unless newPath is the storage root, then one
     * row per entry, with folders and .pdf and .lec files getting their own icons. A new adapter
     * is then attached to lv.
     */
    private void setFileListViewItem(ArrayList<LoadListCellCv> fileAry, ListView lv, String newPath
    		, String extFilter){
    	currentFolderPath = newPath;
        selectedFilePostion = -1;
        
        fileAry.clear();
        final ArrayList<LoadListCellCv> fileListViewAry = fileAry;
        File path = new File(newPath);
        
        extFilter.split("/");
        
        // listFiles returns null when the path is not a readable directory; an empty array then
        // gives a list holding only the ".." row.
        File[] files = new File(newPath).listFiles();
        if(files == null) {
        	files = new File[0];
        }
        // Files compare by path name, so folders and files are mixed in one alphabetical order.
        Arrays.sort(files);

        // This is an exact string match against the storage root path, so the root is the only
        // folder without a way up.
        if(!newPath.equals(Environment.getExternalStorageDirectory().getAbsolutePath())){
        	fileAry.add(new LoadListCellCv(context, Lib.intRatio(false, 40), R.drawable.list_icon_folder, Lib.intRatio(true, 35), Lib.intRatio(false, 33), "..", path.getParent(), Lib.floatRatio(false, 23f), 0xFF333333));
        }

        boolean isDir;
        String tempFileName;
        String tempFileNameExt;
        for (File tempFile : files){
        	isDir = tempFile.isDirectory();
        	tempFileName = tempFile.getName();

        	if(isDir){
                    fileAry.add(
                    		new LoadListCellCv(
                    				context,
                    				Lib.intRatio(false, 40),
                    				R.drawable.list_icon_folder,
                    				Lib.intRatio(true, 35),
                    				Lib.intRatio(false, 33),
                    				tempFileName,
                    				tempFile.getAbsolutePath(),
                    				Lib.floatRatio(false, 23f),
                    				0xFF333333
                    				)
                    		);
        	} else{
        		// Extension is the text after the last dot, lowercased: "Notes.PDF" gives "pdf". A
        		// name with no dot yields the whole name, which gets the generic file icon.
        		tempFileNameExt = tempFileName.substring(tempFileName.lastIndexOf(".")+1).toLowerCase();
                if(tempFileNameExt.equals("pdf")){
                    fileAry.add(
                            new LoadListCellCv(
                                    context,
                                    Lib.intRatio(false, 40),
                                    R.drawable.list_icon_file_pdf,
                                    Lib.intRatio(true, 35),
                                    Lib.intRatio(false, 33),
                                    tempFileName,
                                    tempFile.getAbsolutePath(),
                                    Lib.floatRatio(false, 23f),
                                    0xFF333333
                            )
                    );
                } else if(tempFileNameExt.equals("lec")){
        			fileAry.add(
        					new LoadListCellCv(
        							context,
        							Lib.intRatio(false, 40),
        							R.drawable.list_icon_file_lec,
        							Lib.intRatio(true, 35),
        							Lib.intRatio(false, 33),
        							tempFileName,
        							tempFile.getAbsolutePath(),
        							Lib.floatRatio(false, 23f),
        							0xFF333333
        							)
        					);
        		} else{
        			fileAry.add(
        					new LoadListCellCv(
        							context,
        							Lib.intRatio(false, 40),
        							R.drawable.list_icon_file,
        							Lib.intRatio(true, 35),
        							Lib.intRatio(false, 33),
        							tempFileName,
        							tempFile.getAbsolutePath(),
        							Lib.floatRatio(false, 23f),
        							0xFF333333
        							)
        					);
        		}
        	}
        }

        // Returns the stored cell view itself and ignores the recycled view, so each row keeps one
        // persistent view per entry.
        fileListViewAdapter = new BaseAdapter(){
        	public int getCount() {return fileListViewAry.size();}
        	public Object getItem(int pos) {return fileListViewAry.get(pos);}
        	public long getItemId(int pos) {return 0;}
			public View getView(int pos, View arg1, ViewGroup arg2) {
				return fileListViewAry.get(pos);}
        };
        lv.setAdapter(fileListViewAdapter);
    }

    private boolean hasStringInArray(String[] ary, String str){
    	boolean result = false;
    	
    	for(String tempStr : ary){
    		if(tempStr.equals(str)){
    			result = true;
    			break;
    		}
    	}
    	
    	return result;
    }

	public void setPlayListViewListener(PlayListViewListener l) {
		playListViewListener = l;
	}
	
	public void UpdateListView(){
		// The old list is emptied and the adapter notified before a new list replaces it; the
		// rebuild then creates an adapter bound to that new list.
		fileListViewAry.clear();
		if(fileListViewAdapter != null) {
			fileListViewAdapter.notifyDataSetChanged();
			fileListView.setAdapter(fileListViewAdapter);
		}
		fileListViewAry = new ArrayList<LoadListCellCv>();
		
        if(this.showSearchedLEC) {
    		setSearchedLecListViewItem(fileListViewAry);
    	} else {
            setFileListViewItem(fileListViewAry, fileListView, currentFolderPath, "pdf/lec");
    	}
	}
	
	public void setListModeAsLEC(boolean showSearchedLEC) {
		this.showSearchedLEC = showSearchedLEC;
	}
	
	/**
	 * Shows the waiting dialog, then scans external storage on a new thread so the main thread is
	 * not blocked by the recursive walk.
	 */
	private void setSearchedLecListViewItem(ArrayList<LoadListCellCv> fileAry){
    	
        selectedFilePostion = -1;
        
        waitingDialog.show();
        
        new Thread(new Runnable() {
			@Override
			public void run() {
		    	final ArrayList<LoadListCellCv> finalFileAry = fileAry;
		        File parentFolder = Environment.getExternalStorageDirectory();
		        ArrayList<File> searchedList = searchLecFile(parentFolder);
		        
		        if(searchedList != null) {
			        LoadListCellCv tempCell = null;
			        for (File tempFile : searchedList) {
			        	
			        	tempCell = (new LoadListCellCv(
                						context,
                						Lib.intRatio(false, 40),
                						R.drawable.list_icon_file_lec,
                						Lib.intRatio(true, 35),
                						Lib.intRatio(false, 33),
                						tempFile.getName(),
                						tempFile.getAbsolutePath(),
                						Lib.floatRatio(false, 23f),
                						0xFF333333
                						));
                		finalFileAry.add(tempCell);
			        }
		        }
				
				// The adapter is built on the worker but only attached to the ListView by
				// uiHandler.
				fileListViewAdapter = new BaseAdapter(){
		        	public int getCount() {return finalFileAry.size();}
		        	public Object getItem(int pos) {return finalFileAry.get(pos);}
		        	public long getItemId(int pos) {return 0;}
					public View getView(int pos, View arg1, ViewGroup arg2) {
						return finalFileAry.get(pos);
					}
		        };

		        // 1001 is the only message uiHandler handles; it attaches fileListViewAdapter on
		        // the handler's thread.
		        uiHandler.sendEmptyMessage(1001);
		        
				waitingDialog.dismiss();
			}
		}).start();
    }
	
	/**
	 * Depth-first walk: folders are descended into and only names ending in ".lec", in any case,
	 * are collected. A folder whose listFiles returns null adds nothing.
	 */
	private ArrayList<File> searchLecFile(File parent) {
		ArrayList<File> searchedResult = new ArrayList<File>();
		
		File[] searchedFiles = parent.listFiles(new FilenameFilter() {
			@Override
			public boolean accept(File dir, String filename) {
				File tempFile = new File(dir, filename);
				return tempFile.isDirectory() || filename.toLowerCase().endsWith(".lec");
			}
		});
		
		if(searchedFiles != null) {
			for(File tempFile : searchedFiles) {
				if(tempFile.isDirectory()) {
					searchedResult.addAll(searchLecFile(tempFile));
				} else {
					searchedResult.add(tempFile);
				}
			}
		} else {
			return searchedResult;
		}
		
		return searchedResult;
	}
	
	/**
	 * Created with no Looper argument, so it runs handleMessage on the looper of the thread that
	 * constructs this view.
	 */
	private Handler uiHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch(msg.what) {
			case 1001:
				fileListView.setAdapter(fileListViewAdapter);
				break;
			}
		}
	};
	
	public interface PlayListViewListener {
    	/**
    	 * case_value is 0 in every call here; obj is the clicked file's absolute path, or null
    	 * after moving into a folder.
    	 */
    	public abstract void onPlayListClickListener(int case_value, Object obj);
	}

}
