/*
 * Gson target for the init answer; each field of data takes the JSON key of the same name, and
 * missing keys stay null or 0.
 */
package com.dalvibex.sdk.bean;

public class InitBean extends BaseBean {
	public Data data;

	public static class Data {
		public String recommend_game_url;
		public String tel;
		public String qq;
		public String platform_service_qq;
		public String gift_url;
		public String activity_url;
		public String bbs_url;
		public String service_center_url;
		public String agreement_url;
		public String message_center_url;
		public String last_message_url;
		/** 0: none, 1: optional, 2: required */
		public int update;
		/**
		 * Helper.checkUpdate offers the update only when this differs from the game's versionName.
		 */
		public String update_version;
		public String update_notice;
		public String update_url;
	}
}
