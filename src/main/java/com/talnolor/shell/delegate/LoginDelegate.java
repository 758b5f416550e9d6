package com.talnolor.shell.delegate;

/**
 * Registered with SelritraAPI at start; keeps the server list the game obtained.
 */
public class LoginDelegate {
	private String srvListJson = "";

	public void setSrvListJson(String json) {
		srvListJson = json;
	}

	public String getSrvListJson() {
		return srvListJson;
	}
}
