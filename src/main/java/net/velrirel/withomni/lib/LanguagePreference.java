/*
 * Stores and reads the source and target language codes and an auto-speech flag in the
 * SharedPreferences file named by the app_name string, opened with mode 0 (private). Setters save
 * with commit, which writes synchronously before returning. Getters return null for a language
 * that was never set and false for an unset flag.
 */
package net.velrirel.withomni.lib;

import android.content.Context;
import android.content.SharedPreferences;

import net.velrirel.withomni.R;

public class LanguagePreference {
	
	public static void SetFromLanguage(Context context, String szLanguageCode){
		SharedPreferences settings = context.getSharedPreferences(context.getString(R.string.app_name), 0);
		SharedPreferences.Editor editor = settings.edit();
		// The key fromLanguage is the one GetFormLanguage reads, so both must change together.
		editor.putString("fromLanguage", szLanguageCode);	    
        editor.commit();
	}
	
	public static void SetToLanguage(Context context, String szLanguageCode){
		SharedPreferences settings = context.getSharedPreferences(context.getString(R.string.app_name), 0);
		SharedPreferences.Editor editor = settings.edit();
		// The key toLanguage pairs with GetToLanguage.
		editor.putString("toLanguage", szLanguageCode);	    
        editor.commit();
	}
	
	public static void SetAutoCheck(Context context, boolean bCheck){
		SharedPreferences settings = context.getSharedPreferences(context.getString(R.string.app_name), 0);
		SharedPreferences.Editor editor = settings.edit();
		// The key autoSpeech pairs with GetAutoCheck.
		editor.putBoolean("autoSpeech", bCheck);	    
        editor.commit();
	}
	
	public static String GetFormLanguage(Context context){
		String languageCode = null;
		SharedPreferences settings = context.getSharedPreferences(context.getString(R.string.app_name), 0);
		languageCode = settings.getString("fromLanguage", null);	    
		return languageCode;
	}
	
	public static String GetToLanguage(Context context){
		String languageCode = null;
		SharedPreferences settings = context.getSharedPreferences(context.getString(R.string.app_name), 0);
		languageCode = settings.getString("toLanguage", null);	    
		return languageCode;
	}
	
	public static boolean GetAutoCheck(Context context){
		SharedPreferences settings = context.getSharedPreferences(context.getString(R.string.app_name), 0);
		boolean autoCheck = settings.getBoolean("autoSpeech", false);	    
		return autoCheck;
	}
}
