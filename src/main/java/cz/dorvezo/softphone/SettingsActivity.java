package cz.dorvezo.softphone;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;

import cz.dorvezo.settings.Settings;
import cz.dorvezo.util.SoftphoneActivity;
import cz.dorvezo.util.Util;

/**
 * The settings hub: the SIP account, the preferences and the SIP log. Started with the
 * CreateProvidersActivity extra, it goes straight on to the provider list.
 */
public class SettingsActivity extends SoftphoneActivity {
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.settings);

		findViewById(R.id.settings_sip_accounts).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Util.startWhitelableAccountDialog(SettingsActivity.this, false);
			}
		});
		setStartActivityView(R.id.settings_preferences, PreferencesActivity.class);
		if (Settings.hideSipLog) {
			findViewById(R.id.settings_sip_log_layout).setVisibility(View.GONE);
		} else {
			setStartActivityView(R.id.settings_sip_log, SipLogActivity.class);
		}

		if (getIntent().getBooleanExtra(ProviderListActivity.CREATE_PROVIDERS_ACTIVITY, false)) {
			startActivity(new Intent(this, ProviderListActivity.class));
		}
	}
}
