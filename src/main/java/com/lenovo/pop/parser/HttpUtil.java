/*
 * Posts name/value form parameters and headers through the lenovoid request factory, making at
 * most two attempts. The last IOException is turned into a checked HttpException.
 */
package com.lenovo.pop.parser;

import android.content.Context;

import com.lenovo.lsf.lenovoid.api.HttpRequestFactory;
import com.lenovo.lsf.lenovoid.utility.LogUtil;

import java.io.IOException;
import java.util.Map;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpRequestBase;

/**
 * Sends a form request to baseUrl + path, trying once more when the connection fails.
 */
public class HttpUtil {
	private static final int TRIES = 2;

	public static HttpResponse requestRetryHttp(Context context, HttpMethod method, String baseUrl,
			String path, String[] nameValuePairs, Map<String, String> headers) throws HttpException {
		IOException failure = null;
		for (int i = 0; i < TRIES; i++) {
			// A new request object is built for each attempt, rather than executing the same one
			// twice.
			HttpRequestBase request = HttpRequestFactory.create(
					com.lenovo.lsf.lenovoid.api.HttpMethod.POST_METHOD, baseUrl + path);
			// A null request is treated as a bad URL and thrown at once, with no second attempt.
			if (request == null) {
				throw new HttpException("bad url " + baseUrl + path);
			}
			HttpRequestFactory.setParams(request, nameValuePairs);
			try {
				return HttpRequestFactory.execute(request, headers);
			} catch (IOException e) {
				LogUtil.d("HttpUtil", "request " + path + " failed: " + e);
				failure = e;
			}
		}
		// Reached only after both attempts failed. The message is the last IOException's toString.
		throw new HttpException(String.valueOf(failure));
	}
}
