/* Stand-in for Tencent YSDK, which can not be had here: only the members that FqGame calls. */
package com.tencent.ysdk.api;

import android.app.Activity;
import android.content.Intent;

import com.tencent.ysdk.framework.common.ePlatform;
import com.tencent.ysdk.module.bugly.BuglyListener;
import com.tencent.ysdk.module.pay.PayListener;
import com.tencent.ysdk.module.pay.PayRet;
import com.tencent.ysdk.module.user.UserListener;
import com.tencent.ysdk.module.user.UserLoginRet;

import java.util.UUID;

/**
 * Holds at most one login and answers every call at once on the caller's thread. Recharge answers
 * unpaid unless a test calls setPaid(true); failNextLogin makes the next login fail with a flag.
 */
public class YSDKApi {
	private static UserListener userListener;
	private static UserLoginRet held;
	private static int nextLoginFlag;
	private static boolean paid;

	public static void setBuglyListener(BuglyListener listener) {
	}

	/** A login that is already held is reported to the new listener at once, as at start. */
	public static void setUserListener(UserListener listener) {
		userListener = listener;
		if (listener != null && held != null) {
			listener.OnLoginNotify(held);
		}
	}

	public static void login(ePlatform platform) {
		UserLoginRet ret = new UserLoginRet();
		ret.flag = nextLoginFlag;
		nextLoginFlag = 0;
		if (ret.flag == 0) {
			ret.platform = platform.ordinal();
			ret.open_id = random();
			ret.access_token = random();
			ret.pay_token = random();
			ret.pf = "desktop_m_" + platform.name().toLowerCase();
			ret.pf_key = random();
			held = ret;
		} else {
			ret.msg = "login failed: " + ret.flag;
			held = null;
		}
		if (userListener != null) {
			userListener.OnLoginNotify(ret);
		}
	}

	/** Test hook: the next login answers this flag instead of a new login. */
	public static void failNextLogin(int flag) {
		nextLoginFlag = flag;
	}

	/** Test hook: whether recharge answers paid. */
	public static void setPaid(boolean isPaid) {
		paid = isPaid;
	}

	public static int getLoginRecord(UserLoginRet ret) {
		if (held == null) {
			return ePlatform.None.ordinal();
		}
		ret.platform = held.platform;
		ret.open_id = held.open_id;
		ret.pf = held.pf;
		ret.pf_key = held.pf_key;
		ret.access_token = held.access_token;
		ret.pay_token = held.pay_token;
		return held.platform;
	}

	public static void logout() {
		held = null;
	}

	public static void recharge(String zoneId, String saveValue, boolean isCanChange, byte[] resData, String ysdkExt,
			PayListener listener) {
		PayRet ret = new PayRet();
		if (paid) {
			ret.payState = 0;
		} else {
			ret.ret = 1;
			ret.flag = 4001;
		}
		listener.OnPayNotify(ret);
	}

	private static String random() {
		return UUID.randomUUID().toString().replace("-", "");
	}

	public static void onCreate(Activity activity) {
	}

	public static void onResume(Activity activity) {
	}

	public static void onPause(Activity activity) {
	}

	public static void onStop(Activity activity) {
	}

	public static void onDestroy(Activity activity) {
	}

	public static void onRestart(Activity activity) {
	}

	public static void handleIntent(Intent intent) {
	}

	public static void onActivityResult(int requestCode, int resultCode, Intent data) {
	}
}
