/* Stand-in for the GameXDD channel SDK's sign-in callback; the SDK itself can't be had here. */
package com.gamexdd.sdk.callback;

import android.os.Bundle;

public interface OnLoginCallBack {
	void onSuccess(Bundle bundle);

	void onCancel();
}
