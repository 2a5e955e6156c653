/*
 * Public entry point a game calls to drive the Tencent YSDK channel: it records the current
 * Activity and listeners, checks shared static flags, and hands work to InitImpl, LoginImpl,
 * PayImpl and PassInfoImpl. The static flags are shared with InitImpl, whose network-init and YSDK
 * login callbacks set them. Call initSdk first, then setUserListener, then login; pay and logout
 * act only once hasInit and hasLogin are true. The lifecycle methods forward Activity events to
 * YSDKApi and should be called from the matching Activity callbacks.
 */
package com.dalvibex.sdk;

import android.app.Activity;
import android.content.Intent;

import com.tencent.ysdk.api.YSDKApi;
import com.dalvibex.sdk.bean.PaymentInfo;
import com.dalvibex.sdk.bean.RoleInfo;
import com.dalvibex.sdk.impl.InitImpl;
import com.dalvibex.sdk.impl.LoginImpl;
import com.dalvibex.sdk.impl.PassInfoImpl;
import com.dalvibex.sdk.impl.PayImpl;
import com.dalvibex.sdk.listeners.ExitCallBackListener;
import com.dalvibex.sdk.listeners.InitCallBackListener;
import com.dalvibex.sdk.listeners.PayCallBackListener;
import com.dalvibex.sdk.listeners.UserCallBackListener;
import com.dalvibex.sdk.tools.Helper;
import com.dalvibex.sdk.tools.LogUtils;

public class FqGame {
    
    /**
     * Lazily created singleton; InitImpl reads instance.context from its login callback, so
     * getInstance must have run before YSDK reports a login.
     */
    public static FqGame instance;
    public Activity context;

    public static UserCallBackListener userListener;
    public static PayCallBackListener payListener;
    public static ExitCallBackListener exitListener;
    public static InitCallBackListener inListener;
    
    /**
     * hasInit becomes true only in InitImpl after a successful network init with no required
     * update.
     */
    public static boolean hasLogin;
    public static boolean hasInit;
    public static boolean isPayLock;
    /**
     * While true, InitImpl ignores YSDK login results, so automatic logins before the game calls
     * login raise no callbacks.
     */
    public static boolean isLoginFirst;
    /**
     * Set by InitImpl when YSDK reports login flag 0; it makes the next login use the auto-login
     * path.
     */
    public static boolean loginTokenValid;

	FqGame(Activity context) {
        this.context = context;
    }

	/**
	 * 获取单例
	 */
	public static FqGame getInstance(Activity context) {
		// Only the first Activity is stored here; each public method below replaces context with
		// the Activity it is given.
		if (null == instance) {
			instance = new FqGame(context);
		}
		return instance;
	}


    /**
     * 初始化SDK
     * @param context
     */
    public void initSdk(Activity context, InitCallBackListener _inListener){
        LogUtils.i(19, "初始化>>>>>>");
        this.context = context;
        inListener = _inListener;
        // Flags are reset so a repeated initSdk starts over; hasInit stays false until InitImpl's
        // success path runs.
        hasInit = false;
        hasLogin = false;
        isLoginFirst = true;
        loginTokenValid = false;
        InitImpl.getInstance(context).doInit();
    }



    public void setUserListener(Activity context, UserCallBackListener userCallBackListener){
        LogUtils.i(19, "设置用户监听器>>>>>>");
        this.context = context;
        userListener = userCallBackListener;
        LoginImpl.getInstance(context).setUserListener();
    }


    /**
     * 执行登陆
     */
    public void login(Activity context){
        LogUtils.i(19, "调起登录>>>>>>");
        this.context = context;
        // Cleared before the checks, so from now on YSDK login results reach userListener even if
        // this call fails.
        isLoginFirst = false;
        // With no listener there is nothing to report to, so this case only logs; an uninitialised
        // SDK is reported through the listener.
        if(userListener == null){
            LogUtils.w(19, "请先设置用户监听器>>>>>>");
        } else if (!hasInit) {
            LogUtils.w(19, "请先初始化sdk>>>>>>");
            userListener.onLoginFailed("请先初始化sdk");
        } else if(loginTokenValid){
            LoginImpl.getInstance(context).doAutoLogin();
        } else {
            LoginImpl.getInstance(context).doLogin();
        }
    }


    public void logout(Activity context) {
        LogUtils.i(19, "调起登出>>>>>>");
        this.context = context;
        // All three conditions must hold; otherwise the call only logs a warning.
        if (hasInit && (null != userListener) && hasLogin) {
        	LoginImpl.getInstance(context).doLogout();
		} else {
            LogUtils.w(19, "请先登录帐号>>>>>>");
		}
	}


    public void pay(Activity context, PaymentInfo paymentInfo, PayCallBackListener payCallBackListener){
        LogUtils.i(19, "调起支付>>>>>>"+paymentInfo.toString());
        payListener = payCallBackListener;
        this.context = context;
        // The listener is stored even when the checks fail, and in that case no callback is made.
        if (hasInit && hasLogin) {
            PayImpl.getInstance(context).doPay(paymentInfo);
        }
    }



    public void setGameRoleInfo(Activity context, RoleInfo roleInfo){
        LogUtils.i(19, "上传游戏信息>>>>>>"+roleInfo.toString());
        // Role info passed before init is dropped without any callback.
        if (hasInit) {
            PassInfoImpl.getInstance(context).passRoleInfo(roleInfo);
        }
    }



    public void exitSDK(Activity context, ExitCallBackListener exitCallBackListener){
        LogUtils.i(19, "调用退出对话框>>>>>>");
        this.context = context;
        exitListener = exitCallBackListener;
        // Before init the exit dialog is skipped and the callback fires at once with code 6.
        if (hasInit) {
            Helper.showExitDialog(context);
        } else {
            exitListener.callback(6, "exit game");
        }
    }

    /**
     * 实现各种生命周期方法
     */
    public void onCreate(Activity _context){
        LogUtils.i(19, "生命周期onCreate>>>>>>>");
        // The launch intent is handled after onCreate so YSDK can process a start-up wakeup.
        YSDKApi.onCreate(_context);
        //处理初始启动的Intent
        YSDKApi.handleIntent(_context.getIntent());
    }

    public void onResume(Activity _context){
        LogUtils.i(19, "生命周期onResume>>>>>>>>>");
        YSDKApi.onResume(_context);
    }
    public void onPause(Activity _context){
        LogUtils.i(19, "生命周期onPause>>>>>>>>>");
        YSDKApi.onPause(_context);
    }
    public void onStop(Activity _context){
        LogUtils.i(19, "生命周期onPause>>>>>>>>>");
        YSDKApi.onStop(_context);
    }
    public void onDestroy(Activity _context){
        LogUtils.i(19, "生命周期onDestory>>>>>>>>>");
        YSDKApi.onDestroy(_context);
    }
    public void onRestart(Activity _context){
        LogUtils.i(19, "生命周期onRestart>>>>>>>>>");
		YSDKApi.onRestart(_context);
    }
    /**
     * Intents arriving while the Activity is running go through the same YSDK handler as the
     * launch intent.
     */
    public void onNewIntent(Intent intent){
        LogUtils.i(19, "生命周期onNewIntent>>>>>>>>>");
		YSDKApi.handleIntent(intent);
   }
    public void onActivityResult(Activity _context, int requestCode, int responseCode, Intent data){
        LogUtils.i(19, "生命周期onActivityResult>>>>>>>>>");
        // Only the codes and data are forwarded; the Activity argument is not passed on.
        YSDKApi.onActivityResult(requestCode, responseCode, data);

    }
}
