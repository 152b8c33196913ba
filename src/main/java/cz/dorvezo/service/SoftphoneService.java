package cz.dorvezo.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.os.Process;

import cz.dorvezo.jni.JNI;

/**
 * Keeps the process alive while the app runs in the background, with the registration
 * notification while notifications are on. Stopping it is the end of an exit: the notifications
 * go and so does the process, as start() runs only once per process.
 */
public class SoftphoneService extends Service {
	@Override
	public void onCreate() {
		super.onCreate();
		SoftphoneApplication.sInstance.updateNotification();
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		return START_STICKY;
	}

	@Override
	public void onDestroy() {
		JNI.log3("SoftphoneService.onDestroy");
		SoftphoneApplication.sInstance.setNotificationEnabled(false);
		super.onDestroy();
		Process.killProcess(Process.myPid());
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
}
