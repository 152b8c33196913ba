/*
 * Screen that edits two library settings: what happens to a call when a GSM call interrupts it,
 * picked from a three-item spinner, and the "globe" checkbox. onCreate reads the stored values
 * into the widgets, and save writes them back, signals the change and persists the data. Spinner
 * positions and stored strings map one to one: 0 is none, 1 is hold, 2 is music.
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

public class ControlsActivity extends SaveOnBackKeyActivity {
	
	String[] arrayTitles = new String[3];
	Spinner mSpinner;

	/**
	 * Both options are set before triggerSettingsChanged and savePersistentData run, so the change
	 * is signalled and stored with both new values in place.
	 */
	protected void save() {
		String behavior = "none";
		int pos = mSpinner.getSelectedItemPosition();
		// Any position outside 0..2, such as -1 when nothing is selected, keeps the default
		// "none".
		switch(pos) {
		case 0: behavior = "none"; break;
		case 1: behavior = "hold"; break;
		case 2: behavior = "music"; break;
		}
		Instance.Settings.setOptionValue("gsmCallInterruptionBehavior", behavior);
		Instance.Settings.setOptionValue("globe", PreferencesUtil.boolean2String(getCheckBoxBoolean(R.id.controls_globe)));
		Instance.Settings.triggerSettingsChanged();
		Instance2.System.savePersistentData();
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		setContentView(R.layout.controls);
		
		arrayTitles[0] = getResources().getString(R.string.gsm_do_nothing);
		arrayTitles[1] = getResources().getString(R.string.gsm_on_hold);
		arrayTitles[2] = getResources().getString(R.string.gsm_play_message);
		
		mSpinner = (Spinner) findViewById(R.id.controls_gsm);
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, arrayTitles);
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		mSpinner.setAdapter(adapter);
		
		String libSoftphoneValue = Instance.Settings.getOptionValue("gsmCallInterruptionBehavior");
		// A missing value falls back to "none", and any unknown string also leaves index 0, so the
		// spinner then starts on the first entry.
		if (libSoftphoneValue==null) libSoftphoneValue = "none";
		int index = 0;
		if (libSoftphoneValue.equals("none")) index  =0;
		if (libSoftphoneValue.equals("hold")) index =1;
		if (libSoftphoneValue.equals("music")) index =2;
		
		mSpinner.setSelection(index);
		
		// Hiding the row does not skip the checkbox: it is still set below and still written by
		// save.
		if (!Settings.configurableCountryFlag) findViewById(R.id.controls_globe_layout).setVisibility(View.GONE);
		
		setCheckBox(R.id.controls_globe, PreferencesUtil.string2Boolean(Instance.Settings.getOptionValue("globe")));
	}

}
