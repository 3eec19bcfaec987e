/*
 * Turns HTTP responses and JSON strings from the advertising service into SDK objects.
 * parseAdvertiseInfo reads a 200 response, stores the server's times setting through Utility, and
 * builds an AdList of AdvertiseInfo entries when the code is 100. parseAppInfoList turns a JSON
 * array string into AppInfo objects. parseCashBackAmount and parseActiveCode each pull one string
 * from the body when resultCode is 0. Each method catches exceptions and logs them, reporting
 * failure through null, a partial list or an empty string rather than by throwing.
 */
package com.lenovo.pop.parser;

import android.content.Context;
import android.net.ParseException;

import com.lenovo.lsf.lenovoid.utility.LogUtil;
import com.lenovo.pop.advertise.AdList;
import com.lenovo.pop.advertise.AdvertiseInfo;
import com.lenovo.pop.advertise.AppInfo;
import com.lenovo.pop.utility.Utility;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HttpJsonParser {

	public static AdList parseAdvertiseInfo(Context context,
			HttpResponse response) {

		try {
			// Any status other than 200 returns null without reading the body.
			if (response.getStatusLine().getStatusCode() == 200) {

				// Reads the whole body into one string and logs it before parsing.
				String jsonString = EntityUtils.toString(response.getEntity());
                LogUtil.d("HttpJsonAdvertiseParser", "parseAdvertiseInfo="+ jsonString);
				JSONObject jsonObject = new JSONObject(jsonString);
				// times is stored before the code is checked, so it takes effect even when this
				// response later yields null.
				if (!jsonObject.isNull("times")) {
                    Utility.setNeedShowTime(context,jsonObject.getInt("times"));
				}
				AdList list = new AdList();
				// Without a code field, the empty list is returned, the same as for status 300.
				// Status 100 fills the list, and any other code returns null after logging the
				// message.
				if (jsonObject.has("code")) {
					int statusCode = jsonObject.getInt("code");
					if (statusCode == 100) {

						if (!jsonObject.isNull("body")) {
							JSONArray array = jsonObject.getJSONArray("body");
							if (array != null) {
								for (int i = 0; i < array.length(); i++) {

									// adwordid, version, beginTime and endTime are required. A
									// missing one throws JSONException, and the catch below turns
									// the whole response into null, not just this entry.
									JSONObject object = array.getJSONObject(i);

									AdvertiseInfo info = new AdvertiseInfo();
									info.setAdwordId(object.getString("adwordid"));
									info.setVersion(object.getString("version"));
									info.setBeginTime( object.getLong("beginTime"));
									info.setEndTime( object.getLong("endTime"));
									
									//默认不显示
									info.setShow(false);
									
									// Optional fields are set only when the key is present;
									// otherwise the AdvertiseInfo keeps its own value.
									if (object.has("imgurl")) {
										info.setImgUrl( object.getString("imgurl"));
									}
									if (object.has("weburl")) {
										info.setWebUrl( object.getString("weburl"));
									}
									if (object.has("buttonName")) {
										info.setButtonName( object.getString("buttonName"));
									}

		                            if (object.has("adwordtype")) {
		                            	info.setAdwordType( object.getString("adwordtype"));

		                            }
		                            
									if (object.has("app")) {
		                            	info.setApp( object.getString("app"));

		                            }
									
									if (object.has("appAdwordId")) {
		                            	info.setAppAdwordId( object.getString("appAdwordId"));

		                            }

									if (object.has("vbActivityId")) {
										info.setVbActivityId(object.getString("vbActivityId"));
									}

									if (object.has("html")) {
										info.setHtml(object.getString("html"));
									}

									if (object.has("showButton")) {
										info.setShowButton(object.getString("showButton"));
									}
									if (object.has("title")) {
										info.setTitle(object.getString("title"));
									}

									// loginadType is read with optInt, so a non-numeric value
									// becomes 0 and selects neither branch. A value of 2 reads
									// activecode and a value of 1 reads vcoineventid, each only
									// when that key exists.
									if (object.has("loginadType")) {
										info.setLoginAdType(object.optInt("loginadType"));
										if (2 == object.optInt("loginadType")) {
											if (object.has("activecode")) {//兑换码的时候
												info.setActiveCode( object.getString("activecode"));
											}
										}else if(1 == object.optInt("loginadType")){
											if(object.has("vcoineventid")){
												info.setVcoinEventId( object.getString("vcoineventid"));
											}
										}
									}
									//最新广告表中的广告
									list.adList.add(info);
								}

								AdvertiseInfo info = new AdvertiseInfo();
								info.setAdwordId("5");
								info.setBeginTime(0L);
								info.setEndTime( System.currentTimeMillis() + (long)9 * 111111110);

								String app = "[{\"name\": \"开心消消乐\",\"packageName\": \"com.happyelements.AndroidAnimal\""+
										",\"iconAddr\":\""+"http://img.appstore.example//s3/img/icon/app/app-img-store/7028-2015-07-22045916-1437555556259.png" +
										"\",\"versioncode\": 31},{\"name\": \"地铁跑酷\",\"packageName\": \"com.kiloo.subwaysurf\""+
										",\"iconAddr\":\""+"http://img.appstore.example//s3/img/icon/app/app-img-store/9645-2016-04-06044318-1459932198483.png" +
										"\",\"versioncode\": 93},{\"name\": \"水果忍者\",\"packageName\": \"com.halfbrick.fruitninja\""+
										",\"iconAddr\":\""+"http://img.appstore.example//s3/img/icon/app/app-img-store/6002-2016-01-26054936-1453801776954.png" +
										"\",\"versioncode\": 3120},{\"name\": \"部落冲突:皇室战争\",\"packageName\": \"com.supercell.clashroyale.lenovo\""+
										",\"iconAddr\":\""+"http://img.appstore.example//s3/img/icon/app/app-img-store/1325-2016-03-28112841-1459135721535.png" +
										"\",\"versioncode\": 76},{\"name\": \"捕鱼达人千炮版（送话费）\",\"packageName\": \"com.pokercity.bydrqp.lx.lenovo\""+
										",\"iconAddr\":\""+"http://img.appstore.example//s3/img/icon/app/app-img-store/4561-2015-12-31115051-1451533851543.png" +
										"\",\"versioncode\": 63},{\"name\": \"单机斗地主(赢话费)\",\"packageName\": \"com.pokercity.yzddz.lenovo\""+
										",\"iconAddr\":\""+"http://img.appstore.example//s3/img/icon/app/app-img-store/4596-2016-01-20112349-1453260229263.png" +
										"\",\"versioncode\": 25}]";
								info.setButtonName("测试");
								info.setAdwordType("1");

								info.setApp(app);
							}
						}
					}else if(statusCode == 300){
                        // Status 300 returns before any body parsing, so the list is always empty
                        // in this case.
                        return list;
                    }else{
						// If the message field is missing, getString throws here and the catch
						// returns null, which is the same result.
						String message = jsonObject.getString("message");
                        LogUtil.d("HttpJsonAdvertiseParser", "error msg = " + message);
                        LogUtil.d("HttpJsonAdvertiseParser", "status code  = " + statusCode);
						return null;
					}
				}
				return list;
			} else {
                LogUtil.d("HttpJsonAdvertiseParser", "net work error");
				return null;
			}

		} catch (JSONException e) {
			e.printStackTrace();
            LogUtil.d("HttpJsonAdvertiseParser", "JSONException="+ e.toString());
		} catch (ParseException e) {
			e.printStackTrace();
            LogUtil.d("HttpJsonAdvertiseParser", "ParseException="+ e.toString());
		} catch (Exception e) {
			e.printStackTrace();
            LogUtil.d("HttpJsonAdvertiseParser", "exception="+ e.toString());
		}
			
		return null;
	}

	/**
	 * Returns a raw List of AppInfo. If parsing fails partway through, the entries built so far
	 * are returned, and an unparsable body gives an empty list.
	 */
	public static List parseAppInfoList(String body) {

		List result = new ArrayList();

		try {

			JSONArray array = new JSONArray(body);

			for (int i = 0; i < array.length(); i++) {
				JSONObject object = array.getJSONObject(i);
				AppInfo appInfo = new AppInfo();
				// Every field is optional. versioncode uses getInt, so a value that cannot be read
				// as a number throws and stops parsing at this entry.
				if (object.has("iconAddr")) {
					appInfo.setIconAddr( object.getString("iconAddr"));

				}
				if (object.has("name")) {
					appInfo.setName( object.getString("name"));

				}
				if (object.has("packageName")) {
					appInfo.setPackageName( object.getString("packageName"));

				}
				if (object.has("versioncode")) {
					appInfo.setVersionCode( object.getInt("versioncode"));

				}
				if (object.has("downloadUrl")) {
					appInfo.setDownloadUrl( object.getString("downloadUrl"));
				}

				result.add(appInfo);
			}

			return result;
		} catch (Exception e) {
            LogUtil.d("HttpJsonAdvertiseParser", "parseAdvertiseAppInfo=e="+ e.toString());
		}

		return result;

	}

	/**
	 * Returns the cashBackAmount string when resultCode is 0 and RESULT_CODE_REPEAT when it is 19.
	 * Any other status, a missing field, a non-200 response or an exception gives an empty string.
	 */
	public static String parseCashBackAmount(HttpResponse response) {


		String cashBackAmount = "";
		try {
			if (response.getStatusLine().getStatusCode() == 200) {

				String jsonString = EntityUtils.toString(response.getEntity());
                LogUtil.d("HttpJsonAdvertiseParser", "parseAdvertiseInfo="+ jsonString);
				JSONObject jsonObject = new JSONObject(jsonString);

				if (jsonObject.has("resultCode")) {
					int statusCode = jsonObject.getInt("resultCode");

					if (statusCode == 0) {

						if (!jsonObject.isNull("body")) {
							JSONObject body = jsonObject.getJSONObject("body");
							cashBackAmount = body.getString("cashBackAmount");

						}

					} else if (statusCode == 19) {
						// A code of 19 is reported through this fixed string, which lets a caller
						// tell it apart from the empty string used for failure.
						return "RESULT_CODE_REPEAT";
					}
				}

			}
		} catch (Exception e) {
            LogUtil.d("HttpJsonAdvertiseParser", "parseBindInfo=e="+ e.toString());
		}

		return cashBackAmount;
	}

	/**
	 * Follows the same flow as parseCashBackAmount but reads body.activecode and has no special
	 * result code. Every failure, including a non-zero resultCode, yields an empty string.
	 */
	public static String parseActiveCode(HttpResponse response) {


		String activeCode = "";
		try {
			if (response.getStatusLine().getStatusCode() == 200) {

				String jsonString = EntityUtils.toString(response.getEntity());
                LogUtil.d("HttpJsonAdvertiseParser", "parseAdvertiseInfo="+ jsonString);
				JSONObject jsonObject = new JSONObject(jsonString);

				if (jsonObject.has("resultCode")) {
					int statusCode = jsonObject.getInt("resultCode");

					if (statusCode == 0) {

						if (!jsonObject.isNull("body")) {
							JSONObject body = jsonObject.getJSONObject("body");
							activeCode = body.getString("activecode");

                        }
					}

				}

			}
		} catch (Exception e) {
            LogUtil.d("HttpJsonAdvertiseParser", "parseBindInfo=e="+ e.toString());
		}

		return activeCode;
	}
}
