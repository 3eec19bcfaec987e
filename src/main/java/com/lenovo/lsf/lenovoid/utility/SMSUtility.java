/*
 * Sends text messages and probes the phone's SIM and operator state, using reflection so it runs
 * on handsets whose telephony classes differ. The sending methods take either a number and a body
 * or an SmsOneKeyInfo. From an SmsOneKeyInfo they use the body and the first number in the send
 * list, then pass these to SmsManager or to a dual-SIM manager loaded by name; both paths tag the
 * send with an SMS_ACTION broadcast. getNO and getSO read an operator string from TelephonyManager
 * and normalize it through getSimString, falling back to an IMSI prefix. getIMSI and isSimReady
 * try several vendor method names in a fixed order until one gives data, and most failures are
 * swallowed and reported as null or false.
 */
package com.lenovo.lsf.lenovoid.utility;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.provider.Settings;
import android.telephony.SmsManager;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import java.lang.reflect.Method;

/**
 * Sending sms common related methods
 * 
 */
public class SMSUtility {
	private static final String TAG = "SMSUtility";
	/**
	 * Request code for both send paths; with the same SMS_ACTION intent, repeated sends resolve to
	 * the same PendingIntent rather than distinct ones.
	 */
	private static final int REQUEST_CODE = 1;
	/**
	 * Action of the sent-intent broadcast, so a receiver registered for it gets the send result.
	 */
	public static final String SMS_ACTION = "SMS_SEND_ACTION";
	/**
	 * Class name and static factory name that ReflectUtils.invokeClass calls with a Context
	 * argument as the multi-SIM fallback in getSO and isSimReady.
	 */
	private static final String KEY_INVOCK_CLASS = "android.provider.MultiSIMUtils";
	private static final String KEY_INVOCK_INIT_METHOD = "getDefault";

	/**
	 * Judge the plane mode is on
	 * 
	 * @param context
	 * @return 
	 */
	public static boolean isAirplaneModeOn(Context context) {
		boolean isAirModeOn = false;
		try {
			// Reads the global airplane-mode key through Settings.System; a missing value defaults
			// to 0 (off), and any exception leaves the result false.
			isAirModeOn = (Settings.System.getInt(context.getContentResolver(),
					Settings.Global.AIRPLANE_MODE_ON, 0) != 0);
		} catch (Exception e) {
		}
		return isAirModeOn;
	}

	/**
	 * 
	 * @param context
	 * @param info
	 */
	public static void sendMessage(Context context, SmsOneKeyInfo info) {
		String mSendBody = info.getSendBody();
		// info must be non-null here, unlike in sendMultiSimSms; an empty send list throws
		// IndexOutOfBoundsException before the empty check below can run.
		String mSendNumber = (String) info.getNumberSendList().get(0);
		sendMessage(context, mSendNumber, mSendBody);
	}

	public static void sendMessage(Context context, String mSendNumber,
			String mSendBody) {
		// A null or empty number or body only logs and returns, so nothing is sent and no
		// broadcast fires.
		if (TextUtils.isEmpty(mSendNumber) || TextUtils.isEmpty(mSendBody)) {
			LogUtil.d(TAG, "number or message is empty");
			return;
		}
		LogUtil.d(TAG, "send message");
		SmsManager manager = SmsManager.getDefault();
		// Flags 0 and the shared request code; only a sent-intent is given, no delivery intent,
		// and the null service-center address means the default one is used.
		PendingIntent broadCastIntent = PendingIntent.getBroadcast(context,
				REQUEST_CODE, new Intent(SMS_ACTION), 0);
		manager.sendTextMessage(mSendNumber, null, mSendBody, broadCastIntent,
				null);
	}

	public static void sendMultiSimSms(Context context, SmsOneKeyInfo info) {
		// A null info returns silently, but an empty send list still throws from get(0).
		if (info == null)
			return;
		String mSendBody = info.getSendBody();
		String mSendNumber = (String) info.getNumberSendList().get(0);
		sendMultiSimSms(context, mSendNumber, mSendBody);
	}

	public static void sendMultiSimSms(Context context, String mSendNumber,
			String mSendBody) {
		if (TextUtils.isEmpty(mSendNumber) || TextUtils.isEmpty(mSendBody)) {
			LogUtil.d(TAG, "number or message is empty");
			return;
		}
		LogUtil.d(TAG, "send message");
		try {
			// getDefault is invoked with the Class object as receiver, which only succeeds when it
			// is static.
			Class<?> MSimSmsManager = Class
					.forName("android.telephony.MSimSmsManager");
			Method getDefault = MSimSmsManager.getMethod("getDefault");
			Object smsManager = getDefault.invoke(MSimSmsManager);

			Method sendTextMessage = MSimSmsManager.getMethod(
					"sendTextMessage", String.class, String.class,
					String.class, PendingIntent.class, PendingIntent.class,
					int.class);

			PendingIntent broadCastIntent = PendingIntent.getBroadcast(context,
					REQUEST_CODE, new Intent(SMS_ACTION), 0);

			// Same arguments as SmsManager.sendTextMessage plus a trailing int passed as 1. A
			// missing class or method, or any other failure, is logged and swallowed, so nothing
			// is sent and no SMS_ACTION broadcast fires.
			sendTextMessage.invoke(smsManager, mSendNumber, null, mSendBody,
					broadCastIntent, null, 1);
		} catch (Exception e1) {
			e1.printStackTrace();
			LogUtil.d(TAG, e1.toString());
		}

	}

	public static String getNO(Context context, String mCachedIMSI) {
		String mCachedNetworkOperator = "";
		TelephonyManager telephonyManager = (TelephonyManager) context
				.getSystemService(Context.TELEPHONY_SERVICE);
		try {
			// Called by reflection only when ReflectUtils reports the method. A failure leaves the
			// empty string, which getSimString replaces with the IMSI prefix when mCachedIMSI is
			// longer than five characters.
			if (ReflectUtils.hasMethod(telephonyManager.getClass(),
					"getNetworkOperator")) {
				mCachedNetworkOperator = (String) telephonyManager.getClass()
						.getMethod("getNetworkOperator")
						.invoke(telephonyManager);
			}
		} catch (Exception e) {
		}
		String networkOperator = getSimString(mCachedIMSI,
				mCachedNetworkOperator);
		LogUtil.d(TAG, "networkOperator" + "  ======= " + networkOperator);
		// A whitespace-only result is reported as null, the same as no result.
		if (networkOperator == null || networkOperator.trim().equals("")) {
			return null;
		} else {
			return networkOperator;
		}

	}

	public static String getSO(Context context, String mCachedIMSI) {
		String SimOperator = "";
		TelephonyManager telephonyManager = (TelephonyManager) context
				.getSystemService(Context.TELEPHONY_SERVICE);
		try {
			if (ReflectUtils.hasMethod(telephonyManager.getClass(),
					"getSimOperator")) {
				SimOperator = (String) telephonyManager.getClass()
						.getMethod("getSimOperator").invoke(telephonyManager);
			}

		} catch (Exception e) {

		}
		String sim = getSimString(mCachedIMSI, SimOperator);
		LogUtil.d(TAG, "simOperator" + "  ======= " + sim);
		// When neither the SIM operator nor the cached IMSI gives a value, asks the multi-SIM
		// helper for slot 0's subscriber ID, then slot 1's. It returns the first five characters
		// of the first one longer than five; for example, "1234567" gives "12345".
		if (sim == null || sim.trim().equals("")) {
			Object multiSIMUtils = ReflectUtils.invokeClass(
					KEY_INVOCK_CLASS, KEY_INVOCK_INIT_METHOD,
					new Class[] { Context.class }, context);
			LogUtil.i(TAG, "multiSIMUtils inside:::" + multiSIMUtils);
			if (multiSIMUtils != null) {
				Object sub0 = null;
				String imsi0 = null;
				sub0 = ReflectUtils.invoke(multiSIMUtils, "getSubscriberId",
						new Class[] { int.class }, 0);
				if (sub0 != null) {
					imsi0 = (String) sub0;
				}
				if (imsi0 != null && imsi0.length() > 5) {
					return imsi0.substring(0, 5);
				}
				Object sub1 = null;
				String imsi1 = null;
				sub1 = ReflectUtils.invoke(multiSIMUtils, "getSubscriberId",
						new Class[] { int.class }, 1);
				if (sub1 != null) {
					imsi1 = (String) sub1;
				}
				if (imsi1 != null && imsi1.length() > 5) {
					return imsi1.substring(0, 5);
				}
			}
			return null;
		} else {
			return sim;
		}

	}

	public static String getIMSI(Context context) {
		// Both slots are always queried; slot 0 wins when non-empty, otherwise slot 1, and two
		// empty results become null rather than "".
		String imsi = getIMSI(context, 0);
		String imsi1 = getIMSI(context, 1);
		if (imsi == null || imsi.equals("")) {
			if (imsi1 == null || imsi1.equals("")) {
				imsi = null;
			} else {
				imsi = imsi1;
			}
		}
		return imsi;
	}

	public static String getIMSI(Context context, int card) {
		TelephonyManager telephonyManager = (TelephonyManager) context
				.getSystemService(Context.TELEPHONY_SERVICE);
		String imsi = null;

		// Tries these in order, each only while the result is still null or empty:
		// getSubscriberId(int), getSubscriberIdGemini(int), getSubscriberId(long), then the
		// slot-less getSubscriberId(). The last step ignores card, so both slots can report the
		// same IMSI.
		try {
			imsi = (String) getTelephonyManagerInvoke(telephonyManager,
					"getSubscriberId", card);
		} catch (final Exception error1) {
		}
		if (!(imsi != null && imsi.length() != 0)) {
			try {
				imsi = (String) getTelephonyManagerInvoke(telephonyManager,
						"getSubscriberIdGemini", card);
			} catch (final Exception error2) {
			}
		}

		if (!(imsi != null && imsi.length() != 0)) {
			try {
				imsi = (String) getTelephonyManagerInvoke(telephonyManager,
						"getSubscriberId", (long) card);
			} catch (final Exception error3) {
			}
		}

		if (!(imsi != null && imsi.length() != 0)) {
			try {
				imsi = telephonyManager.getSubscriberId();
			} catch (final Exception error4) {
			}
		}
		return imsi;
	}

	public static boolean isSimReady(Context context) {
		int state = TelephonyManager.SIM_STATE_UNKNOWN;
		TelephonyManager telephonyManager = (TelephonyManager) context
				.getSystemService(Context.TELEPHONY_SERVICE);
		try {
			if (ReflectUtils.hasMethod(telephonyManager.getClass(),
					"getSimState")) {
				state = (Integer) telephonyManager.getClass()
						.getMethod("getSimState").invoke(telephonyManager);
			}
		} catch (Exception e) {
		}
		// A READY state from getSimState ends the check; otherwise a non-empty IMSI from either
		// slot also counts as ready.
		if (state == TelephonyManager.SIM_STATE_READY) {
			return true;
		} else {
			String imsi = SMSUtility.getIMSI(context, 0);
			String imsi1 = SMSUtility.getIMSI(context, 1);
			if (TextUtils.isEmpty(imsi) && TextUtils.isEmpty(imsi1)) {
				// Last resort: per-slot states from the multi-SIM helper, with -1 when a state is
				// missing. Slot 1 is examined only when slot 0 is not READY, and a READY slot
				// still needs a non-empty subscriber ID to return true.
				Object multiSIMUtils = ReflectUtils.invokeClass(
						KEY_INVOCK_CLASS, KEY_INVOCK_INIT_METHOD,
						new Class[] { Context.class }, context);
				if (multiSIMUtils != null) {
					try {
						int sim1, sim2;
						final Object getSimState0 = ReflectUtils.invoke(multiSIMUtils,
								"getSimState", new Class[] { int.class }, 0);
						if (getSimState0 != null) {
							sim1 = (Integer) getSimState0;
						} else {
							sim1 = -1;
						}
						final Object getSimState1 = ReflectUtils.invoke(multiSIMUtils,
								"getSimState", new Class[] { int.class }, 1);
						if (getSimState1 != null) {
							sim2 = (Integer) getSimState1;
						} else {
							sim2 = -1;
						}
						LogUtil.i(TAG, "SimState:::::" + sim1 + "------"
								+ sim2);
						if (sim1 == TelephonyManager.SIM_STATE_READY) {
							String s1 = (String) ReflectUtils.invoke(multiSIMUtils,
									"getSubscriberId", new Class[] { int.class },
									0);
							if (!TextUtils.isEmpty(s1)) {
								LogUtil.i(TAG, "imei1----->" + s1);
								return true;
							}
						} else if (sim2 == TelephonyManager.SIM_STATE_READY) {
							String s2 = (String) ReflectUtils.invoke(multiSIMUtils,
									"getSubscriberId", new Class[] { int.class },
									1);
							if (s2 != null && !s2.equals("")) {
								LogUtil.i(TAG, "imei2----->" + s2);
								return true;
							}
						}
					} catch (Exception e) {
					}
				}
			} else {
				return true;
			}
		}
		return false;

	}

	/**
	 * Normalizes an operator string. Without a comma it is returned unchanged. With commas, the
	 * first of the first two entries that contains "46" wins: "12346,789" gives "12346" and
	 * "789,4612" gives "4612", while no match gives null. A null or blank string, or one made only
	 * of commas so split yields no entries, falls back to the first five characters of an IMSI
	 * longer than five, else null.
	 */
	public static String getSimString(String imsi, String networkOperator) {
		String sim = null;
		LogUtil.d(TAG, "getSimString" + "  sim" + "  ======= "
				+ networkOperator);
		if (networkOperator != null && networkOperator.trim().length() > 0) {
			if (networkOperator.contains(",")) {
				String[] network = networkOperator.split(",");
				if (network.length > 0) {
					if (network[0].contains("46")) {
						return network[0];
					} else if (network.length > 1 && network[1].contains("46")) {
						return network[1];
					}
				} else {
					if (imsi != null && imsi.length() > 5) {
						return imsi.substring(0, 5);
					}
				}
				return sim;
			} else {
				return networkOperator;
			}
		} else {
			if (imsi != null && imsi.length() > 5) {
				return imsi.substring(0, 5);
			}
		}
		return sim;

	}

	/**
	 * Checks by name only, among methods TelephonyManager itself declares, then looks up the
	 * int-parameter overload on the runtime class. A name match without that overload throws
	 * inside and yields null, as does any invocation error.
	 */
	private static Object getTelephonyManagerInvoke(
			TelephonyManager telephonyManager, String methodName, int card) {
		try {
			if (getMethodDeclaration(android.telephony.TelephonyManager.class,
					methodName)) {
				Method getDefault = telephonyManager.getClass().getMethod(
						methodName, int.class);
				return getDefault.invoke(telephonyManager, card);
			}
		} catch (final Exception ex) {
		}
		return null;
	}

	/**
	 * Same as the int version but with a long parameter, which getIMSI tries as its third attempt.
	 */
	private static Object getTelephonyManagerInvoke(
			TelephonyManager telephonyManager, String methodName, long card) {
		try {
			if (getMethodDeclaration(android.telephony.TelephonyManager.class,
					methodName)) {
				Method getDefault = telephonyManager.getClass().getMethod(
						methodName, long.class);
				return getDefault.invoke(telephonyManager, card);
			}
		} catch (final Exception ex) {
		}
		return null;
	}

	@SuppressWarnings({ "rawtypes", "unchecked" })
	private static boolean getMethodDeclaration(Class cl, String methodName) {
		try {
			// getDeclaredMethods covers only methods declared on cl itself, of any visibility, not
			// inherited ones; any overload with a matching name counts.
			Method[] methods = cl.getDeclaredMethods();
			for (int i = 0; i < methods.length; i++) {
				String name = methods[i].getName();
				if (methodName.equals(name)) {
					return true;
				}
			}
		} catch (Exception ex) {
		}
		return false;
	}

	/**
	 * Holds only static helpers and is never instantiated.
	 */
	private SMSUtility() {
	}

}
