/*
 * Reacts to phone-state broadcasts by turning the state extra into a single ringing-or-off-hook
 * flag, and acts only when that flag changes. On the change into a GSM call it either holds the
 * established SIP calls or starts a simulated microphone for them, as the option says. On the
 * change out it undoes both, using the shared static list of calls it held itself.
 */
package cz.dorvezo.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.telephony.TelephonyManager;

import cz.dorvezo.libsoftphone.CallState;
import cz.dorvezo.libsoftphone.HoldState;
import cz.dorvezo.libsoftphone.Instance;
import cz.dorvezo.libsoftphone.Softphone;
import cz.dorvezo.preferences.Constants;
import cz.dorvezo.settings.Settings;

import java.util.ArrayList;
import java.util.List;

/**
 * Follows the phone's own (GSM) calls. While one rings or is off hook, SIP calls are rejected,
 * and the established ones are held or hear a message, as the gsmCallInterruptionBehavior option
 * says; they get back when the GSM call ends.
 */
public class IncomingGSMCallReceiver extends BroadcastReceiver {
	/**
	 * Static, so every instance of this receiver sees the last state, and isGSMCall can read it.
	 */
	private static boolean sGSMCall = false;
	/**
	 * Only the calls this receiver put on hold, so calls that were already held stay held when the
	 * GSM call ends.
	 */
	private static final List<String> sHeldCalls = new ArrayList<String>();

	public static boolean isGSMCall() {
		return sGSMCall;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		String state = intent.getStringExtra(TelephonyManager.EXTRA_STATE);
		boolean gsmCall = TelephonyManager.EXTRA_STATE_RINGING.equals(state) || TelephonyManager.EXTRA_STATE_OFFHOOK.equals(state);
		// RINGING followed by OFFHOOK both count as a call, so the second broadcast returns here
		// and nothing is held twice.
		if (gsmCall == sGSMCall) {
			return;
		}
		sGSMCall = gsmCall;
		String behavior = Instance.Settings.getOptionValue(Constants.GSM_CALL_INTERUPTION_BEHAVIOR);
		if (gsmCall) {
			if (Constants.HOLD.equals(behavior)) {
				for (String callId : getEstablishedCalls()) {
					if (Softphone.Calls.getHoldStates(callId).local != HoldState.Type.Held) {
						Softphone.Calls.hold(callId, true);
						sHeldCalls.add(callId);
					}
				}
			} else if (Constants.MUSIC.equals(behavior) && !getEstablishedCalls().isEmpty()) {
				Instance.Calls.startSimulatedMicrophone(Settings.simulatedMicrophoneResource);
			}
		} else {
			for (String callId : sHeldCalls) {
				Softphone.Calls.hold(callId, false);
			}
			sHeldCalls.clear();
			// Stopped whenever one is running, even if the behavior option changed during the GSM
			// call.
			if (Instance.Calls.isSimulatedMicrophone()) {
				Instance.Calls.stopSimulatedMicrophone();
			}
		}
	}

	/**
	 * Walks each group and each call in it and keeps only Established calls, so calls still trying
	 * or ringing are left alone.
	 */
	private static List<String> getEstablishedCalls() {
		List<String> calls = new ArrayList<String>();
		int groups = Softphone.Calls.getGroupCount();
		for (int i = 0; i < groups; i++) {
			String group = Softphone.Calls.getGroup(i);
			int size = Softphone.Calls.getGroupSize(group);
			for (int j = 0; j < size; j++) {
				String callId = Softphone.Calls.getCallFromGroup(group, j);
				if (Softphone.Calls.getCallState(callId) == CallState.Type.Established) {
					calls.add(callId);
				}
			}
		}
		return calls;
	}
}
