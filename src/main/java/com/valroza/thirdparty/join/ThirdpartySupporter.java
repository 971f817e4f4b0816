/*
 * Base class for a channel supporter. create() stores the context and the response sink, publishes
 * the helper statically and only then hands the supporter to the game's handler. A request that a
 * subclass does not take comes back as a response with the same code, and the lifecycle hooks do
 * nothing until they are overridden.
 */
package com.valroza.thirdparty.join;

import android.content.Context;
import android.content.Intent;

/** Base of a channel supporter: keeps what create() is given and passes responses on. */
public abstract class ThirdpartySupporter {
	/**
	 * Static, so every supporter shares the helper from the latest create().
	 */
	private static ThirdpartyHelper sThirdpartyHelper;
	private Context context;
	private ThirdpartyResponse thirdpartyResponse;

	public void create(Context context, ThirdpartyResponse sThirdpartyResponse, ThirdpartyHandler thirdpartyHandler, ThirdpartyHelper thirdpartyHelper, String[] data) {
		this.context = context;
		this.thirdpartyResponse = sThirdpartyResponse;
		sThirdpartyHelper = thirdpartyHelper;
		// This call comes last, so the handler receives a supporter whose fields are already set.
		thirdpartyHandler.setThirdpartySupporter(this);
	}

	public static ThirdpartyHelper getThirdpartyHelper() {
		return sThirdpartyHelper;
	}

	public Context getContext() {
		return context;
	}

	/** A request that the channel does not handle goes on as a response of the same code. */
	public void handlePlatformRequest(int platform, int request, String data) {
		// The platform is ignored and the value is 0: request 500 with "any text" answers 500,
		// "any text", 0.
		handlePlatformResponse(request, data, 0);
	}

	public void handlePlatformResponse(int response, String pText, int value) {
		// thirdpartyResponse is null until create() runs, so responses need create() first.
		thirdpartyResponse.handlePlatformResponse(response, pText, value);
	}

	public void resume() {
	}

	public void pause() {
	}

	public void destroy() {
	}

	public void activityResult(int requestCode, int resultCode, Intent data) {
	}
}
