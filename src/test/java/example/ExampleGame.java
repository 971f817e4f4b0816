/*
 * Runs an interactive game whose activity is both the helper and the handler for
 * ThirdpartyResponseSupporter and reports to Play800Data. play() reads each line and passes it to
 * GameActivity.request, which reports a placed payment first and then hands the code to the
 * supporter. Responses return to thirdpartyPlatformResponse, which prints them and turns 11 and 41
 * into login and paid reports. The lifecycle calls go on to the supporter, so it must exist by
 * onResume.
 */
package example;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.jalralio.CommonData.InitDataInfo;
import com.jalralio.CommonData.LoginInfo;
import com.jalralio.CommonData.PayInfo;
import com.jalralio.CommonData.Play800Common;
import com.jalralio.CommonData.Play800Data;
import com.valroza.support.ThirdpartyResponseSupporter;
import com.valroza.thirdparty.join.ThirdpartyHandler;
import com.valroza.thirdparty.join.ThirdpartyHelper;
import com.valroza.thirdparty.join.ThirdpartySupporter;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

import java.io.BufferedReader;
import java.io.InputStreamReader;

import javax.net.ssl.HttpsURLConnection;

import dataserver.DataServer;

/**
 * A short example game that loads the plug-in, under Robolectric (Android's host here). It reads
 * requests from standard input, one a line as "code data", prints every response and what the SDK
 * stand-in is asked, and reports to the data-server stand-in as a game would.
 */
@RunWith(RobolectricTestRunner.class)
public class ExampleGame {
	/**
	 * This must be the key the data server is started with, or the reports arrive with a wrong
	 * sign.
	 */
	private static final String DATA_KEY = "example-key";

	public static class GameActivity extends Activity implements ThirdpartyHelper, ThirdpartyHandler {
		private ThirdpartySupporter supporter;
		private String order = "";

		@Override
		protected void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			// Construction calls setThirdpartySupporter back, so supporter is set before onResume
			// uses it.
			new ThirdpartyResponseSupporter(this, this, this, new String[0]);
			InitDataInfo info = new InitDataInfo();
			info.setAid("A1");
			info.setDataSite("example");
			info.setDataKey(DATA_KEY);
			// Activation runs at creation because Play800DataTest shows that Play800Data drops
			// reports made before it.
			Play800Data.getInstance().ActivateSDK(this, info);
		}

		@Override
		protected void onResume() {
			super.onResume();
			supporter.resume();
		}

		@Override
		protected void onPause() {
			// The supporter pauses before the activity does, and in onDestroy it is destroyed
			// before the activity.
			supporter.pause();
			super.onPause();
		}

		@Override
		protected void onDestroy() {
			supporter.destroy();
			super.onDestroy();
		}

		@Override
		protected void onActivityResult(int requestCode, int resultCode, Intent data) {
			super.onActivityResult(requestCode, resultCode, data);
			supporter.activityResult(requestCode, resultCode, data);
		}

		void request(int request, String data) {
			if (request == 40) {
				// data needs at least eleven |-separated fields: the first is the order id and the
				// eleventh the money, as in "7_2|a|b|c|d|e|f|g|h|3|1000".
				String[] fields = data.split("\\|");
				order = fields[0];
				PayInfo pay = new PayInfo();
				pay.setIncome_channel("gamexdd");
				pay.setOrder_id(order);
				pay.setIncome_currency("TWD");
				pay.setIncome_money(fields[10]);
				// The placed payment is reported before the supporter sees the request, and order
				// is kept for the answer 41.
				Play800Data.getInstance().PaySDK(pay);
			}
			supporter.handlePlatformRequest(0, request, data);
		}

		public String getIMEI() {
			return Play800Common.getInstance().getImei(this);
		}

		public String[] getVersion() {
			return new String[] { "1", "1.0", "1" };
		}

		public String getDisplayMetrics() {
			return Play800Common.getInstance().getResilution(this);
		}

		public void thirdpartyPlatformResponse(int response, String pText, int value) {
			System.out.println("response " + response + " [" + pText + "] " + value);
			// A login answer carries the uid as its text, and that alone fills the login report.
			if (response == 11) {
				LoginInfo login = new LoginInfo();
				login.setUid(pText);
				Play800Data.getInstance().LoginSDK(login);
			} else if (response == 41) {
				// Uses the order from the latest request 40; the gold fields stay empty.
				Play800Data.getInstance().PayHandle(order, "", "", "");
			}
		}

		public void setThirdpartySupporter(ThirdpartySupporter thirdpartySupporter) {
			supporter = thirdpartySupporter;
		}
	}

	@Test
	public void play() throws Exception {
		DataServer server = new DataServer(0, DATA_KEY);
		System.setProperty("https.proxyHost", "127.0.0.1");
		System.setProperty("https.proxyPort", String.valueOf(server.getPort()));
		HttpsURLConnection.setDefaultSSLSocketFactory(DataServer.trustingSocketFactory());
		ShadowLog.stream = System.out;
		// setup() runs onCreate, onStart and onResume, so activation and init come before any line
		// is read.
		ActivityController<GameActivity> game = Robolectric.buildActivity(GameActivity.class).setup();
		BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
		for (String line; (line = in.readLine()) != null;) {
			if (!line.isBlank()) {
				// The line is split at the first space only, so data may hold spaces; a line with
				// a code alone, such as "220", sends empty data.
				String[] parts = line.trim().split(" ", 2);
				game.get().request(Integer.parseInt(parts[0]), parts.length > 1 ? parts[1] : "");
			}
		}
		// This drives onPause and onDestroy, so the supporter's pause and destroy run too.
		game.pause().stop().destroy();
		Thread.sleep(1000); // the data reports go on their own threads
		server.stop();
	}

	public static void main(String[] args) {
		// Runs the test through JUnitCore; the exit status is 0 only when it passed.
		Result result = JUnitCore.runClasses(ExampleGame.class);
		result.getFailures().forEach(failure -> System.out.println(failure.getTrace()));
		System.exit(result.wasSuccessful() ? 0 : 1);
	}
}
