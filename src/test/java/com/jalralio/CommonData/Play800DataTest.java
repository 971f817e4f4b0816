/*
 * Tests Play800Data against the local data server. The setup sends HTTPS through the server's
 * proxy port, trusts its certificate and clears the Play800Data singleton. Each test then calls
 * ActivateSDK, LoginSDK, PaySDK or PayHandle and takes the reports off the server's queue in
 * arrival order, checking each one's path and signature before its fields.
 */
package com.jalralio.CommonData;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.IOException;
import java.lang.reflect.Field;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.HttpsURLConnection;

import dataserver.DataServer;

@RunWith(RobolectricTestRunner.class)
public class Play800DataTest {
	private DataServer server;
	private Play800Data data;

	@Before
	public void start() throws Exception {
		// Port 0 lets the system pick a free port. The key must equal the data key that activate()
		// sets, or every report arrives with signRight false.
		server = new DataServer(0, "key9");
		System.setProperty("https.proxyHost", "127.0.0.1");
		// HttpsURLConnection reads these properties, so requests for the report host reach the
		// server's CONNECT handling instead of the network.
		System.setProperty("https.proxyPort", String.valueOf(server.getPort()));
		HttpsURLConnection.setDefaultSSLSocketFactory(DataServer.trustingSocketFactory());
		// each test starts as a game that has not reported yet
		Field instance = Play800Data.class.getDeclaredField("instance");
		instance.setAccessible(true);
		instance.set(null, null);
		data = Play800Data.getInstance();
	}

	@After
	public void stop() throws IOException {
		server.stop();
		System.clearProperty("https.proxyHost");
		System.clearProperty("https.proxyPort");
	}

	private Map<String, String> received(String path) throws InterruptedException {
		// Waits up to 10 seconds; on a timeout report is null, and the next line fails the test.
		DataServer.Report report = server.reports.poll(10, TimeUnit.SECONDS);
		assertEquals(path, report.path);
		assertTrue(report.signRight);
		return report.fields;
	}

	private Map<String, String> activate() throws InterruptedException {
		InitDataInfo info = new InitDataInfo();
		info.setAid("A1A2");
		info.setDataSite("site3");
		info.setDataKey("key9");
		// The activity is only built, not set up, because ActivateSDK needs just a Context here.
		data.ActivateSDK(Robolectric.buildActivity(Activity.class).get(), info);
		return received("/apisdk/activate");
	}

	private void login() throws InterruptedException {
		LoginInfo info = new LoginInfo();
		info.setUid("u1");
		info.setRoleid("r1");
		info.setLevel("12");
		info.setGold("100");
		// No wait here; each caller reads the login report itself or, in
		// nothingIsSentBeforeActivate, expects none.
		data.LoginSDK(info);
	}

	private void pay() {
		PayInfo info = new PayInfo();
		info.setIncome_channel("gamexdd");
		info.setOrder_id("7_2");
		info.setIncome_money("499");
		info.setIncome_gold("50");
		data.PaySDK(info);
	}

	/** Activate, login and pay placed, as a game reports them; answers the pay report. */
	private Map<String, String> payPlaced() throws InterruptedException {
		activate();
		login();
		// The login report is taken before pay() runs, so the next received() gets the pay report
		// and its path check holds.
		received("/apisdk/login");
		pay();
		return received("/apisdk/income_log");
	}

	@Test
	public void activateSendsTheDeviceSigned() throws InterruptedException {
		Map<String, String> fields = activate();
		assertEquals("12", fields.get("aid"));
		assertEquals("site3", fields.get("site"));
		assertEquals("android", fields.get("modeltype"));
		assertTrue(fields.get("device_resolution").matches("\\d+x\\d+"));
		// 36 is the length of a UUID in its standard hyphenated text form.
		assertEquals(36, fields.get("device").length());
	}

	@Test
	public void loginSendsTheRoleWithNullsEmpty() throws InterruptedException {
		String device = activate().get("device");
		login();
		Map<String, String> fields = received("/apisdk/login");
		assertEquals("u1", fields.get("uid"));
		assertEquals("r1", fields.get("roleid"));
		assertEquals("12", fields.get("level"));
		// Fields that login() never set arrive as empty strings, not as "null".
		assertEquals("", fields.get("username"));
		assertEquals("", fields.get("rolename"));
		// The login report carries the same device id as the activation.
		assertEquals(device, fields.get("device"));
	}

	@Test
	public void payPlacedSendsIncomeStatus0() throws InterruptedException {
		Map<String, String> fields = payPlaced();
		assertEquals("0", fields.get("income_status"));
		assertEquals("gamexdd", fields.get("income_channel"));
		assertEquals("7_2", fields.get("order_id"));
		assertEquals("499", fields.get("income_money"));
		assertEquals("50", fields.get("income_gold"));
		assertEquals("", fields.get("free_gold"));
		// The uid comes from the earlier login, not from PayInfo.
		assertEquals("u1", fields.get("uid"));
	}

	@Test
	public void payDoneSendsIncomeStatus1AndTheNewGold() throws InterruptedException {
		payPlaced();
		// PayHandle takes the order id first, then the values the test reads back as income_gold,
		// free_gold and gold.
		data.PayHandle("7_2", "60", "5", "160");
		Map<String, String> fields = received("/apisdk/income_log");
		assertEquals("1", fields.get("income_status"));
		assertEquals("7_2", fields.get("order_id"));
		assertEquals("60", fields.get("income_gold"));
		assertEquals("5", fields.get("free_gold"));
		assertEquals("160", fields.get("gold"));
		// 499 was not passed to PayHandle; it comes from the placed payment with the same order
		// id.
		assertEquals("499", fields.get("income_money"));
	}

	@Test
	public void nothingIsSentBeforeActivate() throws InterruptedException {
		login();
		pay();
		activate();
		// After activate's own report, nothing else arrives within a second, so the login and pay
		// made earlier were dropped, not held back.
		assertNull(server.reports.poll(1, TimeUnit.SECONDS));
	}
}
