package cz.dorvezo.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import cz.dorvezo.service.SoftphoneApplication;

/**
 * Starts the app when the phone boots, if "Start on boot" is set (rebootStart in
 * BOOT_RECEIVER_PREFERENCES, written by OtherSettingsActivity).
 */
public class BootReceiver extends BroadcastReceiver {
	@Override
	public void onReceive(Context context, Intent intent) {
		if (context.getSharedPreferences("BOOT_RECEIVER_PREFERENCES", Context.MODE_PRIVATE).getBoolean("rebootStart", false)) {
			SoftphoneApplication.start();
		}
	}
}
