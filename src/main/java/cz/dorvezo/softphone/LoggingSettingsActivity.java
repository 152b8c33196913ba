package cz.dorvezo.softphone;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.view.Window;

import cz.dorvezo.jni.JNI;
import cz.dorvezo.libsoftphone.Instance;
import cz.dorvezo.libsoftphone2.Instance2;
import cz.dorvezo.preferences.PreferencesUtil;
import cz.dorvezo.settings.Settings;
import cz.dorvezo.util.SaveOnBackKeyActivity;

/**
 * The SIP traffic log and the SD-card log. A hidden row's check box is still loaded and saved.
 */
public class LoggingSettingsActivity extends SaveOnBackKeyActivity {

	@Override
	protected void save() {
		boolean sdcard = getCheckBoxBoolean(R.id.log_log_sdcard);
		Instance.Settings.setOptionValue("sipTrafficLogging", PreferencesUtil.boolean2String(getCheckBoxBoolean(R.id.log_log_sip)));
		Instance.Settings.setOptionValue("logSdcard", PreferencesUtil.boolean2String(sdcard));
		Instance.Settings.triggerSettingsChanged();
		Instance2.System.savePersistentData();

		// SoftphoneApplication reads this copy before the library starts, so the log covers the
		// start too.
		SharedPreferences prefs = getSharedPreferences("LOGGING_PREFERENCES", MODE_PRIVATE);
		SharedPreferences.Editor e = prefs.edit();
		e.putBoolean("logSdcard", sdcard);
		e.commit();

		// Applied at once, not only at the next start.
		Settings.loggingEnabled = sdcard;
		JNI.setLoggingEnabled();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		setContentView(R.layout.logging);

		setCheckBox(R.id.log_log_sip, PreferencesUtil.string2Boolean(Instance.Settings.getOptionValue("sipTrafficLogging")));
		setCheckBox(R.id.log_log_sdcard, PreferencesUtil.string2Boolean(Instance.Settings.getOptionValue("logSdcard")));

		if (Settings.hideSipLog) {
			findViewById(R.id.log_layout_log_sip).setVisibility(View.GONE);
		}
		if (Settings.hideSdcardLog) {
			findViewById(R.id.log_layout_log_sdcard).setVisibility(View.GONE);
		}
	}

}
