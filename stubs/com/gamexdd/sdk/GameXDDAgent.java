/*
 * Stand-in for the GameXDD channel SDK's analytics, which can't be had here: each call is only
 * logged under the tag "GameXDD" with its arguments.
 */
package com.gamexdd.sdk;

import java.util.Map;
import java.util.TreeMap;

public class GameXDDAgent {
	public static void onEvent(String event, Map<String, Object> eventData) {
		GameXDD.log("onEvent " + event + " " + new TreeMap<>(eventData));
	}

	public static void onReward(double count, String reason) {
		GameXDD.log("onReward " + count + " " + reason);
	}

	public static void onPurchase(String item, int number, double price) {
		GameXDD.log("onPurchase " + item + " " + number + " " + price);
	}

	public static void onUse(String item, int number) {
		GameXDD.log("onUse " + item + " " + number);
	}

	public static void onBegin(String missionId) {
		GameXDD.log("onBegin " + missionId);
	}

	public static void onCompleted(String missionId) {
		GameXDD.log("onCompleted " + missionId);
	}

	public static void onFailed(String missionId, String cause) {
		GameXDD.log("onFailed " + missionId + " " + cause);
	}
}
