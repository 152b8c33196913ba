package cz.dorvezo.libsoftphone;

import android.content.Context;

public final class RegistrationState {
	/**
	 * None means no account or no network. Registered and NotRegistered can both place calls;
	 * Discovering, Registering and Unregistering are on the way to one of them.
	 */
	public enum Type {None, Discovering, Registering, Registered, NotRegistered, Unregistering, Unauthorized, Error}

	/**
	 * None has no label of its own and gives "".
	 */
	public static CharSequence getLabel(Context context, Type state) {
		int id;
		switch (state) {
		case Discovering:
			id = R.string.registration_state_discovering;
			break;
		case Registering:
			id = R.string.registration_state_registering;
			break;
		case Registered:
			id = R.string.registration_state_registered;
			break;
		case NotRegistered:
			id = R.string.registration_state_not_registered;
			break;
		case Unregistering:
			id = R.string.registration_state_unregistering;
			break;
		case Unauthorized:
			id = R.string.registration_state_unauthorized;
			break;
		case Error:
			id = R.string.registration_state_error;
			break;
		default:
			return "";
		}
		return context.getText(id);
	}
}
