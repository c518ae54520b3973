/*
 * Shows the details of one mail record fetched from the server by its id, as label lines added
 * through InfoDialog. The constructor resolves the current conference id when the window style is
 * CONFERENCE, then RestRequset starts a RestMail fetch whose messages reach mAfterDown. Code 2
 * carries the record to displayRecord, 1 shows the waiting dialog, and 0 or a negative code hides
 * it.
 */
package net.velrirel.withomni.omningdialog;

import VelteNia.Conference.ConferenceRecord;
import VelteNia.DateUtil;
import VelteNia.Mail.ChildOptions;
import VelteNia.Mail.MailRecord;
import VelteNia.Mail.RestMail;
import VelteNia.StringUtils;
import VelteNia.VelrirelBase64;
import VelteNia.WindowsSyncStyle;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.tormelor.omni_tutor.GlobalVelrirel;

import java.io.IOException;

import net.velrirel.withomni.omningutil.Common;
import net.velrirel.withomni.omningwidget.InfoDialog;
import net.velrirel.withomni.omningwidget.WaitingDialog;

public class FileInfoDialog extends InfoDialog{
	private Context context;
	private String m_szConferenceId; 
	private String m_szServerId;
	private MailRecord m_record;

	private RestMail restConnect;
	private WaitingDialog waitingDialog;
	
	Handler mAfterDown = new Handler()
	{
		public void handleMessage(Message msg)
		{
			if (msg.what == 0)
			{
				// Code 0 also interrupts the RestMail connection before the waiting dialog closes.
				// The isShowing checks skip dismissing a dialog that is not on screen.
				if(FileInfoDialog.this.restConnect != null){
					FileInfoDialog.this.restConnect.interrupt();
				}
				if(waitingDialog.isShowing())
					waitingDialog.dismiss();
			}
			else if (msg.what == 1)
			{
				waitingDialog.show();
			}
			else if (msg.what == 2)
			{	
				MailRecord mail = (MailRecord)msg.obj;
				m_szServerId = mail.m_key.szServerID; 
				displayRecord(mail);
			}
			else if(msg.what < 0)
			{
				if(waitingDialog.isShowing())
					waitingDialog.dismiss();
			}
		}
	};
	
	public FileInfoDialog(Context context, String sysMsg, String szServerId) {
		super(context, sysMsg);
		this.context = context;
		
		// m_szConferenceId stays null when the style is not CONFERENCE or there is no current
		// conference. RestRequset passes it on only in the CONFERENCE case.
		GlobalVelrirel appState = (GlobalVelrirel)context.getApplicationContext();
		if(appState.m_nWindowsStyle == WindowsSyncStyle.CONFERENCE){
			ConferenceRecord conRecord = Common.getCurrentConference(appState);
			if(conRecord != null){
				m_szConferenceId =  conRecord.m_key.szServerID;
			}
		}

		if(szServerId != null){		
			RestRequset(szServerId);
		}
		
		// This is assigned after the request starts. That works because mAfterDown is bound to the
		// constructing thread's looper and cannot handle a message until this constructor returns.
		waitingDialog = new WaitingDialog(context);
	}
	
	public void RestRequset(String szServerId)
	{
		restConnect = new RestMail(mAfterDown);
		GlobalVelrirel appState = (GlobalVelrirel)context.getApplicationContext();
		restConnect.SetConnectPoint(appState.m_szRestUrl, "", appState.m_szNickName, appState.m_szPassword, "", appState.m_szDeviceType);
		
		m_szServerId = szServerId;
		if(appState.m_nWindowsStyle == WindowsSyncStyle.CONFERENCE){
			restConnect.SetCollectionId(m_szConferenceId);
		}
		restConnect.FetchRecord(szServerId);
	}
	
	private void displayRecord(MailRecord mail){
		m_record = mail;
		
		if(mail.dtReceived != DateUtil.MinValue){
			mail.dtReceived.toLocaleString();
		}
		
		addLineView("작성자 : ", mail.From.szName, false);
		addLineView("제목 : ", mail.szSubject, false);
		
		ConferenceRecord conRecord = Common.getCurrentConference(((GlobalVelrirel)context.getApplicationContext()));
		if(conRecord != null) {
			addLineView("그룹명 : ", conRecord.m_szDisplayName, false);
		}
		
		int nChildOptions = mail.nChildOptions;
		ChildOptions.ATTACHMENT.ordinal();
		// Only the first attachment's name is shown, and only when the list is not empty.
		if(m_record.AttachmentArray.size() > 0)
			addLineView("파일명 : ", m_record.AttachmentArray.get(0).szDisplayName, false);
		Log.d("###############", String.format(".... %s ....", "........"));
		if(mail._bodyContent != null && !StringUtils.isNullOrEmpty(mail._bodyContent.szData)){
			Log.d("###############", String.format(".... %d ....", mail._bodyContent.szData.length()));
			byte [] bytData = null;
			try {
				bytData = VelrirelBase64.decode(mail._bodyContent.szData);
			} catch (IOException e) {
				e.printStackTrace();
			}
			
			// body that fails to decode is not shown
			if(bytData != null){
				// The decoded bytes become a String using the platform default charset.
				String str = new String(bytData);
				addLineView("내용 : ", str, false);
			}
		}else{
			Log.d("###############", String.format(".... %s ....", "return"));
		}
	}
	
}
