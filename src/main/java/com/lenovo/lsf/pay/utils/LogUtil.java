/*
 * Routes tagged log messages to android.util.Log behind compile-time switches. As set here only
 * ERROR is on, so e() reaches logcat with its text prefixed by "gameSDK:    ", while d(), i() and
 * w() produce nothing. Overloads without a tag use "gameSDK", and Throwable overloads append a
 * stack trace that follows the cause chain. init() separately opens an append-mode log.log at the
 * external storage root, starting it afresh once it passes 2 MB.
 */
package com.lenovo.lsf.pay.utils;

import android.os.Environment;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.PrintStream;

public class LogUtil {

    static final int LOG_LEVEL_DEBUG = Log.VERBOSE;

    static final int LOG_LEVEL_INFO = Log.INFO;

    static final int LOG_LEVEL_WARN = 8;

    static final int LOG_LEVEL_ERROR = 16;

    static final int FILE_LOG_LEVEL = LOG_LEVEL_DEBUG;

    static final int LOGCAT_LEVEL = LOG_LEVEL_ERROR;

    /**
     * 2 * 1024 * 1024 = 2,097,152 bytes; init() deletes a file larger than this.
     */
    private static final int LOG_CUT_SIZE = 2 * 1024 * 1024; // 2M

    static PrintStream logStream;

    /**
     * Set only after the file stream opens, so a failed init() can be retried.
     */
    static boolean initialized = false;

    static final String LOG_FILE_NAME = "log.log";

    static final String LOG_ENTRY_FORMAT = "[%tF %tT][%s][%s]%s";

    static final String TAG = LogUtil.class.getSimpleName();
    
    /**
     * Per-level switches; as constants they make the disabled branches in d(), i() and w() never
     * run.
     */
    public static final boolean DEBUG = false;
    public static final boolean ERROR = true;
    public static final boolean WARN = false;
    public static final boolean INFO = false;

    public static final String PRO_NAME = "gameSDK";

    /**
     * The private constructor for prohibiting instantiation and inheritance.
     */
    private LogUtil() {}
    
    private static void write(String level, String tag, String message, Throwable err) {
    }
    
    public static void d(String msg) {
	d(getTagInternal(), msg);
    }
    
    public static void d(String tag, String msg) {
	if(DEBUG){
	    Log.d(tag, msg);
	    write("D", tag, msg, null);
	}
    }
    
    public static void d(String tag, String msg, Throwable err) {
	d(tag, msg + "\n" + getStackTraceString(err));
    }
    
    public static void i(String msg) {
	i(getTagInternal(), msg);
    }
    
    public static void i(String tag, String msg) {
	if(INFO){
	    Log.i(tag, msg);
	    write("I", tag, msg, null);
	}
    }
    
    public static void i(String tag, String msg, Throwable err) {
	i(tag, msg + "\n" + getStackTraceString(err));
    }
    
    public static void w(String msg) {
	w(getTagInternal(), msg);
    }

    public static void w(String tag, String msg) {
	if(WARN){
	    Log.w(tag, msg);
	    write("W", tag, msg, null);
	}
    }

    public static void w(String tag, String msg, Throwable err) {
	w(tag, msg + "\n" + getStackTraceString(err));
    }

    public static void e(String msg) {
	e(getTagInternal(), msg);
    }
    
    public static void e(Throwable msg) {
	e(getTagInternal(), getStackTraceString(msg));
    }

    public static void e(String tag, String msg) {
	if(ERROR){
	    Log.e(tag, "gameSDK:    "+msg);
	    write("E", tag, "gameSDK:    "+msg, null);
	}
    }

    public static void e(String tag, String msg, Throwable err) {
	e(tag, msg + "\n" + getStackTraceString(err));
    }

    private static String getTagInternal() {
	return "gameSDK";
    }

    /**
     * Builds each throwable's toString followed by one tab-indented "at" line per frame, then the
     * same for its cause, until getCause() returns null. A null err yields an empty string, so the
     * Throwable overloads then log the message plus a newline.
     */
    private static String getStackTraceString(Throwable err) {
        StringBuffer sb = new StringBuffer();
        Throwable tr = err;
        while (tr != null) {
            StackTraceElement[] elements = tr.getStackTrace();
            sb.append(tr.toString());
            sb.append("\n");
            for (int i = 0; i < elements.length; i++) {
                sb.append("\tat ");
                sb.append(elements[i].toString());
                sb.append("\n");
            }
            tr = tr.getCause();
        }
        return sb.toString();
    }
    
    public static synchronized void init() {
	// Repeat calls after a successful open return at once.
	if (initialized)
	    return;

	try {
	    File logRootFile = LogUtil.getSDRootFile();
	    if (logRootFile != null) {
		File logFile = new File(logRootFile, LOG_FILE_NAME);
		if (logFile.exists()) {
		    // Oversized files are removed and createNewFile then makes an empty one. For a kept
		    // file, createNewFile returns false and leaves its content, which the append-mode
		    // stream extends.
		    if (logFile.length() > LOG_CUT_SIZE) {
			logFile.delete();
		    }
		}
		logFile.createNewFile();
		Log.d(TAG, " : Log to file : " + logFile);
		// Closes a stream left from an earlier open before replacing it.
		if (logStream != null)
		    logStream.close();
		// The second argument turns on auto-flush, so println output reaches the file at once.
		logStream = new PrintStream(new FileOutputStream(logFile, true),
			true);
		initialized = true;
	    }
	} catch (Exception e) {
	    // Any failure is logged to logcat and leaves initialized false.
	    Log.e(TAG, "init log stream failed", e);
	}
    }

    public static boolean isSdCardAvailable() {
	// Any exception from the storage state query counts as unavailable; only MEDIA_MOUNTED counts
	// as available.
	boolean mode = true;
	try {
	    mode = android.os.Environment.getExternalStorageState().equals(
		    android.os.Environment.MEDIA_MOUNTED);
	} catch (Exception e) {
	    mode = false;
	}
	return mode;
    }

    /**
     * Returns null when external storage is not mounted, which makes init() skip opening a file.
     */
    public static File getSDRootFile() {
	if (isSdCardAvailable()) {
	    return android.os.Environment.getExternalStorageDirectory();
	}
	return null;
    }

}
