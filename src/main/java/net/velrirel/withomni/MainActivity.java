/*
 * Entry activity that routes on the integer "value" extra of its launch intent. A value of 1,
 * which is also the default, forwards to LoginViewer and closes this activity. A value of 100
 * shows a login dialog and returns result code 1 for OK or 2 otherwise; 200 starts the download
 * dialogs; 300 starts the upload dialogs for the file named in the "SelectedFile" extra. The
 * dialog chain is the same group, member, and file-list or upload sequence as in LoginViewer,
 * steered by the application object's bVirtualUpload flag. Closing the group list finishes the
 * activity.
 */
package net.velrirel.withomni;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Toast;

import com.tormelor.omni_tutor.GlobalVelrirel;

import net.velrirel.withomni.omningdialog.FileListDialog;
import net.velrirel.withomni.omningdialog.FileUploadDialog;
import net.velrirel.withomni.omningdialog.GroupListDialog;
import net.velrirel.withomni.omningdialog.LoginDialog;
import net.velrirel.withomni.omningdialog.MemberListDialog;
import net.velrirel.withomni.omningwidget.CustomDialogBase;
import net.velrirel.withomni.omningwidget.ListDialogBase;

public class MainActivity extends Activity {
	/**
	 * Assigned in onCreate before any dialog is built; dialogs and toasts use it as their Context.
	 */
	private Context context;
	private String uploadFilename;
	private String selectedMemberId;
	private String selectedMemberName;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		context = this;

		/* *** FULL SCREEN *** */
    	requestWindowFeature(Window.FEATURE_NO_TITLE);
    		
    	//This command implements FULL SCREEN
    	getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

    	/* *** Always ON *** */
		//This command implements Always_On
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		
		// With no "value" extra the default of 1 applies, so a plain launch goes to LoginViewer. A
		// value other than 1, 100, 200 or 300 opens nothing and leaves an empty full-screen
		// activity.
		Intent intent = getIntent();
		int value = intent.getIntExtra("value", 1);

		if( value == 1 ) {
			Intent intent2 = new Intent(this, LoginViewer.class);
			startActivity( intent2 );			
			// finish removes this activity, so going back from LoginViewer does not return here.
			finish();
		} 
		else if( value == 100) {
			final LoginDialog loginDlg = new LoginDialog(this);
		    loginDlg.setOnBtnClickListener(new LoginDialog.onBtnClickListener(){
				@Override
			    public void onBtnclick(LoginDialog.DialogBtn btnStatus) {
						 // The launch intent is handed back unchanged as the result data; only the
						 // code, 1 or 2, tells the caller which button was pressed.
						 if( btnStatus == LoginDialog.DialogBtn.OK ) {
			            	 Intent intent = getIntent();
					         setResult(1, intent );
			            } else {
			            	Intent intent = getIntent();
					        setResult(2, intent );
			            }	            
			            finish();
			    }       
			 });
		    loginDlg.show();
		} 
		else if( value == 200 ) {
			downloadConfirm();
		}
		else if( value == 300 ) {
			String uploadFile = intent.getStringExtra("SelectedFile");
			uploadConfirm(uploadFile);
		}
	}
	
	private void downloadConfirm() {
		((GlobalVelrirel) getApplicationContext()).bVirtualUpload = false;
		startGroupDialog();
	}
	
	/**
	 * Stores the path on the application object and sets upload mode before the group list opens,
	 * so the member list built later offers Upload.
	 */
	private void uploadConfirm(String uploadFile) {
        uploadFilename =  uploadFile;
        
		//실제 업로드페이지 띄우기
		final GlobalVelrirel appState = ((GlobalVelrirel) getApplicationContext());
	    appState.bVirtualUpload = true;
	    appState.uploadPathFile = uploadFilename;

		startGroupDialog();
	}
	
	//그룹테이블
	 private void startGroupDialog() {
		final GroupListDialog grpDlg = new GroupListDialog(context, "", 0, 0, 
            "Export", "Group");
			grpDlg.setOnItemSelectListener(new  ListDialogBase.OnItemSelectListener() {
						
						@Override
						public void onItemSelect(String groupName, String groupId) {
						startMemberDialog(groupName, groupId);
					}
			});
			// Whatever closes the group list also finishes the activity, so this screen lasts only
			// as long as that dialog.
			grpDlg.setOnDismissListener(new DialogInterface.OnDismissListener() {
				@Override
				public void onDismiss(DialogInterface dialog) {
					finish();
				}
			});
			// The close button dismisses the dialog itself and then reports EXIT here.
			grpDlg.setOnPopupBtnClickListener(new CustomDialogBase.OnPopupBtnClickListener() {
				@Override
				public void onPopupBtnClick(CustomDialogBase.PopupBtnType popupBtnType) {
				}
			});
			grpDlg.show();
		}

/**
 * The flag read here is the one set in downloadConfirm or uploadConfirm. Upload mode keeps the
 * Upload button disabled until a member is picked and stored.
 */
private void startMemberDialog(String groupName, String groupId) {
final MemberListDialog memberListDialog = new MemberListDialog(context, "Export", groupName, groupId);
		
		final GlobalVelrirel appState = ((GlobalVelrirel) getApplicationContext());
		
		if(appState.bVirtualUpload) {
			memberListDialog.setPopupBtn(CustomDialogBase.PopupBtnType.LEFT, "Upload");
			memberListDialog.setPopupBtnEnable(CustomDialogBase.PopupBtnType.LEFT, false);
			memberListDialog.setPopupBtn(CustomDialogBase.PopupBtnType.RIGHT, "Cancel");
			
			memberListDialog.setOnItemSelectListener(new ListDialogBase.OnItemSelectListener() {
				@Override
				public void onItemSelect(String memberName, String memberId) {
					selectedMemberId = memberId;
					selectedMemberName = memberName;
					memberListDialog.setPopupBtnEnable(CustomDialogBase.PopupBtnType.LEFT, true);
				}
			});
			
			memberListDialog.setOnPopupBtnClickListener(new CustomDialogBase.OnPopupBtnClickListener() {
				@Override
				public void onPopupBtnClick(CustomDialogBase.PopupBtnType popupBtnType) {
					if(popupBtnType == CustomDialogBase.PopupBtnType.LEFT) {
						startUploadDialog();
					} else {
						memberListDialog.dismiss();
					}
				}
			});
		} else {
			memberListDialog.setOnItemSelectListener(new ListDialogBase.OnItemSelectListener() {
				@Override
				public void onItemSelect(String memberName, String memberId) {
			startFileListDialog(memberName, memberId);
				}
			});
			memberListDialog.setOnPopupBtnClickListener(new CustomDialogBase.OnPopupBtnClickListener() {
				@Override
				public void onPopupBtnClick(CustomDialogBase.PopupBtnType popupBtnType) {
					memberListDialog.dismiss();
				}
			});
		}
		
			memberListDialog.show();
	}
  /**
   * Download and Delete begin disabled; Cancel, or any button other than those two, closes the
   * file list.
   */
  private void startFileListDialog(String memberName, String memberId) {
	final FileListDialog fileDialog = new FileListDialog(context, "Export", memberName, memberId);
		fileDialog.setPopupBtn(CustomDialogBase.PopupBtnType.LEFT, "Download");
		fileDialog.setPopupBtnEnable(CustomDialogBase.PopupBtnType.LEFT, false);
		fileDialog.setPopupBtn(CustomDialogBase.PopupBtnType.MIDDLE, "Delete");
		fileDialog.setPopupBtnEnable(CustomDialogBase.PopupBtnType.MIDDLE, false);
		fileDialog.setPopupBtn(CustomDialogBase.PopupBtnType.RIGHT, "Cancel");
		// Each saved file starts the next one; the last reports the folder or file saved.
		fileDialog.setOnFileDownloadDoneListener(new FileListDialog.OnFileDownloadDoneListener() {
			@Override
			public void onFileDownloadDone(String downloadedFilePath, int downloadFileCount) {
				fileDialog.dismiss();
				// A count of zero closes the dialog with no toast.
				if(downloadFileCount > 0)
					Toast.makeText(context, "Download가 완료되었습니다.\nDownload된 경로는 " + downloadedFilePath + " 입니다.", Toast.LENGTH_LONG).show();
			}
			
			@Override
			public void onFileSaveDone(String savedFilePath, boolean saveResult) {
				fileDialog.downloadEachFile();
			}
		});
		
		fileDialog.setOnPopupBtnClickListener(new CustomDialogBase.OnPopupBtnClickListener() {
			@Override
			public void onPopupBtnClick(CustomDialogBase.PopupBtnType popupBtnType) {
				if(popupBtnType == CustomDialogBase.PopupBtnType.LEFT) {
					fileDialog.downloadFile();
				} else if(popupBtnType == CustomDialogBase.PopupBtnType.MIDDLE) {
					fileDialog.deleteFile();
				} else {
					fileDialog.dismiss();
				}
			}
		});
		
		fileDialog.show();
	}
	
/**
 * Reads selectedMemberId and selectedMemberName, which member selection set. Upload shows a toast
 * and then calls startUpload; Cancel closes the form.
 */
private void startUploadDialog() {
		final GlobalVelrirel appState = ((GlobalVelrirel) getApplicationContext());
		
		final FileUploadDialog fileUploadDialog = new FileUploadDialog(context, "Enter information", selectedMemberId, selectedMemberName);
		fileUploadDialog.setPopupBtn(CustomDialogBase.PopupBtnType.LEFT, "Upload");
		fileUploadDialog.setPopupBtn(CustomDialogBase.PopupBtnType.RIGHT, "Cancel");
		
		fileUploadDialog.setOnPopupBtnClickListener(new CustomDialogBase.OnPopupBtnClickListener() {
			@Override
			public void onPopupBtnClick(CustomDialogBase.PopupBtnType popupBtnType) {
				if(popupBtnType == CustomDialogBase.PopupBtnType.LEFT) {
					Toast.makeText(context, "Upload Start", Toast.LENGTH_SHORT).show();
					fileUploadDialog.startUpload();
					
				} else {
					fileUploadDialog.dismiss();
				}
			}
		});
		
		fileUploadDialog.show();
	}
}
