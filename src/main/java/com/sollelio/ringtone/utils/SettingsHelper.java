/*
 * Stores the total ringtone count and the last search keyword as strings in one private
 * SharedPreferences file named "st"; each write commits synchronously.
 */
package com.sollelio.ringtone.utils;

import android.content.Context;
import android.content.SharedPreferences;

public class SettingsHelper {
	
	private static final String PREF_NAME = "st";
	
	private static final String P_TOTALRT = "totalSum";
	private static final String P_LASTKEYWORD = "ltkw";
	
	public static String getTotalRingtoneCount(Context c){
		SharedPreferences p = c.getSharedPreferences(PREF_NAME, 0);
		// The count is kept as a string and comes back null until putTotalRingtoneCount has first
		// stored it.
		return p.getString(P_TOTALRT, null);
	}
	
	public static void putTotalRingtoneCount(Context c,String total){
		SharedPreferences p = c.getSharedPreferences(PREF_NAME, 0);
		SharedPreferences.Editor editor = p.edit();
		editor.putString(P_TOTALRT, total);
		editor.commit();
	}
	
	
	public static String getLastKeyword(Context c){
		SharedPreferences p = c.getSharedPreferences(PREF_NAME, 0);
		// Unlike the count, an unset keyword reads as an empty string rather than null.
		return p.getString(P_LASTKEYWORD, "");
	}
	
	public static void putLastKeyword(Context c,String kw){
		SharedPreferences p = c.getSharedPreferences(PREF_NAME, 0);
		SharedPreferences.Editor editor = p.edit();
		editor.putString(P_LASTKEYWORD, kw);
		editor.commit();
	}
	
}
