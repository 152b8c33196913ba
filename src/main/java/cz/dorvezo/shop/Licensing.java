package cz.dorvezo.shop;

import android.content.Context;
import android.content.SharedPreferences;

import cz.dorvezo.service.SoftphoneApplication;
import cz.dorvezo.settings.Settings;

/**
 * Whitelabel usage reports: a user's registration and established call are each reported at most
 * once per Settings.WHITELABLE_CALL_REGISTRATION_PERIOD_MS. The time of the last report is kept
 * per user.
 */
public class Licensing {
	private static final String PREFERENCES = "WHITELABEL_LICENSING";

	public static boolean shouldWhitelablePostRegistration(String username) {
		return isDue("registration:" + username);
	}

	public static void saveWhitelableUserRegistration(String username) {
		saveNow("registration:" + username);
	}

	public static boolean shouldWhitelablePostCall(String username) {
		return isDue("call:" + username);
	}

	public static void saveWhitelableUserCall(String username) {
		saveNow("call:" + username);
	}

	private static SharedPreferences preferences() {
		return SoftphoneApplication.sInstance.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
	}

	private static boolean isDue(String key) {
		long last = preferences().getLong(key, 0);
		return System.currentTimeMillis() - last >= Settings.WHITELABLE_CALL_REGISTRATION_PERIOD_MS;
	}

	private static void saveNow(String key) {
		preferences().edit().putLong(key, System.currentTimeMillis()).commit();
	}
}
