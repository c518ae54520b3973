/*
 * Reply kinds that RestSetting derives from the last response element's name.
 */
package VelteNia.Settings;

public enum RestSettingType
{
	NONE,
	OOF,
	DEVICE_PASSWORD,
	DEVICE_INFORMATION,
	USER_INFORMATION,
	USER_PASSWORD,
	MEMBER_ASSIGN,
	FORGOT_PASSWORD,
	AUTHENTICATION
}
