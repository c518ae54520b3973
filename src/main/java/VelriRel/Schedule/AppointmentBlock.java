/*
 * Draws one appointment as a horizontal strip: single-line text that ends in an ellipsis, with an
 * optional recurrence icon placed before it. The row height lives in lineHeight, which setHeight
 * pushes into the layout params and SetRecurrence uses to size the icon.
 */
package VelriRel.Schedule;

import android.content.Context;
import android.graphics.Point;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.Date;

public class AppointmentBlock extends LinearLayout
{
	public  ImageView m_ImageFrequency = null;
	public 	TextView Block = null;
	public	Date m_dtStart;
	public	Date m_dtEnd;
	public	Date m_dtException;
	private boolean m_bBackground = false;
	/**
	 * Row height in pixels for the layout params; 32 until setHeight changes it.
	 */
	private int lineHeight = 32;

	public AppointmentBlock(Context context)
	{
		super(context);
		this.init(context);
	}
	
	public AppointmentBlock(Context context, boolean bBackground)
	{
		super(context);
		m_bBackground = bBackground;
		this.init(context);
	}
	
	protected void init(Context context)
	{
		this.setOrientation(LinearLayout.HORIZONTAL);
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams( LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT );
		lp.height = lineHeight;
		lp.gravity = Gravity.LEFT | Gravity.CENTER;
		lp.setMargins(3, 0, 3, 0);
		this.setLayoutParams(lp);

		Block = new TextView(context);
		Block.setGravity(Gravity.LEFT | Gravity.CENTER);
		Block.setLayoutParams(new ViewGroup.LayoutParams( ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT ));
		Block.setEllipsize(TextUtils.TruncateAt.END);
		Block.setSingleLine(true);
		Block.setLines(1);
		this.addView(Block);
	}
	
	/**
	 * Expects the LinearLayout.LayoutParams that init installs, because it edits them in place.
	 */
	public void setHeight( int nHeight )
	{
		lineHeight = nHeight;
		LinearLayout.LayoutParams params = (LinearLayout.LayoutParams)this.getLayoutParams();
		params.height = lineHeight;
		this.setLayoutParams(params);
	}
	
	/**
	 * Recurring here means an icon is currently shown.
	 */
	public boolean IsRecurrence()
	{
		return m_ImageFrequency != null;
	}

	public void Show(boolean show)
	{
		this.setVisibility(show ? LinearLayout.VISIBLE : LinearLayout.GONE);
	}

	/**
	 * Edges count as inside. The point must be in the parent's coordinates, since getLeft and
	 * getTop are relative to the parent.
	 */
	public boolean GetInRect(Point pp)
	{
		double X = this.getLeft(), Y = this.getTop();
		if ((X <= pp.x) && ((X + this.getWidth()) >= pp.x))
		{
			if ((Y <= pp.y) && ((Y + this.getHeight()) >= pp.y))
				return true;
		}
		return false;
	}
	
	/**
	 * Only the subject is shown; the other arguments are not used.
	 */
	public void SetSubject(String szSubject, int nReminder, int nSensitivity,int nBusyStatus)
	{
		Block.setText(szSubject);
	}
	
	protected ImageView GetImage( String szUrl )
	{
		ImageView image = new ImageView( this.getContext() );
		return image;
	}
	
	/**
	 * The icon is added only once and only for a positive drawable ID. It goes at index 0, left of
	 * the text, and is capped at half the line height rounded up: 32 gives 16 and 33 gives 17.
	 * Passing false removes the child at index 0 and forgets the icon.
	 */
	public void SetRecurrence(boolean bFrequency,int drawable)
	{
		if (bFrequency)
		{
			if ((m_ImageFrequency == null) && (drawable > 0))
			{
				int size = Block.getHeight();
				size = lineHeight - lineHeight / 2;
				m_ImageFrequency = new ImageView(this.getContext());
				m_ImageFrequency.setImageResource(drawable);
				m_ImageFrequency.setAdjustViewBounds( true );
				m_ImageFrequency.setMaxHeight(size);
				m_ImageFrequency.setMaxWidth(size);
				m_ImageFrequency.setScaleType( ImageView.ScaleType.CENTER_CROP );
				LinearLayout.LayoutParams params = new LinearLayout.LayoutParams( LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT );
				params.gravity = Gravity.LEFT | Gravity.CENTER;
				m_ImageFrequency.setLayoutParams(params);
				this.addView(m_ImageFrequency, 0);
			}
		}
		else
		{
			if (m_ImageFrequency != null)
			{
				this.removeViewAt(0);
				m_ImageFrequency = null;
			}
		}
	}
}
