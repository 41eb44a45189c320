/*
 * Saves and reads a few app settings as key/value pairs in one private SharedPreferences file,
 * which is fetched again through the application object on every call. Each setter writes one key
 * and calls commit(), which writes to disk before it returns. Each getter returns its own default
 * when the key was never written, and also when no preferences object is available.
 */
package com.lorvomex.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.lorvomex.discolordj.DiscolorDJ;

public class PreferencesUtil {

	private static final String sharedPreferentcesName = "sharedPreferentces";
	private static final String KEY_CHECK_VERSION_UPDATE_TIME = "KEY_CHECK_VERSION_UPDATE_TIME";
	private static final String KEY_AI_DECIVE_TYPE = "KEY_AI_DECIVE_TYPE";
	private static final String KEY_AI_RESOURCE_TYPE = "KEY_AI_RESOURCE_TYPE";
	private static final String KEY_ON_LINE_DECIVE = "KEY_ON_LINE_DECIVE";
	private static final String KEY_ON_LINE_DECIVE2 = "KEY_ON_LINE_DECIVE2";
	private static final String KEY_LOCATION_CITY = "KEY_LOCATION_CITY";

	/**
	 * No instance is cached, so each getter or setter asks the application for the preferences
	 * file again by the same name.
	 */
	public static SharedPreferences getSharePreferences() {
		SharedPreferences prefs = DiscolorDJ.getApplication().getSharedPreferences(
				sharedPreferentcesName, Context.MODE_PRIVATE);
		return prefs;
	}

	public static void setCheckVersionUpdateTime(long time) {
		SharedPreferences prefs = PreferencesUtil.getSharePreferences();
		if (prefs != null) {
			// commit() is synchronous, so the caller waits until the value is on disk and a later
			// read sees it.
			prefs.edit().putLong(KEY_CHECK_VERSION_UPDATE_TIME, time).commit();
		}
	}

	public static long getCheckVersionUpdateTime() {
		SharedPreferences prefs = PreferencesUtil.getSharePreferences();
		if (prefs != null) {
			// Returns 0 when no time has been stored yet.
			return prefs.getLong(KEY_CHECK_VERSION_UPDATE_TIME, 0);
		}
		return 0;
	}

	public static void setAiDeciveType(int type) {
		SharedPreferences prefs = PreferencesUtil.getSharePreferences();
		if (prefs != null) {
			prefs.edit().putInt(KEY_AI_DECIVE_TYPE, type).commit();
		}
	}

	public static int getAiDeciveType() {
		SharedPreferences prefs = PreferencesUtil.getSharePreferences();
		if (prefs != null) {
			return prefs.getInt(KEY_AI_DECIVE_TYPE, 0);
		}
		return 0;
	}
	
	public static void setAiResourceType(int type) {
		SharedPreferences prefs = PreferencesUtil.getSharePreferences();
		if (prefs != null) {
			prefs.edit().putInt(KEY_AI_RESOURCE_TYPE, type).commit();
		}
	}

	public static int getAiResourceType() {
		SharedPreferences prefs = PreferencesUtil.getSharePreferences();
		if (prefs != null) {
			return prefs.getInt(KEY_AI_RESOURCE_TYPE, 0);
		}
		return 0;
	}
	
	public static void setOnLineDecive(int capability) {
		SharedPreferences prefs = PreferencesUtil.getSharePreferences();
		if (prefs != null) {
			prefs.edit().putInt(KEY_ON_LINE_DECIVE, capability).commit();
		}
	}

	public static int getOnLineDecive() {
		SharedPreferences prefs = PreferencesUtil.getSharePreferences();
		if (prefs != null) {
			// Unlike the other int keys, which default to 0, an unset value here reads as 0xFF
			// (255).
			return prefs.getInt(KEY_ON_LINE_DECIVE, 0xFF);
		}
		return 0xFF;
	}
	
	public static int getOnLineDecive2() {
		SharedPreferences prefs = PreferencesUtil.getSharePreferences();
		if (prefs != null) {
			return prefs.getInt(KEY_ON_LINE_DECIVE2, 0);
		}
		return 0;
	}
	
	public static void setOnLineDecive2(int capability) {
		SharedPreferences prefs = PreferencesUtil.getSharePreferences();
		if (prefs != null) {
			prefs.edit().putInt(KEY_ON_LINE_DECIVE2, capability).commit();
		}
	}
	
	public static void setCity(String city) {
		SharedPreferences prefs = PreferencesUtil.getSharePreferences();
		if (prefs != null) {
			prefs.edit().putString(KEY_LOCATION_CITY, city).commit();
		}
	}

	public static String getCity() {
		SharedPreferences prefs = PreferencesUtil.getSharePreferences();
		if (prefs != null) {
			// When the key is missing this returns the escaped string literal as its default, not
			// an empty string.
			return prefs.getString(KEY_LOCATION_CITY, "\u6df1\u5733");
		}
		// The empty string is returned only when no preferences object is available, so callers
		// can get two different defaults.
		return "";
	}

}
