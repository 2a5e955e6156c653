/*
 * Immutable order details the game hands to pay; Serializable so PayActivity can receive them as
 * the "payment_info" Intent extra and show amount and gameRole.
 */
package com.dalvibex.sdk.bean;

import java.io.Serializable;

public class PaymentInfo implements Serializable {
	private static final long serialVersionUID = 1L;
	/** in yuan */
	private int amount;
	/** game currency that YSDK charges */
	private int count;
	private String extraInfo;
	private int serverId;
	private String gameRole;

	/**
	 * Nothing here checks or links the values; the tests pass count as ten times amount and
	 * serverId 1.
	 */
	public PaymentInfo(int amount, int count, String extraInfo, int serverId, String gameRole) {
		this.amount = amount;
		this.count = count;
		this.extraInfo = extraInfo;
		this.serverId = serverId;
		this.gameRole = gameRole;
	}

	public int getAmount() {
		return amount;
	}

	public int getCount() {
		return count;
	}

	public String getExtraInfo() {
		return extraInfo;
	}

	public int getServerId() {
		return serverId;
	}

	public String getGameRole() {
		return gameRole;
	}

	@Override
	public String toString() {
		return "PaymentInfo{amount=" + amount + ", count=" + count + ", extraInfo=" + extraInfo + ", serverId="
				+ serverId + ", gameRole=" + gameRole + "}";
	}
}
