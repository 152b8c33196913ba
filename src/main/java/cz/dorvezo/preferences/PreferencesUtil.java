package cz.dorvezo.preferences;

import cz.dorvezo.libsoftphone.Instance;

/**
 * Booleans as the settings store keeps them: options are "on"/"off", account fields "1"/"0".
 */
public class PreferencesUtil {

	public static String boolean2String(boolean value) {
		return value ? "on" : "off";
	}

	/**
	 * An option value; null (an unset option) is false.
	 */
	public static boolean string2Boolean(String value) {
		return "on".equals(value) || "1".equals(value) || "true".equals(value);
	}

	/**
	 * An account field value; only "1" is true.
	 */
	public static boolean string2Boolean01(String value) {
		return "1".equals(value);
	}

	public static boolean getBooleanPreference(String key) {
		return string2Boolean(Instance.Settings.getOptionValue(key));
	}
}
