/*
 * Downloads the first attachment of a mail record into a chosen folder. startDownload asks
 * RestMail for the record. RestMail reports back through the mAfterDown handler, and its record
 * message leads to excuteDownload. That step builds a virtual download URL and checks whether the
 * target file exists. If it does, a rename, overwrite or skip dialog is shown. Otherwise, or once
 * the user picks overwrite or a new name, the DownloadFileFromURL task copies the stream to disk
 * behind a progress dialog. At the end it reports to OnDownloadDoneListener, which must be set
 * before startDownload because every outcome calls it directly.
 */
package net.velrirel.withomni.omningwidget;

import VelteNia.Document.DocumentRecord;
import VelteNia.Mail.MailRecord;
import VelteNia.Mail.RestMail;
import VelteNia.Mail._Attachment;
import VelteNia.StringUtils;
import VelteNia.VelrirelBase64;
import VelteNia.WindowsSyncStyle;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Gravity;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;

import com.tormelor.omni_tutor.GlobalVelrirel;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;

public class FileDownload {
	
	private Context context;
	
	private OnDownloadDoneListener onDownloadDoneListener;
    public interface OnDownloadDoneListener {
        /**
         * Called when the download task is completed.
         * @param targetFilePath
         * @param downloadResult	Whether the download succeeded.
         */
        void onDownloadDone(String targetFilePath, boolean downloadResult);
        /**
         * Called when the user picks Skip in the duplicate-file dialog. Nothing is written in that
         * case.
         */
        void onDownloadSkipped();
    }
	
	private WaitingDialog waitingDialog;
	private RestMail restConnect;
	private MailRecord m_record;
	
	/**
	 * Holds the base name with no extension until a download starts. At that point fileExt is
	 * appended, and the task and listener see the full name.
	 */
	private String targetFilename;
	private String targetPath;

	private String szUri;
	private String fileExt;
	private String m_szServerId;
	private String m_szConferenceId;
	
	public FileDownload(Context context) {
		this.context = context;
		waitingDialog = new WaitingDialog(context);
	}
	
	/**
	 * The conference id is stored before RestRequset runs, because RestRequset reads it to set the
	 * collection in conference mode.
	 */
	public void startDownload(String szConferenceId, String szServerId, String targetPath, String targetFilename) {
		this.targetPath = targetPath;
		this.targetFilename = targetFilename;
		m_szConferenceId = szConferenceId;
		RestRequset(szServerId);
	}
	
	public void excuteDownload() {
		// Only the first attachment is used, so AttachmentArray must not be empty.
		_Attachment item = m_record.AttachmentArray.get(0);
		DocumentRecord record = new DocumentRecord();
		record.szLinkId = item.szFileReference;
		record.szDisplayName = item.szDisplayName;
		// getName drops folder parts before the last dot is searched. "dir.v2/report.tar.gz" gives
		// ".gz", and a name with no dot gives "".
		String displayName = new File(item.szDisplayName).getName();
		int extIndex = displayName.lastIndexOf(".");
		fileExt = extIndex >= 0 ? displayName.substring(extIndex) : "";
		szUri = VirtualLinkDownload(record);
		
		if (!StringUtils.isNullOrEmpty(szUri)) {
			checkFileExist();
		} else {
			// Shown when VirtualLinkDownload gives null or an empty string.
			WarningDialog.showWarningDialog(context, "File이 없습니다.");
		}
	}
	
	private void checkFileExist() {
		// The existence check uses the base name plus the extension, while targetFilename itself
		// still lacks the extension.
		File outputFile = new File(targetPath + "/" + targetFilename + fileExt);
		if (outputFile.exists()) {
			showDuplicateDialog();
		} else {
			targetFilename += fileExt;
			new DownloadFileFromURL().execute(szUri);
		}
	}
	
	private void showDuplicateDialog() {
		final EditText fileNameEt = new EditText(context);
		fileNameEt.setText(targetFilename);
		fileNameEt.setHint("New file name");
		
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		// Not cancelable, so the user has to choose Rename, Overwrite or Skip.
		builder.setTitle("File already exists.")
			.setMessage("이름을 변경하시거나 overwrite하시겠습니까?")
			.setView(fileNameEt)
			.setPositiveButton("Rename", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					// The typed text is treated as a base name and checked again, so the dialog
					// can come back. Typing "report" with fileExt ".pdf" checks "report.pdf".
					targetFilename = fileNameEt.getText().toString();
					checkFileExist();
				}
			})
			.setNeutralButton("Overwrite", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					// FileOutputStream truncates the existing file, so the new content replaces
					// it.
					targetFilename += fileExt;
					new DownloadFileFromURL().execute(szUri);
				}
			})
			.setNegativeButton("Skip", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					onDownloadDoneListener.onDownloadSkipped();
				}
			})
			.setCancelable(false)
			.show();
	}
	
	public void setOnDownloadDoneListener(OnDownloadDoneListener onDownloadDoneListener) {
        this.onDownloadDoneListener = onDownloadDoneListener;
    }
	
	//request to rest--------------------------------------------------------------------------------------------------------------
	public void RestRequset(String szServerId)
	{	
		// Results and status from RestMail arrive as messages on mAfterDown.
		restConnect = new RestMail(mAfterDown);		

		GlobalVelrirel appState = ((GlobalVelrirel)context.getApplicationContext());
		restConnect.SetConnectPoint(appState.m_szRestUrl, "", appState.m_szNickName, appState.m_szPassword, "", appState.m_szDeviceType);
		
		m_szServerId = szServerId;
		// The collection id is set only when the app runs in the CONFERENCE window style.
		if(appState.m_nWindowsStyle == WindowsSyncStyle.CONFERENCE) {
			restConnect.SetCollectionId(m_szConferenceId);
		}
		// The fetched record comes back as a what==2 message carrying a MailRecord.
		restConnect.FetchRecord(szServerId); 

	}
	
	/**
	 * 
	 * @return	the virtual file download URL, or null for a missing record or a folder
	 */
	private String VirtualLinkDownload(DocumentRecord mDocumentRecord) {
		
		String strBuf = null;
		
		if(mDocumentRecord != null && !mDocumentRecord.bIsFolder) {
			
			String APARAM = null;
			try {
				APARAM = VelrirelBase64.encodeBytes(mDocumentRecord.szLinkId.getBytes(), 0);
			} catch (IOException e) {
				e.printStackTrace();
			}
	
			GlobalVelrirel appState = ((GlobalVelrirel)context.getApplicationContext());
			// The URL is the REST base plus the VirtualFileDownload.ashx path. The Base64 link id
			// goes in filename, and the app's auth cookie goes in Basic.
			strBuf = String.format("%s/Board/VirtualFileDownload.ashx?filename=%s&Basic=%s", appState.m_szRestUrl, APARAM, appState.GetAuthCookie());
		}
		
		return strBuf;
	}
	
    /**
     * Dialog id that onCreateDialog recognises for the download progress bar.
     */
    public final static int progress_bar_type = 0;
    public final static int ALERT_TYPE = 1;
    /**
     * Created in onPreExecute, then updated and dismissed by the same task.
     */
    private ProgressDialog pDialog;

    Handler mAfterDown = new Handler() {
    	
        public void handleMessage(Message msg) {
    		
            // Message codes: 0 means the request failed, so it is interrupted and the waiting
            // dialog is hidden. 1 shows the waiting dialog. 2 carries the record. Any negative
            // code only hides the waiting dialog.
            if(msg.what == 0) { // request from rest is failed.
                if(restConnect != null){
                    restConnect.interrupt();
                }
                if(waitingDialog.isShowing()) {
                    waitingDialog.dismiss();
                }
            }
            else if(msg.what == 1) {
            	
                waitingDialog.show();
            }
            else if(msg.what == 2){ // receive the mail record from rest.
            	
                // The server id is taken from the returned record, and then the download is
                // prepared right away.
                m_record = (MailRecord) msg.obj;
                m_szServerId = m_record.m_key.szServerID;
                excuteDownload();
                
            }
            else if (msg.what < 0) {
            	
                if(waitingDialog.isShowing()) {
                    waitingDialog.dismiss();
                }
            }
        }
    };

    /**
     * Background Async Task to download file
     * */
    class DownloadFileFromURL extends AsyncTask<String, String, String> {

        /**
         * Reset at the start of each run and set false by any exception. onPostExecute passes it
         * to the listener.
         */
        private boolean downloadResult = true;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            downloadResult = true;
            // Runs on the UI thread before doInBackground, so pDialog exists when progress updates
            // arrive.
            onCreateDialog(progress_bar_type);
        }

        @Override
        protected String doInBackground(String... f_url) {
            int count;
            InputStream input = null;
            OutputStream output = null;
            try {
                URL url = new URL(f_url[0]);
                URLConnection conection = url.openConnection();
                conection.connect();

                // getContentLength returns -1 when the size is unknown. Progress is then never
                // published, and the bar stays at 0.
                int lenghtOfFile = conection.getContentLength();

                input = new BufferedInputStream(url.openStream(), 8192);

                String imagePath = targetPath + "/" + targetFilename;
                output = new FileOutputStream(imagePath);

                byte data[] = new byte[1024];

                long total = 0;

                while ((count = input.read(data)) != -1) {
                    total += count;
                    if (lenghtOfFile > 0) {
                        // total is a long, so total*100 does not overflow. 512000 bytes of 1024000
                        // publishes "50".
                        publishProgress("" + (int) ((total * 100) / lenghtOfFile));
                    }
                    output.write(data, 0, count);
                }

                // Flushing output
                output.flush();
                // Closing streams
                output.close();
                input.close();
                downloadResult = true;
            } catch (Exception e) {
                Log.e("Error: ", "File download failed: " + e.getClass().getName());
                downloadResult = false;
            } finally {
                // Closes whatever is still open after a failure. On success the streams are
                // already closed, and closing them again is harmless here.
                try { if (output != null) output.close(); } catch (IOException e) { }
                try { if (input != null) input.close(); } catch (IOException e) { }
            }

            // The outcome travels in downloadResult, not in the return value.
            return null;
        }

        @Override
        protected void onProgressUpdate(String... progress) {
            pDialog.setProgress(Integer.parseInt(progress[0]));
        }

        @Override
        protected void onPostExecute(String file_url) {
            pDialog.dismiss();
            // Reports the full path, including the extension added before the task started.
            onDownloadDoneListener.onDownloadDone(targetPath + "/" + targetFilename, downloadResult);
            // Asks the media scanner to index the written path, so the file shows up in media
            // apps.
            context.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE,
                    Uri.parse("file://" + targetPath + "/" + targetFilename)));
        }
    }

    @SuppressWarnings("deprecation")
	protected Dialog onCreateDialog(int id) {
        Dialog dialog = null;
        switch (id) {
            case progress_bar_type :
                pDialog = new ProgressDialog(context);
                pDialog.setMessage("Downloading file. Please wait...");
                pDialog.setIndeterminate(false);
                pDialog.setMax(100);

                pDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
                pDialog.setCancelable(true);

                Window window = pDialog.getWindow();
                // FLAG_NOT_TOUCH_MODAL lets touches outside the progress dialog reach the windows
                // behind it, and clearing the dim keeps those windows undimmed.
                window.setFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL, WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL);
                window.clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
                window.setGravity(Gravity.CENTER);

                pDialog.show();
                dialog = pDialog;
                break;
            default:
                break;
        }
        return dialog;
    }
}
