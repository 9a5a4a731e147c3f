/*
 * Reads and writes ad cache settings kept in the private adPrefs preferences file.
 */
package com.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 广告缓存的设置，保存在SharedPreferences中
 */
public class AdPrefs {
	SharedPreferences prefs = null;

	private AdPrefs(Context context) {
		prefs = context.getSharedPreferences("adPrefs", Context.MODE_PRIVATE);
	}

	public static AdPrefs getInstance(Context context) {
		// Each call builds a new wrapper over the same preferences file, so all instances see the
		// same values.
		return new AdPrefs(context);
	}

	public boolean isCacheEnabled() {
		return prefs.getBoolean("cacheEnabled", true);
	}

	public long getLastLoadTime() {
		return prefs.getLong("lastLoadTime", 0L);
	}

	public void setLastLoadTime(long time) {
		prefs.edit().putLong("lastLoadTime", time).apply();
	}
}
