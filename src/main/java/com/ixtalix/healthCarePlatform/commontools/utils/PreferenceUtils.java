/*
 * Reads and writes string, int and boolean values in one private SharedPreferences file chosen by
 * name. An instance keeps only the file name and looks the file up through the application context
 * on each call, so instances made with the same name share the same stored values.
 */
package com.ixtalix.healthCarePlatform.commontools.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.ixtalix.healthCarePlatform.commontools.App;

/**
 * SharedPreferences 文件的读写
 */
public class PreferenceUtils {
	private final String mFileName;

	private PreferenceUtils(String fileName) {
		mFileName = fileName;
	}

	/**
	 * Returns a new instance on every call; nothing is cached here.
	 */
	public static PreferenceUtils getInstance(String fileName) {
		return new PreferenceUtils(fileName);
	}

	private SharedPreferences getPreferences() {
		return App.getContext().getSharedPreferences(mFileName, Context.MODE_PRIVATE);
	}

	public String getPrefString(String key, String defValue) {
		return getPreferences().getString(key, defValue);
	}

	public void setPrefString(String key, String value) {
		// apply() updates the in-memory values at once and writes to disk in the background, so a
		// later get already sees the new value.
		getPreferences().edit().putString(key, value).apply();
	}

	public int getPrefInt(String key, int defValue) {
		return getPreferences().getInt(key, defValue);
	}

	public void setPrefInt(String key, int value) {
		getPreferences().edit().putInt(key, value).apply();
	}

	public boolean getPrefBoolean(String key, boolean defValue) {
		return getPreferences().getBoolean(key, defValue);
	}

	public void setPrefBoolean(String key, boolean value) {
		getPreferences().edit().putBoolean(key, value).apply();
	}

	/**
	 * 清空整个文件
	 */
	public void clearPreference() {
		getPreferences().edit().clear().apply();
	}
}
