/*
 * Style flags for a document. Each non-zero value is a distinct power of two from 0x01 to 0x40, so
 * styles can be combined with bitwise OR and tested with AND. For example, CONFIRM | RETURN gives
 * 0x05.
 */
package net.velrirel.withomni.RestClient;

public class DocumentStyle
{
    public static int NONE = 0;
	/**
	 * CONTINUE has the same value as NONE, so it sets no bit and can't be told apart from NONE in
	 * a combined value.
	 */
	public static int CONTINUE = NONE;
    public static int CONFIRM = 0x01;
    public static int DELAY = 0x02;
    public static int RETURN = 0x04;
    public static int RETRY = 0x08;
    public static int REFERENCE = 0x10;
    public static int PRINT = 0x20;
    public static int DELETE = 0x40;
}
