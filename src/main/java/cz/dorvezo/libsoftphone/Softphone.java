/*
 * Receives the native softphone engine's callbacks for registration, calls, balance, voicemail,
 * holds and transfers, and passes each one on to a single static listener slot that the UI fills
 * through the setters. The ids of registered accounts and live calls are kept in two maps, and the
 * wake and Wi-Fi locks are held only while either map is non-empty. manageConnection reads the
 * active network and sets two static flags that stop or refresh all registrations. Those flags
 * then override the registration state, its label and Calls.disabled. Call state changes also mute
 * music during established calls, post missed-call notifications, write the system call log and
 * close finished calls.
 */
package cz.dorvezo.libsoftphone;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.PowerManager;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import cz.dorvezo.forms.data.Account;
import cz.dorvezo.jni.JNI;
import cz.dorvezo.libsoftphone.data.RingtoneRecord;
import cz.dorvezo.libsoftphone2.CallHistory;
import cz.dorvezo.libsoftphone2.Tree;
import cz.dorvezo.libsoftphoneEx.InstanceEx;
import cz.dorvezo.libsoftphoneEx.ObserverEx;
import cz.dorvezo.libsoftphoneEx.SMS;
import cz.dorvezo.preferences.PreferencesUtil;
import cz.dorvezo.receiver.IncomingGSMCallReceiver;
import cz.dorvezo.service.SoftphoneApplication;
import cz.dorvezo.shop.Licensing;
import cz.dorvezo.softphone.HistoryDetailActivity;
import cz.dorvezo.sound.VoiceUnit;
import cz.dorvezo.util.Util;

import java.util.HashMap;

public final class Softphone extends InstanceEx implements ObserverEx {
	private static AudioManager sAudioManager;
	/**
	 * Static and shared by every instance; the checks in onCallStateChanged keep it at 0 or 1, and
	 * 1 means this code muted the music stream. Only a mute made here is undone there.
	 */
	private static int sMuteCounter = 0;
	/**
	 * Ids of accounts whose flag-aware state is Registered. The values are always true, so only
	 * the presence of a key matters.
	 */
	private final HashMap<String, Boolean> mAccounts = new HashMap<String, Boolean>();
	/**
	 * Ids of calls whose last reported state was not terminal.
	 */
	private final HashMap<String, Boolean> mCalls = new HashMap<String, Boolean>();

	public Softphone(final Context context) {
		final String tag = context.getPackageName();
		final PowerManager powerManager =
			(PowerManager)context.getSystemService(Context.POWER_SERVICE);
		// The partial wake lock keeps the CPU running with the screen off. It is only created
		// here; managePower acquires and releases it.
		mWakeLock = powerManager.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, tag);
		final WifiManager wifiManager =
			(WifiManager)context.getSystemService(Context.WIFI_SERVICE);
		mWifiLock = wifiManager.createWifiLock(tag);
	}

	// Holds the wake and Wi-Fi locks while any account is registered or any call is active.
	private void managePower() {
		// The isHeld checks keep each lock acquired at most once, so one release always frees it,
		// and releasing a lock that is not held is avoided.
		if (mAccounts.isEmpty() && mCalls.isEmpty()) {
			if (mWifiLock.isHeld()) {
				mWifiLock.release();
			}
			if (mWakeLock.isHeld()) {
				mWakeLock.release();
			}
		} else {
			if (!mWakeLock.isHeld()) {
				mWakeLock.acquire();
			}
			if (!mWifiLock.isHeld()) {
				mWifiLock.acquire();
			}
		}
	}

	/**
	 * True while there is no active network or the active network is not connected.
	 */
	private static boolean sNoNetwork;
	/**
	 * True while a non-Wi-Fi network is active and the "wo" preference is set; it is cleared
	 * whenever Wi-Fi is active.
	 */
	private static boolean sNoWiFi;

	/**
	 * Maps the active network to a NetworkType, passes it to Registration, and then either
	 * unregisters every account or updates all of them. The default account's listeners are told
	 * afterwards, because the flags can change its effective state even when the engine reports
	 * nothing.
	 */
	public static void manageConnection(final Context context) {
		final ConnectivityManager connectivityManager =
			(ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);
		final NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
		JNI.log2("cz.dorvezo.libsoftphone.Softphone.manageConnection");
		if (networkInfo == null || networkInfo.getState() != NetworkInfo.State.CONNECTED) {
			JNI.log2("NetworkType.Type.NoneAvailable");
			Registration.networkParametersChanged(NetworkType.Type.NoneAvailable);
			sNoNetwork = true;
			Registration.unregisterAll();
		} else {
			sNoNetwork = false;
			// Any type other than Wi-Fi is treated as mobile and reported as ThreeG.
			switch (networkInfo.getType()) {
			case ConnectivityManager.TYPE_WIFI:
				sNoWiFi = false;
				JNI.log2("NetworkType.Type.Wifi");
				Registration.networkParametersChanged(NetworkType.Type.Wifi);
				Registration.updateAll(true);
				break;
			case ConnectivityManager.TYPE_MOBILE:
			default:
				JNI.log2("NetworkType.Type.ThreeG");
				Registration.networkParametersChanged(NetworkType.Type.ThreeG);
				// Example: on mobile data with "wo" set, sNoWiFi becomes true and every account is
				// unregistered. getRegistrationState then returns None and the label reads
				// no_wifi.
				if (PreferencesUtil.getBooleanPreference("wo")) {
					sNoWiFi = true;
					Registration.unregisterAll();
				} else {
					sNoWiFi = false;
					Registration.updateAll(true);
				}
				break;
			}
		}
		// This runs after both flags are updated, so the state passed to the listeners already
		// reflects them.
		final String accountId = Registration.getDefaultAccountId();
		final Tree account = Registration.findAccountById(accountId);
		final RegistrationState.Type registrationState = getRegistrationState(accountId);
		if (sNotificationListener != null) {
			sNotificationListener.onRegistrationStateChanged(accountId, account, registrationState);
		}
		if (sRegistrationListener != null) {
			sRegistrationListener.onRegistrationStateChanged(accountId, account, registrationState);
		}
	}

	public static CharSequence getRegistrationStateLabel(final Context context, final RegistrationState.Type state) {
		// Order of precedence: no network, then no Wi-Fi, then None (shown as no accounts), and
		// otherwise the label of the engine state.
		return sNoNetwork ? context.getText(cz.dorvezo.softphone.R.string.no_net) :
			(sNoWiFi ? context.getText(cz.dorvezo.softphone.R.string.no_wifi) :
				(state == RegistrationState.Type.None ? context.getText(cz.dorvezo.softphone.R.string.no_accounts) :
					(RegistrationState.getLabel(context, state))));
	}

	public static boolean isNetwork() {
		return !sNoNetwork && !sNoWiFi;
	}

	/**
	 * While either flag is set, this returns None whatever the engine reports for the account.
	 */
	public static RegistrationState.Type getRegistrationState(final String accountId) {
		return sNoNetwork || sNoWiFi ? RegistrationState.Type.None : Registration.getRegistrationState(accountId);
	}

	@Override
	public void onRegistrationStateChanged(final String accountId) {
		final Tree account = Registration.findAccountById(accountId);
		final RegistrationState.Type state = getRegistrationState(accountId);
		if (state == RegistrationState.Type.Registered) {
			mAccounts.put(accountId, true);
		} else {
			mAccounts.remove(accountId);
		}
		managePower();

		// For whitelabel licensing, a registration is posted for this username when Licensing
		// allows it and is then saved. The domain is the host, or the proxy when the host is
		// empty.
		if (cz.dorvezo.settings.Settings.whitelabel && cz.dorvezo.settings.Settings.whitelabelLicensing
				&& state == RegistrationState.Type.Registered) {
			String username = account.getChild("username").getValue();

			if (Licensing.shouldWhitelablePostRegistration(username)) {
				String domain = account.getChild("host").getValue();
				if (TextUtils.isEmpty(domain)) {
					domain = account.getChild("proxy").getValue();
				}

				JNI.postRegistration(username, domain);

				Licensing.saveWhitelableUserRegistration(username);
			}
		}

		// Only the default account reaches the listeners; other accounts only affect the locks.
		if (accountId.equals(Registration.getDefaultAccountId())) {
			if (sNotificationListener != null) {
				sNotificationListener.onRegistrationStateChanged(accountId, account, state);
			}
			if (sRegistrationListener != null) {
				sRegistrationListener.onRegistrationStateChanged(accountId, account, state);
			}
		}
	}

	/**
	 * Both the notification slot and the registration slot receive the same calls with the same
	 * arguments.
	 */
	public interface RegistrationListener {
		void onRegistrationStateChanged(String accountId, Tree account, RegistrationState.Type state);
	}

	private static RegistrationListener sNotificationListener;

	/**
	 * Each setter replaces the single listener in its slot, and passing null turns that callback
	 * off.
	 */
	public static void setNotificationListener(final RegistrationListener listener) {
		sNotificationListener = listener;
	}

	private static RegistrationListener sRegistrationListener;

	public static void setRegistrationListener(final RegistrationListener listener) {
		sRegistrationListener = listener;
	}

	public interface BalanceListener {
		void onBalance(String accountId);
	}

	private static BalanceListener sBalanceListener;

	public static void setBalanceListener(final BalanceListener listener) {
		sBalanceListener = listener;
	}

	@Override
	public void onBalance(final String accountId) {
		// Balance and voicemail events for accounts other than the default one are dropped.
		if (sBalanceListener != null && accountId.equals(Registration.getDefaultAccountId())) {
			sBalanceListener.onBalance(accountId);
		}
	}

	public interface VoicemailListener {
		void onVoicemail(String accountId);
	}

	private static VoicemailListener sVoicemailListener;

	public static void setVoicemailListener(VoicemailListener listener) {
		sVoicemailListener = listener;
	}

	@Override
	public void onVoiceMail(final String accountId) {
		if (sVoicemailListener != null && accountId.equals(Registration.getDefaultAccountId())) {
			sVoicemailListener.onVoicemail(accountId);
		}
	}

	public interface IncomingCallListener {
		void onIncomingCall(String accountId, String callId);
	}

	private static IncomingCallListener sIncomingCallListener;

	public static void setIncomingCallListener(IncomingCallListener listener) {
		sIncomingCallListener = listener;
	}

	@Override
	public void onIncomingCall(final String accountId) {
		// The call id is read first so the call can be rejected or closed below.
		final String callId = Calls.readIncomingCall(accountId);
		if (IncomingGSMCallReceiver.isGSMCall()) {
			Calls.rejectIncomingCall(callId);
		}
		// A call rejected for a GSM call is never offered. Without multiple-call support, the call
		// is offered only when exactly one non-terminal call exists; otherwise it is rejected and
		// closed here.
		if (sIncomingCallListener != null && !IncomingGSMCallReceiver.isGSMCall() && (cz.dorvezo.settings.Settings.Features.Calls.multiple
				|| Calls.getNonTerminalCallCount() == 1)) {
			sIncomingCallListener.onIncomingCall(accountId, callId);
		} else {
			// This branch also runs when no incoming-call listener is set, so without a listener
			// every incoming call is rejected and closed.
			Calls.rejectIncomingCall(callId);
			Calls.close(callId);
		}
	}

	/**
	 * Messages and message state changes are ignored.
	 */
	@Override
	public void onIncomingMessage(SMS.Message message) {
	}

	@Override
	public void onMessageStateChanged(SMS.Message message) {
	}

	public interface CallRepositoryListener {
		void onCallRepositoryChanged(int nonTerminalCallCount);
	}

	private static CallRepositoryListener sCallRepositoryListener;

	public static void setCallRepositoryListener(final CallRepositoryListener listener) {
		sCallRepositoryListener = listener;
	}

	@Override
	public void onCallRepositoryChanged() {
		final int nonTerminalCallCount = Calls.getNonTerminalCallCount();
		// When no calls remain, mute is cleared. The audio mode returns to normal only if the
		// telephony call state is idle, which leaves the audio mode alone during a cellular call.
		if (nonTerminalCallCount == 0) {
			Audio.setMute(false);
			final TelephonyManager telephonyManager = (TelephonyManager)SoftphoneApplication.sInstance.getSystemService(Context.TELEPHONY_SERVICE);
			final int callState = telephonyManager.getCallState();
			if (callState == TelephonyManager.CALL_STATE_IDLE)
				Audio.setMode(AudioManager.MODE_NORMAL);
		}
		if (sCallRepositoryListener != null) {
			sCallRepositoryListener.onCallRepositoryChanged(nonTerminalCallCount);
		}
	}

	public interface CallStateListener {
		void onCallStateChanged(String callId, CallState.Type state);
	}

	private static CallStateListener sCallStateListener;

	public static void setCallStateListener(final CallStateListener listener) {
		sCallStateListener = listener;
	}

	/**
	 * Walks every call in every group and stops at the first Established one. It returns false
	 * when there are no groups.
	 */
	public static boolean existEstablishedCall() {
		int gc = Calls.getGroupCount();
		String call = null;
		String group = null;
		for (int i = 0; i < gc; i++) {
			group = Calls.getGroup(i);
			int cc = Calls.getGroupSize(group);
			for (int x = 0; x < cc; x++) {
				call = Calls.getCallFromGroup(group, x);
				if (Calls.getCallState(call) == CallState.Type.Established) {
					return true;
				}
			}
		}

		return false;
	}

	@Override
	public void onCallStateChanged(String callId) {
		final CallState.Type callState = Calls.getCallState(callId);
		// The application is told before any muting, lock or listener work.
		SoftphoneApplication.sInstance.onCallStateChanged();

		if (sAudioManager == null) {
			sAudioManager = (AudioManager) SoftphoneApplication.sInstance.getSystemService(Context.AUDIO_SERVICE);
		}

		// Music stream stays muted while an established call exists.
		boolean established = existEstablishedCall();
		// Example: the first callback that finds an established call mutes music and sets the
		// counter to 1. Later callbacks skip this, and the first callback that finds none unmutes
		// music and sets it back to 0.
		if (established && sMuteCounter == 0) {
			sAudioManager.setStreamMute(AudioManager.STREAM_MUSIC, true);
			sMuteCounter++;
		}
		if (!established && sMuteCounter > 0) {
			sAudioManager.setStreamMute(AudioManager.STREAM_MUSIC, false);
			sMuteCounter--;
		}

		// A terminal call leaves mCalls, so the locks can be freed once no accounts are registered
		// either.
		if (CallState.isTerminal(callState)) {
			mCalls.remove(callId);
		} else {
			mCalls.put(callId, true);
		}
		managePower();

		// The username comes from the engine's default account, not from the call's own account;
		// the remote party is the call contact's username.
		if (cz.dorvezo.settings.Settings.whitelabel && cz.dorvezo.settings.Settings.whitelabelLicensing
				&& callState == CallState.Type.Established) {
			String accountId = JNI.getDefaultAccountId();
			String strAccount = JNI.getAccount(accountId);
			Account account = new Account(strAccount);
			String username = Util.get(account.mMap, "username");

			if (Licensing.shouldWhitelablePostCall(username)) {
				Contact contact = Calls.getContact(callId);
				JNI.postCall(username, contact.username);

				Licensing.saveWhitelableUserCall(username);
			}
		}

		// The listener is told before the call can be closed below.
		if (sCallStateListener != null) {
			sCallStateListener.onCallStateChanged(callId, callState);
		}
		switch (callState) {
			case Busy:
			case IncomingRejected:
			case IncomingMissed:
			case Terminated: {
				// When there is no record, no notification or log entry is made, but a call that
				// is not Busy is still closed.
				CallHistory.Record callRecord = Calls.getCallRecord(callId);
				if (callRecord != null) {
					if (callState == CallState.Type.IncomingMissed) {
						final Context context = SoftphoneApplication.sInstance;
						final Notification notification = new Notification();
						notification.flags |= Notification.FLAG_AUTO_CANCEL;
						notification.icon = cz.dorvezo.softphone.R.drawable.ic_call_missed;
						notification.when = callRecord.date;
						Intent intent = new Intent(context, HistoryDetailActivity.class);
						intent.putExtra(HistoryDetailActivity.INTENT_EXTRA_ID, callRecord.id);
						intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						// Request code 0 with FLAG_UPDATE_CURRENT reuses one pending intent and
						// swaps in the latest record id. The fixed notification id makes each new
						// missed call replace the previous notification.
						PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
						notification.contentIntent = pendingIntent;
						notification.extras.putCharSequence(Notification.EXTRA_TITLE, callRecord.title);
						notification.extras.putCharSequence(Notification.EXTRA_TEXT, callRecord.getResultLabel(context));
						SoftphoneApplication.sInstance.mNotificationManager.notify(SoftphoneApplication.MISSED_CALL_NOTIFICATION_ID, notification);
					}
					if (cz.dorvezo.settings.Settings.integrateWithNativeHistory) {
						final ContentValues values = new ContentValues();
						values.put(android.provider.CallLog.Calls.CACHED_NAME, callRecord.title);
						values.put(android.provider.CallLog.Calls.DATE, callRecord.date);
						values.put(android.provider.CallLog.Calls.DURATION, callRecord.duration);
						// NEW set to 0 puts the entry in the system log as already seen.
						values.put(android.provider.CallLog.Calls.NEW, 0);
						values.put(android.provider.CallLog.Calls.NUMBER, callRecord.number);

						// Incoming missed calls are logged as missed, other incoming calls as
						// incoming, and outgoing calls as outgoing; any other direction leaves
						// TYPE unset.
						switch (callRecord.direction) {
							case incoming:
								if (callRecord.result == CallHistory.Result.Type.missed) {
									values.put(android.provider.CallLog.Calls.TYPE, android.provider.CallLog.Calls.MISSED_TYPE);
								} else {
									values.put(android.provider.CallLog.Calls.TYPE, android.provider.CallLog.Calls.INCOMING_TYPE);
								}
								break;
							case outgoing:
								values.put(android.provider.CallLog.Calls.TYPE, android.provider.CallLog.Calls.OUTGOING_TYPE);
								break;
						}

						SoftphoneApplication.sInstance.getContentResolver().insert(android.provider.CallLog.Calls.CONTENT_URI, values);
					}
				}
				// Busy calls are left open.
				if (callState == CallState.Type.Busy) {
					break;
				}
				Calls.close(callId);
				break;
			}
			// Calls answered elsewhere or forwarded are closed with no history handling.
			case IncomingAnsweredElsewhere:
			case IncomingForwarded:
				Calls.close(callId);
				break;
		}
	}

	public interface CallHoldListener {
		void onCallHoldChanged(String callId, HoldStates states);
	}

	public static final class Calls extends InstanceEx.Calls {
		/**
		 * Reports true while either flag from manageConnection is set.
		 */
		public static boolean disabled() {
			return sNoNetwork || sNoWiFi;
		}
	}

	private static CallHoldListener sCallHoldListener;

	public static void setCallHoldListener(final CallHoldListener listener) {
		sCallHoldListener = listener;
	}

	@Override
	public void onCallHoldStateChanged(String callId) {
		if (sCallHoldListener != null) {
			// Hold states are fetched only when a listener is set to receive them.
			final HoldStates states = Calls.getHoldStates(callId);
			sCallHoldListener.onCallHoldChanged(callId, states);
		}
	}

	public interface CallRateListener {
		void onCallRate(String callId);
	}

	private static CallRateListener sCallRateListener;

	public static void setCallRateListener(final CallRateListener listener) {
		sCallRateListener = listener;
	}

	@Override
	public void onCallRate(String callId) {
		if (sCallRateListener != null) {
			sCallRateListener.onCallRate(callId);
		}
	}

	@Override
	public void onDNSQueryDone(final long queryId, final DNSSRVRecord[] records) {
	}

	@Override
	public void handleThrowable(final Throwable t) {
		// Throwables from the engine are only printed and are not rethrown.
		t.printStackTrace();
	}

	public interface TransferListener {
		void onTransferAccepted(String callId, String newCallId);
	}

	private static TransferListener sTransferListener;

	public static void setTransferListener(final TransferListener listener) {
		sTransferListener = listener;
	}

	@Override
	public void onTransferOffered(String callId) {
		// Every offered transfer is accepted automatically, using the current network type; the
		// call to the new party takes the old call's place.
		String newCallId = Calls.acceptOfferedTransfer(callId, Util.getNetworkType());
		// The listener is told only when the engine returns an id for the new call.
		if (sTransferListener != null && newCallId != null) {
			sTransferListener.onTransferAccepted(callId, newCallId);
		}
	}

	@Override
	public void onTransferResult(String callId, boolean successful) {
	}

	public static final class Audio extends Instance.Audio {
		// MODE_IN_CALL is remapped according to the configured audio mode.
		public static void setMode(int mode) {
			// Example: MODE_IN_CALL with audio mode 0 gives MODE_IN_COMMUNICATION on Honeycomb and
			// later and MODE_NORMAL below it; audio mode 2 gives MODE_NORMAL; audio mode 3 gives
			// MODE_IN_COMMUNICATION. Any other audio mode passes MODE_IN_CALL through, and every
			// other requested mode passes through unchanged.
			if (mode == AudioManager.MODE_IN_CALL) {
				switch (Util.getAudioMode()) {
				case 0:
					if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
						mode = AudioManager.MODE_IN_COMMUNICATION;
					} else {
						mode = AudioManager.MODE_NORMAL;
					}
					break;
				case 2:
					mode = AudioManager.MODE_NORMAL;
					break;
				case 3:
					mode = AudioManager.MODE_IN_COMMUNICATION;
					break;
				}
			}
			// VoiceUnit always receives the mode after remapping.
			VoiceUnit.setMode(mode);
		}
	}

	@Override
	public RingtoneRecord ringtoneForURI(final String uri) {
		// No ringtone is chosen for any URI.
		return null;
	}

	/**
	 * The same observer is registered with both the base instance and the extended one.
	 */
	public static void setObserver(final ObserverEx observer) {
		Instance.setObserver(observer);
		InstanceEx.setObserver(observer);
	}

	/**
	 * Created in the constructor; managePower is the only code that acquires or releases them.
	 */
	private final PowerManager.WakeLock mWakeLock;
	private final WifiManager.WifiLock mWifiLock;
}
