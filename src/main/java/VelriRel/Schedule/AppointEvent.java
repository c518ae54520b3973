package VelriRel.Schedule;

/**
 * Pointer interaction on an appointment; NONE is the idle state.
 */
public enum AppointEvent
{	
	/**
	 * 선택 안됨
	 */
	NONE,
	/**
	 * 마우스 클릭
	 */
	MOUSE_CLICK,
	/**
	 * 더블클릭
	 */
	DOUBLE_CLICK,	
	/**
	 *  일정 선택
	 */
	ITEM_CLICK,
	/**
	 *  Mouse 위로 이동
	 */
	TRACK_UP,
	/**
	 *  Mouse 아래로 이동
	 */
	TRACK_DOWN,
}
