/*
 * Uploads a local file to a server in 256 KiB chunks, one chunk per execution of the task.
 * doInBackground takes the local path, server URL, remote folder and an optional chunk index,
 * sizes the file with fileInitial and then sends one POST through fileUpload that starts at that
 * chunk's byte offset. The offset, chunk index and status live in fields shared by the worker
 * thread and the UI-thread callbacks. onPostExecute reads them to tell the handler whether more
 * chunks remain, and a DocumentRecord describing the file is built after the first server
 * response.
 */
package VelriRel.Library;

import VelteNia.DataSync;
import VelteNia.Document.DocumentRecord;
import VelteNia.StringUtils;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Date;

public class BigFileUploadTask extends AsyncTask<String, Integer, Void>
{
	private ProgressDialog 	dialog;
	private String			filename;
	private String			pathFilename;
	private String			filepath;
	private String			serverUrl;
	private Activity		activity;
	private long			length		= 0;
	private long			currentLength = 0;
	private int				chunkPosition = 0;
	/**
	 * Bytes sent per request; the byte offset of chunk n is n * chunkSize, so chunk 2 starts at
	 * 524288.
	 */
	private final long		chunkSize  = 256 * 1024;
	private int				chunkCount = 0;
	private Handler			uploadHandler;
	private boolean			running  = true;
	/**
	 * 0 while no error is known, -1 for a missing file or a non-200 reply, -2 when an exception
	 * was thrown during the upload.
	 */
	private int				status   = 0;
	private DocumentRecord	record;
	
	public BigFileUploadTask(Activity activity)
	{
		super();
		this.activity = activity;
	}
	
	public void setHandler(Handler handler) {
		uploadHandler = handler;
	}
	
	@Override
	protected void onPreExecute() 
	{
		super.onPreExecute();
	}
	public void setDialog(ProgressDialog dlg) {
		dialog = dlg;
	}
	
	/**
	 * Takes the base name after the last '/' (a path with no slash, or with its only slash at
	 * index 0, is kept whole) and returns false when the file does not exist, leaving length and
	 * chunkCount untouched.
	 */
	private boolean fileInitial(String pathToOurFile)
	{
		int nPosition = pathToOurFile.lastIndexOf('/');
		filename  = pathToOurFile;
		if (nPosition > 0)
			filename = pathToOurFile.substring(nPosition + 1);

		File file = new File(pathToOurFile);
		if (!file.exists())
			return false;
		
		length 		= file.length();
		// Rounds up: a 614400-byte file gives 2 full chunks plus a remainder, so chunkCount
		// becomes 3.
		chunkCount  = (int) (length / chunkSize);
		if (length > chunkCount * chunkSize)
			chunkCount++;
		
		return true;
	}
	
	public String getFilename() {
		return pathFilename;
	}
	
	public int getChunkPosition() {
		return chunkPosition;
	}
	
	private boolean fileUpload(String pathToOurFile, String serverUrl, int position) 
	{
		String 			filename = this.filename;
		pathFilename = pathToOurFile;
		
		try {
	        filename = URLEncoder.encode(filename, "UTF-8");
	    } catch (UnsupportedEncodingException ex) {
	        return false;
	    }
		// Parameters are appended with '&', so serverUrl is expected to already carry a query
		// string.
		String urlServer = serverUrl + "&filename=" + filename;
		// Chunk 0 sends no StartByte; later chunks send their offset, computed in long so that
		// large files do not overflow int.
		if (position > 0)
			urlServer += "&StartByte=" + String.format("%d", (long) position*chunkSize);
		
		HttpURLConnection connection = null;
		DataOutputStream  outputStream = null;
		FileInputStream   fileInputStream = null;

		int bytesRead, bytesAvailable, bufferSize;
		byte[] buffer;
		int maxBufferSize = 8*1024;
		
		try
		{ 
			long total  = 0;
			
			fileInputStream = new FileInputStream(new File(pathToOurFile) );
			URL url = new URL(urlServer);
			connection = (HttpURLConnection) url.openConnection();

			connection.setDoInput(true);
			connection.setDoOutput(true);
			connection.setUseCaches(false);

			connection.setChunkedStreamingMode(maxBufferSize);
			connection.setRequestMethod("POST");

			connection.setRequestProperty("Connection", "Keep-Alive");
			connection.setRequestProperty("Accept", "*/*" );
			connection.setRequestProperty("Accept-Charset", "euc-kr");
	    	connection.setRequestProperty("Accept-Encoding", "identity");
	    	connection.setRequestProperty("Referer", String.format("file://%s", URLEncoder.encode(pathToOurFile, "UTF-8")));
	    	connection.setRequestProperty("User-Agent", "NativeHost" );
	    	// Tells the server which chunk this is, 1-based, out of the total, e.g. "3/3" for the
	    	// last chunk of a 614400-byte file.
	    	connection.setRequestProperty("Range", String.format("%d/%d", chunkPosition+1, chunkCount) );

			outputStream = new DataOutputStream( connection.getOutputStream() );

			bytesAvailable = fileInputStream.available();
			bufferSize = Math.min(bytesAvailable, maxBufferSize);
			buffer = new byte[bufferSize];

			Log.d("##############", String.format("POSITION %d ........", currentLength));
			// Resumes reading at the byte after the last chunk sent, which matches the StartByte
			// offset given in the URL.
			if (currentLength > 0)
				fileInputStream.skip(currentLength);
			
			bytesRead  = fileInputStream.read(buffer, 0, bufferSize);
			Log.d("##############", String.format("POSITION %d ........", bytesRead));
			while (this.running && bytesRead > 0)
			{
				outputStream.write(buffer, 0, bytesRead);
				
				total += bytesRead;
				// Reads go in buffers of up to 8 KiB; the loop stops once a full chunk has been
				// written, at end of file, or when the task is cancelled.
				if (total >= chunkSize)
					break;

				bytesAvailable = fileInputStream.available();
				bufferSize = Math.min(bytesAvailable, maxBufferSize);
				bytesRead  = fileInputStream.read(buffer, 0, bufferSize);
				publishProgress((int)((currentLength + total)*100/length));
			}
			currentLength += total;
			if (currentLength >= length)
				publishProgress(100);

			fileInputStream.close();

			// The body is finished before the response is read: a stream flushed after that throws.
			outputStream.flush();
			outputStream.close();

			int serverResponseCode   = connection.getResponseCode();
			String serverResponseMessage = connection.getResponseMessage();
			
			// The record is built after the first reply whatever its status code, and is not
			// rebuilt for later chunks.
			if (record == null)
				setUploadRecord();
			// The chunk index advances even when the reply is not 200.
			chunkPosition++;
			
			Log.d("##############", String.format("chunkPosition %d  RESULT : %d %d %d ........", chunkPosition, currentLength, length, total));
			Log.d("##############", String.format("chunkPosition %d  RESULT : %s ........", serverResponseCode, serverResponseMessage));
			if (serverResponseCode != 200) {
				status = -1;
				return false;
			}
			return true;
		}
		catch (Exception ex)
		{

			status =-2;
			Log.d("*******", String.format("EXCEPTION : %s", ex.getMessage()));
		}
		finally
		{
			if (fileInputStream != null) {
				try {
					fileInputStream.close();
				} catch (Exception e) {
				}
			}
			if (connection != null)
				connection.disconnect();
		}
		return false;
	}
	public DocumentRecord getUploadRecord() {
		return record;
	}
	/**
	 * The server ID and link ID are the remote folder joined to the base name with '/', or the
	 * base name alone when the folder is null.
	 */
	private DocumentRecord setUploadRecord() {
		record = new DocumentRecord();
		record.bIsFolder 		= false;
		record.szDisplayName 	= filename;
		Date date = new Date();
		record.dtLastModified	= date;
		record.ContentLength	= length;
		if (StringUtils.isNull(filepath)) {
			record.m_key.szServerID = filename;
			record.szLinkId		 	= filename;
		} else {
			record.m_key.szServerID = String.format("%s/%s", filepath, filename);
			record.szLinkId		 	= String.format("%s/%s", filepath, filename);
		}
		record.nSyncType		= DataSync.SYNC_CREATE;
		return record;
	}
	/**
	 * Returns true, and does nothing, when every byte has already been sent; with both counters
	 * still at 0 this also holds before any chunk has run.
	 */
	public boolean start() {
		if (currentLength < length) {
			Log.d("##############", String.format("LOCAL %d ........", chunkPosition));
			Log.d("##############", String.format("LOCAL %s ........", filename));
			Log.d("##############", String.format("LOCAL %s ........", serverUrl));
			Log.d("##############", String.format("LOCAL %s ........", filepath));
			execute(filename, serverUrl, filepath);
			Log.d("##############", String.format("LOCAL %d ........", chunkPosition));
			return false;
		}
		return true;
	}
	@Override
	protected Void doInBackground(String... params) 
	{
		// params[0] is the full local path; fileInitial later replaces filename with its base
		// name.
		filename  = params[0];
		serverUrl = params[1];
		filepath  = params[2];
		Log.d("##############", String.format("doInBackground %d ........", params.length));
		// An optional fourth parameter gives the chunk index to resume from and resets the byte
		// offset to match; when it is absent or empty, the index kept in the field is used.
		if (params.length >= 4) {
			String posString = params[3];
			Log.d("##############", String.format("chunkString %s ........", posString));
			if (!StringUtils.isNullOrEmpty(posString)) {
				chunkPosition = Integer.parseInt(posString);
				currentLength = chunkPosition * chunkSize;
			}
		}
		
		Log.d("##############", String.format("doInBackground %d %d ........", chunkCount, currentLength));
		Log.d("##############", String.format("doInBackground %s ........", filename));
		Log.d("##############", String.format("doInBackground %s ........", serverUrl));
		Log.d("##############", String.format("doInBackground %s ........", filepath));
		
		if (!fileInitial(params[0]))
			status = -1;
		else 
            fileUpload(params[0], params[1], chunkPosition);
        
		return null;
	}
	@Override
	protected void onProgressUpdate(Integer... progress) {
		// setDialog must be called before the task runs, since each progress update goes to this
		// dialog.
		dialog.setProgress(progress[0]);
	}

	@Override
    protected void onPostExecute(Void result) 
    {
        try
        {
        	if (uploadHandler != null) {
	        	Message msg = Message.obtain(uploadHandler, 0);
	        	// arg1 is 1 when this chunk succeeded and bytes remain, 0 when the whole file is
	        	// sent, or the negative status after a failure.
	        	if (status == 0 && currentLength < length) {
	        		msg.arg1 = 1;
	        		uploadHandler.sendMessage(msg);
	        	} else {
	        		msg.arg1 = status;
	        		uploadHandler.sendMessage(msg);
	        		Log.d("##############", String.format("STATUS %d %d ........", chunkCount, status));
	        	}
        	}
        }
        catch (Exception e)
        {
        	;
	    }
    }
	@Override
	protected void onCancelled() {
		// The send loop checks this flag between buffers.
		running = false;
		super.onCancelled();
	}
}
