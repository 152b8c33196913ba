/*
 * Stand-in for the Android host's process handling: under Robolectric every test runs in one JVM,
 * so the app's static state would outlive what a real process would. newProcess() gives the app
 * the fresh statics a new process has; the engine's saved files stay, as on a device.
 */
package cz.dorvezo.stubs;

import org.robolectric.util.ReflectionHelpers;

public class Host {
	/** Class, field and the value a new process starts with. */
	private static final Object[][] PROCESS_STATE = {
		{"cz.dorvezo.service.SoftphoneApplication", "sRunning", false},
		{"cz.dorvezo.softphone.MainTabActivity", "showNewAccountDialog", true},
		{"cz.dorvezo.softphone.MainTabActivity", "showNewAccountDialogInOnResume", false},
		{"cz.dorvezo.softphone.MainTabActivity", "exitApp", false},
		{"cz.dorvezo.softphone.MainTabActivity", "first", true},
		{"cz.dorvezo.softphone.MainTabActivity", "instance", null},
		{"cz.dorvezo.receiver.IncomingGSMCallReceiver", "sGSMCall", false},
		{"cz.dorvezo.config.Data", "sWhitelableAccountTree", null},
		{"cz.dorvezo.config.Data", "preconfiguredProvidersTree", null},
	};

	public static void newProcess() {
		for (Object[] field : PROCESS_STATE) {
			try {
				ReflectionHelpers.setStaticField(Class.forName((String) field[0]), (String) field[1], field[2]);
			} catch (ClassNotFoundException e) {
				throw new IllegalStateException(e);
			}
		}
	}
}
