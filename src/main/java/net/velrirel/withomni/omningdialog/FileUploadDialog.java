/*
 * Shows a form for sending an uploaded file as a mail attachment, with the sender, file name,
 * editable subject and body, and the recipient. When a recipient ID is given, the constructor
 * fetches that record through mAfterDown and uses it to prefill the subject and body. startUpload
 * checks the recipient and subject, then uploads appState.uploadPathFile behind a progress dialog
 * that reports to appState.eventNotifier. When an upload finishes, that notifier builds an
 * attachment and calls sendMail. sendMail posts the mail through RestSendMail, and its replies
 * reach mAfterSent, which stores the sync outcome and then either closes the dialog or shows an
 * error.
 */
package net.velrirel.withomni.omningdialog;

import VelteNia.DataSync;
import VelteNia.DateUtil;
import VelteNia.DefaultRecord;
import VelteNia.Document.DocumentRecord;
import VelteNia.Folder.FolderRecord;
import VelteNia.Folder.FolderType;
import VelteNia.Mail.AttachmentMethod;
import VelteNia.Mail.BodyContent;
import VelteNia.Mail.BodyPreferenceType;
import VelteNia.Mail.MailRecord;
import VelteNia.Mail.RecipientType;
import VelteNia.Mail.RestMail;
import VelteNia.Mail.RestSendMail;
import VelteNia.Mail._Attachment;
import VelteNia.Mail._Recipient;
import VelteNia.StringUtils;
import VelteNia.VelrirelBase64;
import VelteNia.WindowsSyncStyle;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.inputmethod.InputMethodManager;

import com.tormelor.omni_tutor.GlobalVelrirel;

import java.io.File;
import java.io.IOException;
import java.net.URLEncoder;
import java.util.UUID;

import net.velrirel.withomni.Document.FileUploadProgressDialog;
import net.velrirel.withomni.R;
import net.velrirel.withomni.omningwidget.InfoDialog;
import net.velrirel.withomni.omningwidget.WaitingDialog;

/**
 * Rows added with addLineView are looked up again by their title strings, so the TITLE_ constants
 * are the keys for reading and writing each field.
 */
public class FileUploadDialog extends InfoDialog {

	private static final String TITLE_SENDER 						= "작성자 : ";
	private static final String TITLE_FILENAME 						= "파일명 : ";
	private static final String TITLE_SUBJECT 						= "제목 : "; 
	private static final String TITLE_CONTENTS 						= "내용 : ";
	private static final String TITLE_RECIPIENT_ID 					= "대상자 ID : ";
	private static final String TITLE_RECIPIENT_NAME 				= "대상자 이름 : ";
	/**
	 * restConnect serves only the recipient fetch. sendMail is created on the first send and
	 * reused for later sends.
	 */
	private RestMail restConnect = null;
	private RestSendMail sendMail = null;
	/**
	 * Holds the record last displayed or sent. resultMessage passes it to the shared sync store,
	 * so sendMail replaces it before posting.
	 */
	private MailRecord m_record;
	/**
	 * Any value other than 15 makes displayRecord prefix the subject with Re rather than Fwd, and
	 * nothing here changes it from 13.
	 */
	private int m_nMenuType = 13;
	private String m_szServerId = null;						// messagerecord
	private _Recipient fromRecipient = null;
	/**
	 * Starts as SYNC_EXISTS, so resultMessage shows the send-failed alert unless mAfterSent has
	 * seen a successful create or update reply.
	 */
	private DataSync m_nDataSync = DataSync.SYNC_EXISTS;
	private WaitingDialog waitingDialog;
	private Context context;
	private FileUploadProgressDialog uploadDialog;
	/**
	 * Handles replies to the recipient fetch. A what of 0 ends the request and hides the waiting
	 * dialog, 1 shows the dialog, 2 carries the fetched MailRecord, and any negative value only
	 * hides the dialog.
	 */
	Handler mAfterDown = new Handler() {
		@Override public void handleMessage(android.os.Message msg2) {
			if (msg2.what == 0) {
				if (restConnect != null)
					restConnect.interrupt();
				if (waitingDialog.isShowing()) 
					waitingDialog.dismiss();
			} else if (msg2.what == 1) {
				waitingDialog.show();
			} else if (msg2.what == 2) {
				displayRecord((MailRecord)msg2.obj);
			} else if (msg2.what < 0) {
				if (waitingDialog.isShowing()) 
					waitingDialog.dismiss();
			}
		};
	};

	/**
	 * Handles replies to the send request. On what 2 the outcome is stored only when the returned
	 * record's status is 1, and arg1 tells create from update by DataSync ordinal. Completion (0)
	 * and errors (negative) both end in resultMessage, which reads the outcome stored here.
	 */
	Handler mAfterSent = new Handler() {
		@Override public void handleMessage(android.os.Message msg) {
			if (msg.what == 0) {
				if (sendMail != null)
					sendMail.interrupt();
				if (waitingDialog.isShowing())
					waitingDialog.dismiss();
				resultMessage(m_nDataSync);
			} else if (msg.what == 1) {
				waitingDialog.show();
			} else if (msg.what == 2) {
				DefaultRecord dr = (DefaultRecord)msg.obj;
				if (dr.m_key.nStatus == 1) {
					if (msg.arg1 == DataSync.SYNC_CREATE.ordinal()) {
						m_nDataSync = DataSync.SYNC_CREATE;
						// Copies the server-assigned ID onto the sent record, so the record handed
						// to the sync store carries it.
						m_record.m_key.szServerID = dr.m_key.szServerID;
					} else if (msg.arg1 == DataSync.SYNC_UPDATE.ordinal()) {
						m_nDataSync = DataSync.SYNC_UPDATE;
					}
				}
			} else if (msg.what < 0) {
				if (waitingDialog.isShowing()) 
					waitingDialog.dismiss();
				resultMessage(m_nDataSync);
			}
		};
	};

	public FileUploadDialog(Context context, String title, String recipientID, String recipientName) {
		super(context, title);
		this.context = context;
		waitingDialog = new WaitingDialog(context);
		GlobalVelrirel appState	= (GlobalVelrirel)context.getApplicationContext();
		
		File uploadFile 		= new File(appState.uploadPathFile);
		String UploadFileName	= uploadFile.getName();
		// For example, report.pdf gives the subject report and archive.tar.gz gives archive.tar. A
		// name with no dot is used whole, and .profile gives an empty subject, which startUpload
		// then rejects.
		int extIndex			= UploadFileName.lastIndexOf(".");
		String subjectName 		= (extIndex >= 0) ? UploadFileName.substring(0,extIndex) : UploadFileName;
		
		addLineView(TITLE_SENDER, 				appState.m_szFullName, 	false);
		addLineView(TITLE_FILENAME, 			UploadFileName, 		false);
		addLineView(TITLE_SUBJECT, 				subjectName , 			true);
		addLineView(TITLE_CONTENTS, 			"", 					true);
		addLineView(TITLE_RECIPIENT_ID, 		recipientID, 			false);
		addLineView(TITLE_RECIPIENT_NAME, 		recipientName, 			false);
		
		// Replaces the app-wide notifier, so upload results go to the most recently built dialog.
		// An arg1 of -1 or -2 only shows an alert, and any other value is treated as a finished
		// upload.
		appState.eventNotifier = new Handler() {
			 public void handleMessage(Message msg) {
				 if(msg.arg1==-1) {
					 new AlertDialog.Builder(context)
						.setTitle(R.string.confirm_title)
						.setMessage(context.getString(R.string.FILE_UPLOAD_OVERWRITE_FOR_WIFI))
						.setPositiveButton(R.string.confirm_title, null).show();
				 }else if(msg.arg1==-2){
					 new AlertDialog.Builder(context)
						.setTitle(R.string.confirm_title)
						.setMessage(context.getString(R.string.FILE_UPLOAD_FAILED))
						.setPositiveButton(R.string.confirm_title, null).show();
				 
				 } else if(uploadDialog != null){
					 	// The attachment refers to the uploaded document by its link ID and
					 	// content length, so sendMail carries a reference rather than file data.
					 	DocumentRecord file =  uploadDialog.getUploadRecord() ;
						_Attachment attach = new _Attachment();
						attach.szDisplayName		= file.szDisplayName;
						attach.szFileReference		= file.szLinkId;
						attach.bInline				= false;
						attach.nMethod				= AttachmentMethod.NORMAL.ordinal();
						attach.nDataSize			= file.ContentLength;
						sendMail(attach);
				} 
			};
		};
		
		// With a recipient, the fetch starts at once and its result later overwrites the subject
		// and body fields. Without one, m_record starts empty and startUpload refuses to go on.
		if (recipientID != null) {
			fromRecipient = new _Recipient();
			fromRecipient.nType = RecipientType.TO;
			fromRecipient.szEmail = recipientID;
			fromRecipient.szName = recipientName;
			RestRequset(fromRecipient.szEmail);
		} else {
			m_record = new MailRecord();
		}
	}
	
	/**
	 * Upload Progress Dialog
	 */
	private void fileUpload(String filename,String uploadUrl,String uploadPath){
		
		// With setCancelable(false), the Cancel button is the only way to close the dialog.
		uploadDialog = new FileUploadProgressDialog(context);
        uploadDialog.setMessage("Uploading...");
        uploadDialog.setIndeterminate(false);
        uploadDialog.setProgressStyle(1);
        uploadDialog.setProgress(0);
        uploadDialog.setCancelable(false);
        uploadDialog.setButton("Cancel", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                uploadDialog.dismiss();
            }
        });
        uploadDialog.show();
        GlobalVelrirel appState	= (GlobalVelrirel)context.getApplicationContext();
        // Routing results to the notifier installed by the constructor is what chains a finished
        // upload into sendMail.
        uploadDialog.resultHandler(appState.eventNotifier);    
        
		uploadDialog.uploadExecute(filename,uploadUrl,uploadPath);
	}
	
	public void startUpload() {
		// The recipient is checked before the subject, so each attempt shows at most one warning.
		String szData = getEditTextStringByTitle(TITLE_SUBJECT);
		if (fromRecipient == null) {
			new AlertDialog.Builder(context).setTitle(R.string.warning_title).setMessage(R.string.MSG_NEED_RECIPIENTS).setPositiveButton(R.string.close_title, null).show();
		} else if (szData.length() == 0) {
			new AlertDialog.Builder(context).setTitle(R.string.warning_title).setMessage(R.string.MSG_NEED_SUBJECT).setPositiveButton(R.string.close_title, null).show();
		}  else {
			fileUpload();
		}
	}
	
	/**
	 * Connects with the app's stored REST URL, nickname, password and device type, then fetches
	 * the record keyed by the recipient ID. Results arrive on mAfterDown.
	 */
	public void RestRequset(String szServerId) {
		restConnect = new RestMail(mAfterDown);
		GlobalVelrirel appState	= (GlobalVelrirel)context.getApplicationContext();
		restConnect.SetConnectPoint(appState.m_szRestUrl, 
				"", 
				appState.m_szNickName, 
				appState.m_szPassword, 
				"", 
				appState.m_szDeviceType);
		m_szServerId = szServerId;
		restConnect.FetchRecord(szServerId);
	}
	
	/**
	 * 업로드한 파일을 첨부하여 메일 전송
	 */
	public boolean sendMail(_Attachment attach) {
		// Builds a new record on each call rather than reusing the fetched one, taking the subject
		// and body from the current field text.
		String szData = getEditTextStringByTitle(TITLE_CONTENTS);
		MailRecord record = new MailRecord();
		GlobalVelrirel appState	= (GlobalVelrirel)context.getApplicationContext();
		record.From = appState.getFrom();
		record.szSubject = getEditTextStringByTitle(TITLE_SUBJECT);
		record.szContentClass = "IPM.Note.SMIME";
		// The recipient is added only when their address differs from the sender's, so sending to
		// oneself leaves ToArray empty. This relies on fromRecipient, which startUpload checks
		// before any upload begins.
		if (record.From.szEmail.compareTo(fromRecipient.szEmail) != 0)
			record.ToArray.add(fromRecipient);
		record.AttachmentArray.add(attach);
		
		if (!StringUtils.isNullOrEmpty(szData)) {
			// The body is stored Base64-encoded as plain text, and nEstimatedDatasize is the
			// encoded length; for example, 3 bytes of text become 4 characters.
			String szEncode = VelrirelBase64.encodeBytes(szData.getBytes());
			if (record._bodyContent == null)
				record._bodyContent = new BodyContent();
			record._bodyContent.szData = szEncode;
			record._bodyContent.bTruncated = false;
			record._bodyContent.nType = BodyPreferenceType.PLAIN.ordinal();
			record._bodyContent.nEstimatedDatasize = szEncode.length();
		}
		
		if (sendMail == null) {
			sendMail = new RestSendMail(mAfterSent);
			sendMail.SetConnectPoint(appState.m_szRestUrl, 
					"", 
					appState.m_szNickName, 
					appState.m_szPassword, 
					"", 
					appState.m_szDeviceType);
			sendMail.SetClass(WindowsSyncStyle.DEFAULT);
		}

		// In the default style the mail is filed in the sent folder's collection. Otherwise it
		// goes to the conference picked in GroupListDialog, which also switches the style to
		// CONFERENCE.
		if (appState.m_nWindowsStyle == WindowsSyncStyle.DEFAULT) {
			String szCollectionId = GetCollectionId(FolderType.SENT_FOLDER.ordinal());
			sendMail.SetCollectionId(szCollectionId);
		} else {
			sendMail.SetCollectionId(appState.m_szConferenceId);
		}
		
		
		
		// An upper-cased random UUID becomes the client ID of the new record.
		record.m_key.szClientID = UUID.randomUUID().toString().toUpperCase();
		m_record = record;
		
		InputMethodManager imm = (InputMethodManager)context.getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(getEditTextByTitle(TITLE_SUBJECT).getWindowToken(), 	0);
		// The record is serialized as an Add command and posted to the Sync endpoint as a create.
		// The reply then arrives on mAfterSent.
		String szStream = sendMail.SendRecord(record, "Add");
		sendMail.RequestRecord(sendMail.GetConnectUrl("Sync"), "POST", szStream, DataSync.SYNC_CREATE);
        return true;
	}
	
	/**
	 * Returns the server ID of the first folder in appState.m_ArrayFolder whose key type matches,
	 * or an empty string when none matches.
	 */
	private String GetCollectionId(int nFolderType) {
		String szCollectionId = "";
		GlobalVelrirel appState	= (GlobalVelrirel)context.getApplicationContext();
		for (int i = 0; i < appState.m_ArrayFolder.size(); i++) {
			FolderRecord folder = appState.m_ArrayFolder.get(i);
			if (folder.m_key.nKeyType == nFolderType) {
				szCollectionId = folder.m_key.szServerID;
				break;
			}
		}
		return szCollectionId;	
	}
	
	private void displayRecord(MailRecord msgRecord) {
		m_record = msgRecord;
		// For example, a fetched subject Meeting becomes Re:Meeting.
		String szSubject = String.format("%s:%s", m_nMenuType != 15 ? "Re" : "Fwd", msgRecord.szSubject);
		getEditTextByTitle(TITLE_SUBJECT).setText(szSubject);
		String szTime = null;
		if (msgRecord.dtReceived != DateUtil.MinValue)
			szTime = DateUtil.GetDateTimeLocaleString(msgRecord.dtReceived, "MM/dd HH:mm");
		byte[] data = null;
		try {
			// The body is Base64-decoded. A missing body or a decode error leaves the contents
			// field empty.
			if (msgRecord._bodyContent != null && !StringUtils.isNullOrEmpty(msgRecord._bodyContent.szData))
				data = VelrirelBase64.decode(msgRecord._bodyContent.szData);
		} catch (IOException e) {
			e.printStackTrace();
		}
		String szData = (data != null) ? new String(data) : "";
		getEditTextByTitle(TITLE_CONTENTS).setText(szData);
	}
	
	private void resultMessage(DataSync dataSync) {
		// Only a create or update counts as success. In that case the sent record is passed to the
		// shared sync store under the inbox folder and the dialog closes.
		if (dataSync == DataSync.SYNC_CREATE || dataSync == DataSync.SYNC_UPDATE) {
			GlobalVelrirel.RestDataSync.SetSyncRecord(FolderType.INBOX_FOLDER, dataSync, m_record);
			dismiss();
		} else {
			new AlertDialog.Builder(context)
			.setTitle(context.getString(R.string.error_title))
			.setMessage(context.getString(R.string.MSG_SEND_FAILED))
			.setPositiveButton(context.getString(R.string.confirm_title), null).show();
		}
	}
	
	/**
	 * Uploads only when appState.bVirtualUpload is set; otherwise startUpload ends here with
	 * nothing sent. Exceptions while starting the upload are logged, not shown to the user.
	 */
	private void fileUpload(){
		
		GlobalVelrirel appState	= (GlobalVelrirel)context.getApplicationContext();
		if(appState.bVirtualUpload){
			
			String uploadFilename 		=  	appState.uploadPathFile;
			String uploadPath			=	context.getString(R.string.VIRTUAL_MYFOLDER_TEMPORARY_PATH);
			try {
				fileUpload(uploadFilename,getUploadUrl(),uploadPath);
			}catch (Exception ex) {
				Log.e(ex.getClass().getName(), ex.getMessage(), ex);
			} 
		}

	}
	
	/**
	 * Targets FileUpload.ashx under the Download path of the REST base URL. The query carries the
	 * auth cookie, class Default and the URL-encoded temporary folder path.
	 */
	private String getUploadUrl(){
		GlobalVelrirel appState		= (GlobalVelrirel)context.getApplicationContext();
		String szUrl = String.format("%s/%s/FileUpload.ashx?Basic=%s&class=%s&path=%s", appState.m_szRestUrl, "Download", appState.GetAuthCookie(), "Default", URLEncoder.encode(context.getString(R.string.VIRTUAL_MYFOLDER_TEMPORARY_PATH))); 	
		return szUrl;
	}
	
}
