/*
 * The game implements this; a supporter reaches it through the static
 * ThirdpartySupporter.getThirdpartyHelper.
 */
package com.valroza.thirdparty.join;

/** The game's side: device facts for the channel, and where every response ends. */
public interface ThirdpartyHelper {
	String getIMEI();

	String[] getVersion();

	String getDisplayMetrics();

	void thirdpartyPlatformResponse(int response, String pText, int value);
}
