/*
 * ThirdpartySupporter.create passes the supporter to the game through this callback.
 */
package com.valroza.thirdparty.join;

/** The game's side: it is handed the supporter that it then sends requests and lifecycle calls to. */
public interface ThirdpartyHandler {
	void setThirdpartySupporter(ThirdpartySupporter thirdpartySupporter);
}
