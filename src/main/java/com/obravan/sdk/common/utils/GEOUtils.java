/*
 * Keeps a cached, persisted record of the device's coarse location, and refreshes it only when no
 * usable record exists or the stored one is at least LOCATION_UPDATE_INTERVAL days old.
 * updateCurrentLocation checks the stored record's age first. It then either takes the most
 * accurate last-known fix or registers a one-shot listener. Each fix is reverse-geocoded over HTTP
 * on a new thread, then written to the "geo_info" preferences and the in-memory cache.
 * updateCurrentLocationWithIP is a fallback that cancels a waiting listener and locates by IP
 * instead, but it proceeds only after updateCurrentLocation has left the shared state at listening
 * or failed. All state is static, so every call shares one listener, one state value and one
 * cached record.
 */
package com.obravan.sdk.common.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

import org.json.JSONObject;

public class GEOUtils {
    /**
     * Log tag for every message in this class; Utils.debugLog uses the same string as its default
     * tag.
     */
    private static final String TAG = "Landlord";

    /*
     * GEO via IP Query URL
     * https://api.map.baidu.com/location/ip?ak=<APP_KEY>&coor=bd09ll
     * */
    static String IP_QUERY_URL = "https://api.map.baidu.com/location/ip";

    /*
     * GEO via Location Query URL
     * ak : app key
     * location=latitude,longitude  latitude first, then longitude, separated by a comma without spaces
     * */
    static String LOCATION_QUERY_URL = "https://api.map.baidu.com/geocoder/v2/?output=json&pois=0";

    /**
     * Connect timeout for httpGet, in milliseconds (3 s); TIMEOUT_SO is the read timeout (6 s).
     */
    static final int TIMEOUT_CONN = 3000;
    static final int TIMEOUT_SO = 6000;

    /**
     * Used both to write "updatetime" and to parse it back, so the two stay in step; a stored time
     * that fails to parse loads as null.
     */
    private static final String dtFormat = "yyyy-MM-dd HH:mm:ss";

    /**
     * Refresh interval in whole days; a stored record younger than this makes
     * updateCurrentLocation skip the refresh.
     */
    public static final int DEFAULT_LOCATION_UPDATE_INTERVAL = 7;
    /**
     * Changed by setUpdateInterval with no bounds check; 0 or less means every call refreshes,
     * because the day count compared against it is never negative.
     */
    private static int LOCATION_UPDATE_INTERVAL = DEFAULT_LOCATION_UPDATE_INTERVAL;

    /**
     * Non-null while a listener is registered with the LocationManager; updateCurrentLocation
     * checks it to avoid registering a second one, and both the listener and
     * updateCurrentLocationWithIP clear it when they unregister.
     */
    private static LocationListener locationListener;

    /**
     * In-memory copy of the last saved record; it is written from background lookup threads, hence
     * volatile.
     */
    private static volatile GEOInfo _latestGEOInfo;

    /**
     * Lazily fills the cache from preferences; a null load is not cached, so each later call reads
     * preferences again until a record is saved.
     */
    public static GEOInfo getLatestLocation(Context context) {
        if (GEOUtils._latestGEOInfo == null) {
            GEOUtils._latestGEOInfo = GEOUtils.loadLatestLocation(context);
        }
        return GEOUtils._latestGEOInfo;
    }

    /**
     * Rebuilds a record from the "geo_info" preferences written by saveLatestLocation, parsing
     * back the numbers that were stored as strings.
     */
    private static GEOInfo loadLatestLocation(Context context) {
        try {
            SharedPreferences sp = context.getSharedPreferences("geo_info", Context.MODE_PRIVATE);
            // A missing key defaults to "-1", so a device that never saved a record gets null; a
            // non-numeric value throws and also ends in null.
            int cityCode = Integer.parseInt(sp.getString("citycode", "-1"));

            if (cityCode < 0) {
                Log.d(TAG, "No local Location info");
                return null;
            }

            // Type defaults to 2, the value queryGEOInfoByLocation assigns.
            GEOInfo geoInfo = new GEOInfo(sp.getInt("geotype", 2));

            geoInfo.setLatitude(Double.parseDouble(sp.getString("latitude", "0")));
            geoInfo.setLongitude(Double.parseDouble(sp.getString("longitude", "0")));
            geoInfo.setCityCode(cityCode);
            geoInfo.setCityName(sp.getString("cityname", ""));
            geoInfo.setProvinceName(sp.getString("province", ""));
            geoInfo.setDistrictName(sp.getString("district", ""));
            geoInfo.setStreetName(sp.getString("street", ""));
            geoInfo.setStreetNumber(sp.getString("streetnumber", ""));
            geoInfo.setAddress(sp.getString("address", ""));
            // An empty or unparsable time becomes null, which makes updateCurrentLocation treat
            // the record as stale.
            geoInfo.setUpdateTime(getDateTimeFromStr(sp.getString("updatetime", "")));

            Log.d(TAG, "Latest Location => " + geoInfo.toString());
            return geoInfo;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Persists a record and then replaces the cache; a null record, as returned by a failed query,
     * leaves both untouched.
     */
    private static void saveLatestLocation(Context context, GEOInfo geoInfo) {
        if (context == null || geoInfo == null) {
            return;
        }

        try {
            SharedPreferences.Editor sp = context.getSharedPreferences("geo_info", Context.MODE_PRIVATE).edit();

            sp.putInt("geotype", geoInfo.getGEOType());
            sp.putString("latitude", String.valueOf(geoInfo.getLatitude()));
            sp.putString("longitude", String.valueOf(geoInfo.getLongitude()));
            sp.putString("citycode", String.valueOf(geoInfo.getCityCode()));
            sp.putString("cityname", getEmptyStringWhenNull(geoInfo.getCityName()));
            sp.putString("province", getEmptyStringWhenNull(geoInfo.getProvinceName()));
            sp.putString("district", getEmptyStringWhenNull(geoInfo.getDistrictName()));
            sp.putString("street", getEmptyStringWhenNull(geoInfo.getStreetName()));
            sp.putString("streetnumber", getEmptyStringWhenNull(geoInfo.getStreetNumber()));
            sp.putString("address", getEmptyStringWhenNull(geoInfo.getAddress()));
            // The stamp is the save time, not a time taken from the record, so the refresh
            // interval counts from when this ran.
            sp.putString("updatetime", getDateTimeStr(new Date()));

            // commit writes synchronously; both callers run on their own background threads.
            sp.commit();

            // The cache is replaced only after the write, so an exception above keeps the
            // previously cached record.
            GEOUtils._latestGEOInfo = geoInfo;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Reverse-geocodes a coordinate pair; returns null on an empty body, a nonzero "status", a
     * missing or negative "cityCode", or any exception.
     */
    private static GEOInfo queryGEOInfoByLocation(String appKey, double latitude, double longitude) {
        // The base URL already carries a query string, hence "&"; latitude goes first, so 31.2,
        // 121.5 yields "&location=31.2,121.5".
        String server_url = GEOUtils.LOCATION_QUERY_URL
                + "&ak=" + appKey + "&location=" + latitude + "," + longitude;

        try {
            String geoJson = GEOUtils.httpGet(server_url);
            Log.d(TAG, "Baidu Location GEO Query Response  ======== " + geoJson);

            if (geoJson == null || "".equals(geoJson)) {
                return null;
            }

            JSONObject dataJson = new JSONObject(geoJson);
            if (dataJson.getInt("status") != 0) {
                return null;
            }

            JSONObject resultJson = dataJson.getJSONObject("result");
            // cityCode is required; without it the whole result is dropped even if an address is
            // present.
            int cityCode = resultJson.optInt("cityCode", -1);
            if (cityCode < 0) {
                return null;
            }

            String address = resultJson.optString("formatted_address", "");

            GEOInfo geoInfo = new GEOInfo(2);

            geoInfo.setCityCode(cityCode);
            geoInfo.setAddress(address);
            geoInfo.setLatitude(latitude);
            geoInfo.setLongitude(longitude);

            // addressComponent is optional; without it the record keeps only the code, address and
            // coordinates.
            JSONObject addrDetail = resultJson.optJSONObject("addressComponent");
            if (addrDetail == null)
                return geoInfo;
            geoInfo.setCityName(addrDetail.optString("city", ""));
            geoInfo.setDistrictName(addrDetail.optString("district", ""));
            geoInfo.setProvinceName(addrDetail.optString("province", ""));
            geoInfo.setStreetName(addrDetail.optString("street", ""));
            geoInfo.setStreetNumber(addrDetail.optString("street_number", ""));

            Log.d(TAG, "Baidu Location GEO Query Result  ======== " + geoInfo.toJSONStr());
            return geoInfo;
        } catch (Throwable e) {
            Log.e(TAG, "Query GEOINFO by Location fail => " + e.getMessage());
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Locates the device by its public IP using only the app key; returns null on an empty body, a
     * nonzero "status", a missing or negative "city_code", or an exception.
     */
    private static GEOInfo queryGEOInfoByIP(String appKey) {
        String server_url = GEOUtils.IP_QUERY_URL + "?ak=" + appKey + "&coor=bd09ll";

        try {
            String geoJson = GEOUtils.httpGet(server_url);
            Log.d(TAG, "Baidu IP GEO Query Response  ======== " + geoJson);

            if (geoJson == null || "".equals(geoJson)) {
                return null;
            }

            JSONObject dataJson = new JSONObject(geoJson);
            if (dataJson.getInt("status") != 0) {
                return null;
            }
            //address
            JSONObject contentJson = dataJson.getJSONObject("content");
            // getJSONObject throws if "content" or "address_detail" is absent, and the outer catch
            // turns that into null.
            JSONObject addrDetailJson = contentJson.getJSONObject("address_detail");
            int cityCode = addrDetailJson.optInt("city_code", -1);
            if (cityCode < 0) {
                return null;
            }

            GEOInfo geoInfo = new GEOInfo(1);

            geoInfo.setCityCode(cityCode);
            geoInfo.setCityName(addrDetailJson.optString("city", ""));
            geoInfo.setDistrictName(addrDetailJson.optString("district", ""));
            geoInfo.setProvinceName(addrDetailJson.optString("province", ""));
            geoInfo.setStreetName(addrDetailJson.optString("street", ""));
            geoInfo.setStreetNumber(addrDetailJson.optString("street_number", ""));
            // The address is read from the top level of the response, not from "content".
            geoInfo.setAddress(dataJson.optString("address", ""));

            JSONObject pointJson = contentJson.optJSONObject("point");
            if (pointJson != null) {
                // x is longitude and y is latitude; on a parse error, the value not yet parsed
                // stays 0, so a bad y keeps the parsed x but sets latitude 0.
                double longitude = 0, latitude = 0;
                try {
                    longitude = Double.parseDouble(pointJson.optString("x", "0"));
                    latitude = Double.parseDouble(pointJson.optString("y", "0"));
                } catch (Throwable e) {
                    Log.e(TAG, "Point Data Format Error!");
                    e.printStackTrace();
                }

                geoInfo.setLatitude(latitude);
                geoInfo.setLongitude(longitude);
            }

            Log.d(TAG, "Baidu IP GEO Query Result  ======== " + geoInfo.toJSONStr());
            return geoInfo;
        } catch (Exception e) {
            Log.e(TAG, "Query GEOINFO by IP fail => " + e.getMessage());
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Copies the coordinates and runs reverse geocoding plus saving on a new thread, since httpGet
     * blocks for up to the connect and read timeouts.
     */
    private static void queryGEOInfo(final Context context, final String appKey, Location location) {
        if (context == null || location == null) {
            return;
        }

        final double longitude = location.getLongitude();
        final double latitude = location.getLatitude();

        Log.d(TAG, "Location: Query for Location : " + longitude + "," + latitude);

        new Thread(new Runnable() {
            @Override
            public void run() {
                GEOInfo geoInfo = queryGEOInfoByLocation(appKey, latitude, longitude);
                saveLatestLocation(context, geoInfo);
            }
        }).start();
    }

    /**
     * Whole days between two dates, truncated toward zero: 3 days 5 hours gives 3, and a start
     * after the end gives a negative count. Null input counts as 0.
     */
    private static int getIntervalDays(Date start, Date end) {

        if (start == null || end == null) {
            return 0;
        }

        long diff = end.getTime() - start.getTime();

        return (int) (diff / (1000 * 60 * 60 * 24));
    }

    /**
     * Shared progress of the current refresh, written by updateCurrentLocation, the listener
     * callbacks and the IP lookup thread; it starts at 0, NOT_START.
     */
    private static volatile int LOCATION_QUERY_STATE;

    private static final int LOCATION_QUERY_STATE_NOT_START = 0;
    private static final int LOCATION_QUERY_STATE_LISTEN = 1;
    private static final int LOCATION_QUERY_STATE_FAIL = 2;
    private static final int LOCATION_QUERY_STATE_SUCCESS = 3;

    /**
     * Returns the state in effect when it returns: NOT_START if the stored record is fresh, LISTEN
     * while a listener waits, SUCCESS once a fix has gone to the lookup thread, or FAIL.
     */
    public static int updateCurrentLocation(final Context context, final String appKey) {
        // Reset first so that a skipped refresh reports NOT_START, which also makes a following
        // updateCurrentLocationWithIP do nothing.
        LOCATION_QUERY_STATE = LOCATION_QUERY_STATE_NOT_START;

        GEOInfo latestLocation = getLatestLocation(context);
        if (latestLocation != null && latestLocation.getCityCode() > 0 && latestLocation.getUpdateTime() != null) {
            // With interval 7, a record saved 6 days ago gives 6 < 7 and is skipped, while 7 days
            // proceeds; abs makes a time 10 days in the future count as 10 days old.
            int days = Math.abs(getIntervalDays(latestLocation.getUpdateTime(), new Date()));
            Log.d(TAG, "Last Update : " + getDateTimeStr(latestLocation.getUpdateTime()) + " [ " + days + " days before ]");
            if (days < GEOUtils.LOCATION_UPDATE_INTERVAL) {
                Log.d(TAG, "Ignore Location Update, Interval < " + GEOUtils.LOCATION_UPDATE_INTERVAL);
                return LOCATION_QUERY_STATE;
            }
        }

        LOCATION_QUERY_STATE = LOCATION_QUERY_STATE_LISTEN;
        // An earlier listener is still waiting, so this call reports LISTEN without registering
        // another.
        if (locationListener != null) {
            return LOCATION_QUERY_STATE_LISTEN;
        }

        try {
            final LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
            if (locationManager == null) {
                Log.d(TAG, "Location: LocationManager Not Available.");
                LOCATION_QUERY_STATE = LOCATION_QUERY_STATE_FAIL;
                return LOCATION_QUERY_STATE;
            }

            // A cached fix is used at once; SUCCESS is set as soon as the lookup thread starts,
            // whatever that lookup later returns.
            Location lastKnownLocation = getLastKnownLocation(locationManager);
            if (lastKnownLocation != null) {
                Log.d(TAG, "Location: Using LastKnownLocation.");
                queryGEOInfo(context, appKey, lastKnownLocation);
                LOCATION_QUERY_STATE = LOCATION_QUERY_STATE_SUCCESS;
                return LOCATION_QUERY_STATE;
            }

            Log.d(TAG, "Location: LastKnownLocation Not Found.");

            // An empty Criteria with enabledOnly true accepts any enabled provider.
            String bestProvider = locationManager.getBestProvider(new Criteria(), true);
            if (TextUtils.isEmpty(bestProvider)) {
                Log.d(TAG, "Location: No available provider.");
                LOCATION_QUERY_STATE = LOCATION_QUERY_STATE_FAIL;
                return LOCATION_QUERY_STATE;
            }

            if (!locationManager.isProviderEnabled(bestProvider)) {
                Log.d(TAG, "Location: Provider disabled : " + bestProvider);
                LOCATION_QUERY_STATE = LOCATION_QUERY_STATE_FAIL;
                return LOCATION_QUERY_STATE;
            }

            Log.d(TAG, "Location: Start Location Listener with Provider = " + bestProvider);
            // One-shot listener: it unregisters itself after the first non-null fix, or when its
            // provider is disabled, and clears the shared field so a later call can register
            // again.
            locationListener = new LocationListener() {
                @Override
                public void onStatusChanged(String provider, int status, Bundle extras) {
                    Log.d(TAG, "Location: Status Changed : " + provider + " => " + status);
                }

                @Override
                public void onProviderEnabled(String provider) {
                    Log.d(TAG, "Location: Provider enabled : " + provider);
                }

                @Override
                public void onProviderDisabled(String provider) {
                    Log.d(TAG, "Location: Provider disabled : " + provider);
                    locationManager.removeUpdates(this);
                    locationListener = null;
                    LOCATION_QUERY_STATE = LOCATION_QUERY_STATE_FAIL;
                }

                @Override
                public void onLocationChanged(Location location) {
                    if (location != null) {
                        Log.d(TAG, "Location: Location Changed");
                        queryGEOInfo(context, appKey, location);
                        locationManager.removeUpdates(this);
                        locationListener = null;
                        LOCATION_QUERY_STATE = LOCATION_QUERY_STATE_SUCCESS;
                    }
                }
            };
            // Asks for updates every 100 ms with no minimum distance, so the first fix is
            // delivered as soon as the provider has one; this overload calls back on the calling
            // thread's Looper.
            locationManager.requestLocationUpdates(bestProvider, 100, (float) 0, locationListener);
        } catch (Throwable e) {
            // Any error, for example a SecurityException when location permission is missing,
            // leaves no listener registered and reports FAIL.
            locationListener = null;
            LOCATION_QUERY_STATE = LOCATION_QUERY_STATE_FAIL;
            return LOCATION_QUERY_STATE_FAIL;
        }

        return LOCATION_QUERY_STATE;
    }

    /**
     * Picks the last-known fix with the smallest accuracy radius among enabled providers, so fixes
     * of 10 and 50 metres yield the 10-metre one; returns null if no provider has a fix or a call
     * throws.
     */
    private static Location getLastKnownLocation(LocationManager lm) {
        if (lm == null) {
            return null;
        }

        try {
            List<String> matchingProviders = lm.getProviders(true);
            if (matchingProviders == null || matchingProviders.isEmpty()) {
                return null;
            }

            Location bestLocation = null;
            for (String provider : matchingProviders) {
                Location location = lm.getLastKnownLocation(provider);
                if (location != null && (bestLocation == null || location.getAccuracy() < bestLocation.getAccuracy())) {
                    bestLocation = location;
                }
            }

            return bestLocation;
        } catch (Throwable e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Proceeds only after updateCurrentLocation left state LISTEN or FAIL, and unregisters any
     * waiting listener so that only the IP result is saved.
     */
    public static void updateCurrentLocationWithIP(final Context context, final String appKey) {
        // Fall back to IP lookup only while a location query is pending or has failed
        if (LOCATION_QUERY_STATE != LOCATION_QUERY_STATE_NOT_START && LOCATION_QUERY_STATE != LOCATION_QUERY_STATE_SUCCESS) {
            if (locationListener != null) {
                final LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
                if (locationManager != null) {
                    locationManager.removeUpdates(locationListener);
                    locationListener = null;
                }
            }
        } else {
            Log.d(TAG, "Location Query Ignored : " + LOCATION_QUERY_STATE);
            return;
        }

        // Stays LISTEN while the IP thread runs; a second call during that time passes the check
        // above and starts another lookup.
        LOCATION_QUERY_STATE = LOCATION_QUERY_STATE_LISTEN;

        new Thread(new Runnable() {
            @Override
            public void run() {
                GEOInfo geoInfo = queryGEOInfoByIP(appKey);
                // State is set before saving, so a failed IP lookup leaves FAIL and a later call
                // can retry.
                LOCATION_QUERY_STATE = (geoInfo == null) ? LOCATION_QUERY_STATE_FAIL : LOCATION_QUERY_STATE_SUCCESS;
                saveLatestLocation(context, geoInfo);
            }
        }).start();
    }

    /**
     * A fresh formatter per call means no SimpleDateFormat instance is shared between the
     * background threads that save records.
     */
    private static String getDateTimeStr(Date date) {
        if (date == null) {
            return null;
        }

        try {
            SimpleDateFormat sdf = new SimpleDateFormat(dtFormat);
            return sdf.format(date);
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Inverse of getDateTimeStr; empty or malformed text yields null.
     */
    private static Date getDateTimeFromStr(String dateStr) {
        if (TextUtils.isEmpty(dateStr))
            return null;

        try {
            SimpleDateFormat sdf = new SimpleDateFormat(dtFormat);
            return sdf.parse(dateStr);
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Returns the body with a newline after each line, "" for an empty body, or null on any
     * exception, including an error HTTP status, which makes getInputStream throw.
     */
    private static String httpGet(String url) {
        //get请求返回结果
        String JsonResult = "";
        HttpURLConnection connection = null;
        InputStreamReader is = null;
        try {
            URL urlObject = new URL(url);

            connection = (HttpURLConnection) urlObject.openConnection();

            connection.setRequestProperty("User-Agent", "Mozilla/4.0 (compatible; MSIE 7.0; Windows NT 5.1)");
            connection.setRequestProperty("Content-type", "text/html");
            // The "close" header together with disconnect in finally keeps no connection open
            // between queries.
            connection.setRequestProperty("Connection", "close");

            connection.setUseCaches(false);
            connection.setConnectTimeout(TIMEOUT_CONN); //连接超时
            connection.setReadTimeout(TIMEOUT_SO); //读取结果超时

            connection.setDoOutput(false);
            connection.setDoInput(true);

            is = new InputStreamReader(connection.getInputStream());
            BufferedReader br = new BufferedReader(is);
            String lineString = "";

            while ((lineString = br.readLine()) != null) {
                JsonResult += lineString + "\n";
            }
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        } finally {
            if (is != null) {
                try {
                    is.close();
                } catch (Exception e) {
                }
            }
            if (connection != null) {
                connection.disconnect();
            }
        }

        return JsonResult;
    }

    /**
     * Takes whole days; see LOCATION_UPDATE_INTERVAL for how 0 and negative values behave.
     */
    public static void setUpdateInterval(int location_update_interval) {
        LOCATION_UPDATE_INTERVAL = location_update_interval;
    }

    /** The config's IP_QUERY_URL and LOCATION_QUERY_URL, when given, replace the built-in URLs. */
    public static void setQueryUrls(JSONObject config) {
        // A replacement IP URL must have no query string and a location URL must already have one,
        // since "?ak=" and "&ak=" are appended to them.
        IP_QUERY_URL = config.optString("IP_QUERY_URL", IP_QUERY_URL);
        LOCATION_QUERY_URL = config.optString("LOCATION_QUERY_URL", LOCATION_QUERY_URL);
    }

    /**
     * Preference editors get "" instead of null, so loadLatestLocation reads back an empty string.
     */
    private static String getEmptyStringWhenNull(String str) {
        return (str == null) ? "" : str;
    }

}
