package cz.dorvezo.libsoftphone;

import android.content.Context;

public final class CallState {
	/**
	 * Outgoing calls go Trying, Ringing, Established and end Terminated, or fail with Busy, Error
	 * or Unauthorized. Incoming calls start IncomingTrying or IncomingRinging.
	 */
	public enum Type {
		Trying,
		Ringing,
		Established,
		Busy,
		Error,
		Unauthorized,
		Terminated,
		IncomingTrying,
		IncomingRinging,
		IncomingIgnored,
		IncomingRejected,
		IncomingMissed,
		IncomingAnsweredElsewhere,
		IncomingForwarded
	}

	/**
	 * A terminal call will not change state again and only waits to be closed. An ignored incoming
	 * call can still be answered, so it is not terminal.
	 */
	public static boolean isTerminal(Type state) {
		switch (state) {
		case Busy:
		case Error:
		case Unauthorized:
		case Terminated:
		case IncomingRejected:
		case IncomingMissed:
		case IncomingAnsweredElsewhere:
		case IncomingForwarded:
			return true;
		default:
			return false;
		}
	}

	public static CharSequence getLabel(Context context, Type state) {
		int id;
		switch (state) {
		case Trying:
			id = R.string.call_state_trying;
			break;
		case Ringing:
			id = R.string.call_state_ringing;
			break;
		case Established:
			id = R.string.call_state_established;
			break;
		case Busy:
			id = R.string.call_state_busy;
			break;
		case Error:
			id = R.string.call_state_error;
			break;
		case Unauthorized:
			id = R.string.call_state_unauthorized;
			break;
		case IncomingTrying:
		case IncomingRinging:
		case IncomingIgnored:
			id = R.string.call_state_incoming;
			break;
		case IncomingMissed:
			id = R.string.call_state_missed;
			break;
		// Rejected, answered elsewhere and forwarded calls are over as far as this phone is
		// concerned.
		default:
			id = R.string.call_state_terminated;
			break;
		}
		return context.getText(id);
	}
}
