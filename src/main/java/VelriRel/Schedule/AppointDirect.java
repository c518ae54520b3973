package VelriRel.Schedule;

/**
 * Whether a drawn appointment is whole or continues past an edge.
 */
public enum AppointDirect 
{
	/**
	 * 일정 전체
	 */
	APPOINTMENT_FULL,	
	/**
	 * 좌측 연장
	 */
	LEFT_CONTINUE,		
	/**
	 * 우측 연장
	 */
	RIGHT_CONTINUE		
}
