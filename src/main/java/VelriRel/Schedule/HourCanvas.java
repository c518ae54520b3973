/*
 * A custom view that holds layout settings for an hour grid, such as the row height, header width
 * and half-hour count. Its onDraw paints a filled circle of radius 80 centred at (100, 100) in the
 * bluecolor resource colour, creating a new Paint on each call.
 */
package VelriRel.Schedule;

import VelteNia.DateUtil;

import VelriRel.Library.R;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Point;
import android.view.View;

import java.util.Date;

public class HourCanvas extends View {
	protected double m_dDefaultHeight = 18;
	protected double m_dGripper = 5; 
	protected double m_dHeaderWidth = 70; 

	protected double m_dDayWidth = 100;
	protected int m_nDefaultPos = 0;
	protected int m_nChildPos = 0;
	/**
	 * 48 half-hour rows make up one day.
	 */
	protected int m_nHalfHours = 48;
	protected Date m_dtNow = DateUtil.Now;
	protected int m_nAppointDays = 0;
	protected int m_nSelected = -1;
	protected Point offset, moveset;
	protected double m_dInvisible = 0;
	protected HourRectangle m_AppointHour, m_root; /*current focused appointment rectangle*/  

	public HourCanvas(Context context) {
		super(context);
	}
	
	/* set row height*/
	public void SetRowHeight(double dHeight) {
		m_dDefaultHeight = dHeight;
	}
	
	@Override
	public void onDraw(Canvas canvas) {
	    Paint paint = new Paint();
	    
	    paint.setColor(getResources().getColor(R.color.bluecolor));
	    canvas.drawCircle(100, 100, 80, paint);
	}
}
