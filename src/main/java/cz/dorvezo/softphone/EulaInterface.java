package cz.dorvezo.softphone;

/**
 * Set as Settings.eula by a build that asks for a licence agreement: the SharedPreferences name
 * and key that store the acceptance, and the Activity that shows the agreement.
 */
public interface EulaInterface {
	String getEula();
	String getAccept();
	Class<?> getActivity();
}
