/* Stand-in for Tencent YSDK, which can not be had here: only the members that FqGame calls. */
package com.tencent.ysdk.module.user;

public class WakeupRet {
	public int flag;
}
