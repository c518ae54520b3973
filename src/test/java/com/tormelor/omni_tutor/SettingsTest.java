/*
 * Runs SettingDialog, BTConnect and BLEConnect in a Robolectric activity and checks their rows,
 * listener callbacks, saved preferences and result dialogs. Bluetooth is driven through
 * Robolectric's shadows. The test sets the bonded devices on the adapter and broadcasts the
 * discovery intents itself. It takes the LE scan callback from the adapter's shadow and calls it
 * directly. It reaches the private listener inside the PenCtrl singleton by reflection to deliver
 * pen messages. NeoLabPenCtrl.isConnected is a static flag the tests set and read, so tearDown
 * clears it after each test.
 */
package com.tormelor.omni_tutor;

import static com.tormelor.testutil.Ui.buttons;
import static com.tormelor.testutil.Ui.find;
import static com.tormelor.testutil.Ui.idle;
import static com.tormelor.testutil.Ui.tapItem;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.widget.ListView;
import android.widget.TextView;

import com.tormelor.omni_tutor.settingview.BLEConnect;
import com.tormelor.omni_tutor.settingview.BTConnect;
import com.tormelor.omni_tutor.settingview.SettingDialog;
import com.tormelor.omnilecturewidget.util.Lib;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import kr.neolab.sdk.pen.PenCtrl;
import kr.neolab.sdk.pen.penmsg.IPenMsgListener;
import kr.neolab.sdk.pen.penmsg.PenMsg;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowBluetoothDevice;
import org.robolectric.shadows.ShadowDialog;

import tormelor.android.omniutilengine.hw_pen.NeoLabPenCtrl;
import tormelor.android.omniutilengine.hw_pen.PenGenPenCtrl;

/**
 * The main screen's settings menu, the pairing of the classic Bluetooth pen (BTConnect; the pen's
 * side is the SDK stand-in, whose listener the test speaks through) and the scan for the BLE pen
 * (BLEConnect; its SDK stand-in finds no pen).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.LEGACY)
public class SettingsTest {
	private Activity activity;
	/**
	 * showSettings records each settings callback here as a word and its boolean, in call order.
	 */
	private final List<String> events = new ArrayList<String>();

	@Before
	public void setUp() {
		activity = Robolectric.buildActivity(Activity.class).setup().get();
		Lib.init(activity);
	}

	@After
	public void tearDown() {
		// Cleared after every test so that a connected state set in one test does not change the
		// rows another test reads.
		NeoLabPenCtrl.isConnected = false;
	}

	/**
	 * Each call makes and shows a new dialog whose listener writes to events; a row tap closes the
	 * dialog, so every further tap needs another call first.
	 */
	private SettingDialog showSettings() {
		SettingDialog dialog = new SettingDialog(activity);
		dialog.setOnSettingItemSelectedListener(new SettingDialog.OnSettingItemSelectedListener() {
			@Override
			public void onEquilPenConnect(boolean isConnect) {
				events.add("equil " + isConnect);
			}

			@Override
			public void onNeolabPenConnect(boolean isConnect) {
				events.add("neolab " + isConnect);
			}

			@Override
			public void onPenGenPenConnect(boolean isConnect) {
				events.add("pengen " + isConnect);
			}

			@Override
			public void onTutorSettingSelected() {
				events.add("tutor");
			}
		});
		dialog.show();
		idle(0);
		return dialog;
	}

	/**
	 * Takes the row by its index among the list's child views, so the row must be laid out; a row
	 * that is not a TextView fails with ClassCastException.
	 */
	private static String rowText(Dialog dialog, int row) {
		ListView list = find(dialog.getWindow().getDecorView(), ListView.class);
		return ((TextView) list.getChildAt(row)).getText().toString();
	}

	@Test
	public void settingsRowsConnectPensAndSwitchTheTouchHelper() {
		SettingDialog dialog = showSettings();
		assertEquals("Turn the touch helper off", rowText(dialog, 3));
		// Tapping row 3 closes the dialog and saves false under TOUCH_HELPER; the read uses true
		// as its default, so only a saved false passes.
		tapItem(find(dialog.getWindow().getDecorView(), ListView.class), 3, 0.5f, 0.5f);
		assertFalse(dialog.isShowing());
		assertFalse(activity.getSharedPreferences("HOME_SETTING", Context.MODE_PRIVATE).getBoolean("TOUCH_HELPER", true));

		// With the flag set, row 1 offers disconnection and row 3 now offers to turn the helper on
		// again.
		NeoLabPenCtrl.isConnected = true;
		dialog = showSettings();
		assertEquals("Turn the touch helper on", rowText(dialog, 3));
		assertEquals("Disconnect the NeoLab pen", rowText(dialog, 1));
		ListView list = find(dialog.getWindow().getDecorView(), ListView.class);
		// The taps on rows 1, 2 and 4 give the three asserted events in order; the earlier tap on
		// row 3 added none.
		tapItem(list, 1, 0.5f, 0.5f);
		showSettings();
		// The dialog showSettings returns is not kept here, because the latest dialog is the one
		// it just showed.
		tapItem(find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), ListView.class), 2, 0.5f, 0.5f);
		showSettings();
		tapItem(find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), ListView.class), 4, 0.5f, 0.5f);
		assertEquals("[neolab false, pengen true, tutor]", events.toString());
	}

	@Test
	public void neoLabPenIsFoundConnectedAndRemembered() throws Exception {
		// The adapter's shadow reports one bonded device, which BTConnect lists as the first row
		// of the dialog it opens.
		BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
		BluetoothDevice paired = ShadowBluetoothDevice.newInstance("00:11:22:33:44:55");
		shadowOf(paired).setName("Paired pen");
		Set<BluetoothDevice> bonded = new HashSet<BluetoothDevice>();
		bonded.add(paired);
		shadowOf(adapter).setBondedDevices(bonded);

		new BTConnect(activity);
		idle(0);
		Dialog pairedDialog = ShadowDialog.getLatestDialog();
		assertEquals("Paired pen", rowText(pairedDialog, 0));

		// a search finds one more pen
		buttons(pairedDialog).get(0).performClick();
		idle(0);
		// The search opens two dialogs, and the list is the second-to-last one shown.
		Dialog searched = ShadowDialog.getShownDialogs().get(ShadowDialog.getShownDialogs().size() - 2);
		BluetoothDevice near = ShadowBluetoothDevice.newInstance("66:77:88:99:AA:BB");
		shadowOf(near).setName("Near pen");
		// The found device and then the end of discovery are delivered by hand to the receivers
		// BTConnect registered, in the order a discovery reports them.
		broadcast(new Intent(BluetoothDevice.ACTION_FOUND).putExtra(BluetoothDevice.EXTRA_DEVICE, near));
		broadcast(new Intent(BluetoothAdapter.ACTION_DISCOVERY_FINISHED));
		idle(0);
		assertEquals("Near pen", rowText(searched, 0));
		AlertDialog result = (AlertDialog) ShadowDialog.getLatestDialog();
		// The result dialog counts the devices found in the search.
		assertEquals("1 pen(s) found.", shadowOf(result).getMessage().toString());
		result.dismiss();

		// the found pen is picked; the pen answers: connected, then authorized
		tapItem(find(searched.getWindow().getDecorView(), ListView.class), 0, 0.5f, 0.5f);
		assertFalse(searched.isShowing());
		// The messages go straight to the listener PenCtrl holds and run on the test thread; idle
		// then runs whatever they post to the main looper.
		IPenMsgListener pen = penListener();
		pen.onReceiveMessage(new PenMsg(2, ""));
		pen.onReceiveMessage(new PenMsg(5, ""));
		idle(0);
		assertTrue(NeoLabPenCtrl.isConnected);
		assertEquals("The NeoLab pen is connected.", shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getMessage().toString());
		// The picked device's address is saved, so the next BTConnect can connect without a
		// search.
		assertEquals("66:77:88:99:AA:BB", activity.getSharedPreferences("NEO_PEN_SETTING", 0).getString("CONNECT_ADDRESS", null));

		// next time it connects to the remembered pen at once; a drop is reported
		int dialogs = ShadowDialog.getShownDialogs().size();
		new BTConnect(activity);
		idle(0);
		// Only one more dialog appears: a saved address skips both the paired list and the search.
		assertEquals(dialogs + 1, ShadowDialog.getShownDialogs().size()); // only "connecting"
		penListener().onReceiveMessage(new PenMsg(4, ""));
		idle(0);
		assertFalse(NeoLabPenCtrl.isConnected);
		assertEquals("The NeoLab pen is disconnected.", shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getMessage().toString());
	}

	@Test
	public void penGenPenScanListsOnlyItsPensAndGivesUpWhenNoneAnswers() {
		// The BLE system feature must be present before BLEConnect starts its scan.
		shadowOf(activity.getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true);
		new BLEConnect(activity);
		idle(0);
		// As with the classic search, the list is the second-to-last dialog shown.
		Dialog searched = ShadowDialog.getShownDialogs().get(ShadowDialog.getShownDialogs().size() - 2);
		BluetoothAdapter adapter = ((BluetoothManager) activity.getSystemService(Context.BLUETOOTH_SERVICE)).getAdapter();
		// The callback BLEConnect registered with the adapter is called directly to report
		// devices, with empty scan records.
		BluetoothAdapter.LeScanCallback scan = shadowOf(adapter).getLeScanCallbacks().iterator().next();
		BluetoothDevice speaker = ShadowBluetoothDevice.newInstance("01:02:03:04:05:06");
		shadowOf(speaker).setName("Speaker");
		BluetoothDevice pen = ShadowBluetoothDevice.newInstance("0A:0B:0C:0D:0E:0F");
		shadowOf(pen).setName("PGMODEM 611");
		scan.onLeScan(speaker, -40, new byte[0]);
		scan.onLeScan(pen, -50, new byte[0]);
		idle(0);
		ListView list = find(searched.getWindow().getDecorView(), ListView.class);
		// Of the two reported devices only the second one is listed.
		assertEquals(1, list.getAdapter().getCount());
		assertEquals("PGMODEM 611", rowText(searched, 0));

		tapItem(list, 0, 0.5f, 0.5f);
		// Picking the pen stops the scan, leaving no callback registered, and makes it
		// PenGenPenCtrl's current pen.
		assertTrue(shadowOf(adapter).getLeScanCallbacks().isEmpty());
		assertEquals("0A:0B:0C:0D:0E:0F", PenGenPenCtrl.mCurrentPen.mBtAddress);
		// no pen answers within 30 s: the attempt ends and a new pen may be registered
		idle(30000);
		assertFalse(PenGenPenCtrl.isConnected);
		AlertDialog failed = (AlertDialog) ShadowDialog.getLatestDialog();
		assertEquals("The pen could not be connected. Check that it is on and near.", shadowOf(failed).getMessage().toString());
		assertEquals("Register a new pen", failed.getButton(AlertDialog.BUTTON_NEGATIVE).getText().toString());
		// The failed attempt saves no registered pen address.
		assertEquals(null, activity.getSharedPreferences("PENGEN_PEN_SETTING", 0).getString("REGISTERED_PEN_ADDRESS", null));
	}

	/**
	 * Delivers a broadcast as the device does to a receiver registered by an activity: with the
	 * activity as its context (Robolectric would hand it the activity's base context).
	 */
	private void broadcast(Intent intent) {
		// Only receivers whose filter has the intent's action are called, each synchronously on
		// the test thread; callers idle afterwards to run what they post.
		for (ShadowApplication.Wrapper wrapper : shadowOf(activity.getApplication()).getRegisteredReceivers()) {
			if (wrapper.intentFilter.hasAction(intent.getAction()))
				wrapper.broadcastReceiver.onReceive(activity, intent);
		}
	}

	/**
	 * Reads the private listener field of the PenCtrl singleton; it throws NoSuchFieldException if
	 * the field is missing and returns null if no listener was set.
	 */
	private static IPenMsgListener penListener() throws Exception {
		Field listener = PenCtrl.class.getDeclaredField("listener");
		listener.setAccessible(true);
		return (IPenMsgListener) listener.get(PenCtrl.getInstance());
	}
}
