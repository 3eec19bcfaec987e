/*
 * Watches the SMS content provider and, one second after any change, scans unread inbox messages
 * from newest to oldest for a verification code. The first message whose text contains both the
 * app-name string and the verification-code string is reduced to its digits and handed to the
 * SmsVerifyCodeReceiver. The observer registers itself in the constructor and unregisters after
 * the first scan, whether or not a code was found, so regist must be called to listen again.
 */
package com.lenovo.lsf.lenovoid.ui;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Context;
import android.database.ContentObserver;
import android.database.Cursor;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;

import com.lenovo.lsf.lenovoid.analytics.AnalyticsDataHelper;
import com.lenovo.lsf.lenovoid.utility.ResourceProxy;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class LenovoSMSReceiver extends ContentObserver{

    /**
     * the activity context
     */
    private Context mContext;
    /**
     * the content resolver
     */
    private ContentResolver contentResolver;
    /**
     * the uri of sms
     */
    private Uri uri = Uri.parse("content://sms/");
    SmsVerifyCodeReceiver smsVerifyCodeReceiver;

    public LenovoSMSReceiver(Activity activity,
                             SmsVerifyCodeReceiver receive) {
        // Change notifications are delivered through a handler on the activity's main looper.
        super(new Handler(activity.getMainLooper()));
        contentResolver = activity.getContentResolver();
        this.mContext = activity;
        contentResolver.registerContentObserver(uri, true, this);

        smsVerifyCodeReceiver = receive;
    }

    public void unRegist() {
        contentResolver.unregisterContentObserver(this);
    }

    public void regist() {
        // content://sms
        contentResolver.registerContentObserver(uri, true, this);

    }

    @Override
    public void onChange(boolean selfChange) {
        // Each change queues its own message 1000 ms later, so several changes within that second
        // lead to several scans.
        mHandler.sendEmptyMessageDelayed(SMS_RECEIVED, 1*1000);
    }

    public interface SmsVerifyCodeReceiver {
        public void onReceive(String s);
    }

    private static final int SMS_RECEIVED = 1;

    private Handler mHandler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case SMS_RECEIVED:
                    String code = getVerifyCode();
                    if (code != null){
                        smsVerifyCodeReceiver.onReceive(code);
                    }
                    // Stops observing after this scan even when code is null, so later SMS are
                    // ignored until regist is called.
                    unRegist();
                    break;

                default:
                    break;
            }
        }
    };

    /**
     * Returns the digits of the first matching unread inbox message, or null when the query gives
     * no cursor, there are no rows, or no message matches.
     */
    public String getVerifyCode() {
        String[] projection = new String[]{"_id",
                "address", "person", "body", "date", "type",
        };

        final String DEFAULT_SORT_ORDER = "date desc"; // newest first

        String where = "type = 1 and read = 0"; // unread messages in the inbox

        String verifycode = null;
        Cursor cursor = contentResolver.query(uri, projection, where, null,
                DEFAULT_SORT_ORDER);
        if (cursor != null) {
            int bodyIndex = cursor.getColumnIndex("body"); // index of the message text column
            while (cursor.moveToNext()) {
                String number = cursor.getString(bodyIndex); // the message text
                // only messages naming the app and a verification code
                if (number.contains(mContext.getString(ResourceProxy.getResource(mContext,
                        "string", "com_lenovo_lsf_ui_name")))
                        && number.contains(mContext.getString(ResourceProxy
                        .getResource(mContext, "string", "com_lenovo_lsf_register_string_verifycode")))) {
                    verifycode = match(number);
                    if (verifycode != null) {
                        // The cursor is closed on this early return as well as on the normal exit
                        // below.
                        cursor.close();
                        AnalyticsDataHelper.trackEvent("lenovoid_findPwd",
                                "get_captcha_from_sms_database");
                        return verifycode;
                    }
                }
            }
            cursor.close();
        }
        return null;
    }

    /**
     * Returns all digits of the message text, or null if it has none.
     */

    private String match(String inputContent) {

        String result = null;
        // The pattern matches any single non-digit, so replaceAll deletes everything except the
        // digits.
        Pattern continuousNumberPattern = Pattern.compile("[^0-9]");

        Matcher m = continuousNumberPattern.matcher(inputContent);

        // Every digit in the text is kept, so other numbers merge into the result: "code 123456,
        // valid 5 min" yields "1234565".
        result = m.replaceAll("").trim();
        if (!result.equals("")) {
            return m.replaceAll("").trim();
        } else {
            return null;
        }

    }
}
