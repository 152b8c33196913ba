/*
 * Settings menu whose rows each open a sub-settings activity through setStartActivityView. Rows
 * for call recording, advanced settings, logging and ZRTP are hidden according to build flags and
 * whether the ZRTP add-on is on, and the Wi-Fi row is forced visible on an emulator.
 */
package cz.dorvezo.softphone;

import android.os.Bundle;
import android.view.View;
import android.view.Window;

import cz.dorvezo.jni.JNI;
import cz.dorvezo.settings.Settings;
import cz.dorvezo.util.SoftphoneActivity;
import cz.dorvezo.util.Util;

public class PreferencesActivity extends SoftphoneActivity {
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.preferences);

		// Call recording gets a row only when the feature is enabled; otherwise its whole layout
		// is hidden.
		if(Settings.Features.Calls.recording) {
			setStartActivityView(
					R.id.preferences_call_recording,
					CallRecordingSettingsActivity.class);
		}
		else {
			findViewById(R.id.preferences_call_recording_layout).setVisibility(View.GONE);
		}

		setStartActivityView(R.id.preferences_sound,
				SoundSettingsActivity.class);

		
		setStartActivityView(R.id.preferences_logging, LoggingSettingsActivity.class);
		setStartActivityView(R.id.preferences_other, OtherSettingsActivity.class);
		setStartActivityView(R.id.preferences_wifi, WiFiSettingsActivity.class);
		setStartActivityView(R.id.preferences_zrtp, ZRTPSettingsActivity.class);
		setStartActivityView(R.id.preferences_controls, ControlsActivity.class);
		// On an emulator the Wi-Fi row is made visible regardless of its visibility in the layout.
		if (Util.isEmulator(this)) {
			findViewById(R.id.preferences_wifi).setVisibility(View.VISIBLE);
		}

		if (Settings.showAdvancedPreferences) {
			setStartActivityView(R.id.preferences_advanced, AdvancedSettingsActivity.class);
		} else {
			View v = findViewById(R.id.preferences_advanced);
			v.setVisibility(View.GONE);
		}
		
		// Logging is hidden when forced, or when both hideSdcardLog and hideSipLog are set,
		// leaving nothing to show.
		if (Settings.forceHideLoggingSettings  || (Settings.hideSdcardLog && Settings.hideSipLog)) {
			View v = findViewById(R.id.preferences_logging);
			if (v != null) {
				v.setVisibility(View.GONE);
			}
		}
		
		// ZRTP settings show only when the add-on is always on or enabled in JNI, which
		// MainTabActivity's shop checks may switch on.
		if(!Settings.Addons.Zrtp.alwaysOn && !JNI.isAddonEnabled(JNI.getZrtpAddonId())) {
			View v = findViewById(R.id.preferences_zrtp_layout);
			if (v != null) {
				v.setVisibility(View.GONE);
			}
		}
		
	}
}
