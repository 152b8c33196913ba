/*
 * Stand-in for the native SIP engine: Robolectric shadows that answer the natives of
 * libsoftphone/Instance, libsoftphone2/Instance2 and CallHistory, libsoftphoneEx/InstanceEx,
 * jni/JNI and sound/VoiceUnit by handing them to Engine and EngineCalls. Listed in
 * robolectric.properties.
 */
package cz.dorvezo.stubs;

import cz.dorvezo.ali.xml.Node;
import cz.dorvezo.jni.HttpsCallback;
import cz.dorvezo.jni.JNI;
import cz.dorvezo.libsoftphone.Balance;
import cz.dorvezo.libsoftphone.Call;
import cz.dorvezo.libsoftphone.CallRate;
import cz.dorvezo.libsoftphone.CallState;
import cz.dorvezo.libsoftphone.Contact;
import cz.dorvezo.libsoftphone.HoldStates;
import cz.dorvezo.libsoftphone.Instance;
import cz.dorvezo.libsoftphone.NetworkType;
import cz.dorvezo.libsoftphone.Observer;
import cz.dorvezo.libsoftphone.RegistrationState;
import cz.dorvezo.libsoftphone2.CallHistory;
import cz.dorvezo.libsoftphone2.Instance2;
import cz.dorvezo.libsoftphone2.RecordState;
import cz.dorvezo.libsoftphone2.Tree;
import cz.dorvezo.libsoftphoneEx.InstanceEx;
import cz.dorvezo.libsoftphoneEx.InstanceEx.Calls.RTPSecurity;
import cz.dorvezo.libsoftphoneEx.ObserverEx;
import cz.dorvezo.libsoftphoneEx.Voicemail;
import cz.dorvezo.sound.VoiceUnit;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class EngineShadows {
	@Implements(Instance.class)
	public static class ShadowInstance {
		/** Replaces the static initializer, which loads the native library. */
		@Implementation
		protected static void __staticInitializer__() {
		}

		@Implementation
		protected static void init() {
		}

		@Implementation
		protected static void setObserver(Observer o) {
			Engine.sObserver = o;
		}

		@Implementation
		protected static String getUniqueId() {
			return Engine.getOption(".uniqueId");
		}
	}

	@Implements(Instance.Settings.class)
	public static class ShadowSettings {
		@Implementation
		protected static void setOptionValue(String name, String value) {
			Engine.setOption(name, value);
		}

		@Implementation
		protected static String getOptionValue(String name) {
			return Engine.getOption(name);
		}

		@Implementation
		protected static void triggerSettingsChanged() {
		}
	}

	@Implements(Instance.Registration.class)
	public static class ShadowRegistration {
		@Implementation
		protected static void networkParametersChanged(NetworkType.Type type) {
			Engine.sNetwork = type != NetworkType.Type.NoneAvailable;
		}
	}

	@Implements(Instance2.class)
	public static class ShadowInstance2 {
		@Implementation
		protected static void init(String dataPath, String musicPath) {
			Engine.init(dataPath, musicPath);
		}

		@Implementation
		protected static void init() {
		}
	}

	@Implements(Instance2.System.class)
	public static class ShadowSystem2 {
		@Implementation
		protected static void savePersistentData() {
			Engine.save();
		}
	}

	@Implements(Instance2.Registration.class)
	public static class ShadowRegistration2 {
		@Implementation
		protected static Tree findAccountById(String accountId) {
			return Engine.findAccountTree(accountId);
		}

		@Implementation
		protected static String getDefaultAccountId() {
			return Engine.sDefaultAccountId;
		}

		@Implementation
		protected static RegistrationState.Type getRegistrationState(String accountId) {
			return Engine.getRegistrationState(accountId);
		}

		/**
		 * The immediate flag is dropped: Engine.updateAll runs the same way for true and for
		 * false.
		 */
		@Implementation
		protected static void updateAll(boolean immediate) {
			Engine.updateAll();
		}

		@Implementation
		protected static void unregisterAll() {
			Engine.unregisterAll();
		}

		@Implementation
		protected static Balance.Record getBalance(String accountId) {
			return accountId == null ? null : Engine.sBalances.get(accountId);
		}
	}

	@Implements(Instance2.Ringtones.class)
	public static class ShadowRingtones {
		/**
		 * Only id and title reach Engine; ext, ringLength and pauseLength are dropped, so a
		 * ringtone registered here carries no file type or ring timing.
		 */
		@Implementation
		protected static void registerGeneratedRingtone(String id, String ext, String title, int ringLength, int pauseLength) {
			Engine.registerRingtone(id, title);
		}

		@Implementation
		protected static void getRingtoneHandles(List<String> out) {
			out.addAll(Engine.sRingtones.keySet());
		}

		@Implementation
		protected static String getRingtoneTitle(String handle) {
			return Engine.sRingtones.get(handle);
		}

		@Implementation
		protected static String getDefaultHandle() {
			return Engine.sDefaultRingtone;
		}

		@Implementation
		protected static void setDefaultHandle(String handle) {
			Engine.sDefaultRingtone = handle;
		}

		@Implementation
		protected static boolean playRingtonePreview(String handle) {
			return Engine.previewRingtone(handle);
		}

		@Implementation
		protected static void stopRingtonePreview() {
			Engine.sPreviewRingtone = null;
		}

		@Implementation
		protected static void save() {
			Engine.save();
		}
	}

	@Implements(Instance.Calls.class)
	public static class ShadowCalls {
		@Implementation
		protected static boolean answerIncomingCall(String id, NetworkType.Type network) {
			EngineCalls.answerIncoming(id, network);
			return true;
		}

		@Implementation
		protected static boolean rejectIncomingCall(String id) {
			EngineCalls.rejectIncoming(id);
			return true;
		}

		@Implementation
		protected static boolean notifyIncomingRinging(String id) {
			return EngineCalls.startRinging(id);
		}

		@Implementation
		protected static boolean ignoreIncomingCall(String id) {
			EngineCalls.ignoreIncoming(id);
			return true;
		}

		/** Closed and unknown calls read as Terminated. */
		@Implementation
		protected static CallState.Type getCallState(String id) {
			EngineCalls.Call call = EngineCalls.get(id);
			return call == null ? CallState.Type.Terminated : call.mState;
		}

		@Implementation
		protected static boolean close(String id) {
			return EngineCalls.close(id);
		}

		@Implementation
		protected static String getCodecString(String id) {
			EngineCalls.Call call = EngineCalls.get(id);
			return call != null && call.mState == CallState.Type.Established ? call.mCodec : null;
		}

		@Implementation
		protected static HoldStates getHoldStates(String id) {
			return EngineCalls.holdStates(id);
		}

		@Implementation
		protected static boolean hold(String id, boolean on) {
			EngineCalls.hold(id, on);
			return true;
		}

		@Implementation
		protected static Call.Statistics getStatistics(String callId) {
			return EngineCalls.statistics(callId);
		}

		@Implementation
		protected static CallRate.Record getCallRate(String callId) {
			EngineCalls.Call call = EngineCalls.get(callId);
			return call == null || call.mRate == null ? null : new CallRate.Record(call.mRate);
		}

		@Implementation
		protected static String getDTMFDigits(String callId) {
			EngineCalls.Call call = EngineCalls.get(callId);
			return call == null ? "" : call.mDtmf.toString();
		}

		@Implementation
		protected static void clearDTMFDigits(String callId) {
			EngineCalls.Call call = EngineCalls.get(callId);
			if (call != null) {
				call.mDtmf.setLength(0);
			}
		}

		@Implementation
		protected static void startSimulatedMicrophone(int resId) {
			EngineCalls.startSimulatedMicrophone(resId);
		}

		@Implementation
		protected static void stopSimulatedMicrophone() {
			EngineCalls.stopSimulatedMicrophone();
		}

		@Implementation
		protected static boolean isSimulatedMicrophone() {
			return EngineCalls.sSimulated != null;
		}

		@Implementation
		protected static Contact getContact(String callId) {
			EngineCalls.Call call = EngineCalls.get(callId);
			return call == null ? new Contact("", "") : new Contact(call.mTitle, call.mNumber);
		}
	}

	@Implements(Instance.Audio.class)
	public static class ShadowAudio {
		@Implementation
		protected static void setMute(boolean mute) {
			EngineCalls.sMute = mute;
		}

		@Implementation
		protected static void setSpeaker(boolean activate) {
			EngineCalls.setSpeaker(activate);
		}

		@Implementation
		protected static boolean isSpeaker() {
			return EngineCalls.sSpeaker;
		}

		@Implementation
		protected static boolean isMute() {
			return EngineCalls.sMute;
		}

		@Implementation
		protected static void dtmfOn(byte digit, boolean local) {
			EngineCalls.dtmf(digit, local);
		}

		@Implementation
		protected static void dtmfOff() {
		}
	}

	@Implements(Instance2.Calls.class)
	public static class ShadowCalls2 {
		@Implementation
		protected static String readIncomingCall(String accountId) {
			return EngineCalls.readIncoming(accountId);
		}

		@Implementation
		protected static String callWithAccountId(String accountId, NetworkType.Type networkType, String number) {
			return EngineCalls.call(accountId, networkType, number);
		}

		@Implementation
		protected static boolean startRecord(String callId) {
			EngineCalls.Call call = EngineCalls.get(callId);
			return call != null && EngineCalls.startRecord(call);
		}

		@Implementation
		protected static RecordState.Type getRecordState(String callId) {
			EngineCalls.Call call = EngineCalls.get(callId);
			return call == null ? RecordState.Type.Initial : call.mRecordState;
		}

		@Implementation
		protected static void pauseRecord(String callId) {
			EngineCalls.Call call = EngineCalls.get(callId);
			if (call != null) {
				EngineCalls.pauseRecord(call);
			}
		}

		@Implementation
		protected static long getRecordedDuration(String callId) {
			EngineCalls.Call call = EngineCalls.get(callId);
			return call == null ? 0 : call.mRecordedSamples / EngineCalls.SAMPLE_RATE;
		}

		@Implementation
		protected static CallHistory.Record getCallRecord(String callId) {
			return EngineCalls.record(callId);
		}
	}

	@Implements(InstanceEx.Calls.class)
	public static class ShadowCallsEx {
		@Implementation
		protected static boolean setActiveGroup(String groupId) {
			if (EngineCalls.sGroups.contains(groupId)) {
				EngineCalls.sActiveGroup = groupId;
				return true;
			}
			return false;
		}

		@Implementation
		protected static String getCallFromGroup(String groupId, int position) {
			return EngineCalls.groupCalls(groupId).get(position).mId;
		}

		@Implementation
		protected static int getGroupCount() {
			return EngineCalls.liveGroups().size();
		}

		@Implementation
		protected static String getGroup(int position) {
			return EngineCalls.liveGroups().get(position);
		}

		@Implementation
		protected static int getGroupSize(String groupId) {
			return EngineCalls.groupCalls(groupId).size();
		}

		@Implementation
		protected static String getGroupIdForCall(String callId) {
			EngineCalls.Call call = EngineCalls.get(callId);
			return call == null ? null : call.mGroup;
		}

		@Implementation
		protected static int getNonTerminalCallCount() {
			return EngineCalls.nonTerminalCount();
		}

		@Implementation
		protected static boolean moveCall(String callId, String groupId) {
			EngineCalls.moveCall(callId, groupId);
			return true;
		}

		@Implementation
		protected static boolean splitCall(String callId) {
			EngineCalls.splitCall(callId);
			return true;
		}

		@Implementation
		protected static void clearZrtpCache() {
			Engine.sZrtpCache.clear();
			Engine.saveZrtpCache();
		}

		@Implementation
		protected static boolean setZrtpSasVerified(String callId, boolean verified) {
			EngineCalls.Call call = EngineCalls.get(callId);
			if (call != null) {
				Engine.ZrtpEntry entry = Engine.zrtpEntry(call.mNumber);
				entry.mFlags = verified ? entry.mFlags | RTPSecurity.Flags.LocalSasVerified : entry.mFlags & ~RTPSecurity.Flags.LocalSasVerified;
				Engine.saveZrtpCache();
			}
			return call != null;
		}

		/** A SAS dismissed once for a far end stays dismissed for its next calls. */
		@Implementation
		protected static boolean isZrtpSasDismissed(String callId) {
			EngineCalls.Call call = EngineCalls.get(callId);
			return call == null || call.mSasDismissed || (Engine.sZrtpCache.containsKey(call.mNumber) && Engine.sZrtpCache.get(call.mNumber).mDismissed);
		}

		@Implementation
		protected static boolean dismissZrtpSas(String callId) {
			EngineCalls.Call call = EngineCalls.get(callId);
			if (call != null) {
				call.mSasDismissed = true;
				Engine.zrtpEntry(call.mNumber).mDismissed = true;
				Engine.saveZrtpCache();
			}
			return call != null;
		}

		/** No call here goes through a ZRTP PBX, so there is never an enrollment to offer. */
		@Implementation
		protected static boolean isZrtpEnrollmentDismissed(String callId) {
			return true;
		}

		@Implementation
		protected static boolean toggleZrtpEnrollmentAccepted(String callId) {
			EngineCalls.Call call = EngineCalls.get(callId);
			if (call != null) {
				call.mEnrollmentAccepted = !call.mEnrollmentAccepted;
			}
			return call != null;
		}

		@Implementation
		protected static String getZrtpCallerId(String callId) {
			EngineCalls.Call call = EngineCalls.get(callId);
			return call == null || !Engine.sZrtpCache.containsKey(call.mNumber) ? "" : Engine.sZrtpCache.get(call.mNumber).mCallerId;
		}

		/** Naming the far end verifies its SAS too. */
		@Implementation
		protected static boolean setZrtpCallerId(String callId, String callerId) {
			EngineCalls.Call call = EngineCalls.get(callId);
			if (call != null) {
				Engine.ZrtpEntry entry = Engine.zrtpEntry(call.mNumber);
				entry.mCallerId = callerId == null ? "" : callerId;
				entry.mFlags |= RTPSecurity.Flags.LocalSasVerified;
				Engine.saveZrtpCache();
			}
			return call != null;
		}

		@Implementation
		protected static String acceptOfferedTransfer(String callId, NetworkType.Type networkType) {
			return EngineCalls.acceptOfferedTransfer(callId, networkType);
		}

		@Implementation
		protected static void beginTransfer(String callId) {
			EngineCalls.Call call = EngineCalls.get(callId);
			if (call != null) {
				call.mTransferring = true;
			}
		}

		/**
		 * resultText is dropped; only the call id and the target reach EngineCalls.finishTransfer.
		 */
		@Implementation
		protected static void finishTransfer(String callId, String target, String resultText) {
			EngineCalls.finishTransfer(callId, target);
		}

		@Implementation
		protected static void cancelTransfer(String callId) {
			EngineCalls.Call call = EngineCalls.get(callId);
			if (call != null) {
				call.mTransferring = false;
			}
		}

		@Implementation
		protected static boolean isTransferring(String callId) {
			EngineCalls.Call call = EngineCalls.get(callId);
			return call != null && call.mTransferring;
		}

		@Implementation
		protected static boolean attendedTransfer(String callId, String secondCallId) {
			EngineCalls.Call second = EngineCalls.get(secondCallId);
			if (second == null) {
				return false;
			}
			EngineCalls.finishTransfer(callId, second.mNumber);
			EngineCalls.close(secondCallId);
			return true;
		}

		@Implementation
		protected static RTPSecurity getSecurity(String callId) {
			return EngineCalls.security(callId);
		}
	}

	@Implements(VoiceUnit.class)
	public static class ShadowVoiceUnit {
		/**
		 * The sampleRate argument is dropped by recv and send alike; EngineCalls gets only the
		 * samples.
		 */
		@Implementation
		protected static void recv(int sampleRate, short[] data) {
			EngineCalls.recv(data);
		}

		@Implementation
		protected static void send(int sampleRate, short[] data) {
			EngineCalls.send(data);
		}

		/**
		 * Playback mode and recorder mode both report as available with a fixed true, whatever the
		 * device.
		 */
		@Implementation
		protected static boolean hasPlaybackMode() {
			return true;
		}

		@Implementation
		protected static boolean hasRecorderMode() {
			return true;
		}
	}

	@Implements(CallHistory.class)
	public static class ShadowCallHistory {
		@Implementation
		protected static void init() {
		}

		@Implementation
		protected static boolean deleteAllRecords() {
			synchronized (Engine.class) {
				Engine.historyRemoved(new ArrayList<CallHistory.Record>(Engine.sHistory));
			}
			return true;
		}

		@Implementation
		protected static boolean deleteRecord(long id) {
			CallHistory.Record record = Engine.getRecord(id);
			if (record == null) {
				return false;
			}
			Engine.historyRemoved(Collections.singletonList(record));
			return true;
		}

		@Implementation
		protected static boolean deleteMissedRecords() {
			List<CallHistory.Record> missed = new ArrayList<CallHistory.Record>();
			synchronized (Engine.class) {
				for (CallHistory.Record record : Engine.sHistory) {
					if (record.result == CallHistory.Result.Type.missed) {
						missed.add(record);
					}
				}
				Engine.historyRemoved(missed);
			}
			return !missed.isEmpty();
		}

		@Implementation
		protected static void deleteRecording(long id) {
			CallHistory.Record record = Engine.getRecord(id);
			if (record != null) {
				Engine.deleteRecordingFile(record);
				Engine.recordChanged(record);
			}
		}

		@Implementation
		protected static long getVersion() {
			return Engine.sHistoryVersion;
		}

		@Implementation
		protected static CallHistory.Record getRecord(long id) {
			return Engine.getRecord(id);
		}

		@Implementation
		protected static CallHistory.Record[] getAllRecords() {
			return Engine.takeRecords(true);
		}

		@Implementation
		protected static CallHistory.Record[] getChangedRecords() {
			return Engine.takeRecords(false);
		}
	}

	@Implements(InstanceEx.class)
	public static class ShadowInstanceEx {
		@Implementation
		protected static void init() {
		}

		@Implementation
		protected static void setObserver(ObserverEx observer) {
			Engine.sObserver = observer;
		}
	}

	@Implements(InstanceEx.Registration.class)
	public static class ShadowRegistrationEx {
		/** What the account's voicemail box last reported; null before it reported. */
		@Implementation
		protected static Voicemail.Record getVoicemail(String accountId) {
			return accountId == null ? null : Engine.sVoicemail.get(accountId);
		}
	}

	@Implements(JNI.class)
	public static class ShadowJNI {
		@Implementation
		protected static void setLoggingEnabled() {
			Engine.setLoggingEnabled();
		}

		@Implementation
		protected static boolean saveSipLog(String name) {
			return Engine.saveLog(name);
		}

		@Implementation
		protected static boolean postSipLog(String url, String name, HttpsCallback callback) {
			Engine.post(url + "?name=" + Engine.encode(name), getLog(), callback);
			return true;
		}

		@Implementation
		protected static void postRegistration(String username, String domain) {
			Engine.post(Engine.REGISTRATION_URL, "user=" + Engine.encode(username) + "&domain=" + Engine.encode(domain), null);
		}

		@Implementation
		protected static void postCall(String username, String remote) {
			Engine.post(Engine.CALL_URL, "user=" + Engine.encode(username) + "&remote=" + Engine.encode(remote), null);
		}

		@Implementation
		protected static void clearLog() {
			synchronized (Engine.sLog) {
				Engine.sLog.setLength(0);
			}
		}

		@Implementation
		protected static void log2(String s) {
			Engine.log(s);
		}

		@Implementation
		protected static void trafficLog(String s) {
			Engine.log(s);
		}

		@Implementation
		protected static String getLog() {
			synchronized (Engine.sLog) {
				return Engine.sLog.toString();
			}
		}

		@Implementation
		protected static int[] getWavFileInfo(String filename) {
			return Engine.wavInfo(filename);
		}

		/**
		 * The flags argument is dropped; Engine.playWav gets only the file name.
		 */
		@Implementation
		protected static boolean playWavFile(String file, int flags) {
			return Engine.playWav(file);
		}

		@Implementation
		protected static int getCurrentPlaybackPosition() {
			return Engine.playbackPosition();
		}

		@Implementation
		protected static void setCurrentPlaybackPosition(int ms) {
			Engine.seekPlayback(ms);
		}

		@Implementation
		protected static boolean isPlaybackFile() {
			Engine.playbackPosition();
			return Engine.sPlayingFile != null;
		}

		@Implementation
		protected static void stopPlayback() {
			Engine.sPlayFromMs = Engine.playbackPosition();
			Engine.sPlayingFile = null;
		}

		@Implementation
		protected static String getApplicationId() {
			return Engine.APPLICATION_ID;
		}

		@Implementation
		protected static String getG729AddonId() {
			return Engine.G729_ADDON;
		}

		@Implementation
		protected static String getZrtpAddonId() {
			return Engine.ZRTP_ADDON;
		}

		/**
		 * Only the enabled state is stored for the id; the first argument has no effect here.
		 */
		@Implementation
		protected static void setAddonEnabledPrivate(String id, boolean enabled, boolean first) {
			Engine.sAddons.put(id, enabled);
		}

		@Implementation
		protected static boolean isAddonEnabled(String id) {
			Boolean enabled = Engine.sAddons.get(id);
			return enabled != null && enabled;
		}

		@Implementation
		protected static HashMap<String, String> getEmptyAccount() {
			return Engine.getEmptyAccount();
		}

		@Implementation
		protected static String createAccount(String accountTemplate, HashMap<String, Node> rawAccount,
				Map<String, String> extraValues, String accountUuid, boolean edited, boolean isEnabled,
				boolean automatic, boolean addDesDecode) {
			// As FormActivityBase passes them, the seventh argument tells a disabled account.
			return Engine.createAccount(accountTemplate, rawAccount, extraValues, accountUuid, automatic);
		}

		@Implementation
		protected static void deleteAccount(String uuid) {
			Engine.deleteAccount(uuid);
		}

		@Implementation
		protected static String getAccount(String uuid) {
			Engine.Account account = Engine.findAccount(uuid);
			return account == null ? null : account.toXml();
		}

		@Implementation
		protected static int getAccountCount() {
			return Engine.sAccounts.size();
		}

		@Implementation
		protected static String getAccountId(int index) {
			return Engine.sAccounts.get(index).mId;
		}

		@Implementation
		protected static String[] getAccounts() {
			return Engine.getAccountXmls();
		}

		@Implementation
		protected static int[] getEnabledAccounts() {
			return Engine.getEnabledAccountIndexes();
		}

		@Implementation
		protected static String getDefaultAccountId() {
			return Engine.sDefaultAccountId;
		}

		@Implementation
		protected static void setDefaultAccountId(String uuid) {
			Engine.sDefaultAccountId = uuid == null ? "" : uuid;
		}

		@Implementation
		protected static void unregisterAll() {
			Engine.unregisterAll();
		}
	}
}
