/*
 * Shows a two-entry Wi-Fi choice, loaded from the wi_fi_states array, and stores it as option "wo"
 * with the value "on" or "off". onCreate selects entry 1 only when the stored value is "on".
 * save() writes the option, persists it and then calls Softphone.manageConnection so that the
 * choice takes effect.
 */
package cz.dorvezo.softphone;

import android.os.Bundle;
import android.view.Window;
import android.widget.ArrayAdapter;
import android.widget.Spinner;

import cz.dorvezo.libsoftphone.Instance;
import cz.dorvezo.libsoftphone.Softphone;
import cz.dorvezo.libsoftphone2.Instance2;
import cz.dorvezo.util.SaveOnBackKeyActivity;

public class WiFiSettingsActivity extends SaveOnBackKeyActivity
{

	@Override
	protected void save()
	{
		Spinner wifiTypeSpinner = (Spinner) findViewById(R.id.wi_fi_type);
		// Only position 1 means "on"; any other position stores "off".
		boolean wifiOnly = wifiTypeSpinner.getSelectedItemPosition() == 1;
		
		Instance.Settings.setOptionValue("wo", (wifiOnly) ? "on" : "off");
		
		Instance2.System.savePersistentData();
		// Runs after persisting, so the connection logic sees the new value.
		Softphone.manageConnection(this);
	}

	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.wifi);

		Spinner wifiTypeSpinner = (Spinner) findViewById(R.id.wi_fi_type);

		ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(this, R.array.wi_fi_states,
			android.R.layout.simple_spinner_item);
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		wifiTypeSpinner.setAdapter(adapter);

		String wifiType = Instance.Settings.getOptionValue("wo");
		// A null value or any value other than "on" selects entry 0.
		wifiTypeSpinner.setSelection((wifiType == null || !wifiType.equals("on")) ? 0 : 1);
	}

	@Override
	protected void onDestroy()
	{
		// Saving here as well stores the choice however the activity is left.
		save();
		super.onDestroy();
	}

}
