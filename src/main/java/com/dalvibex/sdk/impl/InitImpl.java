/*
 * Connects YSDK and the game server to the flags and listeners held by FqGame. doInit registers
 * YSDK crash and user listeners, then asks Helper for the channel configuration. doUnionInit
 * builds device parameters from stored preferences or computed fallbacks, signs the JSON and posts
 * it, with this object as the HTTP callback. The reply goes to getInitDataSuccess, which stores
 * service URLs, checks for an update and then either sets FqGame.hasInit and reports success, or
 * reports failure through FqGame.inListener. YSDK login notifications update
 * FqGame.loginTokenValid and hasLogin, and send each result to LoginImpl or FqGame.userListener.
 */
package com.dalvibex.sdk.impl;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;

import com.tencent.ysdk.api.YSDKApi;
import com.tencent.ysdk.module.bugly.BuglyListener;
import com.tencent.ysdk.module.user.UserListener;
import com.tencent.ysdk.module.user.UserLoginRet;
import com.tencent.ysdk.module.user.UserRelationRet;
import com.tencent.ysdk.module.user.WakeupRet;
import com.dalvibex.sdk.FqGame;
import com.dalvibex.sdk.bean.InitBean;
import com.dalvibex.sdk.listeners.HttpCallBackListener;
import com.dalvibex.sdk.params.InitParams;
import com.dalvibex.sdk.tools.ApkInfo;
import com.dalvibex.sdk.tools.DesTool;
import com.dalvibex.sdk.tools.GsonUtils;
import com.dalvibex.sdk.tools.Helper;
import com.dalvibex.sdk.tools.HttpTool;
import com.dalvibex.sdk.tools.LogUtils;
import com.dalvibex.sdk.tools.Tool;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Runs the YSDK setup and the network init for FqGame. It is a singleton that keeps the latest
 * Activity and stores server data in "fqgame_sdk_info".
 */
@SuppressLint("SimpleDateFormat")
public class InitImpl  implements HttpCallBackListener {

	public static InitImpl instance;
	/**
	 * Static and set only by the constructor, so it stays bound to the preferences opened with the
	 * first Activity.
	 */
	public static SharedPreferences sharedPreferences;
	public Activity context;

	InitImpl(Activity context) {
		this.context = context;
		sharedPreferences = context.getSharedPreferences("fqgame_sdk_info",Context.MODE_PRIVATE);
	}
	public static InitImpl getInstance(Activity context) {
		if (null == instance) {
			instance = new InitImpl(context);
		}
		// The Activity is refreshed on every call, so dialogs and lookups use the latest one even
		// though the instance is reused.
		instance.context = context;
		return instance;
	}
	

	/**
	 * 初始化
	 */
	public void doInit() {
		/** 初始化平台通行证 --- 1 */
		initYSDK();

        /** 获取渠道配置信息 -- 2 */
        Helper.getPackConfigure(context);

   }


	/**
	 * 联网初始化
	 */
	public void doUnionInit() {

		/** 联网检测配置、版本更新  -- 3 */
		InitParams initParams = new InitParams();
		// A stored preference wins over the computed value; Java evaluates each fallback call,
		// such as getConfigId or getImei, even when a stored value exists.
		initParams.setChannel_ad_id(sharedPreferences.getInt("channel_ad_id", Tool.getConfigId(context, "channelAdId")));
		initParams.setRandom_id(sharedPreferences.getString("random_id", ApkInfo.getRandomId(context, sharedPreferences)));
		initParams.setImei(sharedPreferences.getString("imei", ApkInfo.getImei(context)));
		initParams.setMac(sharedPreferences.getString("mac", ApkInfo.getMac(context)));
		// These fields have no fallback and are sent as null when nothing is stored.
		initParams.setBrand(sharedPreferences.getString("brand", null));
		initParams.setModel(sharedPreferences.getString("model", null));
		initParams.setNet_type(sharedPreferences.getString("net_type", null));
		initParams.setGame_version(sharedPreferences.getString("game_version", ApkInfo.getGameVersion(context)));
		initParams.setSdk_version("1.0.0");
		initParams.setOs_version(sharedPreferences.getString("os_version", null));
		// The sign is computed over the same JSON string that forms the body, so any change to
		// initParams between the two serializations would break the match.
		String signValue = DesTool.getSign(context, GsonUtils.GsonString(initParams), sharedPreferences);
		HttpTool.getInstance().postJson("https://api.game-sdk.example/v3/game/init"+"?sign="+ signValue, GsonUtils.GsonString(initParams), this);
	}
 

	@Override
	public void onHttpStart(int requestCode) {
	}

	@Override
	public void onHttpSuccess(int requestCode, String httpResult) {
		getInitDataSuccess(httpResult);
	}

	@Override
	public void onHttpError(int requestCode, String errorMsg) {
        // A transport failure is reported to the game as code 0, the same code as a server-side
        // error.
        FqGame.hasInit = false;
        FqGame.inListener.callback(0, "未知错误3");
	}

	
	/**
	 * 联网初始化成功回调方法
	 */
	protected void getInitDataSuccess(String httpResult) {
		LogUtils.i(20, "InitTask back>>>>>"+httpResult);
		/** 存储获取的url数据 */
		SharedPreferences.Editor editor = sharedPreferences.edit();
		// The server marks success with errno "1"; any other value takes the failure branch and
		// forwards the server's msg field.
		String errno = GsonUtils.getNoteGsonString(httpResult, "errno");
		if ( errno.equals("1") ) {
			InitBean initBean = GsonUtils.GsonToBean(httpResult, InitBean.class);
			//推荐游戏地址
			editor.putString("tjUrl", initBean.data.recommend_game_url);
			//服务电话和qq
			editor.putString("tel", initBean.data.tel);
			editor.putString("qq", initBean.data.qq);
			editor.putString("platform_qq", initBean.data.platform_service_qq);
			editor.putString("giftUrl", initBean.data.gift_url);
			editor.putString("activityUrl", initBean.data.activity_url);
			editor.putString("bbsUrl", initBean.data.bbs_url);
			editor.putString("service_center_url", initBean.data.service_center_url);
			editor.putString("agreement_url", initBean.data.agreement_url);
			editor.putString("message_center_url",initBean.data.message_center_url);
			editor.putString("last_message_url",initBean.data.last_message_url);
			// commit writes synchronously, so the URLs are saved before any update dialog or
			// success callback runs.
			editor.commit();
			
			/** 检测是否需要更新。 */
			boolean isUpdate =	Helper.checkUpdate(context, initBean.data.update, initBean.data.update_version);
			// When an update is required, hasInit stays false and inListener is not called here;
			// Helper.update takes over.
			if (isUpdate) {
				Helper.update(context, initBean.data.update, initBean.data.update_notice, initBean.data.update_url);
			} else {
				FqGame.hasInit = true;
                FqGame.inListener.callback(1, "初始化成功");
			}

		} else {
            FqGame.hasInit = false;
            FqGame.inListener.callback(0, GsonUtils.getNoteGsonString(httpResult, "msg"));
		}
	}

	private void initYSDK() {
		// The crash hook adds a timestamped message, and returning null from the data hook means
		// no extra binary data is attached.
		YSDKApi.setBuglyListener(new BuglyListener()
		{
			@Override
			/**
			 * 自定义上报的附加信息
			 */
			public String OnCrashExtMessageNotify()
			{
				Date nowTime = new Date();
				// A new formatter is built on every call, so the hook keeps no shared formatter
				// state.
				SimpleDateFormat time = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
				return "new Upload extra crashing message for bugly on "
						+ time.format(nowTime);
			}

			@Override
			/**
			 * 自定义上报的附加数据
			 */
			public byte[] OnCrashExtDataNotify()
			{
				return null;
			}
		});


		/** 设置用户监听相关回调 */
		YSDKApi.setUserListener(new UserListener() {
			@Override
			public void OnWakeupNotify(WakeupRet wakeupRet) {
				LogUtils.i(19, "接到异帐号回调>>>>>>>>>>>>");
				// Flags 3302 and 3303 return early; the switch below has only a default case, so
				// every other flag is also ignored.
				if (3302 == wakeupRet.flag
						|| 3303 == wakeupRet.flag) {

					return;
				}
				switch (wakeupRet.flag) {

				default:
					break;
				}
			}

			@Override
			public void OnRelationNotify(UserRelationRet ret) {
			}

			@Override
			// 异步登录验证回调
			public void OnLoginNotify(UserLoginRet ret) {
				switch (ret.flag) {
				case 0: {
					LogUtils.i(19, "接到登录成功回调>>>>>>>>>>>>");
					// Set on each successful YSDK login, including automatic ones before login, so
					// a later login goes through doAutoLogin.
					FqGame.loginTokenValid = true;
					
					// The server-side check runs only after the game has called login and no
					// session exists yet; otherwise the success is ignored.
					if (!FqGame.isLoginFirst && !FqGame.hasLogin) {
						// This relies on FqGame.instance already existing and holding a current
						// Activity.
						LoginImpl.getInstance(FqGame.instance.context).doCheckYsdkLogin();
					} else {
						return;
					}
				}
					break;
				// 授权或者登录可能失败了
				case 1001: {
					if (!FqGame.isLoginFirst) {
						FqGame.hasLogin = false;
						FqGame.userListener.onLoginFailed("用户取消授权，请重试");
					} else {
						return;
					}
				}
					break;
				case 1002: {
					if (!FqGame.isLoginFirst) {
						FqGame.hasLogin = false;
						FqGame.userListener.onLoginFailed("QQ登录失败，请重试");
					} else {
						return;
					}
				}
					break;
				case 1003: {
					if (!FqGame.isLoginFirst) {
						FqGame.hasLogin = false;
						FqGame.userListener.onLoginFailed("QQ登录异常，请重试");
					} else {
						return;
					}

				}
					break;
				case 1004: {
					if (!FqGame.isLoginFirst) {
						FqGame.hasLogin = false;
						FqGame.userListener.onLoginFailed("手机未安装手Q，请安装后重试");
					} else {
						return;
					}
				}
					break;
				case 1005: {
					if (!FqGame.isLoginFirst) {
						FqGame.hasLogin = false;
						FqGame.userListener.onLoginFailed("手机手Q版本太低，请升级后重试");
					} else {
						return;
					}
				}
					break;
				case 2000: {
					if (!FqGame.isLoginFirst) {
						FqGame.hasLogin = false;
						FqGame.userListener.onLoginFailed("手机未安装微信，请安装后重试");
					} else {
						return;
					}
				}
					break;
				case 2001: {
					if (!FqGame.isLoginFirst) {
						FqGame.hasLogin = false;
						FqGame.userListener.onLoginFailed("手机微信版本太低，请升级后重试");
					} else {
						return;
					}
				}
					break;
				case 2002: {
					if (!FqGame.isLoginFirst) {
						FqGame.hasLogin = false;
						FqGame.userListener.onLoginFailed("用户取消授权，请重试");
					} else {
						return;
					}
				}
					break;
				case 2003: {
					if (!FqGame.isLoginFirst) {
						FqGame.hasLogin = false;
						FqGame.userListener.onLoginFailed("用户拒绝了授权，请重试");
					} else {
						return;
					}
				}
					break;
				case 2004: {
					if (!FqGame.isLoginFirst) {
						FqGame.hasLogin = false;
						FqGame.userListener.onLoginFailed("微信登录失败，请重试");
					} else {
						return;
					}

				}
					break;
				case 3100: {
					LogUtils.i(19, "===本地登录凭证失效，请重新登录！===");
					// Unlike the other cases, this one depends on hasLogin rather than
					// isLoginFirst, so the token error dialog appears only during an active
					// session.
					if (FqGame.hasLogin) {
						Helper.showTokenError(context);
					} else {
						return;
					}

				}
					break;
				case 3101: {
					if (!FqGame.isLoginFirst) {
						FqGame.hasLogin = false;
						FqGame.userListener.onLoginFailed("您的账号没有进行实名认证，请实名认证后重试");
					} else {
						return;
					}
				}
					break;
				// Unlisted flags follow the same pattern with a generic failure message.
				default:
					if (!FqGame.isLoginFirst) {
						FqGame.hasLogin = false;
						FqGame.userListener.onLoginFailed("登录失败！");
					} else {
						return;
					}
				}
			}
		});
	}
	
}
