/*
 * Runs a chain of dialogs for moving files to or from a remote store: a group list leads to a
 * member list, which leads either to an upload form or to a file list for download and delete.
 * startDownload and startUpload set the shared application flag bVirtualUpload and the popupTitle
 * before opening the group list, and startMemberDialog reads that flag to pick its buttons and
 * next step. A saved file ending in "lec" is unpacked through JsonParser, re-exported with the
 * device serial when its note has none, and the unpacked folder is removed before the next file is
 * requested. The list dialogs are kept in fields so closeAllDialogs can dismiss them together.
 */
package com.tormelor.omni_tutor;

import VelteNia.StringUtils;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Build;
import android.os.Environment;
import android.widget.Toast;

import java.io.File;

import net.velrirel.withomni.omningdialog.FileListDialog;
import net.velrirel.withomni.omningdialog.FileListDialog.OnFileDownloadDoneListener;
import net.velrirel.withomni.omningdialog.FileUploadDialog;
import net.velrirel.withomni.omningdialog.GroupListDialog;
import net.velrirel.withomni.omningdialog.MemberListDialog;
import net.velrirel.withomni.omningdialog.SettingDialog;
import net.velrirel.withomni.omningwidget.CustomDialogBase.OnPopupBtnClickListener;
import net.velrirel.withomni.omningwidget.CustomDialogBase.PopupBtnType;
import net.velrirel.withomni.omningwidget.FileExplorer;
import net.velrirel.withomni.omningwidget.ListDialogBase.OnItemSelectListener;
import net.velrirel.withomni.omningwidget.WarningDialog;

import tormelor.android.omninoteengine.db.JsonParser;
import tormelor.android.omninoteengine.db.JsonParser.FILE_WRITE_ERROR;
import tormelor.android.omninoteengine.db.Note;

import org.json.JSONException;

/**
 * Holds one dialog session at a time; each start method overwrites context and popupTitle, so a
 * new session replaces the previous one's state.
 */
public class BartwoLibCtrl {
	/**
	 * Set by every public start method and used by each dialog builder and by the application
	 * cast, so a start method must run before any private step.
	 */
	private Context context;
	private String uploadFilename;
	/**
	 * Filled only when a member is chosen in upload mode and read by startUploadDialog to address
	 * the upload form.
	 */
	private String selectedMemberId, selectedMemberName;
    /**
     * Kept only so closeAllDialogs can reach it; cleared to null once dismissed.
     */
    private GroupListDialog groupDialog;
    private MemberListDialog memberListDialog;
    private FileListDialog fileDialog;
	/**
	 * Either "Download" or "Upload", passed as the title of each list dialog in the chain.
	 */
	private String popupTitle;
	
	// Dialog 닫기
	public void closeAllDialogs()
	{
		// Each dialog is dismissed and nulled, so a second call does nothing; the upload form is
		// local to startUploadDialog and is not closed here.
		if ( groupDialog != null )
		{
			groupDialog.dismiss();
			groupDialog = null;
		}
		
		if ( memberListDialog != null )
		{
			memberListDialog.dismiss();
			memberListDialog = null;
		}
		
		if ( fileDialog != null )
		{
			fileDialog.dismiss();
			fileDialog = null;
		}
	}
	
	// file download 부터 시작
	public void startDownload( Context context )
	{
		// The context must be stored before startGroupDialog, which reads the field rather than a
		// parameter.
		this.context = context;
    	GlobalVelrirel gbase = (GlobalVelrirel)context.getApplicationContext();
		// False makes startMemberDialog offer the download path: member selection opens a file
		// list instead of enabling Upload.
		gbase.bVirtualUpload = false;
		
    	popupTitle = "Download";
    	startGroupDialog();
	}
	
	// file upload 부터 시작
	public void startUpload( Context context, String uploadFilename )
	{
		popupTitle = "Upload";
		
		this.context = context;
		
		// A non-empty name skips the file explorer and goes straight to the group list; null or ""
		// opens the explorer instead.
		if ( uploadFilename != null && uploadFilename.length() > 0 )
		{
			this.uploadFilename = uploadFilename;
			if ( this.uploadFilename != null && this.uploadFilename.equals("") == false )
			{
				if ( StringUtils.isNullOrEmpty(this.uploadFilename) )
				{
					Toast.makeText(this.context.getApplicationContext(), "Unknown path", Toast.LENGTH_SHORT).show();
				}
				else
				{
					GlobalVelrirel gbase = (GlobalVelrirel)this.context.getApplicationContext();
					// The flag and path live on the application object, so they persist after this
					// call returns and until the next start method changes the flag.
					gbase.bVirtualUpload = true;
					gbase.uploadPathFile = this.uploadFilename;
					
					startGroupDialog();
				}
			}
			else
			{
				WarningDialog.showWarningDialog(this.context, "선택된 폴더가 없습니다.\ndownload를 원하시는 폴더를 선택해주세요.");
			}
		}
		else
		{
			// 업로드할 파일 선택
	    	final FileExplorer fileExplorer = new FileExplorer( context, "Select file", false, "" );
	    	// The explorer starts at external storage and lists every file through the "*.*"
	    	// pattern.
	    	fileExplorer.setFilter(Environment.getExternalStorageDirectory().getAbsolutePath(), "*.*" );
	    	fileExplorer.setPopupBtn(PopupBtnType.LEFT, "OK");
	    	fileExplorer.setPopupBtn(PopupBtnType.RIGHT, "Cancel");
	    	fileExplorer.setOnPopupBtnClickListener(new FileExplorer.OnPopupBtnClickListener() {
	    		@Override
	    		public void onPopupBtnClick(PopupBtnType btnType) {
	    			if ( btnType == PopupBtnType.LEFT )
	            	{
	            		// On OK the chosen path replaces any earlier uploadFilename; only Cancel
	            		// dismisses the explorer, so on success it stays open beneath the group
	            		// list.
	            		BartwoLibCtrl.this.uploadFilename = fileExplorer.getSelectedFilePath();
	            		
	        			// A null or empty selection shows the warning and keeps the explorer open
	        			// for another choice.
	        			if ( BartwoLibCtrl.this.uploadFilename != null && BartwoLibCtrl.this.uploadFilename.equals("") == false )
	        			{
	        				if ( StringUtils.isNullOrEmpty(BartwoLibCtrl.this.uploadFilename) )
	        				{
	        					Toast.makeText(BartwoLibCtrl.this.context.getApplicationContext(), "Unknown path", Toast.LENGTH_SHORT).show();
	        				}
	        				else
	        				{
	        					GlobalVelrirel gbase = (GlobalVelrirel)BartwoLibCtrl.this.context.getApplicationContext();
	        					gbase.bVirtualUpload = true;
	        					gbase.uploadPathFile = BartwoLibCtrl.this.uploadFilename;
	        					
	        					startGroupDialog();
	        				}
	        			}
	        			else
	        			{
	        				WarningDialog.showWarningDialog(BartwoLibCtrl.this.context, "선택된 폴더가 없습니다.\ndownload를 원하시는 폴더를 선택해주세요.");
	        			}
	            	}
	    			else
	    			{
	    				fileExplorer.dismiss();
	    			}
	    		}
			});
	    	
	    	fileExplorer.show();
		}
	}
	
	// 시작 그룹리스트다이얼로그
    private void startGroupDialog()
    {
    	groupDialog = new GroupListDialog( context, "", 0, 0, popupTitle, "Group" );
    	groupDialog.setOnItemSelectListener(new OnItemSelectListener () {
    		@Override
    		public void onItemSelect(String itemText, String itemID) {
    			// The chosen group's name and ID go to the member list, which opens on top; the
    			// group list stays open.
    			startMemberDialog( itemText, itemID );
    		}
		});
    	groupDialog.setOnPopupBtnClickListener(new OnPopupBtnClickListener() {
    		@Override
    		public void onPopupBtnClick(PopupBtnType btnType) {
    			// Only EXIT ends the session; any other button is ignored here.
    			if ( btnType == PopupBtnType.EXIT ) {
    				closeAllDialogs();
    			}
    		}
		});
    	groupDialog.show();
    }
    
    // 멤버 리스트 다이얼로그
    private void startMemberDialog( String groupName, String groupId ) {
    	memberListDialog = new MemberListDialog(context, popupTitle, groupName, groupId);
    	GlobalVelrirel gbase = (GlobalVelrirel)context.getApplicationContext();
    	// Upload mode: choosing a member only records it, and the Upload button leads to the
    	// upload form.
    	if ( gbase.bVirtualUpload )	{
    		memberListDialog.setPopupBtn( PopupBtnType.LEFT, "Upload" );
    		// Upload stays disabled until a member is chosen, which guarantees selectedMemberId
    		// and selectedMemberName are set before startUploadDialog reads them.
    		memberListDialog.setPopupBtnEnable( PopupBtnType.LEFT, false );
    		memberListDialog.setPopupBtn( PopupBtnType.RIGHT, "Cancel" );
    		memberListDialog.setOnItemSelectListener(new OnItemSelectListener() {
        		@Override
        		public void onItemSelect(String itemText, String itemID) {
        			selectedMemberId = itemID;
        			selectedMemberName = itemText;
        			memberListDialog.setPopupBtnEnable( PopupBtnType.LEFT, true );
        		}
    		});

        	memberListDialog.setOnPopupBtnClickListener(new OnPopupBtnClickListener() {
        		@Override
        		public void onPopupBtnClick(PopupBtnType btnType) {
        			if ( btnType == PopupBtnType.LEFT ) {
        				startUploadDialog();
        			} else if ( btnType == PopupBtnType.RIGHT ) {
        				// Cancel closes just the member list, returning to the group list; EXIT
        				// closes the whole chain.
        				memberListDialog.dismiss();
        			} else if ( btnType == PopupBtnType.EXIT ) {
        				closeAllDialogs();
        			}
        		}
		    });
    	}
    	else {
        	// Download mode: choosing a member opens that member's file list directly.
        	memberListDialog.setOnItemSelectListener(new OnItemSelectListener() {
        		@Override
        		public void onItemSelect(String itemText, String itemID) {
        			startFileListDialog( itemText, itemID );
        		}
        	});

        	memberListDialog.setPopupBtn( PopupBtnType.MIDDLE, "Cancel" );
        	memberListDialog.setOnPopupBtnClickListener(new OnPopupBtnClickListener() {
        		@Override
        		public void onPopupBtnClick(PopupBtnType btnType) {
            		if ( btnType == PopupBtnType.MIDDLE ) {
            			memberListDialog.dismiss();
            		} else if ( btnType == PopupBtnType.EXIT ) {
        				closeAllDialogs();
        			}
        		}
		   });
    	}
    	
    	memberListDialog.show();
    }
    
    // 파일 리스트 다이얼로그
    private void startFileListDialog( String memberName, String memberID ) {
    	fileDialog = new FileListDialog(context, popupTitle, memberName, memberID);
    	fileDialog.setPopupBtn( PopupBtnType.LEFT, "Download" );
    	// Download and Delete start disabled; nothing in this class enables them again.
    	fileDialog.setPopupBtnEnable( PopupBtnType.LEFT, false );
    	fileDialog.setPopupBtn( PopupBtnType.MIDDLE, "Delete" );
    	fileDialog.setPopupBtnEnable( PopupBtnType.MIDDLE, false );
    	fileDialog.setPopupBtn( PopupBtnType.RIGHT, "Cancel" );
    	fileDialog.setOnFileDownloadDoneListener(new OnFileDownloadDoneListener() {
    		@Override
    		public void onFileDownloadDone(final String downloadedFilePath, int downloadFileCount) {
    			// Every list dialog is closed before the result is shown, whatever the count.
    			closeAllDialogs();
    			
    			// More than one file gets a summary with the path and count; exactly one checks
    			// the extension; zero shows nothing.
    			if ( downloadFileCount > 1 ) {
    				AlertDialog.Builder builder = new AlertDialog.Builder(context);
    				builder.setMessage( "Download가 완료되었습니다.\nDownload된 경로는 " + downloadedFilePath + " 이며, 총 " + downloadFileCount + "개의 파일이 download되었습니다." );
    				builder.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
    					public void onClick(DialogInterface dialog, int which) {
    						dialog.dismiss(); // 닫기
    					}
    				});
    				builder.show();
    			} else if ( downloadFileCount > 0 ) {
    				// The extension is the text after the last dot; for "notes/a.LEC" it is "LEC",
    				// lowercased to "lec". With no dot, lastIndexOf gives -1, so the whole path is
    				// compared.
    				String ext = downloadedFilePath.substring( downloadedFilePath.lastIndexOf(".") + 1 );
    				if ( ext.toLowerCase().equals("lec") ) {
        				AlertDialog.Builder builder = new AlertDialog.Builder(context);
        				builder.setMessage( "Download가 완료되었습니다.\nDownload된 경로는 " + downloadedFilePath + " 입니다.\n다운로드 받으신 LEC 파일을 바로 재생하시겠습니까?" );
        				builder.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
        					public void onClick(DialogInterface dialog, int which) {
        						// Needs setOnNeedStartLecPlayerListener to have been called
        						// earlier, since the listener is used without a null check.
        						onNeedStartLecPlayerListener.onNeedStartLecPlayer(downloadedFilePath);
        	    				dialog.dismiss(); // 닫기
        					}
        				});
        				builder.setNegativeButton("No", new DialogInterface.OnClickListener() {
        					public void onClick(DialogInterface dialog, int which) {
        						dialog.dismiss(); // 닫기
        					}
        				});
        				builder.show();
        				
    				} else {
    				
        				AlertDialog.Builder builder = new AlertDialog.Builder(context);
        				builder.setMessage( "Download가 완료되었습니다.\nDownload된 경로는 " + downloadedFilePath + " 입니다." );
        				builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
        					public void onClick(DialogInterface dialog, int which) {
        						dialog.dismiss(); // 닫기
        					}
        				});
        				builder.show();
    				}
    			}
    		}
    		
    		// 파일 하나의 저장이 끝난 다음 callback method
    		@Override
    		public void onFileSaveDone(String savedFilePath, boolean saveResult) {
    			// Called after each file is saved; every path through it ends by requesting the
    			// next file, either at once or after the user presses OK.
    			if ( saveResult ) {
    				// 다운받은 파일이 lec 이면 Note까지 풀어서 serial 처리
    				String ext = savedFilePath.substring( savedFilePath.lastIndexOf(".") + 1 );
    				if ( ext.toLowerCase().equals("lec") ) {
    					// The parser is initialised with false for the extraction and
    					// re-initialised with true once the unpacked folder is deleted.
    					JsonParser.init(context, false);
    					
    					JsonParser.FILE_WRITE_ERROR result = JsonParser.extractLecFileForSetSerial(savedFilePath);
    					final File savedFile = new File( savedFilePath );
    					if ( result == JsonParser.FILE_WRITE_ERROR.OK ) {
    						final File defaultNoteFolder = JsonParser.getDefaultNoteDirectory();
    						File[] notesFolder = defaultNoteFolder.listFiles();
    						// The serial step runs only when the default note directory holds
    						// exactly one entry; with none or several it is skipped, though
    						// cleanup still runs.
    						if ( notesFolder.length == 1 ) {
    							// That single folder's name serves as the note ID.
    							final String noteID = notesFolder[0].getName();
    							Note selectedNote = null;
    							try {
									selectedNote = new Note(noteID);
								} catch (JSONException e) {
									// On a JSON error selectedNote stays null, so after the
									// message the serial step is skipped.
									new AlertDialog.Builder(context)
									.setTitle(R.string.str_error_msg_title)
									.setIcon(android.R.drawable.ic_dialog_alert)
									.setMessage(R.string.str_wrong_lec_file)
									.setPositiveButton("OK", null)
									.show();
								}
    							// The note is exported over the saved file with the device serial
    							// only if it has none yet.
    							if ( selectedNote != null && selectedNote.hasSerial(false) == false ) {
    								if ( selectedNote.exportWithClientSerial( savedFile, Build.SERIAL ) == false ) {
				    					// A failed export removes the downloaded file and reports
				    					// lack of space.
				    					JsonParser.deleteFile(savedFile);
										new AlertDialog.Builder(context)
				    					.setTitle(R.string.str_error_msg_title)
				    					.setIcon(android.R.drawable.ic_dialog_alert)
				    					.setMessage(R.string.str_error_msg_no_space_general)
				    					.setPositiveButton("OK", null)
				    					.show();
    								}
    							}
    						}
    						
    					} else if ( result == FILE_WRITE_ERROR.WRONG_PASS ) {
    						// 아무 작업 없이 넘어감
    					} else {
    						// Only NOT_ENOUGH_SPACE and JSON_ERROR map to a message; any other
    						// result shows the dialog with an empty message.
    						String errorMsg = "";
    						switch ( result ) {
    							case NOT_ENOUGH_SPACE: errorMsg = context.getString(R.string.str_error_msg_no_space_general); break;
    							case JSON_ERROR: errorMsg = context.getString(R.string.str_wrong_lec_file); break;
    						}
    						
    						// 다운로드 받은 파일 삭제
    						JsonParser.deleteFile(savedFile);
    						
    						new AlertDialog.Builder(context)
				    		.setTitle(R.string.str_error_msg_title)
				    		.setIcon(android.R.drawable.ic_dialog_alert)
				    		.setMessage(errorMsg)
				    		.setPositiveButton("OK", null)
				    		.show();
    					}
    					
    					// 풀어놓은 lec 폴더 삭제
    					JsonParser.deleteFile(JsonParser.getDefaultFolder());
    					// Runs for every lec file, after success, WRONG_PASS or error alike, once
    					// the unpacked folder has been deleted.
    					JsonParser.init(context, true);
    				}
    				
    				// Reached for lec and non-lec files alike, so the next download starts even
    				// after a lec error.
    				fileDialog.downloadEachFile();
    				
    			} else {
    				// 저장 실패: 저장된 파일 삭제
    				final File saveFile = new File( savedFilePath );
    				// A failed save removes any partly written file before the user is told.
    				if ( saveFile.exists() ) {
    					saveFile.delete();
    				}
    				
    				new AlertDialog.Builder(context)
		    		.setTitle(R.string.str_error_msg_title)
		    		.setIcon(android.R.drawable.ic_dialog_alert)
		    		.setMessage(R.string.str_error_msg_no_space_downloading_file)
		    		.setPositiveButton("OK",  new DialogInterface.OnClickListener() {
		    			public void onClick(DialogInterface dialog, int which) {
		    				// The next file is requested only when the user presses OK, so
		    				// downloading pauses while the message is shown.
		    				fileDialog.downloadEachFile();
		    			}
		    		})
		    		.show();
    			}
    		}
		});
    	
    	fileDialog.setOnPopupBtnClickListener(new OnPopupBtnClickListener() {
    		@Override
    		public void onPopupBtnClick(PopupBtnType btnType) {
    			if ( btnType == PopupBtnType.LEFT ) {
    				// Download and Delete both act on whatever the file list currently has
    				// selected.
    				fileDialog.downloadFile();
    			} else if ( btnType == PopupBtnType.MIDDLE ) {
    				fileDialog.deleteFile();
    			} else if ( btnType == PopupBtnType.RIGHT ) {
    				// Cancel closes just the file list, returning to the member list.
    				fileDialog.dismiss();
    			} else if ( btnType == PopupBtnType.EXIT ) {
    				closeAllDialogs();
    			}
    		}
		});
    	
    	fileDialog.show();
    }
    
    private void startUploadDialog() {
    	final GlobalVelrirel gbase = (GlobalVelrirel)context.getApplicationContext();
    	
    	// The member chosen in the member list addresses the upload; the form itself is not held
    	// in a field.
    	final FileUploadDialog fileUploadDialog = new FileUploadDialog( context, "Enter information", selectedMemberId, selectedMemberName );
    	fileUploadDialog.setPopupBtn( PopupBtnType.LEFT, "Upload" );
    	fileUploadDialog.setPopupBtn( PopupBtnType.RIGHT, "Cancel" );
    	
    	fileUploadDialog.setOnPopupBtnClickListener(new OnPopupBtnClickListener() {
    		@Override
    		public void onPopupBtnClick(PopupBtnType btnType) {
    			if ( btnType == PopupBtnType.LEFT ) {
    				Toast.makeText(context, "Upload Start", Toast.LENGTH_SHORT).show();
    				
    				// The toast appears before startUpload is called, whatever its outcome.
    				fileUploadDialog.startUpload();
    			} else {
    				// Any other button, EXIT included, closes only this form and leaves the member
    				// and group lists open.
    				fileUploadDialog.dismiss();
    			}
    		}
		});
    	
    	fileUploadDialog.show();
    }
    
    public void startSettingDialog( Context context ) {
    	// The context is stored here too, so later steps that read the field use this one.
    	this.context = context;
    	
    	SettingDialog settingDialog = new SettingDialog(context);
    	settingDialog.show();
    }
    
    /**
     * Set by the caller and used only when the user chooses to play a single downloaded lec file.
     */
    private OnNeedStartLecPlayerListener onNeedStartLecPlayerListener;
    public void setOnNeedStartLecPlayerListener( OnNeedStartLecPlayerListener listener ) {
    	onNeedStartLecPlayerListener = listener;
    }
    public interface OnNeedStartLecPlayerListener {
    	/**
    	 * Receives the path of the downloaded lec file.
    	 */
    	public void onNeedStartLecPlayer( String lecFilePath );
    }
}
