/*
 * Shows progress while BigFileUploadTask sends a file in chunks. uploadExecute starts the first
 * task, and each task reports back through uploadHandler. When a task reports arg1 1, the handler
 * starts a fresh task from the last chunk position; any other value closes the dialog and passes
 * arg1 on to the caller's result handler. dismiss cancels whichever task is current.
 */
package net.velrirel.withomni.Document;

import VelteNia.Document.DocumentRecord;

import VelriRel.Library.BigFileUploadTask;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

public class FileUploadProgressDialog extends ProgressDialog {

	private Activity activity;
	
	private String filename;
	private String uploadUrl;
	private String uploadPath;

	private Handler resultHandler;

	private DocumentRecord actionRecord;
	private BigFileUploadTask taskUpload;
	
	public FileUploadProgressDialog(Context context) {
		super(context);
		
		// The context must be an Activity or this cast throws ClassCastException; every upload
		// task is created with it.
		activity = (Activity)context;
		
		uploadHandler = new Handler()
		{
			@Override
			public void handleMessage(Message msg) {
				
				// arg1 1 means more chunks remain. Any other value ends the upload and is
				// forwarded as arg1 of a what 0 message.
				if (msg.arg1 == 1) {
					uploadContinue();
				}
				else {
					dismiss();
					
					if (resultHandler != null) {
						Message send = Message.obtain(resultHandler, 0);
						send.arg1 = msg.arg1;
						resultHandler.sendMessage(send);
					}
				}
			}
		};
	}
	
	public void resultHandler(Handler handler) {
		resultHandler = handler;
	}	
	
	@Override
	public void dismiss() {
		
		// Cancels the current task, so closing the dialog also stops the upload.
		if (taskUpload != null) {
			taskUpload.cancel(true);
		}
		
		super.dismiss();
	}
	
	public DocumentRecord getUploadRecord() {
		// Valid only after uploadExecute; before that taskUpload is null and this call throws
		// NullPointerException.
		return taskUpload.getUploadRecord();
	}
	
	public void uploadExecute(String filename, String uploadUrl, String uploadPath) { 

		this.filename = filename;
		this.uploadUrl = uploadUrl;
		this.uploadPath = uploadPath;

		String output = filename;
		DocumentResource.GetMediaType(output);

		taskUpload = new BigFileUploadTask(activity);
		taskUpload.setDialog(this);
		taskUpload.setHandler(uploadHandler);
		taskUpload.execute(new String[]{ output ,uploadUrl, uploadPath} );
	}

	private void uploadContinue() {
		
		final String filename = taskUpload.getFilename();
		long currentPosition = taskUpload.getChunkPosition();
		Log.d("##############", String.format("UPLOAD %s ........", filename));
		
		taskUpload = new BigFileUploadTask(activity);
		taskUpload.setDialog(this);
		taskUpload.setHandler(uploadHandler);
		// The fourth argument, the chunk position as a decimal string, lets the new task resume
		// where the previous one stopped; the first call in uploadExecute passes only three
		// arguments.
		taskUpload.execute(new String[] { filename, this.uploadUrl, this.uploadPath, String.format("%d", currentPosition) } );

	}
	
	private Handler uploadHandler;
	
}
