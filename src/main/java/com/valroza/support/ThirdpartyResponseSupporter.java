/*
 * Acts as the response sink that the GameXDD supporter reports back to. Building it creates and
 * starts that supporter, so responses flow back through handlePlatformResponse. Most responses go
 * straight to the shared helper. Code 160 is answered here with a CRLF-separated block of channel
 * and device details.
 */
package com.valroza.support;

import android.content.Context;
import android.util.Log;

import com.valroza.support.GamexddSDK.ValroZaSupportGamexddSDK;
import com.valroza.thirdparty.join.ThirdpartyHandler;
import com.valroza.thirdparty.join.ThirdpartyHelper;
import com.valroza.thirdparty.join.ThirdpartyResponse;
import com.valroza.thirdparty.join.ThirdpartySupporter;

public class ThirdpartyResponseSupporter implements ThirdpartyResponse {
	public ThirdpartyResponseSupporter(Context context, ThirdpartyHandler thirdpartyHandler, ThirdpartyHelper thirdpartyHelper, String[] data) {
		ValroZaSupportGamexddSDK supporter = new ValroZaSupportGamexddSDK();
		// A null data array becomes an empty one, so create and the SDK setup never receive null.
		supporter.create(context, this, thirdpartyHandler, thirdpartyHelper, data == null ? new String[0] : data);
	}

	@Override
	public void handlePlatformResponse(int response, String pText, int value) {
		switch (response) {
		// Code 160 is not forwarded. It is answered by requestPlatformExtras with a reply that
		// also uses code 160.
		case 160:
			requestPlatformExtras();break;
		
		default:
			// When no helper is registered, the response is dropped without notice.
			if (ThirdpartySupporter.getThirdpartyHelper() != null) {
				ThirdpartySupporter.getThirdpartyHelper().thirdpartyPlatformResponse(response, pText, value);
			}
		}
	}

	// 按渠道要求拼接扩展信息，各字段以\r\n分隔
	public void requestPlatformExtras() {
		String IMEI = "";
		// The default has three elements, so version[1] and version[2] stay in range even without
		// a helper.
		String[] version = { "", "", "" };
		String displayMetrics = "";
		if (ThirdpartySupporter.getThirdpartyHelper() != null) {
			IMEI						= ThirdpartySupporter.getThirdpartyHelper().getIMEI();
			version					= ThirdpartySupporter.getThirdpartyHelper().getVersion();
			displayMetrics	= ThirdpartySupporter.getThirdpartyHelper().getDisplayMetrics();
		}
		// Each of the eight fields is followed by "\r\n", in this fixed order: channel twice, OS,
		// IMEI, version[2], display metrics, version[1], then a fixed MAC marker.
		String extras = "gamexdd";
		extras += "\r\n";
		extras += "gamexdd";
		extras += "\r\n";
		extras += "Android";
		extras += "\r\n";
		extras += IMEI;
		extras += "\r\n";
		extras += version[2];
		extras += "\r\n";
		extras += displayMetrics;
		extras += "\r\n";
		extras += version[1];
		extras += "\r\n";
		extras += "AndroidMacNil";
		extras += "\r\n";
		// Every space becomes "&nbsp;", including spaces inside device values.
		extras = extras.replaceAll(" ", "&nbsp;");
		Log.i("extras : ", extras);
		// Without a helper the text is only logged and never sent.
		if (ThirdpartySupporter.getThirdpartyHelper() != null) {
			ThirdpartySupporter.getThirdpartyHelper().thirdpartyPlatformResponse(160, extras, 0);
		}
	}

}
