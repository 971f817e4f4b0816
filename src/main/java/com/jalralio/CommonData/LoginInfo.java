/*
 * Carries the role fields a game passes to Play800Data.LoginSDK; ExampleGame fills in only the
 * uid, taken from the text of response 11.
 */
package com.jalralio.CommonData;

/** The signed-in player's role, as the game reports it. */
public class LoginInfo {
	/**
	 * Every field is a String, level and gold included, so nothing is parsed here; fields left
	 * unset stay null, and Play800DataTest expects those to reach the server as empty strings.
	 */
	private String uid, username, sid, roleid, rolename, level, gold, onlinetime;

	public String getUid() {
		return uid;
	}

	public void setUid(String uid) {
		this.uid = uid;
	}

	public String getUsername() {
		return username;
	}

	public void setUsername(String username) {
		this.username = username;
	}

	public String getSid() {
		return sid;
	}

	public void setSid(String sid) {
		this.sid = sid;
	}

	public String getRoleid() {
		return roleid;
	}

	public void setRoleid(String roleid) {
		this.roleid = roleid;
	}

	public String getRolename() {
		return rolename;
	}

	public void setRolename(String rolename) {
		this.rolename = rolename;
	}

	public String getLevel() {
		return level;
	}

	public void setLevel(String level) {
		this.level = level;
	}

	public String getGold() {
		return gold;
	}

	public void setGold(String gold) {
		this.gold = gold;
	}

	public String getOnlinetime() {
		return onlinetime;
	}

	public void setOnlinetime(String onlinetime) {
		this.onlinetime = onlinetime;
	}
}
