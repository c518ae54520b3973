/*
 * Integer flag value for the push-device setting kind.
 */
package net.velrirel.withomni.RestClient;

public class RestPushDeviceSettingType
{
	public static int PUSH_DEVICE = 0x08;
}
