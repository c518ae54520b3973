/*
 * Integer codes for a push message body format: none, plain text, HTML, RTF or MIME.
 */
package net.velrirel.withomni.RestClient;

public class PushMessageType
{
	public static int NONE = 0;
	public static int PLAIN = 1;
	public static int HTML = 2;
	public static int RTF = 3;
	public static int MIME = 4;
}
