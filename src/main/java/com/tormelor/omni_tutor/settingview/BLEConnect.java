/*
 * Finds, registers and connects a Bluetooth LE pen through the shared PenGenPenCtrl manager,
 * driving every step with Android dialogs. The constructor checks API level and BLE support, loads
 * any stored pen into PenGenPenCtrl.mCurrentPen, then either starts a device scan or connects
 * straight away. Scan results go from the LE callback to mScanHandler, which filters them into a
 * list dialog; tapping an entry stops scanning and connects. Connection events go through
 * updateState into the single mPenState slot and are acted on by connectHandler, while
 * mConnectingHandler handles timeouts and user cancels. Failure dialogs can loop back into a new
 * scan.
 */
package com.tormelor.omni_tutor.settingview;

import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.RelativeSizeSpan;
import android.text.style.StyleSpan;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;
import android.widget.ListView;

import com.tormelor.omni_tutor.R;
import com.tormelor.omnilecturewidget.dialog.UtilDialog;
import com.tormelor.omnilecturewidget.util.Lib;
import com.rallavio.sdk.pen.OnPenStreamListener;
import com.rallavio.sdk.pen.PGPen;
import com.rallavio.sdk.pen.PenCommand;

import java.util.ArrayList;

import tormelor.android.omniutilengine.hw_pen.PenGenPenCtrl;

public class BLEConnect {

    private Context context;

    /**
     * Single slot written by updateState and read by connectHandler, which resets it to STATE_NONE
     * after each message.
     */
    private PenCommand.PEN_CONNECT_STATE mPenState = PenCommand.PEN_CONNECT_STATE.STATE_NONE;

    /**
     * MESSAGE_ID_STATE goes to connectHandler, the scan codes to mScanHandler and
     * CONNECTING_TIEMOUT to mConnectingHandler.
     */
    private static final int MESSAGE_ID_STATE = 2;
    private static final int SCAN_START = 161;
    private static final int SCAN_FIND_DEVICE = 162;
    private static final int SCAN_TIEMOUT = 163;
    private static final int CONNECTING_TIEMOUT = 164;

    /**
     * Kept parallel with searchedDeviceNameAry: index i in both lists refers to the same device,
     * so a list position can index this list directly.
     */
    private ArrayList<BluetoothDevice> searchedDeviceAry;
    private Dialog searchedDeviceDialog;
    private ListView searchedDeviceListView;
    private ArrayList<String> searchedDeviceNameAry;

    private BluetoothAdapter mBTAdapter;
    private BluetoothManager mBTManager;
    private ProgressDialog searchingDialog;
    private ProgressDialog connectingProgressDialog;
    /**
     * Set while an LE scan is running, so penStartScanning never starts a second scan.
     */
    private boolean mScanning = false;

    private BluetoothAdapter.LeScanCallback mLeScanCallback = null;
    /**
     * Both periods are in milliseconds, so scans and connection attempts each give up after 30
     * seconds.
     */
    private static final long SCAN_PERIOD = 30000;
    private static final long CONNECTING_PERIOD = 30000;
    /**
     * Stays null when the device lacks API 19 or BLE, because it is only assigned inside those
     * checks.
     */
    private SharedPreferences pengenPenSetting;

    /**
     * Field initializers run before this body, so the three handlers already exist when the
     * constructor starts a scan or a connection.
     */
    public BLEConnect(Context context) {
        this.context = context;

        // KITKAT is API 19; older devices only get an info dialog and nothing else is set up.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) { // BLE requires Android 4.4
            if(context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE)){  // check BLE available or not
                pengenPenSetting = context.getSharedPreferences("PENGEN_PEN_SETTING", Context.MODE_PRIVATE);
                PenGenPenCtrl.initPenManager(context);

                // An empty default address means no pen is registered yet, which sends control to
                // the scan below instead of a connect.
                PenGenPenCtrl.mCurrentPen.mBtAddress = pengenPenSetting.getString("REGISTERED_PEN_ADDRESS", "");
                PenGenPenCtrl.mCurrentPen.mName = pengenPenSetting.getString("REGISTERED_PEN_NAME", "");
                PenGenPenCtrl.mCurrentPen.mSerial = pengenPenSetting.getString("REGISTERED_PEN_SERIAL", "Unknown Serial");
                PenGenPenCtrl.mCurrentPen.mPenType = PGPen.PEN_TYPE.ADP_611;

                if(PenGenPenCtrl.mCurrentPen.mBtAddress == null || PenGenPenCtrl.mCurrentPen.mBtAddress.isEmpty()) {
                    showSearchedDeviceList();
                } else {
                    connectPenGenPen();
                }
            } else {
                UtilDialog.showInfoDialog(context, null, context.getString(R.string.str_ble_not_support_msg));
            }
        } else {
            UtilDialog.showInfoDialog(context, null, context.getString(R.string.str_need_kitkat_or_higher_msg));
        }
    }

    /**
     * Creates fresh result lists, shows the list dialog and then a cancellable spinner over it,
     * and starts a scan. Cancelling the spinner dismisses the list dialog, whose dismiss listener
     * then stops the scan.
     */
    private void showSearchedDeviceList() {
        searchedDeviceAry = new ArrayList<BluetoothDevice>();
        searchedDeviceNameAry = new ArrayList<String>();
        searchedDeviceListView = new ListView(context);
        searchedDeviceListView.setPadding(20, 0, 20, 20);
        searchedDeviceListView.setBackgroundColor(Color.TRANSPARENT);
        searchedDeviceListView.setCacheColorHint(Color.TRANSPARENT);
        FrameLayout.LayoutParams searchedDeviceListLP = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, Lib.intRatio(false, 400));
        searchedDeviceListLP.setMargins(0, 0, 0, 0);
        searchedDeviceListView.setLayoutParams(searchedDeviceListLP);

        searchedDeviceDialog = new Dialog(context);
        String titleStr = context.getString(R.string.str_searched_device_title);
        SpannableString titleSpanStr = new SpannableString(titleStr);
        // Enlarges the title text by 30 percent and sets it in italics.
        titleSpanStr.setSpan(new RelativeSizeSpan(1.3f), 0, titleStr.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        titleSpanStr.setSpan(new StyleSpan(Typeface.ITALIC), 0, titleStr.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        searchedDeviceDialog.setTitle(titleSpanStr);
        searchedDeviceDialog.addContentView(searchedDeviceListView, searchedDeviceListLP);
        searchedDeviceDialog.show();

        searchedDeviceListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Stopping first also removes the pending SCAN_TIEMOUT, so the search-result count
                // dialog does not pop up during the connection attempt.
                penStopScanning();

                // The adapter is built from the parallel name list, so the clicked position picks
                // the matching device here.
                PenGenPenCtrl.mCurrentPen.mBtAddress = searchedDeviceAry.get(position).getAddress();
                PenGenPenCtrl.mCurrentPen.mName = searchedDeviceAry.get(position).getName();
                // Same default serial the constructor uses when none is stored.
                PenGenPenCtrl.mCurrentPen.mSerial = "Unknown Serial";
                PenGenPenCtrl.mCurrentPen.mPenType = PGPen.PEN_TYPE.ADP_611;
                connectPenGenPen();
            }
        });

        // Any way the list closes (back key, tap on an item followed by closeAll, or spinner
        // cancel) ends the scan.
        searchedDeviceDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                penStopScanning();
            }
        });

        searchingDialog = new ProgressDialog(context);
        searchingDialog.setMessage(context.getString(R.string.str_searching_device_msg));
        // Back can cancel the spinner, but touches outside it are ignored.
        searchingDialog.setCancelable(true);
        searchingDialog.setCanceledOnTouchOutside(false);
        searchingDialog.setIndeterminate (true);
        searchingDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                searchedDeviceDialog.dismiss();
            }
        });
        searchingDialog.show();

        // Clear previous results
        if(searchedDeviceNameAry != null) {
            searchedDeviceNameAry.clear();
        }
        if(searchedDeviceAry != null) {
            searchedDeviceAry.clear();
        }

        // Always called with true from here, so a scan plus its timeout are started.
        penScanLeDevice(true);
    }

    /**
     * Creates a new callback on every call; each result is forwarded as a message so list and
     * dialog changes run on mScanHandler's thread.
     */
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
    private void penScanLeDevice(final boolean enable) {
        mLeScanCallback = new BluetoothAdapter.LeScanCallback() {
            @Override
            public void onLeScan(BluetoothDevice device, int rssi, byte[] scanRecord) {
                Message scanMsg = Message.obtain(mScanHandler, SCAN_FIND_DEVICE, device);
                mScanHandler.sendMessage(scanMsg);
            }
        };

        mBTManager = (BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE);
        // Kept in a field so penStopScanning can call stopLeScan on the same adapter.
        mBTAdapter = mBTManager.getAdapter();

        if (enable) {
            // SCAN_START clears the lists on the handler thread, and the timeout fires 30 s later
            // unless penStopScanning removes it first.
            mScanHandler.sendEmptyMessage(SCAN_START);
            mScanHandler.sendEmptyMessageDelayed(SCAN_TIEMOUT, SCAN_PERIOD);
            penStartScanning();
        } else {
            penStopScanning();
        }
    }

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
    private void penStartScanning()
    {
        if(!mScanning) {
            mScanning = true;
            mBTAdapter.startLeScan(mLeScanCallback);
            // Marking the manager as scanning lets penStopScanning tell a scan apart from a
            // connection in progress.
            PenGenPenCtrl.mPenManager.penSetPenState(PenCommand.PEN_CONNECT_STATE.STATE_SCANNING);
        }
    }

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
    private void penStopScanning() {
        // When the manager is null, the whole stop step is skipped, including the scanning flag
        // and stopLeScan.
        if(PenGenPenCtrl.mPenManager != null) {
            // Only a scanning state is moved to disconnected, so a connecting or connected state
            // set by the manager is left alone.
            if (PenGenPenCtrl.mPenManager.penGetPenState() == PenCommand.PEN_CONNECT_STATE.STATE_SCANNING) {
                PenGenPenCtrl.mPenManager.penSetPenState(PenCommand.PEN_CONNECT_STATE.STATE_DISCONNECTED);
            }

            // Dropping queued scan messages stops a late result or the timeout from changing the
            // list or showing dialogs after the scan has stopped.
            mScanHandler.removeMessages(SCAN_START);
            mScanHandler.removeMessages(SCAN_TIEMOUT);
            mScanHandler.removeMessages(SCAN_FIND_DEVICE);

            if(searchingDialog != null) {
                searchingDialog.dismiss();
            }

            mScanning = false;

            // Null when no scan was ever started, for example when the constructor went straight
            // to connecting a stored pen.
            if (mBTAdapter != null) {
                mBTAdapter.stopLeScan(mLeScanCallback);
            }
        }
    }

    /**
     * Created with the no-argument Handler constructor, so it is bound to the Looper of the thread
     * that builds this object.
     */
    private Handler mScanHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            int msgID = msg.what;
            switch (msgID) {
                case SCAN_START: {
                    if(searchedDeviceNameAry != null) {
                        searchedDeviceNameAry.clear();
                    }
                    if (searchedDeviceAry != null) {
                        searchedDeviceAry.clear();
                    }
                } break;
                case SCAN_FIND_DEVICE: {
                    BluetoothDevice device = (BluetoothDevice)(msg.obj);
                    String displayDeviceName;

                    // Unnamed devices are shown by their address instead of a null name.
                    if (device.getName() != null) {
                        displayDeviceName = device.getName();
                    } else {
                        displayDeviceName = device.getAddress();
                    }
                    boolean isNeoLab = false;
                    // A device is kept only if its shown text contains "PGMODEM", "PG MODEM" or
                    // "611"; for example, a device named "Pen 611" passes, while "Headset" is
                    // ignored.
                    if (displayDeviceName.contains("PGMODEM") || displayDeviceName.contains("PG MODEM") || displayDeviceName.contains("611")) {
                        isNeoLab = true;
                    }

                    if (isNeoLab) {
                        // The first matching device closes the spinner and reveals the list dialog
                        // underneath.
                        searchingDialog.dismiss();

                        // BluetoothDevice equality compares addresses, so repeated advertisements
                        // from one pen add just one row.
                        if (!searchedDeviceAry.contains(device)) {
                            searchedDeviceNameAry.add(displayDeviceName);
                            searchedDeviceAry.add(device);

                            // A new adapter over the whole name list is set on each addition,
                            // which redraws every row.
                            ArrayAdapter<String> searchedAdapter = new ArrayAdapter<>(context, R.layout.default_list_item, searchedDeviceNameAry);
                            searchedAdapter.notifyDataSetChanged();
                            searchedDeviceListView.setAdapter(searchedAdapter);
                        }
                    }
                } break;
                case SCAN_TIEMOUT: {
                    penStopScanning();

                    // Reports how many devices were listed; for example, two matching pens format
                    // the message with 2.
                    String msgStr = String.format(context.getString(R.string.str_search_result_msg), searchedDeviceNameAry.size());
                    UtilDialog.showInfoDialog(context, null, msgStr);
                } break;
            }
        }
    };

    /**
     * Shows a cancellable spinner, clears any scan UI, asks the manager to connect mCurrentPen,
     * and arms a 30 s timeout. Cancelling the spinner posts the timeout message at once, so a user
     * cancel and a real timeout share one path.
     */
    private void connectPenGenPen() {
        connectingProgressDialog = ProgressDialog.show(context, null, context.getString(R.string.str_connecting_pen_msg));
        connectingProgressDialog.setCancelable(true);
        connectingProgressDialog.setCanceledOnTouchOutside(false);
        connectingProgressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                mConnectingHandler.sendEmptyMessage(CONNECTING_TIEMOUT);
            }
        });

        // Runs after the spinner is shown; closeAll dismisses the scan dialogs and stops scanning
        // but leaves connectingProgressDialog up.
        closeAll();
        Log.i("PenDebug","onConnectState - state : " + PenGenPenCtrl.mPenManager.getPenState());
        PenGenPenCtrl.mPenManager.penConnect(PenGenPenCtrl.mCurrentPen, mOnConnectStateListener, true, 1);
        // Cleared by connectHandler on any connected, failed or disconnected state, so it only
        // fires if none arrives in time.
        mConnectingHandler.sendEmptyMessageDelayed(CONNECTING_TIEMOUT, CONNECTING_PERIOD);
    }

    /**
     * Also bound to the constructing thread's Looper; it handles both the timer and user cancels.
     */
    private Handler mConnectingHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            int msgID = msg.what;
            switch (msgID) {
                case CONNECTING_TIEMOUT: {
                    // Removes any other queued timeout, so a cancel followed by the timer does not
                    // show the failure dialog twice.
                    mConnectingHandler.removeMessages(CONNECTING_TIEMOUT);
                    PenGenPenCtrl.mPenManager.penCancelConnect();
                    if(connectingProgressDialog != null) {
                        connectingProgressDialog.dismiss();
                    }
                    // Cleared before the dialog so later disconnect events are reported as
                    // failures, not as a lost connection.
                    PenGenPenCtrl.isConnected = false;

                    showConnectFailInfoDialog(context.getString(R.string.str_pengen_connect_failed_check_device_msg));
                } break;
            }
        }
    };

    private PenCommand.OnConnectStateListener mOnConnectStateListener = new PenCommand.OnConnectStateListener() {
        @Override
        public void onTimeout() {
            Log.i("PenDebug","onTimeout()");
            // A manager timeout takes the same path as the local timer.
            mConnectingHandler.sendEmptyMessage(CONNECTING_TIEMOUT);
        }

        @Override
        public void onConnectState(PenCommand.PEN_CONNECT_STATE state, PenCommand.PEN_CONNECT_FAILURE_CODE reason) {
            Log.i("PenDebug","onConnectState - state : " + state);
            // Manager callbacks only record the state; connectHandler does the UI work.
            updateState(state);
        }
    };

    /**
     * Registered once a pen connects and again on resume; stroke callbacks all return 0 without
     * using their data, and only a disconnect changes anything here.
     */
    private OnPenStreamListener onPenStreamListener = new OnPenStreamListener() {
        @Override
        public int onCoord(long nTimeStamp, long ullPageAddress, short nX, short nY, byte nForce, byte nSeq, boolean bOverlay) {
            return 0;
        }

        @Override
        public int onNewSession(long nTimeStamp, short nVid, short nPid, String penSerial, String fwVer, int mode)
        {
            return 0;
        }

        @Override
        public int onNewSession(long nTimeStamp, short nVid, short nPid, String penSerial, String fwVer)
        {
            return 0;
        }

        @Override
        public int onPenup(byte nSeq) {
            return 0;
        }

        @Override
        public int onPendown(byte nSeq) {
            return 0;
        }

        @Override
        public int onNoCoord(short event, byte nSeq) {
            return 0;
        }

        @Override
        public int onDisconnected() {
            Log.i("PenDebug","onPenStreamListener - onDisconnected()");
            updateState(PenCommand.PEN_CONNECT_STATE.STATE_DISCONNECTED);
            return 0;
        }
    };

    /**
     * While paused, states are dropped, not queued. Because mPenState is one slot, two quick
     * updates A then B make the first message act on B and the second find STATE_NONE and do
     * nothing.
     */
    private void updateState(PenCommand.PEN_CONNECT_STATE state) {
        if(!isPaused) {
            mPenState = state;
            connectHandler.sendEmptyMessage(MESSAGE_ID_STATE);
        }
    }

    /**
     * Acts on mPenState, not on msg.what, so every message sent here handles whatever state is
     * current at that moment.
     */
    private Handler connectHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (mPenState) {
                case STATE_CONNECTED: {
                    mConnectingHandler.removeMessages(CONNECTING_TIEMOUT);

                    // Storing the pen lets the next BLEConnect reconnect it without scanning;
                    // commit writes it synchronously.
                    SharedPreferences.Editor editor = pengenPenSetting.edit();
                    editor.putString("REGISTERED_PEN_ADDRESS", PenGenPenCtrl.mCurrentPen.mBtAddress);
                    editor.putString("REGISTERED_PEN_NAME", PenGenPenCtrl.mCurrentPen.mName);
                    editor.putString("REGISTERED_PEN_SERIAL", PenGenPenCtrl.mCurrentPen.mSerial);
                    editor.commit();

                    // Lets onDisconnected report a later loss of this pen.
                    PenGenPenCtrl.mPenManager.setPenStreamListener(onPenStreamListener, "MainActivity");
                    if (connectingProgressDialog != null) {
                        connectingProgressDialog.dismiss();
                    }
                    UtilDialog.showInfoDialog(context, null, context.getString(R.string.str_pengen_pen_connected_msg));
                    // Set last, so a disconnect after this point shows the disconnected notice
                    // instead of the failure dialog.
                    PenGenPenCtrl.isConnected = true;
                } break;
                case STATE_CONNECT_FAILED: {
                    mConnectingHandler.removeMessages(CONNECTING_TIEMOUT);
                    if(connectingProgressDialog != null) {
                        connectingProgressDialog.dismiss();
                    }
                    PenGenPenCtrl.isConnected = false;

                    showConnectFailInfoDialog(context.getString(R.string.str_pengen_connect_failed_check_device_msg));
                } break;
                case STATE_DISCONNECTED: {
                    mConnectingHandler.removeMessages(CONNECTING_TIEMOUT);
                    if(connectingProgressDialog != null) {
                        connectingProgressDialog.dismiss();
                    }

                    // A pen that was connected gets a plain disconnect notice; a disconnect during
                    // an attempt counts as a failed connect.
                    if (PenGenPenCtrl.isConnected) {
                        UtilDialog.showInfoDialog(context, null, context.getString(R.string.str_pengen_pen_disconnected_msg));
                    } else {
                        showConnectFailInfoDialog(context.getString(R.string.str_pengen_connect_failed_check_device_msg));
                    }
                    PenGenPenCtrl.isConnected = false;
                } break;
            }
            // Reset after every message, including states with no case here, so a later message
            // with no new state does nothing.
            mPenState = PenCommand.PEN_CONNECT_STATE.STATE_NONE;
        }
    };

    /**
     * OK just closes the dialog; the second button starts a fresh scan so the user can pick and
     * register a different pen.
     */
    private void showConnectFailInfoDialog(String msgStr) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setMessage(msgStr);
        builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        builder.setNegativeButton(context.getString(R.string.str_register_new_pen_btn_text), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                showSearchedDeviceList();
            }
        });
        builder.show();
    }

    /**
     * Public so the host can tear down the scan UI; the scanning stop only happens when the pen
     * manager exists.
     */
    public void closeAll() {
        if(searchedDeviceAry != null) {
            searchedDeviceAry.clear();
        }

        if(searchedDeviceNameAry != null) {
            searchedDeviceNameAry.clear();
        }

        if(searchingDialog != null) {
            searchingDialog.dismiss();
        }
        if(searchedDeviceDialog != null) {
            searchedDeviceDialog.dismiss();
        }
        penStopScanning();

    }

    /**
     * Read by updateState; only pause and resume change it.
     */
    private boolean isPaused = false;
    public void pause() {
        isPaused = true;
    }

    /**
     * Re-registers the stream listener so disconnect events reach this object again; states
     * dropped while paused are not replayed.
     */
    public void resume() {
        isPaused = false;

        if(PenGenPenCtrl.mPenManager != null) {
            PenGenPenCtrl.mPenManager.setPenStreamListener(onPenStreamListener, "MainActivity");
        }
    }
}
