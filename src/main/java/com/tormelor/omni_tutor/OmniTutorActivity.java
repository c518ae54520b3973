/*
 * Runs the app's home screen. It builds the board of folders and notes, the top button bar and an
 * intro logo in code, then usually shows a login dialog after a one-second delay; that dialog's
 * outcome either reveals the board and an optional guide or finishes the activity. Button handlers
 * open dialogs that create folders (Pack) or notes (Note, built on a worker thread from a
 * template, a PDF or an extracted lec archive), list files to send, delete or play, edit record
 * settings, and connect one of three pen types. Fields such as playFilePath, filePath,
 * resultCreateNote and the static pen controller state carry data between these dialogs, handlers
 * and threads. Equil pen progress and timeouts flow through messageHandler and mConnectingHandler,
 * and onDestroy releases the pens and ends the process.
 */
package com.tormelor.omni_tutor;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.PaintDrawable;
import android.graphics.drawable.StateListDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.tormelor.omni_tutor.settingview.BLEConnect;
import com.tormelor.omni_tutor.settingview.BTConnect;
import com.tormelor.omni_tutor.settingview.SettingDialog;
import com.tormelor.omni_tutor.view.FileImport;
import com.tormelor.omni_tutor.view.NoteScrollCv;
import com.tormelor.omni_tutor.view.PlayListView;
import com.tormelor.omni_tutor.view.ScrollIndicatorCv;
import com.tormelor.omnilecturewidget.boardview.BoardItemData;
import com.tormelor.omnilecturewidget.boardview.MainBoardView;
import com.tormelor.omnilecturewidget.dialog.UtilDialog;
import com.tormelor.omnilecturewidget.util.Lib;
import com.pnf.bt.lib.PNFPenController;
import com.radaee.pdf.Global;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.URISyntaxException;
import java.util.List;

import net.velrirel.withomni.omningdialog.LoginDialog;

import tormelor.android.omninoteengine.db.BitmapCache;
import tormelor.android.omninoteengine.db.Board;
import tormelor.android.omninoteengine.db.JsonParser;
import tormelor.android.omninoteengine.db.Note;
import tormelor.android.omninoteengine.db.Pack;
import tormelor.android.omninoteengine.db.Page;
import tormelor.android.omninoteengine.db.RecordSettingData;
import tormelor.android.omninoteengine.utils.Utils;
import tormelor.android.omniutilengine.hw_pen.EquilPenCtrl;
import tormelor.android.omniutilengine.hw_pen.NeoLabPenCtrl;
import tormelor.android.omniutilengine.hw_pen.PenGenPenCtrl;

import org.json.JSONException;

@SuppressLint({ "NewApi", "ShowToast" })
public class OmniTutorActivity extends Activity
{
	//home key action
	private final String SYSTEM_DIALOG_REASON_KEY = "reason";
	// Values of the reason extra that homeKeyReceiver compares against; either one makes it
	// disconnect the Equil pen.
	private final String SYSTEM_DIALOG_REASON_RECENT_APPS = "recentapps";
	private final String SYSTEM_DIALOG_REASON_HOME_KEY = "homekey";

	private FrameLayout rootFrame; 	// root layout

	private FrameLayout uiFrame; 	// main ui layout
	private FrameLayout guideFrame; // guide layout
	// Board singleton shared with boardMainView; the folder and note dialogs add items to it and
	// save it, and roll those items back when saving fails.
	private Board board; // board data
	private MainBoardView boardMainView; // main view
	// Request code for the player started straight from a VIEW intent. onActivityResult finishes
	// this activity when that player returns, so in that case the home screen and login are never
	// reached.
	private final int REQ_CODE_FOR_ONLY_PLAYER = 5000;
	private BartwoLibCtrl bartwoLibCtrl;

	// Recreated on every showPlayListCustomDialog call; its filter toggle and the delete dialog
	// refresh whichever instance is current.
	private PlayListView playListView;

	// Builds the whole screen in code. It then either opens a file passed in a VIEW intent or
	// starts the intro timer that leads to login.
	@SuppressWarnings("unused")
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		
		// Closes any sub activities still open, so this screen starts alone; onDestroy does the
		// same.
		SubActivityMngr.getInstance().finishAllSubActivities();

		// Runs before any other Lib call in this class, so every later Lib.intRatio sizing call
		// and every Lib.displayWidth read sees an initialised Lib.
		Lib.init(this);

		// Android requires window features to be requested before setContentView, which comes
		// later in this method.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		
		BitmapCache.init(this);

		//home key action
		IntentFilter localIntentFilter = new IntentFilter(Intent.ACTION_CLOSE_SYSTEM_DIALOGS);
		// Registered here and unregistered in onDestroy. The receiver disconnects the Equil pen
		// when the system closes its dialogs for the home key or recent apps.
		registerReceiver(homeKeyReceiver, localIntentFilter);


		// The package name is set before init. The true mode set here is the one importLecNote
		// switches back to after it extracts into its temporary tree with init(context, false).
		JsonParser.setPackageName(getPackageName());
		JsonParser.init(this, true);


		// Init PDF Engine
		Global.Init(this, "examplecorp", "dev@examplecorp.example",
				"LICENSE_KEY_PLACEHOLDER");


		// for board
		board = Board.getInstance();
		// The activity itself; the anonymous listeners below use this field rather than their own
		// context parameters.
		context = this;

		// The OnNeedStartLecPlayerListener callback passes a lecture path to startLecPlayer, which
		// closes sub activities and opens PlayerActivity.
		bartwoLibCtrl = new BartwoLibCtrl();
		bartwoLibCtrl.setOnNeedStartLecPlayerListener(new BartwoLibCtrl.OnNeedStartLecPlayerListener()
		{

			@Override
			public void onNeedStartLecPlayer(String lecFilePath)
			{
				startLecPlayer(lecFilePath);
			}
		});

		// remove leftover temp audio files
		if (JsonParser.getTempAudioFolder().exists())
		{
			JsonParser.deleteFile(JsonParser.getTempAudioFolder());
		}

		// 뷰를 구성한다.
		rootFrame = new FrameLayout(context);
		// The root frame stacks uiFrame, then the intro logo, and later the guide. A FrameLayout
		// draws later children on top, so the logo and the guide cover the board.
		FrameLayout.LayoutParams rootFLParams = new FrameLayout.LayoutParams(
				FrameLayout.LayoutParams.FILL_PARENT,
				FrameLayout.LayoutParams.FILL_PARENT);
		rootFLParams.setMargins(0, 0, 0, 0);
		rootFrame.setLayoutParams(rootFLParams);

		uiFrame = new FrameLayout(context);
		FrameLayout.LayoutParams uiParams = new FrameLayout.LayoutParams(
				FrameLayout.LayoutParams.FILL_PARENT,
				FrameLayout.LayoutParams.FILL_PARENT);
		uiParams.setMargins(0, 0, 0, 0);
		uiFrame.setLayoutParams(uiParams);
		uiFrame.setBackgroundResource(R.drawable.main_bg);

		// Setting Button
		Button settingBtn = new Button(context);
		// Every top bar button shares topMargin 45 and height 86. Their left margins are 0, 160,
		// 280, 400 and 520, and each is 100 wide except this one, which is 86.
		FrameLayout.LayoutParams settingBtnParams = new FrameLayout.LayoutParams(
				Lib.intRatio(true, 86), Lib.intRatio(false, 86));
		settingBtnParams.leftMargin = Lib.intRatio(true, 0);
		settingBtnParams.topMargin = Lib.intRatio(false, 45);
		settingBtn.setLayoutParams(settingBtnParams);

		settingBtn.setOnClickListener(new View.OnClickListener()
		{

			@Override
			public void onClick(View v)
			{
				// Leaves the board's edit mode before any dialog opens; every top bar handler does
				// this first.
				boardMainView.releaseEditMode();

				final SettingDialog settingDialog = new SettingDialog(context);
				settingDialog.show();
				settingDialog
						.setOnSettingItemSelectedListener(new SettingDialog.OnSettingItemSelectedListener()
						{
							@Override
							public void onNeolabPenConnect(boolean isStartConnect)
							{
								if (isStartConnect)
								{
									// Only one pen type may be connected at a time: a NeoLab
									// connect is refused while an Equil or PenGen pen is
									// connected, and the handler returns after the warning.
									if (EquilPenCtrl.isEquilConnected || PenGenPenCtrl.isConnected)
									{
										AlertDialog.Builder builder = new AlertDialog.Builder(context);
										builder.setMessage(getString(R.string.str_neolab_pen_connect_disable_msg));
										builder.setPositiveButton("OK", new DialogInterface.OnClickListener()
										{
											@Override
											public void onClick(DialogInterface dialog, int which)
											{
												dialog.dismiss();
											}
										});

										builder.show();

										return;
									}

									// Calibration points are read from the ORIGIN_SETTING
									// preferences, and any key never saved reads as 0.0f. The same
									// four base points and four pen points are passed to each pen
									// type.
									SharedPreferences originSetting = context.getSharedPreferences("ORIGIN_SETTING", 0);

									NeoLabPenCtrl.setOriginBaseData(originSetting.getFloat("FIRST_POINT_X", 0.0f), originSetting.getFloat("FIRST_POINT_Y", 0.0f), originSetting.getFloat("SECOND_POINT_X", 0.0f), originSetting.getFloat("SECOND_POINT_Y", 0.0f));
									NeoLabPenCtrl.setOriginPenData(originSetting.getFloat("FIRST_PEN_X", 0.0f), originSetting.getFloat("FIRST_PEN_Y", 0.0f), originSetting.getFloat("SECOND_PEN_X", 0.0f), originSetting.getFloat("SECOND_PEN_Y", 0.0f));

									// Bluetooth Connect
									btConnect = new BTConnect(context);
								}
								else
								{
									NeoLabPenCtrl.iPenCtrl.disconnect();
								}
							}

							@Override
							public void onEquilPenConnect(boolean isStartConnect)
							{
								if (isStartConnect)
								{
									// Same exclusivity rule for Equil: a connect is refused while
									// a NeoLab or PenGen pen is connected.
									if (NeoLabPenCtrl.isConnected || PenGenPenCtrl.isConnected) {
										
										AlertDialog.Builder builder = new AlertDialog.Builder(context);
										builder.setMessage(getString(R.string.str_equil_pen_connect_disable_msg));
										builder.setPositiveButton("OK", new DialogInterface.OnClickListener()
										{
											@Override
											public void onClick(DialogInterface dialog, int which)
											{
												dialog.dismiss();
											}
										});

										builder.show();

										return;
									}

									SharedPreferences originSetting = context.getSharedPreferences("ORIGIN_SETTING",0);

									EquilPenCtrl.setOriginBaseData(originSetting.getFloat("FIRST_POINT_X", 0.0f), originSetting.getFloat("FIRST_POINT_Y", 0.0f), originSetting.getFloat("SECOND_POINT_X", 0.0f), originSetting.getFloat("SECOND_POINT_Y", 0.0f));
									EquilPenCtrl.setOriginPenData( originSetting.getFloat("FIRST_PEN_X", 0.0f), originSetting.getFloat("FIRST_PEN_Y", 0.0f), originSetting.getFloat("SECOND_PEN_X", 0.0f), originSetting.getFloat("SECOND_PEN_Y", 0.0f));

									// The progress dialog stays until onMessageEvent or the
									// timeout handler dismisses it. Cancelling it sends
									// CONNECTING_TIEMOUT at once, so a cancel takes the same path
									// as a timeout.
									connectingProgressDialog = ProgressDialog.show( context, null, context.getString(R.string.str_connecting_pen_msg));
									connectingProgressDialog.setCancelable(true);
									connectingProgressDialog.setCanceledOnTouchOutside(false);
									connectingProgressDialog.setOnCancelListener(new DialogInterface.OnCancelListener()
									{
										@Override
										public void onCancel(DialogInterface dialog)
										{
											mConnectingHandler.sendEmptyMessage(CONNECTING_TIEMOUT);
										}
									});

									// Arms the connect timeout. Unless a pen message removes it
									// first, mConnectingHandler stops and disconnects the pen
									// after CONNECTING_PERIOD, which is 60 * 1000 = 60000 ms.
									mConnectingHandler.sendEmptyMessageDelayed(CONNECTING_TIEMOUT, CONNECTING_PERIOD);

									// Equil Pen Connect
									if (EquilPenCtrl.penController == null)
									{
										// The controller is created and configured once per
										// process and sized to the full display; later connects
										// reuse it through restartPen.
										EquilPenCtrl.penController = new PNFPenController(getApplicationContext());

										EquilPenCtrl.writeAreaWidth = Lib.displayWidth;
										EquilPenCtrl.writeAreaHeight = Lib.displayHeight;

										EquilPenCtrl.penController.setDefaultModelCode(2);
										EquilPenCtrl.penController.setConnectDelay(false);
										EquilPenCtrl.penController.setProjectiveLevel(4);
										EquilPenCtrl.penController.fixStationPosition(1);

										EquilPenCtrl.penController.setCalibration(getApplicationContext());
										EquilPenCtrl.penController.startPen();
									}
									else
									{
										EquilPenCtrl.penController.restartPen();
									}

									// Pen results are routed only to messageHandler, which feeds
									// onMessageEvent; onResume reattaches the handler the same
									// way.
									if (EquilPenCtrl.penController != null)
									{
										EquilPenCtrl.penController.SetRetObj(null);
										EquilPenCtrl.penController.SetRetObjForEnv(null);
										EquilPenCtrl.penController.SetRetObjForMsg(messageHandler);
									}
								}
								else
								{
									EquilPenCtrl.penController.DisconnectPen();
								}
							}

							@Override
							public void onPenGenPenConnect(boolean isStartConnect) {

								if (isStartConnect)
								{
									// PenGen is refused while a NeoLab or Equil pen is connected.
									if (NeoLabPenCtrl.isConnected || EquilPenCtrl.isEquilConnected) {
										
										AlertDialog.Builder builder = new AlertDialog.Builder(context);
										builder.setMessage(getString(R.string.str_pengen_pen_connect_disable_msg));
										builder.setPositiveButton("OK", new DialogInterface.OnClickListener()
										{
											@Override
											public void onClick(DialogInterface dialog, int which)
											{
												dialog.dismiss();
											}
										});

										builder.show();

										return;
									}

									SharedPreferences originSetting = context.getSharedPreferences("ORIGIN_SETTING", 0);

									PenGenPenCtrl.setOriginBaseData(originSetting.getFloat("FIRST_POINT_X", 0.0f), originSetting.getFloat("FIRST_POINT_Y", 0.0f), originSetting.getFloat("SECOND_POINT_X", 0.0f), originSetting.getFloat("SECOND_POINT_Y", 0.0f));
									PenGenPenCtrl.setOriginPenData(originSetting.getFloat("FIRST_PEN_X", 0.0f), originSetting.getFloat("FIRST_PEN_Y", 0.0f), originSetting.getFloat("SECOND_PEN_X", 0.0f), originSetting.getFloat("SECOND_PEN_Y", 0.0f));

									// PenGen BLE Connect
									bleConnect = new BLEConnect(context);
								}
								else
								{
									PenGenPenCtrl.mPenManager.penDisconnect();
								}
							}

							@Override
							public void onTutorSettingSelected() {
								bartwoLibCtrl.startSettingDialog(OmniTutorActivity.this.context);
							}
						});
			}
		});

		// StateListDrawable uses the first state set that matches. A pressed button fails the
		// not-pressed set, so it falls through to the second image; every button in this class
		// relies on that order.
		StateListDrawable settingBtnDrb = new StateListDrawable();
		settingBtnDrb.addState(
				new int[] { -android.R.attr.state_pressed },
				context.getResources().getDrawable(R.drawable.menu_setting));
		settingBtnDrb.addState(
				new int[] { android.R.attr.state_pressed },
				context.getResources()
						.getDrawable(R.drawable.menu_setting_sel));
		settingBtn.setBackgroundDrawable(settingBtnDrb);
		settingBtn.setText("Settings");
		settingBtn.setPadding(0, 0, 0, Lib.intRatio(false, 3));
		settingBtn.setShadowLayer(1.5f, 0f, 0f, Color.BLACK);
		settingBtn.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
		settingBtn.setTypeface(null, Typeface.BOLD);
		settingBtn.setTextSize(TypedValue.COMPLEX_UNIT_PX,
				Lib.intRatio(true, 15));
		settingBtn.setTextColor(Color.WHITE);

		// Add Folder
		Button addFolderBtn = new Button(context);
		FrameLayout.LayoutParams addFolderBtnParams = new FrameLayout.LayoutParams(
				Lib.intRatio(true, 100), Lib.intRatio(false, 86));
		addFolderBtnParams.leftMargin = Lib.intRatio(true, 160);
		addFolderBtnParams.topMargin = Lib.intRatio(false, 45);
		addFolderBtn.setLayoutParams(addFolderBtnParams);

		addFolderBtn.setOnClickListener(new View.OnClickListener()
		{

			@Override
			public void onClick(View v)
			{
				boardMainView.releaseEditMode();

				// Folders cannot be nested, so while a folder is open only a warning appears, and
				// its OK handler does nothing beyond closing.
				if (boardMainView.isFolderOpened() == false)
				{
					showAddFolderCustomDialog(context);
				}
				else
				{
					UtilDialog.oneBtnDialog(context, context
							.getString(R.string.str_warning), context
							.getString(R.string.str_cannot_create_folder_in_folder_msg),
							new DialogInterface.OnClickListener()
							{

								@Override
								public void onClick(DialogInterface dialog,
										int which)
								{
								}
							});
				}
			}
		});

		StateListDrawable addFolderDrb = new StateListDrawable();
		addFolderDrb.addState(new int[] { -android.R.attr.state_pressed },
				context.getResources().getDrawable(R.drawable.new_folder));
		addFolderDrb.addState(new int[] { android.R.attr.state_pressed },
				context.getResources().getDrawable(R.drawable.new_folder_select));
		addFolderBtn.setBackgroundDrawable(addFolderDrb);
		addFolderBtn.setText("New Folder");
		addFolderBtn.setPadding(0, 0, 0, Lib.intRatio(false, 3));
		addFolderBtn.setShadowLayer(1.5f, 0f, 0f, Color.BLACK);
		addFolderBtn.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
		addFolderBtn.setTypeface(null, Typeface.BOLD);
		addFolderBtn.setTextSize(TypedValue.COMPLEX_UNIT_PX,
				Lib.intRatio(true, 15));
		addFolderBtn.setTextColor(Color.WHITE);

		// Add Note(Page)
		Button addNoteBtn = new Button(context);
		FrameLayout.LayoutParams addNoteBtnParams = new FrameLayout.LayoutParams(
				Lib.intRatio(true, 100), Lib.intRatio(false, 86));
		addNoteBtnParams.leftMargin = Lib.intRatio(true, 280);
		addNoteBtnParams.topMargin = Lib.intRatio(false, 45);
		addNoteBtn.setLayoutParams(addNoteBtnParams);

		addNoteBtn.setOnClickListener(new View.OnClickListener()
		{

			@Override
			public void onClick(View v)
			{
				boardMainView.releaseEditMode();

				showAddNoteCustomDialog(context);
			}
		});

		StateListDrawable addNoteDrb = new StateListDrawable();
		addNoteDrb.addState(new int[] { -android.R.attr.state_pressed },
				context.getResources().getDrawable(R.drawable.new_page));
		addNoteDrb.addState(new int[] { android.R.attr.state_pressed },
				context.getResources().getDrawable(R.drawable.new_page_select));
		addNoteBtn.setBackgroundDrawable(addNoteDrb);
		addNoteBtn.setText("New Note");
		addNoteBtn.setPadding(0, 0, 0, Lib.intRatio(false, 3));
		addNoteBtn.setShadowLayer(1.5f, 0f, 0f, Color.BLACK);
		addNoteBtn.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
		addNoteBtn.setTypeface(null, Typeface.BOLD);
		addNoteBtn.setTextSize(TypedValue.COMPLEX_UNIT_PX,
				Lib.intRatio(true, 15));
		addNoteBtn.setTextColor(Color.WHITE);

		// Add Send Buttton
		Button sendBtn = new Button(context);
		FrameLayout.LayoutParams sendBtnParams = new FrameLayout.LayoutParams(
				Lib.intRatio(true, 100), Lib.intRatio(false, 86));
		sendBtnParams.leftMargin = Lib.intRatio(true, 400);
		sendBtnParams.topMargin = Lib.intRatio(false, 45);
		sendBtn.setLayoutParams(sendBtnParams);

		sendBtn.setOnClickListener(new View.OnClickListener()
		{

			@Override
			public void onClick(View v)
			{
				boardMainView.releaseEditMode();

				showPlayListCustomDialog(context);
			}
		});

		StateListDrawable sendDrb = new StateListDrawable();
		sendDrb.addState(new int[] { -android.R.attr.state_pressed }, context
				.getResources().getDrawable(R.drawable.menu_send));
		sendDrb.addState(new int[] { android.R.attr.state_pressed }, context
				.getResources().getDrawable(R.drawable.send_select));
		sendBtn.setBackgroundDrawable(sendDrb);
		sendBtn.setText("Send & Play");
		sendBtn.setPadding(0, 0, 0, Lib.intRatio(false, 3));
		sendBtn.setShadowLayer(1.5f, 0f, 0f, Color.BLACK);
		sendBtn.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
		sendBtn.setTypeface(null, Typeface.BOLD);
		sendBtn.setTextSize(TypedValue.COMPLEX_UNIT_PX,
				Lib.intRatio(true, 15));
		sendBtn.setTextColor(Color.WHITE);

		// Add Import Buttton
		Button importBtn = new Button(context);
		FrameLayout.LayoutParams importBtnParams = new FrameLayout.LayoutParams(
				Lib.intRatio(true, 100), Lib.intRatio(false, 86));
		importBtnParams.leftMargin = Lib.intRatio(true, 520);
		importBtnParams.topMargin = Lib.intRatio(false, 45);
		importBtn.setLayoutParams(importBtnParams);

		importBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				boardMainView.releaseEditMode();

				bartwoLibCtrl.startDownload(OmniTutorActivity.this.context);
			}
		});

		StateListDrawable importDrb = new StateListDrawable();
		importDrb.addState(new int[] { -android.R.attr.state_pressed }, context
				.getResources().getDrawable(R.drawable.icon_import));
		importDrb.addState(new int[] { android.R.attr.state_pressed }, context
				.getResources().getDrawable(R.drawable.icon_import_select));
		importBtn.setBackgroundDrawable(importDrb);
		importBtn.setText("Download");
		importBtn.setPadding(0, 0, 0, Lib.intRatio(false, 3));
		importBtn.setShadowLayer(1.5f, 0f, 0f, Color.BLACK);
		importBtn.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
		importBtn.setTypeface(null, Typeface.BOLD);
		importBtn.setTextSize(TypedValue.COMPLEX_UNIT_PX,
				Lib.intRatio(true, 15));
		importBtn.setTextColor(Color.WHITE);

		// Board View
		boardMainView = new MainBoardView(context, board);
		boardMainView.setOnBoardActionListener(new MainBoardView.OnBoardActionListener()
		{

			@Override
			public void onItemSelectedToOpen(int selectedPackIndex,
					int selectedNoteIndex)
			{
				// Opening a note needs more than Utils.MIN_FREE_SPACE of free space; otherwise
				// only an error dialog appears and nothing starts.
				if (Utils.getFreeSpace() > Utils.MIN_FREE_SPACE)
				{

					// The PenGen stream listener is reset before PageActivity starts, and the BLE
					// pen is paused afterwards; onResume resumes it when this screen returns.
					if (PenGenPenCtrl.mPenManager != null) {
						PenGenPenCtrl.mPenManager.resetPenStreamListener();
					}

					// PageActivity receives the note index, the pack index and a fixed PAGEDEFINE
					// value.
					Intent pIntent = new Intent(context, PageActivity.class);
					pIntent.putExtra("CURRENTNOTEINDEX", selectedNoteIndex);
					pIntent.putExtra("PAGEDEFINE", "RunPageActivity");
					pIntent.putExtra("SELECTED_PACK_INDEX", selectedPackIndex);
					startActivity(pIntent);
					// pause bluetooth service
					if (bleConnect != null) {
						bleConnect.pause();
					}
				}
				else
				{
					new AlertDialog.Builder(context)
							.setTitle(R.string.str_error_msg_title)
							.setIcon(android.R.drawable.ic_dialog_alert)
							.setMessage(
									R.string.str_error_msg_no_space_secure_free_space)
							.setPositiveButton("OK", null).show();
				}
			}
		});

		// uiFrame is added first, so the intro logo added after setContentView sits above it.
		rootFrame.addView(uiFrame);

		// 위쪽 버튼바
		uiFrame.addView(settingBtn);
		uiFrame.addView(addFolderBtn);
		uiFrame.addView(addNoteBtn);
		uiFrame.addView(sendBtn);
		uiFrame.addView(importBtn);

		// 중간 노트북화면
		uiFrame.addView(boardMainView);

		setContentView(rootFrame);

		// intro 로고.
		final ImageView introIv = new ImageView(context);
		FrameLayout.LayoutParams introIvParams = new FrameLayout.LayoutParams(
				FrameLayout.LayoutParams.FILL_PARENT,
				FrameLayout.LayoutParams.FILL_PARENT, Gravity.NO_GRAVITY);
		introIv.setLayoutParams(introIvParams);
		introIv.setBackgroundResource(R.drawable.omni_tutor_intro);
		introIv.setScaleType(ImageView.ScaleType.FIT_XY);
		rootFrame.addView(introIv);

		Intent intent = getIntent();
		// A VIEW intent that carries a path to an existing file skips the intro and login and
		// opens the player for a result. Any other VIEW intent, or a missing file, falls back to
		// the normal one-second intro.
		if (Intent.ACTION_VIEW.equals(intent.getAction()) && intent.getData() != null) {

			// playFilePath is used here before any play list dialog has reset it.
			playFilePath = intent.getData().getPath();

			if (playFilePath != null && playFilePath.length() > 0 && (new File(playFilePath).exists())) {
				Intent pIntent = new Intent(context, PlayerActivity.class);
				pIntent.putExtra("SELECTED_FILE", playFilePath);
				startActivityForResult(pIntent, REQ_CODE_FOR_ONLY_PLAYER);
			}
			else {
				setDismissIntroLogo(introIv, 1000);
			}
		}
		else {
			// 1초 뒤에 logo를 치워버린다.
			setDismissIntroLogo(introIv, 1000);
		}
	}

	// Closes all sub activities, then plays the lecture at lecFilePath in PlayerActivity; a null
	// path does nothing.
	private void startLecPlayer(String lecFilePath)
	{
		if (lecFilePath != null)
		{
			SubActivityMngr.getInstance().finishAllSubActivities();

			Intent pIntent = new Intent(context, PlayerActivity.class);
			pIntent.putExtra("SELECTED_FILE", lecFilePath);
			startActivity(pIntent);
		}
	}

	// Path selected in the play list dialog. Send, delete and play all read it, and null means
	// nothing is selected; the dialog resets it each time it opens.
	private String playFilePath = null;

	// Builds the play list dialog: a PlayListView of files, a toggle between file and lec listing,
	// and send, delete and play buttons that act on the row last stored in playFilePath.
	private void showPlayListCustomDialog(Context context)
	{
		playFilePath = null;
		// dialog view를 구성한다.
		final FrameLayout dialogFrame = new FrameLayout(context);

		dialogFrame.setBackgroundResource(R.drawable.v_popup_playlist);

		FrameLayout.LayoutParams dialogParams = new FrameLayout.LayoutParams(
				Lib.intRatio(true, 741), Lib.intRatio(false, 800));
		dialogFrame.setLayoutParams(dialogParams);

		// dialog view를 노출시킨다.
		final Dialog dialog = new Dialog(context);
		// A transparent window background, so only the dialog frame's image shows.
		dialog.getWindow().setBackgroundDrawable(new ColorDrawable(0));
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setCancelable(true);
		dialog.setContentView(dialogFrame, dialogParams);
		dialog.show();

		// send
		Button sendBtn = new Button(context);

		StateListDrawable sendBtnListDrawable = new StateListDrawable();
		sendBtnListDrawable.addState(new int[] { -android.R.attr.state_pressed },
				getResources().getDrawable(R.drawable.btn_pl_send));
		sendBtnListDrawable.addState(new int[] { android.R.attr.state_pressed },
				getResources().getDrawable(R.drawable.btn_pl_send));

		sendBtn.setBackgroundDrawable(sendBtnListDrawable);

		FrameLayout.LayoutParams sendBtnParams = new FrameLayout.LayoutParams(
				Lib.intRatio(true, 83), Lib.intRatio(false, 34), Gravity.LEFT
						| Gravity.TOP);
		sendBtnParams.leftMargin = Lib.intRatio(true, 25);
		sendBtnParams.topMargin = Lib.intRatio(false, 26);
		sendBtn.setLayoutParams(sendBtnParams);
		sendBtn.setPadding(0, 0, 0, 0);
		dialogFrame.addView(sendBtn);

		sendBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v)
			{
				// Send first checks the file name with Lib.isValidFileName. A name that fails can
				// be renamed to Lib.makeValidFileName in the same folder, but only when no file of
				// that name exists yet; otherwise a rename failure message appears.
				if (playFilePath != null) {
					try {
						final File selFile = new File(playFilePath);
						if (Lib.isValidFileName(selFile.getName())) {
							sendFileList();
						}
						else {

							new AlertDialog.Builder(context)
									.setTitle(R.string.str_invalid_filename_title)
									.setMessage(R.string.str_invalid_filename_rename_msg)
									.setPositiveButton("Ok", new DialogInterface.OnClickListener()
									{

										@Override
										public void onClick(DialogInterface dialog, int which)
										{
											final File newFile = new File(selFile.getParent(), Lib.makeValidFileName(selFile.getName()));
											if (newFile.exists()) {
												new AlertDialog.Builder(context)
														.setTitle(R.string.str_warning)
														.setMessage(R.string.str_rename_fail_msg)
														.setPositiveButton("Ok", null).show();
											}
											else {
												// After the rename, playFilePath points to the new
												// file, so sendFileList sends it.
												selFile.renameTo(newFile);
												playFilePath = newFile.getAbsolutePath();
												try {
													sendFileList();
												} catch (URISyntaxException e) {
													e.printStackTrace();
												}
											}
										}
									}).setNegativeButton("Cancel", null).show();
						}
					} catch (URISyntaxException e) {
						e.printStackTrace();
					}
					// The list dialog closes whenever a file was selected, even while the rename
					// prompt is still open.
					dialog.dismiss();
				}
				else {
					AlertDialog.Builder builder = new AlertDialog.Builder(
							context);
					builder.setMessage(getString(R.string.str_select_file_msg));
					builder.setPositiveButton("OK",
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									dialog.dismiss();
								}
							});

					builder.show();
				}
			}
		});

		// Delete
		Button deleteBtn = new Button(context);

		StateListDrawable deleteBtnListDrawable = new StateListDrawable();
		deleteBtnListDrawable
				.addState(
						new int[] { -android.R.attr.state_pressed },
						getResources().getDrawable(R.drawable.pl_btn_delete));
		deleteBtnListDrawable
				.addState(
						new int[] { android.R.attr.state_pressed },
						getResources().getDrawable(R.drawable.pl_btn_delete));
		deleteBtn.setBackgroundDrawable(deleteBtnListDrawable);

		FrameLayout.LayoutParams deleteBtnParams = new FrameLayout.LayoutParams(
				Lib.intRatio(true, 83), Lib.intRatio(false, 34), Gravity.LEFT
						| Gravity.TOP);
		deleteBtnParams.leftMargin = Lib.intRatio(true, 116);
		deleteBtnParams.topMargin = Lib.intRatio(false, 26);
		deleteBtn.setLayoutParams(deleteBtnParams);
		deleteBtn.setPadding(0, 0, 0, 0);
		dialogFrame.addView(deleteBtn);

		deleteBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				// Delete asks for confirmation in showDeleteDialog and passes the current list so
				// it can refresh after the file is removed.
				if (playFilePath != null) {
					showDeleteDialog(playListView);
				}
				else {
					AlertDialog.Builder builder = new AlertDialog.Builder(
							context);
					builder.setMessage(getString(R.string.str_select_file_msg));
					builder.setPositiveButton("OK",
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									dialog.dismiss();
								}
							});

					builder.show();
				}
			}
		});

		// Play
		Button playBtn = new Button(context);

		StateListDrawable playBtnListDrawable = new StateListDrawable();
		playBtnListDrawable
				.addState(
						new int[] { -android.R.attr.state_pressed },
						getResources().getDrawable(R.drawable.btn_pl_play));
		playBtnListDrawable
				.addState(
						new int[] { android.R.attr.state_pressed },
						getResources().getDrawable(R.drawable.btn_pl_play));
		playBtn.setBackgroundDrawable(playBtnListDrawable);

		FrameLayout.LayoutParams playBtnParams = new FrameLayout.LayoutParams(
				Lib.intRatio(true, 83), Lib.intRatio(false, 34), Gravity.LEFT
						| Gravity.TOP);
		playBtnParams.leftMargin = Lib.intRatio(true, 629);
		playBtnParams.topMargin = Lib.intRatio(false, 26);
		playBtn.setLayoutParams(playBtnParams);
		playBtn.setPadding(0, 0, 0, 0);
		dialogFrame.addView(playBtn);
		// Play starts hidden and is shown only while the selected row ends in .lec.
		playBtn.setVisibility(View.INVISIBLE);

		playBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				startLecPlayer(playFilePath);
				dialog.dismiss();
			}
		});

		// 모드 변환(pdf 모드/lec모드)
		final ToggleButton filterSwitch = new ToggleButton(context);
		FrameLayout.LayoutParams filterSwitchLP = new FrameLayout.LayoutParams(
				Lib.intRatio(true, 122), Lib.intRatio(false, 34));
		filterSwitchLP.setMargins(Lib.intRatio(true, 470),
				Lib.intRatio(false, 26), 0, 0);
		filterSwitch.setLayoutParams(filterSwitchLP);

		StateListDrawable btnDrawable = new StateListDrawable();
		btnDrawable
				.addState(
						new int[] { -android.R.attr.state_checked },
						context.getResources().getDrawable(
								R.drawable.btn_filterswitch_files));
		btnDrawable
				.addState(
						new int[] { android.R.attr.state_checked },
						context.getResources().getDrawable(
								R.drawable.btn_filterswitch_lec));
		filterSwitch.setBackgroundDrawable(btnDrawable);
		filterSwitch.setChecked(false);
		filterSwitch
				.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

					@Override
					public void onCheckedChanged(CompoundButton buttonView,
							boolean isChecked) {
						// Switching mode reloads the list and hides Play until a lec row is picked
						// again.
						playListView.setListModeAsLEC(isChecked);
						playListView.UpdateListView();
						playBtn.setVisibility(View.INVISIBLE);
					}
				});

		filterSwitch.setText("");
		filterSwitch.setTextOff("");
		filterSwitch.setTextOn("");
		dialogFrame.addView(filterSwitch);

		// playlist view list
		playListView = new PlayListView(context, filterSwitch.isChecked());

		FrameLayout.LayoutParams playListViewParams = new FrameLayout.LayoutParams(
				Lib.intRatio(true, 600), Lib.intRatio(false, 630));
		playListViewParams.topMargin = Lib.intRatio(false, 110);
		playListViewParams.leftMargin = Lib.intRatio(true, 71);
		playListView.setLayoutParams(playListViewParams);
		dialogFrame.addView(playListView);

		playListView.setPlayListViewListener(new PlayListView.PlayListViewListener()
		{

			@Override
			public void onPlayListClickListener(int btnIndex, Object data)
			{
				// A row click with data stores its string as playFilePath. Play shows only when
				// the text from the last dot on, lowercased, is .lec; for example "lesson.LEC"
				// gives ".lec". Null data clears the selection.
				if (data != null) {
					playFilePath = data.toString();

					if (playFilePath.substring(playFilePath.lastIndexOf(".")).toLowerCase().equals(".lec")) {
						playBtn.setVisibility(View.VISIBLE);
					}
					else {
						playBtn.setVisibility(View.INVISIBLE);
					}
				}
				else {
					playFilePath = null;
					playBtn.setVisibility(View.INVISIBLE);
				}
			}
		});

		WindowManager.LayoutParams params = dialog.getWindow().getAttributes();
		// Dims the screen behind the dialog to 60 percent; the other dialogs in this class do the
		// same.
		params.dimAmount = 0.6f;
		dialog.getWindow().setAttributes(params);
	}

	// Shows the new folder dialog. OK creates a Pack, saves it, adds it to the board and saves the
	// board, and adds a FOLDER tile only when every step succeeded.
	private void showAddFolderCustomDialog(Context context)
	{

		// dialog view를 구성한다.
		final FrameLayout dialogFrame = new FrameLayout(context);

		dialogFrame.setBackgroundResource(R.drawable.v_popup_folder);

		FrameLayout.LayoutParams dialogParams = new FrameLayout.LayoutParams(
				Lib.intRatio(true, 527), Lib.intRatio(false, 278));
		dialogFrame.setLayoutParams(dialogParams);

		// dialog view를 노출시킨다.
		final Dialog dialog = new Dialog(context);
		dialog.getWindow().setBackgroundDrawable(new ColorDrawable(0));
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setCancelable(true);
		dialog.setContentView(dialogFrame, dialogParams);
		dialog.show();

		// 목표이름을 설정한다.

		final EditText targetTitleEt = new EditText(context);
		FrameLayout.LayoutParams targetTitleEtParams = new FrameLayout.LayoutParams(
				Lib.intRatio(true, 377), Lib.intRatio(false, 41),
				Gravity.CENTER_HORIZONTAL);
		targetTitleEtParams.leftMargin = Lib.intRatio(true, 0);
		targetTitleEtParams.topMargin = Lib.intRatio(false, 108);
		targetTitleEt.setBackgroundDrawable(context.getResources().getDrawable(
				R.drawable.edit_box));
		targetTitleEt.setLayoutParams(targetTitleEtParams);
		targetTitleEt.setTextSize(TypedValue.COMPLEX_UNIT_PX,
				Lib.intRatio(true, 20));
		targetTitleEt.setTextColor(0xff333333);
		targetTitleEt.setSingleLine();
		targetTitleEt.setHint(getString(R.string.str_folder_name_hint));
		targetTitleEt.setPadding(10, 0, 0, 0);
		dialogFrame.addView(targetTitleEt);

		// 버튼 구성
		Button popupBtn = new Button(context);

		StateListDrawable btn1ListDrawable = new StateListDrawable();
		btn1ListDrawable
				.addState(
						new int[] { -android.R.attr.state_pressed },
						getResources().getDrawable(R.drawable.btn_popup_ok));
		btn1ListDrawable
				.addState(
						new int[] { android.R.attr.state_pressed },
						getResources().getDrawable(R.drawable.btn_popup_ok_select));
		popupBtn.setBackgroundDrawable(btn1ListDrawable);

		FrameLayout.LayoutParams popupBtnParams = new FrameLayout.LayoutParams(
				Lib.intRatio(true, 106), Lib.intRatio(false, 41), Gravity.LEFT
						| Gravity.TOP);
		popupBtnParams.leftMargin = Lib.intRatio(true, 126);
		popupBtnParams.topMargin = Lib.intRatio(false, 188);
		popupBtn.setLayoutParams(popupBtnParams);
		popupBtn.setPadding(0, 0, 0, 0);
		dialogFrame.addView(popupBtn);

		popupBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Pack pack = new Pack(2, null);

				String name;

				JsonParser.FILE_WRITE_ERROR result = JsonParser.FILE_WRITE_ERROR.OK;

				// An empty field becomes "noname"; a byte length of zero means the text is empty.
				if (targetTitleEt.getText().toString().getBytes().length != 0) {
					name = targetTitleEt.getText().toString();
				}
				else {
					name = "noname";
				}

				pack.setPackName(name);

				try {

					// An IOException here deletes the partly written pack and marks the result
					// NOT_ENOUGH_SPACE, which skips the board step.
					pack.save();
				} catch (IOException e1) {
					pack.delete();
					result = JsonParser.FILE_WRITE_ERROR.NOT_ENOUGH_SPACE;
				}

				int addIdx = -1;

				if (result == JsonParser.FILE_WRITE_ERROR.OK) {
					try {
						// addPack returns the index used for rollback; if saving the board fails,
						// that item is removed and the pack deleted.
						addIdx = board.addPack(pack);
						board.save();
					} catch (IOException e) {
						board.removeItemFromBoard(addIdx);
						pack.delete();
						result = JsonParser.FILE_WRITE_ERROR.NOT_ENOUGH_SPACE;
					}
				}

				if (result == JsonParser.FILE_WRITE_ERROR.OK) {
					boardMainView.addItem(BoardItemData.ITEM_TYPE.FOLDER, name, 0);
				}
				else {
					new AlertDialog.Builder(context)
							.setTitle(R.string.str_error_msg_title)
							.setIcon(android.R.drawable.ic_dialog_alert)
							.setMessage(
									R.string.str_error_msg_no_space_general)
							.setPositiveButton("OK", null).show();
				}

				// The dialog closes on success and on failure alike.
				dialog.dismiss();
			}
		});

		Button popupBtn1 = new Button(context);
		StateListDrawable btn2ListDrawable = new StateListDrawable();
		btn2ListDrawable.addState(new int[] { -android.R.attr.state_pressed },
				getResources().getDrawable(R.drawable.btn_popup_cancel));
		btn2ListDrawable.addState(new int[] { android.R.attr.state_pressed },
				getResources()
						.getDrawable(R.drawable.btn_popup_cancel_select));

		popupBtn1.setBackgroundDrawable(btn2ListDrawable);

		FrameLayout.LayoutParams popupBtn1Params = new FrameLayout.LayoutParams(
				Lib.intRatio(true, 106), Lib.intRatio(false, 41),
				Gravity.LEFT | Gravity.TOP);
		popupBtn1Params.leftMargin = Lib.intRatio(true, 292);
		popupBtn1Params.topMargin = Lib.intRatio(false, 188);
		popupBtn1.setLayoutParams(popupBtn1Params);
		popupBtn1.setPadding(0, 0, 0, 0);
		dialogFrame.addView(popupBtn1);

		// Cancel only closes the dialog; nothing has been written at that point.
		popupBtn1.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});

		WindowManager.LayoutParams params = dialog.getWindow().getAttributes();
		params.dimAmount = 0.6f;
		dialog.getWindow().setAttributes(params);
	}

	// view
	protected int currentScrollPrevPosition;
	// Last page and in-page position reported by NoteScrollCv; the note OK handler combines them
	// as page * 3 + position.
	protected int currentScrollPrevPage;
	private ProgressDialog connectingProgressDialog;
	// Source file picked in the note dialog; null means an empty note from a template. The dialog
	// resets it on open, and the finish handler resets it after a file import.
	private String filePath = null;
	// Record settings for new notes. They are reloaded from shared preferences each time the note
	// dialog opens and written back by showNoteSettingsDialog.
	private RecordSettingData recSettingData = new RecordSettingData();
	// Set to this activity in onCreate.
	private Context context;

	// Shows the new note dialog. It holds a name field, a template picker (NoteScrollCv with
	// ScrollIndicatorCv), an optional PDF or lec source, a Settings button for record settings,
	// and OK and Cancel.
	private void showAddNoteCustomDialog(Context context) {
		// dialog view를 구성한다.
		final FrameLayout dialogFrame = new FrameLayout(context);

		dialogFrame.setBackgroundResource(R.drawable.v_popup_page);

		final Button btnRecSetting = new Button(context);
		// Loads the saved record settings, so both the settings dialog and the next note start
		// from them.
		recSettingData.setDataFromSharedPref(context);
		filePath = null;

		FrameLayout.LayoutParams dialogParams = new FrameLayout.LayoutParams(Lib.intRatio(true, 683),
				Lib.intRatio(false, 604));
		dialogFrame.setLayoutParams(dialogParams);

		// dialog view를 노출시킨다.
		final Dialog dialog = new Dialog(context);
		dialog.getWindow().setBackgroundDrawable(new ColorDrawable(0));
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setCancelable(true);
		dialog.setContentView(dialogFrame, dialogParams);
		dialog.show();

		// notebook name text field
		final EditText targetTitle1Et = new EditText(context);
		FrameLayout.LayoutParams targetTitle1EtParams = new FrameLayout.LayoutParams(Lib.intRatio(true, 371),
				Lib.intRatio(false, 41), Gravity.CENTER_HORIZONTAL);
		targetTitle1EtParams.topMargin = Lib.intRatio(false, 108);
		targetTitle1Et.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.edit_box));
		targetTitle1Et.setLayoutParams(targetTitle1EtParams);
		targetTitle1Et.setTextSize(TypedValue.COMPLEX_UNIT_PX, Lib.intRatio(true, 20));
		targetTitle1Et.setTextColor(0xff333333);
		targetTitle1Et.setSingleLine();
		targetTitle1Et.setHint(getString(R.string.str_note_name_hint));
		targetTitle1Et.setPadding(10, 0, 0, 0);
		dialogFrame.addView(targetTitle1Et);

		final ScrollIndicatorCv scrollIndicatorCv = new ScrollIndicatorCv(context, Lib.intRatio(false, 10), 13, 3, Lib.intRatio(false, 496));
		dialogFrame.addView(scrollIndicatorCv);

		// NoteScrollCv and ScrollIndicatorCv are given the same 13 and 3. onPageChange below keeps
		// the indicator on the scroller's current page.
		final NoteScrollCv noteScrollCv = new NoteScrollCv(context, Lib.intRatio(true, 462), Lib.intRatio(false, 178), 13, 3, Lib.intRatio(true, 122), Lib.intRatio(false, 188), Lib.intRatio(true, 48));
		FrameLayout.LayoutParams noteScrollCvParams = new FrameLayout.LayoutParams(Lib.intRatio(true, 462), Lib.intRatio(false, 178), Gravity.CENTER_HORIZONTAL);
		noteScrollCvParams.topMargin = Lib.intRatio(false, 265);
		noteScrollCv.setLayoutParams(noteScrollCvParams);
		dialogFrame.addView(noteScrollCv);

		// Stores the page and in-page position that the OK handler turns into a template index.
		noteScrollCv.setOnPageChangeListener(new NoteScrollCv.OnPageChangeListener() {
			@Override
			public void onPageChange(int page) {
				currentScrollPrevPage = page;
				scrollIndicatorCv.setIndicatorPosition(page);
			}

			@Override
			public void onPageSelected(int page, int position) {
				currentScrollPrevPage = page;
				currentScrollPrevPosition = position;
			}
		});

		// PDF or LEC name view
		final TextView targetTitle2Et = new TextView(context);
		FrameLayout.LayoutParams targetTitle2EtParams = new FrameLayout.LayoutParams(Lib.intRatio(true, 371),
				Lib.intRatio(false, 41), Gravity.CENTER_HORIZONTAL);
		targetTitle2EtParams.topMargin = Lib.intRatio(false, 163);
		targetTitle2Et.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.edit_box));
		targetTitle2Et.setLayoutParams(targetTitle2EtParams);
		targetTitle2Et.setTextSize(TypedValue.COMPLEX_UNIT_PX, Lib.intRatio(true, 20));
		targetTitle2Et.setTextColor(0xff333333);
		targetTitle2Et.setSingleLine();
		targetTitle2Et.setHint(getString(R.string.str_note_path_hint));

		final ImageView targetTitle2BatsuIv = new ImageView(context);
		FrameLayout.LayoutParams targetTitle2BatsuIvParams = new FrameLayout.LayoutParams(Lib.intRatio(true, 17),
				Lib.intRatio(false, 17));
		targetTitle2BatsuIvParams.leftMargin = Lib.intRatio(true, 500);
		targetTitle2BatsuIvParams.topMargin = Lib.intRatio(false, 175);
		targetTitle2BatsuIv.setLayoutParams(targetTitle2BatsuIvParams);
		targetTitle2BatsuIv.setBackgroundResource(R.drawable.edit_delete);

		// Clearing the source returns to empty-note mode, which makes the Settings button and the
		// template picker visible again.
		targetTitle2BatsuIv.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				filePath = null;
				targetTitle2Et.setText(null);
				btnRecSetting.setVisibility(View.VISIBLE);
				scrollIndicatorCv.setVisibility(View.VISIBLE);
				noteScrollCv.setVisibility(View.VISIBLE);
			}
		});

		targetTitle2Et.setPadding(Lib.intRatio(true, 8),
				Lib.intRatio(false, 4), Lib.intRatio(true, 17), 0);

		dialogFrame.addView(targetTitle2Et);
		dialogFrame.addView(targetTitle2BatsuIv);

		// pdf or lec 열기 버튼구성
		Button loadBtn = new Button(context);

		StateListDrawable loadBtnDrawable = new StateListDrawable();
		loadBtnDrawable.addState(new int[]{-android.R.attr.state_pressed}, getResources().getDrawable(R.drawable.btn_load));
		loadBtnDrawable.addState(new int[]{android.R.attr.state_pressed}, getResources().getDrawable(R.drawable.btn_load));

		loadBtn.setBackgroundDrawable(loadBtnDrawable);

		FrameLayout.LayoutParams loadBtnParams = new FrameLayout.LayoutParams(Lib.intRatio(true, 32), Lib.intRatio(false, 33), Gravity.LEFT | Gravity.TOP);
		loadBtnParams.leftMargin = Lib.intRatio(true, 563);
		loadBtnParams.topMargin = Lib.intRatio(false, 168);
		loadBtn.setLayoutParams(loadBtnParams);
		loadBtn.setPadding(0, 0, 0, 0);
		dialogFrame.addView(loadBtn);

		loadBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The picker reports the chosen path. For "lesson.pdf", extPos is 6, the name
				// field is filled with "lesson" only if it was empty, and the extension is "pdf".
				final FileImport fileImport = new FileImport(context);
				fileImport.setPopupBtnEventListener(new FileImport.PopupBtnEventListener() {

					@Override
					public void onPopupBtnClick(int btnIndex, Object data) {
						if (data != null) {
							filePath = data.toString();
							final String fileName = new File(filePath).getName();
							int extPos = fileName.lastIndexOf(".");

							if (targetTitle1Et.getText().length() < 1) {
								targetTitle1Et.setText(fileName.substring(0, extPos));
							}
							targetTitle2Et.setText(fileName);

							final String extName = fileName.substring(extPos + 1);

							final String extLowName = extName.toLowerCase();

							// Record settings are hidden for a lec file only. The template picker
							// is hidden for any picked file, which makes the OK handler use
							// template index 0.
							if (extLowName.equals("lec")) {
								btnRecSetting.setVisibility(View.INVISIBLE);
							}

							scrollIndicatorCv.setVisibility(View.INVISIBLE);
							noteScrollCv.setVisibility(View.INVISIBLE);
						}
					}
				});
				fileImport.show("pdf/lec");
			}
		});

		// 버튼 구성
		Button popupBtn = new Button(context);

		StateListDrawable btn1ListDrawable = new StateListDrawable();
		btn1ListDrawable.addState(new int[]{-android.R.attr.state_pressed}, getResources().getDrawable(R.drawable.btn_popup_ok));
		btn1ListDrawable.addState(new int[]{android.R.attr.state_pressed}, getResources().getDrawable(R.drawable.btn_popup_ok_select));

		popupBtn.setBackgroundDrawable(btn1ListDrawable);

		FrameLayout.LayoutParams popupBtnParams = new FrameLayout.LayoutParams(Lib.intRatio(true, 106), Lib.intRatio(false, 41), Gravity.LEFT | Gravity.TOP);
		popupBtnParams.leftMargin = Lib.intRatio(true, 204);
		popupBtnParams.topMargin = Lib.intRatio(false, 522);
		popupBtn.setLayoutParams(popupBtnParams);
		popupBtn.setPadding(0, 0, 0, 0);
		dialogFrame.addView(popupBtn);

		popupBtn.setOnClickListener(new View.OnClickListener() {

			// The listener keeps the note, threads, handlers and dialogs as fields, so the worker
			// thread and the finish handler share them within one click.
			Note note;
			Handler fileFinishHandler;
			// 처리할 스레드 및 핸들러
			Thread pdfFileThread;
			Thread filepathNullThread;
			Handler pdfHandler;
			ProgressDialog pdf_DiaLog;
			ProgressDialog filePathNull_Dialog;
			int[] bitmapStyleResIdArr;
			int selectedPosition;

			@Override
			public void onClick(View v) {
				InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);

				String name;
				if (targetTitle1Et.getText().toString().getBytes().length != 0) {
					name = targetTitle1Et.getText().toString();
				} else {
					name = "noname";
				}

				// While the picker is visible a template must be chosen; a hidden picker, meaning
				// a file is selected, skips this check.
				if (!noteScrollCv.isSelected() && noteScrollCv.isShown()) {
					new AlertDialog.Builder(context)
							.setMessage(R.string.str_select_page_template)
							.setPositiveButton("OK", null).show();
				} else {

					if (noteScrollCv.isShown()) {
						// Template index with 3 per page; for example, page 2, position 1 gives 2
						// * 3 + 1 = 7 into bitmapStyleResIdArr.
						selectedPosition = currentScrollPrevPage * 3 + currentScrollPrevPosition;
					} else {
						selectedPosition = 0;
					}
					bitmapStyleResIdArr = noteScrollCv.getBitmapStyleResIdArr();

					// empty note (no pdf/lec file selected)
					if (filePath == null) {
						// The empty-note path shows a non-cancelable wait dialog, hides the
						// keyboard and closes the note dialog before the worker runs.
						filePathNull_Dialog = ProgressDialog.show(context, null, getString(R.string.str_wait_new_note));
						filePathNull_Dialog.setIndeterminate(true);
						filePathNull_Dialog.setCancelable(false);

						imm.hideSoftInputFromWindow(targetTitle1Et.getWindowToken(), 0);
						dialog.dismiss();

						final String s = name;
						filepathNullThread = new Thread(new Runnable() {
							@Override
							public void run() {
								// Runs off the UI thread. It builds a note the size of the display
								// with the chosen background and record settings, then one page
								// with the same name and background.
								Note.Builder noteBuilder = new Note.Builder()
										.setName(s)
										.setDefaultBackgroundId(bitmapStyleResIdArr[selectedPosition])
										.setWidth(Lib.displayWidth)
										.setHeight(Lib.displayHeight)
										.setRecordSetting(recSettingData);

								note = noteBuilder.build();
								// buildResult is kept in the activity field resultCreateNote, so
								// the finish handler can pick the error message.
								resultCreateNote = noteBuilder.buildResult;

								// Only an OK note result goes on to build the page; any other
								// result deletes whatever was built and leaves note null.
								if(OmniTutorActivity.this.resultCreateNote == JsonParser.FILE_WRITE_ERROR.OK)
								{
									Page.Builder pageBuilder = new Page.Builder()
											.setName(s)
											.setBackGroundId(bitmapStyleResIdArr[selectedPosition])
											.setWidth(Lib.displayWidth)
											.setHeight(Lib.displayHeight);

									Page page = pageBuilder.build();

									// A null page deletes the note just built and reports the page
									// builder's result instead, so a failed note never reaches the
									// board.
									if(page != null)
									{
										note.addPageLast(page);
									}
									else
									{
										if(note != null)
											note.delete();

										resultCreateNote = pageBuilder.buildResult;
										note = null;
									}
								}
								else {
									if(note != null)
										note.delete();

									note = null;
								}

								// Message 10 tells the finish handler to close the empty-note wait
								// dialog.
								fileFinishHandler.sendEmptyMessage(10);
							}
						});
					}
					else {

						imm.hideSoftInputFromWindow(
								targetTitle1Et.getWindowToken(), 0);
						dialog.dismiss();

						// The file path shows its own non-cancelable dialog, whose message the
						// worker updates with progress.
						pdf_DiaLog = ProgressDialog
								.show(context,
										getString(R.string.str_wait_new_note),
										null);
						pdf_DiaLog.setIndeterminate(true);
						pdf_DiaLog.setCancelable(false);

						final String s = name;

						pdfFileThread = new Thread(new Runnable() {
							@Override
							public void run() {
								// The extension decides the import; for example, "Lesson.PDF"
								// gives "pdf" after lowercasing.
								String ext = filePath.substring(filePath.lastIndexOf(".") + 1).toLowerCase();

								if (ext.equals("pdf")) {
									runOnUiThread(new Runnable() {
										public void run() {
											// The first progress text is set on the UI thread
											// before the builder reports any percentage.
											pdf_DiaLog.setMessage(getString(R.string.str_wait_new_note_pdf) + " " + "0.0%");
										}
									});

									Note.Builder noteBuilder = new Note.Builder()
											.setName(s)
											.setDefaultBackgroundId(bitmapStyleResIdArr[selectedPosition])
											.setWidth(Lib.displayWidth)
											.setHeight(Lib.displayHeight)
											.setRecordSetting(recSettingData)
											.setPdfPath(filePath);

									// Building with pdfHandler lets the builder post progress
									// messages; any result other than OK deletes the partial note.
									note = noteBuilder.build(pdfHandler);
									resultCreateNote = noteBuilder.buildResult;
									if (resultCreateNote != JsonParser.FILE_WRITE_ERROR.OK) {
										if (note != null) {
											note.delete();
										}
										note = null;
									}
								} else if (ext.equals("lec")) {
									runOnUiThread(new Runnable() {
										public void run() {
											pdf_DiaLog.setMessage(getString(R.string.str_wait_new_note_lec));
										}
									});
									// importLecNote sets resultCreateNote itself and returns null
									// on failure.
									note = importLecNote(filePath, s);
								}

								// Message 20 tells the finish handler to close the file dialog and
								// reset filePath.
								fileFinishHandler.sendEmptyMessage(20);
							}
						});

						// Created on the UI thread inside onClick, so the progress text is set on
						// that thread; each message carries a PerStr string that is shown followed
						// by a percent sign.
						pdfHandler = new Handler() {
							public void handleMessage(Message msg) {
								pdf_DiaLog.setMessage(getString(R.string.str_wait_new_note_pdf) + " " + msg.getData().getString("PerStr") + "%");
							}
						};
					}

					final String s = name;
					// Also created on the UI thread, so the board, note and dialog updates after
					// the worker finishes run there.
					fileFinishHandler = new Handler() {
						public void handleMessage(Message msg) {
							if (msg.what == 10) {
								// The message code picks which wait dialog to close, matching the
								// worker that sent it.
								filePathNull_Dialog.dismiss();
							} else if (msg.what == 20) {
								filePath = null;
								pdf_DiaLog.dismiss();
							}

							if (note != null) {
								// The note joins the board before saving. If board.save fails, the
								// note is deleted and its index removed; a failing note.save is
								// only printed.
								int addIdx = board.addNote(note);
								Note.setNote(note);

								try {
									note.save();
								} catch (IOException e1) {
									e1.printStackTrace();
								}

								try {
									board.save();
									boardMainView.addItem(BoardItemData.ITEM_TYPE.NOTE, s, note.size());
								} catch (IOException e) {
									note.delete();
									board.removeItemFromBoard(addIdx);

									new AlertDialog.Builder(context)
											.setTitle(R.string.str_error_msg_title)
											.setIcon(android.R.drawable.ic_dialog_alert)
											.setMessage(R.string.str_error_msg_no_space_general)
											.setPositiveButton("OK", null)
											.show();
								}
							} else {

								String errorMsg = "";

								// Maps the stored failure to a message; any other result leaves
								// the message empty.
								switch(resultCreateNote)
								{
									case NOT_ENOUGH_SPACE:
										errorMsg = getString(R.string.str_error_msg_no_space_general);
										break;
									case WRONG_PASS:
										errorMsg = getString(R.string.str_play_only_or_wrong_file);
										break;
									case JSON_ERROR:
										errorMsg = getString(R.string.str_error_msg_creating_new_note);
										break;
									case PDF_ERROR:
										errorMsg = getString(R.string.str_error_msg_opening_pdf);
										break;
									default:
										break;
								}

								new AlertDialog.Builder(context)
										.setTitle(R.string.str_error_msg_title)
										.setIcon(android.R.drawable.ic_dialog_alert)
										.setMessage(errorMsg)
										.setPositiveButton("OK", null).show();
								// 만들 수 없는 상태입니다.
							}
						}
					};

					// The worker starts once the handlers that it reports to are set.
					if (filePath == null)
						filepathNullThread.start();
					else
						pdfFileThread.start();
				}
			}
		});

		Button popupBtn1 = new Button(context);
		StateListDrawable btn2ListDrawable = new StateListDrawable();
		btn2ListDrawable.addState(new int[]{-android.R.attr.state_pressed}, getResources().getDrawable(R.drawable.btn_popup_cancel));
		btn2ListDrawable.addState(new int[]{android.R.attr.state_pressed}, getResources().getDrawable(R.drawable.btn_popup_cancel_select));

		popupBtn1.setBackgroundDrawable(btn2ListDrawable);

		FrameLayout.LayoutParams popupBtn1Params = new FrameLayout.LayoutParams(Lib.intRatio(true, 106), Lib.intRatio(false, 41), Gravity.LEFT | Gravity.TOP);
		popupBtn1Params.leftMargin = Lib.intRatio(true, 370);
		popupBtn1Params.topMargin = Lib.intRatio(false, 522);
		popupBtn1.setLayoutParams(popupBtn1Params);
		popupBtn1.setPadding(0, 0, 0, 0);
		dialogFrame.addView(popupBtn1);

		popupBtn1.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});

		// Record Setting
		StateListDrawable btnRecSettingListDrawable = new StateListDrawable();
		btnRecSettingListDrawable.addState(new int[]{-android.R.attr.state_pressed}, getResources().getDrawable(R.drawable.btn_popup));
		btnRecSettingListDrawable.addState(new int[]{android.R.attr.state_pressed}, getResources().getDrawable(R.drawable.btn_popup_select));
		btnRecSetting.setBackgroundDrawable(btnRecSettingListDrawable);

		FrameLayout.LayoutParams btnRecSettingParams = new FrameLayout.LayoutParams(Lib.intRatio(true, 106), Lib.intRatio(false, 41), Gravity.LEFT | Gravity.TOP);
		btnRecSettingParams.leftMargin = Lib.intRatio(true, 500);
		btnRecSettingParams.topMargin = Lib.intRatio(false, 522);
		btnRecSetting.setLayoutParams(btnRecSettingParams);
		btnRecSetting.setText("Settings");
		btnRecSetting.setTextSize(TypedValue.COMPLEX_UNIT_PX, Lib.intRatio(true, 18));
		btnRecSetting.setPadding(0, 0, 0, Lib.intRatio(false, 5));
		btnRecSetting.setTextColor(0xffffffff);
		dialogFrame.addView(btnRecSetting);

		btnRecSetting.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showNoteSettingsDialog();
			}
		});

		WindowManager.LayoutParams params = dialog.getWindow().getAttributes();
		params.dimAmount = 0.6f;
		dialog.getWindow().setAttributes(params);
	}

	// Builds the record settings dialog with three radio rows (sample rate, bits per sample and
	// channel), checked from recSettingData. OK writes the checked values back and saves them;
	// Cancel or a touch outside drops them.
	private void showNoteSettingsDialog() {
		// Layout: the title rows sit at startPosY + k * vSpacingItem for k = 0, 1 and 2, each
		// radio group sits vSpacingSubItem below its title, and the buttons sit at startPosY + 2 *
		// vSpacingItem + 3 * vSpacingSubItem.
		int radioGroupWidth = Lib.intRatio(true, 450);
		int startPosY = Lib.intRatio(false, 100);
		int vSpacingItem = Lib.intRatio(false, 130);
		int vSpacingSubItem = Lib.intRatio(false, 50);

		RadioButton radioBtn;
		StateListDrawable radioBtnSLD;

		final Dialog settingDialog = new Dialog(context);
		settingDialog.getWindow().setBackgroundDrawable(new ColorDrawable(0));
		settingDialog.setCanceledOnTouchOutside(true);
		settingDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

		FrameLayout baseFrame = new FrameLayout(context);
		baseFrame.setBackgroundResource(R.drawable.popup);
		FrameLayout.LayoutParams baseFrameLP = new FrameLayout.LayoutParams(
				Lib.intRatio(true, 550), Lib.intRatio(false, 600));
		settingDialog.setContentView(baseFrame, baseFrameLP);

		TextView titleTextview = new TextView(context);
		FrameLayout.LayoutParams titleTextviewLP = new FrameLayout.LayoutParams(
				Lib.intRatio(true, 550), Lib.intRatio(false, 80));
		titleTextviewLP.setMargins(0, Lib.intRatio(false, 20), 0, 0);
		titleTextview.setLayoutParams(titleTextviewLP);
		titleTextview.setText("Record settings");
		titleTextview.setTextSize(TypedValue.COMPLEX_UNIT_PX,
				Lib.intRatio(true, 28));
		titleTextview.setTextColor(Color.BLACK);
		titleTextview.setGravity(Gravity.CENTER);
		baseFrame.addView(titleTextview);

		// Sample Rate
		TextView sampleRateTitle = new TextView(context);
		FrameLayout.LayoutParams sampleRateTitleLP = new FrameLayout.LayoutParams(
				Lib.intRatio(true, 300), Lib.intRatio(false, 50));
		sampleRateTitleLP.setMargins(Lib.intRatio(true, 50), startPosY, 0, 0);
		sampleRateTitle.setLayoutParams(sampleRateTitleLP);
		sampleRateTitle.setText("\u25A0 Sample rate :");
		sampleRateTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX,
				Lib.intRatio(true, 23));
		sampleRateTitle.setTextColor(Color.BLACK);
		sampleRateTitle.setGravity(Gravity.CENTER_VERTICAL);
		baseFrame.addView(sampleRateTitle);

		RadioGroup sampleRateGroup = new RadioGroup(context);
		FrameLayout.LayoutParams sampleRateGroupLP = new FrameLayout.LayoutParams(
				radioGroupWidth, Lib.intRatio(false, 50));
		sampleRateGroupLP.setMargins(Lib.intRatio(true, 70), startPosY
				+ vSpacingSubItem, 0, 0);
		sampleRateGroup.setLayoutParams(sampleRateGroupLP);
		sampleRateGroup.setOrientation(RadioGroup.HORIZONTAL);

		for (int i = 0; i < RecordSettingData.SAMPLE_RATES.length; ++i) {
			radioBtn = new RadioButton(context);
			radioBtnSLD = new StateListDrawable();

			radioBtnSLD
					.addState(
							new int[] { -android.R.attr.state_checked },
							context.getResources().getDrawable(
									R.drawable.radio_button));
			radioBtnSLD.addState(
					new int[] { android.R.attr.state_checked },
					context.getResources().getDrawable(
							R.drawable.radio_button_sel));

			// setCompoundDrawables uses the drawable's bounds as given, so they are set here from
			// the scaled intrinsic size. The transparent button drawable hides the default radio
			// image, so only this state list shows.
			radioBtnSLD
					.setBounds(
							0,
							0,
							Lib.intRatio(true,
									radioBtnSLD.getIntrinsicWidth()),
							Lib.intRatio(true,
									radioBtnSLD.getIntrinsicHeight()));

			radioBtn.setBackgroundColor(Color.TRANSPARENT);
			radioBtn.setButtonDrawable(new PaintDrawable(Color.TRANSPARENT));
			radioBtn.setCompoundDrawablePadding(10);
			radioBtn.setCompoundDrawables(radioBtnSLD, null, null, null);
			radioBtn.setPadding(Lib.intRatio(true, 0), 0, 0, 0);
			radioBtn.setGravity(Gravity.CENTER_VERTICAL);

			radioBtn.setText(String.valueOf(RecordSettingData.SAMPLE_RATES[i]));
			radioBtn.setTextSize(TypedValue.COMPLEX_UNIT_PX,
					Lib.intRatio(true, 20));
			// Each sample rate button gets an equal share of the group width.
			radioBtn.setMinWidth(radioGroupWidth
					/ RecordSettingData.SAMPLE_RATES.length);
			radioBtn.setMaxWidth(radioGroupWidth
					/ RecordSettingData.SAMPLE_RATES.length);
			radioBtn.setTextColor(Color.BLACK);
			sampleRateGroup.addView(radioBtn);
		}

		// Checks the button whose rate equals the saved one. If the saved rate is not in
		// SAMPLE_RATES, none is checked and OK keeps the saved rate.
		for (int i = 0; i < RecordSettingData.SAMPLE_RATES.length; ++i) {
			if (RecordSettingData.SAMPLE_RATES[i] == recSettingData
					.getSampleRate()) {
				sampleRateGroup.check(sampleRateGroup.getChildAt(i).getId());
				break;
			}
		}

		baseFrame.addView(sampleRateGroup);

		// Bits per Sample
		TextView bitSampleTitle = new TextView(context);
		FrameLayout.LayoutParams bitSampleTitleLP = new FrameLayout.LayoutParams(
				Lib.intRatio(true, 300), Lib.intRatio(false, 50));
		bitSampleTitleLP.setMargins(Lib.intRatio(true, 50), startPosY
				+ vSpacingItem, 0, 0);
		bitSampleTitle.setLayoutParams(bitSampleTitleLP);
		bitSampleTitle.setText("\u25A0 Bits per sample :");
		bitSampleTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX,
				Lib.intRatio(true, 23));
		bitSampleTitle.setTextColor(Color.BLACK);
		bitSampleTitle.setGravity(Gravity.CENTER_VERTICAL);
		baseFrame.addView(bitSampleTitle);

		RadioGroup bitSampleGroup = new RadioGroup(context);
		FrameLayout.LayoutParams bitSampleGroupLP = new FrameLayout.LayoutParams(
				radioGroupWidth, Lib.intRatio(false, 50));
		bitSampleGroupLP.setMargins(Lib.intRatio(true, 70), startPosY
				+ vSpacingItem + vSpacingSubItem, 0, 0);
		bitSampleGroup.setLayoutParams(bitSampleGroupLP);
		bitSampleGroup.setOrientation(RadioGroup.HORIZONTAL);

		for (int i = 0; i < 2; ++i) {
			radioBtn = new RadioButton(context);
			radioBtnSLD = new StateListDrawable();

			radioBtnSLD
					.addState(
							new int[] { -android.R.attr.state_checked },
							context.getResources().getDrawable(
									R.drawable.radio_button));
			radioBtnSLD.addState(
					new int[] { android.R.attr.state_checked },
					context.getResources().getDrawable(
							R.drawable.radio_button_sel));

			radioBtnSLD
					.setBounds(
							0,
							0,
							Lib.intRatio(true,
									radioBtnSLD.getIntrinsicWidth()),
							Lib.intRatio(true,
									radioBtnSLD.getIntrinsicHeight()));

			radioBtn.setBackgroundColor(Color.TRANSPARENT);
			radioBtn.setButtonDrawable(new PaintDrawable(Color.TRANSPARENT));
			radioBtn.setCompoundDrawablePadding(10);
			radioBtn.setCompoundDrawables(radioBtnSLD, null, null, null);
			radioBtn.setPadding(Lib.intRatio(true, 0), 0, 0, 0);
			radioBtn.setGravity(Gravity.CENTER_VERTICAL);

			// Two options built as (i + 1) * 8: 8 bits and 16 bits.
			radioBtn.setText(String.valueOf((i + 1) * 8) + " bits");
			radioBtn.setTextSize(TypedValue.COMPLEX_UNIT_PX,
					Lib.intRatio(true, 20));
			radioBtn.setMinWidth(radioGroupWidth / 3);
			radioBtn.setMaxWidth(radioGroupWidth / 2);
			radioBtn.setTextColor(Color.BLACK);
			bitSampleGroup.addView(radioBtn);
		}

		// Maps the saved bit depth to a button index: 16 / 8 - 1 = 1 checks "16 bits", and 8
		// checks index 0.
		bitSampleGroup.check(bitSampleGroup.getChildAt(
				recSettingData.getBitSamples() / 8 - 1).getId());

		baseFrame.addView(bitSampleGroup);

		// Channel Setting
		TextView channelTitle = new TextView(context);
		FrameLayout.LayoutParams channelTitleLP = new FrameLayout.LayoutParams(
				Lib.intRatio(true, 300), Lib.intRatio(false, 50));
		channelTitleLP.setMargins(Lib.intRatio(true, 50), startPosY
				+ vSpacingItem * 2, 0, 0);
		channelTitle.setLayoutParams(channelTitleLP);
		channelTitle.setText("\u25A0 Channel :");
		channelTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX,
				Lib.intRatio(true, 23));
		channelTitle.setTextColor(Color.BLACK);
		channelTitle.setGravity(Gravity.CENTER_VERTICAL);
		baseFrame.addView(channelTitle);

		RadioGroup channelGroup = new RadioGroup(context);
		FrameLayout.LayoutParams channelGroupLP = new FrameLayout.LayoutParams(
				radioGroupWidth, Lib.intRatio(false, 50));
		channelGroupLP.setMargins(Lib.intRatio(true, 70), startPosY
				+ vSpacingItem * 2 + vSpacingSubItem, 0, 0);
		channelGroup.setLayoutParams(channelGroupLP);
		channelGroup.setOrientation(RadioGroup.HORIZONTAL);

		String[] channelText = { "Mono", "Stereo" };

		for (int i = 0; i < 2; ++i) {
			radioBtn = new RadioButton(context);
			radioBtnSLD = new StateListDrawable();

			radioBtnSLD
					.addState(
							new int[] { -android.R.attr.state_checked },
							context.getResources().getDrawable(
									R.drawable.radio_button));
			radioBtnSLD.addState(
					new int[] { android.R.attr.state_checked },
					context.getResources().getDrawable(
							R.drawable.radio_button_sel));

			radioBtnSLD
					.setBounds(
							0,
							0,
							Lib.intRatio(true,
									radioBtnSLD.getIntrinsicWidth()),
							Lib.intRatio(true,
									radioBtnSLD.getIntrinsicHeight()));

			radioBtn.setBackgroundColor(Color.TRANSPARENT);
			radioBtn.setButtonDrawable(new PaintDrawable(Color.TRANSPARENT));
			radioBtn.setCompoundDrawablePadding(10);
			radioBtn.setCompoundDrawables(radioBtnSLD, null, null, null);
			radioBtn.setPadding(Lib.intRatio(true, 0), 0, 0, 0);
			radioBtn.setGravity(Gravity.CENTER_VERTICAL);

			radioBtn.setText(channelText[i]);
			radioBtn.setTextSize(TypedValue.COMPLEX_UNIT_PX,
					Lib.intRatio(true, 20));
			radioBtn.setMinWidth(radioGroupWidth / 3);
			radioBtn.setMaxWidth(radioGroupWidth / 2);
			radioBtn.setTextColor(Color.BLACK);
			channelGroup.addView(radioBtn);
		}

		// A channel count of 1 or 2 maps to index 0 (Mono) or 1 (Stereo).
		channelGroup.check(channelGroup.getChildAt(
				recSettingData.getChannel() - 1).getId());

		baseFrame.addView(channelGroup);

		Button okBtn = new Button(context);

		StateListDrawable okBtnListDrawable = new StateListDrawable();
		okBtnListDrawable
				.addState(
						new int[] { -android.R.attr.state_pressed },
						getResources().getDrawable(R.drawable.btn_popup_ok));
		okBtnListDrawable
				.addState(
						new int[] { android.R.attr.state_pressed },
						getResources().getDrawable(R.drawable.btn_popup_ok_select));

		okBtn.setBackgroundDrawable(okBtnListDrawable);

		FrameLayout.LayoutParams okBtnLP = new FrameLayout.LayoutParams(
				Lib.intRatio(true, 106), Lib.intRatio(false, 41), Gravity.LEFT
						| Gravity.TOP);
		okBtnLP.leftMargin = Lib.intRatio(true, 129);
		okBtnLP.topMargin = startPosY + vSpacingItem * 2 + vSpacingSubItem * 3;
		okBtn.setLayoutParams(okBtnLP);
		okBtn.setPadding(0, 0, 0, 0);
		okBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Starts from the saved values, so a row with nothing checked keeps its old value;
				// getCheckedRadioButtonId then returns -1, which matches no child.
				int newSampleRate = recSettingData.getSampleRate();
				short newChannel = recSettingData.getChannel();
				short newBitSamples = recSettingData.getBitSamples();

				int id = sampleRateGroup.getCheckedRadioButtonId();
				int loopCount = sampleRateGroup.getChildCount();

				for (int i = 0; i < loopCount; ++i) {
					if (id == sampleRateGroup.getChildAt(i).getId()) {
						newSampleRate = RecordSettingData.SAMPLE_RATES[i];
						break;
					}
				}

				id = bitSampleGroup.getCheckedRadioButtonId();
				loopCount = bitSampleGroup.getChildCount();

				for (int i = 0; i < loopCount; ++i) {
					if (id == bitSampleGroup.getChildAt(i).getId()) {
						// Index 1 gives (1 + 1) * 8 = 16, the inverse of the mapping used when
						// checking.
						newBitSamples = (short) ((i + 1) * 8);
						break;
					}
				}

				id = channelGroup.getCheckedRadioButtonId();
				loopCount = channelGroup.getChildCount();

				for (int i = 0; i < loopCount; ++i) {
					if (id == channelGroup.getChildAt(i).getId()) {
						newChannel = (short) (i + 1);
						break;
					}
				}

				// The values go both into the shared recSettingData, which the next note is built
				// with, and into preferences.
				recSettingData.setData(newSampleRate, newChannel, newBitSamples);
				recSettingData.saveDataToSharedPref(context);

				settingDialog.dismiss();
			}
		});

		baseFrame.addView(okBtn);

		Button cancelBtn = new Button(context);
		StateListDrawable cancelBtnListDrawable = new StateListDrawable();
		cancelBtnListDrawable.addState(
				new int[] { -android.R.attr.state_pressed }, getResources()
						.getDrawable(R.drawable.btn_popup_cancel));
		cancelBtnListDrawable.addState(
				new int[] { android.R.attr.state_pressed }, getResources()
						.getDrawable(R.drawable.btn_popup_cancel_select));

		cancelBtn.setBackgroundDrawable(cancelBtnListDrawable);

		FrameLayout.LayoutParams cancelBtnLP = new FrameLayout.LayoutParams(
				Lib.intRatio(true, 106), Lib.intRatio(false, 41), Gravity.LEFT
						| Gravity.TOP);
		cancelBtnLP.leftMargin = Lib.intRatio(true, 315);
		cancelBtnLP.topMargin = startPosY + vSpacingItem * 2 + vSpacingSubItem
				* 3;
		cancelBtn.setLayoutParams(cancelBtnLP);
		cancelBtn.setPadding(0, 0, 0, 0);
		cancelBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				settingDialog.dismiss();
			}
		});

		baseFrame.addView(cancelBtn);
		settingDialog.show();
	}

	// Written by the login dialog's buttons and read in its dismiss listener; reset to false for
	// each login.
	private boolean isLoginOk = false;

	// Intro Logo
	private void setDismissIntroLogo(final ImageView introIv, long showTime) {
		// delayed handler로 logo를 치워버린다.
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				// The login starts after showTime ms, and the logo stays until a login succeeds.
				startLogin(introIv);
			}
		}, showTime);

	}

	// Shows the login dialog. A dismissal after OK removes the logo, shows the guide and stores a
	// first-run TOUCH_HELPER default; any other dismissal, including cancel or back, finishes the
	// activity.
	private void startLogin(final ImageView introIv) {
		final LoginDialog loginDialog = new LoginDialog(context);
		isLoginOk = false;
		loginDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {

			@Override
			public void onDismiss(DialogInterface dialog) {
				if (isLoginOk) {
					// login 성공하면 logo 지운다.
					introIv.setImageDrawable(null);
					introIv.setVisibility(View.GONE);

					showGuide();

					SharedPreferences settingPref = getSharedPreferences(
							"HOME_SETTING", 0);

					// TOUCH_HELPER is written only when absent, defaulting to true on phone-sized
					// screens as isPhoneDevice reports.
					if (settingPref.contains("TOUCH_HELPER") == false) {
						boolean settingValue = false;

						settingValue = isPhoneDevice();

						SharedPreferences.Editor prefEditor = settingPref
								.edit();
						prefEditor.putBoolean("TOUCH_HELPER", settingValue);
						prefEditor.commit();
					}
				} else {
					// 종료한다.
					finish();
				}
			}
		});

		loginDialog.setOnBtnClickListener(new LoginDialog.onBtnClickListener() {

			@Override
			public void onBtnclick(LoginDialog.DialogBtn btn) {
				// Any button other than OK counts as a failed login.
				if (btn == LoginDialog.DialogBtn.OK) {
					isLoginOk = true;
				} else {
					isLoginOk = false;
				}

				loginDialog.dismiss();
			}
		});

		loginDialog.show();
	}

	// Shows the guide overlay unless GUIDE_ENABLE is false in HOME_SETTING; the flag defaults to
	// true, so the guide appears until the do-not-open button is used.
	private void showGuide() {
		SharedPreferences settingPref = getSharedPreferences("HOME_SETTING", 0);
		boolean guideEnalbe = settingPref.getBoolean("GUIDE_ENABLE", true);

		if (guideEnalbe) {
			guideFrame = new FrameLayout(context);
			guideFrame.setBackgroundResource(R.drawable.guide);
			FrameLayout.LayoutParams guideFrameLP = new FrameLayout.LayoutParams(
					Lib.intRatio(true, 800), Lib.intRatio(false, 1280));
			guideFrame.setLayoutParams(guideFrameLP);
			rootFrame.addView(guideFrame);

			// consume touches so the board below is not reachable
			guideFrame.setOnTouchListener(new View.OnTouchListener() {

				@Override
				public boolean onTouch(View v, MotionEvent event) {
					return true;
				}
			});

			// title
			TextView titleText = new TextView(context);
			FrameLayout.LayoutParams titleTextLP = new FrameLayout.LayoutParams(
					Lib.intRatio(true, 400), Lib.intRatio(false, 50));
			titleTextLP.setMargins(Lib.intRatio(true, 100),
					Lib.intRatio(false, 230), 0, 0);
			titleText.setLayoutParams(titleTextLP);
			titleText.setTextSize(TypedValue.COMPLEX_UNIT_PX,
					Lib.intRatio(false, 30));
			titleText.setTextColor(Color.WHITE);
			titleText.setText(getString(R.string.str_guide_title));
			titleText.setPaintFlags(titleText.getPaintFlags()
					| Paint.FAKE_BOLD_TEXT_FLAG);
			titleText.setPadding(0, 0, 0, 0);
			titleText.setGravity(Gravity.CENTER_VERTICAL);
			guideFrame.addView(titleText);

			// info 1
			TextView info1stText = new TextView(context);
			FrameLayout.LayoutParams info1stTextLP = new FrameLayout.LayoutParams(
					Lib.intRatio(true, 350), Lib.intRatio(false, 150));
			info1stTextLP.setMargins(Lib.intRatio(true, 370),
					Lib.intRatio(false, 520), 0, 0);
			info1stText.setLayoutParams(info1stTextLP);
			info1stText.setTextSize(TypedValue.COMPLEX_UNIT_PX,
					Lib.intRatio(true, 20));
			info1stText.setTextColor(Color.WHITE);
			info1stText.setText(getString(R.string.str_guide_info_1));
			info1stText.setPadding(0, 0, 0, 0);
			guideFrame.addView(info1stText);

			// info 2
			TextView info2ndText = new TextView(context);
			FrameLayout.LayoutParams info2ndTextLP = new FrameLayout.LayoutParams(
					Lib.intRatio(true, 350), Lib.intRatio(false, 150));
			info2ndTextLP.setMargins(Lib.intRatio(true, 370),
					Lib.intRatio(false, 980), 0, 0);
			info2ndText.setLayoutParams(info2ndTextLP);
			info2ndText.setTextSize(TypedValue.COMPLEX_UNIT_PX,
					Lib.intRatio(true, 20));
			info2ndText.setTextColor(Color.WHITE);
			info2ndText.setText(getString(R.string.str_guide_info_2));
			info2ndText.setPadding(0, 0, 0, 0);
			guideFrame.addView(info2ndText);

			// close btn
			final Button closeBtn = new Button(context);
			closeBtn.setBackgroundResource(R.drawable.border_btn);
			FrameLayout.LayoutParams closeBtnLP = new FrameLayout.LayoutParams(
					Lib.intRatio(true, 80), Lib.intRatio(false, 50));
			closeBtnLP.setMargins(Lib.intRatio(true, 640),
					Lib.intRatio(false, 230), 0, 0);
			closeBtn.setLayoutParams(closeBtnLP);
			closeBtn.setText(getString(R.string.str_guide_btn_close));
			closeBtn.setTextSize(TypedValue.COMPLEX_UNIT_PX,
					Lib.intRatio(true, 17));
			closeBtn.setTextColor(Color.WHITE);
			closeBtn.setPaintFlags(titleText.getPaintFlags()
					| Paint.FAKE_BOLD_TEXT_FLAG);
			closeBtn.setPadding(0, 0, 0, 0);
			guideFrame.addView(closeBtn);

			closeBtn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Close hides the guide for this run only; it appears again on the next
					// launch.
					guideFrame.setVisibility(View.GONE);
				}
			});

			// don't open
			final Button doNotOpenBtn = new Button(context);
			doNotOpenBtn.setBackgroundResource(R.drawable.border_btn);
			FrameLayout.LayoutParams doNotOpenBtnLP = new FrameLayout.LayoutParams(
					Lib.intRatio(true, 120), Lib.intRatio(false, 50));
			doNotOpenBtnLP.setMargins(Lib.intRatio(true, 500),
					Lib.intRatio(false, 230), 0, 0);
			doNotOpenBtn.setLayoutParams(doNotOpenBtnLP);
			doNotOpenBtn.setText(getString(R.string.str_guide_btn_do_not_open));
			doNotOpenBtn.setTextSize(TypedValue.COMPLEX_UNIT_PX,
					Lib.intRatio(true, 17));
			doNotOpenBtn.setTextColor(Color.WHITE);
			doNotOpenBtn.setPaintFlags(titleText.getPaintFlags()
					| Paint.FAKE_BOLD_TEXT_FLAG);
			guideFrame.addView(doNotOpenBtn);
			doNotOpenBtn.setPadding(0, 0, 0, 0);

			doNotOpenBtn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// This button also stores GUIDE_ENABLE as false, so later launches skip the
					// guide.
					guideFrame.setVisibility(View.GONE);

					SharedPreferences settingPref = getSharedPreferences(
							"HOME_SETTING", 0);
					SharedPreferences.Editor prefEditor = settingPref.edit();
					prefEditor.putBoolean("GUIDE_ENABLE", false);
					prefEditor.commit();
				}
			});
		}
	}

	// backkey
	@Override
	public void onBackPressed()
	{
		// Back first closes a visible guide, then lets the board handle it; the activity's default
		// back runs only when doBackPressedAction returns false.
		if ((guideFrame != null) && guideFrame.isShown())
		{
			guideFrame.setVisibility(View.GONE);
		}
		else if (!boardMainView.doBackPressedAction())
		{
			super.onBackPressed();
		}
	}

	// Request code for the share intent; onActivityResult takes no action for it.
	private int	REQUEST_SEND = 19;
	private void sendFileList() throws URISyntaxException {
		final File file = new File(playFilePath);

		Intent mmsIntent = new Intent(Intent.ACTION_SEND);
		mmsIntent.addCategory(Intent.CATEGORY_DEFAULT);
		mmsIntent.setType("file/*");
		final List<ResolveInfo> list = getPackageManager().queryIntentActivities(mmsIntent, PackageManager.MATCH_DEFAULT_ONLY);

		// first entry is the upload server
		list.add(0, null);

		if (list != null) {
			final Dialog dialog = new Dialog(this, android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);

			LinearLayout root = new LinearLayout(this);
			root.setOrientation(LinearLayout.VERTICAL);
			root.setBackgroundResource(R.drawable.omnipopup);

			ListView listView = new ListView(this);
			listView.setDivider(getResources().getDrawable(R.drawable.popup_note_name_pdf_line));
			listView.setDividerHeight(2);
			listView.setBackgroundColor(Color.TRANSPARENT);
			listView.setCacheColorHint(Color.TRANSPARENT);

			LinearLayout.LayoutParams mainParams = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.MATCH_PARENT,
					LinearLayout.LayoutParams.WRAP_CONTENT);
			root.addView(listView, mainParams);

			// Row 0 holds null. The adapter and the click handler both check position 0 before
			// reading the list, so that entry is never dereferenced.
			IntentListItemAdapter adapter = new IntentListItemAdapter(this, 0, list);
			listView.setAdapter(adapter);

			dialog.setContentView(root);
			WindowManager.LayoutParams layoutParams = dialog.getWindow().getAttributes();
			layoutParams.gravity = Gravity.CENTER;
			layoutParams.width = Lib.intRatio(true, 450);
			// More than 6 rows caps the height at half of Lib.intRatio(false, 1232), using a right
			// shift by 1. For example, 3 apps plus Server makes 4 rows, and the dialog wraps its
			// content.
			layoutParams.height = ((list.size() > 6) ? Lib.intRatio(false, 1232) >> 1 : WindowManager.LayoutParams.WRAP_CONTENT);
			dialog.getWindow().setAttributes(layoutParams);
			dialog.setCanceledOnTouchOutside(true);

			dialog.show();

			listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

					// Position 0 is the Server row added before the app entries.
					if (position == 0) {
						bartwoLibCtrl.startUpload(OmniTutorActivity.this.context, OmniTutorActivity.this.playFilePath);
					} else {
						ResolveInfo resolveInfo = list.get(position);
						Intent mmsIntent = new Intent(Intent.ACTION_SEND);
						mmsIntent.setData(Uri.parse("mmsto:"));
						mmsIntent.addCategory(Intent.CATEGORY_DEFAULT);
						mmsIntent.putExtra(Intent.EXTRA_STREAM, Uri.parse("file://" + file.getAbsolutePath()));
						mmsIntent.setType("file/*");
						mmsIntent.setPackage(resolveInfo.activityInfo.packageName);
						startActivityForResult(mmsIntent, REQUEST_SEND);
					}

					dialog.dismiss();
				}
			});
		}
	}

	@SuppressLint("HandlerLeak")
	private void showDeleteDialog(final PlayListView playListView)
	{
		// Asks before deleting the file at playFilePath; OK deletes it if a path is set and
		// refreshes the given list.
		AlertDialog.Builder builder = new AlertDialog.Builder(context);

		builder.setMessage(getString(R.string.str_delete_file_msg));

		builder.setPositiveButton("OK", new DialogInterface.OnClickListener()
		{

			@Override
			public void onClick(DialogInterface dialog, int which)
			{
				// A null playFilePath skips the delete but still refreshes the list.
				if (playFilePath != null) {
					final File file = new File(playFilePath);
					file.delete();
				}

				dialog.dismiss();
				playListView.UpdateListView();
			}
		});

		builder.setNegativeButton("CANCEL", new DialogInterface.OnClickListener()
		{

			@Override
			public void onClick(DialogInterface dialog, int which)
			{
				dialog.dismiss();
			}
		});

		builder.show();
	}

	// Outcome of the last note creation. The worker threads and importLecNote write it, and the
	// finish handler reads it to choose an error message.
	private JsonParser.FILE_WRITE_ERROR resultCreateNote = JsonParser.FILE_WRITE_ERROR.OK;

	// Imports a lec file as a new note named newNoteName and returns it, or returns null with
	// resultCreateNote set to the reason.
	private Note importLecNote(String filePath, String newNoteName)
	{
		Note note = null;
		boolean result = true;

		// The code treats the folders returned while JsonParser is initialised with false as a
		// temporary tree; init(context, true) later makes the same getters return the regular
		// directories.
		JsonParser.init(context, false);

		File tempRootPath = JsonParser.getDefaultFolder();
		File tempNotePath =JsonParser. getDefaultNoteDirectory();
		File tempPagePath = JsonParser.getDefaultPageDirectory();

		//만약 이전 실행의 Resource가 삭제가 제대로 되지 못했다면...
		if (tempRootPath.exists())
			JsonParser.deleteFile(tempRootPath);

		// The extraction result becomes the creation result. Anything but OK goes to the else
		// branch, which only restores the true mode and clears the temporary tree.
		resultCreateNote = JsonParser.extractLecFile(filePath);

		if (resultCreateNote == JsonParser.FILE_WRITE_ERROR.OK)
		{
			// The note ID is the name of the first entry listed in the temporary note directory.
			String tempNoteID = tempNotePath.listFiles()[0].getName();

			try
			{
				// Loaded and renamed while still in temporary mode; renewalNote returns the ID
				// used to reopen the note after the copy.
				note = new Note(tempNoteID);
				tempNoteID = note.renewalNote(newNoteName);
			}
			catch (JSONException e)
			{
				resultCreateNote = JsonParser.FILE_WRITE_ERROR.JSON_ERROR;
				result = false;
			}
			catch (IOException e)
			{
				resultCreateNote = JsonParser.FILE_WRITE_ERROR.NOT_ENOUGH_SPACE;
				result = false;
			}

			JsonParser.init(context, true);

			if (result)
			{
				// Copies only when the temporary tree fits in the free space. For example, a 50 MB
				// tree with 40 MB free gives NOT_ENOUGH_SPACE and no note.
				if(Utils.getFileSize(tempRootPath) > Utils.getFreeSpace())
				{
					note = null;
					resultCreateNote = JsonParser.FILE_WRITE_ERROR.NOT_ENOUGH_SPACE;
				}
				else
				{
					File notePath = JsonParser.getDefaultNoteDirectory();
					File pagePath = JsonParser.getDefaultPageDirectory();
					try
					{
						// Notes and pages are copied from the temporary directories into the
						// regular ones, then the note is reopened there by its renewed ID.
						Lib.copyFile(tempNotePath, notePath);
						Lib.copyFile(tempPagePath, pagePath);

						try
						{
							// The reopen can still fail with a JSONException, which drops the note
							// with JSON_ERROR.
							note = new Note(tempNoteID);
						}
						catch (JSONException e)
						{
							note = null;

							resultCreateNote = JsonParser.FILE_WRITE_ERROR.JSON_ERROR;
						}
					}
					catch (FileNotFoundException e)
					{
						e.printStackTrace();
					}
					catch (IOException e)
					{
						// A copy failure is treated as a full disk.
						note = null;
						resultCreateNote = JsonParser.FILE_WRITE_ERROR.NOT_ENOUGH_SPACE;
					}
				}
			}
			else
				note = null;

			// The temporary tree is deleted on both success and failure.
			JsonParser.deleteFile(tempRootPath);
		}
		else
		{
			JsonParser.init(context, true);
			JsonParser.deleteFile(tempRootPath);
		}

		return note;
	}

	@Override
	protected void onResume()
	{
		super.onResume();

		// Reattaches messageHandler to the Equil controller each time this screen resumes; the
		// NeoLab listener is restored only when no Equil controller exists.
		if (EquilPenCtrl.penController != null) {
			EquilPenCtrl.penController.SetRetObj(null);
			EquilPenCtrl.penController.SetRetObjForEnv(null);
			EquilPenCtrl.penController.SetRetObjForMsg(messageHandler);
		}
		else if (btConnect != null) {
			btConnect.setNeoLabPenListener();
		}
		// Opening a page pauses the BLE pen, whichever other pen objects exist.
		if (bleConnect != null) {
			bleConnect.resume();
		}
	}

	// Created during activity construction on the main thread, so pen messages are handled there
	// and passed to onMessageEvent with what, arg1, arg2 and obj.
	protected Handler messageHandler = new Handler() {

		public void handleMessage(Message msg) {
			onMessageEvent(msg.what, msg.arg1, msg.arg2, msg.obj);
		}
	};

	// Handles pen controller messages. Cases 15, 12 and 32 each cancel the pending timeout and
	// dismiss the progress dialog; 12 and 32 both mark the Equil pen disconnected and show the
	// same message.
	protected void onMessageEvent(int what, int rawX, int rawY, Object obj) {

		switch (what) {
			case 15: { // 펜 연결 성공했을 때 이 메시지 발생
				mConnectingHandler.removeMessages(CONNECTING_TIEMOUT);

				if (connectingProgressDialog != null) {
					connectingProgressDialog.dismiss();
				}

				// The other pens' connect handlers check this flag.
				EquilPenCtrl.isEquilConnected = true;

				UtilDialog
						.showInfoDialog(context, null,
								getString(R.string.str_equil_connected_msg));

				break;
			}
			case 12: {
				mConnectingHandler.removeMessages(CONNECTING_TIEMOUT);

				if (connectingProgressDialog != null) {
					connectingProgressDialog.dismiss();
				}

				EquilPenCtrl.isEquilConnected = false;

				UtilDialog
						.showInfoDialog(context, null,
								getString(R.string.str_equil_disconnected_msg));
				break;
			}
			case 32: {
				mConnectingHandler.removeMessages(CONNECTING_TIEMOUT);

				if (connectingProgressDialog != null) {
					connectingProgressDialog.dismiss();
				}

				EquilPenCtrl.isEquilConnected = false;

				UtilDialog
						.showInfoDialog(context, null,
								getString(R.string.str_equil_disconnected_msg));
				break;
			}
			case 17: // pen model code
				// Shows a toast for model codes 0, 1 and 2; any other code shows nothing.
				if (EquilPenCtrl.penController.getModelCode() == 0) {
					Toast.makeText(this, "smart pen", Toast.LENGTH_SHORT).show();
				} else if (EquilPenCtrl.penController.getModelCode() == 1) {
					Toast.makeText(this, "lollol pen", Toast.LENGTH_SHORT).show();
				} else if (EquilPenCtrl.penController.getModelCode() == 2) {
					Toast.makeText(this, "Equil", Toast.LENGTH_SHORT).show();
				}
				break;
			default:
				break;
		}
	}

	// Handles CONNECTING_TIEMOUT, which is posted after 60000 ms or at once when the progress
	// dialog is cancelled. It stops and disconnects the Equil pen and reports a failed connection.
	private Handler mConnectingHandler = new Handler() {

		public void handleMessage(Message msg) {
			switch (msg.what) {
				case CONNECTING_TIEMOUT: {

					// Removes any other pending timeout, so a cancel followed by the delayed post
					// does not report twice.
					mConnectingHandler.removeMessages(CONNECTING_TIEMOUT);

					EquilPenCtrl.penController.stopPen();
					EquilPenCtrl.penController.DisconnectPen();

					if (connectingProgressDialog != null) {
						connectingProgressDialog.dismiss();
					}

					EquilPenCtrl.isEquilConnected = false;

					UtilDialog
							.showInfoDialog(context, null,
									getString(R.string.str_equil_connect_failed_check_device_msg));
					break;
				}
			}
		}
	};

	// home 버튼을 처리한다.
	private BroadcastReceiver homeKeyReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {

			// Acts only once an Equil controller exists; a null reason extra is ignored.
			if (EquilPenCtrl.penController != null) {
				if (intent.getAction()
						.equals(Intent.ACTION_CLOSE_SYSTEM_DIALOGS)) {
					String reason = intent.getStringExtra(SYSTEM_DIALOG_REASON_KEY);

					if (reason != null) {
						if (reason.equals(SYSTEM_DIALOG_REASON_HOME_KEY)) {
							EquilPenCtrl.penController.DisconnectPen();
						} else if (reason.equals(SYSTEM_DIALOG_REASON_RECENT_APPS)) {
							EquilPenCtrl.penController.DisconnectPen();
						}
					}
				}
			}
		}
	};

	// Adapter for the share list. Row 0 is the Server row drawn with the app's own icon; the other
	// rows show each resolved app's icon and label.
	private class IntentListItemAdapter extends ArrayAdapter<ResolveInfo> {

		private List<ResolveInfo> items;

		public IntentListItemAdapter(Context context, int textViewResourceId, List<ResolveInfo> objects) {
			super(context, textViewResourceId, objects);
			items = objects;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Reuses convertView when one is given; otherwise it builds a new row view.
			IntentListItemView intentListItemView = (IntentListItemView) convertView;

			if (convertView == null)
				intentListItemView = new IntentListItemView(OmniTutorActivity.this);

			if (position == 0) {
				intentListItemView.imageView.setImageDrawable(getResources().getDrawable(R.drawable.omni_tutor_icon));
				intentListItemView.textView.setText("Server");
			} else {
				ResolveInfo resolveInfo = items.get(position);
				intentListItemView.imageView.setImageDrawable(resolveInfo.loadIcon(getPackageManager()));
				intentListItemView.textView.setText(resolveInfo.loadLabel(getPackageManager()));
			}

			return intentListItemView;
		}
	}

	// One share row: an icon sized with intRatio 90 at the left, and a label that takes the
	// remaining width through its layout weight of 1.
	private class IntentListItemView extends LinearLayout {
		private ImageView imageView;
		private TextView textView;

		public IntentListItemView(Context context) {
			super(context);
			setOrientation(HORIZONTAL);

			imageView = new ImageView(context);
			imageView.setLayoutParams(new LinearLayout.LayoutParams(
					Lib.intRatio(true, 90), Lib.intRatio(false, 90)));
			imageView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
			imageView.setPadding(Lib.intRatio(true, 10), Lib.intRatio(true, 10),
					Lib.intRatio(true, 10), Lib.intRatio(true, 10));
			addView(imageView);

			textView = new TextView(context);
			textView.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
			textView.setTextColor(Color.BLACK);
			textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, Lib.floatRatio(false, 20));
			textView.setLayoutParams(new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.MATCH_PARENT,
					Lib.intRatio(false, 90), 1f));
			addView(textView);
		}
	}

	// support classes end
	@Override
	protected void onDestroy()
	{
		super.onDestroy();

		// Cleanup mirrors onCreate: sub activities are closed, both pen connections closed, the
		// timeout removed, the progress dialog dismissed and the receiver unregistered. The PenGen
		// manager is then disconnected, reset, destroyed and cleared.
		SubActivityMngr.getInstance().finishAllSubActivities();

		if (btConnect != null) {
			btConnect.closeAll();
		}

		if (bleConnect != null) {
			bleConnect.closeAll();
		}

		mConnectingHandler.removeMessages(CONNECTING_TIEMOUT);

		if (connectingProgressDialog != null) {
			connectingProgressDialog.dismiss();
		}

		unregisterReceiver(homeKeyReceiver);

		if (PenGenPenCtrl.mPenManager != null) {
			PenGenPenCtrl.mPenManager.penDisconnect();
			PenGenPenCtrl.mPenManager.resetPenStreamListener();
			PenGenPenCtrl.mPenManager.destroy();
			PenGenPenCtrl.mPenManager = null;
		}

		// Ends the whole process after the cleanup above.
		System.exit(0);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		// Only the player started from a VIEW intent finishes this activity on return; other
		// request codes, such as REQUEST_SEND, do nothing.
		if (requestCode == REQ_CODE_FOR_ONLY_PLAYER)
		{
			OmniTutorActivity.this.finish();
		}
	}

	// Created by the NeoLab and PenGen connect handlers and null until the first such connect;
	// onResume, onDestroy and the note opener check them for null.
	private BTConnect btConnect;
	private BLEConnect bleConnect;

	// Message code for the connect timeout, shared by the delayed post, the cancel path and the
	// pen messages that remove it.
	private final int CONNECTING_TIEMOUT = 0xA4;
	private final long CONNECTING_PERIOD = (60 * 1000);

	// True for small and normal screens, whose size bits fall below LARGE; for example, NORMAL (2)
	// < LARGE (3).
	public boolean isPhoneDevice() {
		return (getResources().getConfiguration().screenLayout
				& Configuration.SCREENLAYOUT_SIZE_MASK) < Configuration.SCREENLAYOUT_SIZE_LARGE;
	}
}
