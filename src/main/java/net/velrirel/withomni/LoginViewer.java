/*
 * Builds a screen of two buttons over a login dialog and drives the file dialogs from them. Upload
 * opens MainListView. Download clears the upload flag on the application object and opens a chain
 * of dialogs: the group list, then the member list, then either that member's file list for
 * download or an upload form. The application object's bVirtualUpload flag selects the branch in
 * the member list, so it has to be set before the group dialog opens. The member id and name
 * picked in upload mode are kept in fields until the upload form reads them.
 */
package net.velrirel.withomni;

import VelteNia.StringUtils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.Toast;

import com.tormelor.omni_tutor.GlobalVelrirel;

import net.velrirel.withomni.MainListView.MainListView;
import net.velrirel.withomni.omningdialog.FileListDialog;
import net.velrirel.withomni.omningdialog.FileUploadDialog;
import net.velrirel.withomni.omningdialog.GroupListDialog;
import net.velrirel.withomni.omningdialog.LoginDialog;
import net.velrirel.withomni.omningdialog.MemberListDialog;
import net.velrirel.withomni.omningwidget.CustomDialogBase;
import net.velrirel.withomni.omningwidget.FileExplorer;
import net.velrirel.withomni.omningwidget.ListDialogBase;
import net.velrirel.withomni.omningwidget.WarningDialog;

public class LoginViewer  extends Activity {

	/**
	 * The field initializer runs once the Activity object exists, so this holds the Activity
	 * itself; listeners and dialogs use it as their Context.
	 */
	private Context context = this;
	private String uploadFilename;
	/**
	 * Set by member selection in upload mode and read by startUploadDialog; they stay null until a
	 * member is picked.
	 */
	private String selectedMemberId;
	private String selectedMemberName;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		FrameLayout.LayoutParams param;
		
		// No layout is set. Each button is added straight to the content frame with addContentView
		// and placed by its top margin in pixels, 100 for Upload and 200 for Download, so Download
		// sits below Upload.
		Button uploadBtn = new Button(context);
		param = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
		param.setMargins(50, 100, 0, 0);
		uploadBtn.setOnClickListener(new Button.OnClickListener() {
			public void onClick(View view) {
            	Intent intent = new Intent(context, MainListView.class);
        		startActivity(intent);
            }
        });
        uploadBtn.setText("Upload");
        this.addContentView(uploadBtn,param);
        
		Button downloadBtn = new Button(context);
		param = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
		param.setMargins(50, 200, 0, 0);
		downloadBtn.setOnClickListener(new Button.OnClickListener() {
			public void onClick(View view) {
				downloadConfirm();
            }
        });
		downloadBtn.setText("Download");
        this.addContentView(downloadBtn,param);
		
		// The login dialog opens over the buttons. Either of its buttons only dismisses it, and
		// its result is not acted on here.
		final LoginDialog loginDlg = new LoginDialog(this);
        loginDlg.setOnBtnClickListener(new LoginDialog.onBtnClickListener(){

	              public void onBtnclick(LoginDialog.DialogBtn btnStatus) {
	            	  loginDlg.dismiss();
	              }       
		});
		loginDlg.show();
	}
	
	/**
	 * Download path: the flag is cleared first, so the member dialog opened later from the group
	 * list is set up to open a file list rather than to upload.
	 */
	private void downloadConfirm() {
		((GlobalVelrirel) getApplicationContext()).bVirtualUpload = false;
		startGroupDialog();
	}
	
	private void uploadConfirm() {
		FileExplorer fileExplorer = new FileExplorer(context, "Select file", false, "");

		fileExplorer.setFilter(Environment.getExternalStorageDirectory().getAbsolutePath(), "*.*");
		
		fileExplorer.setPopupBtn(CustomDialogBase.PopupBtnType.LEFT, "OK");
		fileExplorer.setPopupBtn(CustomDialogBase.PopupBtnType.RIGHT, "Cancel");
		
		fileExplorer.setOnPopupBtnClickListener(new FileExplorer.OnPopupBtnClickListener() {
			@Override
			public void onPopupBtnClick(CustomDialogBase.PopupBtnType popupBtnType) {
				if(popupBtnType == CustomDialogBase.PopupBtnType.LEFT) {
					uploadFilename = fileExplorer.getSelectedFilePath();
					
					if(uploadFilename == null || uploadFilename.equals("")) {
						WarningDialog.showWarningDialog(context, "선택된 폴더가 없습니다.\ndownload를 원하시는 폴더를 선택해주세요.");
						return;
					}
					
					if(StringUtils.isNullOrEmpty(uploadFilename)) {
						Toast.makeText(getApplicationContext(), "Unknown path", Toast.LENGTH_LONG).show();
						return;
					}
					//실제 업로드페이지 띄우기 
					final GlobalVelrirel appState = ((GlobalVelrirel) getApplicationContext());
					appState.bVirtualUpload = true;
					appState.uploadPathFile = uploadFilename;
					
					startGroupDialog();
					
				} else {
					fileExplorer.dismiss();
				}
			}
		});
		
		fileExplorer.show();
	}
	
	//그룹테이블
	 private void startGroupDialog() {
		// The group list is opened with an empty string and two zeros as arguments; picking a
		// group passes its name and id on to the member list.
		final GroupListDialog grpDlg = new GroupListDialog(context, "", 0, 0, 
            "Export", "Group");
			grpDlg.setOnItemSelectListener(new  ListDialogBase.OnItemSelectListener() {
						
						@Override
						public void onItemSelect(String groupName, String groupId) {
						startMemberDialog(groupName, groupId);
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
 * Sets the member list up in one of two modes, chosen by the bVirtualUpload flag at the moment the
 * list is built.
 */
private void startMemberDialog(String groupName, String groupId) {
final MemberListDialog memberListDialog = new MemberListDialog(context, "Export", groupName, groupId);
		
		final GlobalVelrirel appState = ((GlobalVelrirel) getApplicationContext());
		
		// Upload mode: the Upload button starts disabled and is enabled only after a member is
		// picked and stored in the fields that startUploadDialog reads.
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
			// Download mode: picking a member opens that member's file list directly, and any
			// popup button just closes the member list.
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
   * File list for one member. Download and Delete start disabled. Download calls downloadFile,
   * whose per-file completions feed back into downloadEachFile below.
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
				// A toast reports the path only when at least one file was downloaded; with a
				// count of 0 the dialog just closes.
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
 * Upload form for the stored member: Upload shows a short toast and then calls startUpload, while
 * Cancel closes the form.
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
