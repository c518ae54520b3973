package VelriRel.Proposal;

/**
 * Task result codes as single-bit flags, so several results can be combined with OR and tested
 * with AND.
 */
public class _TASKRESULT 
{
	public static int NONE = 0x00000000;
	public static int CONFIRM = 0x00000001;
	public static int DELAY = 0x00000002;
	public static int RETURN = 0x00000004;
	public static int RETRY = 0x00000008;
	public static int REFERENCE = 0x00000010;
	public static int PRINT = 0x00000020;	
	public static int DELETE = 0x00000040;		
}
