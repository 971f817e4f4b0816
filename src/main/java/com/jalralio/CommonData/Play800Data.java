/*
 * Reports activation, login and payment events to a remote data endpoint as HTTP GET query
 * strings. One shared instance holds the context and init info set by ActivateSDK, the player
 * fields from the last LoginSDK and the last PayInfo. ActivateSDK must run first, because
 * getClientInfo needs the context and init info to sign requests; login and payment calls send
 * nothing while the context is null. Each report starts from getClientInfo's device and signature
 * fields and adds event fields. spliBundle flattens them into a query string, and get sends it on
 * a new thread, only logging the response.
 */
package com.jalralio.CommonData;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

public class Play800Data {
	private static final String TAG = "Play800Data";

	/**
	 * The path constants end in "?" so that the query string from spliBundle can be appended
	 * directly to form the full URL.
	 */
	private static final String BASE_URL = "https://tw.data.sdk.example";
	private static final String ACTIVATE_URL = "/apisdk/activate?";
	private static final String INCOME_LOG = "/apisdk/income_log?";
	private static final String LOGIN_URL = "/apisdk/login?";
	private Context context;
	/**
	 * Created once by getInstance and shared by every caller.
	 */
	private static Play800Data instance = null;
	private InitDataInfo initinfo;
	/**
	 * Player fields set by LoginSDK and copied into every later payment report; after a login they
	 * are never null.
	 */
	private String uid, username, sid, roleid, rolename, level, gold,
			onlinetime;

	/**
	 * The PayInfo from the last PaySDK call; PayHandle reuses its channel, product id, currency
	 * and money.
	 */
	private PayInfo payinfo;

	private Play800Data() {
	}

	/**
	 * The outer check avoids locking once the instance exists; the inner check stops two threads
	 * that both saw null from each creating one.
	 */
	public static Play800Data getInstance() {
		if (instance == null) {
			synchronized (Play800Data.class) {
				if (instance == null) {
					instance = new Play800Data();
				}
			}
		}

		return instance;
	}

	/**
	 * Must be called before LoginSDK, PaySDK or PayHandle, since they send nothing until the
	 * context is stored here.
	 */
	public void ActivateSDK(Context context, InitDataInfo initinfo) {
		this.context = context;
		this.initinfo = initinfo;
		// Strips every "A" from the caller's aid, so "A123" becomes "123"; the change is written
		// back into the caller's object and every later report sends the stripped value.
		initinfo.setAid(initinfo.getAid().replace("A", ""));
		get(BASE_URL + ACTIVATE_URL, getClientInfo());
	}

	/**
	 * The fields are stored even when the context is null, so a login before activation still
	 * fills the data later payment reports send.
	 */
	public void LoginSDK(LoginInfo info) {
		uid = info.getUid();
		username = info.getUsername();
		sid = info.getSid();
		roleid = info.getRoleid();
		rolename = info.getRolename();
		level = info.getLevel();
		gold = info.getGold();
		onlinetime = info.getOnlinetime();

		// Nulls become empty strings because spliBundle appends value + "", which would otherwise
		// send the text "null".
		if (uid == null) {
			uid = "";
		}
		if (username == null) {
			username = "";
		}
		if (sid == null) {
			sid = "";
		}
		if (roleid == null) {
			roleid = "";
		}
		if (rolename == null) {
			rolename = "";
		}
		if (level == null) {
			level = "";
		}
		if (gold == null) {
			gold = "";
		}
		if (onlinetime == null) {
			onlinetime = "";
		}
		if (context != null) {
			Bundle bundle = getClientInfo();
			bundle.putString("uid", uid);
			bundle.putString("username", username);
			bundle.putString("sid", sid);
			bundle.putString("roleid", roleid);
			bundle.putString("rolename", rolename);
			bundle.putString("level", level);
			bundle.putString("gold", gold);
			bundle.putString("onlinetime", onlinetime);

			get(BASE_URL + LOGIN_URL, bundle);
		}
	}

	/**
	 * Nulls are replaced on the caller's own PayInfo, which is also kept for PayHandle; this
	 * report sends income_status "0".
	 */
	public void PaySDK(PayInfo info) {
		if (context != null) {
			this.payinfo = info;
			if (info.getIncome_channel() == null) {
				info.setIncome_channel("");
			}
			if (info.getIncome_pid() == null) {
				info.setIncome_pid("");
			}
			if (info.getOrder_id() == null) {
				info.setOrder_id("");
			}
			if (info.getIncome_currency() == null) {
				info.setIncome_currency("");
			}
			if (info.getIncome_money() == null) {
				info.setIncome_money("");
			}
			if (info.getIncome_gold() == null) {
				info.setIncome_gold("");
			}
			if (info.getFree_gold() == null) {
				info.setFree_gold("");
			}

			Bundle bundle = getClientInfo();
			bundle.putString("uid", uid);
			bundle.putString("username", username);
			bundle.putString("sid", sid);
			bundle.putString("roleid", roleid);
			bundle.putString("rolename", rolename);
			bundle.putString("level", level);
			bundle.putString("gold", gold);
			bundle.putString("onlinetime", onlinetime);

			bundle.putString("income_channel", info.getIncome_channel());
			bundle.putString("income_pid", info.getIncome_pid());
			bundle.putString("order_id", info.getOrder_id());
			bundle.putString("income_currency", info.getIncome_currency());
			bundle.putString("income_money", info.getIncome_money());
			bundle.putString("income_gold", info.getIncome_gold());
			bundle.putString("free_gold", info.getFree_gold());
			bundle.putString("income_status", "0");

			get(BASE_URL + INCOME_LOG, bundle);
		}
	}

	/**
	 * Sends a second report for the order recorded by the last PaySDK, with income_status "1";
	 * order id, income gold and free gold come from the arguments rather than payinfo. It reads
	 * this.gold and payinfo, so LoginSDK and PaySDK must have run first.
	 */
	public void PayHandle(String order_id, String income_gold,
			String free_gold, String gold) {
		if (context != null) {
			// The new gold value replaces the stored one, so later payment reports also carry it.
			if (!this.gold.equals(gold)) {
				this.gold = gold;
			}
			if (payinfo.getIncome_channel() == null) {
				payinfo.setIncome_channel("");
			}
			if (payinfo.getIncome_pid() == null) {
				payinfo.setIncome_pid("");
			}
			if (payinfo.getOrder_id() == null) {
				payinfo.setOrder_id("");
			}
			if (payinfo.getIncome_currency() == null) {
				payinfo.setIncome_currency("");
			}
			if (payinfo.getIncome_money() == null) {
				payinfo.setIncome_money("");
			}
			if (payinfo.getIncome_gold() == null) {
				payinfo.setIncome_gold("");
			}
			if (payinfo.getFree_gold() == null) {
				payinfo.setFree_gold("");
			}

			Bundle bundle = getClientInfo();
			bundle.putString("uid", uid);
			bundle.putString("username", username);
			bundle.putString("sid", sid);
			bundle.putString("roleid", roleid);
			bundle.putString("rolename", rolename);
			bundle.putString("level", level);
			bundle.putString("gold", gold);
			bundle.putString("onlinetime", onlinetime);

			bundle.putString("income_channel", payinfo.getIncome_channel());
			bundle.putString("income_pid", payinfo.getIncome_pid());
			bundle.putString("order_id", order_id);
			bundle.putString("income_currency", payinfo.getIncome_currency());
			bundle.putString("income_money", payinfo.getIncome_money());
			bundle.putString("income_gold", income_gold);
			bundle.putString("free_gold", free_gold);
			bundle.putString("income_status", "1");

			get(BASE_URL + INCOME_LOG, bundle);
		}
	}

	/**
	 * Builds a fresh Bundle of device, client and signature fields on each call; callers add their
	 * event fields to it before sending.
	 */
	private Bundle getClientInfo() {
		String modeltype = Play800Common.getInstance().getOS();
		Play800Common.getInstance().getImei(context);
		String imsi = Play800Common.getInstance().getImsi(context);
		String mac = Play800Common.getInstance().getMacAddress(context);
		String networktype = Play800Common.getInstance().getNetworkType(context);
		String modelname = Play800Common.getInstance().getModel();
		String gameversion = Play800Common.getInstance().getVersion(context);
		String time = Play800Common.getInstance().getTime();
		String device_fr = android.os.Build.VERSION.SDK;
		String device_version = android.os.Build.VERSION.RELEASE;
		String device_brand = android.os.Build.MODEL;
		String device_resolution = Play800Common.getInstance()
				.getResilution(context);

		// request signature: md5(site + timestamp in seconds + key)
		long timeStamp = System.currentTimeMillis() / 1000;
		String sign = Play800MD5.toMD5(initinfo.getDataSite() + timeStamp
				+ initinfo.getDataKey()).toLowerCase();

		Bundle bundle = new Bundle();
		// vtime carries the same seconds value that went into sign; with site "s", vtime 1700 and
		// key "k" the hashed text is "s1700k".
		bundle.putString("vtime", timeStamp + "");
		bundle.putString("site", initinfo.getDataSite());
		bundle.putString("sign", sign);
		bundle.putString("aid", initinfo.getAid());
		bundle.putString("time", time);
		// The device id comes from a DeviceUuidFactory on a new Play800Common object each time.
		bundle.putString("device", new Play800Common().new DeviceUuidFactory(context)
				.getDeviceUuid().toString());
		bundle.putString("mac", mac);
		bundle.putString("gameversion", gameversion);
		bundle.putString("modeltype", modeltype);
		bundle.putString("device_fr", device_fr);
		bundle.putString("device_imsi", imsi);
		bundle.putString("device_model", modelname);
		bundle.putString("device_resolution", device_resolution);
		bundle.putString("device_version", device_version);
		bundle.putString("device_brand", device_brand);
		bundle.putString("device_net", networktype);
		bundle.putString("device_other", "");
		return bundle;
	}

	/**
	 * Each call starts its own thread and returns at once. Errors are printed and dropped with no
	 * retry, and a non-200 response logs a null result.
	 */
	private void get(final String url, final Bundle bundle) {
		new Thread(new Runnable() {

			@Override
			public void run() {
				HttpURLConnection connection = null;
				try {
					String httpUrl = url + spliBundle(bundle);
					Log.i(TAG, " Connection:  " + httpUrl);
					String result = null;

					URL mURL = new URL(httpUrl);
					connection = (HttpURLConnection) mURL
							.openConnection();
					// Reads wait at most 5000 ms before throwing, which ends up in the catch
					// below.
					connection.setReadTimeout(5000);
					connection.setDoInput(true);
					connection.setRequestMethod("GET");
					int responseCode = connection.getResponseCode();
					if (responseCode == HttpURLConnection.HTTP_OK) {
						InputStream is = connection.getInputStream();
						result = formatIsToString(is);
					}
					Log.i(TAG, " Result:  " + result);
				} catch (Exception e) {
					e.printStackTrace();
				} finally {
					if (connection != null) {
						connection.disconnect();
					}
				}
			}
		}).start();

	}

	/**
	 * Copies the stream in 1024-byte chunks and decodes them as UTF-8. If a read fails partway,
	 * the bytes read so far are returned; the stream is always closed.
	 */
	private static String formatIsToString(InputStream is) throws Exception {
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		byte[] buf = new byte[1024];
		int len = 0;
		try {
			while ((len = is.read(buf)) != -1) {
				baos.write(buf, 0, len);
			}
			baos.flush();
			baos.close();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			is.close();
		}
		return new String(baos.toByteArray(), "utf-8");
	}

	@SuppressWarnings("deprecation")
	private String spliBundle(Bundle bundle) {
		String string = "";
		for (String key : bundle.keySet()) {
			Object value = bundle.get(key);
			// The one-argument URLEncoder.encode uses the platform default charset.
			string = string + key + "=" + URLEncoder.encode(value + "") + "&";
		}
		return string;
	}
}
