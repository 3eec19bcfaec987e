/*
 * Resolves the base URL of a backend service from a short service id. getServerUrl first syncs the
 * lookup host stored under the "lds" cache key, then returns a cached address while its TTL holds.
 * Otherwise it asks the lookup host's addr/1.0/query endpoint up to three times and stores the
 * Address and TTL from the XML reply through parseAndCacheAddress. When the lookup fails or there
 * is no host, the built-in default for the id is returned, which is null for unknown ids. All
 * state lives in UserDataManager's cache under "lds" and under the id plus "url", "ttl" and
 * "time".
 */
package com.lenovo.lsf.lenovoid.api;

import android.content.Context;
import android.content.pm.PackageManager;
import android.text.format.Time;

import com.lenovo.lsf.lenovoid.storage.UserDataManager;
import com.lenovo.lsf.lenovoid.utility.DeviceInfoUtil;
import com.lenovo.lsf.lenovoid.utility.LogUtil;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.StringReader;

import org.apache.http.HttpResponse;
import org.apache.http.util.EntityUtils;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;

public class ServerInfo {
	//产品服务器
	private static final String DEFAULT_PBS_URL = "http://pbs.account-service.example/";
	private static final String DEFAULT_APP_URL = "http://ams.account-service.example/";
	private static final String DEFAULT_FUS_URL = "http://fus.account-service.example/";
	private static final String DEFAULT_PAY_URL = "https://pay.account-service.example/";
	private static final String DEFAULT_PSB_URL = "http://psb.account-service.example/";
	private static final String DEFAULT_USS_URL = "https://uss.account-service.example/";
	private static final String DEFAULT_USSUS_URL = "https://uss-us.account-service.example/";
	private static final String DEFAULT_WTH_URL = "http://wth.account-service.example/";
	private static final String DEFAULT_LDS_URL = "https://lds.account-service.example/";

	private static final String SERVER_ID_RPBS = "rpbs001";
	private static final String SERVER_ID_RFUS = "rfus001";
	private static final String SERVER_ID_RPAY = "rpay001";
	private static final String SERVER_ID_RPSB = "rpsb001";
	private static final String SERVER_ID_RAPP = "rapp001";
	private static final String SERVER_ID_RUSS = "russ001";
	private static final String SERVER_ID_RUSSUS = "russ003";
	private static final String SERVER_ID_RWTH = "rwthr01";
	private static final String SERVER_ID_ROPENBBS="ropenbbs001";

	/**
	 * Maps short service aliases to lookup ids, e.g. "uss" to "russ001". Unknown values, including
	 * ids already in long form, pass through unchanged.
	 */
	private static String toServerId(String sid){
		if ("rwebdsk".equals(sid))
    	  return SERVER_ID_RPBS;
      
		if ("rfw0001".equals(sid))
			return SERVER_ID_RFUS;

		if ("pay".equals(sid))
			return SERVER_ID_RPAY;
      
		if ("psb".equals(sid))
			return SERVER_ID_RPSB;
      
		if ("uss".equals(sid))
			return SERVER_ID_RUSS;
      
		if ("wth".equals(sid))
			return SERVER_ID_RWTH;

		if ("ropenbbs001".equals(sid))
		  return SERVER_ID_ROPENBBS;
      
		return sid;
	}
  
	/**
	 * Gives the fallback address for each lookup id. "ropenbbs001" shares the app URL, and an
	 * unmatched id gives null.
	 */
	private static String getDefaultUrl(String serverId){
		if(SERVER_ID_RPBS.equals(serverId))
			return DEFAULT_PBS_URL;
      
		if (SERVER_ID_RFUS.equals(serverId))
			return DEFAULT_FUS_URL;

		if (SERVER_ID_RPAY.equals(serverId))
			return DEFAULT_PAY_URL;

		if (SERVER_ID_RPSB.equals(serverId))
			return DEFAULT_PSB_URL;
      
		if (SERVER_ID_RUSS.equals(serverId))
			return DEFAULT_USS_URL;

		if (SERVER_ID_RUSSUS.equals(serverId))
			return DEFAULT_USSUS_URL;
      
		if (SERVER_ID_RWTH.equals(serverId))
			return DEFAULT_WTH_URL;
      
		if (SERVER_ID_RAPP.equals(serverId))
			return DEFAULT_APP_URL;

		if (SERVER_ID_ROPENBBS.equals(serverId))
		    return DEFAULT_APP_URL;
      
      return null;
	}

	public static String getServerUrl(Context context, String sid)
	{		
		// The cache is seeded with the default host when empty, and a host from the config file
		// replaces the cached one when they differ. Both steps happen before the lookup below
		// reads "lds" again.
		String lds = readLdsConfig(context);
            
		String ldsUrl = UserDataManager.getInstance().readCachedValue(context, "lds");
		if (ldsUrl == null)
		{
         	  ldsUrl = DEFAULT_LDS_URL;
         	  UserDataManager.getInstance().hasSession(context);
         	  UserDataManager.getInstance().verifyValue(context, "lds", ldsUrl);
	    }
	    
		if ((lds != null) && (!lds.equals(ldsUrl)))
		{
        	  UserDataManager.getInstance().hasSession(context);
        	  UserDataManager.getInstance().verifyValue(context, "lds", lds);
        }

		String serverId = toServerId(sid);
		LogUtil.d("ServerInfo", "sid = " + sid + " serverid = " + serverId);
      
		// The stored time is in seconds, and the TTL is added to it as seconds. For example, time
		// 1000 and TTL 3600 give an expiry of 4540, so the cached URL is used while the clock
		// reads before second 4540. A missing or non-numeric time or TTL throws, is caught, and
		// falls through to a fresh lookup.
		try{
			String url = UserDataManager.getInstance().readCachedValue(context, serverId + "url");
			if ((url != null) && (!"".equals(url)))
	        {
	          String value = UserDataManager.getInstance().readCachedValue(context, serverId + "time");
	          String ttlString = UserDataManager.getInstance().readCachedValue(context, serverId + "ttl");
	          // the cached address is used until a minute before its TTL runs out
	          long expired = Long.valueOf(value).longValue() + Long.valueOf(ttlString).longValue() - 60;
	          Time now = new Time();
	          now.setToNow();
	          if (now.toMillis(false) / 1000 < expired){
	              return url;
	          }
	        }
		}catch(Exception e){
       	  e.printStackTrace();
        }
       
        // The device id type and id default to "unknown" when DeviceInfoUtil fails, so the query
        // is still sent.
        String didt = "unknown";
        String did = "unknown";   
        try{
    		String type = DeviceInfoUtil.getDeviceidType(context);
    		did = DeviceInfoUtil.getDeviceId(context);
    		didt = type;
        }catch (Exception e) {
        }
         
        // Sent as a GET query, e.g. hostUrl + "addr/1.0/query?sid=russ001&didt=...&did=...".
        String[] params = {"sid", serverId, "didt", didt, "did", did};
        
        String hostUrl = UserDataManager.getInstance().readCachedValue(context, "lds");
        if (hostUrl != null){
        	// Makes up to three attempts. A 200 reply ends the loop with the parsed or default
        	// URL, and a non-200 reply waits 1, 2, then 3 seconds before the next try. An
        	// HttpHelperException retries at once without waiting. If all three attempts fail, the
        	// default URL below is returned.
        	for (int i = 0; i < 3; i++){	
        		try{
        			HttpResponse response = RequestHelper.requestServerWithFallback(context, HttpMethod2.GET, hostUrl, "addr/1.0/query", params, null);
                   
        			if (response.getStatusLine().getStatusCode() == 200){
        				// A 200 reply without a usable Address still returns here, falling back to
        				// the default URL instead of retrying.
        				String url = parseAndCacheAddress(context, response, serverId);
        				if (url == null) {
        					url = getDefaultUrl(serverId);                            
        				}
                        	
        				LogUtil.d("ServerInfo", "for loop url = " + url);
        				return url;
        			}

        			if (i < 3) {
        				try {
        					Thread.sleep(1000 * (i + 1));
        				} 
        				catch (InterruptedException e) {   
        				}
        			}
        		}catch(HttpHelperException e) {
        			e.printStackTrace();
        		} 
        	}                   
        } else {
        	String url = getDefaultUrl(serverId);                        
        	LogUtil.d("ServerInfo", "hostUrl == null url = " + url);
        	return url;
        }
                
        String url = getDefaultUrl(serverId);                
        LogUtil.d("ServerInfo", "end url = " + url);                
        return url;
    }

	/**
	 * Scans the XML for Address and TTL tags, where the last of each wins, and caches both with
	 * the current time in seconds only when both are present. An exception after Address was read
	 * still returns that address. Without an Address it returns whatever is cached under the bare
	 * server id key.
	 */
	private static String parseAndCacheAddress(Context context, HttpResponse response, String serverId){
		String url = null;
		try{     
			XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
			factory.setNamespaceAware(true);
			XmlPullParser xpp = factory.newPullParser();
            
			String ttl = null;
			String errorstring = EntityUtils.toString(response.getEntity());
			xpp.setInput(new StringReader(errorstring));
			for (int eventType = xpp.getEventType(); eventType != XmlPullParser.END_DOCUMENT; eventType = xpp.next()){
				if (eventType == XmlPullParser.START_TAG){
					if (xpp.getName().equalsIgnoreCase("Address")){
						url = xpp.nextText();
					} else if (xpp.getName().equalsIgnoreCase("TTL")){
						ttl = xpp.nextText();
					}
				}
			}
            
          if ((url != null) && (ttl != null)){
              Time now = new Time();
              now.setToNow();
              UserDataManager.getInstance().verifyValue(context, serverId + "url", url);
              UserDataManager.getInstance().verifyValue(context, serverId + "ttl", ttl);
              UserDataManager.getInstance().verifyValue(context, serverId + "time", String.valueOf(now.toMillis(false) / 1000));
          }
      } catch (Exception e) {   
    	  e.printStackTrace();
      }
	  
      if (url == null){
    	  return UserDataManager.getInstance().readCachedValue(context, serverId);
      }
       
       return url;
    }
	
  /**
   * Returns the first line of files/lds.cfg in the data directory of a separate installed package.
   * It returns null when that package or file is absent or reading fails, and the reader is closed
   * in finally.
   */
  private static String readLdsConfig(Context context)
  {
    String host = null;
    File file = null;
    BufferedReader br = null;
    try{
    	String path = context.getPackageManager().getApplicationInfo("com.lenovo.ChangeServerAddress", 
                PackageManager.GET_META_DATA).dataDir + "/files/lds.cfg";
    	file = new File(path);
	    if (!file.exists()){
	    	return null;
	    }
       
	    br = new BufferedReader(new FileReader(file));
	    host = br.readLine();
    }catch (Exception e) {
    }finally {
    	if(br != null){
    	    try {
    	        br.close();
    	        br = null;
    	    } catch (Exception e) {
    	    }
        }
    }
    return host;
  }

}
