/*
 * Stand-in for the native SIP engine (the library that libsoftphone/Instance loads), with the
 * registrar it talks to. It keeps what the engine keeps - options, accounts and their
 * registration, ringtones, the log, add-ons and call history - saves them under the data path
 * that Instance2.init gives, and answers the app through the observer on the main looper. The
 * shadows in EngineShadows hand every native to it.
 */
package cz.dorvezo.stubs;

import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import cz.dorvezo.ali.xml.Node;
import cz.dorvezo.jni.HttpsCallback;
import cz.dorvezo.libsoftphone.Balance;
import cz.dorvezo.libsoftphone.Observer;
import cz.dorvezo.libsoftphone.RegistrationState;
import cz.dorvezo.libsoftphone2.CallHistory;
import cz.dorvezo.libsoftphone2.Tree;
import cz.dorvezo.libsoftphoneEx.ObserverEx;
import cz.dorvezo.libsoftphoneEx.Voicemail;
import cz.dorvezo.resources.InputStreamWithSeek;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.RandomAccessFile;
import java.io.StringReader;
import java.io.Writer;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import javax.xml.parsers.DocumentBuilderFactory;

public class Engine {
	public static final String APPLICATION_ID = "android.softphone.gofone";
	public static final String G729_ADDON = "addon.g729";
	public static final String ZRTP_ADDON = "addon.zrtp";
	/** The phone's own line, always the first account. */
	static final String GSM_ACCOUNT_ID = "gsm";

	static final String[][] OPTION_DEFAULTS = {
		{"audioMode", "0"}, {"supportBluetooth", "on"}, {"allCodecs", "PCMU,PCMA,GSM,G.729a,speex"},
		{"logSdcard", "off"}, {"globe", "on"}, {"gsmCallInterruptionBehavior", "none"},
		{"lastDialedUri", ""}, {"vmcheck", "on"}, {"keypadVolume", "50"}, {"keyTones", "on"},
		{"rememberLastCallAudioRoute", "off"}, {"bns", "on"}, {"echoSuppressionEnabled", "on"},
		{"agc", "on"}, {"aecDelay", "100"}, {"wo", "off"}, {"lockCallScreen", "on"},
		{"rebootStart", "off"}, {"proximitySensor", "on"}, {"hardwareLock", "off"},
		{"rebootNotify", "on"}, {"volumeBoostMicrophone", "0"}, {"volumeBoostPlayback", "0"},
		{"recordAllCalls", "off"}, {"recordMultichannel", "off"}, {"recordWarningBeep", "on"},
		{"deleteRecordedAudioAfterWeeks", "0"}, {"sipTrafficLogging", "on"},
		{"preferBase256Sas", "off"}, {"keyAgreementPreferDH2k", "off"},
	};

	/** The fields of a new account before the template and the form fill them. */
	static final String[][] EMPTY_ACCOUNT = {
		{"title", ""}, {"username", ""}, {"authUsername", ""}, {"password", ""}, {"host", ""},
		{"proxy", ""}, {"incomingDisabled", "0"}, {"voiceMailNumber", ""}, {"transport", "udp"},
		{"dtmfOrder", "rfc2833,info"}, {"codecOrder", "PCMU,PCMA,GSM"}, {"codecOrder3G", "GSM,speex,PCMU"},
		{"sdesOutgoing", "0"}, {"zrtpOutgoing", "0"}, {"expires", "300"}, {"stun", ""}, {"sipPort", ""},
		{"rtpPortStart", ""}, {"rtpPortEnd", ""}, {"keepAlive", "1"},
	};

	static class Account {
		String mId;
		LinkedHashMap<String, String> mAttributes = new LinkedHashMap<String, String>();
		LinkedHashMap<String, Node> mFields = new LinkedHashMap<String, Node>();
		RegistrationState.Type mState = RegistrationState.Type.NotRegistered;

		String get(String key) {
			Node node = mFields.get(key);
			String value = node == null ? null : node.getBasicValue();
			return value == null ? "" : value;
		}

		boolean isGsm() {
			return "gsm".equals(mAttributes.get("type"));
		}

		boolean isEnabled() {
			return !"1".equals(mAttributes.get("disabled"));
		}

		String toXml() {
			StringBuffer buf = new StringBuffer("<account");
			for (Map.Entry<String, String> e : mAttributes.entrySet()) {
				buf.append(' ').append(e.getKey()).append("=\"").append(escape(e.getValue())).append('"');
			}
			buf.append('>');
			for (Node node : mFields.values()) {
				buf.append(node.getXmlValue());
			}
			return buf.append("</account>").toString();
		}
	}

	static String sDataPath;
	static Observer sObserver;
	static final Properties sOptions = new Properties();
	static final List<Account> sAccounts = new ArrayList<Account>();
	static String sDefaultAccountId = "";
	static boolean sNetwork = true;
	static final LinkedHashMap<String, String> sRingtones = new LinkedHashMap<String, String>();
	static String sDefaultRingtone = "default";
	/** The ringtone playing as a preview, or null. */
	public static String sPreviewRingtone;
	static final StringBuffer sLog = new StringBuffer();
	static final Map<String, Boolean> sAddons = new HashMap<String, Boolean>();
	static Handler sHandler;
	/** The credit each account's provider reported, by account id. */
	static final Map<String, Balance.Record> sBalances = new HashMap<String, Balance.Record>();
	/** What each account's voicemail box reported (message waiting), by account id. */
	static final Map<String, Voicemail.Record> sVoicemail = new HashMap<String, Voicemail.Record>();
	/** Call history, oldest first; each change raises the version. */
	static final List<CallHistory.Record> sHistory = new ArrayList<CallHistory.Record>();
	static long sHistoryVersion = 1;
	static long sNextRecordId = 1;
	/** Calls in the order they began. */
	static final Comparator<CallHistory.Record> BY_DATE = new Comparator<CallHistory.Record>() {
		public int compare(CallHistory.Record a, CallHistory.Record b) {
			return a.date != b.date ? (a.date < b.date ? -1 : 1) : (a.id < b.id ? -1 : (a.id == b.id ? 0 : 1));
		}
	};
	static final List<CallHistory.Record> sChangedRecords = new ArrayList<CallHistory.Record>();

	/** The native init(dataPath, musicPath): a fresh engine loads what was saved there. */
	static void init(String dataPath, String musicPath) {
		EngineCalls.init(musicPath);
		sDataPath = dataPath;
		sObserver = null;
		sOptions.clear();
		sAccounts.clear();
		sDefaultAccountId = "";
		sNetwork = true;
		sRingtones.clear();
		sDefaultRingtone = "default";
		sPreviewRingtone = null;
		sLog.setLength(0);
		sAddons.clear();
		sVoicemail.clear();
		sBalances.clear();
		sPlayingFile = null;
		sSdcardLog = null;
		sHandler = new Handler(Looper.getMainLooper());
		sHistory.clear();
		sChangedRecords.clear();
		sNextRecordId = 1;
		sZrtpCache.clear();
		loadOptions();
		loadAccounts();
		loadHistory();
		loadZrtpCache();
	}

	/** Runs r on the main looper after what is already queued, as the engine's callbacks come. */
	static void post(Runnable r) {
		sHandler.post(r);
	}

	// ---- options ----

	static String getOption(String name) {
		String value = sOptions.getProperty(name);
		if (value != null) {
			return value;
		}
		for (int i = 0; i < OPTION_DEFAULTS.length; i++) {
			if (OPTION_DEFAULTS[i][0].equals(name)) {
				return OPTION_DEFAULTS[i][1];
			}
		}
		return "";
	}

	static void setOption(String name, String value) {
		sOptions.setProperty(name, value == null ? "" : value);
	}

	static boolean isOn(String name) {
		String value = getOption(name);
		return value.equals("on") || value.equals("1") || value.equals("true");
	}

	// ---- log ----

	/** Where the log also goes while the logSdcard option is on (setLoggingEnabled), or null. */
	static File sSdcardLog;

	static void log(String line) {
		if (!line.endsWith("\n")) {
			line += "\n";
		}
		synchronized (sLog) {
			sLog.append(line);
			if (sSdcardLog != null) {
				try {
					Writer w = new OutputStreamWriter(new FileOutputStream(sSdcardLog, true), "UTF-8");
					w.write(line);
					w.close();
				} catch (IOException e) {
					sSdcardLog = null;
				}
			}
		}
	}

	static void setLoggingEnabled() {
		synchronized (sLog) {
			sSdcardLog = isOn("logSdcard") ? devicePath("/sdcard/log.txt") : null;
		}
	}

	/** A path on the device: its SD card is the emulated external storage. */
	static File devicePath(String path) {
		if (path.startsWith("/sdcard/")) {
			return new File(Environment.getExternalStorageDirectory(), path.substring(8));
		}
		return new File(path);
	}

	static boolean saveLog(String path) {
		try {
			File file = devicePath(path);
			// a bare name has no folder the engine could write to
			if (file.getParentFile() == null) {
				return false;
			}
			file.getParentFile().mkdirs();
			Writer w = new OutputStreamWriter(new FileOutputStream(file), "UTF-8");
			synchronized (sLog) {
				w.write(sLog.toString());
			}
			w.close();
			return true;
		} catch (IOException e) {
			return false;
		}
	}

	// ---- the vendor's web, as the engine reaches it ----

	static final String REGISTRATION_URL = "https://www.vendor.example/api/registration";
	static final String CALL_URL = "https://www.vendor.example/api/call";

	/** Posts body to url on a thread of its own; the callback, if any, gets the answer on the main looper. */
	static void post(final String url, final String body, final HttpsCallback callback) {
		new Thread() {
			public void run() {
				int status = -1;
				String content = "";
				try {
					HttpURLConnection connection = (HttpURLConnection) new URL(VendorServer.redirect(url)).openConnection();
					connection.setDoOutput(true);
					connection.setRequestMethod("POST");
					OutputStream out = connection.getOutputStream();
					out.write(body.getBytes("UTF-8"));
					out.close();
					status = connection.getResponseCode();
					if (status < 400) {
						content = new String(VendorServer.readAll(connection.getInputStream()), "UTF-8");
					}
				} catch (IOException e) {
					log("POST " + url + " failed: " + e);
				}
				if (callback != null) {
					final int result = status;
					final String text = content;
					post(new Runnable() {
						public void run() {
							callback.onResponse(result, text);
						}
					});
				}
			}
		}.start();
	}

	static String encode(String s) {
		try {
			return URLEncoder.encode(s == null ? "" : s, "UTF-8");
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
	}

	/** SIP messages go to the log while the sipTrafficLogging option is on. */
	static void traffic(String message) {
		if (isOn("sipTrafficLogging")) {
			log(message);
		}
	}

	// ---- accounts ----

	static Account findAccount(String id) {
		if (id == null) {
			return null;
		}
		for (Account account : sAccounts) {
			if (account.mId.equals(id)) {
				return account;
			}
		}
		return null;
	}

	static Tree findAccountTree(String id) {
		Account account = findAccount(id);
		return account == null ? null : new Tree(account.toXml());
	}

	static String[] getAccountXmls() {
		String[] result = new String[sAccounts.size()];
		for (int i = 0; i < result.length; i++) {
			result[i] = sAccounts.get(i).toXml();
		}
		return result;
	}

	static int[] getEnabledAccountIndexes() {
		List<Integer> indexes = new ArrayList<Integer>();
		for (int i = 0; i < sAccounts.size(); i++) {
			Account account = sAccounts.get(i);
			if (!account.isGsm() && account.isEnabled()) {
				indexes.add(i);
			}
		}
		int[] result = new int[indexes.size()];
		for (int i = 0; i < result.length; i++) {
			result[i] = indexes.get(i);
		}
		return result;
	}

	static HashMap<String, String> getEmptyAccount() {
		HashMap<String, String> result = new HashMap<String, String>();
		for (int i = 0; i < EMPTY_ACCOUNT.length; i++) {
			result.put(EMPTY_ACCOUNT[i][0], EMPTY_ACCOUNT[i][1]);
		}
		return result;
	}

	/**
	 * Creates or replaces the account uuid from the form's values. Returns null on success, or the
	 * reason the values make no account.
	 */
	static String createAccount(String template, HashMap<String, Node> values, Map<String, String> extra,
			String uuid, boolean disabled) {
		Node username = values.get("username");
		if (username == null || username.getBasicValue() == null || username.getBasicValue().trim().length() == 0) {
			return "Username is empty";
		}
		Account account = findAccount(uuid);
		if (account == null) {
			account = new Account();
			sAccounts.add(account);
		}
		account.mId = uuid;
		account.mAttributes.clear();
		account.mAttributes.put("id", uuid);
		if (extra != null) {
			for (Map.Entry<String, String> e : extra.entrySet()) {
				if (!e.getKey().equals("id") && !e.getKey().equals("disabled")) {
					account.mAttributes.put(e.getKey(), e.getValue());
				}
			}
		}
		if (disabled) {
			account.mAttributes.put("disabled", "1");
		}
		account.mFields.clear();
		for (Map.Entry<String, Node> e : values.entrySet()) {
			account.mFields.put(e.getKey(), e.getValue());
		}
		if (template != null) {
			account.mFields.put("template", new Node("template", template));
		}
		// changed values register anew
		setRegistrationState(account, RegistrationState.Type.NotRegistered);
		if (sDefaultAccountId.length() == 0 || findAccount(sDefaultAccountId) == null) {
			sDefaultAccountId = uuid;
		}
		return null;
	}

	static void deleteAccount(String uuid) {
		Account account = findAccount(uuid);
		if (account != null && !account.isGsm()) {
			sAccounts.remove(account);
		}
	}

	// ---- registration ----

	static void setRegistrationState(final Account account, RegistrationState.Type state) {
		if (account.mState == state) {
			return;
		}
		account.mState = state;
		final String id = account.mId;
		post(new Runnable() {
			public void run() {
				if (sObserver != null && findAccount(id) != null) {
					sObserver.onRegistrationStateChanged(id);
				}
			}
		});
	}

	static RegistrationState.Type getRegistrationState(String id) {
		Account account = findAccount(id);
		return account == null ? RegistrationState.Type.None : account.mState;
	}

	/**
	 * Registers every enabled account with the registrar: it goes Registering, then Registered,
	 * or Unauthorized without a password, or Error without a host or proxy. An account that
	 * takes no incoming calls sends no REGISTER and stays NotRegistered.
	 */
	static void updateAll() {
		for (final Account account : sAccounts) {
			if (account.isGsm()) {
				continue;
			}
			if (!sNetwork || !account.isEnabled() || account.get("incomingDisabled").equals("1")) {
				setRegistrationState(account, RegistrationState.Type.NotRegistered);
				continue;
			}
			if (account.mState == RegistrationState.Type.Registered) {
				continue;
			}
			final String host = account.get("host").length() > 0 ? account.get("host") : account.get("proxy");
			final String user = account.get("username");
			setRegistrationState(account, RegistrationState.Type.Registering);
			// Nothing goes over a network here. A real SIP registration sends this REGISTER to the
			// registrar and waits for its answer. This stub only writes the request to the log,
			// and the runnable below picks the reply from the account's own fields: no host or
			// proxy gives 503 and Error, an empty password gives 401 and Unauthorized, and any
			// other password is taken as accepted with 200.
			traffic("REGISTER sip:" + host + " SIP/2.0\nFrom: <sip:" + user + "@" + host + ">\n");
			post(new Runnable() {
				public void run() {
					if (findAccount(account.mId) != account || account.mState != RegistrationState.Type.Registering) {
						return;
					}
					if (host.length() == 0) {
						traffic("SIP/2.0 503 Service Unavailable\n");
						setRegistrationState(account, RegistrationState.Type.Error);
					} else if (account.get("password").length() == 0) {
						traffic("SIP/2.0 401 Unauthorized\n");
						setRegistrationState(account, RegistrationState.Type.Unauthorized);
					} else {
						traffic("SIP/2.0 200 OK\n");
						setRegistrationState(account, RegistrationState.Type.Registered);
					}
				}
			});
		}
	}

	/** Unregisters every account: Registered ones go Unregistering, then NotRegistered. */
	static void unregisterAll() {
		for (final Account account : sAccounts) {
			if (account.isGsm()) {
				continue;
			}
			if (account.mState == RegistrationState.Type.Registered || account.mState == RegistrationState.Type.Registering) {
				// This unregistering REGISTER with Expires: 0 is also only logged. No reply from a
				// registrar is awaited: the posted runnable moves the account to NotRegistered on
				// a later turn of the main looper, unless its state has changed in between.
				traffic("REGISTER sip:" + account.get("host") + " SIP/2.0\nExpires: 0\n");
				setRegistrationState(account, RegistrationState.Type.Unregistering);
				post(new Runnable() {
					public void run() {
						if (account.mState == RegistrationState.Type.Unregistering) {
							setRegistrationState(account, RegistrationState.Type.NotRegistered);
						}
					}
				});
			} else {
				setRegistrationState(account, RegistrationState.Type.NotRegistered);
			}
		}
	}

	/** The registrar's message-waiting notice for an account's voicemail box (an entry point for tests). */
	public static void messageWaiting(final String accountId, int newMessages, String messageAccount) {
		traffic("NOTIFY sip:" + accountId + " SIP/2.0\nEvent: message-summary\nMessages-Waiting: "
				+ (newMessages > 0 ? "yes" : "no") + "\nMessage-Account: " + messageAccount + "\n");
		sVoicemail.put(accountId, new Voicemail.Record(newMessages, messageAccount));
		post(new Runnable() {
			public void run() {
				if (sObserver instanceof ObserverEx) {
					((ObserverEx) sObserver).onVoiceMail(accountId);
				}
			}
		});
	}

	/** The provider's report of an account's credit (an entry point for tests). */
	public static void balance(final String accountId, String balance) {
		traffic("NOTIFY sip:" + accountId + " SIP/2.0\nEvent: balance\n\n" + balance + "\n");
		sBalances.put(accountId, new Balance.Record(balance));
		post(new Runnable() {
			public void run() {
				if (sObserver != null) {
					sObserver.onBalance(accountId);
				}
			}
		});
	}

	// ---- WAV playback ----

	static String sPlayingFile;
	static int sPlayDurationMs;
	/** Where playback started in the file, and when (uptime), so the position moves with the clock. */
	static int sPlayFromMs;
	static long sPlayStartedAt;

	/** {duration in ms, sample rate, channels} from the file's RIFF header, or null when it is no WAV. */
	static int[] wavInfo(String file) {
		try {
			RandomAccessFile f = new RandomAccessFile(file, "r");
			byte[] header = new byte[44];
			f.readFully(header);
			f.close();
			if (!new String(header, 0, 4, "US-ASCII").equals("RIFF") || !new String(header, 8, 4, "US-ASCII").equals("WAVE")) {
				return null;
			}
			int channels = littleEndian(header, 22, 2);
			int rate = littleEndian(header, 24, 4);
			int bytesPerSecond = littleEndian(header, 28, 4);
			int data = littleEndian(header, 40, 4);
			return new int[] {(int) (data * 1000L / bytesPerSecond), rate, channels};
		} catch (IOException e) {
			return null;
		}
	}

	static int littleEndian(byte[] b, int offset, int length) {
		int v = 0;
		for (int i = length - 1; i >= 0; i--) {
			v = (v << 8) | (b[offset + i] & 0xff);
		}
		return v;
	}

	static boolean playWav(String file) {
		int[] info = wavInfo(file);
		if (info == null) {
			return false;
		}
		// No audio is decoded or played. The stub reads only the RIFF header to get the length,
		// and playbackPosition then derives the position from SystemClock.uptimeMillis alone.
		sPlayingFile = file;
		sPlayDurationMs = info[0];
		sPlayFromMs = 0;
		sPlayStartedAt = SystemClock.uptimeMillis();
		return true;
	}

	/** The playback position in ms; playback ends by itself at the end of the file. */
	static int playbackPosition() {
		if (sPlayingFile == null) {
			return sPlayFromMs;
		}
		long position = sPlayFromMs + SystemClock.uptimeMillis() - sPlayStartedAt;
		if (position >= sPlayDurationMs) {
			sPlayingFile = null;
			sPlayFromMs = 0;
			return sPlayDurationMs;
		}
		return (int) position;
	}

	static void seekPlayback(int ms) {
		sPlayFromMs = Math.max(0, Math.min(ms, sPlayDurationMs));
		sPlayStartedAt = SystemClock.uptimeMillis();
	}

	// ---- ringtones ----

	static void registerRingtone(String handle, String title) {
		sRingtones.put(handle, title);
	}

	/** Plays a registered ringtone as a preview. */
	static boolean previewRingtone(String handle) {
		// No sound is played for the preview. The stub reads only the first four bytes of the raw
		// resource to check that it is CAF or WAV, and records the handle in sPreviewRingtone.
		sPreviewRingtone = playable(handle);
		return sPreviewRingtone != null;
	}

	/** handle, if it is a registered ringtone whose raw resource, read through InputStreamWithSeek, is CAF or WAV audio; else null. */
	static String playable(String handle) {
		if (!sRingtones.containsKey(handle)) {
			return null;
		}
		try {
			InputStreamWithSeek in = new InputStreamWithSeek(Integer.parseInt(handle));
			byte[] magic = new byte[4];
			int n = in.read(magic, 0, 4);
			in.close();
			String type = n == 4 ? new String(magic, "US-ASCII") : "";
			if (type.equals("caff") || type.equals("RIFF")) {
				return handle;
			}
		} catch (Exception e) {
			log("cannot play ringtone " + handle + ": " + e);
		}
		return null;
	}

	// ---- call history ----

	static synchronized long nextRecordId() {
		for (CallHistory.Record record : sHistory) {
			sNextRecordId = Math.max(sNextRecordId, record.id + 1);
		}
		return sNextRecordId++;
	}

	synchronized static CallHistory.Record getRecord(long id) {
		for (CallHistory.Record record : sHistory) {
			if (record.id == id) {
				return record;
			}
		}
		return null;
	}

	/** A new or changed record: listed by the next getChangedRecords and saved. */
	synchronized static void recordChanged(CallHistory.Record record) {
		if (!sHistory.contains(record)) {
			sHistory.add(record);
			Collections.sort(sHistory, BY_DATE);
		}
		sChangedRecords.remove(record);
		sChangedRecords.add(record);
		sHistoryVersion++;
		saveHistory();
	}

	synchronized static CallHistory.Record[] takeRecords(boolean all) {
		List<CallHistory.Record> list = all ? sHistory : sChangedRecords;
		CallHistory.Record[] result = new CallHistory.Record[list.size()];
		for (int i = 0; i < result.length; i++) {
			result[i] = list.get(list.size() - 1 - i);
		}
		sChangedRecords.clear();
		return result;
	}

	synchronized static void historyRemoved(List<CallHistory.Record> removed) {
		for (CallHistory.Record record : removed) {
			sHistory.remove(record);
			sChangedRecords.remove(record);
			deleteRecordingFile(record);
		}
		sHistoryVersion++;
		saveHistory();
	}

	static void deleteRecordingFile(CallHistory.Record record) {
		if (record.recording != null) {
			new File(record.recording).delete();
			record.recording = null;
		}
	}

	static void loadHistory() {
		try {
			BufferedReader in = new BufferedReader(new InputStreamReader(new FileInputStream(file("history.txt")), "UTF-8"));
			String line;
			while ((line = in.readLine()) != null) {
				String[] f = line.split("\t", -1);
				sHistory.add(new CallHistory.Record(Long.parseLong(f[0]), Long.parseLong(f[1]), Long.parseLong(f[2]),
						Long.parseLong(f[3]), CallHistory.Result.Type.valueOf(f[4]), CallHistory.Direction.Type.valueOf(f[5]),
						f[6], f[7], f[8].length() == 0 ? null : f[8]));
			}
			in.close();
		} catch (IOException e) {
			// no calls yet
		}
	}

	static void saveHistory() {
		try {
			Writer w = new OutputStreamWriter(new FileOutputStream(file("history.txt")), "UTF-8");
			for (CallHistory.Record r : sHistory) {
				w.write(r.id + "\t" + r.date + "\t" + r.elapsed + "\t" + r.duration + "\t" + r.result + "\t" + r.direction
						+ "\t" + r.title + "\t" + r.number + "\t" + (r.recording == null ? "" : r.recording) + "\n");
			}
			w.close();
		} catch (IOException e) {
			log("cannot save history: " + e);
		}
	}

	// ---- the ZRTP cache ----

	static class ZrtpEntry {
		/** RTPSecurity.Flags: a shared secret kept (Rs1), the SAS verified (LocalSasVerified). */
		int mFlags;
		boolean mDismissed;
		String mCallerId = "";
	}

	/** What ZRTP keeps of each far end, by number. */
	static final Map<String, ZrtpEntry> sZrtpCache = new HashMap<String, ZrtpEntry>();

	static ZrtpEntry zrtpEntry(String number) {
		ZrtpEntry entry = sZrtpCache.get(number);
		if (entry == null) {
			entry = new ZrtpEntry();
			sZrtpCache.put(number, entry);
		}
		return entry;
	}

	static void loadZrtpCache() {
		try {
			BufferedReader in = new BufferedReader(new InputStreamReader(new FileInputStream(file("zrtp.txt")), "UTF-8"));
			String line;
			while ((line = in.readLine()) != null) {
				String[] f = line.split("\t", -1);
				ZrtpEntry entry = zrtpEntry(f[0]);
				entry.mFlags = Integer.parseInt(f[1]);
				entry.mDismissed = Boolean.parseBoolean(f[2]);
				entry.mCallerId = f[3];
			}
			in.close();
		} catch (IOException e) {
			// no ZRTP calls yet
		}
	}

	static void saveZrtpCache() {
		try {
			Writer w = new OutputStreamWriter(new FileOutputStream(file("zrtp.txt")), "UTF-8");
			for (Map.Entry<String, ZrtpEntry> e : sZrtpCache.entrySet()) {
				w.write(e.getKey() + "\t" + e.getValue().mFlags + "\t" + e.getValue().mDismissed + "\t" + e.getValue().mCallerId + "\n");
			}
			w.close();
		} catch (IOException e) {
			log("cannot save the ZRTP cache: " + e);
		}
	}

	// ---- persistence ----

	static File file(String name) {
		return new File(sDataPath, name);
	}

	static void loadOptions() {
		try {
			InputStream in = new FileInputStream(file("options.properties"));
			sOptions.load(in);
			in.close();
		} catch (IOException e) {
			// first start: the defaults
		}
		if (sOptions.getProperty(".uniqueId") == null) {
			sOptions.setProperty(".uniqueId", Long.toHexString(new java.util.Random().nextLong() & Long.MAX_VALUE));
		}
		sDefaultRingtone = sOptions.getProperty(".ringtone", "default");
		sOptions.remove(".ringtone");
		for (Object key : new ArrayList<Object>(sOptions.keySet())) {
			String name = (String) key;
			if (name.startsWith(".addon.")) {
				sAddons.put(name.substring(7), Boolean.valueOf(sOptions.getProperty(name)));
				sOptions.remove(name);
			}
		}
	}

	static void loadAccounts() {
		Account gsm = new Account();
		gsm.mId = GSM_ACCOUNT_ID;
		gsm.mAttributes.put("id", GSM_ACCOUNT_ID);
		gsm.mAttributes.put("type", "gsm");
		gsm.mFields.put("title", new Node("title", "GSM"));
		gsm.mState = RegistrationState.Type.None;
		sAccounts.add(gsm);
		File f = file("accounts.xml");
		if (!f.exists()) {
			return;
		}
		try {
			Document doc = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(f);
			Element root = doc.getDocumentElement();
			sDefaultAccountId = root.getAttribute("default");
			NodeList list = root.getElementsByTagName("account");
			for (int i = 0; i < list.getLength(); i++) {
				Element e = (Element) list.item(i);
				Account account = new Account();
				NamedNodeMap attrs = e.getAttributes();
				for (int j = 0; j < attrs.getLength(); j++) {
					account.mAttributes.put(attrs.item(j).getNodeName(), attrs.item(j).getNodeValue());
				}
				account.mId = account.mAttributes.get("id");
				NodeList children = e.getChildNodes();
				for (int j = 0; j < children.getLength(); j++) {
					if (children.item(j) instanceof Element) {
						Node node = new Node(XmlTreeShadow.serialize((Element) children.item(j)));
						account.mFields.put(((Element) children.item(j)).getTagName(), node);
					}
				}
				sAccounts.add(account);
			}
		} catch (Exception e) {
			log("cannot load accounts: " + e);
		}
	}

	/** The native savePersistentData: options, add-ons, the default ringtone and the accounts. */
	static void save() {
		if (sDataPath == null) {
			return;
		}
		try {
			Properties all = new Properties();
			all.putAll(sOptions);
			all.setProperty(".ringtone", sDefaultRingtone);
			for (Map.Entry<String, Boolean> e : sAddons.entrySet()) {
				all.setProperty(".addon." + e.getKey(), e.getValue().toString());
			}
			FileOutputStream out = new FileOutputStream(file("options.properties"));
			all.store(out, null);
			out.close();

			Writer w = new OutputStreamWriter(new FileOutputStream(file("accounts.xml")), "UTF-8");
			w.write("<accounts default=\"" + escape(sDefaultAccountId) + "\">");
			for (Account account : sAccounts) {
				if (!account.isGsm()) {
					w.write(account.toXml());
				}
			}
			w.write("</accounts>");
			w.close();
		} catch (IOException e) {
			log("cannot save: " + e);
		}
	}

	static String escape(String s) {
		return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
	}

	static Document parse(String xml) throws Exception {
		return DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(new InputSource(new StringReader(xml)));
	}
}
