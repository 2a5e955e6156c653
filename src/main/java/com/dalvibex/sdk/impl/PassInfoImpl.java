/*
 * Saves the player's role and server details to the shared preferences file, then uploads them
 * together with the stored login token as a signed JSON POST. The reply comes back through the
 * HttpCallBackListener methods, which only log the outcome or, for errno 2, show the token error
 * dialog.
 */
package com.dalvibex.sdk.impl;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;

import com.dalvibex.sdk.bean.BaseBean;
import com.dalvibex.sdk.bean.RoleInfo;
import com.dalvibex.sdk.listeners.HttpCallBackListener;
import com.dalvibex.sdk.params.RoleInfoParams;
import com.dalvibex.sdk.tools.DesTool;
import com.dalvibex.sdk.tools.GsonUtils;
import com.dalvibex.sdk.tools.Helper;
import com.dalvibex.sdk.tools.HttpTool;
import com.dalvibex.sdk.tools.LogUtils;

public class PassInfoImpl implements HttpCallBackListener {
	public static PassInfoImpl instance;
	public Activity context;
	public static SharedPreferences sharedPreferences;
	
	PassInfoImpl(Activity context) {
		this.context = context;
		sharedPreferences = context.getSharedPreferences("fqgame_sdk_info", Context.MODE_PRIVATE);
	}
	
	/**
	 * Shared instance; each call rebinds context so showTokenError uses the current Activity.
	 */
	public static PassInfoImpl getInstance(Activity context) {
		if(instance == null) {
			instance = new PassInfoImpl(context);
		}
		instance.context = context;
		return instance;
	}
	
	
	public void passRoleInfo(RoleInfo roleInfo) {
		SharedPreferences.Editor editor = sharedPreferences.edit();
		editor.putString("roleId", roleInfo.getRoleId());
		editor.putInt("serverId", roleInfo.getServerId());
		editor.putString("serverName", roleInfo.getServerName());
		editor.putString("gameRole", roleInfo.getGameRole());
		editor.putInt("roleLevel", roleInfo.getRoleLevel());
		// The commit comes before the read-back so the request sees the new values; token comes
		// from the same file, written there by a successful login.
		editor.commit();
		RoleInfoParams roleParams = new RoleInfoParams();
		roleParams.setToken(sharedPreferences.getString("token", ""));
		roleParams.setRole_id(sharedPreferences.getString("roleId", ""));
		roleParams.setRole_leve(sharedPreferences.getInt("roleLevel", 1));
		roleParams.setRole_name(sharedPreferences.getString("gameRole", ""));
		roleParams.setServer_id(sharedPreferences.getInt("serverId", 1));
		roleParams.setServer_name(sharedPreferences.getString("serverName", ""));
		String json = GsonUtils.GsonString(roleParams);
		// The sign is computed over one Gson serialization of roleParams and sent in the query
		// string, while the body is a second serialization of the same object.
		String sign = DesTool.getSign(context, json, sharedPreferences);
		HttpTool.getInstance().postJson("https://api.example/v3/user/playerinfo?sign=" + sign, GsonUtils.GsonString(roleParams), this);
	}
	
	protected void getPassDataSuccess(String data) {
		LogUtils.i(20,"上传游戏信息back>>>>>>>>>>" + data);
		BaseBean bb = GsonUtils.GsonToBean(data, BaseBean.class);
		// errno 1 is success, 2 means the token was rejected and opens the token error dialog, and
		// any other value is only logged.
		if(bb.errno == 1) {
			LogUtils.i(19,"上传游戏角色信息成功>>>>>>>>>>>>>>");
		}else if(bb.errno == 2) {
			Helper.showTokenError(context);
		}else {
			LogUtils.i(19,"上传游戏角色信息失败>>>>>>>>>>>>>>");
		}
	}

	@Override
	public void onHttpStart(int requestCode) {
		
	}

	@Override
	public void onHttpSuccess(int requestCode, String data) {
		getPassDataSuccess(data);
	}

	@Override
	public void onHttpError(int requestCode, String msg) {
		LogUtils.i(19,"上传游戏角色信息失败>>>>>>>>>>>>>>");
	}
	
}
