/*
 * Lists the user's charging records or consumption records, chosen by the "record_type" extra (0
 * for charging, any other value for consumption). onCreate builds two TradeRecordAdapter instances
 * that read mChargeDataList and mBuyDataList straight from this activity, attaches the one for the
 * current type, and loadData requests the first page through ServiceManager once the network is
 * available. A successful response appends its records, stores the totals and decides whether
 * load-more is enabled, then showChargeList or showPayList switches between the list and an
 * empty-state tip. Error code 9 logs the user out before closing; other errors close after a
 * dialog.
 */
package com.lenovo.lsf.pay.ui;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.TextView;

import com.lenovo.lsf.pay.net.IServiceListener;
import com.lenovo.lsf.pay.net.ServiceManager;
import com.lenovo.lsf.pay.net.request.ChargingRecordRequest;
import com.lenovo.lsf.pay.net.response.BaseResponse;
import com.lenovo.lsf.pay.net.response.ChargingRecordResponse;
import com.lenovo.lsf.pay.net.response.ConsumptionRecordResponse;
import com.lenovo.lsf.pay.ui.widget.XListView;
import com.lenovo.lsf.pay.ui.widget.XListView.IXListViewListener;
import com.lenovo.lsf.pay.userdata.UserInfoManager;
import com.lenovo.lsf.pay.utils.ChargePayActivity;
import com.lenovo.lsf.pay.utils.LogUtil;
import com.lenovo.lsf.pay.utils.ResourceProxy;
import com.lenovo.lsf.pay.utils.ToolUtils;

import java.util.ArrayList;
import java.util.List;

public class RecordActivity extends BaseActivity implements IXListViewListener {

	private final static String TAG = "RecordActivity";
	/**
	 * Shared list view for both modes; only the adapter matching type is attached to it.
	 */
	XListView sListView;
	Context mContext;
	/**
	 * These adapters hold no data and read the lists below directly, so every change to a list
	 * must be followed by notifyDataSetChanged.
	 */
	TradeRecordAdapter mChargeTradeRecordAdapter, mPayTradeRecordAdapter;
	/**
	 * Raw lists of the record objects returned by the server (ChargingRecord or
	 * ConsumptionRecord); TradeRecordAdapter casts each item back to its record type.
	 */
	List mChargeDataList, mBuyDataList;
	/**
	 * Number of records appended so far, used as the insertion index so each new page lands after
	 * the records already shown.
	 */
	int mChargeItemCount = 0, mPayItemCount = 0;
	/**
	 * Page numbers start at 1 and are sent as the current page of each request.
	 */
	int mChargeCurPageNum = 1, mPayCurPageNum = 1;
	/**
	 * Records per page requested from the server.
	 */
	private int mChargePageRecordNum = 10, mPayPageRecordNum = 10;
	// 消费和充值 总共多少条数据
	int mChargeRecordSize = 0, mPayRecordSize = 0;
	// 消费和充值 总共多少页数
	int mChargeRecordPageSize = 0, mPayRecordPageSize = 0;
	private View ll_no_record;
	private TextView mNoTradeRecordTipTv;
	private Handler sHandler;
	/**
	 * Used only to log out on error code 9.
	 */
	ChargePayActivity mPayActivity = new ChargePayActivity();
	/**
	 * Mode flag: equal to CHARGE shows charging records; anything else shows consumption records.
	 */
	int type = 0;
	private ProgressDialog progressBar;

	private static final int CHARGE = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mContext = this;
		// A missing extra defaults to 0, the charging mode.
		type = this.getIntent().getIntExtra("record_type", 0);
		setContentView(ResourceProxy.layout(mContext, "com_lenovo_lsf_pay_activity_record"));

		// The lists must exist before initView, because the adapters read their sizes as soon as
		// they are attached to the list.
		mChargeDataList = new ArrayList();
		mBuyDataList = new ArrayList();

		initView();
	}

	@Override
	protected void onResume() {
		super.onResume();

	}

	private void initView() {
		sListView = (XListView) findViewById(ResourceProxy.id(mContext,
				"xListView"));
		mChargeTradeRecordAdapter = new TradeRecordAdapter(this, true);
		mPayTradeRecordAdapter = new TradeRecordAdapter(this, false);
		if (type == CHARGE) {
			sListView.setAdapter(mChargeTradeRecordAdapter);
		} else {
			sListView.setAdapter(mPayTradeRecordAdapter);
		}
		// Both pull gestures start disabled; load-more is turned on only after a response shows
		// that the server holds more records than the list does.
		sListView.setPullLoadEnable(false);
		sListView.setPullRefreshEnable(false);
		sListView.setXListViewListener(this);
		sListView.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Intent intent = new Intent(mContext, RecordDetailActivity.class);
				intent.putExtra("record_type", type);
				// The clicked record is passed as a Serializable extra, so both record types must
				// implement Serializable or this cast throws.
				intent.putExtra("record_data", (java.io.Serializable) parent.getItemAtPosition(position));
				startActivity(intent);
			}
		});

		// Handler used by onRefresh and onLoadMore to delay their callbacks.
		sHandler = new Handler();
		mNoTradeRecordTipTv = (TextView) findViewById(ResourceProxy.id(
				mContext, "no_traderecord_tv"));
		ll_no_record = findViewById(ResourceProxy.id(mContext, "ll_no_record"));
		// The first load shows the progress dialog.
		loadData(true);
	}

	@Override
	public String getCustomTitle() {
		if (type == CHARGE) {
			return getString(ResourceProxy.string(mContext,
					"com_lenovo_lsf_pay_charge_record"));
		} else {
			return getString(ResourceProxy.string(mContext,
					"com_lenovo_lsf_pay_record"));
		}

	}

	/**
	 * Waits 2000 ms and then only stops the list's indicators; no request is sent from here.
	 */
	@Override
	public void onRefresh() {
		sHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				onLoad();
			}
		}, 2000);
	}

	@Override
	public void onLoadMore() {
		sHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				onLoad();
			}
		}, 2000);
	}

	// 刷新和加载更多回调函数
	final void onLoad() {
		// Stops both refresh and load-more indicators, whichever one is running.
		sListView.stopRefresh();
		sListView.stopLoadMore();
	}

	// 初始化数据
	final void loadData(boolean isshow) {
		// Without a network a non-cancelable dialog appears, and confirming it opens the wireless
		// settings and closes this screen without loading anything.
		if (ToolUtils.isNetworkAvailable(this)) {
			if (type == CHARGE) {
				loadChargingData(isshow);
			} else {
				loadPayingData(isshow);
			}
		} else {
			Drawable icon = getResources().getDrawable(
					ResourceProxy.drawable(mContext,
							"com_lenovo_lsf_pay_network_error"));
			new MyMessageDialog(this)
					.setMessage(
							ResourceProxy.string(mContext,
									"com_lenovo_lsf_pay_network_unconnent"))
					.setCancelable(false)
					.setIcon(icon)
					.setCanceledOnTouchOutside(false)
					.setOnSureEvent(new InterfaceSureEvent() {
						@Override
						public void doSure(MyMessageDialog mDialog) {
							// start network seting activity
							RecordActivity.this
									.startActivity(new Intent(
											Settings.ACTION_WIRELESS_SETTINGS));
							RecordActivity.this.finish();
						}
					}).show();
		}
	}

	// 加载数据
	private void loadChargingData(boolean isshow) {
		// Requests one page of charging records and fills mChargeDataList from the response.
		LogUtil.e(TAG, "loadChargingData  start");
		showProgressbar(isshow);
		ChargingRecordRequest request = new ChargingRecordRequest();
		// The request carries the user token from UserInfoManager, empty begin and end dates, and
		// pay type -1.
		request.setAuthName(UserInfoManager.getInstance().mSt);
		request.setBeginDate("");
		request.setEndDate("");
		request.setPageSize(mChargePageRecordNum);
		request.setCurPage(mChargeCurPageNum);
		request.setPayType(-1);
		ServiceManager.getInstance().chargingRecord(this, request,
				new IServiceListener() {
					@Override
					public void onPostExeute(final BaseResponse result) {
						// The progress dialog is dismissed before the result is checked, so it
						// closes on success, error and null alike.
						closeProgressbar();
						if (result != null) {
							if (result.getErrorCode() == 0) {
								LogUtil.e(TAG, "loadChargingData  sucess");
								ChargingRecordResponse response = (ChargingRecordResponse) result;
								// An empty page leaves the totals and counters unchanged, so when
								// nothing has loaded yet the empty-state tip appears.
								if (response.getChargingRecordList().size() > 0) {
									mChargeRecordSize = response
											.getTotalElements();
									mChargeRecordPageSize = response
											.getLastPageNumber();
									// Example: total 25 and a first page of 10 records puts them
									// at index 0, the list size 10 differs from 25 so load-more is
									// enabled, and mChargeItemCount becomes 10.
									mChargeDataList
											.addAll(mChargeItemCount,
													response.getChargingRecordList());
									// Load-more is disabled only when the list holds exactly the
									// server's total; any other size leaves it enabled.
									if (mChargeRecordSize == mChargeDataList
											.size()) {
										sListView.setPullLoadEnable(false);
									} else {
										sListView.setPullLoadEnable(true);
									}
									mChargeItemCount += response
											.getChargingRecordList().size();
									mChargeTradeRecordAdapter
											.notifyDataSetChanged();
								}
							} else {
								// Error 9 shows the message and, on confirm, logs out through
								// ChargePayActivity with Field.KEFU_PHONE before closing; an empty
								// message is replaced by the network-unconnected string in both
								// branches.
								if (result.getErrorCode() == 9) {
									if (TextUtils.isEmpty(result.getErrorMsg())) {
										result.setErrorMsg(getResources()
												.getString(
														ResourceProxy
																.string(mContext,
																		"com_lenovo_lsf_pay_network_unconnent")));
									}
									new MyMessageDialog(RecordActivity.this)
											.setMessage(result.getErrorMsg())
											.setCancelable(false)
											.setCanceledOnTouchOutside(false)
											.setOnSureEvent(
													new InterfaceSureEvent() {
														@Override
														public void doSure(
																MyMessageDialog mDialog) {
															mPayActivity
																	.loginOut(
																			mContext,
																			Field.KEFU_PHONE);
															RecordActivity.this
																	.finish();
														}
													}).show();
								} else {
									if (TextUtils.isEmpty(result.getErrorMsg())) {
										result.setErrorMsg(getResources()
												.getString(
														ResourceProxy
																.string(mContext,
																		"com_lenovo_lsf_pay_network_unconnent")));
									}
									new MyMessageDialog(RecordActivity.this)
											.setMessage(result.getErrorMsg())
											.setCancelable(false)
											.setCanceledOnTouchOutside(false)
											.setOnSureEvent(
													new InterfaceSureEvent() {
														@Override
														public void doSure(
																MyMessageDialog mDialog) {
															RecordActivity.this
																	.finish();
														}
													}).show();

								}
							}
						}
						// Runs for every outcome, including a null result, so the list or the
						// empty tip always reflects the current total.
						showChargeList();
					}

					@Override
					public void onPreExecute() {
					}

					@Override
					public void finishProgressDialog() {
					}

				});
	}

	/**
	 * Any exception from dismiss is printed and swallowed so it cannot escape into the network
	 * callback; clearing the field lets a later call skip the dismiss.
	 */
	final void closeProgressbar() {
		try {
			if (progressBar != null) {
				progressBar.dismiss();
				progressBar = null;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Always closes the previous dialog and creates a new one; with isshow false the dialog exists
	 * but is never shown, and closeProgressbar still dismisses it later.
	 */
	private void showProgressbar(boolean isshow) {
		closeProgressbar();
		progressBar = new ProgressDialog(this);
		progressBar.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		// The window feature has to be requested before the dialog is shown.
		progressBar.requestWindowFeature(Window.FEATURE_NO_TITLE);
		progressBar.setMessage("数据加载中，请稍候...");
		progressBar.setIndeterminate(false);
		progressBar.setCancelable(false);
		progressBar.setCanceledOnTouchOutside(false);
		if (isshow) {
			progressBar.show();
		}
	}

	// 加载数据
	private void loadPayingData(boolean isshow) {
		// Same flow as loadChargingData but for consumption records: it reuses
		// ChargingRecordRequest with the pay counters, calls consumingRecord and expects a
		// ConsumptionRecordResponse.
		LogUtil.e(TAG, "loadPayingData  start");
		showProgressbar(isshow);
		ChargingRecordRequest request = new ChargingRecordRequest();
		request.setAuthName(UserInfoManager.getInstance().mSt);
		request.setBeginDate("");
		request.setEndDate("");
		request.setPageSize(mPayPageRecordNum);
		request.setCurPage(mPayCurPageNum);
		request.setPayType(-1);
		ServiceManager.getInstance().consumingRecord(this, request,
				new IServiceListener() {
					@Override
					public void onPostExeute(final BaseResponse result) {
						closeProgressbar();
						if (result != null) {
							if (result.getErrorCode() == 0) {
								LogUtil.e(TAG, "loadPayingData  success");
								ConsumptionRecordResponse response = (ConsumptionRecordResponse) result;
								if (response.getConsumptionList().size() > 0) {
									mPayRecordSize = response.getTotalElements();
									mPayRecordPageSize = response
											.getLastPageNumber();
									mBuyDataList.addAll(mPayItemCount,
											response.getConsumptionList());
									if (mPayRecordSize == mBuyDataList.size()) {
										sListView.setPullLoadEnable(false);
									} else {
										sListView.setPullLoadEnable(true);

									}
									mPayItemCount += response
											.getConsumptionList().size();
									mPayTradeRecordAdapter
											.notifyDataSetChanged();
								}
							} else {
								if (result.getErrorCode() == 9) {
									if (TextUtils.isEmpty(result.getErrorMsg())) {
										result.setErrorMsg(getResources()
												.getString(
														ResourceProxy
																.string(mContext,
																		"com_lenovo_lsf_pay_network_unconnent")));
									}
									new MyMessageDialog(RecordActivity.this)
											.setMessage(result.getErrorMsg())
											.setCancelable(false)
											.setCanceledOnTouchOutside(false)
											.setOnSureEvent(
													new InterfaceSureEvent() {
														@Override
														public void doSure(
																MyMessageDialog mDialog) {
															mPayActivity
																	.loginOut(
																			mContext,
																			Field.KEFU_PHONE);
															RecordActivity.this
																	.finish();
														}
													}).show();
								} else {
									if (TextUtils.isEmpty(result.getErrorMsg())) {
										result.setErrorMsg(getResources()
												.getString(
														ResourceProxy
																.string(mContext,
																		"com_lenovo_lsf_pay_network_unconnent")));
									}
									new MyMessageDialog(RecordActivity.this)
											.setMessage(result.getErrorMsg())
											.setCancelable(false)
											.setCanceledOnTouchOutside(false)
											.setOnSureEvent(
													new InterfaceSureEvent() {
														@Override
														public void doSure(
																MyMessageDialog mDialog) {
															RecordActivity.this
																	.finish();
														}
													}).show();

								}
							}
						}
						// Runs for every outcome, just as showChargeList does for charging
						// records.
						showPayList();
					}

					@Override
					public void onPreExecute() {
					}

					@Override
					public void finishProgressDialog() {
					}
				});
	}

	/**
	 * Visibility depends on the server total mPayRecordSize, not on the list size, so the tip
	 * shows until a non-empty page has reported a positive total.
	 */
	final void showPayList() {
		if (mPayRecordSize > 0) {
			ll_no_record.setVisibility(View.GONE);
			mNoTradeRecordTipTv.setVisibility(View.GONE);
			sListView.setVisibility(View.VISIBLE);

		} else {
			ll_no_record.setVisibility(View.VISIBLE);
			mNoTradeRecordTipTv.setVisibility(View.VISIBLE);
			mNoTradeRecordTipTv
					.setText(getResources()
							.getString(
									ResourceProxy
											.string(mContext,
													"com_lenovo_lsf_pay_traderecord_no_pay_tip_text")));
			sListView.setVisibility(View.GONE);
		}
	}

	/**
	 * Same switch as showPayList, driven by mChargeRecordSize and showing the charging-specific
	 * tip text.
	 */
	final void showChargeList() {
		if (mChargeRecordSize > 0) {
			ll_no_record.setVisibility(View.GONE);
			mNoTradeRecordTipTv.setVisibility(View.GONE);
			sListView.setVisibility(View.VISIBLE);
		} else {
			ll_no_record.setVisibility(View.VISIBLE);
			mNoTradeRecordTipTv.setVisibility(View.VISIBLE);
			mNoTradeRecordTipTv
					.setText(getResources()
							.getString(
									ResourceProxy
											.string(mContext,
													"com_lenovo_lsf_pay_traderecord_no_charge_tip_text")));
			sListView.setVisibility(View.GONE);
		}
	}
}
