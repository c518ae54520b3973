package tormelor.android.omniutilengine.utils;

import android.content.Context;
import android.graphics.Paint;
import android.os.Build;
import android.util.DisplayMetrics;
import android.view.WindowManager;

public class StaticObject {
	/**
	 * set the build width
	 */
	public static final int BUILDWIDTH = 800;
	
	/**
	 * set the build height
	 */
	public static final int BUILDHEIGHT = 1280;
	
	/**
	 * format into int type
	 * @param context
	 * @param isWidth whether is the width
	 * @param originals original number
	 * @return after int formatting number
	 */
	public static int intRatio(final Context context, final boolean isWidth, final int originals){
		if(isWidth){
			// Scales a value from the 800-wide design to the screen width. For example, 400 on a
			// 1080-pixel screen gives 540, and the cast drops any fraction.
			return (int) ((originals*1f/BUILDWIDTH)*1f*getDisplaySize(context, isWidth));
		}else{
			if(Build.VERSION.SDK_INT < 11){
				// Below API 11 the reference height is 1280 at 320 dpi and 1295 otherwise, rather
				// than BUILDHEIGHT.
				int height = context.getResources().getDisplayMetrics().densityDpi==320?1280:1295;
				return (int) ((originals*1f/height)*1f*getDisplaySize(context, isWidth));
			}else{
				// From API 11 the reference height is 1232, so 616 on a screen 1920 pixels tall
				// gives 960.
				int height = 1232;
				return (int) ((originals*1f/height)*1f*getDisplaySize(context, isWidth));
			}
		}
	}
	
	/**
	 * format into float type
	 * @param context
	 * @param isWidth whether is the width
	 * @param originals original number
	 * @return after float formatting number
	 */
	public static float floatRatio(final Context context, final boolean isWidth, final float originals){
		if(isWidth){
			// Same scaling as intRatio, but the fraction is kept.
			return ((originals/BUILDWIDTH)*1f*getDisplaySize(context, isWidth));
		}else{
			if(Build.VERSION.SDK_INT < 11){
				int height = context.getResources().getDisplayMetrics().densityDpi==320?1280:1295;
				return ((originals/height)*1f*getDisplaySize(context, isWidth));
			}else{
				int height = 1232;
				return ((originals/height)*1f*getDisplaySize(context, isWidth));
			}
		}
	}
	
	/**
	 * get width or height
	 * @param context
	 * @param isWidth whether is the width
	 * @return width or height
	 */
	public static int getDisplaySize(final Context context, final boolean isWidth){
		// Reads the default display on each call, so the result follows the current orientation.
		DisplayMetrics metrics = new DisplayMetrics();
		WindowManager wm = (WindowManager)context.getSystemService(Context.WINDOW_SERVICE);
		wm.getDefaultDisplay().getMetrics(metrics);
		int widthOrHeight = isWidth?metrics.widthPixels:metrics.heightPixels;
		return widthOrHeight;
	}
	
	/**
	 * get actual width or height
	 * @param context
	 * @param isWidth whether is the width
	 * @return actual width or height
	 */
	public static int getActualWindowSize(final Context context, final boolean isWidth){
		DisplayMetrics metrics = new DisplayMetrics();
		WindowManager wm = (WindowManager)context.getSystemService(Context.WINDOW_SERVICE);
		wm.getDefaultDisplay().getMetrics(metrics);
		int widthOrHeight = 0;
		if(isWidth){
			widthOrHeight = metrics.widthPixels;
		}else{
			// on API 11-13 the height is reduced by 48 pixels
			if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB&&Build.VERSION.SDK_INT <= Build.VERSION_CODES.HONEYCOMB_MR2){
				widthOrHeight = metrics.heightPixels - 48;
			}else{
				widthOrHeight = metrics.heightPixels;
			}
		}
		return widthOrHeight;
	}
	
	private static Paint sFilterPaint;
	
	public static final Paint getFilterPaint(){
		if(sFilterPaint==null){
			// Created once and shared by every caller, so changing its settings affects all of
			// them.
			sFilterPaint = new Paint(Paint.FILTER_BITMAP_FLAG);
		}
		return sFilterPaint;
	}
}
