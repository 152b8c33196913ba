/*
 * Loads four recording options into three check boxes and a spinner, and save writes them back,
 * then triggers the settings-changed notice and persists the data. The check boxes are stored as
 * "on"/"off" and read back with string2Boolean. The spinner stores a number of weeks taken from
 * DELETE_AFTER_WEEKS, and onCreate maps that number back to a position.
 */
package cz.dorvezo.softphone;

import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ArrayAdapter;
import android.widget.Spinner;

import cz.dorvezo.libsoftphone.Instance;
import cz.dorvezo.libsoftphone2.Instance2;
import cz.dorvezo.preferences.PreferencesUtil;
import cz.dorvezo.settings.Settings;
import cz.dorvezo.util.SaveOnBackKeyActivity;

/**
 * Call-recording options. The delete spinner stores a number of weeks, 0 meaning keep forever.
 */
public class CallRecordingSettingsActivity extends SaveOnBackKeyActivity {

	/** Weeks for each spinner position, in the order of the titles built in onCreate. */
	private static final int[] DELETE_AFTER_WEEKS = { 0, 1, 2, 4, 13, 26 };

	/**
	 * Sized from DELETE_AFTER_WEEKS, but onCreate fills exactly six titles, so adding a weeks
	 * value also needs a new title there.
	 */
	String[] arrayTitles = new String[DELETE_AFTER_WEEKS.length];
	Spinner mSpinner;

	@Override
	protected void save() {
		Instance.Settings.setOptionValue("recordAllCalls", PreferencesUtil.boolean2String(getCheckBoxBoolean(R.id.call_recording_settings_record_all)));
		Instance.Settings.setOptionValue("recordMultichannel", PreferencesUtil.boolean2String(getCheckBoxBoolean(R.id.call_recording_settings_multichannel)));
		Instance.Settings.setOptionValue("recordWarningBeep", PreferencesUtil.boolean2String(getCheckBoxBoolean(R.id.call_recording_settings_warning_beep)));
		// Maps the position to weeks; for example, position 4, titled "3 months", stores "13".
		Instance.Settings.setOptionValue("deleteRecordedAudioAfterWeeks", Integer.toString(DELETE_AFTER_WEEKS[mSpinner.getSelectedItemPosition()]));
		// The values are set first, so the change notice and the saved data both include them.
		Instance.Settings.triggerSettingsChanged();
		Instance2.System.savePersistentData();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Window features must be requested before setContentView, as Android requires.
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		setContentView(R.layout.call_recording_settings);

		// Title i must match DELETE_AFTER_WEEKS[i]; 4, 13 and 26 weeks are labelled as 1, 3 and 6
		// months.
		arrayTitles[0] = getResources().getString(R.string.keep_forever);
		arrayTitles[1] = "1 " + getResources().getString(R.string.week);
		arrayTitles[2] = "2 " + getResources().getString(R.string.weeks24);
		arrayTitles[3] = "1 " + getResources().getString(R.string.month);
		arrayTitles[4] = "3 " + getResources().getString(R.string.months24);
		arrayTitles[5] = "6 " + getResources().getString(R.string.months5);

		mSpinner = (Spinner) findViewById(R.id.call_recording_settings_delete_spinner);
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, arrayTitles);
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		mSpinner.setAdapter(adapter);

		// A missing or unlisted number of weeks selects position 0, keep forever.
		String weeks = Instance.Settings.getOptionValue("deleteRecordedAudioAfterWeeks");
		// Example: a stored "26" matches i = 5 and selects "6 months", while "3" matches nothing
		// and leaves 0.
		int index = 0;
		for (int i = 0; i < DELETE_AFTER_WEEKS.length; i++) {
			if (Integer.toString(DELETE_AFTER_WEEKS[i]).equals(weeks)) {
				index = i;
			}
		}
		mSpinner.setSelection(index);

		// Any value other than "on", "1" or "true" leaves its box unchecked.
		setCheckBox(R.id.call_recording_settings_record_all, PreferencesUtil.string2Boolean(Instance.Settings.getOptionValue("recordAllCalls")));
		setCheckBox(R.id.call_recording_settings_multichannel, PreferencesUtil.string2Boolean(Instance.Settings.getOptionValue("recordMultichannel")));
		setCheckBox(R.id.call_recording_settings_warning_beep, PreferencesUtil.string2Boolean(Instance.Settings.getOptionValue("recordWarningBeep")));

		// Only the row is hidden; the check box is still loaded and saved.
		if (!Settings.showRecordAllCallsCheckbox) {
			findViewById(R.id.record_all_layout).setVisibility(View.GONE);
		}
	}

}
