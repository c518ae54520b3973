/*
 * Integer codes for the kind of push: default, conference or proposal.
 */
package net.velrirel.withomni.RestClient;

public class PushClass
{
	public static int DEFAULT_PUSH = 0;
	public static int CONFERENCE_PUSH = 1;
	public static int PROPOSAL_PUSH = 2;
}
