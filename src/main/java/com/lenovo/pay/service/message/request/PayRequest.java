/*
 * Collects the order, the payer and the device through setters that do no checks, and writes them
 * all into one flat JSON object when BaseRequest asks for it.
 */
package com.lenovo.pay.service.message.request;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The cashier's pay order (mobile_pay.xhtml); prices are in fen.
 */
public class PayRequest extends BaseRequest {
	private String appId;
	private String userId;
	private String terminalId;
	private String clientType;
	/**
	 * Sent as a string, not a boolean, so its exact text is up to the caller.
	 */
	private String useCashBalance;
	/**
	 * The device identifiers go out exactly as set; nothing here reads them from the device.
	 */
	private String imsi;
	private String imei;
	private String macAddress;
	/**
	 * Stored as given; no range check happens here.
	 */
	private int price;
	private String waresId;
	private int quantity;
	private String waresName;
	/**
	 * Sent as "exOrderNo", with capitals, whereas CreateOrderRequest uses "exorderno".
	 */
	private String exOrderNo;
	private String cpPrivateInfo;
	private String notifyUrl;
	private String version;
	private String sdkVersion;

	public void setAppId(String appId) {
		this.appId = appId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public void setTerminalId(String terminalId) {
		this.terminalId = terminalId;
	}

	public void setClientType(String clientType) {
		this.clientType = clientType;
	}

	public void setUseCashBalance(String useCashBalance) {
		this.useCashBalance = useCashBalance;
	}

	public void setImsi(String imsi) {
		this.imsi = imsi;
	}

	public void setImei(String imei) {
		this.imei = imei;
	}

	public void setMacAddress(String macAddress) {
		this.macAddress = macAddress;
	}

	public void setPrice(int price) {
		this.price = price;
	}

	public void setWaresId(String waresId) {
		this.waresId = waresId;
	}

	public void setQuantity(int quantity) {
		this.quantity = quantity;
	}

	public void setWaresName(String waresName) {
		this.waresName = waresName;
	}

	public void setExOrderNo(String exOrderNo) {
		this.exOrderNo = exOrderNo;
	}

	public void setCpPrivateInfo(String cpPrivateInfo) {
		this.cpPrivateInfo = cpPrivateInfo;
	}

	public void setNotifyUrl(String notifyUrl) {
		this.notifyUrl = notifyUrl;
	}

	public void setVersion(String version) {
		this.version = version;
	}

	public void setSdkVersion(String sdkVersion) {
		this.sdkVersion = sdkVersion;
	}

	/**
	 * Writes all seventeen fields under keys equal to their names. A string left null is removed
	 * by put and so is missing from the signed text, while price and quantity, being ints, are
	 * always present, as 0 if never set.
	 */
	@Override
	protected void fill(JSONObject json) throws JSONException {
		json.put("appId", appId);
		json.put("userId", userId);
		json.put("terminalId", terminalId);
		json.put("clientType", clientType);
		json.put("useCashBalance", useCashBalance);
		json.put("imsi", imsi);
		json.put("imei", imei);
		json.put("macAddress", macAddress);
		json.put("price", price);
		json.put("waresId", waresId);
		json.put("quantity", quantity);
		json.put("waresName", waresName);
		json.put("exOrderNo", exOrderNo);
		json.put("cpPrivateInfo", cpPrivateInfo);
		json.put("notifyUrl", notifyUrl);
		json.put("version", version);
		json.put("sdkVersion", sdkVersion);
	}
}
