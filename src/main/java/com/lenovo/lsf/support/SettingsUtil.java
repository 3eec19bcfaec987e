/*
 * Stores string, int and long values by key, either in Settings.System or in private text files
 * named key plus .txt; useFileStorage picks the backend on every call. The choice is made once per
 * process and cached, so all reads and writes in a process use the same backend. Numbers go to
 * files as decimal text and are parsed back, and a failed parse gives the caller's default.
 */
package com.lenovo.lsf.support;

import android.content.Context;
import android.os.Build;
import android.provider.Settings;
import android.util.Log;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

public class SettingsUtil {

	/**
	 * -1 means not yet decided, 0 selects Settings.System, and 1 or 2 selects files. It is never
	 * reset, so the first Context passed decides for the whole process.
	 */
	private static int cachedMode = -1;

	public static boolean useFileStorage(Context c) {
		// Use text files instead of Settings.System on Android 6.0+ when the
		// client's targetSdkVersion >= 23, or for the device package on
		// Android 7.0+
		if (cachedMode < 0) {
			if (Build.VERSION.SDK_INT >= 23 && !("com.lenovo.lsf.device".equals(c.getPackageName()))
					&& c.getApplicationInfo().targetSdkVersion >= 23) {
				cachedMode = 1;
			} else if (Build.VERSION.SDK_INT >= 24
					&& "com.lenovo.lsf.device".equals(c.getApplicationContext().getPackageName())) {
				cachedMode = 2;
			} else {
				cachedMode = 0;
			}
		}
		switch (cachedMode) {
		case 0:
			return false;
		case 1:
		case 2:
			return true;
		}
		return false;
	}

	public static boolean isLegacyTarget(Context c) {
		return !(Build.VERSION.SDK_INT >= 23 && c.getApplicationInfo().targetSdkVersion >= 23);
	}

	public static void putString(Context context, String key, String value) {
		if (useFileStorage(context)) {
			writeTextFile(context, key, value);
			Log.d("SettingsUtil", "put in TXT: key=" + key + ", value=" + value);
		} else {
			Settings.System.putString(context.getContentResolver(), key, value);
			Log.d("SettingsUtil", "put in SYS: key=" + key + ", value=" + value);
		}
	}

	public static String getString(Context context, String key, String defaultValue) {
		String rst = null;
		if (useFileStorage(context)) {
			rst = readTextFile(context, key, null);
		} else {
			rst = Settings.System.getString(context.getContentResolver(), key);
		}
		// Either backend can return null for a missing key, and that case maps to defaultValue.
		rst = rst != null ? rst : defaultValue;
		return rst;
	}

	public static void putInt(Context context, String key, int value) {
		if (useFileStorage(context)) {
			writeTextFile(context, key, String.valueOf(value));
			Log.d("SettingsUtil", "put in TXT: key=" + key + ", value=" + value);
		} else {
			Settings.System.putInt(context.getContentResolver(), key, value);
			Log.d("SettingsUtil", "put in SYS: key=" + key + ", value=" + value);
		}
	}

	public static int getInt(Context context, String key, int defaultValue) {
		int rst = defaultValue;
		if (useFileStorage(context)) {
			try {
				// An empty default makes a missing file fail parseInt. The resulting
				// NumberFormatException is swallowed, so defaultValue is returned.
				String v = readTextFile(context, key, "");
				rst = Integer.parseInt(v);
			} catch (RuntimeException e) {
				;
			}
		} else {
			rst = Settings.System.getInt(context.getContentResolver(), key, defaultValue);
		}
		return rst;
	}

	public static void putLong(Context context, String key, long value) {
		if (useFileStorage(context)) {
			writeTextFile(context, key, String.valueOf(value));
			Log.d("SettingsUtil", "put in TXT: key=" + key + ", value=" + value);
		} else {
			Settings.System.putLong(context.getContentResolver(), key, value);
			Log.d("SettingsUtil", "put in SYS: key=" + key + ", value=" + value);
		}
	}

	public static long getLong(Context context, String key, long defaultValue) {
		long rst = defaultValue;
		if (useFileStorage(context)) {
			try {
				String v = readTextFile(context, key, "");
				rst = Long.parseLong(v);
			} catch (RuntimeException e) {
				;
			}
		} else {
			rst = Settings.System.getLong(context.getContentResolver(), key, defaultValue);
		}
		return rst;
	}

	public static String readTextFile(Context context, String key, String defaultValue) {
		String rst = defaultValue;
		FileInputStream f = null;
		try {
			// Files live in the app's private files directory; a missing file or a read error
			// leaves defaultValue.
			f = context.openFileInput(key + ".txt");
			rst = StreamUtil.readString(f);
			f.close();
		} catch (IOException e) {
			;
		} finally {
			if (f != null) {
				try {
					f.close();
				} catch (IOException e) {
					;
				}
			}
		}
		return rst;
	}

	public static void writeTextFile(Context context, String key, String value) {
		FileOutputStream f = null;
		try {
			f = context.openFileOutput(key + ".txt", Context.MODE_PRIVATE);
			// MODE_PRIVATE replaces any earlier content, and the bytes use the platform default
			// charset. A null value throws a NullPointerException, which the IOException handler
			// does not catch.
			f.write(value.getBytes());
			f.close();
		} catch (IOException e) {
			;
		} finally {
			if (f != null) {
				try {
					f.close();
				} catch (IOException e) {
					;
				}
			}
		}
	}
}
