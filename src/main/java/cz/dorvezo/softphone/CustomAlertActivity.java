package cz.dorvezo.softphone;

import android.app.Activity;

public class CustomAlertActivity extends Activity {
	private static boolean sExists = false;

	public static boolean instanceExists() {
		return sExists;
	}
}
