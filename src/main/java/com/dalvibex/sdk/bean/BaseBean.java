/*
 * Shared envelope of every server answer: a numeric errno status and msg text, filled by Gson.
 */
package com.dalvibex.sdk.bean;

public class BaseBean {
	public int errno;
	public String msg;
}
