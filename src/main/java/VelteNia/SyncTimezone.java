/*
 * Plain holder for a timezone's offsets, names and dates, which TimezoneBase64 packs into a
 * 172-byte block and unpacks.
 */
package VelteNia;

public class SyncTimezone
{
	public int Bias;
	public byte[] StandardName = new byte[64]; //Unicode
	public short[] StandardDate = new short[8];
	public int StandardBias;
	public byte[] DaylightName = new byte[64]; //Unicode
	public short[] DaylightDate = new short[8];
	public int DaylightBias;
}
