package VelteNia;

import java.io.IOException;

import net.iharder.Base64;

/**
 * Base64 of the protocol, handed on to net.iharder.Base64; no line breaks are written.
 */
public class VelrirelBase64
{
	public static String encodeBytes(byte[] source)
	{
		return Base64.encodeBytes(source);
	}
	
	public static String encodeBytes(byte[] source, int options) throws IOException
	{
		return Base64.encodeBytes(source, options);
	}
	
	public static byte[] decode(String szData) throws IOException
	{
		return Base64.decode(szData);
	}
}
