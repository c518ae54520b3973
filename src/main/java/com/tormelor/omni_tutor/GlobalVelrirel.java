/*
 * Holds app-wide state for the process: onCreate loads saved settings from private
 * SharedPreferences into public fields, builds the folder and conference lists and two
 * RestDataSync instances, and registers sounds, and onTerminate writes the settings back through
 * SetStorageSetting. Lookup methods scan m_ArrayFolder, m_ArrayConference and m_ArrayOrganization
 * linearly by server ID. setCurrentConference records the chosen conference and its access type,
 * which getAccessType and getPrivilege then read. Static helpers build paths under external
 * storage from whatever m_szAppName holds at the call, "WithTeam" until setApplicationName
 * replaces it with the app label.
 */
package com.tormelor.omni_tutor;

import VelteNia.Conference.ConferenceRecord;
import VelteNia.Contact.AccessType;
import VelteNia.Contact.vCardRecord;
import VelteNia.Crypto64;
import VelteNia.Folder.FolderRecord;
import VelteNia.Folder.FolderType;
import VelteNia.Mail.RecipientType;
import VelteNia.Mail._Recipient;
import VelteNia.Member.PrivilegeType;
import VelteNia.StringUtils;
import VelteNia.WindowsSyncStyle;

import android.app.Activity;
import android.app.Application;
import android.content.SharedPreferences;
import android.os.Environment;
import android.os.Handler;
import android.util.Log;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;

import net.velrirel.withomni.NavigationType;
import net.velrirel.withomni.R;
import net.velrirel.withomni.RestClient.PushRecipient;
import net.velrirel.withomni.RestClient.RestDataSync;
import net.velrirel.withomni.RestClient.RiaCookie;
import net.velrirel.withomni.lib.SoundManager;

public class GlobalVelrirel extends Application {
	private static final boolean bTrialRelease = false;
	

	public boolean m_bWithTeam = false;
	
	public boolean m_bRestInitial;
	public String m_szRestUrl;
	public String m_szUrl;
	public String m_szNickName;
	public String m_szDomain;
	public String m_szCompany;
	public String m_szPassword;
	public boolean m_bIDCheck;
	public boolean m_bPasswordCheck;
	public boolean m_bAutoLogin;
	public boolean m_bExpanded;
	public WindowsSyncStyle m_nWindowsStyle;
	
	public int m_nMemberID;
	public int m_nPrivilegeType;
	public int m_nOrganization;
	public int m_nConferenceAccessType;
	public String m_szConferenceId;
	
	public FolderType m_nFolderType;
	
	public Date m_dtNavigate;
	public NavigationType m_nNavigateType;
	
	public int m_nTabWidgetHeight;
	
	public int m_nNotifyMinutes;
	public int m_nReceiveRecords;
	public Date m_dtLastSync;

	public boolean m_bSSLCheck;
	public boolean m_bPushCheck;
	public boolean m_bSoundCheck;
	
	public String uploadPathFile; // for Multipart upload control
	public boolean bVirtualUpload; // for Multipart upload control
	
	public String m_szDeviceType;
	public int m_nLanguage;
	public String m_szPushToken;
	
	public String m_szFullName;
	public boolean m_bSkipIsolated;
	
	/**
	 * Both static sync instances are replaced by new ones each time onCreate runs.
	 */
	public static RestDataSync RestDataSync;
	public static RestDataSync PushDataSync;
	
	public static boolean IsResetConference;
	
	// Mail folder & Conference 
	public ArrayList<FolderRecord> m_ArrayFolder;
	public ArrayList<ConferenceRecord> m_ArrayConference;
	public ArrayList<ConferenceRecord> m_ArrayOrganization;
	public boolean m_bConferenceResume = false;

	public boolean m_bGCMUsed = true;
	public static String ACTION_BAR_TITLE = "net.velrirel.withomni.ACTION_BAR_TITLE";
	
	public SoundManager mSoundManager; 
	public static String m_szAppName = "WithTeam";
	
	public Handler eventNotifier;

	@Override
	public void onCreate() {
		// Settings load before the lists and sync objects are built, and super.onCreate runs last.
		GetStorageSetting();
		
		m_ArrayFolder = new ArrayList<FolderRecord>();
		m_ArrayConference = new ArrayList<ConferenceRecord>();
		m_ArrayOrganization = new ArrayList<ConferenceRecord>();
		
		RestDataSync = new RestDataSync();
		PushDataSync = new RestDataSync();
		
		m_szConferenceId = null;
		IsResetConference = false;
		
		mSoundManager = new SoundManager();
		// initSounds comes before any addSound; slots 0 and 2 both hold tok and slot 1 holds tik,
		// and playSound indexes into these slots.
		mSoundManager.initSounds(getBaseContext());
		mSoundManager.addSound(0, R.raw.tok);
		mSoundManager.addSound(1, R.raw.tik);
		mSoundManager.addSound(2, R.raw.tok);
	
		
		
		super.onCreate();
	}
	
	@Override
	public void onTerminate() {
		SetStorageSetting();
		
		super.onTerminate();
	}
	
	/**
	 * Replaces the static app name with this application's label resource, which changes the
	 * directory every static path helper builds from then on.
	 */
	public String setApplicationName() {
		int stringId = this.getApplicationInfo().labelRes;
		m_szAppName = getString(stringId);
		
		return m_szAppName;
	}
	
	
	/**
	 * Reads each setting from the SharedPreferences file named by R.string.app_name, using the
	 * given default when a key is absent; enum fields are stored as ordinals and rebuilt by
	 * indexing values(), so a stored ordinal outside an enum's range throws
	 * ArrayIndexOutOfBoundsException.
	 */
	public void GetStorageSetting() {
		final SharedPreferences pref = getSharedPreferences(getString(R.string.app_name), Activity.MODE_PRIVATE);
		
		m_szRestUrl = pref.getString("RestUrl", getString(R.string.rest_url));
		m_szUrl = pref.getString("Url", getString(R.string.home_url));
		
		m_szNickName = pref.getString("Nick", null);
		m_szDomain = pref.getString("Domain", "acme.example");
		m_szCompany = pref.getString("Company", "Copyright ??Acme Software. All rights reserved.");
		
		final String szPassword = pref.getString("Password", null);
		// The stored password is Crypto64-encoded; when it is absent or empty, m_szPassword keeps
		// its current value (null on first load).
		if( !StringUtils.isNullOrEmpty(szPassword) ) {
			Crypto64 crypto64 = new Crypto64();
			
			m_szPassword = crypto64.DecodeCryptoBase64(szPassword);
		}
		
		m_bIDCheck = pref.getBoolean("IDCheck", false);
		m_bPasswordCheck = pref.getBoolean("PasswordCheck", false);
		m_bAutoLogin = pref.getBoolean("AutoLogin", false);
		m_bRestInitial = pref.getBoolean("RestInitial", false);
		m_bExpanded = pref.getBoolean("Expand", false);
		m_bSkipIsolated = pref.getBoolean("SkipIsolated", false);
		
		m_nWindowsStyle = WindowsSyncStyle.values()[pref.getInt("WindowsStyle", WindowsSyncStyle.DEFAULT.ordinal())];
		
		m_nMemberID = pref.getInt("MemberID", 0);
		m_nPrivilegeType = pref.getInt("PrivilegeType", PrivilegeType.GENERAL.ordinal());
		m_nOrganization = pref.getInt("Organization", 0);
		
		m_nNavigateType = NavigationType.values()[pref.getInt("NavigateType", NavigationType.HOME_TYPE.ordinal())];
		m_nConferenceAccessType = pref.getInt("ConferenceAccessType", AccessType.READ_TYPE);
		
		m_szDeviceType = pref.getString("DeviceType", getString(R.string.DEFAULT_DEVICETYPE));
		
		m_nFolderType = FolderType.values()[pref.getInt("FolderType", FolderType.GENERIC.ordinal())];
		m_nNotifyMinutes = pref.getInt("NotifyMinutes", 30);
		m_nReceiveRecords = pref.getInt("ReceiveRecords", 25);
		
		m_bSSLCheck = pref.getBoolean("SSLCheck", false);
		
		m_bPushCheck = pref.getBoolean("PushCheck", false);
		
		m_bSoundCheck = pref.getBoolean("SoundCheck", true);
		
		m_nLanguage = pref.getInt("Language", 0);
		
		m_szPushToken = pref.getString("PushToken", null);
		
		// With no SyncDate key the default 0 yields the epoch date, not null.
		m_dtLastSync = new Date(pref.getLong("SyncDate", 0));
	}
	
	/**
	 * Writes only while m_bSkipIsolated is false; it sets that flag to true and stores it in the
	 * same commit, so later calls on this instance, and instances that load these settings, write
	 * nothing.
	 */
	public void SetStorageSetting() {
		if( !m_bSkipIsolated ) {
			final SharedPreferences pref = getSharedPreferences(getString(R.string.app_name), Activity.MODE_PRIVATE);
			SharedPreferences.Editor editor = pref.edit();

			editor.putString("RestUrl", m_szRestUrl);
			editor.putString("Url", m_szUrl);
			
			editor.putString("Nick", m_szNickName);
			editor.putString("Domain", m_szDomain);
			editor.putString("Company", m_szCompany);
			// A null password removes the key so the next load leaves m_szPassword unset;
			// otherwise it is stored encoded, matching the decode in GetStorageSetting.
			if( !StringUtils.isNull(m_szPassword) ) {
				Crypto64 crypto64 = new Crypto64();

				String szPassword = crypto64.EncodeCryptoBase64(m_szPassword);
				editor.putString("Password", szPassword);
			}
			else {
				editor.remove("Password");
			}

			editor.putBoolean("IDCheck", m_bIDCheck);
			editor.putBoolean("PasswordCheck", m_bPasswordCheck);
			editor.putBoolean("AutoLogin", m_bAutoLogin);
			editor.putBoolean("RestInitial", m_bRestInitial);
			editor.putBoolean("Expand", m_bExpanded);
			
			m_bSkipIsolated = true;
			editor.putBoolean("SkipIsolated", m_bSkipIsolated);
			
			// Enums are saved as ordinals to match GetStorageSetting; a null enum field here
			// throws NullPointerException.
			editor.putInt("WindowsStyle", m_nWindowsStyle.ordinal());
			
			editor.putInt("MemberID", m_nMemberID);
			editor.putInt("PrivilegeType", m_nPrivilegeType);
			editor.putInt("Organization", m_nOrganization);

			editor.putInt("NavigateType", m_nNavigateType.ordinal());
			editor.putInt("ConferenceAccessType", m_nConferenceAccessType);
			editor.putString("DeviceType", m_szDeviceType);

			editor.putInt("FolderType", m_nFolderType.ordinal());
			editor.putInt("NotifyMinutes", m_nNotifyMinutes);
			editor.putInt("ReceiveRecords", m_nReceiveRecords);

			editor.putBoolean("SSLCheck", m_bSSLCheck);

			editor.putBoolean("PushCheck", m_bPushCheck);
			editor.putBoolean("SoundCheck", m_bSoundCheck);

			editor.putInt("Language", m_nLanguage);

			editor.putString("PushToken", m_szPushToken);

			// commit writes synchronously and its boolean result is not checked.
			editor.commit();
		}
	}
	
	/**
	 * Returns null for a null ID, the path name of the first conference whose server ID matches,
	 * or an empty string when none matches.
	 */
	public String GetConferencePath(String szCollectionId) {
		String szPathName = "";

		if( szCollectionId != null ) {

			for( int nIdx = 0; nIdx < m_ArrayConference.size(); nIdx++ ) {
				ConferenceRecord record = m_ArrayConference.get(nIdx);
				
				if( szCollectionId != null && record.m_key.szServerID.compareTo(szCollectionId) == 0 ) {
					szPathName = record.m_szPathName;
					
					break;
				}
			}
		}
		else
			szPathName = null;

		
		return szPathName;
	}

	/**
	 * Builds the auth cookie from the current nick and the decoded password via RiaCookie.
	 */
	public String GetAuthCookie() {
		RiaCookie cookie = new RiaCookie();
		return cookie.GetAuthCookie(m_szNickName, m_szPassword);
	}
	
	public String GetRequestClass() {
		// Maps the default device type to "Email" and passes any other value through;
		// m_szDeviceType must not be null.
		return m_szDeviceType.compareTo(getString(R.string.DEFAULT_DEVICETYPE)) == 0 ? "Email" : m_szDeviceType;
	}
	
	/**
	 * The name prefers the full name and falls back to the nick; the email comes from
	 * getMailAddress, so a bare nick gains "@" plus m_szDomain.
	 */
	public _Recipient getFrom()	{
		_Recipient from = new _Recipient();
		from.nType = RecipientType.FROM;
		from.szName = ((m_szFullName == null) ? m_szNickName : m_szFullName);
		from.szEmail = getMailAddress(m_szNickName);
		
		return from;
	}
	
	public PushRecipient getPushRecipient()	{
		PushRecipient from = new PushRecipient();
		from.ID = m_nMemberID;
		from.szName = ((m_szFullName == null) ? m_szNickName : m_szFullName);
		from.szNick = m_szNickName;
		
		return from;
	}

	/**
	 * Returns the first folder whose server ID matches, or null; a null ID never matches.
	 */
	public FolderRecord getFolderRecord(String szCollectionId) {
		FolderRecord element = null;
		
		for( int nIdx = 0; nIdx < m_ArrayFolder.size(); nIdx++ ) {
			FolderRecord record = m_ArrayFolder.get(nIdx);
			if( szCollectionId != null && szCollectionId.compareTo(record.m_key.szServerID) == 0 ) {
				element = record;
				
				break;
			}
		}

		return element;
	}
	
	/**
	 * Returns the first folder whose key type equals nMailType, or null when none does.
	 */
	public FolderRecord getMailInbox(int nMailType) {
		FolderRecord element = null;
		
		for( int nIdx = 0; nIdx < m_ArrayFolder.size(); nIdx++ ) {
			FolderRecord record = m_ArrayFolder.get(nIdx);
			if( record.m_key.nKeyType == nMailType ) {
				element = record;
				
				break;
			}
		}

		return element;
	}	
	
	/**
	 * Index of the first folder with that server ID, or -1; replaceFolder depends on this -1 for
	 * "not found".
	 */
	public int getFolderPosition(String szCollectionId) {
		int nPosition = -1;
		
		for( int nIdx = 0; nIdx < m_ArrayFolder.size(); nIdx++ ) {
			FolderRecord record = m_ArrayFolder.get(nIdx);
			if( szCollectionId != null && szCollectionId.compareTo(record.m_key.szServerID) == 0 ) {
				nPosition = nIdx;
				break;
			}
		}

		return nPosition;
	}
	
	/**
	 * Moves the folder with ID replaceCollecitonId to just after the folder priorCollectionId, or
	 * to the end when the prior ID is null or not found; returns false only when the moved ID is
	 * empty or not in the list.
	 */
	public boolean replaceFolder(String replaceCollecitonId, String priorCollectionId) {
		boolean bResult = false;
		
		if( !StringUtils.isNullOrEmpty(replaceCollecitonId) ) {
			int nReplacePosition = getFolderPosition(replaceCollecitonId);
			if( nReplacePosition >= 0 ) {
				FolderRecord movedFolder = m_ArrayFolder.get(nReplacePosition);
				
				int nPriorPosition = -1;
				if( priorCollectionId != null ) {
					nPriorPosition = getFolderPosition(priorCollectionId);
				}
				// The folder is inserted before its old copy is removed, so the old copy's index
				// shifts up by one whenever the insert lands at or before it.
				if( nPriorPosition >= 0 ) {
					m_ArrayFolder.add(nPriorPosition + 1, movedFolder);
				}
				else {
					m_ArrayFolder.add(movedFolder);
				}
				
				// Example with [A,B,C,D]: moving D (3) after A (0) inserts at 1 giving
				// [A,D,B,C,D], and since 0 is not above 3 the old copy at 4 is removed, giving
				// [A,D,B,C]; moving A (0) after C (2) inserts at 3 giving [A,B,C,A,D] and removes
				// index 0, giving [B,C,A,D]; moving a folder after itself leaves the list
				// unchanged.
				if( nPriorPosition < 0 || nPriorPosition > nReplacePosition ) {
					m_ArrayFolder.remove(nReplacePosition);
				}
				else {
					m_ArrayFolder.remove(nReplacePosition + 1);
				}
				
				bResult = true;
			}
		}
		
		return bResult;
	}
	
	/**
	 * Same lookup as getConferenceRecord, but over m_ArrayOrganization.
	 */
	public ConferenceRecord getOrganizationRecord(String szCollectionId) {
		ConferenceRecord element = null;
		
		for( int nIdx = 0; nIdx < m_ArrayOrganization.size(); nIdx++ ) {
			ConferenceRecord record = m_ArrayOrganization.get(nIdx);
			if( szCollectionId != null && szCollectionId.compareTo(record.m_key.szServerID) == 0 ) {
				element = record;
				break;
			}
		}
		
		return element;
	}
	
	public ConferenceRecord getConferenceRecord(String szCollectionId) {
		ConferenceRecord element = null;
		
		for( int nIdx = 0; nIdx < m_ArrayConference.size(); nIdx++ ) {
			ConferenceRecord record = m_ArrayConference.get(nIdx);
			if( szCollectionId != null && szCollectionId.compareTo(record.m_key.szServerID) == 0 ) {
				element = record;
				break;
			}
		}

		return element;
	}
	
	public int getConferencePosition(String szCollectionId) {
		int nPosition = -1;

		for( int nIdx = 0; nIdx < m_ArrayConference.size(); nIdx++ ) {
			ConferenceRecord element = m_ArrayConference.get(nIdx);
			if( szCollectionId != null && szCollectionId.compareTo(element.m_key.szServerID) == 0 ) {
				nPosition = nIdx;
				break;
			}
		}
		
		return nPosition;
	}
	
	/**
	 * On a match it records the ID and that conference's access type; on no match or a null ID it
	 * clears the ID and resets access to READ_TYPE, so after this call the current ID always names
	 * a listed conference or is null.
	 */
	public boolean  setCurrentConference(String szCollectionId) {
		boolean bCurrent = false;
		
		for( int nIdx = 0; nIdx < m_ArrayConference.size(); nIdx++ ) {
			ConferenceRecord element = m_ArrayConference.get(nIdx);
			if( szCollectionId != null && szCollectionId.compareTo(element.m_key.szServerID) == 0 ) {
				m_szConferenceId = szCollectionId;
				m_nConferenceAccessType = element.nAccessType;
				
				bCurrent = true;
				
				break;
			}
		}
		
		if ( !bCurrent ) {
			m_szConferenceId = null;
			m_nConferenceAccessType = AccessType.READ_TYPE;
		}
		
		return bCurrent;
	}
	
	public String getCurrentConferenceId() {
		return m_szConferenceId;
	}
	
	public int getCurrentConferenceAccessType() {
		return m_nConferenceAccessType;
	}
	
	/**
	 * Outside CONFERENCE style the result is ALL_TYPE; in that style it is the current conference
	 * access, raised to OWNER_TYPE when szNickname names the signed-in user, compared as a full
	 * address when it has '@' after index 0 and as a bare nick otherwise. Example: with domain d
	 * and nick bob, both "bob@d" and "bob" give OWNER_TYPE.
	 */
	public int getAccessType(String szNickname) {
		int nAccessType = AccessType.ALL_TYPE;

		if( m_nWindowsStyle == WindowsSyncStyle.CONFERENCE ) {
			nAccessType = m_nConferenceAccessType;

			if( !StringUtils.isNullOrEmpty(szNickname) ) {
				if( szNickname.indexOf('@') > 0 ) {
					final String szEmail = getMailAddress(m_szNickName);

					if( szNickname.compareTo(szEmail) == 0 ) {
						nAccessType = AccessType.OWNER_TYPE;
					}
				}
				else {
					if( szNickname.compareTo(m_szNickName) == 0 ) {
						nAccessType = AccessType.OWNER_TYPE;
					}
				}
			}
		}

		return nAccessType;
	}
	
	public String getMailAddress(String szNickname) {
		return (szNickname.indexOf('@') > 0 ? szNickname : String.format("%s@%s", szNickname, m_szDomain));
	}
	
	/**
	 * Returns the conference's member role only in CONFERENCE style and when nAccessType has every
	 * bit of DEFAULT_TYPE set; otherwise, or when the conference is not found, GENERAL's ordinal.
	 */
	public int getPrivilege(String szConferenceId, int nAccessType) {
		int nPrevilege = PrivilegeType.GENERAL.ordinal();

		if( m_nWindowsStyle == WindowsSyncStyle.CONFERENCE && (AccessType.DEFAULT_TYPE & nAccessType) == AccessType.DEFAULT_TYPE ) {
			ConferenceRecord record = getConferenceRecord(szConferenceId);
			if( record != null ) {
				nPrevilege = record.nMemberRole;
			}
		}

		return nPrevilege;
	}
	
	/**
	 * Plays only when sound is enabled; index selects one of the slots registered in onCreate.
	 */
	public void playSound(int index)
	{
		if(m_bSoundCheck)
		{
			mSoundManager.playSound(index);
		}
	}
	
	/**
	 * Builds a minimal contact for the signed-in user, keyed by nick.
	 */
	public vCardRecord getMyContact() {
		vCardRecord result = new vCardRecord();
		
		result.m_key.szServerID = m_szNickName;
		result.m_szFullName = m_szFullName;
		result.m_szNickName = m_szNickName;
		
		return result;
	}
	
	/**
	 * Joins serial ID and folder type in hex, for example (26, "s1") gives "s1:1a".
	 */
	public static String GetFolderId(int nFolderType, String szSerialId) {
		return String.format("%s:%x", szSerialId, nFolderType);
	}
	
	/**
	 * Creates the directory for szDir under the app's storage root and returns true if it already
	 * exists. If mkdirs fails, it recurses on szDir without its last '/' segment and then retries
	 * once; with no '/' after index 0 it returns false.
	 */
	public static boolean setStorageDirecotory(String szDir) {
		boolean bResult = true;
		
		File logFile = new File(getStorageFilename(szDir));
		if (!logFile.exists()) {
			if( !logFile.mkdirs() ) {
				// create the parent path first, then retry
				int nPos = szDir.lastIndexOf('/');
				if( nPos > 0 ) {
					String szPrevious = szDir.substring(0, nPos);
					boolean bPrevious = setStorageDirecotory(szPrevious);
					if( bPrevious ) {
						bResult = logFile.mkdirs();
					}
					else
						bResult = false;
				}
				else
					bResult = false;
			}
		}
		
		return bResult;
	}
	
	/**
	 * Treats szFileName as a full path: deletes its direct children, then the entry itself; a
	 * non-empty subdirectory stays because File.delete fails on it.
	 */
	public static void deleteDirecotory(String szFileName) {
		getStorageFilename(szFileName);
		
		File logFile = new File(szFileName);
		if (logFile.exists()) {
			Log.d("#############", String.format("onDelte EXISTS %s",szFileName));
			File[] childFileList = logFile.listFiles();
			for(int i = 0 ; i <childFileList.length ; i++) {
				childFileList[i].delete();
			}
			logFile.delete();
		}
	}
	/**
	 * A null or empty name gives the app root, such as <external>/WithTeam; any other name gives
	 * <external>/WithTeam/name, using m_szAppName at the time of the call.
	 */
	public static String getStorageFilename(String szFileName) {
		String szDir;
		
		if( StringUtils.isNullOrEmpty(szFileName) )
			szDir = String.format("%s/%s", Environment.getExternalStorageDirectory(), m_szAppName);
		else
			szDir = String.format("%s/%s/%s", Environment.getExternalStorageDirectory(), m_szAppName, szFileName);

		return szDir;
	}

	/**
	 * Same result as getStorageFilename with an empty name.
	 */
	public static String getApplicationDirecotory() {
		String szDir = String.format("%s/%s", Environment.getExternalStorageDirectory(), m_szAppName);

		return szDir;
	}
	
	public static String getApplicationName() {
		return m_szAppName;
	}
}
