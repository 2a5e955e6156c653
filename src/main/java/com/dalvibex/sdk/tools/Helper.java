/*
 * Main-thread dialogs and setup steps around init, login, exit and pay: device info is stored
 * before init starts, the update offer is decided and shown, and the login, exit, expired-login
 * and paid dialogs call FqGame's static listeners and flags, which must be set before those
 * dialogs are clicked.
 */
package com.dalvibex.sdk.tools;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.view.View;

import com.dalvibex.sdk.FqGame;
import com.dalvibex.sdk.impl.InitImpl;
import com.dalvibex.sdk.impl.LoginImpl;
import com.tencent.ysdk.api.YSDKApi;
import com.tencent.ysdk.framework.common.ePlatform;
import com.tencent.ysdk.module.user.UserLoginRet;

public class Helper {

	/**
	 * Stores the channel and device info that the network init sends, then starts it.
	 */
	public static void getPackConfigure(Activity context) {
		// Null when no network is active; net_type is then stored as empty.
		NetworkInfo network = ((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
		SharedPreferences.Editor editor = context.getSharedPreferences("fqgame_sdk_info", Context.MODE_PRIVATE).edit();
		// 0 when the manifest has no channelAdId meta-data.
		editor.putInt("channel_ad_id", Tool.getConfigId(context, "channelAdId"));
		editor.putString("brand", Build.BRAND);
		editor.putString("model", Build.MODEL);
		editor.putString("os_version", Build.VERSION.RELEASE);
		editor.putString("net_type", null == network ? "" : network.getTypeName());
		// commit writes synchronously, so every value is stored before doUnionInit starts.
		editor.commit();
		InitImpl.getInstance(context).doUnionInit();
	}

	/** update 1 is optional, 2 required; either applies only to another version than the game's. */
	public static boolean checkUpdate(Context context, int update, String update_version) {
		// For example, update 2 with update_version 2.0.0 and a game at 1.0.0 gives true; update
		// 0, or a version equal to the game's, gives false.
		return (update == 1 || update == 2) && !ApkInfo.getGameVersion(context).equals(update_version);
	}

	/**
	 * The update dialog: its update button opens url and leaves the dialog up; an optional update
	 * also has a button that finishes init as when there is no update.
	 */
	public static void update(final Activity context, int update, String notice, final String url) {
		AlertDialog.Builder builder = new AlertDialog.Builder(context).setTitle("版本更新").setMessage(notice)
				.setCancelable(false).setPositiveButton("立即更新", null);
		// Any other value adds no second button, so this dialog never completes init.
		if (update == 1) {
			builder.setNegativeButton("以后再说", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					// hasInit is set before the callback, so the listener already sees init as
					// done; this default button also dismisses the dialog.
					FqGame.hasInit = true;
					FqGame.inListener.callback(1, "初始化成功");
				}
			});
		}
		AlertDialog dialog = builder.show();
		// The button exists only after show; a View listener bypasses the dialog's
		// dismiss-on-click, so the update button leaves it up.
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
			}
		});
	}

	public static void showLoginDialog(Activity context) {
		new AlertDialog.Builder(context).setTitle("请选择登录方式")
				.setItems(new String[] {"QQ登录", "微信登录"}, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// Item 0 is QQ; any other index logs in with WX.
						YSDKApi.login(which == 0 ? ePlatform.QQ : ePlatform.WX);
					}
				}).show();
	}

	/** "qq" or "wx": the platform of the login that YSDK holds. */
	public static String getLoginType() {
		// Any record other than WX's ordinal counts as qq.
		return YSDKApi.getLoginRecord(new UserLoginRet()) == ePlatform.WX.ordinal() ? "wx" : "qq";
	}

	public static int getLayoutId(Context context, String name) {
		// getIdentifier looks the name up in the app's package and gives 0 when nothing matches.
		return context.getResources().getIdentifier(name, "layout", context.getPackageName());
	}

	public static int getResId(Context context, String name) {
		return context.getResources().getIdentifier(name, "id", context.getPackageName());
	}

	public static void showExitDialog(Activity context) {
		new AlertDialog.Builder(context).setMessage("确定要退出游戏吗？")
				.setPositiveButton("退出", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// Only the confirm button reports 6; cancel closes the dialog without a
						// callback.
						FqGame.exitListener.callback(6, "exit game");
					}
				}).setNegativeButton("取消", null).show();
	}

	/** The login has expired: OK logs out. */
	public static void showTokenError(final Activity context) {
		// Not cancelable, so the only way out is OK, which logs out.
		new AlertDialog.Builder(context).setMessage("登录已失效，请重新登录").setCancelable(false)
				.setPositiveButton("确定", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						LoginImpl.getInstance(context).doLogout();
					}
				}).show();
	}

	public static void showPaySuccess(Activity context, int amount) {
		new AlertDialog.Builder(context).setMessage("金额为" + amount + "元的订单已支付成功").setPositiveButton("确定", null).show();
		// Reported at once, without waiting for the player to close the dialog.
		FqGame.payListener.callback(10);
	}
}
