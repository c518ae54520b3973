/*
 * Plays back a recorded lecture note, with its pages shown in a WriteView and its audio driven by
 * a hidden RecordView, laid out on one timeline that spans every page. Startup is a chain:
 * onCreate posts uiHandler message 0, which builds both views and calls init(); init() loads the
 * note on a worker thread and sends message 1; message 1 builds the LecPlayerCV control and sends
 * message 2; message 2 attaches the views and starts the orientation listener. The per-page
 * runtime arrays and totalRunTime filled by init() are shared by the seek threads and by
 * progressChangedHandler, which turn between a timeline position and a page plus an offset inside
 * that page.
 */
package com.tormelor.omni_tutor;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.MotionEvent;
import android.view.OrientationEventListener;
import android.view.View;
import android.view.View.OnTouchListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.FrameLayout.LayoutParams;

import com.tormelor.omni_tutor.playerview.LecPlayerCV;
import com.tormelor.omni_tutor.playerview.LecPlayerCV.PlayerAction;
import com.tormelor.omni_tutor.playerview.LecPlayerCV.onPlayerActionChangedListener;
import com.tormelor.omni_tutor.recordView.RecordView;
import com.tormelor.omni_tutor.recordView.RecordView.BtnState;
import com.tormelor.omni_tutor.recordView.RecordView.MEDIA_STATE;
import com.tormelor.omni_tutor.recordView.RecordView.OnMediaCompleteListener;
import com.tormelor.omni_tutor.recordView.RecordView.OnMediaStateChangeListener;
import net.velrirel.withomni.omningwidget.WaitingDialog;
import com.tormelor.omnilecturewidget.util.Lib;

import java.io.File;
import java.util.Calendar;

import tormelor.android.omninoteengine.db.Board;
import tormelor.android.omninoteengine.db.JsonParser;
import tormelor.android.omninoteengine.db.JsonParser.FILE_WRITE_ERROR;
import tormelor.android.omninoteengine.db.Note;
import tormelor.android.omninoteengine.write.WriteView;

import org.json.JSONException;

public class PlayerActivity extends Activity 
{
	/**
	 * Distance in milliseconds that fast-forward and rewind move along the whole-note timeline.
	 */
	private static final int SKIP_TIME = 60000; // ms
	private Context context = this;
	/**
	 * Read from the intent in init(); onDestroy cleans up extracted lecture data and reinitializes
	 * JsonParser only when this is false.
	 */
	private boolean isPlayerApp = false;
	/**
	 * Natural orientation of the device; when it is portrait, sensor angles are shifted by 90
	 * degrees before being classified.
	 */
	private int factoryOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
	/**
	 * Last orientation applied to the layout, so the listener re-lays out the control only when
	 * the classified orientation changes.
	 */
	private int deviceOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;	
	/**
	 * Set by the init() thread for the error dialog shown when no note could be loaded.
	 */
	private String errorMsg = "";
	private String noteID;
	private FrameLayout rootFrame;
	private WriteView writeView;
	private RecordView recordView;
	private ProgressDialog progress;
	private WaitingDialog waitingDialog;
	private OrientationEventListener orientationEventListener;
	
	//control
	private LecPlayerCV lecPlayerCv;
	/**
	 * Runtime of each page, indexed like the note's pages; its values are compared against
	 * millisecond timeline positions.
	 */
	private long[] pageRuntimes;
	/**
	 * Start of each page on the whole-note timeline: runtimes 30000, 45000 and 20000 give starts
	 * of 0, 30000 and 75000.
	 */
	private long[] prevPageSumRuntimes;
	/**
	 * Sum of all page runtimes; seeks are capped 100 ms below it.
	 */
	private long totalRunTime = 0;
	
    @Override
    protected void onCreate(Bundle savedInstanceState) 
    {    	
        super.onCreate(savedInstanceState);    
        SubActivityMngr.getInstance().addActivity(this);
        // Window features must be requested before setContentView, which is called below.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        // The screen stays in portrait; landscape pages are handled by rotating the canvas and the
        // control in initCheckRotate().
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                
        rootFrame = new FrameLayout(this);
		LayoutParams rootFrameLP = new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);
		rootFrameLP.setMargins(0, 0, 0, 0);
		rootFrame.setLayoutParams(rootFrameLP);
		setContentView(rootFrame);
		
		// Stays up until message 2 attaches the views, or until an error path in init() dismisses
		// it.
		progress = ProgressDialog.show(context, null, getString(R.string.str_please_wait), true);
		waitingDialog = new WaitingDialog(context);
		
		// Building the views is deferred to message 0, 200 ms later, so onCreate returns with only
		// the empty frame and the progress dialog.
		uiHandler.sendEmptyMessageDelayed(0, 200);
    }    
    
    /**
     * Runs the startup steps in order: 0 builds the views and loads the note, 1 builds the
     * control, 2 attaches everything.
     */
    private Handler uiHandler = new Handler()
    {
		public void handleMessage(Message msg)
		{
			switch(msg.what)
			{				
				case 0:	//init UI				
				{
					writeView = new WriteView(context);
			    	LayoutParams writeViewLP = new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);
			    	writeView.setLayoutParams(writeViewLP);
			    	writeView.setVisibility(WriteView.VISIBLE);
			    	writeView.setBackgroundColor(Color.TRANSPARENT);
			    	
			    	// RecordView receives the WriteView and plays onto it; it is never shown
			    	// itself.
			    	recordView = new RecordView(context, writeView);
			    	recordView.setVisibility(RecordView.INVISIBLE);
			    	// Playback progress reaches the control through progressChangedHandler.
			    	recordView.setProgressChangedHandler(progressChangedHandler);
			    	recordView.setOnMediaStateChangeListener(new OnMediaStateChangeListener()
					{
						@Override
						public void onMediaStateChange(MEDIA_STATE mediaState)
						{
							// Closes the waiting dialog opened by seek actions once playback
							// reports a new state.
							if(waitingDialog != null)
							{
								waitingDialog.dismiss();
							}
						}
					});
			    	recordView.setOnMediaCompleteListener(new OnMediaCompleteListener()
			    	{
			    		@Override
			    		public void onComplete()
			    		{
			    			//play next page
			    			if(writeView.getCurrentNote().size() > writeView.getCurrentNote().getPageIndex()+1)
			    			{
			    				writeView.nextPage(false);
			    				// Each page change in this file loads that page's events before
			    				// playback starts on it.
			    				writeView.getCurrentNote().getPage(writeView.getCurrentNote().getPageIndex()).loadOLEvent();
			    				writeView.init();
			    				
			    				// Every startPlay call in this file is preceded by setting
			    				// ojhPlayBtn to true.
			    				recordView.ojhPlayBtn = true;
			    				recordView.startPlay();
			    			}
			    			else
			    			{
			    				writeView.movePageByIndex(0, true);
			    				lecPlayerCv.playBtnReset();
			    				lecPlayerCv.updateProgressByValue(0l);
			    			}
			    		}
			    	});
					
			    	init();
				}
					break;
				case 1:	//init control
				{
					// totalRunTime is already known here, because message 1 is sent only after
					// init() has summed the page runtimes.
					lecPlayerCv = new LecPlayerCV(context, 0, Lib.maxWindowHeight-Lib.intRatio(false, 153), totalRunTime);
					lecPlayerCv.setOnPlayerActionChangedListener(new onPlayerActionChangedListener()
					{
						@Override
						public void onPlayerActionChanged(PlayerAction event, Object data)
						{
							// Read once, before the switch; FF and REW use it as the current
							// offset inside the current page.
							final long currentplayTime = recordView.getCurrentPlayTime();
							
							switch(event)
							{							
								case SKIP_START:								
									// A drag on the progress bar pauses audio without redrawing;
									// SKIP_END then seeks to the released position.
									recordView.stopPlayWithoutScreenUpdate();
									break;
									
								case SKIP_END:
								{
									// The seek runs on a worker thread, and the media state
									// listener closes this dialog when playback restarts.
									waitingDialog.show();
									
									Thread thread = new Thread(new Runnable()
									{
										@Override
										public void run()
										{	
											int currentPageIndex = writeView.getCurrentNote().getPageIndex();
											int totalPageCount = writeView.getCurrentNote().size();
											int runtimeSum = 0;	
											// data holds the target timeline position in
											// milliseconds, capped just below the end of the note.
											long seektoTime = Math.min(totalRunTime-100l, Long.parseLong(data.toString()));
											
											int newPageIndex = 0;		
											// Finds the first page whose cumulative end passes the
											// target. With runtimes 30000, 45000, 20000 and a
											// target of 50000, the sum is 30000 after page 0 and
											// 75000 after page 1, so page 1 is chosen.
											for(int i=0; i<totalPageCount; i++)
											{
												runtimeSum += pageRuntimes[i];
												
												if(runtimeSum > seektoTime)	
												{
													newPageIndex = i;
													break;
												}					
											}
	
											if(newPageIndex != currentPageIndex)
											{
												writeView.movePageByIndex(newPageIndex, false);
												writeView.getCurrentNote().getPage(writeView.getCurrentNote().getPageIndex()).loadOLEvent();
											}
											
											// The offset inside the page is the target minus the
											// page's start: 50000 - (75000 - 45000) = 20000.
											recordView.setSeekToTime(seektoTime-(runtimeSum-pageRuntimes[newPageIndex]));
											recordView.ojhPlayBtn = true;
											recordView.startPlay();
											
											// This runs on a worker thread, so the button change
											// is posted to the UI thread.
											runOnUiThread(new Runnable()
											{
												@Override
												public void run()
												{
													lecPlayerCv.playBtnPresse();
												}
											});
										}
									});
									thread.start();
								}
									break;
								case HOME:
									finish(); //go back
									break;
								case PLAY:
									// From stopped, the page is re-initialized and play starts
									// fresh; from paused, play resumes; in any other state the
									// action is ignored.
									if(recordView.playBtnState == BtnState.PLAY_STOP)
									{
										writeView.init();
										recordView.ojhPlayBtn = true;
										recordView.startPlay();
									}
									else if(recordView.playBtnState == BtnState.PLAY_PAUSE)
									{
										recordView.reStartPlay();
									}
									break;
								case PAUSE:
									if(recordView.playBtnState == BtnState.PLAYING)
									{
										recordView.pausePlay();
									}
									break;
								case STOP:
									// Acts only while playing or paused; it returns to page 0 and
									// zeroes the progress bar.
									if(recordView.playBtnState == BtnState.PLAYING
											|| recordView.playBtnState == BtnState.PLAY_PAUSE)
									{
										recordView.stopPlay();
										writeView.movePageByIndex(0, true);
										writeView.init();
										
										lecPlayerCv.playBtnReset();
										lecPlayerCv.updateProgressByValue(0l);
									}
									break;
								case FF:
								{
									// Audio is stopped before the worker thread seeks.
									recordView.stopPlayWithoutScreenUpdate();
									waitingDialog.show();
									
									Thread ffThread = new Thread(new Runnable()
									{
										@Override
										public void run()
										{	
											int currentPageIndex = writeView.getCurrentNote().getPageIndex();
											int totalPageCount = writeView.getCurrentNote().size();
											int runtimeSum = 0;
											// Target = current page start + offset in page + 60 s.
											// A page starting at 30000 with an offset of 10000
											// gives 100000; if the total is 95000, the target is
											// capped at 94900 on the last page.
											long seektoTime = Math.min(totalRunTime-100l, prevPageSumRuntimes[currentPageIndex]+currentplayTime+SKIP_TIME);
											
											int newPageIndex = 0;		
											for(int i=0; i<totalPageCount; i++)
											{
												runtimeSum += pageRuntimes[i];
												
												if(runtimeSum > seektoTime)	
												{
													newPageIndex = i;
													break;
												}					
											}
															
											if(newPageIndex != currentPageIndex)
											{
												writeView.movePageByIndex(newPageIndex, false);
												writeView.getCurrentNote().getPage(writeView.getCurrentNote().getPageIndex()).loadOLEvent();
											}							
											recordView.setSeekToTime(seektoTime-(runtimeSum-pageRuntimes[newPageIndex]));
											recordView.ojhPlayBtn = true;
											recordView.startPlay();
											
											runOnUiThread(new Runnable()
											{
												@Override
												public void run()
												{
													lecPlayerCv.playBtnPresse();
												}
											});
										}
									});
									ffThread.start();
								}
									break;
								case REW:
								{									
									recordView.stopPlayWithoutScreenUpdate();
									waitingDialog.show();
									
									Thread rewThread = new Thread(new Runnable()
									{
										@Override
										public void run()
										{	
											int currentPageIndex = writeView.getCurrentNote().getPageIndex();
											int totalPageCount = writeView.getCurrentNote().size();
											int runtimeSum = 0;
											// Target = current page start + offset in page - 60 s,
											// floored at 0: 30000 + 10000 - 60000 = -20000 becomes
											// 0, which is page 0 at offset 0.
											long seektoTime = Math.max(0, prevPageSumRuntimes[currentPageIndex]+currentplayTime-SKIP_TIME);
											
											int newPageIndex = 0;		
											for(int i=0; i<totalPageCount; i++)
											{
												runtimeSum += pageRuntimes[i];
												
												if(runtimeSum > seektoTime)	
												{
													newPageIndex = i;
													break;
												}					
											}
															
											if(newPageIndex != currentPageIndex)
											{
												writeView.movePageByIndex(newPageIndex, false);
												writeView.getCurrentNote().getPage(writeView.getCurrentNote().getPageIndex()).loadOLEvent();
											}							
											recordView.setSeekToTime(seektoTime-(runtimeSum-pageRuntimes[newPageIndex]));
											recordView.ojhPlayBtn = true;
											recordView.startPlay();
											
											runOnUiThread(new Runnable()
											{
												@Override
												public void run()
												{
													lecPlayerCv.playBtnPresse();
												}
											});
										}
									});
									rewThread.start();
								}
									break;
								default:
									break;
							}
						}
					});
					
					// Each finger lift toggles the control's visibility; returning false leaves
					// the touch to WriteView as well.
					writeView.setOnTouchListener(new OnTouchListener()
					{
						@Override
						public boolean onTouch(View v, MotionEvent event)
						{
							if(event.getAction() == MotionEvent.ACTION_UP)
							{
								if(lecPlayerCv.isShown())
								{
									lecPlayerCv.setVisibility(LecPlayerCV.INVISIBLE);
								}
								else
								{
									lecPlayerCv.setVisibility(LecPlayerCV.VISIBLE);
								}		
							}
							return false;
						}
					});
					
					uiHandler.sendEmptyMessage(2);
				}	
					break;
				case 2:
				{
			    	// Add order sets the stacking, so the control is drawn above the page views.
			    	rootFrame.addView(writeView);
			    	rootFrame.addView(recordView);
			    	rootFrame.addView(lecPlayerCv);
			    	progress.dismiss();
			    	
			    	// The listener is started only after the views are attached, because it reads
			    	// their sizes.
			    	initCheckRotate();
				}
					break;	
				default:
					break;	
			}	
			super.handleMessage(msg);		
		}		
	};
	
	/**
	 * Converts the page-relative position into a timeline position by adding the runtimes of all
	 * earlier pages, e.g. page 2 at 5000 with runtimes 30000 and 45000 gives 80000.
	 */
	Handler progressChangedHandler = new Handler()
	{
		@Override
		public void handleMessage(Message msg) 
		{    
			long playTime = writeView.getCurrentPosition();
			long prevPlayTime = 0;
			int currentPageIndex = writeView.getCurrentNote().getPageIndex();
			
			for(int i=0; i<currentPageIndex; i++)
			{
				prevPlayTime += pageRuntimes[i];
			}
			
			lecPlayerCv.updateProgressByValue(prevPlayTime+playTime);
		}
	};
	    
	private void initCheckRotate() 
	{
		factoryOrientation = Lib.getDeviceDefaultOrientation(this);
		
		orientationEventListener = new OrientationEventListener(this)
		{
			@Override
			public void onOrientationChanged(int orientation) 
			{
				// Negative angles mean no usable orientation reading and are ignored.
				if(orientation >= 0)
				{
					// Only pages marked horizontal follow the device's rotation; any other page
					// forces the portrait layout back.
					if(writeView.isCurrentPageHorizontal())
					{
						int newOrientation = orientation;
						int preDeviceOrientation = deviceOrientation;
						
						if(factoryOrientation == ActivityInfo.SCREEN_ORIENTATION_PORTRAIT)
						{
							// On portrait-natural devices a sensor angle of 270 becomes 0, which
							// counts as landscape, and 90 becomes 180, which counts as reverse
							// landscape.
							newOrientation = (orientation+90) % 360;
						}
						
						// Only the bands above 330 or below 30, and between 150 and 210, switch
						// state; angles outside them keep the previous orientation.
						if(deviceOrientation != ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE && (newOrientation < 30 || newOrientation > 330))
						{
							deviceOrientation = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
						}
						else if(deviceOrientation != ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE && (newOrientation < 210 && newOrientation > 150))
						{
							deviceOrientation = ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE;
						}
						
						if(preDeviceOrientation != deviceOrientation)
						{
							FrameLayout.LayoutParams lecPlayerCtrlLP = (FrameLayout.LayoutParams) lecPlayerCv.getLayoutParams();
							int lecPlayerCtrlWidth = lecPlayerCv.getWidth();
							int lecPlayerCtrlHeight = lecPlayerCv.getHeight(); 
							
							if(deviceOrientation == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE)
							{
								writeView.setCanvasRotation(180.0f);
								writeView.drawOnSurface();
								
								// The control turns about its own centre, so a width of 600 and a
								// height of 100 need a left margin of -250 for the rotated strip
								// to sit at x 0. The top margin centres it vertically.
								lecPlayerCtrlLP.setMargins(0-Math.round((lecPlayerCtrlWidth-lecPlayerCtrlHeight)/2f), writeView.getViewHeight()/2-lecPlayerCtrlHeight/2, 0, 0);
								lecPlayerCv.setLayoutParams(lecPlayerCtrlLP);
								lecPlayerCv.setRotation(90);
							}
							else
							{
								writeView.setCanvasRotation(0f);
								writeView.drawOnSurface();
								
								// Mirrors the landscape case against the right edge: a margin of
								// width - 350 places a rotated 600 by 100 control at the last 100
								// pixels.
								lecPlayerCtrlLP.setMargins(writeView.getViewWidth()-Math.round((lecPlayerCtrlWidth+lecPlayerCtrlHeight)/2f), writeView.getViewHeight()/2-lecPlayerCtrlHeight/2, 0, 0);
								lecPlayerCv.setLayoutParams(lecPlayerCtrlLP);
								lecPlayerCv.setRotation(-90);
							}
						}
					}
					else if(deviceOrientation != ActivityInfo.SCREEN_ORIENTATION_PORTRAIT || lecPlayerCv.getRotation() != 0.0f)
					{
						deviceOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
						writeView.setCanvasRotation(0f);
						writeView.drawOnSurface();
						
						//change play control window
						FrameLayout.LayoutParams lecPlayerCtrlLP = (FrameLayout.LayoutParams) lecPlayerCv.getLayoutParams();
						int lecPlayerCtrlHeight = lecPlayerCv.getHeight();
						lecPlayerCtrlLP.setMargins(0, writeView.getViewHeight()-lecPlayerCtrlHeight, 0, 0);
						lecPlayerCv.setLayoutParams(lecPlayerCtrlLP);
						lecPlayerCv.setRotation(0.0f);
					}
				}	
			}
		};
		
		orientationEventListener.enable();
	}
	
	@Override
	protected void onResume() 
	{
		super.onResume();
		// Still null until message 2 has run initCheckRotate().
		if(orientationEventListener != null)
		{
			orientationEventListener.enable();
		}
	}
	
	@Override
	protected void onPause() 
	{	
		// Leaving the screen ends playback and returns to page 0, so coming back starts from the
		// beginning.
		if(orientationEventListener != null)
		{
			orientationEventListener.disable();
		}
		
		if(recordView != null && (recordView.playBtnState == BtnState.PLAYING
				|| recordView.playBtnState == BtnState.PLAY_PAUSE))
		{
			recordView.stopPlay();
			writeView.movePageByIndex(0, true);
			writeView.init();
			
			lecPlayerCv.playBtnReset();
			lecPlayerCv.updateProgressByValue(0l);
		}
		
		super.onPause();		
	}

	@Override
	protected void onDestroy() 
	{		
		SubActivityMngr.getInstance().removeActivity(this);
		super.onDestroy();
		
		// Null if the activity is destroyed before message 0 has run.
		if(recordView != null)
		{
			recordView.deleteTempAudioFolder();
		}
		
		if(!isPlayerApp)
		{
			// Only the lecture-file path extracts data, so only that path removes the extracted
			// folder and reinitializes JsonParser with true.
			if(JsonParser.isDefaultDirectoryChanged)
			{
				JsonParser.deleteFile(JsonParser.getDefaultFolder());
			}
			
			JsonParser.init(this, true);
		}
	}
	
	private void init()
	{
    	// Note loading runs off the UI thread; its results reach the UI through uiHandler or
    	// runOnUiThread.
    	Thread startThread = new Thread(new Runnable()
        {
			@Override
			public void run() 
			{ 
				// Set only when the lecture file needed protected extraction; it makes the serial
				// check below apply.
				boolean needToCheckSerial = false;
				isPlayerApp = getIntent().getBooleanExtra("IS_PLAYER_APP", false);			
				Note selectedNote = null;
				
				if(isPlayerApp)
				{
					int currentNoteIndex = getIntent().getIntExtra("CURRENTNOTEINDEX", -99);
					int selectedPackIndex = getIntent().getIntExtra("SELECTED_PACK_INDEX", -1);
					
					try 
					{
						// A pack index of -1 means the note is taken directly from the Board
						// rather than from a pack.
						if(selectedPackIndex == -1)
						{
							selectedNote = Board.getInstance().getNote(currentNoteIndex);
						}
						else
						{
							selectedNote = Board.getInstance().getPack(selectedPackIndex).getNote(currentNoteIndex);
						}

						if(selectedNote != null)
						{
							noteID = selectedNote.getId();
						}
						else
						{
							errorMsg = getString(R.string.str_wrong_lec_file);
						}
					}
					catch (JSONException e) 
					{
						errorMsg = getString(R.string.str_wrong_lec_file);
					}
				}
				else
				{
					String selectedLecFileName = getIntent().getStringExtra("SELECTED_FILE");
					// Initialized with false for extraction; onDestroy reinitializes with true.
					JsonParser.init(context, false);					
					FILE_WRITE_ERROR result = JsonParser.extractLecFile(selectedLecFileName);
					
					// A WRONG_PASS result is retried with protected extraction; if that also
					// fails, the result is mapped to a message below.
					if(result == FILE_WRITE_ERROR.WRONG_PASS)
					{
						result = JsonParser.extractLecFileProtect(selectedLecFileName);
						needToCheckSerial = true;
					}
					
					if(result == FILE_WRITE_ERROR.OK)
					{
						File defaultNoteFolder = JsonParser.getDefaultNoteDirectory();
						File[] notesFolder = defaultNoteFolder.listFiles();
						
						// Accepted only when exactly one note folder was extracted; otherwise
						// selectedNote stays null and errorMsg is not set here.
						if(notesFolder.length == 1)	//Note file exist
						{
							noteID = notesFolder[0].getName();
							
							try 
							{
								selectedNote = new Note(noteID);
							}
							catch(JSONException e)
							{
								selectedNote = null;
								errorMsg = getString(R.string.str_wrong_lec_file);
							}
						}
					}
					else
					{
						selectedNote = null;
						
						switch(result)
						{
							case WRONG_PASS:
								errorMsg = getString(R.string.str_play_only_or_wrong_file);
								break;
							case NOT_ENOUGH_SPACE:
								errorMsg = getString(R.string.str_error_msg_no_space_general);
								break;								
							case JSON_ERROR:
								errorMsg = getString(R.string.str_wrong_lec_file);
								break;
							default:
								break;
						}
					}
				}
						
				if(selectedNote != null)  
				{
					Calendar cal = Calendar.getInstance();
					// Calendar.MONTH counts from zero, hence the + 1; the date string has no zero
					// padding.
					String currentDate = cal.get(Calendar.YEAR) + "/" + (cal.get(Calendar.MONTH) + 1)
							+ "/" + cal.get(Calendar.DATE);
					
					// A protected file whose serial does not match the device is refused outright,
					// before the date check.
					if(needToCheckSerial && !selectedNote.checkSerialMatch(android.os.Build.SERIAL))
					{
						progress.dismiss();
						runOnUiThread(new Runnable() 
						{
							public void run() 
							{
								new AlertDialog.Builder(context)					
								.setMessage(R.string.str_not_allowed_lec_file)
								.setPositiveButton("OK", new DialogInterface.OnClickListener() 
								{										
									@Override
									public void onClick(DialogInterface dialog, int which) 
									{
										finish();
									}
								}).show();
							}
						});
					}
					else if(selectedNote.getSerialNo(true).equals(android.os.Build.SERIAL) || selectedNote.checkLimitDate(currentDate))
					{
						writeView.setNote(selectedNote);
						int pageCount = selectedNote.size();
						pageRuntimes = new long[pageCount];
						prevPageSumRuntimes = new long[pageCount];
						totalRunTime = 0l;
						
						// Each page's start is stored before that page's runtime is added, so
						// prevPageSumRuntimes[0] is always 0.
						for(int i=0; i<pageCount; i++)
						{
							prevPageSumRuntimes[i] = totalRunTime;
							pageRuntimes[i] = selectedNote.getPageRunTimeByIndex(i);
							totalRunTime += pageRuntimes[i];
						}				
						
						writeView.setZoomMode(true);
						writeView.getCurrentNote().getPage(writeView.getCurrentNote().getPageIndex()).loadOLEvent();
						recordView.setRecordSettingData(writeView.getCurrentNote().getRecoredSettingData());
						// The control can only be built once the runtimes are known, so message 1
						// is sent last.
						uiHandler.sendEmptyMessage(1);
					}
					else
					{
						progress.dismiss();
						runOnUiThread(new Runnable() 
						{
							public void run() 
							{
								new AlertDialog.Builder(context)					
								.setMessage(R.string.str_expired_lec_file)
								.setPositiveButton("OK", new DialogInterface.OnClickListener() 
								{										
									@Override
									public void onClick(DialogInterface dialog, int which) 
									{
										finish();
									}
								}).show();
							}
						});
					}
				} 
				else
				{
					// No note was loaded, so errorMsg is shown and OK closes the activity.
					progress.dismiss();
					runOnUiThread(new Runnable() 
					{
						public void run() 
						{
							new AlertDialog.Builder(context)
							.setTitle(R.string.str_error_msg_title)
							.setIcon(android.R.drawable.ic_dialog_alert)					
							.setMessage(errorMsg)
							.setPositiveButton("OK", new DialogInterface.OnClickListener() 
							{										
								@Override
								public void onClick(DialogInterface dialog, int which) 
								{
									finish();
								}
							}).show();
						}
					});
				}				
			}        	
        });
    	startThread.start();
	}
}
