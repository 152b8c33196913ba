package cz.dorvezo.softphone;

import android.os.Bundle;
import android.view.Window;
import android.widget.ArrayAdapter;
import android.widget.Spinner;

import cz.dorvezo.libsoftphone.Instance;
import cz.dorvezo.libsoftphone2.Instance2;
import cz.dorvezo.util.SaveOnBackKeyActivity;
import cz.dorvezo.util.Util;

/**
 * Audio mode used during calls. The spinner position is the stored "audioMode" value, 0..3, in the
 * order Util.getAudioMode and Softphone.Audio.setMode read it.
 */
public class AdvancedSettingsActivity extends SaveOnBackKeyActivity {

	String[] arrayTitles = new String[4];
	Spinner mSpinner;

	@Override
	protected void save() {
		Instance.Settings.setOptionValue("audioMode", Integer.toString(mSpinner.getSelectedItemPosition()));
		Instance.Settings.triggerSettingsChanged();
		Instance2.System.savePersistentData();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		setContentView(R.layout.advanced);

		arrayTitles[0] = getResources().getString(R.string.mode_autodetect_long);
		arrayTitles[1] = getResources().getString(R.string.mode_in_call_long);
		arrayTitles[2] = getResources().getString(R.string.mode_normal_long);
		arrayTitles[3] = getResources().getString(R.string.mode_in_communication_long);

		mSpinner = (Spinner) findViewById(R.id.advanced_audio_mode);
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, arrayTitles);
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		mSpinner.setAdapter(adapter);

		// A missing or unknown value shows as auto-detect, as the engine treats it.
		mSpinner.setSelection(Util.getAudioMode());
	}

}
