/*
 * Builds download URLs on the REST server taken from the application object. Each URL carries the
 * file name in Base64 form plus the auth cookie as the Basic query parameter. The Context must
 * belong to an application whose application context is a GlobalVelrirel, or the cast fails.
 */
package net.velrirel.withomni.RestClient;

import VelteNia.StringUtils;
import VelteNia.VelrirelBase64;

import android.content.Context;

import com.tormelor.omni_tutor.GlobalVelrirel;

import java.io.IOException;

public class RestDownloader
{
	// Download
	public static String getPhotoUrl(String szNickName, int nSequence, Context context)
	{
		GlobalVelrirel globalVelrirel = (GlobalVelrirel)context.getApplicationContext();
		
		String szDownload = null;
		// A sequence of zero or less, or a null or empty nick, leads to the URL with an empty
		// filename parameter instead.
		if (nSequence > 0 && !StringUtils.isNullOrEmpty(szNickName))
		{
			String szVirtual = null;
			try
			{
				// getBytes uses the platform default charset. If encoding throws, szVirtual stays
				// null, and String.format then writes the text "null" into the URL.
				szVirtual = VelrirelBase64.encodeBytes(szNickName.getBytes(), 0);
			} catch (IOException e)
			{
				e.printStackTrace();
			}
			szDownload = String.format(
					"%s/Download/VirtualPhoto.ashx?filename=%s&Basic=%s",
					globalVelrirel.m_szRestUrl,
					szVirtual,
					globalVelrirel.GetAuthCookie());
		}
		else
			szDownload = String.format(
					"%s/Download/VirtualPhoto.ashx?Basic=%s&filename=",
					globalVelrirel.m_szRestUrl,
					globalVelrirel.GetAuthCookie());
		return szDownload;
	}
	/**
	 * Unlike getPhotoUrl, this has no guard: a null szReference throws on getBytes before any URL
	 * is built.
	 */
	public static String getDownloadUrl(String szReference, Context context)
	{
		GlobalVelrirel globalVelrirel = (GlobalVelrirel)context.getApplicationContext();
		
		String szVirtual = null;
		try
		{
			szVirtual = VelrirelBase64.encodeBytes(szReference.getBytes(), 0);
		} catch (IOException e)
		{
			e.printStackTrace();
		}
		String szDownload = String.format(
				"%s/Download/VirtualLinkDownload.ashx?filename=%s&Basic=%s",
				globalVelrirel.m_szRestUrl,
				szVirtual,
				globalVelrirel.GetAuthCookie());
		return szDownload;
	}
}
