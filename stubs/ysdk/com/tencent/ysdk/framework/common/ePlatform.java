/* Stand-in for Tencent YSDK, which can not be had here: only the members that FqGame calls. */
package com.tencent.ysdk.framework.common;

/** The login platforms; ordinal() is the platform number that YSDKApi.getLoginRecord returns. */
public enum ePlatform {
	None, QQ, WX
}
