package VelriRel.Schedule;

/**
 * Edit mode of an appointment view.
 */
public enum AppointType
{
	/**
	 * Default
	 */			
	NONE,	
	/**
	 * New item
	 */
	APPOINTMENT_INSERT,
	/**
	 * General item
	 */
	APPOINTMENT_MODIFY
}
