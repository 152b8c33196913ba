package cz.dorvezo.receiver;

import android.app.Activity;
import android.app.admin.DeviceAdminReceiver;

public class DeviceAdmin extends DeviceAdminReceiver {
	public static void activate(Activity activity) {
	}

	public static void deactivate(Activity activity) {
	}
}
