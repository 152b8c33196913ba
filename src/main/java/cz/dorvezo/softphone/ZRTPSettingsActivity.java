/*
 * Loads two ZRTP preferences from the engine settings into check boxes when the screen opens, and
 * writes them back through save(), which SaveOnBackKeyActivity calls on Back. The clear-cache
 * button opens a managed dialog by id. onCreateDialog builds that dialog, and its OK button calls
 * the engine directly, so clearing does not wait for save().
 */
package cz.dorvezo.softphone;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.view.Window;

import cz.dorvezo.libsoftphone.Instance;
import cz.dorvezo.libsoftphone2.Instance2;
import cz.dorvezo.libsoftphoneEx.InstanceEx;
import cz.dorvezo.preferences.PreferencesUtil;
import cz.dorvezo.util.SaveOnBackKeyActivity;

/**
 * ZRTP options. The two check boxes are written in save(); the cache is cleared at once, after a
 * confirmation.
 */
public class ZRTPSettingsActivity extends SaveOnBackKeyActivity {

	/**
	 * The id shared by showDialog and onCreateDialog; any other id is passed to the platform.
	 */
	private static final int CLEAR_CACHE_DIALOG = 1;

	@Override
	protected void save() {
		// The engine keeps option values as strings, so each check state goes through
		// boolean2String; onCreate reads them back with string2Boolean.
		Instance.Settings.setOptionValue("preferBase256Sas", PreferencesUtil.boolean2String(getCheckBoxBoolean(R.id.zrtp_prefer_two_words)));
		Instance.Settings.setOptionValue("keyAgreementPreferDH2k", PreferencesUtil.boolean2String(getCheckBoxBoolean(R.id.zrtp_prefer_dh2k)));
		// The change notice comes after both values are set, and only then is the data written to
		// persistent storage.
		Instance.Settings.triggerSettingsChanged();
		Instance2.System.savePersistentData();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The platform accepts requestWindowFeature only before setContentView; this works after
		// super.onCreate because SoftphoneActivity sets no content.
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		setContentView(R.layout.zrtp_settings);

		setCheckBox(R.id.zrtp_prefer_two_words, PreferencesUtil.string2Boolean(Instance.Settings.getOptionValue("preferBase256Sas")));
		setCheckBox(R.id.zrtp_prefer_dh2k, PreferencesUtil.string2Boolean(Instance.Settings.getOptionValue("keyAgreementPreferDH2k")));

		findViewById(R.id.zrtp_clear_cache).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				showDialog(CLEAR_CACHE_DIALOG);
			}
		});
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		// Ids other than CLEAR_CACHE_DIALOG get the platform's default.
		if (id != CLEAR_CACHE_DIALOG) {
			return super.onCreateDialog(id);
		}
		return new AlertDialog.Builder(this)
				.setTitle(getResources().getString(R.string.clear_zrtp_cache))
				.setMessage(getResources().getString(R.string.are_you_sure))
				.setPositiveButton(getResources().getString(R.string.ok), new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						// Cancel has no listener, so it only dismisses the dialog and leaves the
						// cache as it is.
						InstanceEx.Calls.clearZrtpCache();
					}
				})
				.setNegativeButton(getResources().getString(R.string.cancel), null)
				.create();
	}

}
