/*
 * ThirdpartySupporter.handlePlatformResponse forwards every response here unchanged.
 */
package com.valroza.thirdparty.join;

/** Receives every response that a channel supporter sends. */
public interface ThirdpartyResponse {
	void handlePlatformResponse(int response, String pText, int value);
}
