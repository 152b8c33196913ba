/*
 * Stand-in for the native SIP engine's calls, with the far end of each call and the device's
 * audio: calls and their groups, states, hold, DTMF, recording to WAV files, transfers and the
 * history record of each call. The far end is driven through the public entry points answer,
 * busy, hangUp, ring and cancel, which tests call. While a call is established it drives
 * VoiceUnit and loops what send gets back to recv.
 */
package cz.dorvezo.stubs;

import android.content.Context;
import android.media.AudioManager;
import android.os.SystemClock;

import cz.dorvezo.libsoftphone.CallState;
import cz.dorvezo.libsoftphone.HoldState;
import cz.dorvezo.libsoftphone.HoldStates;
import cz.dorvezo.libsoftphone.Instance;
import cz.dorvezo.libsoftphone.NetworkType;
import cz.dorvezo.libsoftphone.RegistrationState;
import cz.dorvezo.libsoftphone2.CallHistory;
import cz.dorvezo.libsoftphone2.RecordState;
import cz.dorvezo.libsoftphoneEx.InstanceEx.Calls.RTPSecurity;
import cz.dorvezo.libsoftphoneEx.ObserverEx;
import cz.dorvezo.resources.InputStreamWithSeek;
import cz.dorvezo.sound.VoiceUnit;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Random;

public class EngineCalls {
	static final int SAMPLE_RATE = 8000;

	static class Call {
		String mId;
		String mAccountId;
		String mNumber;
		String mTitle;
		boolean mIncoming;
		CallState.Type mState;
		HoldState.Type mLocalHold = HoldState.Type.None;
		HoldState.Type mRemoteHold = HoldState.Type.None;
		String mGroup;
		boolean mClosed;
		long mEstablishedAt;
		CallHistory.Record mRecord;
		StringBuffer mDtmf = new StringBuffer();
		RecordState.Type mRecordState = RecordState.Type.Initial;
		RandomAccessFile mWav;
		long mRecordedSamples;
		boolean mTransferring;
		boolean mSasDismissed;
		boolean mEnrollmentAccepted;
		/** How the call's media is encrypted; a ZRTP call's shared secret and the SAS from it. */
		RTPSecurity.State mSecurity = RTPSecurity.State.Unencrypted;
		RTPSecurity.KeyExchange mKeyExchange = RTPSecurity.KeyExchange.None;
		String mCipher = "";
		long mSecret = new Random().nextLong();
		String mSas = "";
		/** The number the far end offered to transfer the call to, or null. */
		String mOfferedTransfer;
		/** The rate the provider reported for the call, or null. */
		String mRate;
		/** The connection the call was made or answered on, and the codec agreed for it. */
		NetworkType.Type mNetwork;
		String mCodec;
		/** What the loop measured: frames due, frames missing when due, and the jitter in ms (RFC 3550). */
		long mFramesDue;
		long mFramesMissing;
		long mTransit = -1;
		double mJitter;
		double mMaxJitter;
	}

	static final LinkedHashMap<String, Call> sCalls = new LinkedHashMap<String, Call>();
	static final List<String> sGroups = new ArrayList<String>();
	static String sActiveGroup = "";
	static int sNextId = 1;
	static boolean sMute;
	static boolean sSpeaker;
	/** The incoming call that rings, and the ringtone it rings (null while only vibrating). */
	static Call sRinging;
	public static String sRingtone;
	/** The last key tone the engine played, for the keypad's sound. */
	public static byte sLastTone;
	static String sMusicPath;
	/** Far-end audio: what the near end sent comes back; each frame with the time it was sent. */
	static final LinkedList<short[]> sLoop = new LinkedList<short[]>();
	static final LinkedList<Long> sSentAt = new LinkedList<Long>();
	/** The established calls that hear the loop, for the audio threads. */
	static volatile Call[] sTalking = new Call[0];
	static long sNextFrame;
	static boolean sAudioRunning;
	/** The message the simulated microphone plays into calls instead of the real one, or null. */
	static short[] sSimulated;
	static int sSimulatedPosition;

	/** The app's process ends: the engine's audio stops with it. */
	public static void processEnded() {
		if (sAudioRunning) {
			sAudioRunning = false;
			VoiceUnit.stop();
		}
	}

	static void init(String musicPath) {
		sRinging = null;
		sRingtone = null;
		sCalls.clear();
		sGroups.clear();
		sActiveGroup = "";
		sMute = false;
		sSpeaker = false;
		sMusicPath = musicPath;
		synchronized (sLoop) {
			sLoop.clear();
			sSentAt.clear();
			sSimulated = null;
		}
		sTalking = new Call[0];
	}

	static Call get(String id) {
		return id == null ? null : sCalls.get(id);
	}

	static ObserverEx observer() {
		return Engine.sObserver instanceof ObserverEx ? (ObserverEx) Engine.sObserver : null;
	}

	// ---- far end: the entry points for tests ----

	/** The far end answers the outgoing call. */
	public static void answer(String callId) {
		Call call = get(callId);
		if (call != null && !call.mIncoming && !CallState.isTerminal(call.mState)) {
			Engine.traffic("SIP/2.0 200 OK\n");
			setState(call, CallState.Type.Established);
		}
	}

	/** The far end is busy. */
	public static void busy(String callId) {
		Call call = get(callId);
		if (call != null && !call.mIncoming && !CallState.isTerminal(call.mState)) {
			Engine.traffic("SIP/2.0 486 Busy Here\n");
			setState(call, CallState.Type.Busy);
		}
	}

	/** The far end hangs up an established call. */
	public static void hangUp(String callId) {
		Call call = get(callId);
		if (call != null && call.mState == CallState.Type.Established) {
			Engine.traffic("BYE sip:" + call.mNumber + " SIP/2.0\n");
			setState(call, CallState.Type.Terminated);
		}
	}

	/** A call from number rings on account accountId; returns its id. */
	public static String ring(final String accountId, String number, String title) {
		Engine.Account account = Engine.findAccount(accountId);
		if (account == null || account.mState != RegistrationState.Type.Registered) {
			return null;
		}
		Engine.traffic("INVITE sip:" + account.get("username") + "@" + account.get("host") + " SIP/2.0\nFrom: \""
				+ title + "\" <sip:" + number + ">\n");
		final Call call = newCall(accountId, number, title, true);
		call.mState = CallState.Type.IncomingRinging;
		Engine.post(new Runnable() {
			public void run() {
				if (Engine.sObserver != null) {
					Engine.sObserver.onCallStateChanged(call.mId);
					Engine.sObserver.onIncomingCall(accountId);
				}
			}
		});
		return call.mId;
	}

	/** The caller gives up before the call is answered. */
	public static void cancel(String callId) {
		Call call = get(callId);
		if (call != null && call.mIncoming && (call.mState == CallState.Type.IncomingRinging
				|| call.mState == CallState.Type.IncomingIgnored || call.mState == CallState.Type.IncomingTrying)) {
			Engine.traffic("CANCEL sip:" + call.mNumber + " SIP/2.0\n");
			setState(call, CallState.Type.IncomingMissed);
		}
	}

	/** The provider reports the call's rate. */
	public static void rate(final String callId, String rate) {
		Call call = get(callId);
		if (call != null) {
			Engine.traffic("INFO sip:" + call.mNumber + " SIP/2.0\n\nRate: " + rate + "\n");
			call.mRate = rate;
			Engine.post(new Runnable() {
				public void run() {
					if (Engine.sObserver != null) {
						Engine.sObserver.onCallRate(callId);
					}
				}
			});
		}
	}

	/** The newest call that is not closed, or null. */
	public static String lastCallId() {
		String last = null;
		for (Call call : sCalls.values()) {
			if (!call.mClosed) {
				last = call.mId;
			}
		}
		return last;
	}

	// ---- calls ----

	static Call newCall(String accountId, String number, String title, boolean incoming) {
		Call call = new Call();
		call.mId = "call" + sNextId++;
		call.mAccountId = accountId;
		call.mNumber = number;
		call.mTitle = title;
		call.mIncoming = incoming;
		call.mGroup = "group" + call.mId;
		call.mRecord = new CallHistory.Record(Engine.nextRecordId(), System.currentTimeMillis(), 0, 0,
				incoming ? CallHistory.Result.Type.missed : CallHistory.Result.Type.initiated,
				incoming ? CallHistory.Direction.Type.incoming : CallHistory.Direction.Type.outgoing,
				title, number, null);
		sCalls.put(call.mId, call);
		sGroups.add(call.mGroup);
		sActiveGroup = call.mGroup;
		repositoryChanged();
		return call;
	}

	static String call(String accountId, NetworkType.Type network, String number) {
		Engine.Account account = Engine.findAccount(accountId);
		if (account == null || !Engine.sNetwork || !account.isEnabled() || number == null || number.length() == 0) {
			return null;
		}
		Engine.traffic("INVITE sip:" + number + "@" + account.get("host") + " SIP/2.0\nFrom: <sip:"
				+ account.get("username") + "@" + account.get("host") + ">\n");
		Call call = newCall(accountId, number, number, false);
		call.mNetwork = network;
		dial(call);
		return call.mId;
	}

	/** An outgoing call tries the far end, which rings. */
	static void dial(final Call call) {
		setState(call, CallState.Type.Trying);
		Engine.post(new Runnable() {
			public void run() {
				if (call.mState == CallState.Type.Trying) {
					Engine.traffic("SIP/2.0 180 Ringing\n");
					setState(call, CallState.Type.Ringing);
				}
			}
		});
	}

	/**
	 * Moves a call to a new state. A terminal state puts the call's record into the history
	 * before the app hears of it.
	 */
	static void setState(final Call call, CallState.Type state) {
		if (call.mState == state) {
			return;
		}
		CallState.Type old = call.mState;
		call.mState = state;
		CallHistory.Record record = call.mRecord;
		switch (state) {
		case Established:
			call.mEstablishedAt = SystemClock.uptimeMillis();
			call.mCodec = codec(call);
			secure(call);
			record.result = call.mIncoming ? CallHistory.Result.Type.accepted : CallHistory.Result.Type.answered;
			if (Engine.isOn("recordAllCalls")) {
				startRecord(call);
			}
			break;
		case Busy:
			record.result = CallHistory.Result.Type.busy;
			break;
		case Error:
		case Unauthorized:
			record.result = CallHistory.Result.Type.error;
			break;
		case IncomingRejected:
			record.result = CallHistory.Result.Type.rejected;
			break;
		case IncomingMissed:
			record.result = CallHistory.Result.Type.missed;
			break;
		case IncomingAnsweredElsewhere:
			record.result = CallHistory.Result.Type.answeredElsewhere;
			break;
		case Terminated:
			if (old != CallState.Type.Established) {
				record.result = call.mIncoming ? CallHistory.Result.Type.missed : CallHistory.Result.Type.canceled;
			}
			break;
		default:
			break;
		}
		if (CallState.isTerminal(state)) {
			if (old == CallState.Type.Established) {
				record.duration = (SystemClock.uptimeMillis() - call.mEstablishedAt) / 1000;
				record.elapsed = record.duration;
			}
			stopRecord(call);
			Engine.recordChanged(record);
		}
		if (call == sRinging) {
			stopRinging();
		}
		updateAudio();
		Engine.post(new Runnable() {
			public void run() {
				if (Engine.sObserver != null) {
					Engine.sObserver.onCallStateChanged(call.mId);
				}
			}
		});
	}

	/** The first codec of the account's list for the call's connection: Wi-Fi's, or the mobile one's. */
	static String codec(Call call) {
		Engine.Account account = Engine.findAccount(call.mAccountId);
		String list = account == null ? "" : account.get(call.mNetwork == NetworkType.Type.ThreeG ? "codecOrder3G" : "codecOrder");
		String first = list.split(",")[0].trim();
		return (first.length() > 0 ? first : "PCMU") + "/" + SAMPLE_RATE;
	}

	/** What the loop measured for the call: the share of frames missing when due, and the largest jitter in 8 kHz units. */
	static cz.dorvezo.libsoftphone.Call.Statistics statistics(String id) {
		Call call = get(id);
		if (call == null) {
			return new cz.dorvezo.libsoftphone.Call.Statistics(0, 0);
		}
		synchronized (sLoop) {
			return new cz.dorvezo.libsoftphone.Call.Statistics(call.mFramesDue == 0 ? 0 : (int) (call.mFramesMissing * 100 / call.mFramesDue),
					(int) (call.mMaxJitter * SAMPLE_RATE / 1000));
		}
	}

	/**
	 * The call's media is encrypted as its account asks: by ZRTP once the add-on is bought, after a
	 * key exchange that gives both ends the same SAS; else by SDES.
	 */
	static void secure(final Call call) {
		Engine.Account account = Engine.findAccount(call.mAccountId);
		Boolean zrtp = Engine.sAddons.get(Engine.ZRTP_ADDON);
		if (account != null && account.get("zrtpOutgoing").equals("1") && zrtp != null && zrtp) {
			call.mKeyExchange = RTPSecurity.KeyExchange.Zrtp;
			call.mSecurity = RTPSecurity.State.KeyExchange;
			Engine.post(new Runnable() {
				public void run() {
					if (call.mState == CallState.Type.Established) {
						call.mSas = farEndSas(call.mId);
						call.mCipher = "ZRTP AES-CM-128 HMAC-SHA1-80";
						call.mSecurity = RTPSecurity.State.Encrypted;
						Engine.zrtpEntry(call.mNumber).mFlags |= RTPSecurity.Flags.Rs1;
						Engine.saveZrtpCache();
					}
				}
			});
		} else if (account != null && (account.get("sdesOutgoing").equals("1") || account.get("sdesOutgoing").equals("2"))) {
			call.mKeyExchange = RTPSecurity.KeyExchange.SdpSd;
			call.mSecurity = RTPSecurity.State.Encrypted;
			call.mCipher = "SDES AES_CM_128_HMAC_SHA1_80";
		}
	}

	/**
	 * The SAS as the far end shows it: four base-32 characters from a hash of both ends' ids and
	 * the call's shared secret (an entry point for tests).
	 */
	public static String farEndSas(String callId) {
		Call call = get(callId);
		try {
			MessageDigest sha = MessageDigest.getInstance("SHA-256");
			byte[] h = sha.digest((Engine.getOption(".uniqueId") + "|" + call.mNumber + "|" + call.mSecret).getBytes("UTF-8"));
			int bits = ((h[0] & 0xff) << 12) | ((h[1] & 0xff) << 4) | ((h[2] & 0xff) >> 4);
			StringBuilder sas = new StringBuilder();
			for (int shift = 15; shift >= 0; shift -= 5) {
				sas.append("ybndrfg8ejkmcpqxot1uwisza345h769".charAt((bits >> shift) & 31));
			}
			return sas.toString();
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	static RTPSecurity security(String id) {
		Call call = get(id);
		RTPSecurity security = new RTPSecurity();
		security.state = call == null ? RTPSecurity.State.Unencrypted : call.mSecurity;
		security.keyExchange = call == null ? RTPSecurity.KeyExchange.None : call.mKeyExchange;
		security.cipherSuiteDescrShort = call == null ? "" : call.mCipher;
		security.cipherSuiteDescrLong = security.cipherSuiteDescrShort;
		security.zrtp = new RTPSecurity.Zrtp();
		security.zrtp.sas = call == null ? "" : call.mSas;
		Engine.ZrtpEntry entry = call == null ? null : Engine.sZrtpCache.get(call.mNumber);
		security.zrtp.cacheEntryFlags = entry == null ? 0 : entry.mFlags;
		return security;
	}

	/** Hangs up a live call and releases it from its group. */
	static boolean close(String id) {
		Call call = get(id);
		if (call == null || call.mClosed) {
			return false;
		}
		if (!CallState.isTerminal(call.mState)) {
			Engine.traffic((call.mState == CallState.Type.Established ? "BYE" : "CANCEL") + " sip:" + call.mNumber + " SIP/2.0\n");
			setState(call, call.mIncoming && call.mState != CallState.Type.Established
					? CallState.Type.IncomingRejected : CallState.Type.Terminated);
		}
		call.mClosed = true;
		call.mGroup = null;
		removeEmptyGroups();
		repositoryChanged();
		return true;
	}

	static void answerIncoming(String id, NetworkType.Type network) {
		Call call = get(id);
		if (call != null && (call.mState == CallState.Type.IncomingRinging || call.mState == CallState.Type.IncomingIgnored)) {
			call.mNetwork = network;
			Engine.traffic("SIP/2.0 200 OK\n");
			setState(call, CallState.Type.Established);
		}
	}

	static void rejectIncoming(String id) {
		Call call = get(id);
		if (call != null && call.mIncoming && !CallState.isTerminal(call.mState) && call.mState != CallState.Type.Established) {
			Engine.traffic("SIP/2.0 603 Decline\n");
			setState(call, CallState.Type.IncomingRejected);
		}
	}

	static void ignoreIncoming(String id) {
		Call call = get(id);
		if (call != null && call.mState == CallState.Type.IncomingRinging) {
			setState(call, CallState.Type.IncomingIgnored);
		}
	}

	/**
	 * Rings the incoming call its screen shows: unless the ringer is muted, the audio goes to
	 * ringing mode and the default ringtone rings; it vibrates as the ringer says.
	 */
	static boolean startRinging(String id) {
		Call call = get(id);
		if (call == null || call.mState != CallState.Type.IncomingRinging) {
			return false;
		}
		sRinging = call;
		if (!VoiceUnit.isRingerMuted()) {
			VoiceUnit.setMode(AudioManager.MODE_RINGTONE);
			sRingtone = Engine.playable(Engine.sDefaultRingtone);
		}
		VoiceUnit.vibrate();
		return true;
	}

	/** The call stopped ringing: answered, rejected, ignored or given up. */
	static void stopRinging() {
		sRinging = null;
		sRingtone = null;
		VoiceUnit.stopVibrate();
		if (((AudioManager) Instance.context.getSystemService(Context.AUDIO_SERVICE)).getMode() == AudioManager.MODE_RINGTONE) {
			VoiceUnit.setMode(AudioManager.MODE_NORMAL);
		}
	}

	/** The callId of the newest incoming call of the account. */
	static String readIncoming(String accountId) {
		String result = null;
		for (Call call : sCalls.values()) {
			if (call.mIncoming && !call.mClosed && call.mAccountId.equals(accountId)) {
				result = call.mId;
			}
		}
		return result;
	}

	static int nonTerminalCount() {
		int count = 0;
		for (Call call : sCalls.values()) {
			if (!call.mClosed && !CallState.isTerminal(call.mState)) {
				count++;
			}
		}
		return count;
	}

	static void hold(String id, boolean on) {
		final Call call = get(id);
		if (call == null || call.mState != CallState.Type.Established) {
			return;
		}
		call.mLocalHold = on ? HoldState.Type.Held : HoldState.Type.None;
		Engine.traffic("INVITE sip:" + call.mNumber + " SIP/2.0\na=" + (on ? "sendonly" : "sendrecv") + "\n");
		Engine.post(new Runnable() {
			public void run() {
				if (Engine.sObserver != null) {
					Engine.sObserver.onCallHoldStateChanged(call.mId);
				}
			}
		});
	}

	static HoldStates holdStates(String id) {
		Call call = get(id);
		return call == null ? new HoldStates(HoldState.Type.None, HoldState.Type.None) : new HoldStates(call.mLocalHold, call.mRemoteHold);
	}

	/** A key: in a call the digit goes to the far end of the active group's established calls. */
	static void dtmf(byte digit, boolean local) {
		sLastTone = digit;
		if (!local) {
			return;
		}
		for (Call call : sCalls.values()) {
			if (!call.mClosed && sActiveGroup.equals(call.mGroup) && call.mState == CallState.Type.Established) {
				call.mDtmf.append((char) digit);
				Engine.traffic("INFO sip:" + call.mNumber + " SIP/2.0\nSignal=" + (char) digit + "\n");
			}
		}
	}

	static CallHistory.Record record(String id) {
		Call call = get(id);
		if (call == null) {
			return null;
		}
		if (call.mState == CallState.Type.Established) {
			call.mRecord.elapsed = (SystemClock.uptimeMillis() - call.mEstablishedAt) / 1000;
		}
		return call.mRecord;
	}

	// ---- groups ----

	static List<String> liveGroups() {
		List<String> result = new ArrayList<String>();
		for (String group : sGroups) {
			if (groupCalls(group).size() > 0) {
				result.add(group);
			}
		}
		return result;
	}

	static List<Call> groupCalls(String group) {
		List<Call> result = new ArrayList<Call>();
		for (Call call : sCalls.values()) {
			if (!call.mClosed && call.mGroup != null && call.mGroup.equals(group)) {
				result.add(call);
			}
		}
		return result;
	}

	static void removeEmptyGroups() {
		sGroups.retainAll(liveGroups());
		if (!sGroups.contains(sActiveGroup)) {
			sActiveGroup = sGroups.isEmpty() ? "" : sGroups.get(sGroups.size() - 1);
		}
	}

	static void moveCall(String id, String group) {
		Call call = get(id);
		if (call != null && sGroups.contains(group)) {
			call.mGroup = group;
			removeEmptyGroups();
			repositoryChanged();
		}
	}

	static void splitCall(String id) {
		Call call = get(id);
		if (call != null && groupCalls(call.mGroup).size() > 1) {
			call.mGroup = "group" + call.mId + "." + sNextId++;
			sGroups.add(call.mGroup);
			repositoryChanged();
		}
	}

	static void repositoryChanged() {
		Engine.post(new Runnable() {
			public void run() {
				if (observer() != null) {
					observer().onCallRepositoryChanged();
				}
			}
		});
	}

	// ---- transfers ----

	/** The far end refers the established call to another number; the engine offers that to the app. */
	public static void transfer(final String callId, String target) {
		Call call = get(callId);
		if (call != null && call.mState == CallState.Type.Established) {
			Engine.traffic("REFER sip:" + call.mNumber + " SIP/2.0\nRefer-To: <sip:" + target + ">\n");
			call.mOfferedTransfer = target;
			Engine.post(new Runnable() {
				public void run() {
					if (observer() != null) {
						observer().onTransferOffered(callId);
					}
				}
			});
		}
	}

	/**
	 * The offered transfer, accepted: a new call goes to the new party, and the far end ends the
	 * old one. Returns the new call's id.
	 */
	static String acceptOfferedTransfer(String id, NetworkType.Type network) {
		Call old = get(id);
		if (old == null || old.mOfferedTransfer == null || old.mState != CallState.Type.Established) {
			return null;
		}
		Engine.traffic("SIP/2.0 202 Accepted\nINVITE sip:" + old.mOfferedTransfer + " SIP/2.0\n");
		Call call = newCall(old.mAccountId, old.mOfferedTransfer, old.mOfferedTransfer, false);
		call.mNetwork = network;
		old.mOfferedTransfer = null;
		dial(call);
		Engine.traffic("BYE sip:" + old.mNumber + " SIP/2.0\n");
		setState(old, CallState.Type.Terminated);
		return call.mId;
	}

	/** Hands the call over to target: the far end is referred there and this leg ends. */
	static void finishTransfer(final String id, String target) {
		Call call = get(id);
		if (call == null || call.mState != CallState.Type.Established) {
			return;
		}
		call.mTransferring = false;
		Engine.traffic("REFER sip:" + call.mNumber + " SIP/2.0\nRefer-To: <sip:" + target + ">\n");
		setState(call, CallState.Type.Terminated);
		Engine.post(new Runnable() {
			public void run() {
				if (observer() != null) {
					observer().onTransferResult(id, true);
				}
			}
		});
	}

	// ---- audio ----

	/** The speaker or the receiver: held to the ear, the phone's proximity sensor counts. */
	static void setSpeaker(boolean on) {
		sSpeaker = on;
		if (sAudioRunning) {
			VoiceUnit.setProximity(!on);
		}
	}

	/**
	 * VoiceUnit runs while any call is established, with the power lock held and the proximity
	 * sensor in use on the receiver. Called on the main looper.
	 */
	static void updateAudio() {
		List<Call> talking = new ArrayList<Call>();
		for (Call call : sCalls.values()) {
			if (!call.mClosed && call.mState == CallState.Type.Established) {
				talking.add(call);
			}
		}
		sTalking = talking.toArray(new Call[talking.size()]);
		boolean established = !talking.isEmpty();
		if (established && !sAudioRunning) {
			sAudioRunning = true;
			synchronized (sLoop) {
				sLoop.clear();
				sSentAt.clear();
			}
			VoiceUnit.setSampleRate(SAMPLE_RATE);
			VoiceUnit.start();
			VoiceUnit.setPowerLock(true);
			VoiceUnit.setProximity(!sSpeaker);
		} else if (!established && sAudioRunning) {
			sAudioRunning = false;
			VoiceUnit.stop();
			VoiceUnit.setPowerLock(false);
			VoiceUnit.setProximity(false);
		}
	}

	/** The microphone's frame: it reaches the far end, which sends it back, and the recordings. */
	static void send(short[] data) {
		short[] frame = data.clone();
		synchronized (sLoop) {
			for (int i = 0; sSimulated != null && i < frame.length; i++) {
				frame[i] = sSimulated[sSimulatedPosition++ % sSimulated.length];
			}
		}
		if (sMute) {
			java.util.Arrays.fill(frame, (short) 0);
		}
		synchronized (sLoop) {
			if (sLoop.size() < 50) {
				sLoop.add(frame);
				sSentAt.add(System.nanoTime() / 1000000);
			}
		}
		synchronized (EngineCalls.class) {
			for (Call call : sCalls.values()) {
				if (call.mRecordState == RecordState.Type.Recording && call.mWav != null) {
					writeSamples(call, frame);
				}
			}
		}
	}

	/** The far end's frame, paced at one frame per 20 ms like the device's audio output. */
	static void recv(short[] data) {
		short[] frame;
		long now = System.nanoTime() / 1000000;
		synchronized (sLoop) {
			frame = sLoop.poll();
			Long sentAt = sSentAt.poll();
			for (Call call : sTalking) {
				call.mFramesDue++;
				if (frame == null) {
					call.mFramesMissing++;
				} else {
					long transit = now - sentAt;
					if (call.mTransit >= 0) {
						call.mJitter += (Math.abs(transit - call.mTransit) - call.mJitter) / 16;
						call.mMaxJitter = Math.max(call.mMaxJitter, call.mJitter);
					}
					call.mTransit = transit;
				}
			}
		}
		if (frame != null && frame.length == data.length) {
			System.arraycopy(frame, 0, data, 0, data.length);
		} else {
			java.util.Arrays.fill(data, (short) 0);
		}
		if (sNextFrame < now - 100) {
			sNextFrame = now;
		}
		sNextFrame += 20;
		if (sNextFrame > now) {
			try {
				Thread.sleep(sNextFrame - now);
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
			}
		}
	}

	/** Reads a raw WAV resource, as the engine does through InputStreamWithSeek, to play it as the microphone. */
	static void startSimulatedMicrophone(int resId) {
		try {
			InputStreamWithSeek in = new InputStreamWithSeek(resId);
			in.seek(44);
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			byte[] buffer = new byte[4096];
			int n;
			while ((n = in.read(buffer, 0, buffer.length)) > 0) {
				bytes.write(buffer, 0, n);
			}
			in.close();
			byte[] b = bytes.toByteArray();
			short[] samples = new short[b.length / 2];
			for (int i = 0; i < samples.length; i++) {
				samples[i] = (short) ((b[2 * i] & 0xff) | (b[2 * i + 1] << 8));
			}
			synchronized (sLoop) {
				sSimulated = samples.length > 0 ? samples : null;
				sSimulatedPosition = 0;
			}
		} catch (IOException e) {
			Engine.log("cannot play " + resId + ": " + e);
		}
	}

	static void stopSimulatedMicrophone() {
		synchronized (sLoop) {
			sSimulated = null;
		}
	}

	// ---- recording ----

	static synchronized boolean startRecord(Call call) {
		if (call.mState != CallState.Type.Established) {
			return false;
		}
		if (call.mWav == null) {
			try {
				File dir = new File(sMusicPath);
				dir.mkdirs();
				File file = new File(dir, "call-" + call.mRecord.id + ".wav");
				call.mWav = new RandomAccessFile(file, "rw");
				call.mWav.setLength(0);
				call.mWav.write(new byte[44]);
				call.mRecord.recording = file.getAbsolutePath();
			} catch (IOException e) {
				Engine.log("cannot record: " + e);
				call.mWav = null;
				return false;
			}
		}
		call.mRecordState = RecordState.Type.Recording;
		return true;
	}

	static synchronized void pauseRecord(Call call) {
		if (call.mRecordState == RecordState.Type.Recording) {
			call.mRecordState = RecordState.Type.Paused;
		}
	}

	static void writeSamples(Call call, short[] frame) {
		byte[] bytes = new byte[frame.length * 2];
		for (int i = 0; i < frame.length; i++) {
			bytes[2 * i] = (byte) frame[i];
			bytes[2 * i + 1] = (byte) (frame[i] >> 8);
		}
		try {
			call.mWav.write(bytes);
			call.mRecordedSamples += frame.length;
		} catch (IOException e) {
			Engine.log("cannot record: " + e);
		}
	}

	/** Finishes the call's WAV file: a RIFF header for 16-bit mono PCM at 8 kHz. */
	static synchronized void stopRecord(Call call) {
		if (call.mWav == null) {
			return;
		}
		try {
			long data = call.mRecordedSamples * 2;
			call.mWav.seek(0);
			call.mWav.write("RIFF".getBytes("US-ASCII"));
			writeInt(call.mWav, (int) (36 + data));
			call.mWav.write("WAVEfmt ".getBytes("US-ASCII"));
			writeInt(call.mWav, 16);
			call.mWav.write(new byte[] {1, 0, 1, 0});
			writeInt(call.mWav, SAMPLE_RATE);
			writeInt(call.mWav, SAMPLE_RATE * 2);
			call.mWav.write(new byte[] {2, 0, 16, 0});
			call.mWav.write("data".getBytes("US-ASCII"));
			writeInt(call.mWav, (int) data);
			call.mWav.close();
		} catch (IOException e) {
			Engine.log("cannot record: " + e);
		}
		call.mWav = null;
	}

	static void writeInt(RandomAccessFile f, int v) throws IOException {
		f.write(new byte[] {(byte) v, (byte) (v >> 8), (byte) (v >> 16), (byte) (v >> 24)});
	}
}
