package com.dalvibex.sdk.tools;

import android.util.Log;

public class LogUtils {
	/** type tells the kind of message: 19 the SDK's steps, 20 the server's answers */
	public static void i(int type, String msg) {
		Log.i("FqGame_" + type, msg);
	}

	public static void w(int type, String msg) {
		Log.w("FqGame_" + type, msg);
	}
}
