/*
 * Tests ThirdpartyResponseSupporter by playing the game's side: this class is the helper, with
 * fixed IMEI, version and display answers, and also the handler that receives the supporter.
 * Responses are recorded as "code text value" strings, and SDK calls are read back from the log
 * lines under the SDK's tag. Each test starts the supporter, sends codes through
 * handlePlatformRequest and compares one list or both.
 */
package com.valroza.support;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import com.gamexdd.sdk.GameXDD;
import com.valroza.thirdparty.join.ThirdpartyHandler;
import com.valroza.thirdparty.join.ThirdpartyHelper;
import com.valroza.thirdparty.join.ThirdpartySupporter;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

/** The game's side of the plug-in: this test is the helper and the handler. */
@RunWith(RobolectricTestRunner.class)
public class ThirdpartyResponseSupporterTest implements ThirdpartyHelper, ThirdpartyHandler {
	private final List<String> responses = new ArrayList<>();
	private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
	private ThirdpartySupporter supporter;

	public String getIMEI() {
		// The space is there to test escaping: request 160 expects it back as "&nbsp;".
		return "35 01";
	}

	public String[] getVersion() {
		return new String[] { "v0", "v1", "v2" };
	}

	public String getDisplayMetrics() {
		return "1080x1920";
	}

	public void thirdpartyPlatformResponse(int response, String pText, int value) {
		responses.add(response + " " + pText + " " + value);
	}

	public void setThirdpartySupporter(ThirdpartySupporter thirdpartySupporter) {
		supporter = thirdpartySupporter;
	}

	private void start() {
		// Construction sets supporter through setThirdpartySupporter, and every test relies on
		// that.
		new ThirdpartyResponseSupporter(activity, this, this, null);
	}

	private List<String> sdkCalls() {
		return ShadowLog.getLogsForTag("GameXDD").stream().map(log -> log.msg).collect(Collectors.toList());
	}

	@After
	public void unpay() {
		// The SDK object is one shared instance, so a paid flag set by one test would reach the
		// next.
		GameXDD.getInstance().setPaid(false);
	}

	@Test
	public void initAnswers220With130() {
		start();
		// start() logs exactly these two SDK calls, which is why later tests skip the first two
		// log lines.
		assertEquals(Arrays.asList("init YOUR_APP_KEY YOUR_STATISTICS_APP_ID 2", "setLogoutCallBack"), sdkCalls());
		supporter.handlePlatformRequest(0, 220, "");
		assertEquals(Arrays.asList("130  0"), responses);
	}

	@Test
	public void loginAndSwitchAnswer11WithTheUid() {
		start();
		supporter.handlePlatformRequest(0, 10, "");
		supporter.handlePlatformRequest(0, 14, "");
		// Index 2 is the first doLogin line, and cutting its prefix leaves the uid. Both requests
		// expect that uid, because the guest uid is made once per install.
		String uid = sdkCalls().get(2).substring("doLogin ".length());
		assertEquals(Arrays.asList("11 " + uid + " 0", "11 " + uid + " 0"), responses);
	}

	@Test
	public void unpaidAnswers42() {
		start();
		// The data has eleven |-separated fields. Billing fails unless setPaid(true) was called,
		// so request 40 answers 42.
		supporter.handlePlatformRequest(0, 40, "7_2|a|b|c|d|e|f|g|h|3|1000");
		assertEquals(Arrays.asList("42  0"), responses);
	}

	@Test
	public void paidAnswers41AndSendsThePurchaseEvent() {
		GameXDD.getInstance().setPaid(true);
		start();
		supporter.handlePlatformRequest(0, 40, "7_2|a|b|c|d|e|f|g|h|3|999");
		assertEquals(Arrays.asList("41  0"), responses);
		// The keys appear sorted because the SDK logs the bundle through a TreeSet; the purchase
		// event follows toPay in the log.
		assertEquals(Arrays.asList("toPay fromGameClient=7_2 gameOrder=7_2 googleAppKey=YOUR_GOOGLE_APP_KEY"
				+ " googleProductId=product_cj_google_9.99 googleProductType=1 productCurrency=TWD productId=7_2"
				+ " productName=血鑽 productPrice=499 sid=7 type=1",
				"onEvent af_purchase {af_content_id=product_cj_google_9.99, af_content_type=category_a,"
						+ " af_currency=USD, af_revenue=499}"),
				sdkCalls().subList(2, 4));
	}

	@Test
	public void roleInfoReachesTheSdkSetters() {
		start();
		supporter.handlePlatformRequest(0, 3000, "x|Nick|12|3|Server");
		// Fields go by position: index 1 is the nickname, 2 the level, 3 the sid and 4 the server
		// name, while index 0 reaches none of these setters.
		assertEquals(Arrays.asList("setSid 3", "setServerName Server", "setUserGameNickName Nick", "setUserLevel 12"),
				sdkCalls().subList(2, 6));
	}

	@Test
	public void gameEventsReachTheAgent() {
		start();
		supporter.handlePlatformRequest(0, 342, "5|daily");
		supporter.handlePlatformRequest(0, 343, "sword|2|9.5");
		supporter.handlePlatformRequest(0, 344, "potion|1");
		supporter.handlePlatformRequest(0, 345, "s1");
		supporter.handlePlatformRequest(0, 346, "s1");
		supporter.handlePlatformRequest(0, 347, "s2|timeout");
		// Numbers are parsed, so reward "5" logs as "5.0", and the count and price of a purchase
		// log as an int and a double.
		assertEquals(Arrays.asList("onReward 5.0 daily", "onPurchase sword 2 9.5", "onUse potion 1", "onBegin s1",
				"onCompleted s1", "onFailed s2 timeout"), sdkCalls().subList(2, 8));
	}

	@Test
	public void sdkLogoutAnswers21() {
		start();
		GameXDD.getInstance().logout();
		// The SDK's logout calls the callback that start() registered, and that answers 21.
		assertEquals(Arrays.asList("21  0"), responses);
	}

	@Test
	public void resumeAndPauseReachTheSdk() {
		start();
		supporter.resume();
		supporter.pause();
		assertEquals(Arrays.asList("onResume", "onPause"), sdkCalls().subList(2, 4));
	}

	@Test
	public void extrasAnswer160InTheWrittenOrder() {
		start();
		supporter.handlePlatformRequest(0, 160, "");
		// The values are joined by CRLF in this order: gamexdd twice, "Android", the IMEI with its
		// space as "&nbsp;", version [2], the display metrics, version [1], then "AndroidMacNil".
		assertEquals(Arrays.asList("160 gamexdd\r\ngamexdd\r\nAndroid\r\n35&nbsp;01\r\nv2\r\n1080x1920\r\nv1\r\nAndroidMacNil\r\n 0"),
				responses);
	}

	@Test
	public void otherCodesReachTheHelperUnchanged() {
		start();
		supporter.handlePlatformRequest(0, 500, "any text");
		supporter.handlePlatformResponse(11, "u", 3);
		assertEquals(Arrays.asList("500 any text 0", "11 u 3"), responses);
	}

	@Test
	public void emptyRequestsAnswerNothing() {
		start();
		// The supporter takes these codes without answering; the base class would have echoed each
		// one back.
		for (int request : new int[] { 20, 30, 170, 60, 130, 190, -200 }) {
			supporter.handlePlatformRequest(0, request, "x");
		}
		assertEquals(Arrays.asList(), responses);
	}

	@Test
	public void nothingReachesTheSdkBeforeInitHasRun() throws InterruptedException {
		// The supporter is built on another thread; join() also makes that thread's write to
		// supporter visible here.
		Thread game = new Thread(this::start);
		game.start();
		game.join();
		// Before the main looper runs the posted init, neither call answers or reaches the SDK.
		supporter.handlePlatformRequest(0, 220, "");
		supporter.resume();
		assertEquals(Arrays.asList(), responses);
		assertEquals(Arrays.asList(), sdkCalls());
		shadowOf(Looper.getMainLooper()).idle();
		supporter.handlePlatformRequest(0, 220, "");
		supporter.resume();
		// There is only one 130, so the request made before init was dropped, not queued.
		assertEquals(Arrays.asList("130  0"), responses);
		assertTrue(sdkCalls().contains("onResume"));
	}
}
