/*
 * Role report body: a token plus the RoleInfo values, set one by one.
 */
package com.dalvibex.sdk.params;

/** The body of the role info request; Gson writes its fields. */
public class RoleInfoParams {
	private String token;
	private String role_id;
	/**
	 * Sent under the key role_leve exactly as spelled; the test reads the level back from the
	 * server by that name.
	 */
	private int role_leve;
	private String role_name;
	private int server_id;
	private String server_name;

	public void setToken(String token) {
		this.token = token;
	}

	public void setRole_id(String role_id) {
		this.role_id = role_id;
	}

	public void setRole_leve(int role_leve) {
		this.role_leve = role_leve;
	}

	public void setRole_name(String role_name) {
		this.role_name = role_name;
	}

	public void setServer_id(int server_id) {
		this.server_id = server_id;
	}

	public void setServer_name(String server_name) {
		this.server_name = server_name;
	}
}
