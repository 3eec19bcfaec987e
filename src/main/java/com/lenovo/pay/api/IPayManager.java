/*
 * Contract for starting a pay. startpay receives the host activity, a URL parameter, a handler and
 * the result callback. The other three methods match Activity hooks, which the host passes on.
 */
package com.lenovo.pay.api;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.view.KeyEvent;

public interface IPayManager {
	void startpay(Activity activity, String paramUrl, Handler handler, IPayResultCallback callback);

	void onActivityResult(int requestCode, int resultCode, Intent data);

	boolean onKeyDown(int keyCode, KeyEvent event);

	void onDestroy();
}
