/*
 * Static device, network and package helpers. Device identifiers are read through the telephony,
 * settings and Wi-Fi services and can be folded into a hashed terminal id. Connectivity and app-op
 * or permission state are probed. An installed service package and a configured plugin package are
 * checked for presence, version code and signing-certificate fingerprint. Each fingerprint flows
 * from the first signer certificate through getPublicKey and the private MD5 helper before it is
 * compared with a fixed constant. Install helpers either copy a bundled raw resource to external
 * storage or use an existing file, then open the system installer. The only mutable shared state
 * is the static ID type behind setIDType and getIDType.
 */
package com.lenovo.pay.mobile.utils;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.app.AppOpsManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Binder;
import android.os.Build;
import android.os.Environment;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Toast;

import com.lenovo.lsf.pay.utils.LogUtil;
import com.lenovo.lsf.lenovoid.utility.ReflectUtils;
import com.lenovo.pay.mobile.plugin.PluginConfig;
import com.lenovo.pop.utility.ToastUtils;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * get some information
 */
public class ToolUtils {
	
	/**
	 * Passed to getSystemService in checkOp to get the app-ops manager object, whose checkOp
	 * method is then called through reflection.
	 */
	public static final String APP_OPS_SERVICE = "appops";
	
	/**
	 * One of the two values meant for setIDType; nothing in this class branches on the stored
	 * type.
	 */
	public static final int TYPE_GAME_ID 		=  0;//游戏id
	
	public static final int TYPE_STANDARD_ID 	=  1;//团队标识类型标识

	/**
	 * Both the size of the read buffer in getChannelString and the width of the tail of the
	 * installed archive that is scanned for the channel marker.
	 */
	private static final int TAG_MAX_LENGTH = 64;
	/**
	 * The marker is 9 characters long, which is why getChannelString cuts the channel value from
	 * index 9.
	 */
	private static final String CHANNEL_TAG = ".LCdohko_";
	
	private static final String TAG = "ToolUtils";
	
	/**
	 * get imsi . need to read phone state
	 * 
	 * @param c
	 * @return
	 */
	public static String getImsi(Context c) {
		// The subscriber id is fetched by reflection only after ReflectUtils confirms the method
		// exists. Any exception from the lookup or the call is swallowed and yields "". A null
		// returned by the platform is passed through as null.
		TelephonyManager tm = (TelephonyManager) c
				.getSystemService(Context.TELEPHONY_SERVICE);
		try{
			if ( ReflectUtils.hasMethod(tm.getClass(), "getSubscriberId") ) {
				Method method = tm.getClass().getMethod("getSubscriberId");
				return (String) method.invoke(tm);
			}
		}catch(Exception e){
		}
        return "";
		
	}
	
	public static String getTerminalId(Context c) {
		
		// The three parts are joined without separators and hashed into a 32-character lowercase
		// hex string. getAndroidId and getMacAddress fall back to "". A null from getImei is
		// concatenated as the text "null".
		return  md5Digest(getImei(c)+getAndroidId(c)+getMacAddress(c)); 
	}
	
    /**
     * 计算字符串的MD5十六进制摘要
     * @param s
     * @return
     */
    public static final String md5Digest(String s) {  
    	// Lookup table that maps a 4-bit value (0 to 15) to its lowercase hex character.
    	char hexDigits[] = {'0', '1', '2', '3', '4', '5',  
                '6', '7', '8', '9', 'a', 'b', 'c', 'd', 'e', 'f'};  
        
    	byte strTemp[] ;  
        try {  
        	// s must be non-null: a NullPointerException here is not caught by this block.
        	strTemp = s.getBytes("UTF-8");  
        } catch (UnsupportedEncodingException e) {  
            LogUtil.d("DesProxy", "md5Digest()"+"MD5 digest Error!"); 
            return null;  
        }  
        try{  
            MessageDigest mdTemp = MessageDigest.getInstance("MD5");  
            mdTemp.update(strTemp);  
            byte md[] = mdTemp.digest();  
            int j = md.length;  
            // Every digest byte becomes two hex characters, so the 16-byte MD5 yields a
            // 32-character string.
            char str[] = new char[j * 2];  
            int k = 0;  
            for (int index = 0; index < j; index++) {  
                byte byte0 = md[index];  
                // >>> binds tighter than &, and the mask is needed because the byte is
                // sign-extended first. Example: byte 0xAB (-85) becomes 0xFFFFFFAB, >>> 4 gives
                // 0x0FFFFFFA, and & 0xf gives 0xA, so 'a' then 'b' is written.
                str[k++] = hexDigits[byte0 >>> 4 & 0xf];  
                str[k++] = hexDigits[byte0 & 0xf];  
            }  
            return new String(str);
        }catch (Exception e){
        	LogUtil.e("DesProxy", "md5Digest()"+"MD5 digest Error!");
            return null;
        }
    }
    /**
     * hide the key board
     * 
     * @param activity
     */
	public static void hideKeyBoard(Activity activity) {
		// Uses the window token of the view that currently has focus; when nothing has focus, the
		// keyboard is left as it is.
		InputMethodManager inputMget = (InputMethodManager) activity
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		View view = activity.getCurrentFocus();
		if (view != null) {
			inputMget.hideSoftInputFromWindow(view.getWindowToken(), 0);
		}
	}

    /**
     * Not instantiable; every member is static.
     */
    private ToolUtils(){}
    

	public static String getImei(Context context) {
		TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
		try{
			// Same reflective pattern as getImsi: any exception yields "", while a null device id
			// from the platform is returned as null.
			if ( ReflectUtils.hasMethod(tm.getClass(), "getDeviceId") ) {
				Method method = tm.getClass().getMethod("getDeviceId");
				return (String) method.invoke(tm);
			}
		}catch(Exception e){
			
		}
        return "";
	}
	
	public static String getAndroidId(Context context) {
		// Read through the content resolver; a missing value is turned into "" so callers such as
		// getTerminalId never see null from here.
		String androidId =	Settings.System.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        if( androidId == null){
        	androidId = "";
        }
        return androidId;
	}
	public static String getMacAddress(Context context){
		String macAddress ="";
		// Returns "" whenever the Wi-Fi service, its connection info or the reported address is
		// null.
		WifiManager wifi = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
		WifiInfo info = (null == wifi ? null : wifi.getConnectionInfo());	
		if (null != info) {
	        macAddress = info.getMacAddress();		       
	     }
		 if(macAddress == null){
	       	macAddress ="";
	    }	
		return macAddress;  
	}
	/**
	 * Check the network is available.
	 * <p><b>Note: need android.permission.ACCESS_NETWORK_STATE</b></p>
	 *
	 * @param context
	 *				the context to use
	 * @return true if connected to the network
	 */
	public static boolean isNetworkAvailable(Context context) {
		// Requires an active network that is actually connected; compare hasNetwork, which only
		// asks isAvailable.
		ConnectivityManager cm = (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo networkinfo = cm.getActiveNetworkInfo();
		return networkinfo != null && networkinfo.isConnected();

	}
	/**
     * whether the active network is a connected wifi network
     */
	public static final boolean isWifi(Context context) {
		ConnectivityManager cm = (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkinfo = cm.getActiveNetworkInfo();
		// True only for a connected active network of type TYPE_WIFI; a connected mobile network
		// gives false.
		return networkinfo != null && networkinfo.isConnected() && networkinfo.getType() == ConnectivityManager.TYPE_WIFI;
	}
	
	public static String hashListToString(ArrayList list) {
		// Null and empty lists both give "" rather than "[]".
		if (list == null || list.size() == 0) {
			return "";
		}
		Iterator iterator = list.iterator();
		String result = "[";

		while (iterator.hasNext()) {
			// Every element is followed by "~", so a list of a and b yields "[a~b~]" with a
			// trailing separator. A null element throws NullPointerException.
			result = result + iterator.next().toString() + "~";
		}

		result = result + "]";
		return result;

	}

	/**
	 * Process-wide and shared by all callers with no synchronization. It starts at 0, which equals
	 * TYPE_GAME_ID, until setIDType is called.
	 */
	private static int mType;
	

	public static void setIDType(int type){
		mType  = type;
	}
	
	public static int getIDType(){
		return mType;
	}
	
	/** 检测是否获取账号权限
	 * @param context
	 * @return
	 */
	public static int checkGetAccount(Context context){
		// Passes the fixed op code 78 to checkOp. checkAccountStatePermission treats only a result
		// of 0 as granted.
		return  checkOp(context,78);
	}
	
	public static int checkOp(Context context,int opCode){
		 // Below API 19 the method skips any check and reports AppOpsManager.MODE_ALLOWED.
		 if (android.os.Build.VERSION.SDK_INT >= 19) {
			 Object object = context.getSystemService(APP_OPS_SERVICE);
			 if(object == null){
			        return -1;
			 }
			 Class c = object.getClass();
			 try {
					// getDeclaredMethod only sees methods declared directly on the runtime class.
					// If the lookup fails, or the invoked method throws (wrapped in
					// InvocationTargetException), the result is -1.
					Method method = c.getDeclaredMethod("checkOp",int.class,int.class,String.class);
					// The op is checked for Binder.getCallingUid() together with this app's
					// package name, and the mode is returned unchanged.
					int result = (Integer) method.invoke(object,opCode,Binder.getCallingUid(),context.getPackageName());
					return result;
				} catch (NoSuchMethodException e) {
					e.printStackTrace();
				} catch (IllegalAccessException e) {
					e.printStackTrace();
				} catch (IllegalArgumentException e) {
					e.printStackTrace();
				} catch (InvocationTargetException e) {
					e.printStackTrace();
				}
			    return -1;
		}
		return AppOpsManager.MODE_ALLOWED;
	}
    public static  boolean checkAccountStatePermission(Context context,int opno){
		boolean hasPermission = true;
    	// From API 23 the result depends on checkGetAccount. A -1 from a failed reflective check
    	// therefore counts as denied. Below API 23 the result is always true.
    	if(Build.VERSION.SDK_INT >= 23){
    		
			int requestPermission = checkGetAccount(context);
			boolean granted = (requestPermission == 0);
        	if(granted){
            	LogUtil.i(TAG, "SDK_INT >= 23 && granted");
            }else {
            	LogUtil.i(TAG, "SDK_INT >= 23 && !granted");
            	hasPermission = false;
    		}
		}else{
			LogUtil.i(TAG, "SDK_INT < 23 default granted");	
		}
    	
    	LogUtil.i(TAG, "=checkAccountStatePermission=hasPermission="+hasPermission);
    	return hasPermission;
    }
    
	public static boolean hasAccountPermission(Activity contexct){
        PackageManager pm = contexct.getPackageManager();
        // Only this GET_ACCOUNTS check decides the return value. The outcome is logged and also
        // shown to the user in a short toast.
        boolean permission = (PackageManager.PERMISSION_GRANTED ==
                              pm.checkPermission("android.permission.GET_ACCOUNTS",
                                      contexct.getPackageName()));
        pm.checkPermission("android.permission.USE_CREDENTIALS",
        		contexct.getPackageName());
        pm.checkPermission("android.permission.MANAGE_ACCOUNTS",
        		contexct.getPackageName());
        pm.checkPermission("android.permission.AUTHENTICATE_ACCOUNTS",
        		contexct.getPackageName());
        LogUtil.i(TAG, "mActivity.getPackageName()="+contexct.getPackageName()+"=permission="+permission);
        ToastUtils.makeText(contexct, "PackageName="+contexct.getPackageName()+"=permission="+permission, Toast.LENGTH_SHORT).show();
        return permission;
    }
	
	 /**
	  * 获取当前应用的targetSdkVersion
     * @param context Context
     * @return int
     */
	public static int getTargetSdk(Context context){
		// Returns 0 when the own package cannot be found or reports no application info.
		try {
			PackageInfo pInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), PackageManager.GET_ACTIVITIES);
			if(pInfo != null&&pInfo.applicationInfo!=null){
				return pInfo.applicationInfo.targetSdkVersion;
			}
		} catch (PackageManager.NameNotFoundException e) {		
		}
		return 0;
	}
	
	 /**
     * 判断是否存在Lenovo帐号
     * @param context Context
     * @return boolean
     */
    public static boolean isApkInstall(Context context) {
    	// 返回系统中安装的应用程序包的列表
		List<PackageInfo> installPakages = context.getPackageManager().getInstalledPackages(0);

		boolean isExist = false;
		// Package names are matched ignoring case. The loop does not stop at the first match, so
		// the whole installed list is always walked.
		for (int index = 0; index < installPakages.size(); index++) {
			if (installPakages.get(index).packageName.equalsIgnoreCase("com.lenovo.lsf")) {
				isExist = true;
			}
		}
		LogUtil.d(TAG, "isApkInstall  = " + isExist);
		return isExist;
    }
    
    /**
     * 需要支付的应用内未安装/旧版本时,阻断支付
     * @param context Context
     * @return boolean
     */
    public static boolean isApkUpdate(Context context,long baseversion,long updateversion,long baseNewVersion,boolean forcedmode) {
    	// When the package is not installed, the lookup throws, the exception is caught and false
    	// is returned. Callers must therefore check presence separately, for example with
    	// isApkInstall.
    	boolean isUpdate = false;
		try {
			int currentversioncode = context.getPackageManager().getPackageInfo("com.lenovo.lsf", 0).versionCode;
			LogUtil.d(TAG, "isApkUpdate currentversioncode  = " + currentversioncode);
			LogUtil.d(TAG, "isApkUpdate baseVersionCode 4723410 = " + baseversion);
			LogUtil.d(TAG, "isApkUpdate baseNewVersionCode 6002275 = " + baseNewVersion);		
			LogUtil.d(TAG, "isApkUpdate updateVersionCode  = " + updateversion);	
			LogUtil.d(TAG, "isApkUpdate forcedUpdate  = " + forcedmode);	
			// The minimum depends on the installed version code: at or above 6000000 it is
			// baseNewVersion, below it is baseversion. Under the minimum an update is always
			// required. Otherwise a higher updateversion forces one only when forcedmode is set.
			// Example: installed 6100000, baseNewVersion 6200000 gives true. Installed 6300000
			// with updateversion 6400000 gives true only if forcedmode is set.
			if (currentversioncode >= 6000000) {//6.0以上支付服务应用
				if (currentversioncode < baseNewVersion) {
					isUpdate = true;
				} else if (updateversion > currentversioncode) {
					//建议更新切换为强制更新
					if (forcedmode)
						isUpdate = true;
				}
			} else {//6.0以下支付服务应用
				if (currentversioncode < baseversion) {
					isUpdate = true;
				} else if (updateversion > currentversioncode) {
					//建议更新切换为强制更新
					if (forcedmode)
						isUpdate = true;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		LogUtil.d(TAG, "isApkUpdate isApkUpdate  = " + isUpdate);
		return isUpdate;   
    }


	/**
	 * zuk机器需要判断lsfios的版本号，版本号大于等于4202074才可以支付，
	 * 否则点击支付后不能支付
	 * @param context
	 * @return
	 */
	public static boolean isZukApkCanPay(Context context) {
		try {
			// True only when the package is installed with a version code of at least 4202074. A
			// missing package, or any other exception, gives false.
			int currentversioncode = context.getPackageManager().getPackageInfo("com.lenovo.lsf", 0).versionCode;
			LogUtil.d(TAG, "zuk versioncode  = " + currentversioncode);

			if (currentversioncode >= 4202074) {
				return true;
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
		return false;
	}
	
	/**
     * 判断支付服务签名是否相同
     * @param context Context
     * @return boolean
     */
    public static boolean isNewSignatureOK(Context context) {
    	try {
			// Only signatures[0] is checked. getPublicKey reduces it to a 16-character
			// fingerprint, which is compared ignoring case with a fixed constant. A null
			// fingerprint, a missing package or any thrown exception gives false.
			PackageInfo pi = context.getPackageManager().getPackageInfo("com.lenovo.lsf", PackageManager.GET_SIGNATURES);
			if(pi != null) {
				LogUtil.d(TAG, "PackageInfo signatures[0]=======:" + pi.signatures[0]);
				String key = getPublicKey(pi.signatures[0].toByteArray());
				LogUtil.d(TAG, "key=========:" + key);
				if ("b939ece453c4b3cf".equalsIgnoreCase(key)) {
					return true;
				}
			}
			
		} catch (Exception e) {
			
		}
    	return false;
    }
    /**
     * 判断支付服务签名是否相同
     * @param context Context
     * @return boolean
     */
    public static boolean isSignatureOK(Context context) {
    	try {
			PackageInfo pi;
			
			// Same steps as isNewSignatureOK, but compared with a different expected fingerprint
			// constant.
			pi = context.getPackageManager().getPackageInfo("com.lenovo.lsf", PackageManager.GET_SIGNATURES);
			if(pi != null) {
				LogUtil.d(TAG, "PackageInfo signatures[0]=======:" + pi.signatures[0]);
				String key = getPublicKey(pi.signatures[0].toByteArray());
				LogUtil.d(TAG, "key=========:" + key);
				if ("e1d5ad8632c59795".equalsIgnoreCase(key)) {
					return true;
				}
			}
			
		} catch (Exception e) {
			
		}
    	return false;
    }


	/**
	 * 判断支付服务签名是否相同
	 * @param context Context
	 * @return boolean
	 */
	public static boolean isZukSignatureOK(Context context) {
		try {
			PackageInfo pi;

			// Same steps as isNewSignatureOK again, with a third expected fingerprint constant.
			pi = context.getPackageManager().getPackageInfo("com.lenovo.lsf", PackageManager.GET_SIGNATURES);
			if(pi != null) {
				LogUtil.d(TAG, "PackageInfo signatures[0]=======:" + pi.signatures[0]);
				String key = getPublicKey(pi.signatures[0].toByteArray());
				LogUtil.d(TAG, "zuk key=========:" + key);
				if ("8d71a12c5814d415".equalsIgnoreCase(key)) {//ZUK签名指纹
					return true;
				}
			}

		} catch (Exception e) {

		}
		return false;
	}
    
    
    /**
     * 读取公钥
     * @param cert byte[] 证书byte数组
     */
    public static String getPublicKey(byte[] cert) {
        try {
	        //从自签名证书中取公钥
	        CertificateFactory cf = CertificateFactory.getInstance("X.509");
	        // The bytes must be a DER or PEM X.509 certificate; anything else throws
	        // CertificateException, which is logged, and the method returns null.
	        X509Certificate certificate=(X509Certificate) cf.generateCertificate(new ByteArrayInputStream(cert));
	        String publickey = certificate.getPublicKey().toString();
	        LogUtil.d(TAG, "publickey:" + publickey);
			// The modulus is taken from the public key's toString text, whose layout varies by
			// provider. It is either after "modulus: " up to the next newline, or after "modulus="
			// up to the next comma. A marker at index 0 counts as not found.
			int startIndex = publickey.indexOf("modulus: ");
			if (startIndex > 0) {
				// If the closing newline or comma is missing, indexOf gives -1 and substring
				// throws. The generic catch then makes the result null.
				publickey = publickey.substring(startIndex + "modulus: ".length(),
						publickey.indexOf("\n", publickey.indexOf("modulus:")));
			} else {
				startIndex = publickey.indexOf("modulus=");
				if (startIndex > 0) {
					publickey = publickey.substring(startIndex + "modulus=".length(),
							publickey.indexOf(",", publickey.indexOf("modulus=")));
					LogUtil.d(TAG, "sub publickey:" + publickey);
				}
			}
			
			// When neither marker was found, the whole toString text is hashed instead of just the
			// modulus.
			return MD5(publickey);
        } catch (CertificateException e) {
        	LogUtil.d(TAG, e.getMessage());
        } catch (Exception e) {
        	LogUtil.d(TAG, e.getMessage());
		}
        return null;
    }
    public static boolean hasNetwork(Context context){
		boolean hashWork = false;
		try {
			ConnectivityManager cm =
					(ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo info = cm.getActiveNetworkInfo();
            // Uses isAvailable rather than isConnected, so a network that could connect but is not
            // yet connected counts. Any exception, such as a null manager, gives false.
            if(info != null && info.isAvailable()){
                hashWork = true;
            }
			return hashWork;
		} catch (Exception e) {
			return hashWork;
		}
    }
    
    public static boolean isSupportSdkLogin(Context context) {
    	// True when at least one service resolves the fixed login action.
    	List list = isExistServiceAction(context, "com.lenovo.lsf.account.service.LOGIN");
    	if (list != null && list.size() > 0) {
    		return true;
    	}
		return false;
    }

    
    
    public static List isExistServiceAction(Context context, String ServiceAction) {
    	try {
        	Intent payIntent = new Intent(ServiceAction);
        	// Returns every resolving service, possibly an empty list; null only when the query
        	// itself throws.
        	List resolveInfos = context.getPackageManager().queryIntentServices(
        			payIntent, 0);
        	return resolveInfos;
		} catch (Exception e) {
			return null;
		}
    }
    
    private static String MD5(String value){
    	MessageDigest md = null;
    	try {
    		md = MessageDigest.getInstance("MD5");
    	} catch (NoSuchAlgorithmException e) {
    		LogUtil.d(TAG, e.getMessage());
    	}
    	if (md == null){
    		return null;
    	}
    	// getBytes uses the platform default charset here, unlike md5Digest, which always encodes
    	// as UTF-8.
    	md.update(value.getBytes());
    	byte[] digest = md.digest();
    	StringBuilder sb = new StringBuilder();
    	for (int index = 0; index < digest.length; index++) {
    		// Bytes below 0x10 get a leading zero (0x0a becomes "0a"), so the hex string always
    		// has 32 characters.
    		if ((digest[index]&0xff) < 0x10){
    			sb.append("0");
    		}
    		sb.append(Long.toString(digest[index]&0xff, 16));
    	}
    	// Keeps characters 8 through 23, the middle 16 hex characters of the digest, which is the
    	// fingerprint format compared in the signature checks.
    	return sb.toString().substring(8, 24);
    }
    
    
    public static boolean startInstall(Context context, String save_path) {
		boolean result = false;
		LogUtil.i(TAG, "startInstall");
		try{
			File f = new File(save_path);
			// Only an existing file is handed to the installer. FLAG_ACTIVITY_NEW_TASK allows the
			// start from a non-activity context. A missing file or a thrown exception returns
			// false.
			if (f.exists()) {
				Intent intent = new Intent(Intent.ACTION_VIEW);
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				intent.setDataAndType(Uri.fromFile(f),
						"application/vnd.android.package-archive");
				context.startActivity(intent);
				result = true;
			}
		}catch(Exception e){
			e.printStackTrace();
		}
		
		return result;
	
	}
	
	/**
	 * 将内置的支付服务安装包复制到SD卡根目录，然后拉起安装界面
	 * 
	 * @param context
	 * @return
	 */
	public static boolean copyToSdcardInstall(Context context) {
		boolean result = false;
		LogUtil.i(TAG, "copyToSdcardInstall");
		try {
			// The raw resource id is resolved by name through ResourceProxy. The copy goes to a
			// fixed file at the external storage root, and any earlier copy is deleted first.
			InputStream is = context.getResources().openRawResource(ResourceProxy.getRaw(context,"lsf_pay"));
			String filePath = Environment.getExternalStorageDirectory()
					.getCanonicalPath() + "/ouc.apk";
			File file = new File(filePath);
			if(file.exists()){
				file.delete();
			}
			FileOutputStream fs;
			// If the output file cannot be opened, the input stream is closed before the exception
			// is rethrown. The outer catch then makes the method return false.
			try {
				fs = new FileOutputStream(filePath);
			} catch (IOException e) {
				is.close();
				throw e;
			}
			byte[] buffer = new byte[1024];
			int byteCount = 0;
			try {
				// Copies 1024-byte chunks until read returns -1. The finally block closes both
				// streams even when a write fails.
				while ((byteCount = is.read(buffer)) > 0) { // 循环从输入流读取
															// buffer字节
					fs.write(buffer, 0, byteCount); // 将读取的输入流写入到输出流
				}
			} finally {
				is.close();
				fs.close();
			}
			// The installer is started only if the copy now exists; true means startActivity
			// returned without throwing.
			if ( new File(filePath) .exists()) {
				Intent intent = new Intent(Intent.ACTION_VIEW);
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				intent.setDataAndType(Uri.fromFile(file),
						"application/vnd.android.package-archive");
				context.startActivity(intent);
				result = true;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}
	
	/**
	 * 将内置的ZUK支付服务安装包复制到SD卡根目录，然后拉起安装界面
	 * 
	 * @param context
	 * @return
	 */
	public static boolean copyToSdcardInstallZuk(Context context) {
		boolean result = false;
		LogUtil.d(TAG, "copyToSdcardInstall");
		try {
			// Same copy-then-install flow as copyToSdcardInstall, but with a different raw
			// resource and target file name.
			InputStream is = context.getResources().openRawResource(ResourceProxy.getRaw(context,"zuk_pay"));
			String filePath = Environment.getExternalStorageDirectory()
					.getCanonicalPath() + "/zuk_ouc.apk";
			File file = new File(filePath);
			if(file.exists()){
				file.delete();
			}
			FileOutputStream fs = new FileOutputStream(filePath);
			byte[] buffer = new byte[1024];
			int byteCount = 0;
			try {
				while ((byteCount = is.read(buffer)) > 0) { // 循环从输入流读取
															// buffer字节
					fs.write(buffer, 0, byteCount); // 将读取的输入流写入到输出流
				}
			} finally {
				is.close();
				fs.close();
			}
			if ( new File(filePath) .exists()) {
				Intent intent = new Intent(Intent.ACTION_VIEW);
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				intent.setDataAndType(Uri.fromFile(file),
						"application/vnd.android.package-archive");
				context.startActivity(intent);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}

	
	/**
	 * 获取帐号名
	 * 
	 * @param context
	 * @return
	 */
	public static String getApkAccount(Context context) {
		String uid = null;
		// Returns the name of the first account of the fixed type, or null when there is none.
		Account[] apkAccounts = AccountManager.get(context).getAccountsByType("com.lenovo.lsf.account");
		if ( apkAccounts != null && apkAccounts.length > 0 ){
			Account account = apkAccounts[0];
			if ( account != null ){
				uid = account.name;
			}
		}
		return  uid;
	}
	/**
	 * 从安装包末尾读取渠道号
	 * @param context
	 * @return
	 */
	public static String getChannelString(Context context) {

		String sourceDir;
		try {
			String packageName = context.getPackageName();
			PackageInfo info = context.getPackageManager().getPackageInfo(
					packageName, 0);
			// publicSourceDir is the installed archive that is scanned backwards for the marker.
			sourceDir = info.applicationInfo.publicSourceDir;
		} catch (PackageManager.NameNotFoundException e) {
			return null;
		}
		RandomAccessFile raf = null;
		try {
			byte[] b = new byte[TAG_MAX_LENGTH];
			raf = new RandomAccessFile(sourceDir, "r");

			long length = raf.length();
			// Archives of 64 bytes or fewer are not scanned and give null.
			if (length > TAG_MAX_LENGTH) {
				// Offsets run from length-9 down to length-63, so the marker must start within the
				// last 63 bytes. Example: in a 1000-byte file ending with the 9-byte marker plus
				// "abc", the reads at 991, 990 and 989 do not start with the marker. The read at
				// 988 (len 12) does, and substring(9, 12) returns "abc".
				for (long offset = length - 9; offset > length
						- TAG_MAX_LENGTH; --offset) {
					raf.seek(offset);
					int len = (int) Math.min(TAG_MAX_LENGTH, length - offset);
					raf.read(b, 0, len);
					// The buffer may still hold bytes from earlier, longer reads past len. Only
					// the prefix is tested, and the value is cut at len.
					String s = new String(b);
					if (s.startsWith(CHANNEL_TAG)) {
						return s.substring(9, len);
					}
				}
			}
		} catch (FileNotFoundException e) {
			return null;
		} catch (IOException e) {
			return null;
		} finally {
			if (raf != null) {
				try{
					raf.close();
				}catch(Exception e){
					
				}
			}
		}

		return null;
	}
	 /*
	  * 辅助接口，可以修改支付服务请求地址
	  */
	public static String getTempPayServerAddress(Context context) {
		
		// Delegates to getPayServerAddress with no extra logic.
		return getPayServerAddress( context);
	}	
	/*
	 * 辅助接口，可以修改支付服务请求地址
	 */
	public static String getPayServerAddress(Context context) {

		// The default is returned unless a config file exists at a fixed path on external storage.
		// In that case its first line is returned. An empty file, or any read error, falls back to
		// the default.
		String payServerAddress = "http://pay-default.example/";
		context.getPackageManager();
		BufferedReader reader = null;
		try {
			//判断TF卡上是否有该文件夹androidsdcard/com.lenovo.ChangePayServerAddress
			String packageName = "com.lenovo.ChangePayServerAddress";

	        String filePath = Environment.getExternalStorageDirectory()  
					+ File.separator + packageName + "/files/lds.cfg" ;
			File f = new File(filePath);
			if (!f.exists()){
				LogUtil.i("test", "===getPayServerAddress=!f.exists()==");
				return payServerAddress;
			}
			
	        reader = new BufferedReader(new FileReader(f));
	        String line = reader.readLine();
	        LogUtil.i("test", "===getPayServerAddress=line==" + line);
	        
	        // A line equal, ignoring case, to one of these constants is returned in the constant's
	        // own casing. Any other non-null line is returned exactly as read.
	        if ("http://pay-online.example/".equalsIgnoreCase(line)){
				return "http://pay-online.example/";
			}
			
			if ("http://203.0.113.10:9102/".equalsIgnoreCase(line)){
				return "http://203.0.113.10:9102/";
			}
			
			return line == null ? payServerAddress : line;
		} catch (Exception e) {
			return payServerAddress;
		} finally {
			if (reader != null){
				try {
					reader.close();
				} catch (Exception e) {
				}
			}
		}
	}
	
	public static boolean isPluginInstall(Context context) {
		// Like isApkInstall, but matches the plugin package name from PluginConfig, ignoring case.
		List<PackageInfo> installPakages = context.getPackageManager().getInstalledPackages(0);

		boolean isExist = false;
		for (int index = 0; index < installPakages.size(); index++) {
			if (installPakages.get(index).packageName.equalsIgnoreCase(PluginConfig.getInstance().getPluginPackage()))
				isExist = true;
		}
		LogUtil.d(TAG, "isPluginInstall  = " + isExist);
		return isExist;
    }
	
	/**
	 * Same rule as isApkUpdate, but with a single minimum. Example: installed 90 with baseversion
	 * 100 gives true. Installed 120 with updateversion 130 gives true only if forcedmode is set. A
	 * missing plugin gives false.
	 */
	public static boolean isPluginUpdate(Context context,long baseversion,long updateversion,boolean forcedmode) {
    	boolean isUpdate = false;
		try {
			PackageInfo pakageInfo = context.getPackageManager().getPackageInfo(PluginConfig.getInstance().getPluginPackage(), 0);
			LogUtil.d(TAG, "isPluginUpdate PackageInfo  = " + PluginConfig.getInstance().getPluginPackage());
			
			int currentversioncode = pakageInfo.versionCode;
			LogUtil.d(TAG, "isPluginUpdate currentversioncode  = " + currentversioncode);
			LogUtil.d(TAG, "isPluginUpdate baseVersionCode  = " + baseversion);	
			LogUtil.d(TAG, "isPluginUpdate updateVersionCode  = " + updateversion);	
			LogUtil.d(TAG, "isPluginUpdate forcedUpdate  = " + forcedmode);	

			if (currentversioncode < baseversion) {
				isUpdate = true;
			} else if (updateversion > currentversioncode) {
				//建议更新切换为强制更新
				if (forcedmode)
					isUpdate = true;
			}

			 
		} catch (Exception e) {
			e.printStackTrace();
		}
		LogUtil.d(TAG, "isPluginUpdate isPluginUpdate  = " + isUpdate);
		return isUpdate;   
    }
	
	public static boolean isBaseVersion(Context context){
		try {
			// Looks for activities handling the fixed pay-manager action. The match on the plugin
			// package name is exact and case-sensitive, unlike isPluginInstall.
			List<ResolveInfo> resolveInfos = context.getPackageManager().queryIntentActivities(
					new Intent("com.lenovogame.pay.PAY_MANAGER"), PackageManager.GET_INTENT_FILTERS);
			
			for (int index = 0; index < resolveInfos.size(); index++) {
				if (PluginConfig.getInstance().getPluginPackage().equals(resolveInfos.get(index).activityInfo.packageName)) {
					return true;
				}
			}
			return false;
		} catch (Exception e) {
			return false;
		}

	}
	public static int getPluginVersionCode(Context context) {
		try {
			// Returns 0 when the plugin is not installed or the lookup throws.
			PackageInfo pakageInfo = context.getPackageManager().getPackageInfo(PluginConfig.getInstance().getPluginPackage(), 0);

			int currentversioncode = pakageInfo.versionCode;
			LogUtil.d(TAG, "getPluginVersionCode version  = " + currentversioncode);

			return currentversioncode;

		} catch (Exception e) {
			e.printStackTrace();
		}
		return 0;
	}
	public static String getPluginVersionName(Context context) {
		try {
			// Returns "" when the plugin is missing or the lookup throws, but a null versionName
			// from an installed package is passed through.
			PackageInfo pakageInfo = context.getPackageManager().getPackageInfo(PluginConfig.getInstance().getPluginPackage(), 0);

			String versionName = pakageInfo.versionName;
			LogUtil.d(TAG, "getPluginVersionCode version  = " + versionName);

			return versionName;

		} catch (Exception e) {
			e.printStackTrace();
		}
		return "";
	}
}
