/*
 * Converts between SyncTimezone and a Base64 string of a fixed 172-byte block. Integers and shorts
 * are written low byte first at fixed offsets. CurrentSyncTimezone fills only the bias fields from
 * the default Java TimeZone; names and dates stay zero. EncordTimezoneBase64 and
 * DecordTimezoneBase64 use the same offsets, so a decode reverses an encode.
 */
package VelteNia;

import java.io.IOException;
import java.util.Date;
import java.util.TimeZone;

public class TimezoneBase64
{
	public SyncTimezone CreateTimeZone()
	{
		SyncTimezone tz = new SyncTimezone();
		tz.Bias = 0;
		// Names and dates are zeroed explicitly, so a fresh record encodes as zeros apart from the
		// bias values later set.
		for(int i = 0; i < 64; i++) {
			tz.StandardName[i] = 0;
		}
		for(int j = 0; j < 8; j++) {
			tz.StandardDate[j] = 0;
		}
		tz.StandardBias = 0;
		for(int i = 0; i < 64; i++) {
			tz.DaylightName[i] = 0;
		}
		for(int j = 0; j < 8; j++) {
			tz.DaylightDate[j] = 0;
		}
		tz.DaylightBias = 0;
		return tz;
	}

	public SyncTimezone CurrentSyncTimezone()
	{
		Date dtNow = new Date();
		TimeZone tz = TimeZone.getDefault();

		// The raw offset is in milliseconds and excludes daylight saving. For UTC+9, 32400000 /
		// 60000 = 540, so Bias becomes -540.
		int ts = tz.getRawOffset() / 60000;

		SyncTimezone stz = CreateTimeZone();
		stz.Bias = - ts;
		stz.StandardBias = 0;
		// While daylight time is in effect this is -60;
		// outside daylight time it is 0.
		stz.DaylightBias = tz.inDaylightTime(dtNow)?-60:0;

		return stz;
	}

	public String EncordTimezoneBase64(SyncTimezone tz)
	{
		String szTZB64 = null;

		// Layout: Bias at 0, StandardName at 4 (64 bytes), StandardDate at 68 (16), StandardBias
		// at 84, DaylightName at 88 (64), DaylightDate at 152 (16), DaylightBias at 168, for 172
		// bytes in total.
		byte[] cTimezone = new byte[172];

		for(int i= 0; i < cTimezone.length; i++)
			cTimezone[i] = 0;

		byte[] cBias = intToByteArray(tz.Bias);
		System.arraycopy(cBias, 0, cTimezone, 0, 4);

		System.arraycopy(tz.StandardName, 0, cTimezone, 4, 64);
		System.arraycopy(BytesToShort(tz.StandardDate), 0, cTimezone, 68, 16);
		System.arraycopy(intToByteArray(tz.StandardBias), 0, cTimezone, 84, 4);

		System.arraycopy(tz.DaylightName, 0, cTimezone, 88, 64);
		System.arraycopy(BytesToShort(tz.DaylightDate), 0, cTimezone, 152, 16);
		System.arraycopy(intToByteArray(tz.DaylightBias), 0, cTimezone, 168, 4);

		try {
			szTZB64 = VelrirelBase64.encodeBytes(cTimezone, 0);
		} catch (IOException e) {
			e.printStackTrace();
		}
		return szTZB64;
	}


	public SyncTimezone DecordTimezoneBase64(String szTZB64)
	{
		byte[] cTimezone = (byte[])null;
		try
		{
			cTimezone = VelrirelBase64.decode( szTZB64 );
		} catch (IOException e) {
			e.printStackTrace();
		}

		// cBias is reused for all three integer fields; each copy overwrites all 4 bytes before it
		// is read.
		byte[] cBias = new byte[4];
		byte[] cStandardDate = new byte[16];
		byte[] cDaylightDate = new byte[16];

		SyncTimezone tz = CreateTimeZone();

		System.arraycopy(cTimezone, 0, cBias, 0, 4);
		tz.Bias = byteArrayToInt(cBias);
		System.arraycopy(cTimezone, 4, tz.StandardName, 0, 64);

		System.arraycopy(cTimezone, 68, cStandardDate, 0, 16);
		// Sixteen bytes pair up into the 8 shorts the field expects.
		tz.StandardDate = ShortToBytes(cStandardDate);
		System.arraycopy(cTimezone, 84, cBias, 0, 4);
		tz.StandardBias = byteArrayToInt(cBias);

		System.arraycopy(cTimezone, 88, tz.DaylightName, 0, 64);
		System.arraycopy(cTimezone, 152, cDaylightDate, 0, 16);
		tz.DaylightDate = ShortToBytes(cDaylightDate);
		System.arraycopy(cTimezone, 168, cBias, 0, 4);
		tz.DaylightBias = byteArrayToInt(cBias);

		return tz;
	}

	/**
	 * Pairs bytes into shorts with the first byte as the low half; an odd trailing byte becomes a
	 * value of its own.
	 */
	protected short[] ShortToBytes(byte[] bBytes) {
		// For 16 bytes this allocates 8 shorts; for 5 bytes, 2 + 1 = 3.
		short[] ret = new short[bBytes.length / 2 + bBytes.length % 2];
		short b0 = 0;
		int j = 0;
		int i;

		for (i = 0; i < bBytes.length; i++)
		{
			if ((i % 2) != 0)
				ret[j++] = (short) ((bBytes[i] & 0xFF) << 8 | (b0 & 0xFF));
			else
				b0 = (short)bBytes[i];
		}

		// After the loop i equals the input length, so an odd length leaves the last byte pending
		// in b0 and stores it as the final value.
		if ((i % 2) != 0)
			ret[j] = b0;
		return ret;
	}

    /**
     * Writes each short low byte first. For example, 0x1234 becomes {0x34, 0x12}, which
     * ShortToBytes turns back into 0x1234.
     */
    protected byte[] BytesToShort(short[] sBytes) {
    	byte[] ret = new byte[sBytes.length * 2];
        for (int i = 0; i < sBytes.length; i++) {
        	int value = sBytes[i];
            ret[i * 2] = (byte)(value & 0xFF);
            ret[(i * 2) + 1] = (byte)((value >> 8) & 0xFF);
        }
        return ret;
    }

	/**
	 * Little-endian order: -540 (0xFFFFFDE4) becomes {0xE4, 0xFD, 0xFF, 0xFF}.
	 */
	public static final byte[] intToByteArray(int value) {
	    return new byte[] {
	            (byte)value,
	            (byte)(value >>> 8),
	            (byte)(value >>> 16),
	            (byte)(value >>> 24)};
	}

	public static final int byteArrayToInt(byte [] b) {
	    // Only the top byte is left unmasked, so its sign carries into bit 31 and negative values
	    // such as -540 are rebuilt exactly.
	    return (b[3] << 24) + ((b[2] & 0xFF) << 16) + ((b[1] & 0xFF) << 8) + (b[0] & 0xFF);
	}
}
