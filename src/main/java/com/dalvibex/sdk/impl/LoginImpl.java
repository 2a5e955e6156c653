/*
 * Handles login for a YSDK session: a countdown dialog lets the user switch to the manual login
 * dialog or, after about three seconds, sends the YSDK login record and device identifiers to the
 * backend as signed JSON. The reply comes back through the HttpCallBackListener methods, which
 * manage a progress dialog, set FqGame.hasLogin and notify FqGame.userListener. One shared
 * instance keeps count, timer and task between rounds, so every path that stops the countdown
 * resets count to 4.
 */
package com.dalvibex.sdk.impl;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import com.tencent.ysdk.api.YSDKApi;
import com.tencent.ysdk.module.user.UserLoginRet;
import com.dalvibex.sdk.FqGame;
import com.dalvibex.sdk.listeners.HttpCallBackListener;
import com.dalvibex.sdk.tools.AESHelper;
import com.dalvibex.sdk.tools.ApkInfo;
import com.dalvibex.sdk.tools.DesTool;
import com.dalvibex.sdk.tools.Helper;
import com.dalvibex.sdk.tools.HttpTool;
import com.dalvibex.sdk.tools.LogUtils;
import com.dalvibex.sdk.tools.Tool;

import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginImpl implements HttpCallBackListener {
	public static LoginImpl instance;
	public Activity context;
	/**
	 * Static, so it is shared with every instance; it points at the same "fqgame_sdk_info" file
	 * that PassInfoImpl and PayImpl use, and is assigned only in the constructor.
	 */
	public static SharedPreferences sharedPreferences;
	/**
	 * Created in onHttpStart; the success and error callbacks close it, so they rely on
	 * onHttpStart having run first.
	 */
	public ProgressDialog dialog;
	private Dialog autoDialog;
	private int count = 4;
	private Timer timer;
	private TimerTask task;
	private TextView timerText;
	private static final int TIME_CODE = 1;
	
		
	LoginImpl(Activity context) {
		this.context = context;
		sharedPreferences = context.getSharedPreferences("fqgame_sdk_info", Context.MODE_PRIVATE);
	}
	
	/**
	 * Returns the one shared instance, and rebinds context on every call so dialogs attach to the
	 * Activity passed most recently.
	 */
	public static LoginImpl getInstance(Activity context) {
		if(instance == null) {
			instance = new LoginImpl(context);
		}
		instance.context = context;
		return instance;
	}
	
	public void setUserListener() {
		
	}
	
	public void doLogin() {
		Helper.showLoginDialog(context);
	}
	
	public void doLogout() {
		YSDKApi.logout();
		FqGame.loginTokenValid = false;
		FqGame.hasLogin = false;
		FqGame.userListener.onLogout();
	}
	
	public void doAutoLogin() {
		context.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				showAutoLoginDialog(context);
			}
		});
	}
	
	protected void closeAutoDialog() {
		if(autoDialog != null && autoDialog.isShowing()) {
			autoDialog.dismiss();
		}
		// Called only from the countdown handler, so the server check starts once the dialog is
		// gone; the switch button never reaches this path.
		doCheckYsdkLogin();
	}
	
	
	public void doCheckYsdkLogin() {
		UserLoginRet ret = new UserLoginRet();
		int platform = YSDKApi.getLoginRecord(ret);
		LogUtils.i(19, "platform=" + platform + ",open_id=" + ret.open_id + ",pf=" + ret.pf);
		try {
			JSONObject js = new JSONObject();
			// Each device field prefers the stored value, but the fallback is still computed on
			// every call, because Java evaluates the argument before the key is looked up.
			js.put("channel_ad_id", sharedPreferences.getInt("channel_ad_id", Tool.getConfigId(context, "channelAdId")));
			js.put("random_id", sharedPreferences.getString("random_id", ApkInfo.getRandomId(context,sharedPreferences)));
			js.put("imei", sharedPreferences.getString("imei", ApkInfo.getImei(context)));
			js.put("mac", sharedPreferences.getString("mac", ApkInfo.getMac(context)));
			js.put("ysdk_uid", ret.open_id);
			js.put("ysdk_token", ret.getAccessToken());
			js.put("ysdk_account_type",Helper.getLoginType());
			js.put("ysdk_debug", false);
			String json = js.toString();
			// The signature is computed over this JSON text and sent in the query string; this
			// instance receives the start, success and error callbacks.
			String sign = DesTool.getSign(context,json,sharedPreferences);
			HttpTool.getInstance().postJson("https://api.example/v3/ysdk/login?sign=" + sign, js.toString(), this);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	private void getCheckLoginDataSuccess(String data){
		dialog.cancel();
		try {
			JSONObject jobj = new JSONObject(data);
			int login_state = jobj.getInt("errno");
			String msg = jobj.getString("msg");
			// errno 1 means success: the user id, token, timestamp and sign are committed before
			// the listener runs, so later requests such as the role upload can read the token.
			if(login_state == 1){
				JSONObject jo = jobj.getJSONObject("data");
				SharedPreferences.Editor editor = sharedPreferences.edit();
				editor.putInt("uid", jo.getInt("userid"));
				editor.putString("token", jo.getString("token"));
				editor.putInt("login_tstamp", jo.getInt("tstamp"));
				editor.putString("login_sign", jo.getString("sign"));
				editor.commit();
				String pwd = jo.getString("password");
				if(!pwd.equals("")) {
					pwd = AESHelper.decrypt(pwd,context,sharedPreferences);
				}				
				FqGame.hasLogin = true;
				FqGame.userListener.onLoginSuccess(jo.getInt("userid"), jo.getInt("tstamp"), jo.getString("sign"), jo.getString("username"), pwd);
			}
			else{
				FqGame.hasLogin = false;
				FqGame.userListener.onLoginFailed(msg);
			}
		} catch (JSONException e) {
			FqGame.hasLogin = false;
			FqGame.userListener.onLoginFailed("login：服务器数据解析错误！");
		} catch (Exception e) {
			e.printStackTrace();
			FqGame.hasLogin = false;
			FqGame.userListener.onLoginFailed("login：服务器数据解析错误！");
		}
	}
	
	
	public void showAutoLoginDialog(final Activity context) {
		autoDialog = new AlertDialog.Builder(context).create();
		autoDialog.show();
		// Width is a fraction of ApkInfo.getWidth: 2/3 in portrait and 5/12 in landscape, for
		// example 1080 gives 720 and 2400 gives 1000.
		if (!Tool.isLandscape(context)) {
			autoDialog.getWindow().setLayout(ApkInfo.getWidth(context) * 2 / 3, WindowManager.LayoutParams.WRAP_CONTENT);
		} else {
			autoDialog.getWindow().setLayout(ApkInfo.getWidth(context) * 5 / 12, WindowManager.LayoutParams.WRAP_CONTENT);
		}
		autoDialog.setCancelable(false);
		autoDialog.setCanceledOnTouchOutside(false);
		autoDialog.setContentView(Helper.getLayoutId(context, "fq_switch_account"));
		Button switchBtn = autoDialog.findViewById(Helper.getResId(context, "fq_switch"));
		timerText = autoDialog.findViewById(Helper.getResId(context, "fq_timer_text"));
		switchBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				autoDialog.dismiss();
				timer.cancel();
				task.cancel();
				count = 4;
				Helper.showLoginDialog(context);
			}
		});
		timer = new Timer();
		startTask();
		// The first tick runs at once, so count goes from 4 to 3, 2, 1 and 0 at 0, 1, 2 and 3
		// seconds, and login starts on the fourth tick.
		timer.schedule(task, 0, 1000);
	}


	// Counts down once per second; the handler logs in when it reaches zero
	private void startTask() {
		task = new TimerTask() {
			@Override
			public void run() {
				count = count - 1;
				Message message = new Message();
				message.what = TIME_CODE;
				handler.sendMessage(message);
			}
		};
	}
	
	/**
	 * Built with the no-argument constructor, so it handles messages on the Looper of the thread
	 * that constructs LoginImpl; the Timer thread only changes count and posts here.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case TIME_CODE:
				timerText.setText("正在登录,请稍后(" + count + "s)");
				if (count <= 0) {
					timer.cancel();
					task.cancel();
					count = 4;
					closeAutoDialog();
				}
				break;
			default:
				break;
			}
		}
	};

	
	@Override
	public void onHttpStart(int requestCode) {
		dialog = ProgressDialog.show(context, "", "正在更新用户帐号信息...");
		
	}

	@Override
	public void onHttpSuccess(int requestCode, String data) {
		getCheckLoginDataSuccess(data);
	}

	@Override
	public void onHttpError(int requestCode, String msg) {
		dialog.dismiss();
		FqGame.hasLogin = false;
		FqGame.userListener.onLoginFailed("login:获取服务器数据失败");
	}
	
}
