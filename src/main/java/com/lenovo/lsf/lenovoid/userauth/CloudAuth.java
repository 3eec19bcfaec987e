/*
 * Reads a per-package JSON file from external storage and keeps its user id, user name and st in
 * static fields. It then exchanges the st for a tgt on a background thread. init sets AUTH_URL
 * from metadata, runs checkCloud, and passes the st to authToken, which starts a thread running
 * AuthTokenRunnable with this instance. connectStreamResult reads an HTTP response body for that
 * exchange. The static fields are shared by every caller, so the getters return data only after
 * checkCloud, and for the tgt a successful authToken, has filled them.
 */
package com.lenovo.lsf.lenovoid.userauth;

import android.content.Context;
import android.text.TextUtils;

import com.lenovo.lsf.lenovoid.OnAuthenListener;
import com.lenovo.lsf.lenovoid.utility.LogUtil;
import com.lenovo.lsf.lenovoid.utility.Utility;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;

import org.json.JSONObject;

public class CloudAuth {

	public static final String TAG = "fastonekey";

	/**
	 * Holds the text from the most recent readTxtFile call made by checkCloud.
	 */
	private String content = null;

	private final static String mGameCenterRid = "gamecenter.example";

	private static CloudAuth instance = null;
	/**
	 * Set true by readTxtFile whenever the file has text, and set again by checkCloud after
	 * parsing.
	 */
	public static boolean isCloud = false;
	static String userName = null;
	static String userId = null;
	static String stData = null;
	
	static String tgtData = null;

	static boolean isLogin = false;
	/**
	 * Base URL ending in '?' so query parameters can be appended; init replaces it when the
	 * metadata value is present.
	 */
	public static String AUTH_URL = "http://tgt-service.example/lid/getTgtBySt?";

	/**
	 * <p>
	 * Instance.
	 * </p>
	 * 
	 * @return Return instance
	 */
	public static synchronized CloudAuth getInstance() {
		// The method is synchronized, so concurrent first calls still create a single instance.
		if (null == instance) {
			instance = new CloudAuth();
		}
		return instance;
	}

	/**
	 * check cloud usr info and st
	 * @param context
	 * @return
	 */
	public boolean checkCloud(Context context) {
		try {
			// readTxtFile returns "" rather than null when the file is missing or unreadable, so
			// the length call does not throw on that path.
			content = readTxtFile(context);
			LogUtil.i(TAG, "-----CloudAuth--checkCloud-----content length :" + content.length());
			if (TextUtils.isEmpty(content)) {
				isCloud = false;
			} else {
				// If parsing throws, the catch returns isCloud, which readTxtFile has already set
				// true for non-empty text. optString yields "" for missing keys, so an absent "st"
				// becomes an empty stData.
				JSONObject json = new JSONObject(content);
				userId = json.optString("userId");
				userName = json.optString("userName");
				stData = json.optString("st");
				isCloud = true;
				LogUtil.i(TAG, "-----CloudAuth--checkCloud-----userId :" + userId + "  userName:"
						+ userName);
			}
		} catch (Exception e) {
			return isCloud;
		}
		return isCloud;

	}

	/**
	 * auth token
	 * @param context
	 * @param listener
	 */
	public void init(final Context context,final OnAuthenListener listener) {

		String authUrl = Utility.getLenovoMetaData("lenovo.cloudauth.url", context);
		// A null metadata value keeps the current AUTH_URL.
		if (authUrl != null) {
			AUTH_URL = authUrl;
		}
		checkCloud(context);
		if (isCloud) {
			// A missing or empty st reports failure with "" before any network work starts.
			if(stData==null||stData.isEmpty()){
				listener.onFinished(false,"");
				return;
			}
			instance.authToken(stData, new OnAuthenListener() {
				public void onFinished(boolean success, String result) {
					if (success) {
						try {
							// On success the result is kept as the tgt and the login flag is set,
							// but the caller's listener receives stData rather than the tgt.
							tgtData = result;
							isLogin = true;
							CloudAuth.isCloud = true;
							
						} catch (Exception e) {

						}
						listener.onFinished(true, stData);
						LogUtil.i(TAG, "-----CloudAuth--authToken-----success");
					} else {
						listener.onFinished(false,"");
						LogUtil.i(TAG, "-----CloudAuth--authToken-----fail result :" + result);
					}
				}
			});
		} else {
			listener.onFinished(false,"");
		}
	}
	public static boolean isLogin() {
		return isLogin;
	}
	public String getUserName() {
		return userName;
	}

	public String getUserId() {
		return userId;
	}

	public String getSt() {
		return stData;
	}

	public String geTgt() {
		return tgtData;
	}

	/**
	 * read cloud usr info and st File.
	 * 
	 * @param context
	 */
	public static String readTxtFile(Context context) {

		// Starting from "" means a missing file, a directory or a read error all yield an empty
		// result.
		String content = "";

		// For package com.example.app this is /sdcard/hmcp-apkinfos/com.example.app.info.
		String fileName = "/sdcard/hmcp-apkinfos/" + context.getPackageName() + ".info";

		File file = new File(fileName);
		InputStreamReader reader = null;
		BufferedReader bReader = null;
		InputStream in = null;
		if (file.isDirectory()) {
			LogUtil.d(TAG, "The File doesn't not exist.");
		} else {
			try {
				in = new FileInputStream(file);
				reader= new InputStreamReader(in);
				bReader = new BufferedReader(reader);
				String line = "";
				while ((line = bReader.readLine()) != null) {
					// Each line gets "\n" appended, so a one-line file "x" yields "x\n".
					content += line + "\n";
				}
				in.close();
			} catch (FileNotFoundException e) {
				LogUtil.d(TAG, "The File doesn't not exist.");
			} catch (IOException e) {
				LogUtil.d(TAG, e.getMessage());
			}
		}
		// Side effect: any non-empty text marks the app as cloud, even before the JSON is parsed.
		if (!TextUtils.isEmpty(content)) {
			isCloud = true;
		}
		return content;
	}

	/**
	 * Exchanges the st for a tgt on a background thread.
	 * 
	 * @param st
	 *            The st
	 * @param onAutheHandler
	 *            The listener
	 */
	public void authToken(final String st,final OnAuthenListener onAutheHandler) {
		// Starts a new thread on each call and returns immediately; the listener is invoked from
		// that work.
		new Thread(new AuthTokenRunnable(this, st, onAutheHandler)).start();

	}

	/**
	 * Reads the whole response body as utf-8.
	 * 
	 * @param conn
	 * @return
	 */
	final String connectStreamResult(HttpURLConnection conn) {
		InputStream in = null;
		String result = "";
		try {
			in = new BufferedInputStream(conn.getInputStream());
			ByteArrayOutputStream arrayOutputStream = new ByteArrayOutputStream();
			// The body is read in 1024-byte chunks; a 2500-byte body takes reads of 1024, 1024 and
			// 452 bytes.
			byte[] c = new byte[1024];
			int i = 0;
			while ((i = in.read(c)) != -1) {
				arrayOutputStream.write(c, 0, i);
				arrayOutputStream.flush();
			}
			 arrayOutputStream.close();
			 // The bytes are decoded only after the whole body is collected, so multi-byte UTF-8
			 // characters split across chunks decode correctly.
			 result = arrayOutputStream.toString("utf-8");
			 LogUtil.i(TAG, "authToken result length = " + result.length());
			 
		} catch (Exception e) {
			// On any failure the error is logged and "" is returned.
			LogUtil.e(TAG, "authToken  http error msg : " + e.getMessage());
		} finally {
			// The stream is closed in finally whether reading succeeded or not; a close error is
			// ignored.
			if (in != null) {
				try {
					in.close();
				} catch (IOException e) {
				}
			}
		}

		return result;
	}

}
