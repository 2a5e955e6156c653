/*
 * Immutable description of the player's current role, passed by the game to setGameRoleInfo; the
 * test expects gameRole and roleLevel to reach the server as role_name and role_leve.
 */
package com.dalvibex.sdk.bean;

public class RoleInfo {
	private String roleId;
	private int serverId;
	private String serverName;
	private String gameRole;
	private int roleLevel;

	/**
	 * No checks: null names and any level are kept as given.
	 */
	public RoleInfo(String roleId, int serverId, String serverName, String gameRole, int roleLevel) {
		this.roleId = roleId;
		this.serverId = serverId;
		this.serverName = serverName;
		this.gameRole = gameRole;
		this.roleLevel = roleLevel;
	}

	public String getRoleId() {
		return roleId;
	}

	public int getServerId() {
		return serverId;
	}

	public String getServerName() {
		return serverName;
	}

	public String getGameRole() {
		return gameRole;
	}

	public int getRoleLevel() {
		return roleLevel;
	}

	@Override
	public String toString() {
		return "RoleInfo{roleId=" + roleId + ", serverId=" + serverId + ", serverName=" + serverName + ", gameRole="
				+ gameRole + ", roleLevel=" + roleLevel + "}";
	}
}
