package VelriRel.Schedule;

/**
 * Border style of an appointment per interaction state.
 */
public enum AppointThickness 
{
	/**
	 * 보통 thickness (선택안됨)
	 */
	THIN_DEFAULT,		
	/**
	 * Thicker thickness (선택시)
	 */
	THIN_FOCUS,		
	/**
	 * Dash-type thickness (이동시)
	 */
	THIN_TRACK,		
	/**
	 * First showing selected item (일정 선택)
	 */
	THIN_SELECTED		
}
