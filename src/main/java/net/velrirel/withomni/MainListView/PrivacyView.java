/*
 * Shows a contact's details fetched from a REST service. onCreate installs an empty vertical root,
 * and when the intent carries an "ID" extra, RestRequset configures a RestContact with the URL and
 * credentials held in the application object and asks it for that record. RestContact reports
 * progress through the mAfterDown handler, which shows or hides a waiting dialog. When a record
 * arrives, the handler calls displayContact, which builds a header and a list of labelled rows and
 * only then adds them to root. Without an ID nothing is requested and the screen stays empty.
 */
package net.velrirel.withomni.MainListView;

import VelteNia.Contact.AddressComponent;
import VelteNia.Contact.RestContact;
import VelteNia.Contact.UnitComponent;
import VelteNia.Contact.vCardRecord;
import VelteNia.StringUtils;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.tormelor.omni_tutor.GlobalVelrirel;

import java.util.ArrayList;

import net.velrirel.withomni.R;
import net.velrirel.withomni.lib.CodeElementType;
import net.velrirel.withomni.lib.CodeRecord;
import net.velrirel.withomni.lib.XmlCodeRecord;
import net.velrirel.withomni.omningutil.Lib;
import net.velrirel.withomni.omningwidget.WaitingDialog;

public class PrivacyView extends Activity {

	private Context context;
	/**
	 * Holds the last record delivered to the handler; it is set just before displayContact reads
	 * it.
	 */
	private vCardRecord contactRecord;
	LinearLayout root;
	private WaitingDialog  waitingDialog;
	/**
	 * Never assigned in this class, so it stays null and RestRequset takes the device type from
	 * the string resource rather than from the application object.
	 */
	private String		m_szCollectionId = null;
	private RestContact restConnect;
	
	/**
	 * Per-category row counts filled by displayContact: index 1 counts phones, 2 e-mails, 3
	 * addresses, 5 the homepage and 6 the memo, while indices 0 and 4 stay zero.
	 */
	private int[] sections = new int[7];
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		context = this;
		
		root = new LinearLayout(context);
		root.setOrientation(LinearLayout.VERTICAL);
		setContentView(root);
		
		waitingDialog = new WaitingDialog(context);
		
		String userID = getIntent().getStringExtra("ID");
		
		// MainListView's first row puts this extra from the stored nickname.
		if (userID != null) {
			RestRequset(userID);
		}
		
	}
	// 0: done, 1: started, 2: record received, negative: error
	Handler mAfterDown = new Handler() {
		// The handler is built with no looper argument as a field initializer, so it is bound to
		// the thread that creates the activity and these branches run there, where touching views
		// and the dialog is allowed.
		@Override
		public void handleMessage(Message msg) {

			if (msg.what == 0) {
				// Dismisses only when the dialog is showing, so a done or error code is ignored if
				// no start code ever showed it.
				if (waitingDialog.isShowing())
					waitingDialog.dismiss();
			} else if (msg.what == 1) {
				waitingDialog.show();
			} else if (msg.what == 2) {
				// The payload is cast to vCardRecord; displayContact builds nothing for a null
				// record.
				contactRecord =  (vCardRecord) msg.obj;
				displayContact(contactRecord);
				
			} else if (msg.what < 0) {
				if (waitingDialog.isShowing())
					waitingDialog.dismiss();	
			}
		}
	};
	public void RestRequset(String szServerId) {
		
		// A new RestContact is made for each request, and it posts its status codes back to
		// mAfterDown.
		restConnect = new RestContact(mAfterDown);

		GlobalVelrirel appState = ((GlobalVelrirel) getApplicationContext());
		
		// Empty strings fill the second and fifth connection arguments. The last argument is the
		// device type, taken from the string resource whenever m_szCollectionId is null or empty.
		restConnect.SetConnectPoint(appState.m_szRestUrl, "", appState.m_szNickName, appState.m_szPassword, "", StringUtils.isNullOrEmpty(m_szCollectionId) ? getString(R.string.CONFERENCE_DEVICETYPE) : appState.m_szDeviceType);

		// The record is not returned here; it comes back as a message with code 2 on mAfterDown.
		restConnect.FetchRecord(szServerId);
	}
	/**
	 * Builds the whole screen in one pass: a header with an icon, the name and a company line,
	 * then one list row per phone, e-mail, address, homepage and memo, in that order. Nothing is
	 * added to root until all parts exist.
	 */
	private void displayContact(vCardRecord record) {
		if (record != null) {
			// Concatenates organization, team, role and title, putting a space before each suffix
			// that is present. For example, a null organization, team "T", null role and title "M"
			// gives " T M", with a leading space.
			String szCompany = record.m_szOrganization != null ? record.m_szOrganization : "";
			if (record.m_szTeam != null)
				szCompany += String.format(" %s", record.m_szTeam);
			if (record.m_szRole != null)
				szCompany += String.format(" %s", record.m_szRole);
			if (record.m_szTitle != null)
				szCompany += String.format(" %s", record.m_szTitle);
			
			Button btn = new Button(context);
			btn.setText("여기는 BACK 버튼 자리입니다.");
			LinearLayout.LayoutParams btnParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, Lib.intRatio(context, false, 100));
			btn.setLayoutParams(btnParams);
			
			LinearLayout profileView = new LinearLayout(context);
			profileView.setOrientation(LinearLayout.HORIZONTAL);
			
			ImageView profileImage = new ImageView(context);
			profileImage.setBackgroundResource(R.drawable.icon_user);
			
			LinearLayout.LayoutParams profileImageParams =new LinearLayout.LayoutParams(Lib.intRatio(context, true, 100),Lib.intRatio(context, false, 100));
			profileImageParams.setMargins(Lib.intRatio(context, true, 10), 0, 0, 0);
			profileImage.setLayoutParams(profileImageParams);
			
			LinearLayout profileViewText = new LinearLayout(context);
			profileViewText.setOrientation(LinearLayout.VERTICAL);
			
			TextView nameText = new TextView(context);
			nameText.setText(record.m_szFullName);
			nameText.setTextSize(TypedValue.COMPLEX_UNIT_PX, Lib.floatRatio(context, false, 30));
			LinearLayout.LayoutParams nameTextParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,LinearLayout.LayoutParams.WRAP_CONTENT);
			nameTextParams.setMargins(Lib.intRatio(context, true, 10), 0, 0, 0);
			nameText.setLayoutParams(nameTextParams);
			// Alpha 50 of 255 gives a faint red tint behind the name; the company line and the row
			// values use green and blue in the same way.
			nameText.setBackgroundColor(Color.argb(50, 255, 0, 0));
			
			profileViewText.addView(nameText);
			
			TextView companyText = new TextView(context);
			companyText.setText(szCompany);
			companyText.setTextSize(TypedValue.COMPLEX_UNIT_PX, Lib.floatRatio(context, false, 30));
			LinearLayout.LayoutParams companyTextParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,LinearLayout.LayoutParams.WRAP_CONTENT);
			companyTextParams.setMargins(Lib.intRatio(context, true, 10), 0, 0, 0);
			companyText.setLayoutParams(companyTextParams);
			companyText.setBackgroundColor(Color.argb(50, 0, 255, 0));
			
			profileViewText.addView(companyText);
			
			ArrayList<PrivacyListText> targetView =new ArrayList<PrivacyListText>();
			
			// One XmlCodeRecord is reused. Each category calls GetRecords with its own element
			// type before looking up labels, so its lookups use the codes just loaded.
			XmlCodeRecord codes = new XmlCodeRecord();
			
			CodeRecord code;
			UnitComponent unitDetail;
			CodeElementType elementType = CodeElementType.PHONE;
			String	szDescription;
		
			
			// GetRecords runs only when the category has entries, and any unknown code falls back
			// to the TITLE_ETC string as its label.
			if (record.m_ArrayTelephoneNumber.size() > 0) {
				codes.GetRecords(this, elementType);
				for (int iLoop = 0; iLoop < record.m_ArrayTelephoneNumber.size(); iLoop++) {
					unitDetail = record.m_ArrayTelephoneNumber.get(iLoop);
					// Only the low 12 bits of nUnit select the code, so for example 0x2005 and
					// 0x0005 both look up code 5.
					code = codes.GetCodeRecord(unitDetail.nUnit & 0x0fff);
					if (code != null) {
						szDescription = code.szDescription;
					} else {
						szDescription = getString(R.string.TITLE_ETC);
					}
					
					targetView.add( new PrivacyListText(context, szDescription, unitDetail.szComponent));
					sections[1]++;
				}
			}
			
			if (record.m_ArrayEmailAddr.size() > 0) {
				codes.GetRecords(this, CodeElementType.EMAIL);
				for (int iLoop = 0; iLoop < record.m_ArrayEmailAddr.size(); iLoop++) {
					unitDetail = record.m_ArrayEmailAddr.get(iLoop);
					code = codes.GetCodeRecord(unitDetail.nUnit & 0x0fff);
					if (code != null) {
						szDescription = code.szDescription;
					} else {
						szDescription = getString(R.string.TITLE_ETC);
					}

					targetView.add(new PrivacyListText(context, szDescription, unitDetail.szComponent));
					sections[2]++;
				}
			}
			
			if (record.m_ArrayAddress.size() > 0) {
				codes.GetRecords(this, CodeElementType.ADDRESS);
				AddressComponent addressComponent;
				for (int iLoop = 0; iLoop < record.m_ArrayAddress.size(); iLoop++) {
					addressComponent = record.m_ArrayAddress.get(iLoop);
				
					// Joins locality, region, street and extended address with single spaces,
					// treating a null locality as empty and skipping other null parts.
					String szBuilder = addressComponent.m_szLocality != null ? addressComponent.m_szLocality : "";
					// For example, a null locality with region "A" and street "B" yields " A B",
					// keeping the leading space.
					if (addressComponent.m_szRegion != null)
						szBuilder += (" " + addressComponent.m_szRegion);
					if (addressComponent.m_szStreet != null)
						szBuilder += (" " + addressComponent.m_szStreet);
					if (addressComponent.m_szExtendAddress != null)
						szBuilder += (" " + addressComponent.m_szExtendAddress);

					// Unlike phones and e-mails, the address type is used as the code key without
					// masking.
					code = codes.GetCodeRecord(addressComponent.m_nAddressType);
					if (code != null) {
						szDescription = code.szDescription;
					} else {
						szDescription = getString(R.string.TITLE_ETC);
					}

					targetView.add(new PrivacyListText(context, szDescription, szBuilder));
					sections[3]++;
				}
			}
											
			// Homepage and memo each add at most one row, labelled from string resources instead
			// of from the code table.
			if (record.m_szURL != null) {
				targetView.add(new PrivacyListText(context, getString(R.string.homepage_title) , record.m_szURL));
				sections[5]++;
			}
		
			if (record.m_szNote != null) {
				targetView.add(new PrivacyListText(context, getString(R.string.memo_title), record.m_szNote));
				sections[6]++;
			}
			
			ListView mainListView = new ListView(context);
			mainListView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
			LinearLayout.LayoutParams mainListViewParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
			mainListViewParams.setMargins(0, Lib.intRatio(context, false, 20), 0, 0);
			mainListView.setLayoutParams(mainListViewParams);
			// Rows appear in the order they were added: phones, e-mails, addresses, homepage,
			// memo.
			CustomAdapter adapter = new CustomAdapter(targetView);
			mainListView.setAdapter(adapter);
			
			
			profileView.addView(profileImage);
			profileView.addView(profileViewText);
			
			root.addView(btn);
			root.addView(profileView);
			root.addView(mainListView);
			
		}
	}
	
	/**
	 * Same pattern as MainListView's adapter: it returns the prebuilt PrivacyListText for each
	 * position and ignores convertView.
	 */
	public class CustomAdapter extends BaseAdapter {

		private ArrayList<PrivacyListText> targetList = null;
		
		public CustomAdapter(ArrayList<PrivacyListText> list) {
			this.targetList = list;
		}
		
		@Override
		public int getCount() {
			return targetList.size();
		}

		@Override
		public Object getItem(int position) {
			return targetList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			return targetList.get(position);
		}
		
	}
	
	/**
	 * Two-line row with the label in larger text above the value in smaller text on a blue tint.
	 * The email parameter carries any value, including phone numbers, addresses, URLs and notes.
	 */
	public class PrivacyListText extends LinearLayout {

		public PrivacyListText(Context context, String title , String email) {
			
			super(context);
			setOrientation(LinearLayout.VERTICAL);
			
			
			TextView titleText = new TextView(context);
			titleText.setText(title);
			titleText.setTextSize(TypedValue.COMPLEX_UNIT_PX, Lib.floatRatio(context, false, 30));
			LinearLayout.LayoutParams titleTextParams = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			titleTextParams.setMargins(Lib.intRatio(context, true, 20), 0, 0,0);
			titleText.setLayoutParams(titleTextParams);
			
			TextView contextText = new TextView(context);
			contextText.setText(email);
			contextText.setTextSize(TypedValue.COMPLEX_UNIT_PX, Lib.floatRatio(context, false, 22));
			LinearLayout.LayoutParams contextTextParams = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			contextTextParams.setMargins(Lib.intRatio(context, true, 20),0,0,0);
			contextText.setBackgroundColor(Color.argb(50, 0, 0, 255));
			contextText.setLayoutParams(contextTextParams);
			
			addView(titleText);
			addView(contextText);
			
			
		}
	}
	
}
