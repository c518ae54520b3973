package VelteNia;

import java.util.regex.Pattern;

public class SyncKey
{
	public int nKeyType; //현재 예약어:1(생성자) 예약어:1(폴더 생성자) 예약어:3(폴더 생성자 맨위 폴더)
	public String szClientID; // 클라이언트 ID
	public String szServerID; // 서버 ID
	public int nStatus; // 응답 상태
	public boolean bApplication; //사용자 변경(설정) 개체 여부
	public boolean bResponse;

	public SyncKey() {

		nKeyType = 0;
		szClientID = "";
		szServerID = "";
		nStatus = 0;
		bApplication = false; //모두 클라이언트에 의한 변경된 개체로 설정
		bResponse = false;
	}

	public void Copy(SyncKey src)
	{
		nKeyType = src.nKeyType;
		szClientID = src.szClientID;
		szServerID = src.szServerID;
		nStatus = src.nStatus;
		bApplication = src.bApplication;
		bResponse = src.bResponse;
	}

	/**
	 * Accepts exactly one digit, a colon and one digit, such as "0:1"; "10:1" fails. Null or empty
	 * input returns false.
	 */
	public static boolean IsSyncKey(String szSyncKey)
	{
		boolean bExists = false;
		String pattern = "^[0-9]:[0-9]$";

		if (StringUtils.isNullOrEmpty( szSyncKey ) == true)
			bExists =  false;
		else
			bExists =  Pattern.matches(pattern, szSyncKey);
		return bExists;
	}

	/**
	 * True only for text Integer.parseInt accepts, so decimals, null and values past int range
	 * such as "2147483648" give false.
	 */
	public static boolean IsNumeric(String szValue)
	{
		boolean isNumber = false;
		try {
		    Integer.parseInt(szValue);
		    isNumber = true;
		}catch (Exception e){
		}
		return isNumber;
	}
}
