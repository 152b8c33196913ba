/*
 * Passes each connectivity-change broadcast on to Softphone.manageConnection, but only once
 * SoftphoneApplication.start has run.
 */
package cz.dorvezo.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import cz.dorvezo.libsoftphone.Softphone;
import cz.dorvezo.service.SoftphoneApplication;

public final class ConnectivityReceiver extends BroadcastReceiver {

	public void onReceive(Context context, Intent intent) {
		if (SoftphoneApplication.running()) {
			Softphone.manageConnection(context);
		}
	}

};
