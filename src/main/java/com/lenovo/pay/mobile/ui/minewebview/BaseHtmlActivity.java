/*
 * Hosts a subclass-supplied web view inside a frame with back, close and open-in-browser buttons,
 * plus lazily inflated loading and empty placeholders. onCreate wires the buttons, creates the
 * message handler, queues a token request and then asks the subclass for the web view, adding it
 * only when one is returned. Work such as installing a web view client goes through the handler as
 * numbered messages rather than inline. onDestroy tears the web view down and nulls it, which the
 * back handling checks for.
 */
package com.lenovo.pay.mobile.ui.minewebview;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewStub;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lenovo.lsf.pay.utils.LogUtil;
import com.lenovo.pay.mobile.utils.ResourceProxy;

public abstract class BaseHtmlActivity extends Activity implements View.OnClickListener {
	/**
	 * Page to load and to open externally; set by the subclass in createWebView.
	 */
	protected String url;
	private ViewStub loadingViewStub;
	private LinearLayout loadingView;
	private ViewStub emptyViewStub;
	private LinearLayout emptyView;

	private FrameLayout webViewFrame;
	private TextView backButton;
	private TextView closeButton;
	protected TextView browserButton;
	protected View browserGap;
	private Handler handler;
	private String tag = BaseHtmlActivity.class.getSimpleName();
	WebView webView;

	protected String tradeNo;
	protected String merchantOrderId;
	protected String merchantId;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(ResourceProxy.getResource(this, "layout", "base_html_layout"));
		loadingViewStub = (ViewStub) findViewById(ResourceProxy.getResource(this, "id", "loading_view_stub"));
		emptyViewStub = (ViewStub) findViewById(ResourceProxy.getResource(this, "id", "gw_empty_stub"));
		webViewFrame = (FrameLayout) findViewById(ResourceProxy.getResource(this, "id", "base_html_web_view_frame_layout"));
		backButton = (TextView) findViewById(ResourceProxy.getResource(this, "id", "base_webview_back"));
		closeButton = (TextView) findViewById(ResourceProxy.getResource(this, "id", "base_webview_close"));
		browserButton = (TextView) findViewById(ResourceProxy.getResource(this, "id", "base_webview_browser"));
		browserGap = findViewById(ResourceProxy.getResource(this, "id", "base_webview_browser_gap"));
		backButton.setOnClickListener(this);
		closeButton.setOnClickListener(this);
		browserButton.setOnClickListener(this);
		// Must run before requestToken, which posts through this handler.
		initHandler();
		// sendToTarget only queues the message, so the request is not handled inside this call.
		requestToken();
		webView = createWebView();
		LogUtil.d(tag, "onCreate >> webView : " + webView);
		LogUtil.d("hashCode", "webwiew activity hashCode==" + hashCode());
		// createWebView may return null, as HomeHtmlActivity does without a URL, leaving the frame
		// empty.
		if (webView != null) {
			webViewFrame.addView(webView);
		}
	}

	protected abstract HtmlWebView createWebView();

	@Override
	protected void onDestroy() {
		if (webView != null) {
			webView.stopLoading();
			// false clears only the in-memory cache and keeps disk files.
			webView.clearCache(false);
			webView.setWebViewClient(null);
			webView.destroy();
			webView = null;
		}
		super.onDestroy();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back first walks the page history and returns true to consume the key; with no history
		// left, default handling closes the activity.
		if (keyCode == KeyEvent.KEYCODE_BACK && webView != null && webView.canGoBack()) {
			webView.goBack();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	protected abstract void setBrowserVisible(boolean visible);

	@Override
	public void onClick(View view) {
		int id = view.getId();
		// Ids are resolved by name at runtime and are not constants, hence if chains instead of a
		// switch.
		if (id == ResourceProxy.getResource(this, "id", "base_webview_back")) {
			if (webView != null && webView.canGoBack()) {
				webView.goBack();
			}
			else {
				finish();
			}
		}
		else if (id == ResourceProxy.getResource(this, "id", "base_webview_close")) {
			finish();
		}
		else if (id == ResourceProxy.getResource(this, "id", "base_webview_browser")) {
			openBrowser(this, url);
		}

	}

	private void openBrowser(Context context, String url) {
		// A null or empty URL makes the browser button do nothing.
		if (!TextUtils.isEmpty(url)) {
			Uri uri = Uri.parse(url);
			Intent intent = new Intent(Intent.ACTION_VIEW, uri);
			context.startActivity(intent);
		}
	}

	private void initHandler() {
		handler = new ActivityMessageHandler(this);
	}

	/**
	 * A ViewStub can be inflated only once, so the inflated view is cached and later calls just
	 * toggle its visibility.
	 */
	final void showLoadingView() {
		if (this.loadingView != null) {
			if (this.loadingView.getVisibility() != View.VISIBLE) {
				this.loadingView.setVisibility(View.VISIBLE);
			}
		}
		else if (this.loadingViewStub != null) {
			this.loadingView = ((LinearLayout) this.loadingViewStub.inflate());
		}
	}

	final void hideLoadingView() {
		if (this.loadingView != null) {
			if (this.loadingView.getVisibility() != View.GONE) {
				this.loadingView.setVisibility(View.GONE);
			}
		}
		else if (this.loadingViewStub != null) {
			// Inflated only to be hidden, so that later calls need only toggle visibility.
			this.loadingView = ((LinearLayout) this.loadingViewStub.inflate());
			this.loadingView.setVisibility(View.GONE);
		}
	}

	final void hideEmptyView() {
		// Does nothing until showEmptyView has inflated the stub.
		if ((this.emptyView != null) && (this.emptyView.getVisibility() != View.GONE)) {
			this.emptyView.setVisibility(View.GONE);
		}
	}

	public void requestToken() {
		// 100: request the token
		Message message = this.handler.obtainMessage(100);
		message.sendToTarget();
	}

	/**
	 * The client is installed when the handler processes message 103, not during this call.
	 */
	public void setWebViewClient(BaseWebViewClient webViewClient) {
		// 103: install the web view client
		Message message = this.handler.obtainMessage(103);
		message.obj = webViewClient;
		message.sendToTarget();
	}

	public void showEmptyView(BaseWebViewClient webViewclient) {
		if ((this.loadingView != null) && (this.loadingView.getVisibility() != View.GONE)) {
			this.loadingView.setVisibility(View.GONE);
		}
		LogUtil.d(tag, "handlerShowAllEmptyView >> webViewclient : " + webViewclient + " ; mEmptyView : " + this.emptyView + " ; mEmptyViewStub : " + this.emptyViewStub);

		if (this.emptyView != null) {
			if (this.emptyView.getVisibility() != View.VISIBLE) {
				this.emptyView.setVisibility(View.VISIBLE);
			}
		}
		else if (this.emptyViewStub != null) {
			this.emptyView = (LinearLayout) this.emptyViewStub.inflate();
			this.emptyView.setVisibility(View.VISIBLE);
		}
		// -1 keeps the NetError default message instead of a custom string id.
		updateEmptyView(emptyView, "NetError", -1);
		if (emptyView != null) {
			// Each call attaches a new listener holding this client, so a tap is handed the client
			// that was current when the error was shown.
			emptyView.setOnClickListener(new EmptyViewClickListener(this, webViewclient));
		}
	}

	/**
	 * "NetError" shows the network icon and string with the retry text visible; "NoData" uses the
	 * no-data pair and hides the retry text while keeping its space. msgId -1 selects the type's
	 * string and any other id replaces it, so ("NoData", someId) shows someId beside the no-data
	 * icon. Other types leave both ids at -1.
	 */
	public void updateEmptyView(View emptyView, String type, int msgId) {  
		ImageView icon = null;
		TextView description = null;
		TextView operation = null;

		if (emptyView != null) {
			icon = (ImageView) emptyView.findViewById(ResourceProxy.getResource(this, "id", "gw_empty_icon"));
			description = (TextView) emptyView.findViewById(ResourceProxy.getResource(this, "id", "gw_empty_des"));
			operation = (TextView) emptyView.findViewById(ResourceProxy.getResource(this, "id", "gw_empty_refush"));
		}

		int iconRes = -1;
		int msgRes = -1;

		if ("NetError".equals(type)) {// no network
			iconRes = ResourceProxy.getResource(this, "drawable", "gw_emtpy_network");
			msgRes = ResourceProxy.getResource(this, "string", "gw_empty_network");

			if (operation != null) {
				operation.setVisibility(View.VISIBLE);
			}

		}
		else if ("NoData".equals(type)) {
			iconRes = ResourceProxy.getResource(this, "drawable", "gw_empty_no_data");
			msgRes = ResourceProxy.getResource(this, "string", "gw_empty_no_data");
			if (operation != null) {
				operation.setVisibility(View.INVISIBLE);
			}
		}

		if (icon != null) {
			icon.setImageResource(iconRes);
		}
		if (description != null) {
			description.setText(msgId == -1 ? msgRes : msgId);
		}
	}

	public String getTradeNo() {
		return tradeNo;
	}

	public String getMerchantOrderId() {
		return merchantOrderId;
	}

	public String getMerchantId() {
		return merchantId;
	}

}
