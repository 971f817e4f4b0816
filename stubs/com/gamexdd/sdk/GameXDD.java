/*
 * Stand-in for the GameXDD channel SDK (sign-in, billing), which can't be had here. Each call is
 * logged under the tag "GameXDD" with its arguments. Sign-in is a guest's; billing answers unpaid
 * unless a test has called setPaid(true); logout() stands for the player pressing the SDK's own
 * logout button.
 */
package com.gamexdd.sdk;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;

import com.gamexdd.sdk.bean.UserInfo;
import com.gamexdd.sdk.callback.OnLoginCallBack;
import com.gamexdd.sdk.callback.OnLogoutCallBack;
import com.gamexdd.sdk.callback.OnPayCallback;

import java.util.TreeSet;
import java.util.UUID;

public class GameXDD {
	private static final GameXDD instance = new GameXDD();
	private OnLogoutCallBack logoutCallBack;
	private boolean paid;

	public static GameXDD getInstance() {
		return instance;
	}

	static void log(String call) {
		Log.i("GameXDD", call);
	}

	public void init(Activity activity, String appKey, String statisticsAppId, int screenOrientation) {
		log("init " + appKey + " " + statisticsAppId + " " + screenOrientation);
	}

	public void setLogoutCallBack(OnLogoutCallBack callBack) {
		log("setLogoutCallBack");
		logoutCallBack = callBack;
	}

	public void logout() {
		log("logout");
		logoutCallBack.onSuccess();
	}

	/** A guest signs in, with a uid made once per install. */
	public void doLogin(Activity activity, OnLoginCallBack callBack) {
		SharedPreferences prefs = activity.getSharedPreferences("gamexdd", Context.MODE_PRIVATE);
		String uid = prefs.getString("uid", null);
		if (uid == null) {
			uid = "guest-" + UUID.randomUUID();
			prefs.edit().putString("uid", uid).commit();
		}
		log("doLogin " + uid);
		Bundle bundle = new Bundle();
		bundle.putSerializable("userInfo", new UserInfo(uid));
		callBack.onSuccess(bundle);
	}

	public void setPaid(boolean paid) {
		this.paid = paid;
	}

	public void toPay(Activity activity, Bundle bundle, OnPayCallback callback) {
		StringBuilder call = new StringBuilder("toPay");
		for (String key : new TreeSet<>(bundle.keySet())) {
			call.append(' ').append(key).append('=').append(bundle.get(key));
		}
		log(call.toString());
		if (paid) {
			callback.onSuccess("order-" + UUID.randomUUID(), bundle.getString("fromGameClient"));
		} else {
			callback.onFail(-1, "unpaid");
		}
	}

	public void setSid(Context context, int sid) {
		log("setSid " + sid);
	}

	public void setServerName(Context context, String serverName) {
		log("setServerName " + serverName);
	}

	public void setUserGameNickName(Context context, String nickName) {
		log("setUserGameNickName " + nickName);
	}

	public void setUserLevel(Context context, int level) {
		log("setUserLevel " + level);
	}

	public void onResume(Activity activity) {
		log("onResume");
	}

	public void onPause(Activity activity) {
		log("onPause");
	}
}
