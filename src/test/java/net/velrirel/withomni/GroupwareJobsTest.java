/*
 * Runs the app's groupware flows end to end under Robolectric against a GroupwareServer that is
 * started on a free port before each test and stopped after it. Each test starts MainActivity with
 * an int "value" extra, and sometimes a "SelectedFile" extra. It fills the fields of the dialogs
 * that are shown, picking them by index, and clicks their picture-only buttons. It then uses await
 * to pump the main looper until work finished on other threads shows up as a finishing activity, a
 * new alert or new list rows. Results are checked in the UI, in the server's store and in the
 * app's shared preferences and fields.
 */
package net.velrirel.withomni;

import static com.tormelor.testutil.Ui.button;
import static com.tormelor.testutil.Ui.texts;
import static com.tormelor.testutil.Ui.views;
import static java.util.Arrays.asList;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Environment;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.tormelor.omni_tutor.GlobalVelrirel;

import groupware.GroupwareServer;
import groupware.GroupwareStore;

import java.io.File;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;
import java.util.function.BooleanSupplier;

import net.velrirel.withomni.MainListView.LoginSettingView;
import net.velrirel.withomni.MainListView.MainListView;
import net.velrirel.withomni.MainListView.PrivacyView;
import net.velrirel.withomni.MainListView.PwChengeView;
import net.velrirel.withomni.MainListView.SettingView;
import net.velrirel.withomni.omningdialog.ChangePwdDialog;
import net.velrirel.withomni.omningdialog.FileInfoDialog;
import net.velrirel.withomni.omningdialog.FileListDialog;
import net.velrirel.withomni.omningdialog.FileUploadDialog;
import net.velrirel.withomni.omningdialog.GroupListDialog;
import net.velrirel.withomni.omningdialog.LoginDialog;
import net.velrirel.withomni.omningdialog.MemberListDialog;
import net.velrirel.withomni.omningdialog.RegisterAgreeDialog;
import net.velrirel.withomni.omningdialog.RegisterDialog;
import net.velrirel.withomni.omningdialog.SettingDialog;
import net.velrirel.withomni.omningwidget.FileExplorer;
import net.velrirel.withomni.omningwidget.ListSingleLineItem;

import VelteNia.Crypto64;
import VelteNia.Folder.FolderRecord;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * The groupware jobs, each from where a user starts it, against the groupware server of stubs/ running
 * in-process on a free loopback port that the app reaches through its own setting (pref RestUrl).
 * Dialogs the launcher opens are driven the way OmniTutorActivity and BartwoLibCtrl drive them; the
 * chains for other apps go through MainActivity's "value" extra.
 */
@RunWith(RobolectricTestRunner.class)
public class GroupwareJobsTest {
	/**
	 * A new server is made for each test, so changes a test makes to the store or its members do
	 * not carry over to the next test.
	 */
	private GroupwareServer server;
	private GlobalVelrirel app;

	/**
	 * The RestUrl preference has to be committed before GetStorageSetting, or the app would keep
	 * its old server address; port 0 lets the server pick a free port, which baseUrl reports.
	 */
	@Before
	public void startServer() throws Exception {
		server = new GroupwareServer(0, Paths.get(GroupwareServer.DATA_FILE));
		app = (GlobalVelrirel) RuntimeEnvironment.getApplication();
		prefs().edit().putString("RestUrl", server.baseUrl()).commit();
		app.GetStorageSetting();
	}

	@After
	public void stopServer() {
		server.stop();
	}

	@Test
	public void job1_loginFillsTheFolderListAndLogsInAgainByItself() throws Exception {
		// Here value 100 opens the LoginDialog; EditText 0 takes the ID and EditText 1 the
		// password.
		MainActivity activity = start(100, null);
		LoginDialog login = shown(LoginDialog.class);
		views(login, EditText.class).get(0).setText("alice@acme.example");
		views(login, EditText.class).get(1).setText("alice01");
		// The second half of this test, which logs in with no click, depends on this first toggle
		// being on.
		views(login, ToggleButton.class).get(0).setChecked(true);
		imageButtons(login).get(0).performClick();
		// The login request finishes on another thread, so only pumping the looper shows the
		// activity finishing.
		await(activity::isFinishing);

		// Result code 1 is what a successful login returns in every test here.
		assertEquals(1, shadowOf(activity).getResultCode());
		assertEquals("Alice Kim", app.m_szFullName);
		List<String> folders = new ArrayList<String>();
		for (FolderRecord folder : app.m_ArrayFolder)
			folders.add(folder.m_szDisplayName);
		assertEquals(asList("Inbox", "Sent", "Physics 101", "Study Club"), folders);

		// the next start finds the saved ID and password and logs in without a click
		app.m_szFullName = null;
		// Clearing the name first and reloading the settings means the next check can only pass
		// through a new login made from the saved values.
		app.GetStorageSetting();
		MainActivity again = start(100, null);
		await(again::isFinishing);
		assertEquals(1, shadowOf(again).getResultCode());
		assertEquals("Alice Kim", app.m_szFullName);
	}

	@Test
	public void job1_refusedLoginsShowWhatWentWrong() throws Exception {
		MainActivity activity = start(100, null);
		LoginDialog login = shown(LoginDialog.class);
		List<EditText> fields = views(login, EditText.class);

		fields.get(1).setText("alice01");
		imageButtons(login).get(0).performClick();
		// An empty ID is refused without a request, so the alert is already up without await; the
		// other two refusals need the server's answer and therefore await.
		assertNotNull(alertSaying(app.getString(R.string.NEED_USERID_MESSAGE)));

		fields.get(0).setText("alice@acme.example");
		fields.get(1).setText("wrong1");
		imageButtons(login).get(0).performClick();
		await(() -> alertSaying("패스워드가 일치하지 않습니다.\n패스워드를 확인하십시오.") != null);

		fields.get(0).setText("nobody@acme.example");
		imageButtons(login).get(0).performClick();
		await(() -> alertSaying("사용자 ID를 확인하십시오.\n\n회원가입을 하지 않은 경우에는 회원가입을 먼저 해주십시오.") != null);
		// None of the three refusals finishes the activity.
		assertFalse(activity.isFinishing());
	}

	@Test
	public void job2_newMemberSignsUpVerifiesAndLogsIn() throws Exception {
		start(100, null);
		LoginDialog login = shown(LoginDialog.class);
		button(login, "회원가입").performClick();
		// The first picture button of the agreement dialog moves on to the RegisterDialog.
		imageButtons(shown(RegisterAgreeDialog.class)).get(0).performClick();
		RegisterDialog register = shown(RegisterDialog.class);
		List<EditText> fields = views(register, EditText.class);
		fields.get(0).setText("Dan Cho");
		fields.get(1).setText("dan@acme.example");
		fields.get(2).setText("dan0404");
		fields.get(3).setText("dan0404");
		imageButtons(register).get(0).performClick();
		// The login dialog stays open under the registration, so the same LoginDialog is used
		// again below.
		await(() -> alertSaying(app.getString(R.string.REGISTER_MEMBER_CONFIRM)) != null);

		// the login answer asks for the verification mail, which is sent again
		views(login, EditText.class).get(0).setText("dan@acme.example");
		views(login, EditText.class).get(1).setText("dan0404");
		imageButtons(login).get(0).performClick();
		await(() -> alertSaying("회원가입후 메일인증이 되지 않았습니다.\n메일인증을 먼저 해주십시오.") != null);
		// Confirming this alert asks the server to send the verification mail again.
		confirm("회원가입후 메일인증이 되지 않았습니다.\n메일인증을 먼저 해주십시오.");
		await(() -> alertSaying(app.getString(R.string.REGISTER_MEMBER_RETRY_CONFIRM)) != null);

		// Two mails are expected: the one from sign-up and the resent one. The last line of the
		// resent mail is a link, and opening it directly must return 200 for the later login to
		// succeed.
		List<String> mails = server.store.outbox();
		assertEquals(2, mails.size());
		String[] lines = mails.get(1).split("\n");
		HttpURLConnection link = (HttpURLConnection) new URL(lines[lines.length - 1]).openConnection();
		assertEquals(200, link.getResponseCode());

		// after a restart the saved ID stands in the login dialog
		app.GetStorageSetting();
		MainActivity again = start(100, null);
		LoginDialog second = shown(LoginDialog.class);
		assertEquals("dan@acme.example", views(second, EditText.class).get(0).getText().toString());
		views(second, EditText.class).get(1).setText("dan0404");
		imageButtons(second).get(0).performClick();
		await(again::isFinishing);
		assertEquals("Dan Cho", app.m_szFullName);
	}

	@Test
	public void job3_accountSettingsKeepTheChangedPassword() throws Exception {
		login("bob@acme.example", "bob0202");
		// value 0 is used only to get an activity to host the SettingDialog.
		SettingDialog settings = new SettingDialog(start(0, null));
		settings.show();
		// The third toggle; the IDCheck and AutoLogin assertions below depend on it.
		views(settings, ToggleButton.class).get(2).setChecked(true);
		button(settings, "Change P/W").performClick();
		ChangePwdDialog change = shown(ChangePwdDialog.class);
		List<EditText> fields = views(change, EditText.class);
		fields.get(0).setText("bob0202");
		fields.get(1).setText("bob9");
		fields.get(2).setText("bob9");
		imageButtons(change).get(0).performClick();
		assertNotNull(alertSaying(app.getString(R.string.NEED_PASSWORD_MESSAGE)));
		confirm(app.getString(R.string.NEED_PASSWORD_MESSAGE));
		// The store still holding the old password shows that the short "bob9" was refused and
		// never applied.
		assertEquals("bob0202", server.store.member("bob@acme.example").szPassword);
		fields.get(1).setText("bob9999");
		fields.get(2).setText("bob9999");
		imageButtons(change).get(0).performClick();
		await(() -> alertSaying(app.getString(R.string.MSG_PASSWORD_CHANGED)) != null);
		// Closing the settings with its first picture button is what writes the preferences
		// asserted next.
		imageButtons(settings).get(0).performClick();

		assertTrue(prefs().getBoolean("IDCheck", false) && prefs().getBoolean("AutoLogin", false));
		// The Password preference is kept encoded with Crypto64; decoding it must give the changed
		// password.
		assertEquals("bob9999", new Crypto64().DecodeCryptoBase64(prefs().getString("Password", "")));
		app.GetStorageSetting();
		MainActivity again = start(100, null);
		await(again::isFinishing);
		assertEquals(1, shadowOf(again).getResultCode());
	}

	@Test
	public void job4_groupsMembersAndAMembersFilesPageByPage() throws Exception {
		// Two records per page: Bob's three files come as two rows plus a "more" row, and tapping
		// "more" appends the third row and drops the "more" row. GetStorageSetting makes the app
		// read the new size.
		prefs().edit().putInt("ReceiveRecords", 2).commit();
		app.GetStorageSetting();
		login("alice@acme.example", "alice01");
		start(200, null);
		GroupListDialog groups = shown(GroupListDialog.class);
		// Lists fill after an answer from the server, so the row count is awaited before the
		// contents are compared.
		await(() -> rows(groups).size() == 2);
		assertEquals(asList("Physics 101", "Study Club"), rows(groups));
		tap(groups, "Physics 101", false);
		MemberListDialog members = shown(MemberListDialog.class);
		await(() -> rows(members).size() == 3);
		assertEquals(asList("Alice Kim", "Bob Lee", "Carol Park"), rows(members));

		tap(members, "Bob Lee", false);
		FileListDialog files = shown(FileListDialog.class);
		String more = app.getString(R.string.MSG_MORE_MESSAGE);
		await(() -> rows(files).contains(more));
		assertEquals(asList("optics", "energy", more), rows(files));
		tap(files, more, false);
		await(() -> rows(files).contains("motion"));
		assertEquals(asList("optics", "energy", "motion"), rows(files));
	}

	@Test
	public void job5_fileInfoDownloadsIntoAChosenFolderAndDelete() throws Exception {
		// mkdirs returning true also shows that the folder did not exist before the test.
		File folder = new File(Environment.getExternalStorageDirectory(), "lessons");
		assertTrue(folder.mkdirs());
		login("alice@acme.example", "alice01");
		start(200, null);
		GroupListDialog groups = shown(GroupListDialog.class);
		await(() -> rows(groups).size() == 2);
		tap(groups, "Physics 101", false);
		MemberListDialog members = shown(MemberListDialog.class);
		await(() -> rows(members).size() == 3);

		FileListDialog files = openFiles(members, "Bob Lee");
		// true taps the info icon instead of the text, which opens a FileInfoDialog instead of
		// selecting the row.
		tap(files, "energy", true);
		FileInfoDialog info = shown(FileInfoDialog.class);
		await(() -> texts(info).contains("energy.txt"));
		assertTrue(texts(info).containsAll(asList("Bob Lee", "Physics 101")));
		button(info, "OK").performClick();

		// one file, under the name typed in the explorer, into the folder picked there
		tap(files, "energy", false);
		button(files, "Download").performClick();
		FileExplorer explorer = shown(FileExplorer.class);
		// The name is typed without an extension, and the saved file gets ".txt", which gives
		// energy-1.txt.
		views(explorer, EditText.class).get(0).setText("energy-1");
		tap(explorer, "lessons", false);
		button(explorer, "OK").performClick();
		await(() -> !files.isShowing());
		// Compares the written file byte for byte with the first attachment of store mail 1003,
		// and expects the toast to name the file.
		assertArrayEquals(server.store.mail("1003").attachments.get(0).data, Files.readAllBytes(new File(folder, "energy-1.txt").toPath()));
		assertTrue(ShadowToast.getTextOfLatestToast().contains("energy-1.txt"));

		// several files; the explorer opens on the folder used last
		FileListDialog again = openFiles(members, "Bob Lee");
		tap(again, "optics", false);
		tap(again, "motion", false);
		button(again, "Download").performClick();
		// OK is pressed without picking a folder, so the files land in "lessons" only if the
		// explorer reopens there.
		button(shown(FileExplorer.class), "OK").performClick();
		await(() -> !again.isShowing());
		assertArrayEquals(server.store.mail("1004").attachments.get(0).data, Files.readAllBytes(new File(folder, "optics.txt").toPath()));
		assertArrayEquals(server.store.mail("1001").attachments.get(0).data, Files.readAllBytes(new File(folder, "motion.txt").toPath()));

		FileListDialog last = openFiles(members, "Bob Lee");
		tap(last, "motion", false);
		button(last, "Delete").performClick();
		// Deleting asks for confirmation first; afterwards the row disappears and mail 1001 is
		// gone from the store.
		confirm("선택한 파일(들)을 삭제하시겠습니까?");
		await(() -> !rows(last).contains("motion"));
		assertEquals(asList("optics", "energy"), rows(last));
		assertNull(server.store.mail("1001"));

		// a folder saved directly below the filesystem root: the explorer lists "/" with that folder picked and no ".." row
		app.getSharedPreferences("HOME_SETTING", 0).edit().putString("DEFAULT_FILE_PATH", "/tmp").commit();
		// The preference is written just before Download is pressed, so the explorer reads it when
		// it opens.
		tap(last, "optics", false);
		button(last, "Download").performClick();
		FileExplorer root = shown(FileExplorer.class);
		assertFalse(rows(root).contains(".."));
		assertEquals("/tmp", root.getSelectedFilePath());
		button(root, "Cancel").performClick();
	}

	@Test
	public void job6_uploadToAMemberAndMailIt() throws Exception {
		File upload = new File(Environment.getExternalStorageDirectory(), "Q&A-week2.lec"); // & is escaped in the request XML
		// 300000 bytes from a seeded Random give the same content on every run; the stored
		// attachment is compared with them byte for byte at the end.
		byte[] data = new byte[300000];
		new Random(6).nextBytes(data);
		Files.write(upload.toPath(), data);
		server.store.member("alice@acme.example").szName = "Alice & Kim"; // & in the sender's and the recipient's display names too
		server.store.member("carol@acme.example").szName = "Carol & Park";
		login("alice@acme.example", "alice01");
		// value 300 together with SelectedFile starts the upload flow for that file.
		start(300, upload.getPath());
		GroupListDialog groups = shown(GroupListDialog.class);
		await(() -> rows(groups).size() == 2);
		tap(groups, "Physics 101", false);
		MemberListDialog members = shown(MemberListDialog.class);
		await(() -> rows(members).size() == 3);
		tap(members, "Carol & Park", false);
		button(members, "Upload").performClick();

		FileUploadDialog form = shown(FileUploadDialog.class);
		List<EditText> fields = views(form, EditText.class);
		// The subject field is filled in with the file name minus its extension.
		assertEquals("Q&A-week2", fields.get(0).getText().toString());
		fields.get(1).setText("see you on Monday");
		button(form, "Upload").performClick();
		await(() -> !form.isShowing());

		// Reads the store's mails for carol under group G1; the & in the names, subject and file
		// name must come back unchanged.
		List<GroupwareStore.Mail> mails = server.store.mails("G1", "carol@acme.example", 0);
		assertEquals("Alice & Kim", mails.get(0).szFromName);
		assertEquals(asList("carol@acme.example"), mails.get(0).to);
		assertEquals("Q&A-week2", mails.get(0).szSubject);
		assertEquals("see you on Monday", mails.get(0).szBody);
		assertEquals("Q&A-week2.lec", mails.get(0).attachments.get(0).szName);
		assertArrayEquals(data, mails.get(0).attachments.get(0).data);
	}

	@Test
	public void job7_screensBehindLoginViewerAndMainListView() throws Exception {
		// value 1 makes MainActivity start another activity, which launch then builds and runs,
		// since Robolectric only records started intents.
		Activity viewer = launch(shadowOf(start(1, null)).getNextStartedActivity());
		LoginDialog login = shown(LoginDialog.class);
		views(login, EditText.class).get(0).setText("alice@acme.example");
		views(login, EditText.class).get(1).setText("alice01");
		imageButtons(login).get(0).performClick();
		await(() -> !login.isShowing());
		button(viewer.getWindow().getDecorView(), "Upload").performClick();
		Activity menu = launch(shadowOf(viewer).getNextStartedActivity());
		assertEquals(MainListView.class.getName(), menu.getComponentName().getClassName());

		// Menu rows used here: 0 PrivacyView, 1 LoginSettingView, 2 PwChengeView, 3 SettingView.
		Activity privacy = open(menu, 0, PrivacyView.class);
		await(() -> texts(privacy.getWindow().getDecorView()).contains("Alice Kim"));
		assertTrue(texts(privacy.getWindow().getDecorView()).containsAll(asList("Acme School Physics Teacher", "010-1111-2222")));

		// a card without a company shows the rest of that line, with no "null" for the company
		server.store.member("alice@acme.example").card.remove("CompanyName");
		Activity bare = open(menu, 0, PrivacyView.class);
		await(() -> texts(bare.getWindow().getDecorView()).contains("Alice Kim"));
		String card = texts(bare.getWindow().getDecorView()).toString();
		assertTrue(card, card.contains("Physics Teacher") && !card.contains("null"));

		// push on: the stand-in's registration answer is stored by the server and by the app
		Activity setting = open(menu, 3, SettingView.class);
		checkBox(setting, "Push Notification 사용 여부").setChecked(true);
		// The button with this text closes the screen, and closing is what saves the push setting
		// and sends the registration.
		button(setting.getWindow().getDecorView(), "여기는 BACK 버튼 자리입니다.").performClick();
		await(setting::isFinishing);
		assertTrue(app.m_bPushCheck);
		assertNotNull(server.store.member("alice@acme.example").szPushToken);
		assertEquals(server.store.member("alice@acme.example").szPushToken, prefs().getString("PushToken", null));

		// unticking push unticks the sound as well
		Activity muted = open(menu, 3, SettingView.class);
		checkBox(muted, "효과음 사용 여부").setChecked(true);
		// Push starts out on, from the setting saved above; performClick turns it off, which also
		// turns off the sound box that was just ticked.
		checkBox(muted, "Push Notification 사용 여부").performClick();
		assertFalse(checkBox(muted, "Push Notification 사용 여부").isChecked() || checkBox(muted, "효과음 사용 여부").isChecked());

		Activity password = open(menu, 2, PwChengeView.class);
		List<EditText> fields = views(password.getWindow().getDecorView(), EditText.class);
		fields.get(0).setText("alice01");
		fields.get(1).setText("alice77");
		fields.get(2).setText("alice77");
		button(password.getWindow().getDecorView(), "여기는 BACK 버튼 자리입니다.").performClick();
		// The password change finishes on another thread, so its alert has to be awaited.
		await(() -> alertSaying("패스워드가 변경되었습니다.") != null);
		confirm("패스워드가 변경되었습니다.");
		await(password::isFinishing);

		// the account shown, with both boxes checked now, is stored as it is
		Activity shown = open(menu, 1, LoginSettingView.class);
		// The ID field is left as it is shown, so only the password is typed.
		views(shown.getWindow().getDecorView(), EditText.class).get(1).setText("alice77");
		views(shown.getWindow().getDecorView(), CheckBox.class).get(0).setChecked(true);
		views(shown.getWindow().getDecorView(), CheckBox.class).get(1).setChecked(true);
		button(shown.getWindow().getDecorView(), "여기는 BACK 버튼 자리입니다.").performClick();
		assertEquals("alice@acme.example", prefs().getString("Nick", null));
		assertEquals("alice77", new Crypto64().DecodeCryptoBase64(prefs().getString("Password", "")));

		// another account to use: its ID and password are saved the way the next start reads them
		Activity account = open(menu, 1, LoginSettingView.class);
		views(account.getWindow().getDecorView(), EditText.class).get(0).setText("carol@acme.example");
		views(account.getWindow().getDecorView(), EditText.class).get(1).setText("carol03");
		views(account.getWindow().getDecorView(), CheckBox.class).get(0).setChecked(true);
		views(account.getWindow().getDecorView(), CheckBox.class).get(1).setChecked(true);
		button(account.getWindow().getDecorView(), "여기는 BACK 버튼 자리입니다.").performClick();
		// Clearing both fields before GetStorageSetting shows that the values asserted next were
		// read back from the preferences.
		app.m_szNickName = null;
		app.m_szPassword = null;
		app.GetStorageSetting();
		assertEquals("carol@acme.example", app.m_szNickName);
		assertEquals("carol03", app.m_szPassword);

		// withdrawal: two confirmations, then that member can no longer log in
		Activity withdraw = open(menu, 1, LoginSettingView.class);
		button(withdraw.getWindow().getDecorView(), "이 버튼의 정체를 모르겠습니다.").performClick();
		confirm(app.getString(R.string.REGISTER_PROHIBIT_MEMBER));
		confirm(app.getString(R.string.REGISTER_PROHIBIT_MEMBER_WARNING));
		await(() -> alertSaying(app.getString(R.string.REGISTER_PROHIBIT_CONFIRM)) != null);
		confirm(app.getString(R.string.REGISTER_PROHIBIT_CONFIRM));
		await(withdraw::isFinishing);
		// The login helper also returns on a refusal alert, so the assertion that follows can
		// check the refusal message.
		login("carol@acme.example", "carol03");
		assertNotNull(alertSaying("사용자 ID를 확인하십시오.\n\n회원가입을 하지 않은 경우에는 회원가입을 먼저 해주십시오."));
		// Alice is unaffected by Carol's withdrawal and logs in with the password changed earlier.
		assertEquals(1, shadowOf(login("alice@acme.example", "alice77")).getResultCode());
	}

	// --- how a user reaches the dialogs and views ---

	private SharedPreferences prefs() {
		// The app's preferences are the file named by the app_name resource, opened in mode 0
		// (private).
		return app.getSharedPreferences(app.getString(R.string.app_name), 0);
	}

	private MainActivity start(int value, String selectedFile) {
		Intent intent = new Intent(app, MainActivity.class).putExtra("value", value).putExtra("SelectedFile", selectedFile);
		// setup runs create, start and resume, so dialogs the activity shows on start are already
		// listed when this returns.
		return Robolectric.buildActivity(MainActivity.class, intent).setup().get();
	}

	private static Activity launch(Intent intent) throws Exception {
		@SuppressWarnings("unchecked")
		Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
		return Robolectric.buildActivity(type, intent).setup().get();
	}

	private MainActivity login(String id, String password) throws Exception {
		// the user closes an alert of an earlier login before this one
		for (Dialog dialog : ShadowDialog.getShownDialogs())
			if (dialog instanceof AlertDialog && dialog.isShowing())
				dialog.dismiss();
		MainActivity activity = start(100, null);
		LoginDialog login = shown(LoginDialog.class);
		views(login, EditText.class).get(0).setText(id);
		views(login, EditText.class).get(1).setText(password);
		imageButtons(login).get(0).performClick();
		// Waits for either outcome, a finished activity or any alert, and leaves it to the caller
		// to check which one happened.
		await(() -> activity.isFinishing() || alertSaying(null) != null);
		return activity;
	}

	private static Activity open(Activity menu, int row, Class<? extends Activity> expected) throws Exception {
		ListView list = views(menu.getWindow().getDecorView(), ListView.class).get(0);
		// The row view comes fresh from the adapter, and the row index is also passed as the item
		// id.
		list.performItemClick(list.getAdapter().getView(row, null, list), row, row);
		Activity screen = launch(shadowOf(menu).getNextStartedActivity());
		assertEquals(expected, screen.getClass());
		return screen;
	}

	private FileListDialog openFiles(MemberListDialog members, String member) throws Exception {
		// The shown-dialog list keeps earlier FileListDialogs, so the wait is for a rise in their
		// number and not just for any match.
		int before = count(FileListDialog.class);
		tap(members, member, false);
		await(() -> count(FileListDialog.class) > before);
		FileListDialog files = shown(FileListDialog.class);
		// Three rows is Bob's file count at the default page size.
		await(() -> rows(files).size() == 3);
		return files;
	}

	// taps a list row; info taps the row's info icon, otherwise its text (a file row keeps the part touched last)
	private static void tap(Dialog dialog, String text, boolean info) {
		// Sends a bare down event at (0, 0) to the last ImageView or TextView of the matching row,
		// with no up, so the row records which part was touched, then clicks the row through the
		// list. Rows are matched by the exact item text.
		ListView list = views(dialog, ListView.class).get(0);
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			ListSingleLineItem item = (ListSingleLineItem) list.getAdapter().getItem(i);
			if (!item.getItemText().equals(text))
				continue;
			List<? extends View> parts = info ? views(item, ImageView.class) : views(item, TextView.class);
			MotionEvent down = MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0);
			parts.get(parts.size() - 1).dispatchTouchEvent(down);
			list.performItemClick(item, i, i);
			return;
		}
		fail("no row " + text);
	}

	private static List<String> rows(Dialog dialog) {
		ListView list = views(dialog, ListView.class).get(0);
		List<String> rows = new ArrayList<String>();
		// A list whose adapter is still null gives no rows, so callers await a count.
		for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++)
			rows.add(((ListSingleLineItem) list.getAdapter().getItem(i)).getItemText());
		return rows;
	}

	private static void await(BooleanSupplier done) throws InterruptedException {
		// Wall-clock limit of 20 s; each round runs the due looper tasks, checks, then sleeps 10
		// ms so other threads can finish their work.
		long end = System.currentTimeMillis() + 20000;
		while (true) {
			shadowOf(Looper.getMainLooper()).idle();
			if (done.getAsBoolean())
				return;
			if (System.currentTimeMillis() > end)
				fail("timed out");
			Thread.sleep(10);
		}
	}

	private static <T extends Dialog> T shown(Class<T> type) {
		// getShownDialogs keeps dialogs in the order they were shown, and the last match is kept,
		// so the newest instance is returned even when it has since been dismissed.
		T found = null;
		for (Dialog dialog : ShadowDialog.getShownDialogs())
			if (type.isInstance(dialog))
				found = type.cast(dialog);
		assertNotNull(type.getSimpleName() + " not shown", found);
		return found;
	}

	private static int count(Class<? extends Dialog> type) {
		int n = 0;
		for (Dialog dialog : ShadowDialog.getShownDialogs())
			n += type.isInstance(dialog) ? 1 : 0;
		return n;
	}

	// the positive button of the alert with this message; its listener runs from the main looper
	private static void confirm(String message) {
		alertSaying(message).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// Idling runs whatever the button's listener posted to the main looper.
		shadowOf(Looper.getMainLooper()).idle();
	}

	// a showing alert with this message; with null, any showing alert
	private static AlertDialog alertSaying(String message) {
		for (Dialog dialog : ShadowDialog.getShownDialogs()) {
			// The message is read from the android.R.id.message view, and only showing
			// AlertDialogs are checked; the first match in show order is returned.
			TextView text = dialog.isShowing() && dialog instanceof AlertDialog ? dialog.findViewById(android.R.id.message) : null;
			if (text != null && (message == null || message.equals(text.getText().toString())))
				return (AlertDialog) dialog;
		}
		return null;
	}

	private static CheckBox checkBox(Activity activity, String text) {
		// Only visible check boxes whose text is an exact match are considered; an AssertionError
		// is thrown when none matches.
		for (CheckBox box : views(activity.getWindow().getDecorView(), CheckBox.class))
			if (box.getText().toString().equals(text))
				return box;
		throw new AssertionError("no check box " + text);
	}

	// buttons that show a picture instead of a text (OK, Cancel), in the order they were added
	private static List<Button> imageButtons(Dialog dialog) {
		// Empty text alone would also match ToggleButtons and other CompoundButtons, so those are
		// left out; the order is that of the depth-first search in views.
		List<Button> found = new ArrayList<Button>();
		for (Button button : views(dialog, Button.class))
			if (button.getText().length() == 0 && !(button instanceof CompoundButton))
				found.add(button);
		return found;
	}
}
