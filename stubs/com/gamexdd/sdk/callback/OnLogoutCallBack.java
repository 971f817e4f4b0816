/* Stand-in for the GameXDD channel SDK's logout callback; the SDK itself can't be had here. */
package com.gamexdd.sdk.callback;

public interface OnLogoutCallBack {
	void onSuccess();

	void onFail(String msg);
}
