/*
 * Loads the softphone native library the first time the class is touched and exposes its functions
 * as static native methods grouped by area in nested classes. The static initializer reads the
 * library base name from the static field library of cz.dorvezo.settings.Settings. It loads a NEON
 * build first when the CPU feature mask allows it and falls back to the plain build. init(Context)
 * stores the shared context and sets up the Java helpers and the native side. Native events come
 * back through the Observer given to setObserver.
 */
package cz.dorvezo.libsoftphone;

import android.content.Context;

import cz.dorvezo.ali.AndroidUtil;
import cz.dorvezo.resources.InputStreamWithSeek;
import cz.dorvezo.sound.BluetoothReceiver;
import cz.dorvezo.sound.VoiceUnit;
import cz.dorvezo.util.CpuFeatures;

public class Instance {

	/**
	 * Assigned by init(Context) before any helper is initialized with it.
	 */
	public static Context context;
	
	static {
		
		int loadType = CpuFeatures.getCpuFeatures();
		// Default base name, kept when Settings or its field cannot be found; System.loadLibrary
		// maps softphone to libsoftphone.so.
		String toLoad = "softphone";
		try{
			java.lang.reflect.Field f = Class.forName("cz.dorvezo.settings.Settings").getField("library");
			toLoad = (String)f.get(null);
		} catch(Exception ex) {
			AndroidUtil.log("Library", "Cannot load library name from Settings, falling back to \"libsoftphone\"");
			// Only checked reflection failures fall back to the default. A runtime failure, such
			// as a ClassCastException from a non-String field, is rethrown and aborts class
			// initialization.
			if(ex instanceof RuntimeException) {
				throw (RuntimeException)ex;
			}
		};
		
		
		loaded: try{
			// the NEON flag of the CPU feature mask marks NEON support
			if((loadType & CpuFeatures.NEON)!=0) {
				try {
					AndroidUtil.log("Library", "Loading Softphone for Neon...");
					// The full name is needed because the nested class Instance.System shadows
					// java.lang.System here. With base name softphone this tries softphone-neon.
					java.lang.System.loadLibrary(toLoad + "-neon");
					// Skips the plain load once the NEON build is in. If that load fails, control
					// falls through to the plain load.
					break loaded;
				}catch (UnsatisfiedLinkError ignore) {
					AndroidUtil.log("Library", "Failed to load Softphone for Neon, trying fallback\n.. " + ignore);
				}
			}
			AndroidUtil.log("Library", "Loading Softphone library...");
			java.lang.System.loadLibrary(toLoad);
		}catch (UnsatisfiedLinkError e) {
			AndroidUtil.log("Library", "Loading failed, do you have the correct one?\n.. " + e);
			// Rethrowing fails class initialization, so later uses of Instance fail instead of
			// reaching unbound native methods.
			throw e;
		}
		AndroidUtil.log("Library", "Loaded");
	}
	
	/**
	 * Stores the context, then sets up the Java helpers, then the native side through the private
	 * init(), and the Bluetooth receiver last.
	 */
	public static void init(Context ctxt) {
		context = ctxt;
		AndroidUtil.init(context);
		VoiceUnit.init(context);
		InputStreamWithSeek.init(context);
		init();
		BluetoothReceiver.init(context);
	}
	
	/**
	 * The native side reports registration, call, DNS and other events through the methods of the
	 * given Observer.
	 */
	public static native void setObserver(Observer o);
	
	public static class Settings {
		public static native void clearChanges();
		public static native void setOptionValue(String name, String value);
		public static native String getOptionValue(String name);
		public static native void triggerSettingsChanged();
	}

	/**
	 * Private, so it is reached only through init(Context), after the Java helpers are set up.
	 */
	private static native void init();
	public static native String getUniqueId();
	public static native String getIMEI();
	public static native String getSerial();
	public static native String getAndroidId();
	public static native String getApplicationId();
	public static native String getModel();
	
	public static class Registration {
		public static native void unregister();
		public static native boolean updateAccount(String id, boolean justSettingsChanged);
		public static native RegistrationState.Type getRegistrationState();
		public static native void networkParametersChanged(NetworkType.Type type);
		public static native Balance.Record getBalance();
		public static native void includeNonStandardSipHeader(String id, String sipHeader, String callId,
				String position);

		public static native void excludeNonStandardSipHeader(String id, String sipHeader, String callId);
	}
	
	/**
	 * Calls are named by string ids, the same ids that Observer's call callbacks pass in.
	 */
	public static class Calls {
		public static native String readIncomingCall();
		public static native boolean answerIncomingCall(String id, NetworkType.Type network);
		public static native boolean rejectIncomingCall(String id);
		public static native boolean notifyIncomingRinging(String id);
		public static native boolean ignoreIncomingCall(String id);
		public static native CallState.Type getCallState(String id);
		public static native boolean close(String id);
		public static native String getCodecString(String id);
		public static native HoldStates getHoldStates(String id);
		public static native boolean hold(String id, boolean on);
		public static native String call(NetworkType.Type network, String number);
		public static native Call.Statistics getStatistics(String callId);
		public static native CallRate.Record getCallRate(String callId);
		public static native String getDTMFDigits(String callId);
		public static native void clearDTMFDigits(String callId);
		public static native Call.PayloadNumbers getPayloadNumbers(String callId);
		public static native void startSimulatedMicrophone(int resId);
		public static native void stopSimulatedMicrophone();
		public static native boolean isSimulatedMicrophone();
		public static native ResponseStatusLine getInviteResponseStatusLine(String callId);
		public static native String findSipHeader(String callId, String header);
		public static native boolean isValidCallId(String callId);
		public static native Contact getContact(String number);
	}
	
	public static class System {

		public static native void applicationDidEnterBackground();
		public static native void applicationWillEnterForeground();
		public static native void applicationWillResignActive();
		public static native void applicationDidBecomeActive();
		public static native boolean applicationIsActive();
		public static native boolean applicationIsInBackground();
		public static native String getCpuVersion();
	}
	
	public static class Audio {
		public static native void setMute(boolean mute);
		public static native void setSpeaker(boolean activate);
		public static native boolean isSpeaker();
		public static native boolean isMute();
		public static native void dtmfOn(byte digit, boolean local);
		public static native void dtmfOff();
		public static native boolean isDeviceMuted();
	}
	
	public static class DNS {
		/**
		 * Returns a long that cancelQuery takes back as its request argument;
		 * Observer.onDNSQueryDone also reports a long requestId.
		 */
		public static native long querySRV(String hostname);

		public static native boolean cancelQuery(long request);
	}
	
	public static class Log {
		public static native void clearLog();
		public static native String getLog();
	}
}
