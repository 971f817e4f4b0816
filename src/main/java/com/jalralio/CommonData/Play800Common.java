/*
 * Reads the device and app facts that reports carry, from Android system services, Build, the
 * package manager and the display metrics, through one shared instance with no fields of its own.
 * Every getter reads afresh on each call. getImei, getImsi and getVersion give an empty string
 * when the system refuses or fails, and getNetworkType does the same when there is no network.
 * Only the nested DeviceUuidFactory keeps anything: an id saved in SharedPreferences.
 */
package com.jalralio.CommonData;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;

import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.UUID;

/** The device facts that Play800Data reports. */
public class Play800Common {
	private static final Play800Common instance = new Play800Common();

	public static Play800Common getInstance() {
		return instance;
	}

	public String getOS() {
		return "android";
	}

	@SuppressWarnings("deprecation")
	public String getImei(Context context) {
		try {
			return telephony(context).getDeviceId();
		} catch (RuntimeException e) {
			// the device refuses it to apps without the right
			return "";
		}
	}

	public String getImsi(Context context) {
		try {
			return telephony(context).getSubscriberId();
		} catch (RuntimeException e) {
			return "";
		}
	}

	private TelephonyManager telephony(Context context) {
		return (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
	}

	@SuppressWarnings("deprecation")
	public String getMacAddress(Context context) {
		WifiManager wifi = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
		return wifi.getConnectionInfo().getMacAddress();
	}

	@SuppressWarnings("deprecation")
	public String getNetworkType(Context context) {
		ConnectivityManager connectivity = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo network = connectivity.getActiveNetworkInfo();
		// With no active connection this gives an empty string; otherwise it gives the type name,
		// such as "WIFI" or "MOBILE".
		return network == null ? "" : network.getTypeName();
	}

	public String getModel() {
		return Build.MODEL;
	}

	public String getVersion(Context context) {
		try {
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
		} catch (Exception e) {
			return "";
		}
	}

	public String getTime() {
		// Uses the device's time zone, a 24-hour clock and whole seconds; a new formatter is made
		// on each call, so no SimpleDateFormat instance is shared between threads.
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
	}

	public String getResilution(Context context) {
		DisplayMetrics metrics = context.getResources().getDisplayMetrics();
		// Pixels in the current orientation, width first, for example "1080x1920"; Play800DataTest
		// only checks the digits-x-digits shape.
		return metrics.widthPixels + "x" + metrics.heightPixels;
	}

	/** One id for this install: made from ANDROID_ID, or at random where that is missing, then kept. */
	public class DeviceUuidFactory {
		private static final String PREFS_FILE = "device_id";
		private static final String PREFS_DEVICE_ID = "device_id";
		private final UUID uuid;

		public DeviceUuidFactory(Context context) {
			SharedPreferences prefs = context.getSharedPreferences(PREFS_FILE, Context.MODE_PRIVATE);
			String id = prefs.getString(PREFS_DEVICE_ID, null);
			if (id != null) {
				// An id saved earlier always wins, so the UUID stays the same across calls and
				// restarts until the app's data is cleared.
				uuid = UUID.fromString(id);
				return;
			}
			String androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
			// nameUUIDFromBytes hashes the ANDROID_ID, so the same device value always yields the
			// same UUID; only the random fallback changes if the saved id is lost.
			uuid = androidId == null || androidId.isEmpty() ? UUID.randomUUID()
					: UUID.nameUUIDFromBytes(androidId.getBytes(StandardCharsets.UTF_8));
			// commit() writes before it returns, so the id is stored by the time the constructor
			// ends.
			prefs.edit().putString(PREFS_DEVICE_ID, uuid.toString()).commit();
		}

		public UUID getDeviceUuid() {
			return uuid;
		}
	}
}
