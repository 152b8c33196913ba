package cz.dorvezo.receiver;

import android.app.Activity;
import android.app.admin.DeviceAdminReceiver;
import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;

import cz.dorvezo.softphone.R;

/**
 * The device administrator that lets the call screen lock the device (force-lock policy).
 */
public class DeviceAdmin extends DeviceAdminReceiver {
	/**
	 * Asks the user to make the app a device administrator, unless it already is.
	 */
	public static void activate(Activity activity) {
		ComponentName admin = new ComponentName(activity, DeviceAdmin.class);
		DevicePolicyManager manager = (DevicePolicyManager) activity.getSystemService(Context.DEVICE_POLICY_SERVICE);
		if (!manager.isAdminActive(admin)) {
			Intent intent = new Intent(DevicePolicyManager.ACTION_ADD_DEVICE_ADMIN);
			intent.putExtra(DevicePolicyManager.EXTRA_DEVICE_ADMIN, admin);
			intent.putExtra(DevicePolicyManager.EXTRA_ADD_EXPLANATION, activity.getString(R.string.lock_admin_explanation));
			activity.startActivity(intent);
		}
	}

	public static void deactivate(Context context) {
		ComponentName admin = new ComponentName(context, DeviceAdmin.class);
		DevicePolicyManager manager = (DevicePolicyManager) context.getSystemService(Context.DEVICE_POLICY_SERVICE);
		if (manager.isAdminActive(admin)) {
			manager.removeActiveAdmin(admin);
		}
	}
}
