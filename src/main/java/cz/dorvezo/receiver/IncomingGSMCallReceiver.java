package cz.dorvezo.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class IncomingGSMCallReceiver extends BroadcastReceiver {
	public static boolean isGSMCall() {
		return false;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
	}
}
