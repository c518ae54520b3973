package VelriRel.Schedule;

/**
 * Converted calendar date with its ten-calendar index, twelve-sign index and leap-month flag.
 */
public class ConvDate {
	public int		nYear = 0;			/* Calendar*/
	public int		nMonth = 0;
	public int		nDay = 0;
	public int		nWeek = 0;
	public int		nTenCalendar = 0;	/*(gan ji): ten calendar index*/
	public int		nTwelveSign = 0;	/*(shu xiang): twelve sign index*/
	public boolean	bLeapMonth = false;	/*  Whether it is a leap month*/
}
