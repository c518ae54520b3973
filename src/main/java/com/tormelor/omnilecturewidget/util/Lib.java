/*
 * Keeps screen-scaling state and general helpers: init reads the display size into static fields,
 * and the ratio methods turn design pixels from an 800x1280 layout into real pixels. The remaining
 * static helpers format playback times, copy files or directory trees, clean file names, and find
 * the device's natural orientation.
 */
package com.tormelor.omnilecturewidget.util;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.util.DisplayMetrics;
import android.view.Surface;
import android.view.WindowManager;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.channels.FileChannel;
import java.util.Formatter;

public class Lib {

	/**
	 * Reference layout size; design values given to the ratio methods are in pixels of this
	 * 800x1280 layout.
	 */
	static public final int BUILDWIDTH = 800;
	static public final int BUILDHEIGHT = 1280;

	/**
	 * These fields start at 0, so every ratio result is 0 until init or another caller sets them.
	 */
	public static int displayWidth = 0;
	public static int displayHeight = 0;
	public static int maxWindowWidth = 0;
	public static int maxWindowHeight = 0;
	
	/**
	 * Each entry is matched as a plain substring by isValidFileName and makeValidFileName.
	 */
	private static String reservedChars[] = { "\\", "/", ":", "*", "?", "\"", "<", ">", "|", "&" }; 

	/**
	 * Decodes the resource at its native size, then returns a filtered copy scaled to exactly
	 * bmWidth by bmHeight, ignoring aspect ratio.
	 */
	public static Bitmap getBitmap(Context context, int bmResId, int bmWidth, int bmHeight) { 
		Bitmap bitmap = BitmapFactory.decodeResource(context.getResources(), bmResId);
		return Bitmap.createScaledBitmap(bitmap, bmWidth, bmHeight, true);		
	}

	public static void init(Context context) {
		DisplayMetrics displayMetrics = new DisplayMetrics();
		WindowManager windowManager = (WindowManager)context.getSystemService(Context.WINDOW_SERVICE);
		windowManager.getDefaultDisplay().getMetrics(displayMetrics);
		displayWidth = displayMetrics.widthPixels;
		displayHeight = displayMetrics.heightPixels;
    	// The width is used as is; only the height is reduced on Honeycomb, e.g. 800 becomes 752.
    	maxWindowWidth = displayWidth;
    	
    	// Honeycomb (API 11 ~ 13) 에서는 화면 높이에서 48px 을 뺀 값을 사용
    	if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB && Build.VERSION.SDK_INT <= Build.VERSION_CODES.HONEYCOMB_MR2) {
    		maxWindowHeight = displayHeight - 48;
    	} else {
        	maxWindowHeight = displayHeight;
    	}       	
	}
	
	public static int intRatio(int it) {
		return (int) (maxWindowWidth * it / (float)BUILDWIDTH);
	}
	
	public static float floatRatio(float it) {
		return maxWindowWidth * it / (float)BUILDWIDTH;
	}

	/**
	 * Scales by width or height separately and truncates, e.g. height 41 on a 1920 window gives
	 * (int)(1920*41/1280) = 61.
	 */
	public static int intRatio(boolean isWidth, int it) {
		if(isWidth) { 
			return (int) (maxWindowWidth * it / (float)BUILDWIDTH);
		}
		else { 
			return (int) (maxWindowHeight * it / (float)BUILDHEIGHT);
		}
	}
	
	public static float floatRatio(boolean isWidth, float it) {
		if(isWidth) { 
			return maxWindowWidth * it / (float)BUILDWIDTH;
		}
		else { 
			return maxWindowHeight * it / (float)BUILDHEIGHT;
		}
	}
	
	/**
	 * Splits milliseconds into h:mm:ss, or mm:ss under an hour, e.g. 3725000 gives "1:02:05" and
	 * 65000 gives "01:05".
	 */
	public static String timeToString(StringBuilder mFormatBuilder, Formatter mFormatter, long time) { 
		long maxHourPoint = time / 1000 / 3600;
		long maxMinPoint = time / 1000 / 60 % 60;
		long maxSecPoint = time/ 1000 % 60;
		
		// Formatter.toString returns all of its destination, so clearing the builder it writes
		// into keeps earlier results out of this one.
		mFormatBuilder.setLength(0);
		return maxHourPoint > 0 ? mFormatter.format("%1d:%02d:%02d", maxHourPoint, maxMinPoint, maxSecPoint).toString() 
								: mFormatter.format("%02d:%02d", maxMinPoint, maxSecPoint).toString();
	}
	
	public static String miliSecToTime(StringBuilder mFormatBuilder, Formatter mFormatter, long time) { 
		long maxHourPoint = time / 1000 / 3600;
		long maxMinPoint = time / 1000 / 60 % 60;
		long maxSecPoint = time/ 1000 % 60;
		// Keeps only tenths of a second and prints them with a trailing 0, e.g. 65432 ms gives
		// "01:05.40".
		long maxMsecPoint = (time % 1000) / 100;

		mFormatBuilder.setLength(0);
		return maxHourPoint > 0 ? mFormatter.format("%1d:%02d:%02d.%1d0", maxHourPoint, maxMinPoint, maxSecPoint, maxMsecPoint).toString() 
								: mFormatter.format("%02d:%02d.%1d0", maxMinPoint, maxSecPoint, maxMsecPoint).toString();
	}
	
	/** 
	 * @param sourcePath 복사할 화일 또는 디렉토리 위치 
	 * @param targetPath 복사될 화일 또는 디렉토리 위치 
	 */ 

	public static void copyFile(File sourcePath, File targetPath) throws FileNotFoundException, IOException { 

		// Directories are copied recursively, creating each single target directory level as it is
		// reached.
		if(sourcePath.isDirectory()) { 

			if(!targetPath.exists()) { 
				targetPath.mkdir(); 
			} 

			File[] sourceFiles = sourcePath.listFiles(); 
			for(File tempFile : sourceFiles) { 
				copyFile(tempFile, new File(targetPath, tempFile.getName())); 
			} 

		} 
		else { 

			RandomAccessFile sourceFile = new RandomAccessFile(sourcePath, "r"); 
			try {
				RandomAccessFile targetFile = new RandomAccessFile(targetPath, "rw"); 
				try {
					FileChannel fcIn = sourceFile.getChannel(); 
					FileChannel fcOut = targetFile.getChannel(); 

					long inSize = fcIn.size(); 
					fcIn.transferTo(0, inSize, fcOut); 
					// "rw" does not shorten an existing target, so truncating to the source size
					// drops leftover bytes from a longer old file.
					fcOut.truncate(inSize);
					fcIn.close(); 
					fcOut.close(); 
				} finally {
					targetFile.close(); 
				}
			} finally {
				sourceFile.close(); 
			}
		} 
	}
	
	/**
	 * Returns false as soon as any reserved character appears in the name.
	 */
	public static boolean isValidFileName(String fileName) {

		for (String rChar : reservedChars) {
			if (fileName.contains(rChar)) {
				return false;
			}
		}
		return true;
	}

	public static String makeValidFileName(String fileName) {
		String newFileName = fileName;

		// Every reserved substring is replaced with "_", e.g. "a:b?c" becomes "a_b_c".
		for (String rChar : reservedChars) {
			if (fileName.contains(rChar)) {
				newFileName = newFileName.replace(rChar, "_");
			}
		}
		return newFileName;
	}

	/**
	 * device 기본 orientation 반환 (Configuration.ORIENTATION_PORTRAIT / ORIENTATION_LANDSCAPE)
	 */
	public static int getDeviceDefaultOrientation(Context context) {

		WindowManager windowManager =  (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
		Configuration cfg = context.getResources().getConfiguration();

		int rotation = windowManager.getDefaultDisplay().getRotation();

		// A landscape configuration at 0 or 180 degrees, or a portrait one at 90 or 270 degrees,
		// means the device is landscape by default; every other case is treated as portrait.
		if ( ((rotation == Surface.ROTATION_0 || rotation == Surface.ROTATION_180) &&
				cfg.orientation == Configuration.ORIENTATION_LANDSCAPE)
				|| ((rotation == Surface.ROTATION_90 || rotation == Surface.ROTATION_270) &&
						cfg.orientation == Configuration.ORIENTATION_PORTRAIT)) {
			return Configuration.ORIENTATION_LANDSCAPE;
		} else {
			return Configuration.ORIENTATION_PORTRAIT;
		}
	}
}
