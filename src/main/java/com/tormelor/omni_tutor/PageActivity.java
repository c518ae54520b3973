/*
 * Full-screen, portrait-locked editor for one note's pages. It ties a WriteView canvas to a
 * PageMenuActionCtrl menu bar, a RecordView for audio recording and playback, a palm pad, and two
 * pen-out-of-range edge strips. onCreate picks the full editor when the CURRENTNOTEINDEX extra is
 * zero or more, and a standalone origin-setting mode with no canvas or menu otherwise. Menu
 * actions and hardware keys feed page navigation, recording, playback, template change, PDF
 * import, page insert/delete and protected export. These paths share currentPageIndex,
 * wasRecording, pageNaviDirection, isNewRecord, needToClose and isRecordStopping, which
 * RecordView's stop callbacks read back. Worker threads report failures through uiHandler, which
 * shows the dialogs on the UI thread; pen events from the base class go to the origin tool, to
 * touch dispatch, or to the edge strips.
 */
package com.tormelor.omni_tutor;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.PaintDrawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.RelativeSizeSpan;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.OrientationEventListener;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.tormelor.omni_tutor.PageMenuActionCtrl.MenuAction;
import com.tormelor.omni_tutor.PageMenuActionCtrl.OnMenuActionListener;
import com.tormelor.omni_tutor.recordView.RecordView;
import com.tormelor.omni_tutor.recordView.RecordView.BtnState;
import com.tormelor.omni_tutor.recordView.RecordView.OnMediaCompleteListener;
import com.tormelor.omni_tutor.struct.PenStruct;
import com.tormelor.omni_tutor.view.FileImport;
import com.tormelor.omni_tutor.view.FileImport.PopupBtnEventListener;
import com.tormelor.omni_tutor.view.PalmPad;
import com.tormelor.omni_tutor.view.PenSleepInfoDialog;
import com.tormelor.omnilecturewidget.dialog.FolderExplorerDialog;
import com.tormelor.omnilecturewidget.dialog.FolderExplorerDialog.OnPopupBtnClickListener;
import com.tormelor.omnilecturewidget.dialog.FolderExplorerDialog.PopupBtnType;
import com.tormelor.omnilecturewidget.dialog.UtilDialog;
import com.tormelor.omnilecturewidget.util.Lib;
import com.rallavio.sdk.pen.PenCommand;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;

import tormelor.android.omninoteengine.db.Board;
import tormelor.android.omninoteengine.db.JsonParser;
import tormelor.android.omninoteengine.db.JsonParser.FILE_WRITE_ERROR;
import tormelor.android.omninoteengine.utils.ToolFunc;
import tormelor.android.omninoteengine.utils.ToolFunc.OnToolStateChangedListener;
import tormelor.android.omninoteengine.utils.ToolFunc.Tool;
import tormelor.android.omninoteengine.utils.ToolFunc.ToolState;
import tormelor.android.omninoteengine.write.WriteView;
import tormelor.android.omninoteengine.write.WriteView.PenType;
import tormelor.android.omniutilengine.hw_pen.EquilPenCtrl;
import tormelor.android.omniutilengine.hw_pen.NeoLabPenCtrl;
import tormelor.android.omniutilengine.hw_pen.PenGenPenCtrl;
import tormelor.android.omniutilengine.usb.PenEvent;
import tormelor.android.omniutilengine.usb.UsbPenActivity;

import org.json.JSONException;

public class PageActivity extends UsbPenActivity{
	/**
	 * Set to this activity in onCreate and used to build every view and dialog here, including
	 * those created from listeners and worker callbacks.
	 */
	private Context context;
	
	private FrameLayout rootFrame;
	private RecordView recordView;
	private PageMenuActionCtrl pageMenuActionCtrl;
	private WriteView writeView;
	/**
	 * Index of the note being edited, read from the intent with -99 as the default; any negative
	 * value selects the standalone origin mode in onCreate.
	 */
	private int currentNoteIndex = 0;
	/**
	 * Mirror of the page WriteView shows. Each navigation, insert or delete stores the index those
	 * calls return, and setEnableState uses it to enable menu item 7 only when it is above 0.
	 */
	private int currentPageIndex = 0;
	private ToolFunc toolFunc;
	/**
	 * Stays invisible except while recording without a connected pen (REC action, pen detach and
	 * disconnect handlers). It is only created in editor mode.
	 */
	private PalmPad palmpad;
	/**
	 * Vertical 50px strip, moved between the left and right screen edges by onPenEvent when a
	 * Bluetooth pen reports x outside the display width.
	 */
	private FrameLayout vPenOutOfRangeIndi;
	private FrameLayout.LayoutParams vPenOutOfRangeIndiLP;
	/**
	 * Horizontal 50px strip, moved between the top of the canvas and the bottom of the display by
	 * onPenEvent when the pen's y leaves the drawable area.
	 */
	private FrameLayout hPenOutOfRangeIndi;
	private FrameLayout.LayoutParams hPenOutOfRangeIndiLP;
	/**
	 * ARGB pair for the strip gradients: the first colour has alpha 0x88 and the second alpha 0,
	 * so each strip fades out from the screen edge it is placed on.
	 */
	private int penOutOfRangeColors[] = new int[]{0x88ff5555,0x00ff5555};
	/**
	 * True in the standalone origin mode, where recordView and writeView are never created;
	 * onPause skips stopAction then, and originEndCallback leaves the activity.
	 */
	private boolean isStartSingle=false;
	/**
	 * Set when a page move interrupts an active recording so that, once the save finishes, the
	 * page action restarts recording on the new page; cleared after that move and on every error
	 * path.
	 */
	private boolean wasRecording = false;
	/**
	 * Read in onRecStopped to choose nextPageAction or prevPageAction after a recording stopped by
	 * navigation has been saved, and reset to 0 there.
	 */
	private int pageNaviDirection = 0; // 0 : none, -1 = page_prev, 1 = page_next
	/**
	 * Set when exit is confirmed during recording; onRecStopped then clears the note's page data
	 * and finishes instead of doing normal post-stop work.
	 */
	private boolean needToClose = false;
	/**
	 * Chooses how a recording is stopped: true pairs startRec with stopRec, false pairs addRec
	 * (continuing an existing file) with stopRec_AddWave.
	 */
	private boolean isNewRecord;
	private OrientationEventListener orientationEventListener;
	/**
	 * Filled by initCheckRotate from Lib.getDeviceDefaultOrientation and compared against
	 * Configuration.ORIENTATION_PORTRAIT to decide whether sensor angles need a 90-degree shift.
	 */
	private int factoryOrientation = Configuration.ORIENTATION_PORTRAIT;
	/**
	 * After the orientation listener runs it holds ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE or
	 * SCREEN_ORIENTATION_REVERSE_LANDSCAPE. The initial value equals neither, so the
	 * origin-rotation branches do nothing until a landscape reading arrives.
	 */
	private int deviceOrientation = Configuration.ORIENTATION_PORTRAIT;
	/**
	 * Created lazily on the first pen-sleep notice and reused; set back to null when dismissed in
	 * onPause or onClosePenSleepAction.
	 */
	private PenSleepInfoDialog penSleepInfoDialog;
	/**
	 * Held so a touch on the canvas can close an open import popup and drop it.
	 */
	private FileImport fileImport;
	/**
	 * True while an asynchronous recording stop is in flight. It is volatile because it is cleared
	 * inside RecordView's stop callbacks while onPause polls it.
	 */
	private volatile boolean isRecordStopping = false;
	
	
	/**
	 * Window features are requested before any setContentView, and both later setContentView calls
	 * come after them as Android requires.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Registers this instance with SubActivityMngr; onDestroy removes it again.
		SubActivityMngr.getInstance().addActivity(this);
		
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
		        WindowManager.LayoutParams.FLAG_FULLSCREEN);
		
		//화면 꺼짐이 되지 않도록
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		
		// The activity stays portrait; landscape pages are instead drawn by rotating the canvas 0
		// or 180 degrees in the orientation listener.
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		
		context = this;
		
		{
			Intent it = getIntent();
			// -99 marks a missing extra and makes the standalone origin branch below run.
			currentNoteIndex = it.getIntExtra("CURRENTNOTEINDEX", -99);
		}
		
		
		// -1 means the note comes straight from Board's note list; any other value selects the
		// note inside that pack.
		int selectedPackIndex = getIntent().getIntExtra("SELECTED_PACK_INDEX", -1);
		
		rootFrame = new FrameLayout(context);
		FrameLayout.LayoutParams rootFrameLP = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
		rootFrameLP.setMargins(0, 0, 0, 0);
		rootFrame.setLayoutParams(rootFrameLP);
		
		
		// Order matters here: the menu controller is built first because initWriteView reads its
		// bar height for the top margin, and RecordView is built after WriteView because it takes
		// the canvas. Views are added to rootFrame in call order, so the palm pad and then the
		// edge strips are stacked above the canvas and record view.
		if(currentNoteIndex >= 0){
			isStartSingle=false;
			initPageMenuActionCtrl();
			initWriteView();
			initRecordView();
			
			toolFunc = new ToolFunc(this, writeView);
			// While any tool is running the whole menu bar is disabled; any other tool state
			// restores the idle preset.
			toolFunc.setOnToolStateChangedListener(new OnToolStateChangedListener() {
				@Override
				public void onToolStateChanged(ToolState toolState) {
					if( toolState == ToolState.STARTED){
						setEnableState(menubarBtnState.ALL_DISABLE);
					}else{
						setEnableState(menubarBtnState.STANBY);
					}
				}
			});
			
			// The palm pad covers the window height minus the menu bar, matching the area the
			// canvas occupies under its top margin.
			palmpad = new PalmPad(context, (Lib.maxWindowHeight-this.pageMenuActionCtrl.getMenuBarHeight()));
			rootFrame.addView(palmpad);
			palmpad.setVisibility(View.INVISIBLE);
			
			
			
			// A JSONException while loading the note or its record settings is only printed; setup
			// continues with whatever state WriteView and RecordView were left in.
			try {
				if( selectedPackIndex==-1){
					writeView.setNote(Board.getInstance().getNote(currentNoteIndex));
				}else{
					writeView.setNote(Board.getInstance().getPack(selectedPackIndex).getNote(currentNoteIndex));
				}
				
				
				recordView.setRecordSettingData(writeView.getCurrentNote().getRecoredSettingData());
			} catch (JSONException e) {
				e.printStackTrace();
			}
			
			setContentView(rootFrame);
			setEnableState(menubarBtnState.STANBY);
			
			// Tool button 1 and the canvas stylus mode follow the pen connection, and the pen
			// attach/detach/connect handlers keep them in step later.
			if(isPenConnected() == true){
				pageMenuActionCtrl.setToolBtnEnable(1, true);
				writeView.stylusUsing(true);
			}else{
				pageMenuActionCtrl.setToolBtnEnable(1, false);
				writeView.stylusUsing(false);
			}
			
			// 펜 타입 설정
			writeView.setPenType(PenType.values()[PenStruct.getInstance().getCurrentPenBlock()]);
			pageMenuActionCtrl.initData(writeView.getCurrentNote());
			
			
			
			
			
			// Left-edge strip: 50px wide, as tall as the display minus the menu bar, placed
			// directly under the bar and hidden until onPenEvent needs it.
			vPenOutOfRangeIndi = new FrameLayout(context);
			GradientDrawable vGradient = new GradientDrawable(GradientDrawable.Orientation.LEFT_RIGHT, penOutOfRangeColors);
			vPenOutOfRangeIndi.setBackgroundDrawable(vGradient);
			vPenOutOfRangeIndiLP = new FrameLayout.LayoutParams(50, (Lib.displayHeight - this.pageMenuActionCtrl.getMenuBarHeight()));
			vPenOutOfRangeIndiLP.leftMargin = 0;
			vPenOutOfRangeIndiLP.topMargin = this.pageMenuActionCtrl.getMenuBarHeight();
			vPenOutOfRangeIndi.setLayoutParams(vPenOutOfRangeIndiLP);
			vPenOutOfRangeIndi.setVisibility(View.INVISIBLE);
			rootFrame.addView(vPenOutOfRangeIndi);
			
			// Top strip: full display width, 50px tall, starting at the bottom of the menu bar and
			// hidden until needed.
			hPenOutOfRangeIndi = new FrameLayout(context);
			GradientDrawable hGradient = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, penOutOfRangeColors);
			hPenOutOfRangeIndi.setBackgroundDrawable(hGradient);
			hPenOutOfRangeIndiLP = new FrameLayout.LayoutParams(Lib.displayWidth, 50);
			hPenOutOfRangeIndiLP.leftMargin = 0;
			hPenOutOfRangeIndiLP.topMargin = this.pageMenuActionCtrl.getMenuBarHeight();
			hPenOutOfRangeIndi.setLayoutParams(hPenOutOfRangeIndiLP);
			hPenOutOfRangeIndi.setVisibility(View.INVISIBLE);
			rootFrame.addView(hPenOutOfRangeIndi);
			
			
			
			// Only the editor mode listens to the sensor, because the listener reads writeView on
			// every reading.
			initCheckRotate();
		}else{
			// Standalone origin mode: ToolFunc gets no canvas and the ORIGIN tool starts at once;
			// originEndCallback later leaves the activity.
			setContentView(rootFrame);
			isStartSingle = true;
			toolFunc = new ToolFunc(this, null);
			toolFunc.startTool(Tool.ORIGIN);
			// deviceOrientation still holds its initial value here, so neither rotation branch
			// matches at this point in onCreate.
			if(deviceOrientation == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE){
				toolFunc.setOriginViewRotate(180f);
			}else if(deviceOrientation == ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE){
				toolFunc.setOriginViewRotate(0f);
			}
		}
		// Bluetooth pens of the PenGen type are switched to op mode 1 while this screen exists and
		// back to 0 in onDestroy; the response code is ignored.
		if(PenGenPenCtrl.isConnected){
			PenGenPenCtrl.mPenManager.penSetOpMode((byte) 1, new PenCommand.OnPenModeChangedListener() {
				@Override
				public void onResponse(short error) {
				}
			});
		}
		
	} // end of onCreate
	
	/**
	 * Builds the sensor listener that rotates canvas and origin view by 180 degrees to follow how
	 * the device is held, but only for landscape pages.
	 */
	private void initCheckRotate(){
		factoryOrientation = Lib.getDeviceDefaultOrientation(this);
		orientationEventListener = new OrientationEventListener(this){
			
			@Override
			public void onOrientationChanged(int orientation) {
				// Negative angles come from OrientationEventListener.ORIENTATION_UNKNOWN, as when
				// the device lies flat, and are ignored.
				if(orientation < 0){
					return;
				}
				
				if(writeView.isCurrentPageHorizontal() == false){
					return; // 현재 페이지가 세로 일 경우. 아무 처리도 하지 않는다.
				}
				
				int newOrientation = orientation;
				int preDeviceOrientation = deviceOrientation;
				
				// Example: on a device whose default is portrait, a raw reading of 250 becomes
				// (250 + 90) % 360 = 340, which falls into the landscape window below.
				if(factoryOrientation == Configuration.ORIENTATION_PORTRAIT){
					// 만약 디폴트가 세로화면일 경우 가로 화면(UI)을 기준으로 좌표를 계산하기 위해서 90도를 더해 줌.
					newOrientation = (orientation + 90)%360;
				}
				
				// The two windows (above 330 or below 30, and 150 to 210) leave gaps, so readings
				// such as 100 or 280 keep the previous value instead of flickering between states.
				if(deviceOrientation != ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE && (newOrientation > 330 || newOrientation < 30) ){
					deviceOrientation = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
				}else if(deviceOrientation != ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE && (newOrientation > 150 && newOrientation < 210) ){
					deviceOrientation = ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE;
				}
				
				// Redraw only on a real change, applying the same angle to the canvas and the
				// origin view so that pen coordinates and the drawing stay aligned.
				if(preDeviceOrientation != deviceOrientation){
					if(deviceOrientation == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE){
						writeView.setCanvasRotation(180f);
						writeView.drawOnSurface();
						
						toolFunc.setOriginViewRotate(180f);
					}else{
						writeView.setCanvasRotation(0f);
						writeView.drawOnSurface();
						
						toolFunc.setOriginViewRotate(0f);
					}
				}
				
			}
		};
		// Enabled here at creation; onResume and onPause re-enable and disable it afterwards.
		orientationEventListener.enable();
	}
	
	/**
	 * Wires the menu bar to this activity: pen width, type, colour and alpha go straight to
	 * WriteView, and onMenuAction dispatches every other menu command.
	 */
	private void initPageMenuActionCtrl(){
		pageMenuActionCtrl = new PageMenuActionCtrl(context, rootFrame);
		pageMenuActionCtrl.setOnMenuActionListener(new OnMenuActionListener() {
			@Override
			public void onPenWidthChanged(float width) {
				writeView.setPenWidth(width);
			}
			@Override
			public void onPenTypeChanged(PenType type) {
				writeView.setPenType(type);
			}
			@Override
			public void onPenColorChanged(int color) {
				writeView.setPenColor(color);
			}
			@Override
			public void onPenAlphaChanged(int alpha) {
				writeView.setPenAlpha(alpha);
			}
			@Override
			public void onMenuAction(MenuAction action, int value) {
				switch (action) {
				case ERASER:
					// A value of 1 turns the eraser on; any other value turns it off.
					if( value == 1){
						writeView.eraserActivate(true);
					}else{
						writeView.eraserActivate(false);
					}
					break;

				case PREV_PAGE:
					prevBtnPressed();
					break;
				case NEXT_PAGE:
					nextBtnPressed();
					break;
				case MOVE_TO_PAGE:
					// The value is the target page index. It is stored before moving so the item-7
					// check and updatePlayBtnStatus see the new page.
					currentPageIndex = value;
					writeView.movePageByIndex(value,true);
					if(currentPageIndex == 0){
						pageMenuActionCtrl.setForceMenuItemDisable(7);
					}else{
						pageMenuActionCtrl.setForceMenuItemEnable(7);
					}
					updatePlayBtnStatus();
					break;
				case EXPORT:
					// 보호문서 팝업 띄우는 부분
					showProtectConfirmDialog();
					break;
				// Clearing the navigation flags first makes onRecStopped take its plain stop
				// branch rather than moving to another page afterwards.
				case STOP:
					{
						if(palmpad != null && isPenConnected()==false){
							palmpad.setVisibility(View.INVISIBLE);
						}
						wasRecording = false;
						pageNaviDirection = 0;
						stopAction();
					}
					break;
				case REC:
					{
						// Reloads the current page's event data and reinitialises the canvas
						// before recording, the same preparation used before playback and
						// recording edit.
						writeView.getCurrentNote().getPage(currentPageIndex).loadOLEvent();
						writeView.init();
						if(palmpad != null && isPenConnected()==false){
							palmpad.setVisibility(View.VISIBLE);
						}
						recAction();
					}
					break;
				case PLAY_PAUSE:
					{
						// Three-state toggle on the play item, whose index arrives as value:
						// PLAY_STOP starts from the beginning and shows the pause icon, PLAYING
						// pauses and shows play, PLAY_PAUSE resumes and shows pause. The menu
						// stays in the PLAY preset throughout.
						if(recordView.playBtnState==BtnState.PLAY_STOP){
							// 처음 부터 재생
							recordView.ojhPlayBtn = false;
							writeView.getCurrentNote().getPage(currentPageIndex).loadOLEvent();
							writeView.init();
							recordView.startPlay();
							
							setEnableState(menubarBtnState.PLAY);
							pageMenuActionCtrl.setChangeBmRes(value, R.drawable.pause_btn, R.drawable.pause_btn_select);
						}else if(recordView.playBtnState==BtnState.PLAYING){
							// 플레이 일시 정지
							recordView.pausePlay();
							
							setEnableState(menubarBtnState.PLAY);
							pageMenuActionCtrl.setChangeBmRes(value, R.drawable.play_btn, R.drawable.play_btn_select);
						}else if(recordView.playBtnState == BtnState.PLAY_PAUSE){
							// 일시 정지 부터 재생
							recordView.reStartPlay();
							
							setEnableState(menubarBtnState.PLAY);
							pageMenuActionCtrl.setChangeBmRes(value, R.drawable.pause_btn, R.drawable.pause_btn_select);
						}
					}
					break;
				case ZOOM_MODE:
					if(value==1){
						writeView.setZoomMode(true);
					}else{
						writeView.setZoomMode(false);
					}
					break;
				case EDIT_RECORDING:
					{
						// Without a recording file only an alert appears. Otherwise the menu is
						// disabled and RecordView is shown; its OnRecordViewHide callback restores
						// the idle preset.
						if(recordView.recordFileExist()==false){
							new AlertDialog.Builder(context).setTitle(R.string.str_no_recorded_title)
							.setIcon(android.R.drawable.ic_dialog_alert)
							.setMessage(R.string.str_no_recorded_msg)
							.setPositiveButton(R.string.str_ok, null).show();
						}else{
							setEnableState(menubarBtnState.ALL_DISABLE);
							recordView.setVisibility(View.VISIBLE);
							
							writeView.getCurrentNote().getPage(currentPageIndex).loadOLEvent();
							writeView.init();
						}
					}
					break;
				case HOME:
					{
						showClosePageDialog(context);
					}
					break;
				case ADD_PAGE:
					{
						// Page insertion runs on a worker thread behind a progress dialog. On
						// success the worker stores the new index and posts the menu refresh to
						// the UI thread; a negative index posts ERROR_ADD_PAGE. The dialog is
						// dismissed from the worker in both cases.
						final ProgressDialog progressDialog = ProgressDialog.show(context, null, getString(R.string.str_insert_new_page));
						Thread thread = new Thread(new Runnable() {
							@Override
							public void run() {
								int newPageIndex = writeView.insertPage();
								if(newPageIndex >= 0){
									currentPageIndex = newPageIndex;
									runOnUiThread(new Runnable() {
										@Override
										public void run() {
											if(currentPageIndex == 0){
												pageMenuActionCtrl.setForceMenuItemDisable(7);
											}else{
												pageMenuActionCtrl.setForceMenuItemEnable(7);
											}
											updatePlayBtnStatus();
										}
									});
								}else{
									uiHandler.sendEmptyMessage(ERROR_ADD_PAGE);
								}
								progressDialog.dismiss();
							}
						});
						
						thread.start();
					}
					break;
				case DELETE_PAGE:
					// A negative value means the page currently shown; otherwise value names the
					// page to delete.
					if(value < 0){
						showDeletePageConfirm(context, currentPageIndex);
					}else{
						showDeletePageConfirm(context, value);						
					}
					break;
				case CHANGE_TEMPLATE:
					// A landscape page rejects a template id below style_10 and a portrait page
					// rejects one at or above it; rejected picks show an alert and accepted ones
					// are applied to the current page.
					boolean isPageHorizontal = writeView.isCurrentPageHorizontal();
					// The orientation split relies on resource id order: the landscape templates
					// are style_10 and the ids after it (as in Page.Builder), the portrait ones below.
					if((isPageHorizontal == true && value < R.drawable.style_10) || (isPageHorizontal == false && value >= R.drawable.style_10)){
						// 가로 페이지일 경우 선택한 폼이 세로 폼이면 사용 할 수 없음.
						// 세로 페이지일 경우 선택한 폼이 가로 폼이면 사용 할 수 없음.
						String msg = "";
						if(isPageHorizontal){
							msg = getString(R.string.str_invalid_template_for_land_msg);
						}else{
							msg = getString(R.string.str_invalid_template_for_port_msg);
						}
						new AlertDialog.Builder(context)
						.setTitle("Invalid template")
						.setMessage(msg)
						.setPositiveButton("OK", null)
						.show();
						
					}else{
						writeView.changePageTemplate(value);
					}
					break;
				case IMPORT_PDF:
					{
						// Stored in the field so that touching the canvas closes the popup. A null
						// selection does nothing; otherwise the chosen file name is imported on a
						// worker thread.
						fileImport = new FileImport(context);
						fileImport.setPopupBtnEventListener(new PopupBtnEventListener() {
							@Override
							public void onPopupBtnClick(int btnIndex, Object data) {
								if(data == null){
									return;
								}
								
								final String pdfFileName = data.toString();
								final ProgressDialog progressDialog = ProgressDialog.show(context, getString(R.string.str_import_pdf_title), getString(R.string.str_import_pdf_msg)+" 0.0%");
								// The handler belongs to the thread running this callback and
								// rewrites the progress text from the PerStr string each message
								// carries, for example "<message> 42.5%".
								final Handler progressHandler = new Handler(){
									@Override
									public void handleMessage(Message msg) {
										progressDialog.setMessage(getString(R.string.str_import_pdf_msg)+" "+msg.getData().getString("PerStr")+"%");
									}
								};
								Thread thread = new Thread(new Runnable() {
									@Override
									public void run() {
										if(pdfFileName != null){
											// insertPdfFile returns the index of the new page to
											// show, or a negative value, which is reported as
											// ERROR_NO_SPACE through uiHandler.
											int newPageIdx = writeView.insertPdfFile(pdfFileName, progressHandler);
											if( newPageIdx >= 0){
												currentPageIndex = newPageIdx;
												runOnUiThread(new Runnable() {
													@Override
													public void run() {
														if(currentPageIndex == 0){
															pageMenuActionCtrl.setForceMenuItemDisable(7);
														}else{
															pageMenuActionCtrl.setForceMenuItemEnable(7);
														}
														updatePlayBtnStatus();
													}
												});
											}else{
												uiHandler.sendEmptyMessage(ERROR_NO_SPACE);
											}
											
										}
										progressDialog.dismiss();
									}
								});
								thread.start();
							}
						});
						fileImport.show("pdf");
					}
					break;
				case INSERT_PIC:
					// Photo insertion runs as a ToolFunc tool; its activity results come back
					// through onActivityResult, which forwards them to toolFunc.
					toolFunc.startTool(Tool.PHOTO);
					break;
				case SET_ORIGIN:
					{
						// Releases menu item 10 and leaves zoom mode before the origin tool
						// starts, then rotates the origin view to match the last detected
						// landscape direction, as jumpOrigin does.
						pageMenuActionCtrl.setForceReleaseMenu(10);
						writeView.setZoomMode(false);
						toolFunc.startTool(Tool.ORIGIN);
						if(deviceOrientation == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE){
							toolFunc.setOriginViewRotate(180f);
						}else if(deviceOrientation == ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE){
							toolFunc.setOriginViewRotate(0f);
						}
					}
					
					break;
				}
			}
		});
	}
	
	/**
	 * Creates the canvas below the menu bar. Its touch listener closes popups, and its save-error
	 * listener cancels any pending recording restart.
	 */
	private void initWriteView(){
		writeView = new WriteView(this);
		FrameLayout.LayoutParams writeViewLayoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT );		
		writeViewLayoutParams.topMargin = pageMenuActionCtrl.getMenuBarHeight();
		
		writeView.setLayoutParams(writeViewLayoutParams);
		writeView.setVisibility(View.VISIBLE);
		writeView.setBackgroundColor(Color.TRANSPARENT);
		// Any touch on the canvas closes the pen-setting and toolbox popups and an open import
		// popup. Returning false lets the touch still reach the canvas for drawing.
		writeView.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				pageMenuActionCtrl.hidePenSettingDialog();
				pageMenuActionCtrl.hideToolBoxDialog();
				if(fileImport != null){
					fileImport.close();
					fileImport = null;
				}
				return false;
			}
		});
		// After a save error, clearing wasRecording stops a pending page move from restarting
		// recording, and the play item is recomputed from whether a recording file exists.
		writeView.setOnNeedUpdateUiListener(new WriteView.OnNeedUpdateUiListener() {
			@Override
			public void OnSaveError() {
				wasRecording = false;
				updatePlayBtnStatus();
			}
		});
		
		
		rootFrame.addView(writeView);
	}
	
	/**
	 * Creates the recording/playback view hidden. Its callbacks restore the menu after playback
	 * ends, continue or finish page navigation after a recording stop, and show the edit view's
	 * hide state.
	 */
	private void initRecordView(){
		recordView = new RecordView(this, writeView);
		recordView.setVisibility(View.INVISIBLE);
		// Playback reached its end: menu item 3 gets its play icon back, the idle preset returns,
		// and item 4 is marked unavailable.
		recordView.setOnMediaCompleteListener(new OnMediaCompleteListener(){
			@Override
			public void onComplete() {
				pageMenuActionCtrl.setChangeBmRes(3, R.drawable.play_btn, R.drawable.play_btn_select);
				setEnableState(menubarBtnState.STANBY);
				pageMenuActionCtrl.setAvaliable(4, false);
			}
		});
		
		recordView.setOnRecStoppedListener(new RecordView.OnRecStoppedListener() {
			@Override
			public void onRecStopped(FILE_WRITE_ERROR result) {
				// Example: while recording on page 2, NEXT sets wasRecording and direction 1 and
				// stops the recording with the menu fully disabled. When this callback reports OK,
				// nextPageAction runs on the UI thread, sees wasRecording, and calls recAction to
				// record on the new page.
				if(needToClose==false){
					if(wasRecording && pageNaviDirection != 0 && result == FILE_WRITE_ERROR.OK){
						if(pageNaviDirection == 1){
							// 레코딩 처리 해주고 바로 다음 페이지로...
							runOnUiThread(new Runnable() {
								@Override
								public void run() {
									nextPageAction();
								}
							});
						}else if(pageNaviDirection == -1){
							runOnUiThread(new Runnable() {
								@Override
								public void run() {
									prevPageAction();
								}
							});
						}
						
					}else{
						// Plain stop, or a navigation stop whose save failed. The pending restart
						// is dropped, a failed save brings the idle preset back on the UI thread,
						// and lack of space also posts its own error dialog.
						wasRecording = false;
						if(result != FILE_WRITE_ERROR.OK){
							runOnUiThread(new Runnable() {
								@Override
								public void run() {
									setEnableState(menubarBtnState.STANBY);
								}
							});
							if(result == FILE_WRITE_ERROR.NOT_ENOUGH_SPACE){
								uiHandler.sendEmptyMessage(ERROR_NO_SPACE_WHILE_REC_END_SAVE);
							}
						}
						
					}
					// Reset here right away; the page actions posted above do not read it.
					pageNaviDirection = 0;
				}else{
					// Exit was confirmed while recording, so the activity waits for the save to
					// finish before clearing page data and finishing.
					writeView.getCurrentNote().clearAllPageData();
					PageActivity.this.finish();
					System.gc();
				}
				// Releases the polling loop in onPause once the stop has finished, whatever branch
				// ran.
				isRecordStopping = false;
			}

			@Override
			public void onRecErrorNoSpace() {
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						if(palmpad != null && isPenConnected()==false){
							palmpad.setVisibility(View.INVISIBLE);
						}
						wasRecording = false;
						pageNaviDirection = 0;
						stopAction();
					}
				});
				isRecordStopping = false;
				uiHandler.sendEmptyMessage(ERROR_NO_SPACE_WHILE_RECORDING);
			}
		});
		
		recordView.setOnUiListener(new RecordView.OnUiListener() {
			@Override
			public void OnRecordViewHide() {
				setEnableState(menubarBtnState.STANBY);
			}
		});
		
		rootFrame.addView(recordView);
	}
	
	
	/**
	 * Applies one of four menu presets by index 0 to 10. In every preset except ALL_DISABLE each
	 * of the 11 items lands in exactly one list, so the bar is fully defined after the call. The
	 * disable list is applied before the enable list.
	 */
	private void setEnableState(menubarBtnState menubarState){
		switch (menubarState) {
		case STANBY:
			{
				// Idle: item 3 is enabled only when the note has a recording file, and item 7 only
				// when currentPageIndex is above 0.
				Integer[] tmpEnableItem = { 2, 4, 6, 8, 9, 10 };
				ArrayList<Integer> enableItem = new ArrayList<Integer>(Arrays.asList(tmpEnableItem));
				
				Integer[] tmpDisableItem = { 0, 1, 5 };
				ArrayList<Integer> disableItem = new ArrayList<Integer>(Arrays.asList(tmpDisableItem));
				
				if(recordView.recordFileExist() == false){// 현재 노트에 녹음된 파일이 있는지 판단
					disableItem.add(3);
				}else{
					enableItem.add(3);
				}
				
				if(currentPageIndex > 0){
					enableItem.add(7);
				}else{
					disableItem.add(7);
				}
				pageMenuActionCtrl.setForceMenuItemDisable(disableItem);
				pageMenuActionCtrl.setForceMenuItemEnable(enableItem);
			}
			break;
		case PLAY:
			{
				// Playback: only items 5, 9 and 10 stay on, plus item 3 when a recording file
				// exists.
				Integer[] tmpEnableItem = { 5, 9, 10 };
				ArrayList<Integer> enableItem = new ArrayList<Integer>(Arrays.asList(tmpEnableItem));
				
				Integer[] tmpDisableItem = { 0, 1, 2, 4, 6, 7, 8 };
				ArrayList<Integer> disableItem = new ArrayList<Integer>(Arrays.asList(tmpDisableItem));
				
				if(recordView.recordFileExist() == false){// 현재 노트에 녹음된 파일이 있는지 판단
					disableItem.add(3);
				}else{
					enableItem.add(3);
				}
				
				pageMenuActionCtrl.setForceMenuItemDisable(disableItem);
				pageMenuActionCtrl.setForceMenuItemEnable(enableItem);
			}
			break;
		case REC:
			{
				// Recording: items 2, 3 and 6 are off and item 7 follows currentPageIndex as in
				// the idle preset.
				Integer[] tmpEnableItem = { 0, 1, 4, 5, 8, 9, 10 };
				ArrayList<Integer> enableItem = new ArrayList<Integer>(Arrays.asList(tmpEnableItem));
				
				Integer[] tmpDisableItem = { 2, 3, 6 };
				ArrayList<Integer> disableItem = new ArrayList<Integer>(Arrays.asList(tmpDisableItem));
				
				
				
				if(currentPageIndex > 0){
					enableItem.add(7);
				}else{
					disableItem.add(7);
				}
				pageMenuActionCtrl.setForceMenuItemDisable(disableItem);
				pageMenuActionCtrl.setForceMenuItemEnable(enableItem);
			}
			break;
		case ALL_DISABLE:
			{
				// Disables all 11 items and enables none, so a later call with another preset is
				// needed to bring the bar back.
				Integer[] tmpDisableItem = { 0, 1, 2, 3, 4, 5, 6, 7, 8, 9, 10 };
				ArrayList<Integer> disableItem = new ArrayList<Integer>(Arrays.asList(tmpDisableItem));
				pageMenuActionCtrl.setForceMenuItemDisable(disableItem);
			}
			break;
		}
	}
	
	/**
	 * Menu presets consumed by setEnableState; ALL_DISABLE is used while tools run, while the
	 * recording edit view is shown, and while a navigation-triggered recording stop is pending.
	 */
	private enum menubarBtnState {
		STANBY, PLAY, REC, ALL_DISABLE
	}
	
	
	/**
	 * The exit confirmation. Its message depends on whether recording is active, and it returns
	 * the shown dialog.
	 */
	private AlertDialog showClosePageDialog(Context context){
		AlertDialog.Builder closePageDialog = new AlertDialog.Builder(context);
		closePageDialog.setCancelable(true);
		closePageDialog.setIcon(android.R.drawable.ic_dialog_info);
		closePageDialog.setTitle(getString(R.string.str_exit_title));
		if(recordView.recBtnState == RecordView.BtnState.RECORDING){
			closePageDialog.setMessage(getString(R.string.str_exit_save_msg));
		}else{
			closePageDialog.setMessage(getString(R.string.str_exit_msg));
		}
		
		closePageDialog.setPositiveButton("OK", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// While recording, OK only starts the matching stop and sets needToClose, so
				// onRecStopped finishes the activity after the audio is saved. Otherwise page data
				// is cleared and the activity finishes at once.
				if( recordView.recBtnState == RecordView.BtnState.RECORDING && isNewRecord){
					recordView.stopRec();
					needToClose = true;
				}else if(recordView.recBtnState == RecordView.BtnState.RECORDING && isNewRecord == false ){
					recordView.stopRec_AddWave();
					needToClose = true;
				}else{
					writeView.getCurrentNote().clearAllPageData();
					PageActivity.this.finish();
					System.gc();
				}
			}
		});
		
		closePageDialog.setNeutralButton("Cancel", null);
		return closePageDialog.show();
	}
	
	
	/**
	 * Asks before leaving the running origin tool; OK stops the tool and Cancel does nothing.
	 */
	private AlertDialog showCloseOriginDialog(Context context){
		AlertDialog.Builder closeOriginDialog = new AlertDialog.Builder(context);
		closeOriginDialog.setCancelable(true);
		closeOriginDialog.setIcon(android.R.drawable.ic_dialog_info);
		closeOriginDialog.setTitle(getString(R.string.str_equil_origin_close_title));
		closeOriginDialog.setMessage(getString(R.string.str_equil_origin_close_msg));
		closeOriginDialog.setPositiveButton("OK", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				toolFunc.stopTool();
			}
		});
		closeOriginDialog.setNeutralButton("Cancel", null);
		return closeOriginDialog.show();
	}
	
	/**
	 * 녹화된 파일이 있는 경우 레코딩 재 시작 환경 편성하기 위한 팝업 처리
	 * @param context
	 */
	private void showRecordCustomDialog(Context context){
		// The popup and its buttons are sized with Lib.intRatio, passing true for widths and left
		// margins and false for heights and top margins, on a 269 by 208 base.
		FrameLayout dialogFrame = new FrameLayout(context);
		dialogFrame.setBackgroundResource(R.drawable.popup_new_record);/**팝업 메모 배경이 적용*/
		
		FrameLayout.LayoutParams dialogParams = new FrameLayout.LayoutParams(Lib.intRatio(true, 269), Lib.intRatio(false, 208));
		dialogFrame.setLayoutParams(dialogParams);
		
		final Dialog dialog = new Dialog(context);
		dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
		dialog.setCancelable(true);
		dialog.setContentView(dialogFrame, dialogParams);
		dialog.show();
		
		// Cancelling the choice undoes the recording preparation: item 4 is released, the palm pad
		// is hidden when no pen is connected, the idle preset returns and the pen toolbar is
		// hidden.
		dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
				pageMenuActionCtrl.setForceReleaseMenu(4);
				if(palmpad != null && isPenConnected()==false){
					palmpad.setVisibility(View.INVISIBLE);
				}
				setEnableState(menubarBtnState.STANBY);
				pageMenuActionCtrl.hidePenToolbar();
			}
		});
		
		
		Button popupBtn = new Button(context);
		StateListDrawable btn1ListDrawable = new StateListDrawable();
		btn1ListDrawable.addState(new int[]{-android.R.attr.state_pressed}, getResources().getDrawable(R.drawable.btn_new_record));/**새로운 녹음 버튼*/
		btn1ListDrawable.addState(new int[]{android.R.attr.state_pressed}, getResources().getDrawable(R.drawable.btn_new_record_select));
		popupBtn.setBackgroundDrawable(btn1ListDrawable);
		FrameLayout.LayoutParams popupBtnParams = new FrameLayout.LayoutParams(Lib.intRatio(true, 183), Lib.intRatio(false, 36), Gravity.LEFT|Gravity.TOP);
		popupBtnParams.leftMargin = Lib.intRatio(true, 43);/**팝업 메모 왼쪽 여백*/
		popupBtnParams.topMargin = Lib.intRatio(false, 82);/**팝업 메모 상단 여백*/
		popupBtn.setLayoutParams(popupBtnParams);
		popupBtn.setPadding(0, 0, 0, 0);
		dialogFrame.addView(popupBtn);
		
		popupBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
				// New recording: the flag makes the later stop use stopRec. Recording starts only
				// from REC_STOP, and a failed start posts ERROR_REC_START_NO_SPACE.
				isNewRecord = true;
				
				if(recordView.recBtnState == RecordView.BtnState.REC_STOP){
					setEnableState(menubarBtnState.REC);
					pageMenuActionCtrl.setAvaliable(4, true);
					
					FILE_WRITE_ERROR result = recordView.startRec();
					if(result != FILE_WRITE_ERROR.OK){
						uiHandler.sendEmptyMessage(ERROR_REC_START_NO_SPACE);
					}
				}
			}
		});
		
		Button popupBtn1 = new Button(context);
		StateListDrawable btn2ListDrawable = new StateListDrawable();
		btn2ListDrawable.addState(new int[]{-android.R.attr.state_pressed}, getResources().getDrawable(R.drawable.btn_continue));/**이어서 녹음 버튼*/
		btn2ListDrawable.addState(new int[]{android.R.attr.state_pressed}, getResources().getDrawable(R.drawable.btn_continue_select));
		popupBtn1.setBackgroundDrawable(btn2ListDrawable);
		FrameLayout.LayoutParams popupBtn1Params = new FrameLayout.LayoutParams(Lib.intRatio(true, 183), Lib.intRatio(false, 36), Gravity.LEFT|Gravity.TOP);
		popupBtn1Params.leftMargin = Lib.intRatio(true, 43);/**팝업 메모 왼쪽 여백*/
		popupBtn1Params.topMargin = Lib.intRatio(false, 135);/**팝업 메모 상단 여백*/
		popupBtn1.setLayoutParams(popupBtn1Params);
		popupBtn1.setPadding(0, 0, 0, 0);
		dialogFrame.addView(popupBtn1);
		
		popupBtn1.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
				// Continue recording: the flag makes the later stop use stopRec_AddWave, and
				// addRec appends to the existing recording.
				isNewRecord = false;
				if(recordView.recBtnState == RecordView.BtnState.REC_STOP){
					setEnableState(menubarBtnState.REC);
					
					FILE_WRITE_ERROR result = recordView.addRec();
					if(result != FILE_WRITE_ERROR.OK){
						uiHandler.sendEmptyMessage(ERROR_REC_START_NO_SPACE);
					}
				}
			}
		});
		
		// The dim level is applied through the window attributes after show().
		WindowManager.LayoutParams params = dialog.getWindow().getAttributes();
		params.dimAmount = 0.6f;
		dialog.getWindow().setAttributes(params);
	}
	
	
	/**
	 * PrePageBtn이 터치 되었을때 (페이지 이동 처리)
	 */
	private void prevBtnPressed(){
		// During recording on page 0 nothing happens, and the recording goes on. On a later page
		// the move is deferred: the recording is stopped and onRecStopped calls prevPageAction
		// once the save succeeds.
		if(recordView.recBtnState == RecordView.BtnState.RECORDING){
			if(currentPageIndex>0){
				wasRecording = true;
				pageNaviDirection = -1;
				stopAction();
			}
		}else{
			wasRecording = false;
			prevPageAction();
		}
	}
	
	
	/**
	 * NextPageBtn이 터치 되었을때 (페이지 이동 처리)
	 */
	private void nextBtnPressed(){
		// Unlike the previous-page path there is no bound check, because nextPageAction appends a
		// page when already on the last one.
		if(recordView.recBtnState == RecordView.BtnState.RECORDING){
			wasRecording = true;
			pageNaviDirection = 1;
			stopAction();
		}else{
			wasRecording = false;
			nextPageAction();
		}
	}
	
	/**
	 * RecBtn이 터치 되었을때 레코딩 처리
	 */
	private void recAction(){
		// Without a recording file a fresh recording starts right away with the REC preset and
		// item 4 made active and available. With one, the new/continue dialog decides.
		if(recordView.recordFileExist()==false){
			// new recording start
			isNewRecord = true;
			if(recordView.recBtnState == RecordView.BtnState.REC_STOP){
				setEnableState(menubarBtnState.REC);
				pageMenuActionCtrl.setForceMenuItemEnable(4);
				pageMenuActionCtrl.setAvaliable(4, true);
				
				FILE_WRITE_ERROR result = recordView.startRec();
				if(result != FILE_WRITE_ERROR.OK){
					uiHandler.sendEmptyMessage(ERROR_REC_START_NO_SPACE);
				}
			}
		}else{
			// 새로운 레코딩 / 이어서 녹음 다이얼로그 띄우기
			showRecordCustomDialog(context);
		}
	}
	
	/**
	 * 이전 페이지로 이동 하겠다는 액션 수행
	 */
	private void prevPageAction(){
		// Does nothing on page 0. wasRecording is still cleared at the end, so a deferred restart
		// is dropped in that case.
		if(currentPageIndex>0){
			currentPageIndex--;
			// The decrement is overwritten by the index prevPage returns, which is the page
			// WriteView actually shows.
			currentPageIndex = writeView.prevPage();
			if(currentPageIndex == 0){
				pageMenuActionCtrl.setForceMenuItemDisable(7);
			}
			// After a navigation-triggered stop, recording resumes on the new page and menu item 4
			// is forced active again.
			if(wasRecording){
				recAction();
				pageMenuActionCtrl.setForceActivateMenu(4);
			}else{
				updatePlayBtnStatus();
			}
		}
		wasRecording = false;
	}
	
	/**
	 * 다음 페이지로 이동 하겠다는 액션 수행 (마지막 페이지면 새 페이지를 추가한다)
	 */
	private void nextPageAction(){
		// Example: in a 3-page note on index 2, 2 + 1 < 3 is false, so the else branch appends a
		// page instead of moving.
		if(currentPageIndex + 1 < writeView.getCurrentNote().size()){
			int newPageIndex = writeView.nextPage(true, "noname");
			if( newPageIndex >= 0){
				currentPageIndex = newPageIndex;
				if(wasRecording){
					recAction();
					pageMenuActionCtrl.setForceActivateMenu(4);
				}else{
					updatePlayBtnStatus();
				}
			}else{
				uiHandler.sendEmptyMessage(ERROR_ADD_PAGE);
			}
			wasRecording = false;
		}else{
			// Appending runs on a worker thread. The follow-up (item 7, restarting recording, the
			// play item) is in the dismiss listener, which runs after the worker has stored the
			// new index.
			final ProgressDialog progressDialog = ProgressDialog.show(context, null, getString(R.string.str_insert_new_page));
			progressDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
				@Override
				public void onDismiss(DialogInterface dialog) {
					if(currentPageIndex > 0){
						pageMenuActionCtrl.setForceMenuItemEnable(7);
					}
					if(wasRecording){
						recAction();
						pageMenuActionCtrl.setForceActivateMenu(4);
					}else{
						updatePlayBtnStatus();
					}
					wasRecording = false;
				}
			});
			
			// A negative index leaves currentPageIndex unchanged and posts ERROR_ADD_PAGE, which
			// also clears wasRecording.
			Thread thread = new Thread(new Runnable() {
				@Override
				public void run() {
					int newPageIndex = writeView.nextPage(true, "noname");
					if(newPageIndex >= 0){
						currentPageIndex = newPageIndex;
					}else{
						uiHandler.sendEmptyMessage(ERROR_ADD_PAGE);
					}
					progressDialog.dismiss();
				}
			});
			thread.start();
			
		}
		// Runs immediately in both branches. In the appending branch currentPageIndex may still
		// hold the previous page here, and the dismiss listener enables item 7 once the worker has
		// stored the new index.
		if(currentPageIndex == 1 ){
			pageMenuActionCtrl.setForceMenuItemEnable(7);
		}
	}
	
	
	/**
	 * Menu item 3 is enabled exactly when the current note has a recording file.
	 */
	private void updatePlayBtnStatus(){
		if(recordView.recordFileExist() == false){
			pageMenuActionCtrl.setForceMenuItemDisable(3);
		}else{
			pageMenuActionCtrl.setForceMenuItemEnable(3);
		}
	}
	
	
	/**
	 * Stops whatever RecordView is doing. Recording takes precedence over playback, and menu item
	 * 5 is released in every case.
	 */
	private void stopAction(){
		// Lowered first and raised only when a recording stop starts; RecordView's stop callbacks
		// lower it again when the save ends.
		isRecordStopping = false;
		if(recordView.recBtnState == RecordView.BtnState.RECORDING && isNewRecord == true){
			isRecordStopping = true;
			recordView.stopRec();
			pageMenuActionCtrl.setAvaliable(4, false);
			pageMenuActionCtrl.setForceReleaseMenu(4);
			if(pageMenuActionCtrl.isMenuActivated(0)){
				writeView.eraserActivate(false);
				pageMenuActionCtrl.deactivateEraserMode();
			}
			// With a page move pending the menu stays disabled until onRecStopped runs the page
			// action, which reapplies the REC preset through recAction.
			if(wasRecording == true && pageNaviDirection != 0 ){
				setEnableState(menubarBtnState.ALL_DISABLE);
			}else{
				setEnableState(menubarBtnState.STANBY);
			}
		}else if(recordView.recBtnState == RecordView.BtnState.RECORDING && isNewRecord == false){
			isRecordStopping = true;
			recordView.stopRec_AddWave();
			pageMenuActionCtrl.setAvaliable(4, false);
			pageMenuActionCtrl.setForceReleaseMenu(4);
			if(pageMenuActionCtrl.isMenuActivated(0)){
				writeView.eraserActivate(false);
				pageMenuActionCtrl.deactivateEraserMode();
			}
			if(wasRecording == true && pageNaviDirection != 0 ){
				setEnableState(menubarBtnState.ALL_DISABLE);
			}else{
				setEnableState(menubarBtnState.STANBY);		
			}
		}else if(recordView.playBtnState == RecordView.BtnState.PLAY_PAUSE){
			// Paused playback needs no icon change because the play item already shows the play
			// icon while paused.
			recordView.stopPlay();
			setEnableState(menubarBtnState.STANBY);
		}else if(recordView.playBtnState == RecordView.BtnState.PLAYING){
			recordView.stopPlay();
			pageMenuActionCtrl.setChangeBmRes(3,R.drawable.play_btn, R.drawable.play_btn_select);
			setEnableState(menubarBtnState.STANBY);
		}
		pageMenuActionCtrl.setForceReleaseMenu(5);
	}
	
	/**
	 * Builds the export protection dialog. Protect defaults to the second choice; selecting the
	 * first adds the expiry radio group, its title and a date picker, and selecting the second
	 * removes them. OK passes the choices to lecFileExport.
	 */
	private void showProtectConfirmDialog(){
		final LinearLayout protectDialogBase = new LinearLayout(context);
		protectDialogBase.setBackgroundColor(Color.TRANSPARENT);
		protectDialogBase.setOrientation(LinearLayout.VERTICAL);
		protectDialogBase.setPadding(Lib.intRatio(true, 25), 0, Lib.intRatio(true, 25), 0);
		
		
		int radioGroupWidth = Lib.intRatio(true, 533);
		
		// The picker stays disabled until the second expiry choice is selected.
		final DatePicker expirePicker = new DatePicker(context);
		expirePicker.setEnabled(false);
		
		final TextView expireTitleTv = new TextView(context);
		String expiretitleStr = "만료일 설정";
		SpannableString expiretitleSpanStr = new SpannableString(expiretitleStr);
		expiretitleSpanStr.setSpan(new RelativeSizeSpan((float)1.3), 0, expiretitleStr.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		expireTitleTv.setText(expiretitleSpanStr);
		expireTitleTv.setTextColor(Color.DKGRAY);
		expireTitleTv.setGravity(Gravity.CENTER);
		
		final RadioGroup expireCheckGroup = new RadioGroup(context);
		FrameLayout.LayoutParams expireCheckGroupLP = new FrameLayout.LayoutParams(radioGroupWidth, Lib.intRatio(false, 50));
		expireCheckGroupLP.setMargins(Lib.intRatio(true, 70), 0, 0, 0);
		expireCheckGroup.setLayoutParams(expireCheckGroupLP);
		expireCheckGroup.setOrientation(RadioGroup.HORIZONTAL);
		String[] protectText = { "기간 무제한", "기간 제한" };
		// Each radio button draws its own state drawable on the left and hides the default
		// indicator behind a transparent drawable; each button takes half the group width.
		for (int i = 0; i < 2; i++) {
			RadioButton radioBtn = new RadioButton(context);
			
			StateListDrawable radioBtnSLD = new StateListDrawable();
			radioBtnSLD.addState(new int[] { -android.R.attr.state_checked }, context.getResources().getDrawable(R.drawable.radio_button));
			radioBtnSLD.addState(new int[] { android.R.attr.state_checked }, context.getResources().getDrawable(R.drawable.radio_button_sel));
			radioBtnSLD.setBounds(0, 0, Lib.intRatio(true, radioBtnSLD.getIntrinsicWidth()), Lib.intRatio(true, radioBtnSLD.getIntrinsicHeight()));
			radioBtn.setBackgroundColor(Color.TRANSPARENT);
			// The transparent button drawable hides the platform indicator, so the compound
			// drawable set below is the only visible check mark.
			radioBtn.setButtonDrawable(new PaintDrawable(Color.TRANSPARENT));
			radioBtn.setCompoundDrawablePadding(10);
			radioBtn.setCompoundDrawables(radioBtnSLD, null, null, null);
			
			radioBtn.setPadding(Lib.intRatio(true, 0), 0, 0, 0);
			radioBtn.setGravity(Gravity.CENTER_VERTICAL);
			
			SpannableString titleSpanStr = new SpannableString(protectText[i]);
			titleSpanStr.setSpan(new RelativeSizeSpan((float)1.1), 0, protectText[i].length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			
			radioBtn.setText(titleSpanStr);
			radioBtn.setMinWidth(radioGroupWidth/2);
			radioBtn.setMaxWidth(radioGroupWidth/2);
			radioBtn.setTextColor(Color.WHITE);
			
			expireCheckGroup.addView(radioBtn);
		}
		// The first expiry choice (no limit) starts checked, which gives a null limit date if the
		// user never changes it.
		expireCheckGroup.check(expireCheckGroup.getChildAt(0).getId());
		expireCheckGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener(){
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				if( checkedId == expireCheckGroup.getChildAt(0).getId() ){
					expirePicker.setEnabled(false);
					expireTitleTv.setTextColor(Color.DKGRAY);
				}else{
					expirePicker.setEnabled(true);
					expireTitleTv.setTextColor(Color.WHITE);
				}
			}
		});
		
		
		final RadioGroup protectCheckGroup = new RadioGroup(context);
		FrameLayout.LayoutParams protectCheckGroupLP = new FrameLayout.LayoutParams(radioGroupWidth, Lib.intRatio(false, 50));
		protectCheckGroupLP.setMargins(Lib.intRatio(true, 70), 0, 0, 0);
		protectCheckGroup.setLayoutParams(protectCheckGroupLP);
		protectCheckGroup.setOrientation(RadioGroup.HORIZONTAL);
		String[] protectConfirmText = { "Yes", "No" };
		for (int i = 0; i < 2; i++) {
			RadioButton radioBtn = new RadioButton(context);
			
			StateListDrawable radioBtnSLD = new StateListDrawable();
			radioBtnSLD.addState(new int[] { -android.R.attr.state_checked }, context.getResources().getDrawable(R.drawable.radio_button));
			radioBtnSLD.addState(new int[] { android.R.attr.state_checked }, context.getResources().getDrawable(R.drawable.radio_button_sel));
			radioBtnSLD.setBounds(0, 0, Lib.intRatio(true, radioBtnSLD.getIntrinsicWidth()), Lib.intRatio(true, radioBtnSLD.getIntrinsicHeight()));
			radioBtn.setBackgroundColor(Color.TRANSPARENT);
			radioBtn.setButtonDrawable(new PaintDrawable(Color.TRANSPARENT));
			radioBtn.setCompoundDrawablePadding(10);
			radioBtn.setCompoundDrawables(radioBtnSLD, null, null, null);
			
			radioBtn.setPadding(Lib.intRatio(true, 0), 0, 0, 0);
			radioBtn.setGravity(Gravity.CENTER_VERTICAL);
			
			SpannableString titleSpanStr = new SpannableString(protectConfirmText[i]);
			titleSpanStr.setSpan(new RelativeSizeSpan((float)1.1), 0, protectConfirmText[i].length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			
			radioBtn.setText(titleSpanStr);
			radioBtn.setMinWidth(radioGroupWidth/2);
			radioBtn.setMaxWidth(radioGroupWidth/2);
			radioBtn.setTextColor(Color.WHITE);
			
			protectCheckGroup.addView(radioBtn);
		}
		// The second protect choice starts checked, so the expiry widgets are not added until the
		// first choice is picked.
		protectCheckGroup.check(protectCheckGroup.getChildAt(1).getId());
		protectCheckGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				if( checkedId == protectCheckGroup.getChildAt(1).getId() ){
					protectDialogBase.removeView(expireCheckGroup);
					protectDialogBase.removeView(expireTitleTv);
					protectDialogBase.removeView(expirePicker);
				}else{
					FrameLayout.LayoutParams expireTitleTvLP = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT);
					expireTitleTv.setLayoutParams(expireTitleTvLP);
					protectDialogBase.addView(expireCheckGroup);
					protectDialogBase.addView(expireTitleTv);
					protectDialogBase.addView(expirePicker);
				}
			}
		});
		
		protectDialogBase.addView(protectCheckGroup);
		final String title = "문서 보호 설정";
		final String message = "문서 보호 설정을 하시겠습니까?";
		
		new AlertDialog.Builder(context)
		.setTitle(title)
		.setMessage(message)
		.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// Protection is on only when the first protect button is the checked one.
				boolean isProtect = true;
				if(protectCheckGroup.getCheckedRadioButtonId() == protectCheckGroup.getChildAt(0).getId()){
					isProtect = true;
				}else{
					isProtect = false;
				}
				// No limit gives null. Otherwise the date is written as year/month/day with
				// DatePicker's zero-based month raised by one, so month index 0 with day 5 becomes
				// "<year>/1/5".
				String limitDate = null;
				if( expireCheckGroup.getCheckedRadioButtonId() == expireCheckGroup.getChildAt(0).getId() ){
					// 기간 무제한일 경우
					limitDate = null;
				}else{
					// 만료 날짜 설정
					limitDate = expirePicker.getYear()+"/"+(expirePicker.getMonth()+1)+"/"+expirePicker.getDayOfMonth();
				}
				
				lecFileExport(isProtect, limitDate);
			}
		})
		.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// NO handling...
			}
		})
		.setView(protectDialogBase)
		.show();
	}
	
	
	/**
	 * Written by the export worker thread and read by the progress dialog's dismiss listener on
	 * the UI thread; reset to OK before each export starts.
	 */
	private FILE_WRITE_ERROR exportResult;
	/**
	 * 현재 노트에서 선택된 페이지 파일 내보내기를 처리하는 함수
	 */
	private void lecFileExport(boolean isProtect, String limitDate){
		// Lets the user pick a folder and file name, then writes the checked thumbnail pages to a
		// .lec file, protected or not. The last used folder is remembered in shared preferences.
		final FolderExplorerDialog folderExplorerDialog = new FolderExplorerDialog(context, getString(R.string.str_select_folder_title), true, writeView.getCurrentNote().getName());
		String startPath = Environment.getExternalStorageDirectory().getAbsolutePath();
		// The browser opens at the last export folder stored under DEFAULT_FILE_PATH, or at the
		// external storage root when none has been saved.
		SharedPreferences settingPref = context.getSharedPreferences("HOME_SETTING", Activity.MODE_PRIVATE);
		startPath = settingPref.getString("DEFAULT_FILE_PATH", startPath);
		folderExplorerDialog.setFilter(startPath, "");
		folderExplorerDialog.setPopupBtn(PopupBtnType.LEFT, "OK");
		folderExplorerDialog.setPopupBtn(PopupBtnType.RIGHT, "Cancel");
		final boolean isProtect2 = isProtect;
		final String limitDate2 = limitDate;
		folderExplorerDialog.setOnPopupBtnClickListener(new OnPopupBtnClickListener() {
			@Override
			public void onPopupBtnClick(PopupBtnType btnType) {
				if( btnType == PopupBtnType.LEFT ){
					String targetFolder = folderExplorerDialog.getSelectedFilePath();
					final String targetFileName = folderExplorerDialog.getEditTextString();
					// Example: folder "/sdcard/notes" and name "lesson" give
					// "/sdcard/notes/lesson.lec".
					final String tagetFileFullPath = targetFolder+"/"+targetFileName+".lec";
					File targetFile = new File(tagetFileFullPath);
					// Checks run in order (folder, empty name, invalid characters, existing file),
					// and each failure leaves the browser open so the user can correct the input.
					if(targetFolder==null || targetFolder.equals("")){
						new AlertDialog.Builder(context).setTitle(R.string.str_select_folder_title)
						.setMessage(R.string.str_select_folder_msg)
						.setPositiveButton("OK", null).show();
					}else if(targetFileName==null || targetFileName.equals("")){
						new AlertDialog.Builder(context).setTitle(R.string.str_input_file_name_title)
						.setMessage(R.string.str_input_file_name_msg)
						.setPositiveButton("OK", null).show();
					}else if( Lib.isValidFileName(targetFileName)==false ) {
						// 잘못된 파일 이름
						new AlertDialog.Builder(context).setTitle(R.string.str_invalid_filename_title)
						.setMessage(R.string.str_invalid_filename_replace_msg)
						.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								folderExplorerDialog.setEditTextString(Lib.makeValidFileName(targetFileName));
							}
						})
						.setNegativeButton("No", null)
						.show();
					}else if(targetFile.exists()){
						new AlertDialog.Builder(context).setTitle(R.string.str_warning)
						.setMessage(R.string.str_file_exist)
						.setPositiveButton("OK", null).show();
					}else{
						// Only a request that passes every check updates the remembered default
						// folder.
						SharedPreferences settingPref = context.getSharedPreferences("HOME_SETTING", Activity.MODE_PRIVATE);
						SharedPreferences.Editor prefEditor = settingPref.edit();
						prefEditor.putString("DEFAULT_FILE_PATH", targetFolder);
						prefEditor.commit();
						
						exportResult = FILE_WRITE_ERROR.OK;
						
						final ProgressDialog progressDialog = ProgressDialog.show(context, null, getString(R.string.str_exporting_lec));
						// The completion dialog appears only when the worker left exportResult at
						// OK. A failure is reported instead through ERROR_EXPORT_NO_SPACE.
						progressDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
							@Override
							public void onDismiss(DialogInterface dialog) {
								if(exportResult == FILE_WRITE_ERROR.OK){
									UtilDialog.oneBtnDialog(context, getString(R.string.str_export_complete_title), 
											getString(R.string.str_export_complete_msg), new DialogInterface.OnClickListener() {
										@Override
										public void onClick(DialogInterface dialog, int which) {
											// nothing...
										}
									});
								}
							}
						});
						new Thread(new Runnable() {
							@Override
							public void run() {
								// The checked page indices from the thumbnail dialog are copied to
								// an int array and sorted ascending, so pages are exported in page
								// order whatever order they were checked in.
								ArrayList<Integer> checkIdx =pageMenuActionCtrl.getThumbnailCheckIdxs();
								int[] checkedPageIndex = new int[checkIdx.size()];
								for( int i=0 ; i<checkIdx.size() ; i++ ){
									checkedPageIndex[i] = checkIdx.get(i);
								}
								Arrays.sort(checkedPageIndex);
								
								// A protected export also receives Build.SERIAL and the limit
								// date, which is null for no limit.
								if(isProtect2){
									exportResult = writeView.getCurrentNote().exportPageWithProtect(tagetFileFullPath, Build.SERIAL, limitDate2, checkedPageIndex);
								}else{
									exportResult = writeView.getCurrentNote().exportPage(tagetFileFullPath, checkedPageIndex);
								}
								if(exportResult != FILE_WRITE_ERROR.OK){
									uiHandler.sendEmptyMessage(ERROR_EXPORT_NO_SPACE);
								}
								// These dismissals run on the worker thread, and the progress
								// dialog is dismissed last so its listener sees the final
								// exportResult.
								folderExplorerDialog.dismiss();		
								pageMenuActionCtrl.closeThumbnailDialog();
								progressDialog.dismiss();
							}
						}).start();
						
					}
				}else{
					folderExplorerDialog.dismiss();
				}
			}
		});
		folderExplorerDialog.show();
	}
	
	
	/**
	 * 현재 내부 상태에 따라서 뒤로가기 키에 액션을 실행
	 */
	@Override
	public void onBackPressed() {
		// 원점 설정만 단독 실행된 경우 메뉴바가 없음
		if(pageMenuActionCtrl != null){
			// Popups are closed first so they do not stay over the confirmation dialog.
			pageMenuActionCtrl.hidePenSettingDialog();
			pageMenuActionCtrl.hideToolBoxDialog();
		}
		// While the origin tool runs, Back asks to leave the tool; otherwise it asks to leave the
		// page screen.
		if(toolFunc.isToolRunning() && toolFunc.getCurrentToolID() == Tool.ORIGIN){
			showCloseOriginDialog(context);
		}else{
			showClosePageDialog(context);
		}
	}
	
	
	/**
	 * 하드웨어 키 동작 처리 함수 (재생 중이 아닐 때 볼륨키로 페이지 이동)
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Page keys work only in editor mode with playback stopped, and they go through the same
		// navigation entry points as the menu, including the deferred move during recording.
		if( recordView != null && recordView.playBtnState == BtnState.PLAY_STOP ){
			if( keyCode == KeyEvent.KEYCODE_VOLUME_DOWN ){
				// 다음 페이지
				nextBtnPressed();
				// Returning true consumes the key, so the system volume does not change.
				return true;
			}else if( keyCode == KeyEvent.KEYCODE_VOLUME_UP ){
				// 이전 페이지
				prevBtnPressed();
				return true;
			}
		}
		return super.onKeyDown(keyCode, event);
	}
	
	
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
	}
	
	@Override
	protected void onStart() {
		super.onStart();
	}
	
	/**
	 * Re-enables the orientation listener that onPause disabled; it exists only in editor mode.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		if(orientationEventListener != null){
			orientationEventListener.enable();
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		
		toolFunc.onActivityResult(requestCode, resultCode, data);
	}
	
	/**
	 * Disables the sensor, stops recording or playback in editor mode and waits for the save, then
	 * drops the pen-sleep dialog.
	 */
	@Override
	protected void onPause() {
		super.onPause();
		if(orientationEventListener != null){
			orientationEventListener.disable();
		}
	
		if(isStartSingle == false){
			stopAction();
			// Blocks the calling thread in 500 ms steps until a RecordView stop callback clears
			// the flag. The flag is only raised when a recording was active, so the loop is
			// skipped otherwise.
			while(isRecordStopping==true){
				try {
					Thread.sleep(500);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
		}
		// Dismissed and set to null so that onPenSleep builds a fresh dialog after the activity
		// returns.
		if(penSleepInfoDialog != null){
			penSleepInfoDialog.dismiss();
			penSleepInfoDialog = null;
		}
	}
	
	@Override
	protected void onDestroy() {
		// Undoes the SubActivityMngr registration from onCreate before the cleanup below.
		SubActivityMngr.getInstance().removeActivity(this);
		
		// 진행 다이얼로그 닫고 임시 오디오 폴더 정리
		if(recordView != null){
			 recordView.closeProgressDialog();
			 recordView.deleteTempAudioFolder(); 
			 
		}
		// The temp audio folder is deleted through JsonParser when it is still present after
		// RecordView's own cleanup, and in standalone mode, where recordView is null.
		if( JsonParser.getTempAudioFolder().exists() ){
			// Temp audio folder 삭제
			JsonParser.deleteFile( JsonParser.getTempAudioFolder() );
		}
		// Puts a connected PenGen pen back in op mode 0, undoing the mode-1 switch from onCreate.
		if(PenGenPenCtrl.isConnected){
			PenGenPenCtrl.mPenManager.penSetOpMode((byte) 0, new PenCommand.OnPenModeChangedListener() {
				@Override
				public void onResponse(short error) {
				}
			});
		}
		
		super.onDestroy();
	}
	
	/**
	 * Called when origin setting ends. In standalone mode it returns to OmniTutorActivity and
	 * finishes; in editor mode it only stops the tool.
	 */
	@Override
	public void originEndCallback() {
		if(isStartSingle==true && toolFunc.isToolRunning() == true){
			Intent pIntent = new Intent(this, OmniTutorActivity.class);
			// CLEAR_TOP with SINGLE_TOP brings back an existing OmniTutorActivity instance and
			// removes activities above it, instead of creating a new one on top.
			pIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			pIntent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
			startActivity(pIntent);
			toolFunc.stopTool();
			
			PageActivity.this.finish(); // 액티비티 종료...
		}else{
			toolFunc.stopTool();
		}
	}
	
	
	/**
	 * Starts origin setting on request from the pen base class, using the same rotation choice as
	 * the SET_ORIGIN menu action.
	 */
	@Override
	protected void jumpOrigin() {
		toolFunc.startTool(Tool.ORIGIN);
		if(deviceOrientation == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE){
			toolFunc.setOriginViewRotate(180f);
		}else if(deviceOrientation == ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE){
			toolFunc.setOriginViewRotate(0f);
		}
	}
	
	
	/**
	 * The writeView check leaves standalone mode untouched. The stylus flag and tool button 1 are
	 * turned off, and during recording the palm pad is shown as the REC action does without a pen.
	 */
	@Override
	protected void onUsbPenDetached() {
		if( writeView != null ){
			writeView.stylusUsing(false);
			pageMenuActionCtrl.setToolBtnEnable(1, false);
			if(recordView.recBtnState == RecordView.BtnState.RECORDING){
				palmpad.setVisibility(View.VISIBLE);
			}
		}
	}

	/**
	 * Reverses the detach handling: stylus mode and tool button 1 come on and the palm pad is
	 * hidden.
	 */
	@Override
	protected void onUsbPenAttached() {
		if(writeView != null){
			writeView.stylusUsing(true);
			pageMenuActionCtrl.setToolBtnEnable(1, true);
			palmpad.setVisibility(View.INVISIBLE);
		}
	}

	/**
	 * Same handling as a USB attach, plus an information dialog naming the connected pen family.
	 */
	@Override
	protected void onBTPenConnected(BT_PEN_TYPE btPenType) {
		if(writeView != null){
			writeView.stylusUsing(true);
			pageMenuActionCtrl.setToolBtnEnable(1, true);
			palmpad.setVisibility(View.INVISIBLE);
			if(btPenType == BT_PEN_TYPE.EQUIL){
				UtilDialog.showInfoDialog(context, null, getString(R.string.str_equil_connected_msg));
			}else if(btPenType == BT_PEN_TYPE.NEOLAB){
				UtilDialog.showInfoDialog(context, null, getString(R.string.str_neolab_pen_connected_msg));
			}else if(btPenType == BT_PEN_TYPE.PENGEN){
				UtilDialog.showInfoDialog(context, null, getString(R.string.str_pengen_pen_connected_msg));
			}
		}
	}
	
	/**
	 * Same handling as a USB detach. The palm pad change is posted to the UI thread, and the
	 * PenGen message is posted too, because this callback may arrive off the UI thread.
	 */
	@Override
	protected void onBTPenDisconnected(BT_PEN_TYPE btPenType) {
		if( writeView != null ){
			writeView.stylusUsing(false);
			pageMenuActionCtrl.setToolBtnEnable(1, false);
			if(recordView.recBtnState == RecordView.BtnState.RECORDING){
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						palmpad.setVisibility(View.VISIBLE);
					}
				});
			}
			
			if( btPenType == BT_PEN_TYPE.EQUIL ){
				UtilDialog.showInfoDialog(context, null, getString(R.string.str_equil_disconnected_msg));
				
				if( EquilPenCtrl.penController.getModelCode()==4){
					// 모델 코드 4인 펜일 경우 지우개 굵기를 기본 굵기로 변경
					writeView.resetEraseWidthAsDefault();
				}
			}else if( btPenType == BT_PEN_TYPE.NEOLAB){
				UtilDialog.showInfoDialog(context, null, getString(R.string.str_neolab_pen_disconnected_msg));
			}else if( btPenType == BT_PEN_TYPE.PENGEN){
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						UtilDialog.showInfoDialog(context, null, getString(R.string.str_pengen_pen_disconnected_msg));
					}
				});
			}
		}
	}
	
	
	/**
	 * Routes pen input in three ways: the running origin tool gets raw events; without any
	 * Bluetooth pen connected the converted event is dispatched as a touch; with one it drives the
	 * edge strips.
	 */
	@Override
	protected void onPenEvent(PenEvent event) {
		MotionEvent motionEvent = event.convertMotionEvent();
		if(toolFunc.isToolRunning() == true && toolFunc.getCurrentToolID() == Tool.ORIGIN){
			toolFunc.onPenEvent(event);
		}else if( EquilPenCtrl.isEquilConnected == false && NeoLabPenCtrl.isConnected == false && PenGenPenCtrl.isConnected == false ){
			// Here no Bluetooth pen is connected, so the converted event is dispatched without any
			// bounds check.
			dispatchTouchEvent(motionEvent);
		}else{
			// Bluetooth pen input is ignored unless menu item 4 is active.
			if(pageMenuActionCtrl.isMenuActivated(4) == false){
				return;
			}
			// Lifting the pen hides both strips, and the up event is always dispatched so the
			// stroke ends.
			if(motionEvent.getAction()==MotionEvent.ACTION_UP){
				vPenOutOfRangeIndi.setVisibility(View.INVISIBLE);
				hPenOutOfRangeIndi.setVisibility(View.INVISIBLE);
				dispatchTouchEvent(motionEvent);
			}else{
				// The vertical strip moves to the edge the pen passed. Its gradient direction puts
				// the opaque colour against that edge: LEFT_RIGHT at the left, RIGHT_LEFT at the
				// right.
				if(motionEvent.getX() < 0){
					// Pen is out of range (x < 0)
					GradientDrawable vGradient = new GradientDrawable(GradientDrawable.Orientation.LEFT_RIGHT, penOutOfRangeColors);
					vPenOutOfRangeIndi.setBackgroundDrawable(vGradient);
					vPenOutOfRangeIndiLP.leftMargin = 0;
					vPenOutOfRangeIndi.setLayoutParams(vPenOutOfRangeIndiLP);
					vPenOutOfRangeIndi.setVisibility(View.VISIBLE);
				}else if(motionEvent.getX() > Lib.displayWidth){
					// Pen is out of range (x > displayWidth)
					GradientDrawable vGradient = new GradientDrawable(GradientDrawable.Orientation.RIGHT_LEFT, penOutOfRangeColors);
					vPenOutOfRangeIndi.setBackgroundDrawable(vGradient);
					// Example: with a 1280px display the strip is placed at 1230, so its 50px
					// width ends exactly at the right edge.
					vPenOutOfRangeIndiLP.leftMargin = (Lib.displayWidth-50);
					vPenOutOfRangeIndi.setLayoutParams(vPenOutOfRangeIndiLP);
					vPenOutOfRangeIndi.setVisibility(View.VISIBLE);
				}else{
					vPenOutOfRangeIndi.setVisibility(View.INVISIBLE);
				}
				
				
				// Above the menu bar the strip sits just below the bar; below the display it sits
				// 50px above the bottom edge with its gradient reversed.
				if(motionEvent.getY() < pageMenuActionCtrl.getMenuBarHeight()){
					// Pen is out of range (y < menu bar height)
					GradientDrawable hGradient = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, penOutOfRangeColors);
					hPenOutOfRangeIndi.setBackgroundDrawable(hGradient);
					hPenOutOfRangeIndiLP.topMargin = pageMenuActionCtrl.getMenuBarHeight();
					hPenOutOfRangeIndi.setLayoutParams(hPenOutOfRangeIndiLP);
					hPenOutOfRangeIndi.setVisibility(View.VISIBLE);
				}else if(motionEvent.getY() > Lib.displayHeight){
					// Pen is out of range (y > displayHeight)
					GradientDrawable hGradient = new GradientDrawable(GradientDrawable.Orientation.BOTTOM_TOP, penOutOfRangeColors);
					hPenOutOfRangeIndi.setBackgroundDrawable(hGradient);
					hPenOutOfRangeIndiLP.topMargin = Lib.displayHeight-50;
					hPenOutOfRangeIndi.setLayoutParams(hPenOutOfRangeIndiLP);
					hPenOutOfRangeIndi.setVisibility(View.VISIBLE);
				}else{
					hPenOutOfRangeIndi.setVisibility(View.INVISIBLE);
				}
				
				// Only points below the menu bar are dispatched. Example: with an 80px bar, y = 60
				// shows the top strip but draws nothing, while a point with x < 0 and y = 200 is
				// still dispatched.
				if(motionEvent.getY() > pageMenuActionCtrl.getMenuBarHeight()){
					dispatchTouchEvent(motionEvent);
				}
			}
		}
	}
	
	
	/**
	 * Custom delete confirmation laid out with Lib.intRatio on a 532 by 289 base, asking about the
	 * page index captured in deletePageIdx.
	 */
	private void showDeletePageConfirm(Context context, final int deletePageIdx){
		FrameLayout deleteDialogFrame = new FrameLayout(context);
		deleteDialogFrame.setBackgroundResource(R.drawable.pl_popup_delete);
		
		FrameLayout.LayoutParams deleteDialogLP = new FrameLayout.LayoutParams(Lib.intRatio(true, 532), Lib.intRatio(false, 289));
		deleteDialogFrame.setLayoutParams(deleteDialogLP);
		
		// The window background is transparent so only the frame's image shows as the dialog body.
		final Dialog deleteDialog = new Dialog(context);
		deleteDialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
		deleteDialog.setCancelable(true);
		deleteDialog.setContentView(deleteDialogFrame, deleteDialogLP);
		deleteDialog.show();
		
		TextView deleteMsgTV = new TextView(context);
		deleteMsgTV.setText(getString(R.string.str_delete_page_msg));
		deleteMsgTV.setTextSize(TypedValue.COMPLEX_UNIT_PX, Lib.intRatio(false, 21));
		FrameLayout.LayoutParams deleteMsgTVLP = new FrameLayout.LayoutParams(Lib.intRatio(true, 472), Lib.intRatio(false, 120));
		deleteMsgTVLP.setMargins(Lib.intRatio(true, 30), Lib.intRatio(false, 73), 0, 0);
		deleteMsgTV.setPadding(0, 0, 0, 0);
		deleteMsgTV.setGravity(Gravity.CENTER);
		deleteMsgTV.setLayoutParams(deleteMsgTVLP);
		deleteDialogFrame.addView(deleteMsgTV);
		
		Button popupOkBtn = new Button(context);
		StateListDrawable okBtnListDrawable = new StateListDrawable();
		okBtnListDrawable.addState(new int[]{-android.R.attr.state_pressed}, getResources().getDrawable(R.drawable.btn_popup_ok));
		okBtnListDrawable.addState(new int[]{android.R.attr.state_pressed}, getResources().getDrawable(R.drawable.btn_popup_ok_select));
		popupOkBtn.setBackgroundDrawable(okBtnListDrawable);
		FrameLayout.LayoutParams popupOkBtnLP = new FrameLayout.LayoutParams(Lib.intRatio(true, 106), Lib.intRatio(false, 41), Gravity.LEFT|Gravity.TOP);
		popupOkBtnLP.topMargin = Lib.intRatio(false, 195);
		popupOkBtnLP.leftMargin = Lib.intRatio(true, 110);
		popupOkBtn.setLayoutParams(popupOkBtnLP);
		popupOkBtn.setPadding(0, 0, 0, 0);
		deleteDialogFrame.addView(popupOkBtn);
		
		Button popupCancelBtn = new Button(context);
		StateListDrawable cacelBtnListDrawable = new StateListDrawable();
		cacelBtnListDrawable.addState(new int[]{-android.R.attr.state_pressed}, getResources().getDrawable(R.drawable.btn_popup_cancel));
		cacelBtnListDrawable.addState(new int[]{android.R.attr.state_pressed}, getResources().getDrawable(R.drawable.btn_popup_cancel_select));
		popupCancelBtn.setBackgroundDrawable(cacelBtnListDrawable);
		FrameLayout.LayoutParams popupCancelBtnLP = new FrameLayout.LayoutParams(Lib.intRatio(true, 106), Lib.intRatio(false, 41), Gravity.LEFT|Gravity.TOP);
		popupCancelBtnLP.topMargin = Lib.intRatio(false, 195);
		popupCancelBtnLP.leftMargin = Lib.intRatio(true, 315);
		popupCancelBtn.setLayoutParams(popupCancelBtnLP);
		popupCancelBtn.setPadding(0, 0, 0, 0);
		deleteDialogFrame.addView(popupCancelBtn);
		
		popupOkBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// deletePage returns the page now shown, or a negative value when the delete
				// failed.
				currentPageIndex = writeView.deletePage(deletePageIdx);
				// On success item 7 follows the new index and the menu controller updates its own
				// state for the removed page.
				if(currentPageIndex >= 0){
					if(currentPageIndex == 0){
						pageMenuActionCtrl.setForceMenuItemDisable(7);
					}else{
						pageMenuActionCtrl.setForceMenuItemEnable(7);
					}
					
					pageMenuActionCtrl.doActionAfterDeletePage();
					
				}else{
					// 지울 수 없는 메시지 처리
					currentPageIndex = writeView.getCurrentNote().getPageIndex();
					// On failure currentPageIndex has just been restored from the note's own page
					// index, so it is never left negative.
					new AlertDialog.Builder(context).setTitle(R.string.str_error_msg_title)
					.setIcon(android.R.drawable.ic_dialog_alert)
					.setMessage(R.string.str_error_msg_no_space_deleting_page)
					.setPositiveButton(R.string.str_ok, null).show();
				}
				deleteDialog.dismiss();
			}
		});
		
		popupCancelBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				deleteDialog.dismiss();
			}
		});
	}
	
	/**
	 * Shows one reusable pen-sleep dialog unless the activity is finishing; cancelling it calls
	 * canceledPenSleepDialog.
	 */
	@Override
	protected void onPenSleep() {
		if(!this.isFinishing()){
			if(penSleepInfoDialog==null){
				penSleepInfoDialog = new PenSleepInfoDialog(context);
				penSleepInfoDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
					@Override
					public void onCancel(DialogInterface dialog) {
						canceledPenSleepDialog();
					}
				});
			}
			penSleepInfoDialog.show();
		}
	}
	
	/**
	 * Closes the pen-sleep dialog and drops it, so the next sleep notice builds a new one.
	 */
	@Override
	protected void onClosePenSleepAction() {
		if(penSleepInfoDialog != null){
			penSleepInfoDialog.dismiss();
			penSleepInfoDialog = null;
		}
	}
	
	/**
	 * Type 1 sets marker width and colour; type 3 switches to the eraser with the given width and
	 * keeps the current colour.
	 */
	@Override
	protected void onPenType(int newPenType, int newPenColor, float newPenWidth) {
		if( newPenType == 1 ){
			writeView.setPenType(PenType.MARKER);
			writeView.setPenWidth(newPenWidth);
			writeView.setPenColor(newPenColor);
		}else if( newPenType == 3 ){
			writeView.setPenType(PenType.ERASER);
			writeView.setPenWidth(newPenWidth);
		}else{
			// NO Action .... 모르는 펜타입이므로 처리 하지 않음.
		}
	}
	
	/**
	 * Only direction 1 is handled, going through nextBtnPressed so a running recording is stopped
	 * and resumed on the next page.
	 */
	@Override
	protected void onPageNaviAction(int direction) {
		if(direction == 1){
			// 앞으로 1페이지 이동
			nextBtnPressed();
		}
	}
	
	
	//================================================================
	
	private static final int ERROR_ADD_PAGE = 0X3E9;
	/**
	 * These codes and ERROR_ADD_PAGE above are only compared against msg.what in uiHandler, so
	 * each one must stay distinct.
	 */
	private static final int ERROR_NO_SPACE = 0X3EA;
	private static final int ERROR_EXPORT_NO_SPACE = 0X3EB;
	private static final int ERROR_NO_SPACE_WHILE_REC_END_SAVE = 0X3EC;
	private static final int ERROR_REC_START_NO_SPACE = 0X3ED;
	private static final int ERROR_NO_SPACE_WHILE_RECORDING = 0X3EE;
	
	/**
	 * 핸들러를 이용해서 메소드 호출을 UI 쓰레드에서 진행 하도록 함
	 */
	private Handler uiHandler = new Handler(){
		// Built during field initialisation, which runs on the UI thread, so worker threads can
		// post these codes and the dialogs below still open on the UI thread.
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case ERROR_ADD_PAGE:
				{
					// Clearing wasRecording drops any pending recording restart after a failed
					// page add; the idle preset returns when the alert is confirmed.
					wasRecording = false;
					new AlertDialog.Builder(context).setTitle(R.string.str_error_msg_title)
					.setIcon(android.R.drawable.ic_dialog_alert)
					.setMessage(R.string.str_error_msg_no_space_adding_page)
					.setPositiveButton(R.string.str_ok, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							setEnableState(menubarBtnState.STANBY);
						}
					}).show();
				}
				break;
				
			case ERROR_NO_SPACE:
				{
					new AlertDialog.Builder(context).setTitle(R.string.str_error_msg_title)
					.setIcon(android.R.drawable.ic_dialog_alert)
					.setMessage(R.string.str_error_msg_no_space_general)
					.setPositiveButton(R.string.str_ok, null).show();
				}
				break;
			case ERROR_EXPORT_NO_SPACE:
				{
					new AlertDialog.Builder(context).setTitle(R.string.str_error_msg_title)
					.setIcon(android.R.drawable.ic_dialog_alert)
					.setMessage(R.string.str_error_msg_no_space_exporting_page)
					.setPositiveButton(R.string.str_ok, null).show();
				}
				break;
			case ERROR_REC_START_NO_SPACE:
				{
					// A failed recording start undoes the preparation right away (flag, item 4,
					// preset, pen toolbar) and applies the idle preset again on OK.
					wasRecording = false;
					pageMenuActionCtrl.setForceReleaseMenu(4);
					setEnableState(menubarBtnState.STANBY);
					pageMenuActionCtrl.hidePenToolbar();
					new AlertDialog.Builder(context).setTitle(R.string.str_error_msg_title)
					.setIcon(android.R.drawable.ic_dialog_alert)
					.setMessage(R.string.str_error_msg_no_space_recording_page)
					.setPositiveButton(R.string.str_ok, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							setEnableState(menubarBtnState.STANBY);
						}
					}).show();
				}
				break;
			case ERROR_NO_SPACE_WHILE_REC_END_SAVE:
				{
					// The recording was stopped but its data could not be saved, so the menu is
					// reset before the alert appears.
					pageMenuActionCtrl.setForceReleaseMenu(4);
					setEnableState(menubarBtnState.STANBY);
					pageMenuActionCtrl.hidePenToolbar();
					new AlertDialog.Builder(context).setTitle(R.string.str_error_msg_title)
					.setIcon(android.R.drawable.ic_dialog_alert)
					.setMessage(R.string.str_error_msg_no_space_saving_page)
					.setPositiveButton(R.string.str_ok, null).show();
				}
				break;
			case ERROR_NO_SPACE_WHILE_RECORDING:
				{
					// Posted from onRecErrorNoSpace after the stop sequence; resets the recording
					// item and presets before the data-reset alert.
					pageMenuActionCtrl.setForceReleaseMenu(4);
					setEnableState(menubarBtnState.STANBY);
					pageMenuActionCtrl.hidePenToolbar();
					new AlertDialog.Builder(context).setTitle(R.string.str_error_msg_title)
					.setIcon(android.R.drawable.ic_dialog_alert)
					.setMessage(R.string.str_error_msg_no_space_page_data_reseted)
					.setPositiveButton(R.string.str_ok, null).show();
					
				}
				break;
			}
		}
	};
	
}
