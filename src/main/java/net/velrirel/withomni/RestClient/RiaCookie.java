/*
 * Builds and parses an encrypted auth cookie. GetAuthCookie Base64-encodes "nick:password", adds
 * ":" and a time value for one day ahead, and encrypts the whole string with Crypto64.
 * InterpretBasicCookie decrypts and splits on ":". The first part gives the nick and password, and
 * any parts from the third on are joined back into RestUrl.
 */
package net.velrirel.withomni.RestClient;

import VelteNia.Crypto64;
import VelteNia.DateUtil;
import VelteNia.StringUtils;
import VelteNia.VelrirelBase64;

import java.io.IOException;
import java.util.Date;

public class RiaCookie
{
	public String Domain = null;
	public String NickName = null;
	public String Password = null;
	public String RestUrl = null;
	/**
	 * String.format renders a null nick or password as "null". If Base64 encoding throws, the
	 * encrypted text begins with "null".
	 */
	public String GetAuthCookie(String szNickname, String szPassword)
	{
		String szEncoding = String.format("%s:%s", szNickname, szPassword);

		byte[] authbytes = szEncoding.getBytes();
		String szBase64 = null;
		try
		{
			szBase64 = VelrirelBase64.encodeBytes(authbytes, 0);
		} catch (IOException e)
		{
			e.printStackTrace();
		}

		Date dtNow = DateUtil.AddDays(new Date(), 1);
		String szCookies = String.format("%s:%d", szBase64,
				DateUtil.TimeOfDay(dtNow));

		Crypto64 crypto = new Crypto64();
		return crypto.EncodeCryptoBase64(szCookies);
	}

	public boolean InterpretBasicCookie(String szData)
	{
		boolean bValid = true;

		Crypto64 base64 = null;
		String[] Params = null;

		base64 = new Crypto64();
		Params = base64.DecodeCryptoBase64(szData).split(":");

		if (Params.length >= 2)
		{
			byte[] authbytes = null;
			try
			{
				authbytes = VelrirelBase64.decode(Params[0]);
			} catch (IOException e)
			{
				e.printStackTrace();
				return false;
			}
			// A limit of 2 splits only at the first colon, so a password such as "a:b" stays
			// whole.
			String[] usernamePassword = new String(authbytes).split(":", 2);

			if (Params.length >= 3)
			{
				RestUrl = Params[2];
				for (int i = 3; i < Params.length; i++)
				{
					RestUrl += ":" + Params[i];
				}
			}

			if (usernamePassword.length == 2)
			{
				// The fields are set before validation finishes, so they keep these values even
				// when the method returns false.
				NickName = usernamePassword[0];
				Password = usernamePassword[1];
				
				// strip a "domain\account" prefix
				String[] domainAccount = NickName.split("\\\\");
				if(domainAccount.length == 2)
					NickName = domainAccount[1];

				if (StringUtils.isNullOrEmpty(NickName) || StringUtils.isNullOrEmpty(Password))
					bValid = false;
			} else
				bValid = false;
		} else
			bValid = false;

		return bValid;
	}
}
