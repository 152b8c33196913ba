package cz.dorvezo.jni;

import cz.dorvezo.libsoftphone.Instance;

/**
 * Volume boosts of the microphone and the playback, -7..+8, kept as decimal strings in the
 * option store. Callers apply a change with Instance.Settings.triggerSettingsChanged().
 */
public class PreferenceKeys {

	private static final String VOLUME_BOOST_MICROPHONE = "volumeBoostMicrophone";
	private static final String VOLUME_BOOST_PLAYBACK = "volumeBoostPlayback";

	public static int getVolumeBoostMicrophone() {
		return getInt(VOLUME_BOOST_MICROPHONE);
	}

	public static void setVolumeBoostMicrophone(int boost) {
		Instance.Settings.setOptionValue(VOLUME_BOOST_MICROPHONE, Integer.toString(boost));
	}

	public static int getVolumeBoostPlayback() {
		return getInt(VOLUME_BOOST_PLAYBACK);
	}

	public static void setVolumeBoostPlayback(int boost) {
		Instance.Settings.setOptionValue(VOLUME_BOOST_PLAYBACK, Integer.toString(boost));
	}

	/**
	 * A missing or unreadable value counts as no boost.
	 */
	private static int getInt(String name) {
		try {
			return Integer.parseInt(Instance.Settings.getOptionValue(name));
		} catch (NumberFormatException e) {
			return 0;
		}
	}
}
