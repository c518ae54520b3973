/*
 * Power-of-two service flags that combine by bitwise OR; ALL (31) sets all five.
 */
package VelteNia.Conference;

public class ServiceType
{
    public static int Bulletin = 1;
    public static int Schedule = 2;
    public static int ShredFolder = 4;
    public static int Poll = 8;
    public static int ReferenceUrl = 16;
    public static int ALL = 31;
}
