/*
 * Request body for init, filled only through setters; each field name is sent as its JSON key, so
 * renaming a field changes what the server receives.
 */
package com.dalvibex.sdk.params;

/** The body of the init request; Gson writes its fields. */
public class InitParams {
	/**
	 * An int, so it goes out as 0 when never set; String fields left null are dropped by Gson's
	 * default settings.
	 */
	private int channel_ad_id;
	private String random_id;
	private String imei;
	private String mac;
	private String brand;
	private String model;
	private String net_type;
	private String game_version;
	private String sdk_version;
	private String os_version;

	public void setChannel_ad_id(int channel_ad_id) {
		this.channel_ad_id = channel_ad_id;
	}

	public void setRandom_id(String random_id) {
		this.random_id = random_id;
	}

	public void setImei(String imei) {
		this.imei = imei;
	}

	public void setMac(String mac) {
		this.mac = mac;
	}

	public void setBrand(String brand) {
		this.brand = brand;
	}

	public void setModel(String model) {
		this.model = model;
	}

	public void setNet_type(String net_type) {
		this.net_type = net_type;
	}

	public void setGame_version(String game_version) {
		this.game_version = game_version;
	}

	public void setSdk_version(String sdk_version) {
		this.sdk_version = sdk_version;
	}

	public void setOs_version(String os_version) {
		this.os_version = os_version;
	}
}
