/*
 * Scales lengths laid out for an 800x1280 reference screen to the real display in pixels. intRatio
 * and floatRatio divide a length by the reference size for the chosen axis and multiply by the
 * display's pixel size from getDisplaySize. For heights, lower-density displays use the height
 * minus 48 px.
 */
package net.velrirel.withomni.omningutil;

import android.content.Context;
import android.os.Build;
import android.util.DisplayMetrics;
import android.view.WindowManager;

public class Lib {
	public static final int BUILDWIDTH = 800;
	public static final int BUILDHEIGHT = 1280;
	
	public static int intRatio(Context context, boolean is_width,int length){
		
		if(is_width){
			// On a display 1080 px wide, a width of 683 gives 683/800*1080 = 922.05, which is
			// truncated to 922.
			return (int)(((float)length/BUILDWIDTH)*1*getDisplaySize(context, is_width));
		}else{
			if(Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.HONEYCOMB){
				return (int)(((float)length/BUILDHEIGHT)*1*getDisplaySize(context, is_width));
			}else{
				 // On a 1920 px tall high-density display, 506 becomes 506/1280*1920 = 759. On an
				 // 800 px tall lower-density one, it becomes 506/1280*752 = 297.
				 if(context.getResources().getDisplayMetrics().densityDpi >= DisplayMetrics.DENSITY_HIGH){
					 return (int)(((float)length/BUILDHEIGHT)*1*getDisplaySize(context, is_width));
				 }else{// lower densities: 48 px are taken off the height
					 return (int)(((float)length/BUILDHEIGHT)*1*(getDisplaySize(context, is_width)-48));
				 }
			}
		}
	}
	
	public static float floatRatio(Context context, boolean is_width ,float length){
		if(is_width){
			return length/BUILDWIDTH*1*getDisplaySize(context, is_width);
		}else{
			if(Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.HONEYCOMB){
				return length/BUILDHEIGHT*1*getDisplaySize(context, is_width);
			}else{
				 // The full height is used only from DENSITY_XHIGH upward here, whereas intRatio
				 // uses it from DENSITY_HIGH upward.
				 if(context.getResources().getDisplayMetrics().densityDpi >= DisplayMetrics.DENSITY_XHIGH){
					 return length/BUILDHEIGHT*1*getDisplaySize(context, is_width);
				 }else{// lower densities: 48 px are taken off the height
					 return length/BUILDHEIGHT*1*(getDisplaySize(context, is_width)-48);
				 }
			}
		}
		
	}
	
	/**
	 * Reads fresh metrics from the default display on every call, in raw pixels.
	 */
	public static int getDisplaySize(Context context, boolean is_width){
		DisplayMetrics dm = new DisplayMetrics();
		WindowManager wm = (WindowManager) context
				.getSystemService(Context.WINDOW_SERVICE);
		wm.getDefaultDisplay().getMetrics(dm);
		if(is_width){
			return dm.widthPixels;
		}else{
			return dm.heightPixels;
		}
	}
}
