/*
 * Holds the process-wide softphone state. onCreate gets the system services, builds the wake lock
 * and sets up early logging, and it must run before anything else because static start() and the
 * receivers go through sInstance. start() runs its setup once: it loads the whitelabel settings by
 * reflection, starts the library, the logging, the service and the ringtones, and then registers
 * the connectivity and GSM-call receivers. As the library's listener, it opens CallActivity for
 * each incoming call. Registration and call-state changes drive two ongoing notifications, and the
 * "rebootNotify" preference decides which of the two is shown.
 */
package cz.dorvezo.service;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.os.PowerManager;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.widget.RemoteViews;

import cz.dorvezo.ali.AndroidUtil;
import cz.dorvezo.jni.JNI;
import cz.dorvezo.libsoftphone.Instance;
import cz.dorvezo.libsoftphone.RegistrationState;
import cz.dorvezo.libsoftphone.Softphone;
import cz.dorvezo.libsoftphone2.Tree;
import cz.dorvezo.libsoftphoneEx.InstanceEx;
import cz.dorvezo.preferences.PreferencesUtil;
import cz.dorvezo.receiver.ConnectivityReceiver;
import cz.dorvezo.receiver.IncomingGSMCallReceiver;
import cz.dorvezo.settings.Settings;
import cz.dorvezo.softphone.CallActivity;
import cz.dorvezo.softphone.DialerActivity;
import cz.dorvezo.softphone.MainTabActivity;
import cz.dorvezo.softphone.R;
import cz.dorvezo.util.Translator;

import java.lang.reflect.Method;

public final class SoftphoneApplication extends Application
	implements Softphone.IncomingCallListener
	         , Softphone.RegistrationListener {
	/**
	 * Differs from ids 0 and 1 below, so posting it never replaces the registration or call
	 * notification.
	 */
	public static final int MISSED_CALL_NOTIFICATION_ID = 159753;
	/**
	 * Registration status and call-in-progress use separate ids, so each can be posted or
	 * cancelled without touching the other.
	 */
	private static final int NOTIFICATION_ID = 0;
	private static final int NOTIFICATION_CALL_ID = 1;

	/**
	 * Set at the end of onCreate. start() and the notification code dereference it, so they must
	 * not run before the Application has been created.
	 */
	public static SoftphoneApplication sInstance;
	private PowerManager.WakeLock mWakeLock;
	public NotificationManager mNotificationManager;
	public ConnectivityManager mConnectivityManager;
	/**
	 * start() sets this once, and later calls to start() then do nothing; ConnectivityReceiver
	 * also checks it before acting.
	 */
	private static boolean sRunning;
	private static BroadcastReceiver mConnectivityReceiver;
	private static BroadcastReceiver mIncomingGSMCallReceiver;

	@Override
	public void onCreate() {
		super.onCreate();
		Log.i("Softphone", "SoftphoneApplication.onCreate()");

		Translator.init(this);
		
		this.mNotificationManager = (NotificationManager)getSystemService(NOTIFICATION_SERVICE);
		this.mConnectivityManager = (ConnectivityManager)getSystemService(Context.CONNECTIVITY_SERVICE);
		PowerManager pm  = (PowerManager)getSystemService(Context.POWER_SERVICE);
		// ACQUIRE_CAUSES_WAKEUP turns the screen on when the lock is acquired, and
		// ON_AFTER_RELEASE keeps it on briefly after release; onIncomingCall uses this to wake the
		// device.
		this.mWakeLock = pm.newWakeLock(PowerManager.ON_AFTER_RELEASE | PowerManager.SCREEN_DIM_WAKE_LOCK | PowerManager.ACQUIRE_CAUSES_WAKEUP, getPackageName());

		// Reads the logging flag from local preferences, so logging before the library starts
		// follows the user's choice; start() later replaces it with the library's "logSdcard"
		// option.
		Settings.loggingEnabled = getSharedPreferences("LOGGING_PREFERENCES", MODE_PRIVATE).getBoolean("logSdcard", false);
		JNI.log3("Program started\n Device:" + android.os.Build.BRAND + " " + android.os.Build.DEVICE + " " + android.os.Build.DISPLAY + " " + android.os.Build.MODEL + " " + android.os.Build.VERSION.RELEASE + " " + android.os.Build.VERSION.SDK);
		// If the lookup fails, AndroidUtil.sProgramVersionName is left as it was.
		try {
			PackageManager manager = getPackageManager();
			PackageInfo info = manager.getPackageInfo(getPackageName(), 0);
			JNI.log3("Program version:" + info.versionName);
			AndroidUtil.sProgramVersionName = info.versionName;
		}
		catch (PackageManager.NameNotFoundException e) {
			//should not happen with own package
		}

		// Assigned after the managers and the wake lock are set, so static code that reaches them
		// through sInstance finds them ready.
		sInstance = this;
	}

	// from Softphone.IncomingCallListener
	@Override
	public void onIncomingCall(String account, String id) {
		// The 5000 ms timeout releases the lock on its own, so no matching release call is needed.
		this.mWakeLock.acquire(5000);
		Intent intent = new Intent(this, CallActivity.class);
		intent.putExtra(CallActivity.INTENT_EXTRA_ACCOUNT_ID, account);
		intent.putExtra(CallActivity.INTENT_EXTRA_CALL_ID, id);
		// Required because the activity is started from the Application context, which has no task
		// of its own.
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		startActivity(intent);
	}
	
	public static void start() {
		if (!sRunning) {
			sRunning = true;
			DialerActivity.saveCurrentNumber("");

			// init library interface
			JNI.log3("Initializing whiletabels");
			// Reflection keeps this class free of a compile-time link to the whitelabel class. If
			// loading or invoking fails, the exception is logged and the default Settings values
			// stay. invoke(null) works because initSettings is static. This runs before
			// initRingtones, which uses Settings.accountManagement, a field initSettings may
			// replace.
			try {
				Class<?> whitelabelSettings = Class.forName("cz.dorvezo.settings.WhitelableSpecificSettings");
				Method method = whitelabelSettings.getMethod("initSettings");
				method.invoke(null);
			}
			catch (Exception e) {
				JNI.log3(e.toString());
			}
			JNI.log3("Initializing library");
			Softphone.init(sInstance);
			Softphone.setObserver(new Softphone(sInstance));

			JNI.log3("Starting logging");
			// Needs Softphone.init to have run first, because the value comes from the library's
			// option store; it overrides the flag set in onCreate.
			Settings.loggingEnabled = PreferencesUtil.string2Boolean(Instance.Settings.getOptionValue("logSdcard"));
			JNI.setLoggingEnabled();
			JNI.trafficLog("Program started\nAndroid version: "+Settings.osVersionCode+"\nSoftphone version: "+(Settings.getAppVersion(sInstance)+"\nApplication: "+JNI.getApplicationId()+"\n"));
	
			// Handles the network state as it is now; the connectivity receiver registered below
			// only reacts to broadcasts from then on.
			Softphone.manageConnection(sInstance);
			Softphone.setIncomingCallListener(sInstance);
	
			//start service
			JNI.log3("Starting service");
			sInstance.startService(new Intent(sInstance, SoftphoneService.class));
			
			JNI.log3("Initializing ringtones");
			Settings.accountManagement.initRingtones();

			// Registered last, so by the time ConnectivityReceiver runs, running() is already true
			// and the library is ready for manageConnection.
			mConnectivityReceiver = new ConnectivityReceiver();
			mIncomingGSMCallReceiver = new IncomingGSMCallReceiver();
			sInstance.registerReceiver(mConnectivityReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
			sInstance.registerReceiver(mIncomingGSMCallReceiver, new IntentFilter(TelephonyManager.ACTION_PHONE_STATE_CHANGED));
		}
	}

	public static boolean running() {
		return sRunning;
	}
	
	/**
	 * Variant with no arguments: it looks up the default account and its state, then uses the same
	 * notification logic as the listener callback.
	 */
	public void onRegistrationStateChanged() {
		String accountId = InstanceEx.Registration.getDefaultAccountId();
		Tree account = InstanceEx.Registration.findAccountById(accountId);
		RegistrationState.Type state = Softphone.getRegistrationState(accountId);
		onRegistrationStateChanged(accountId, account, state);
	}

	/**
	 * Shows the call notification only while the registration notification is disabled. When it
	 * is enabled, this method only removes a call notification left from before.
	 */
	public void onCallStateChanged()
	{
		if (!this.areNotificationsEnabled())
		{
			if (Softphone.existEstablishedCall()) {		
				// FLAG_NO_CLEAR stops the user from swiping the notification away, and when = 0
				// shows no timestamp.
				Notification notification = new Notification();
				notification.flags |= (Notification.FLAG_NO_CLEAR);
				notification.when = 0;
				notification.icon = R.drawable.phonegreen2;
					
				RemoteViews contentView = new RemoteViews(this.getPackageName(), R.layout.remote_view_notification); 
				contentView.setImageViewResource(R.id.image, R.drawable.icon);
				contentView.setTextViewText(R.id.name, this.getText(R.string.app_name));
				contentView.setTextViewText(R.id.state, this.getText(R.string.call_in_progress));
				notification.contentView = contentView;
	
				Intent notificationIntent = new Intent(this, MainTabActivity.class);
				PendingIntent contentIntent = PendingIntent.getActivity(this, 0, notificationIntent, 0);
				notification.contentIntent = contentIntent;
				sInstance.mNotificationManager.notify(NOTIFICATION_CALL_ID, notification);
			} else {
				sInstance.mNotificationManager.cancel(NOTIFICATION_CALL_ID);
			}
		} else {
			sInstance.mNotificationManager.cancel(NOTIFICATION_CALL_ID);
		}
	}
	
	// from Softphone.RegistrationListener
	@Override
	public void onRegistrationStateChanged(String accountId, Tree account, RegistrationState.Type state) {
		// With notifications disabled this does nothing and leaves any existing notification in
		// place; setNotificationEnabled(false) is what cancels it.
		if (this.areNotificationsEnabled()) {
			Notification notification = new Notification();
			// A missing account is shown as None. None matches no case below, so it falls to
			// default and the red icon, e.g. after the default account is deleted.
			if (account == null) {
				state = RegistrationState.Type.None;
			}
			notification.flags |= (Notification.FLAG_NO_CLEAR);
			notification.when = 0;
			// When incoming calls are disabled on the account, Registered and NotRegistered share
			// phonegreen. Otherwise Registered gets phonegreen2 and NotRegistered gets phonegreen,
			// so the two can be told apart.
			if (account != null && account.getChild("incomingDisabled").getValue().equals("1")) {
				switch (state) {
					case Discovering:
					case Registering:
					case Unregistering:
						notification.icon = R.drawable.phoneyellow;
						break;
					case Registered:
					case NotRegistered:
						notification.icon = R.drawable.phonegreen;
						break;
					default:
						notification.icon = R.drawable.phonered;
						break;
				}
			} else {
				switch (state) {
					case Discovering:
					case Registering:
					case Unregistering:
						notification.icon = R.drawable.phoneyellow2;
						break;
					case Registered:
						notification.icon = R.drawable.phonegreen2;
						break;
					case NotRegistered:
						notification.icon = R.drawable.phonegreen;
						break;
					default:
						notification.icon = R.drawable.phonered;
						break;
				}
			}
	
			RemoteViews contentView = new RemoteViews(this.getPackageName(), R.layout.remote_view_notification); 
			contentView.setImageViewResource(R.id.image, R.drawable.icon);
			contentView.setTextViewText(R.id.name, this.getText(R.string.app_name));
			contentView.setTextViewText(R.id.state, Softphone.getRegistrationStateLabel(this, state));
			notification.contentView = contentView;
	
			Intent notificationIntent = new Intent(this, MainTabActivity.class);
			PendingIntent contentIntent = PendingIntent.getActivity(this, 0, notificationIntent, 0);
			notification.contentIntent = contentIntent;
			// Posting under the same id replaces the previous registration notification instead of
			// adding another.
			sInstance.mNotificationManager.notify(NOTIFICATION_ID, notification);
		}
	}

	/**
	 * Defaults to true, so registration notifications are shown until the user turns them off.
	 */
	public boolean areNotificationsEnabled() {
		SharedPreferences preferences = getSharedPreferences("BOOT_RECEIVER_PREFERENCES", MODE_PRIVATE);
		return preferences.getBoolean("rebootNotify", true);
	}

	public void updateNotification() {
		setNotificationEnabled(this.areNotificationsEnabled());
	}
	
	/**
	 * Turning on posts the current state at once and registers as the listener for later changes.
	 * Turning off unregisters first, so no late callback can post the notification again after the
	 * cancel.
	 */
	public void setNotificationEnabled(boolean on) {
		if (on) {
			String accountId = InstanceEx.Registration.getDefaultAccountId();
			Tree account = InstanceEx.Registration.findAccountById(accountId);
			RegistrationState.Type state = Softphone.getRegistrationState(accountId);
			onRegistrationStateChanged(accountId, account, state);
			Softphone.setNotificationListener(this);
		} else {
			Softphone.setNotificationListener(null);
			sInstance.mNotificationManager.cancel(NOTIFICATION_ID);
		}
		// Always runs, because the call notification is shown only while registration
		// notifications are off, so each toggle swaps which of the two is visible.
		onCallStateChanged();
	}
}
