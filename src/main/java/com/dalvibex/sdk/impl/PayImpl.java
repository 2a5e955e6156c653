/*
 * Runs a YSDK payment in two server round trips that share this singleton's state. doPay posts a
 * signed payinit request, and its reply either hands the payment to PayActivity, shows an
 * already-paid order as a success, or starts YSDKApi.recharge after saving orderId and the
 * callback URL. The YSDK result arrives in txPayListener, which for a finished payment calls
 * postPayResultToSer to sync the order with that URL. requestCode tells the two requests apart in
 * the shared HttpCallBackListener methods, and outcomes reach FqGame.payListener as code 10 or 11.
 */
package com.dalvibex.sdk.impl;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;

import com.tencent.ysdk.api.YSDKApi;
import com.tencent.ysdk.module.pay.PayListener;
import com.tencent.ysdk.module.pay.PayRet;
import com.tencent.ysdk.module.user.UserLoginRet;
import com.dalvibex.sdk.FqGame;
import com.dalvibex.sdk.activity.PayActivity;
import com.dalvibex.sdk.bean.PaymentInfo;
import com.dalvibex.sdk.listeners.HttpCallBackListener;
import com.dalvibex.sdk.tools.ApkInfo;
import com.dalvibex.sdk.tools.DesTool;
import com.dalvibex.sdk.tools.Helper;
import com.dalvibex.sdk.tools.HttpTool;
import com.dalvibex.sdk.tools.LogUtils;
import com.dalvibex.sdk.tools.Tool;

import org.json.JSONException;
import org.json.JSONObject;

public class PayImpl implements HttpCallBackListener {
	public static PayImpl instance;
	/**
	 * Passed to every recharge call; it is built once, in the constructor.
	 */
	public PayListener txPayListener;
	public Activity context;
	public static SharedPreferences sharedPreferences;
	/**
	 * paymentInfo, orderId and ysdkPayBackUrl are filled by doPay and the payinit reply and are
	 * read by postPayResultToSer, so a result sync needs a prior payinit round trip.
	 */
	private PaymentInfo paymentInfo;
	private ProgressDialog dialog;
	private String orderId;
	private String ysdkPayBackUrl;
	
	/**
	 * Request codes passed to postJson and echoed back to the callbacks, where they select the
	 * progress text and the reply handler.
	 */
	public static final int REQUEST_PAY = 1;
	public static final int REQUEST_PAY_RESULT_CALLBACK = 2;
		
	
	PayImpl(Activity context) {
		this.context = context;
		setPayListener();
		sharedPreferences = context.getSharedPreferences("fqgame_sdk_info", Context.MODE_PRIVATE);
	}
	
	public static PayImpl getInstance(Activity context) {
		if(instance == null) {
			instance = new PayImpl(context);
		}
		instance.context = context;
		return instance;
	}
	
	
	private void setPayListener() {
		txPayListener = new PayListener() {
			@Override
			public void OnPayNotify(PayRet ret) {
				// ret 0 means YSDK finished the call: payState 0 and -1 both go on to the server
				// sync, while 1 and 2 report 11 at once.
				if (ret.ret == 0) {
					switch (ret.payState) {
					case 0:
						PayImpl.getInstance(context).postPayResultToSer();
						break;
					case 1:
						FqGame.payListener.callback(11);
						break;
					case 2:
						FqGame.payListener.callback(11);
						break;
					case -1:
						PayImpl.getInstance(context).postPayResultToSer();
						break;
					default:
						break;
					}
				} else {
					switch (ret.flag) {
					case 4001:
						FqGame.payListener.callback(11);
						break;
					case 4002:
						FqGame.payListener.callback(11);
						break;
					// Flag 3100 also shows the token error dialog; every non-zero ret reports 11.
					case 3100:
						FqGame.payListener.callback(11);
						Helper.showTokenError(context);
						break;
					default:
						FqGame.payListener.callback(11);
						break;
					}
				}
			}
		};
	}
	
	
	public void doPay(PaymentInfo info) {
		UserLoginRet ret = new UserLoginRet();
		// The login record supplies open_id, the pay token, pf and pf_key for the ysdk_ fields
		// below.
		int platform = YSDKApi.getLoginRecord(ret);
		LogUtils.i(19, "platform=" + platform + ",open_id=" + ret.open_id + ",pf=" + ret.pf);
		paymentInfo = info;
		
		try {
			JSONObject js = new JSONObject();
			js.put("token", sharedPreferences.getString("token", ""));	
			js.put("amount", paymentInfo.getAmount());
			js.put("channel_ad_id", sharedPreferences.getInt("channel_ad_id", Tool.getConfigId(context, "channelAdId")));
			js.put("random_id", sharedPreferences.getString("random_id", ApkInfo.getRandomId(context,sharedPreferences)));
			js.put("imei", sharedPreferences.getString("imei", ApkInfo.getImei(context)));
			js.put("mac", sharedPreferences.getString("mac", ApkInfo.getMac(context)));		
			js.put("game_version", ApkInfo.getGameVersion(context));
			js.put("exinfo", paymentInfo.getExtraInfo());
			js.put("server_id", String.valueOf(paymentInfo.getServerId()));
			js.put("role_name", paymentInfo.getGameRole());
			js.put("ysdk_uid", ret.open_id);
			js.put("ysdk_zone_id", "1");
			js.put("ysdk_open_key", ret.getPayToken());
			js.put("ysdk_debug", false);
			js.put("ysdk_account_type",Helper.getLoginType());
			js.put("ysdk_pf", ret.pf);
			js.put("ysdk_pfkey", ret.pf_key);
			String json = js.toString();
			String sign = DesTool.getSign(context,json,sharedPreferences);
			// Unlike the login request, this passes REQUEST_PAY, so onHttpStart shows the payment
			// progress text.
			HttpTool.getInstance().postJson(REQUEST_PAY,"https://api.example/v3/ysdk/payinit?sign=" + sign, js.toString(), this);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	private void getPayDataSuccess(String data){
		dialog.dismiss();
		try {
			JSONObject bj = new JSONObject(data);
			if(bj.getInt("errno") == 1){
				JSONObject dj = bj.getJSONObject("data");
				orderId = dj.getString("order_id");
				// can_switch 1 routes to PayActivity instead of YSDK; orderId is saved either way
				// for the later sync.
				if(dj.getInt("can_switch") == 1){
					doUnionPay();
				}
				else {
					doYsdkPay(dj,dj.getString("order_id"));
				}
			}
			else if(bj.getInt("errno") == 2){
				FqGame.payListener.callback(11);
				Helper.showTokenError(context);
			}
			else{
				FqGame.payListener.callback(11);
				// A failure whose msg is "1018" is treated like errno 2 and also shows the token
				// error dialog.
				if(bj.getString("msg").equals("1018")) {
					Helper.showTokenError(context);
				}
			}
		} catch (JSONException e) {
			FqGame.payListener.callback(11);
		}
		
	}
	
	
	private void doUnionPay() {
		Intent intent = new Intent();
		Bundle bundle = new Bundle();
		bundle.putSerializable("payment_info", paymentInfo);
		intent.putExtras(bundle);
		intent.setClass(context, PayActivity.class);
		context.startActivity(intent);
	}
	
	
	private void doYsdkPay(JSONObject dj,String orderId) throws JSONException {
		// If the server says the order is already paid, only the success dialog is shown and no
		// recharge or sync follows.
		if(dj.getBoolean("is_pay_success")) {
			Helper.showPaySuccess(context, paymentInfo.getAmount());
		}else {
			ysdkPayBackUrl = dj.getString("callback_url");
			// The callback URL is saved before recharge because the sync that txPayListener
			// triggers posts to it; zone "1" matches ysdk_zone_id in the requests.
			YSDKApi.recharge("1", String.valueOf(paymentInfo.getCount()), false, null, orderId, txPayListener);
		}
	}
	
	
	public void postPayResultToSer() {
		UserLoginRet ret = new UserLoginRet();
		int platform = YSDKApi.getLoginRecord(ret);
		LogUtils.i(19, "platform=" + platform + ",open_id=" + ret.open_id + ",pf=" + ret.pf);
		try {
			JSONObject js = new JSONObject();
			js.put("token", sharedPreferences.getString("token", ""));
			js.put("order_id", orderId);
			js.put("channel_ad_id", sharedPreferences.getInt("channel_ad_id", Tool.getConfigId(context, "channelAdId")));
			js.put("amount", paymentInfo.getAmount());
			js.put("random_id", sharedPreferences.getString("random_id", ApkInfo.getRandomId(context,sharedPreferences)));
			js.put("imei", sharedPreferences.getString("imei", ApkInfo.getImei(context)));
			js.put("mac", sharedPreferences.getString("mac", ApkInfo.getMac(context)));	
			js.put("server_id", String.valueOf(paymentInfo.getServerId()));
			js.put("ysdk_uid", ret.open_id);
			js.put("ysdk_zone_id", "1");
			js.put("ysdk_open_key", ret.getPayToken());
			js.put("ysdk_debug", false);
			js.put("ysdk_account_type",Helper.getLoginType());
			js.put("ysdk_pf", ret.pf);
			js.put("ysdk_pfkey", ret.pf_key);
			String json = js.toString();
			String sign = DesTool.getSign(context,json,sharedPreferences);
			HttpTool.getInstance().postJson(REQUEST_PAY_RESULT_CALLBACK,ysdkPayBackUrl + "?sign=" + sign, js.toString(), this);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	private void getPostPayResultDataSuccess(String data) {
		dialog.dismiss();
		try {
			JSONObject json = new JSONObject(data);
			// errno 1 reports 10; any other errno or an unparseable reply reports 11.
			if(json.getInt("errno") == 1) {
				FqGame.payListener.callback(10);
			}
			else {
				FqGame.payListener.callback(11);
			}
		} catch (JSONException e) {
			FqGame.payListener.callback(11);
		}
		
	}
	
	@Override
	public void onHttpStart(int requestCode) {
		// Each request shows its own progress text; the dialog field is overwritten, so the
		// callbacks close only the most recent dialog.
		if (requestCode == REQUEST_PAY) {
			dialog = ProgressDialog.show(context, "", "正在请求支付...");
		} else if (requestCode == REQUEST_PAY_RESULT_CALLBACK) {
			dialog = ProgressDialog.show(context, "", "正在同步订单结果...");
		}
	}

	@Override
	public void onHttpSuccess(int requestCode, String data) {
		if (requestCode == REQUEST_PAY) {
			getPayDataSuccess(data);
		} else if (requestCode == REQUEST_PAY_RESULT_CALLBACK) {
			getPostPayResultDataSuccess(data);
		}
	}

	@Override
	public void onHttpError(int requestCode, String msg) {
		// Both branches close the dialog from onHttpStart; a failed payinit reports 11 and a
		// failed sync reports 10.
		if (requestCode == REQUEST_PAY) {
			dialog.dismiss();
			FqGame.payListener.callback(11);
		} else if (requestCode == REQUEST_PAY_RESULT_CALLBACK) {
			dialog.dismiss();
			FqGame.payListener.callback(10);
		}
	}
	
}
