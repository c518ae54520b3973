/*
 * Integer codes for what a push recipient refers to: a nick, group, device, mail, conference or
 * proposal. Zero means none.
 */
package net.velrirel.withomni.RestClient;

public class PushRecipientType
{
	public static int NONE = 0;
	public static int NICK = 1;
	public static int GROUP = 2;
	public static int DEVICE = 3;
	public static int MEMAIL = 4;
	public static int CONFERENCE = 5;
	public static int PROPOSAL = 6;
}
