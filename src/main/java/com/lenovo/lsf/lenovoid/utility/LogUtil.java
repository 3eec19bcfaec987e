/*
 * Static logging facade that prefixes messages with PRO_NAME and writes errors both to logcat and
 * to an appended file in the external storage root. Only the error methods produce output, because
 * the debug, info and warn methods that take a tag have empty bodies. Each file write calls init,
 * which opens the stream lazily. A failed or missing stream clears initialized, so the next write
 * tries to open it again.
 */
package com.lenovo.lsf.lenovoid.utility;

import android.os.Environment;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.PrintStream;
import java.util.Date;

public class LogUtil {

    /**
     * Only ERROR is true; the other flags are false because they are built from DEBUG, which is
     * false.
     */
    public static final boolean DEBUG = false;
    public static final boolean INFO = DEBUG || false;
    public static final boolean WARN = DEBUG || false;
    public static final boolean ERROR = DEBUG || true;

    static final String TAG = LogUtil.class.getSimpleName();
    public static String PRO_NAME = "lenovoID";
    static boolean initialized = false;
    static final String LOG_FILE_NAME = "log.log";
    static PrintStream logStream;
    /**
     * Lower numbers are more verbose: a message goes to a sink when the sink's level is less than
     * or equal to the message level, so logcat takes error only and the file takes debug and
     * above.
     */
    static final int LOG_LEVEL_DEBUG = 2;
    static final int LOG_LEVEL_INFO = 4;
    static final int LOG_LEVEL_WARN = 8;
    static final int LOG_LEVEL_ERROR = 16;
    static final int LOGCAT_LEVEL = LOG_LEVEL_ERROR;
    static final int FILE_LOG_LEVEL = LOG_LEVEL_DEBUG;
    /**
     * Fields are date, time, type letter, tag and message; write passes the same Date twice to
     * fill the %tF and %tT fields.
     */
    static final String LOG_ENTRY_FORMAT = "[%tF %tT][%s][%s]%s";

    private LogUtil() {
    }

    public static void d(String msg) {
        d(getTagInternal(), msg);
    }

    /**
     * The body is empty, so every d overload ends here and produces no output; the same holds for
     * i and w below.
     */
    public static void d(String tag, String msg) {
    }

    public static void d(String tag, String msg, Throwable t) {
        d(tag, msg + "\n" + getStackTraceString(t));
    }

    public static void i(String msg) {
        i(getTagInternal(), msg);
    }

    public static void i(String tag, String msg) {
    }

    public static void i(String tag, String msg, Throwable t) {
        i(tag, msg + "\n" + getStackTraceString(t));
    }

    public static void w(String msg) {
        w(getTagInternal(), msg);
    }

    public static void w(String tag, String msg) {
    }

    public static void w(String tag, String msg, Throwable t) {
        w(tag, msg + "\n" + getStackTraceString(t));
    }

    public static void e(String msg) {
        e(getTagInternal(), msg);
    }

    public static void e(Throwable t) {
        e(getTagInternal(), getStackTraceString(t));
    }

    public static void e(String tag, String msg) {

        // With LOGCAT_LEVEL equal to LOG_LEVEL_ERROR and FILE_LOG_LEVEL equal to LOG_LEVEL_DEBUG,
        // both checks pass, so every error goes to logcat and to the file.
        if (LOGCAT_LEVEL <= LOG_LEVEL_ERROR) {
            Log.e(tag, PRO_NAME + ":   " + msg);
        }
        if (FILE_LOG_LEVEL <= LOG_LEVEL_ERROR) {
            // Passes a null throwable because the three-argument e and e(Throwable) already fold
            // the stack trace into msg.
            write("E", tag, PRO_NAME + ":   " + msg, null);
        }
    }

    public static void e(String tag, String msg, Throwable t) {

        e(tag, msg + "\n" + getStackTraceString(t));
    }

    private static String getStackTraceString(Throwable t) {
        StringBuffer msg = new StringBuffer();
        // Follows the cause chain, printing each throwable's toString and its frames; a null t
        // yields an empty string.
        for (Throwable ex = t; ex != null; ex = ex.getCause()) {
            StackTraceElement[] stacks = ex.getStackTrace();
            msg.append(ex.toString()).append("\n");
            for (int i = 0; i < stacks.length; i++) {
                msg.append("\tat ").append(stacks[i].toString()).append("\n");
            }
        }
        return msg.toString();
    }

    private static void write(String type, String tag, String msg, Throwable t) {
        // Called on every write; once a stream is open, init returns at once under the class lock.
        LogUtil.init();
        if (logStream != null && !logStream.checkError()) {
            Date now = new Date();
            logStream.printf(LOG_ENTRY_FORMAT, now, now, type, tag, msg);
            logStream.println();
            if (t != null) {
                logStream.print(getStackTraceString(t));
                logStream.println();
            }
        } else {
            // Clearing the flag makes the next write call init again, which closes the broken
            // stream and reopens the file.
            synchronized (LogUtil.class) {
                initialized = false;
            }
        }

    }

    public static synchronized void init() {
        if (initialized) {
            return;
        }
        try {
            File sdFile = LogUtil.getSDRootFile();
            if (null != sdFile) {
                File lf = new File(sdFile, LOG_FILE_NAME);
                // A file larger than 2 MB (2,097,152 bytes) is deleted and started fresh before
                // being reopened.
                if (lf.exists() && lf.length() > (2 * 1024 * 1024)) {
                    lf.delete();
                }

                lf.createNewFile();
                Log.d(TAG, " : Log to file : " + lf);
                if (null != logStream) {
                    logStream.close();
                }
                
                // Opens in append mode with autoflush, so each println reaches the file without an
                // explicit flush.
                logStream = new PrintStream(new FileOutputStream(lf, true),
                        true);
                // Set only after the stream opens; when storage is unmounted or opening throws,
                // the flag stays false and each write retries.
                initialized = true;
            }
            
        } catch (Exception e) {
            Log.e(TAG, "init log stream failed", e);

        }
    }

    public static boolean isSdCardAvailable() {
        String status = Environment.getExternalStorageState();
        // Only MEDIA_MOUNTED counts, so read-only or absent storage gives a null root and no file
        // logging.
        if (status.equals(Environment.MEDIA_MOUNTED)) {
            return true;
        } else {
            return false;
        }
    }

    public static File getSDRootFile() {
        if (isSdCardAvailable()) {
            return Environment.getExternalStorageDirectory();
        } else {
            return null;
        }
    }

    private static String getTagInternal() {
        return PRO_NAME;
    }
}
