/*
 * Integer access-right flags: read is 0, write, update and delete are single bits, and owner,
 * member and confirm are higher bits.
 */
package VelteNia.Contact;

/**
 * DEFAULT_TYPE (7) is write|update|delete, ALL_TYPE (15) adds owner (8), and ALLACCESS_TYPE (63)
 * further adds member (16) and confirm (32). READ_TYPE is 0, so it sets no bit.
 */
public class AccessType
{
	/**
	 * Read
	 */
	public static int READ_TYPE = 0x00000000;

	/**
	 * Write
	 */
	public static int WRITE_TYPE = 0x00000001;

	/**
	 * Update
	 */
	public static int UPDATE_TYPE = 0x00000002;

	/**
	 * Delete
	 */
	public static int DELETE_TYPE = 0x00000004;

	/**
	 * Default
	 */
	public static int DEFAULT_TYPE = 0x00000007;

	/**
	 * Owner
	 */
	public static int OWNER_TYPE = 0x00000008;

	/**
	 * ALL_TYPE
	 */
	public static int ALL_TYPE = 0x0000000F;

	/**
	 * MEMBER_TYPE
	 */
	public static int MEMBER_TYPE = 0x00000010;

	/**
	 * CONFIRM_TYPE
	 */
	public static int CONFIRM_TYPE = 0x00000020;

	/**
	 * ALLACCESS_TYPE
	 */
	public static int ALLACCESS_TYPE = 0x0000003F;

}
