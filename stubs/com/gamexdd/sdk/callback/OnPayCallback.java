/* Stand-in for the GameXDD channel SDK's billing callback; the SDK itself can't be had here. */
package com.gamexdd.sdk.callback;

public interface OnPayCallback {
	void onSuccess(String order, String fromGameClient);

	void onFail(int status, String msg);

	void onCancel();
}
