/*
 * Callback through which schedule views report a chosen date or a tapped appointment view; the
 * constants name the view kind.
 */
package VelriRel.Schedule;

import android.view.View;

import java.util.Date;

public interface AppointmentBridge
{
	public static final int APPOINTBLOCK = 0;
	public static final int APPOINTDAY = 1;
	public static final int APPOINTHOUR = 2;
	public void selectDate( Date date );
	public void selectAppointment( View view, int nType );
}
