/*
 * Turns HTTP responses from the account service into values: error codes from a JSON body shaped
 * like {"Error":{"Code":...}}, a list of game-center entries, and an IdentityInfo.
 * parseStatusError builds on parseErrorCode, which builds on extractErrorCode. The public methods
 * read the response body themselves with EntityUtils.toString, so calling two of them on one
 * response relies on the entity being readable twice. Most failures are caught and logged, so the
 * caller gets null, 0, false or a partly filled object instead of an exception.
 */
package com.lenovo.lsf.lenovoid.api;

import android.text.TextUtils;

import com.lenovo.lsf.lenovoid.utility.LogUtil;

import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONObject;

public class HttpJsonParser {

  /**
   * Returns Error.Code from the JSON text, e.g. {"Error":{"Code":"USS-0100"}} gives "USS-0100". A
   * missing Error object or invalid JSON gives null, while an Error without Code gives an empty
   * string.
   */
  private static String extractErrorCode(String error_str)
  {
    String error = null;
    try
    {
      JSONObject jObj = new JSONObject(error_str);
      JSONObject error_json = jObj.getJSONObject("Error");
      error = error_json.optString("Code");
    }
    catch (Exception e)
    {
      e.printStackTrace();
    }
    return error;
  }

  public static String parseErrorCode(HttpResponse response)
  {
    String ret = null;
    try
    {
      String errorstring = EntityUtils.toString(response.getEntity());
      LogUtil.d("HttpJsonParser", "parseError:" + errorstring);
      ret = extractErrorCode(errorstring);
    }
    catch (Exception e)
    {
      e.printStackTrace();
    }
    return ret;
  }
 
  /**
   * Returns 0 for status 200 without reading the body. Otherwise a code starting with USS yields
   * the number after its first four characters, e.g. "USS-0100" gives 100. A null, short or other
   * code yields the HTTP status, such as 404.
   */
  public static int parseStatusError(HttpResponse response)
  {
    int ret = 0;
    int statusCode = response.getStatusLine().getStatusCode();
    if (statusCode != 200)
    {
      String error = parseErrorCode(response);
      if ((error != null) && (error.length() > 3) && (error.substring(0, 3).equalsIgnoreCase("USS")))
      {
        ret = Integer.valueOf(error.substring(4)).intValue();
      }
      else
      {
        ret = statusCode;
      }
      LogUtil.d("HttpJsonParser", "parserIntError : ret = " + ret + ",response = " + error);
    }
    return ret;
  }
  

  /**
   * Appends one GameCenterInfo to ret for each usable key among form, gamekey, strategy, vip and
   * mine, in that order, and returns true if at least one was added. A non-200 status leaves ret
   * untouched and returns false. An exception part way stops the loop but keeps the entries
   * already added, so both ret and the result can reflect a partial parse.
   */
  public static boolean parseGameCenterInfo(HttpResponse response, List ret)
  {
    int statusCode = response.getStatusLine().getStatusCode();
    boolean bRet = false;

    if (statusCode == 200)
      try
      {
        String resultstring = EntityUtils.toString(response.getEntity());
        LogUtil.d("HttpJsonParser", "getGameCenterUrl resultstring" + resultstring);
        JSONObject jObj = new JSONObject(resultstring);
        String[] types = {"form", "gamekey", "strategy", "vip", "mine"};
        bRet = false;
        for (int i = 0; i < types.length; i++)
        {
          String type = types[i];
          // isNull covers both a missing key and a JSON null, and the emptiness check skips an
          // empty string before getJSONObject would throw on it.
          if ((!jObj.isNull(type)) && (!TextUtils.isEmpty(jObj.getString(type))))
          {
            LogUtil.d("HttpJsonParser", "parserGameCenterInfo type:" + type);

            JSONObject category = jObj.getJSONObject(type);
            GameCenterInfo gameInfo = new GameCenterInfo();

            // Key names differ from the enum: form maps to FORUM and gamekey maps to GIFTPACKAGE.
            if (type.equalsIgnoreCase("form"))
              gameInfo.setType(GameCenterType.FORUM);
            else if (type.equalsIgnoreCase("gamekey"))
              gameInfo.setType(GameCenterType.GIFTPACKAGE);
            else if (type.equalsIgnoreCase("strategy"))
              gameInfo.setType(GameCenterType.STRATEGY);
            else if (type.equalsIgnoreCase("vip"))
              gameInfo.setType(GameCenterType.VIP);
            else if (type.equalsIgnoreCase("mine")) {
              gameInfo.setType(GameCenterType.MINE);
            }
            if (!category.isNull("url")) {
              gameInfo.setUrl(category.getString("url"));
            }

            if (!category.isNull("new"))
            {
              if (category.getBoolean("new"))
                gameInfo.setNew(true);
              else {
                gameInfo.setNew(false);
              }
            }
            ret.add(gameInfo);

            bRet = true;
          }
        }
      }
      catch (Exception e)
      {
        e.printStackTrace();
        LogUtil.d("HttpJsonParser", "parserGameCenterInfo error" + e.toString());
      }
    else {
      LogUtil.d("HttpJsonParser", "parserGameCenterInfo error");
    }

    return bRet;
  }
  
  /**
   * Always returns a non-null IdentityInfo. AccountID, Username and verified are read with
   * getString, which throws when a key is missing. A failure there leaves every later field, the
   * location and the bound alias unset, while fields set earlier stay filled.
   */
  public static IdentityInfo parseIdentityInfo(HttpResponse response)
  {
    IdentityInfo ret = new IdentityInfo();
    try
    {
      String resultstring = EntityUtils.toString(response.getEntity());
      
      JSONObject jsonMobj = new JSONObject(resultstring);

      JSONObject jsonObject = jsonMobj.getJSONObject("IdentityInfo");
      ret.setUserId(jsonObject.getString("AccountID"));
      ret.setUsername(jsonObject.getString("Username"));                       
      if (jsonObject.has("DeviceID")) {
        ret.setDeviceId(jsonObject.getString("DeviceID"));
      }
      String accountType = jsonObject.getString("verified"); 
      // Only the string "1" marks the account as verified; "0", "true" or any other value gives
      // false.
      if( (accountType != null) && accountType.equals("1") )
      {
         ret.setVerified(true);
      }
      else
      {
          ret.setVerified(false); 
      }
      if (jsonObject.has("location"))
      {
        ret.setLocation(jsonObject.getString("location"));
      }
      

      // Only the first Alias entry becomes the BindAccountInfo, so further entries are ignored and
      // an empty array leaves it null.
      if(jsonObject.has("Alias")) {
          JSONArray jsonArray = jsonObject.getJSONArray("Alias");
          LogUtil.d("HttpJsonParser", "HHHHHHHH jsonArray = " + jsonArray);
          if(null != jsonArray && jsonArray.length() > 0) {
              LogUtil.d("HttpJsonParser", "HHHHHHHH jsonArray.length = " + jsonArray.length());
              JSONObject obj = jsonArray.getJSONObject(0);
              BindAccountInfo bindAccountInfo = new BindAccountInfo();
              bindAccountInfo.setBindName(obj.getString("AliasName"));
              bindAccountInfo.setBindStatus(obj.getString("AliasVerified"));
              ret.setBindAccountInfo(bindAccountInfo);
          }
      }
      
    }
    catch (Exception e)
    {
      e.printStackTrace();
    }

    return ret;
  }

}
