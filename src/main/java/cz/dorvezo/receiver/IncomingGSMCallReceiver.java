package cz.dorvezo.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.telephony.TelephonyManager;

/**
 * Follows the phone's own (GSM) calls. While one rings or is off hook, SIP calls are rejected.
 */
public class IncomingGSMCallReceiver extends BroadcastReceiver {
	private static boolean sGSMCall = false;

	public static boolean isGSMCall() {
		return sGSMCall;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		String state = intent.getStringExtra(TelephonyManager.EXTRA_STATE);
		sGSMCall = TelephonyManager.EXTRA_STATE_RINGING.equals(state) || TelephonyManager.EXTRA_STATE_OFFHOOK.equals(state);
	}
}
