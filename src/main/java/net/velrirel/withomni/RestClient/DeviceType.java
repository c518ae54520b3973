/*
 * Integer codes for device kinds, numbered 0 through 5, passed around as plain ints.
 */
package net.velrirel.withomni.RestClient;

public class DeviceType
{
	public static int NONE_DEVICE = 0;
	public static int IPHONE_DEVICE = 1;
	public static int ANDROID_DEVICE = 2;
	public static int WINDOWSPHONE_DEVICE = 3;
    public static int ANDROID_C2DM_DEVICE = 4;
    public static int ETC_DEVICE = 5;
}
