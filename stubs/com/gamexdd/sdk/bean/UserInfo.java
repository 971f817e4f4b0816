/* Stand-in for the GameXDD channel SDK's signed-in user; the SDK itself can't be had here. */
package com.gamexdd.sdk.bean;

import java.io.Serializable;

public class UserInfo implements Serializable {
	private final String uid;

	public UserInfo(String uid) {
		this.uid = uid;
	}

	public String getUid() {
		return uid;
	}
}
