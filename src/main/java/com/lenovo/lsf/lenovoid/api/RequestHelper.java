/*
 * Sends GET or POST requests to a domain plus a path and reads results out of the JSON replies.
 * requestServer and requestServerWithFallback both go through executeRequest. It builds the URL
 * with buildUrl and buildQueryString, creates the request with HttpRequestFactory, attaches POST
 * parameters and executes it, turning a failure or null response into HttpHelperException. The
 * remaining public methods read the status or body of a response to produce error codes and result
 * fields, and each body parser consumes the entity itself. The class keeps no state between calls.
 */
package com.lenovo.lsf.lenovoid.api;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Proxy;

import com.lenovo.lsf.lenovoid.utility.LogUtil;

import java.io.IOException;
import java.net.URLEncoder;
import java.util.Locale;
import java.util.Map;

import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;

public class RequestHelper {
  /**
   * Any failure, including an HttpHelperException from below, is rethrown as a new
   * HttpHelperException that carries only the original exception's toString text.
   */
  public static HttpResponse requestServer(HttpMethod2 method, String domain, String url,
      String[] params, Map headers) throws HttpHelperException {
    LogUtil.d("fastonekey", "accessing11 server url = " + domain + url);
    RequestResult result;
    try {
      result = executeRequest(method, domain, url, params, headers);
    } catch (Exception e) {
      LogUtil.d("fastonekey", "streamRequest exception = " + e.toString());
      throw new HttpHelperException(e.toString());
    }

    return result.response;
  }

  /**
   * On a WAP connection the https scheme is swapped for http and the request is tried once. On
   * other connections a failed attempt is retried once with the same arguments, and a second
   * failure propagates to the caller.
   */
  public static HttpResponse requestServerWithFallback(Context context, HttpMethod2 method,
      String domain, String url, String[] params, Map headers) throws HttpHelperException {
    RequestResult result = null;

    HttpResponse response = null;
    if (isWapNetwork(context)) {
      domain = domain.replace("https://", "http://");
      LogUtil.d("fastonekey", "use wap accessing server url = " + domain + url);
      result = executeRequest(method, domain, url, params, headers);
      response = result.response;
    } else {
      LogUtil.d("fastonekey", "accessing22 server url = " + domain + url);
      try {
        result = executeRequest(method, domain, url, params, headers);
        response = result.response;
      } catch (Exception e) {
        LogUtil.d("fastonekey", "streamRequest exception = " + e.toString());
        LogUtil.d("fastonekey", "accessing33 server url = " + domain + url);
        result = executeRequest(method, domain, url, params, headers);
        response = result.response;
      }

    }

    return response;
  }

  /**
   * Follows the same rule as HttpJsonParser.parseStatusError. It returns 0 for status 200, the
   * number after "USS-" when the parsed error code starts with USS (e.g. "USS-0100" gives 100),
   * and the HTTP status otherwise.
   */
  public static int getStatusResult(HttpResponse response) {
    int statusCode = response.getStatusLine().getStatusCode();
    int ret = 0;
    if (statusCode != 200) {
      String error = ResponseErrorParser.parseErrorCode(response);

      if ((error != null) && (error.length() > 3) && (error.substring(0, 3).equalsIgnoreCase("USS"))) {
        ret = Integer.valueOf(error.substring(4)).intValue();
      } else {
        ret = statusCode;
      }
    }

    LogUtil.d("fastonekey", "handleStatusCodeRetInt : " + ret);
    return ret;
  }

  /**
   * Always returns a USS-style string. A parsed code starting with USS is kept as it is, and
   * anything else becomes "USS-0xh" plus the status, e.g. status 500 with no code gives
   * "USS-0xh500". The body is read even for status 200.
   */
  public static String getErrorResult(HttpResponse response) {
    int statusCode = response.getStatusLine().getStatusCode();
    String ret = ResponseErrorParser.parseErrorCode(response);

    LogUtil.d("fastonekey", "handleErrorRetStr code : " + ret);

    if ((ret == null) || (ret.length() < 3) || (!ret.substring(0, 3).equalsIgnoreCase("USS"))) {
      ret = "USS-0xh" + statusCode;
    }

    LogUtil.d("fastonekey", "handleErrorRetStr : " + ret);

    return ret;
  }

  /**
   * GET appends the encoded params to the URL, while POST keeps the URL bare and passes params to
   * HttpRequestFactory.setParams. The request and its response are returned together in a
   * RequestResult.
   */
  private static RequestResult executeRequest(HttpMethod2 method, String domain, String url,
      String[] params, Map headers) throws HttpHelperException {
    HttpRequestBase request = null;

    if (method == HttpMethod2.GET) {
      url = buildUrl(domain, url, params);
      LogUtil.i("fastonekey", "target get= " + url);
      request = createRequest(HttpMethod.GET_METHOD, url);
    } else {
      url = buildUrl(domain, url, null);
      LogUtil.i("fastonekey", "target post= " + url);
      request = createRequest(HttpMethod.POST_METHOD, url);

      applyParams(request, params);
    }

    HttpResponse response = executeHttpRequest(request, headers);

    if (response == null) {
      throw new HttpHelperException("execute request error");
    }

    return new RequestResult(request, response);
  }

  private static HttpRequestBase createRequest(HttpMethod method, String url)
      throws HttpHelperException {
    HttpRequestBase request = HttpRequestFactory.create(method, url);
    if (request == null) {
      throw new HttpHelperException("create request error");
    }

    return request;
  }

  private static void applyParams(HttpRequestBase request, String[] params) {
    HttpRequestFactory.setParams(request, params);
  }

  /**
   * A null response maps to error code 1001. Protocol errors keep a ClientProtocolException prefix
   * in the message, while other I/O errors pass only their message.
   */
  private static HttpResponse executeHttpRequest(HttpRequestBase request, Map headers)
      throws HttpHelperException {
    HttpResponse response = null;
    try {
      response = HttpRequestFactory.execute(request, headers);
      if (response == null)
        throw new HttpHelperException("httpclient error return null", 1001);
    } catch (ClientProtocolException e) {
      throw new HttpHelperException("ClientProtocolException:" + e.getMessage());
    } catch (IOException e) {
      throw new HttpHelperException(e.getMessage());
    }

    return response;
  }

  /**
   * Takes alternating keys and values. A pair whose value is null is dropped entirely, and an odd
   * length throws. URLEncoder turns spaces into + and leaves * as it is, so * is replaced here;
   * e.g. {"a","x y","b",null,"c","*"} gives "a=x+y&c=%2A". Any encoding failure returns null.
   */
  public static String buildQueryString(String[] paramsArray) {
    if (paramsArray.length % 2 != 0) {
      throw new IllegalArgumentException("Params must have an even" + " number of elements.");
    }

    boolean flag = true;
    String tmp = "";
    try {
      for (int index = 0; index < paramsArray.length; index += 2) {
        if (paramsArray[(index + 1)] == null) {
          continue;
        }

        if (flag)
          flag = false;
        else {
          tmp = tmp + "&";
        }

        tmp = tmp
            + URLEncoder.encode(paramsArray[index], "UTF-8") + "="
            + URLEncoder.encode(paramsArray[(index + 1)], "UTF-8");
      }
    } catch (Exception e) {
      return null;
    }

    return tmp.replace("*", "%2A");
  }

  /**
   * Joins domain and path, adding the query string only for non-empty params, then rewrites + as
   * %20 and * as %2A. The example above thus becomes "?a=x%20y&c=%2A". A literal + in a value is
   * already %2B after encoding, so it is left untouched.
   */
  private static String buildUrl(String domain, String url, String[] params) {
    String path = url;
    try {
      if ((params != null) && (params.length > 0)) {
        path = url + "?" + buildQueryString(params);
      }

      path = path.replace("+", "%20").replace("*", "%2A");
    } catch (Exception e) {
      return null;
    }

    return domain + path;
  }

  // true on a non-wifi WAP connection that goes through one of the known carrier proxies
  private static boolean isWapNetwork(Context context) {
    boolean ret = false;

    // A missing connectivity service or any other exception here counts as not WAP.
    try {
      ConnectivityManager connectivityManager = (ConnectivityManager) context
          .getSystemService("connectivity");

      NetworkInfo info = connectivityManager.getActiveNetworkInfo();
      if ((info != null) && (!info.getTypeName().toLowerCase(Locale.ENGLISH).equals("wifi"))
          && (info.getExtraInfo() != null)
          && (info.getExtraInfo().toLowerCase(Locale.ENGLISH).endsWith("wap"))) {
        String host = Proxy.getDefaultHost();
        ret = ("10.0.0.172".equals(host)) || ("10.0.0.200".equals(host));
      }
    } catch (Exception e) {
    }
    return ret;
  }

  /**
   * Returns {resultCode, resultCode-birthday-isAdult}. Missing keys or an unreadable body fall
   * back to the defaults "00", empty and "0"; e.g. {"resultCode":"1","isAdult":"1"} gives {"1",
   * "1--1"}.
   */
  public static String[] parseRealAuthResult(HttpResponse response)
 {
    String ret = "00";
    String birthday = "";
    String isAdult = "0";
    try {
      String errorstring = EntityUtils.toString(response.getEntity());
      
      LogUtil.d("realauth", "errorstring : " + errorstring);
      JSONObject jObj = new JSONObject(errorstring);
      if (jObj.has("resultCode"))
      {
        ret = jObj.optString("resultCode");
      }
      if (jObj.has("birthday"))
      {
        birthday = jObj.optString("birthday");
      }
      if (jObj.has("isAdult"))
      {
        isAdult = jObj.optString("isAdult");
      }
    }
    catch (Exception e) {
      e.printStackTrace();
      
      LogUtil.d("realauth", "e : " + e);
    }
    
    LogUtil.d("fastonekey", "handleStatusCodeRetInt : " + ret);
    return new String[] { ret, ret + "-" + birthday + "-" + isAdult };
  }

  /**
   * Returns {resultCode, isVerified}, each "0" when its key is missing or the body cannot be
   * parsed.
   */
  public static String[] parseVerifyResult(HttpResponse response) {
    String ret = "0";
    String code = "0";
    String birthday = "";
    String isAdult = "0";
    try {
      String errorstring = EntityUtils.toString(response.getEntity());
      
      JSONObject jObj = new JSONObject(errorstring);
      if (jObj.has("resultCode"))
      {
        code = jObj.optString("resultCode");
      }
      if (jObj.has("isVerified"))
      {
        ret = jObj.optString("isVerified");
      }
      if (jObj.has("birthday"))
      {
        birthday = jObj.optString("birthday");
      }
      if (jObj.has("isAdult"))
      {
        isAdult = jObj.optString("isAdult");
      }
    }
    catch (Exception e) {
      e.printStackTrace();
    }
    
    LogUtil.d("fastonekey", "handleStatusCodeRetInt : " + code);
    return new String[] { code, ret};
  }
  
  /**
   * Reads message.resultCode from the body. A missing message, a message that is not an object, or
   * bad JSON all give an empty string.
   */
  public static String parseMessageResultCode(HttpResponse response) {
    String errorcode = "";
    try {
      response.getStatusLine().getStatusCode();
      
      String errorstring = EntityUtils.toString(response.getEntity());
      
      JSONObject jObj = new JSONObject(errorstring);
      

      if (jObj.has("message"))
      {
        JSONObject message = (JSONObject) jObj.get("message");
        if (message.has("resultCode")) {
          errorcode = message.optString("resultCode");
        }
      }
    }
    catch (Exception e) {
      e.printStackTrace();
      
      LogUtil.d("realauth", "e : " + e);
    }
    
    return errorcode;
  }
  
  /**
   * Works like parseMessageResultCode but prefers message.errorcode, falling back to
   * message.resultCode, and returns an empty string when neither exists.
   */
  public static String parseMessageErrorCode(HttpResponse response) {
    String errorCode = "";
    try {
      String errorstring = EntityUtils.toString(response.getEntity());
      JSONObject jObj = new JSONObject(errorstring);
      
      if (jObj.has("message"))
      {
        JSONObject message = (JSONObject) jObj.get("message");
        if (message.has("errorcode"))
        {
          errorCode = message.optString("errorcode");
        }
        else if (message.has("resultCode"))
        {
          errorCode = message.optString("resultCode");
        }
      }
    }
    catch (Exception e) {
      e.printStackTrace();
      LogUtil.d("realauth", "e : " + e);
    }
    
    LogUtil.d("fastonekey", "handleStatusCodeRetInt : " + errorCode);
    return errorCode;
  }
}
