/*
 * Static helpers for the softphone app: file, resource and image loading, view and dialog helpers,
 * account and call queries, and a timed shutdown. Most helpers reach platform services through the
 * application instance in SoftphoneApplication.sInstance, so that instance must exist before they
 * run. The shutdown path goes from exitWithUnregisterAll, which unregisters every account and
 * resets the shared tasks counter, to ExitCheck ticks that poll allUnregistered and finally call
 * exitNow. canCall and createCallErrorDialog form a pair: the dialog ids that canCall shows are
 * the ones createCallErrorDialog builds.
 */
package cz.dorvezo.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.content.res.XmlResourceParser;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.telephony.TelephonyManager;
import android.view.View;
import android.view.ViewGroup;

import cz.dorvezo.ali.xml.Node;
import cz.dorvezo.ali.xml.Tree;
import cz.dorvezo.forms.data.Account;
import cz.dorvezo.forms.gui.FormActivityBase;
import cz.dorvezo.jni.JNI;
import cz.dorvezo.libsoftphone.Instance;
import cz.dorvezo.libsoftphone.NetworkType;
import cz.dorvezo.libsoftphone.RegistrationState;
import cz.dorvezo.libsoftphone.Softphone;
import cz.dorvezo.libsoftphoneEx.InstanceEx;
import cz.dorvezo.service.SoftphoneApplication;
import cz.dorvezo.service.SoftphoneService;
import cz.dorvezo.settings.Settings;
import cz.dorvezo.softphone.CustomAlertActivity;
import cz.dorvezo.softphone.MainTabActivity;
import cz.dorvezo.softphone.R;

import java.io.BufferedReader;
import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.xmlpull.v1.XmlPullParserException;

public class Util {
	public final static String DIALER_CURRENT_NUMBER = "DIALER_CURRENT_NUMBER";
	public final static String CALL_PREFERENCES = "CALL_PREFERENCES";
	/** Returns `index` of `key` in `list`.
	 * @param key to search for
	 * @param list to search in
	 */
	static public int getIndex(String key, List<String> list) {
		// Linear scan that returns the first match, or -1 if there is none; key must be non-null
		// because equals is called on it.
		int n = list.size();
		for (int i = 0; i < n; i++) {
			if (key.equals(list.get(i))) return i;
		}
		return -1;
	}
	
	public static void setOnKeyListenerToAll(View v, View.OnKeyListener l, Object excluded)
	{
		// The excluded view returns before recursion, so its whole subtree keeps its old
		// listeners.
		if (v.equals(excluded))
			return;
		v.setOnKeyListener(l);
		if (v instanceof ViewGroup)
		{
			ViewGroup g = (ViewGroup) v;
			int n = g.getChildCount();
			for (int i = 0; i < n; i++)
			{
				setOnKeyListenerToAll(g.getChildAt(i), l, excluded);
			}
		}
	}
	
	public static String getHumanReadableTime(long ms)
	{
		// Whole seconds only, and hours are dropped: 3725000 ms gives dif 3725, min 62 % 60 = 2
		// and s 5, so the result is "02:05".
		long dif = ms / 1000;
		int min = (int)(dif / 60 % 60);
		int s = (int)(dif % 60);
		String sSec = Integer.toString(s);
		String sMin = Integer.toString(min);
		if (sSec.length() < 2)
			sSec = '0' + sSec;
		if (sMin.length() < 2)
			sMin = '0' + sMin;
		return sMin + ':' + sSec;
	}
	public static ColorStateList loadColorStateList(int resourceId, Context context) {
		// Stays null if the XML cannot be parsed or read, so callers must handle a null list.
		ColorStateList colorStateList = null;
		try {
			XmlResourceParser xrp = context.getResources().getXml(resourceId);
			colorStateList = ColorStateList.createFromXml(context.getResources(), xrp);
		} catch (XmlPullParserException e) {
			// no color list
		} catch (IOException e) {
			// no color list
		}
		return colorStateList;
	}
	
	static public String readFile(String fileName) {
		BufferedReader in = null;
		try {
			StringBuffer buf = new StringBuffer();
			in = new BufferedReader(new InputStreamReader(new FileInputStream(new File(fileName))));
			String inputLine;
			while ((inputLine = in.readLine()) != null) {
			    buf.append(inputLine);
			    buf.append('\n');
			}
			in.close();
			return buf.toString();
			
		} catch (Exception e) {
			JNI.log2(e.toString());
			close(in);
			// Any failure, including a missing file, yields an empty string after logging; callers
			// cannot tell an error from an empty file.
			return "";
		}
	}

	
	static public String readResource(int res)
	{
		// Same line joining as readFile, but reads a raw resource through the application's
		// resources; failures log and return "".
		StringBuffer buf = new StringBuffer();
		try{
		InputStream inResource = SoftphoneApplication.sInstance.getResources().openRawResource(res);
		BufferedReader in = new BufferedReader(new InputStreamReader(inResource));
		String inputLine;
		while ((inputLine = in.readLine()) != null) {
		    buf.append(inputLine);
		    buf.append('\n');
		}
		in.close();
		return buf.toString();
		
		} catch (Exception e) {
			JNI.log2(e.toString());
			return "";
		}
	}
	
	private static Drawable scaleBitmap(Bitmap bitmap, int maxLengthSide, boolean width) {
		int w = bitmap.getWidth();
		int h = bitmap.getHeight();
		// The flag picks which side is limited: width when true, height when false.
		int side = w;
		if (width) {
			side = w;
		} else {
			side = h;
		}
		Drawable drawable = null;
		// Only downscales; the same ratio goes on both axes, so the aspect ratio is kept. Example:
		// 800x600 with max 400 and width true gives ratio 0.5 and a 400x300 bitmap. Smaller images
		// are wrapped as they are.
		if (side > maxLengthSide) {
			float ratio = (float)maxLengthSide / (float)side;
			
			Matrix matrix = new Matrix();
			matrix.postScale(ratio, ratio);
			Bitmap bitmapRescaled = Bitmap.createBitmap(bitmap, 0, 0, w, h, matrix, true);
			drawable = new BitmapDrawable(bitmapRescaled);
		} else {
			drawable = new BitmapDrawable(bitmap);
		}
		return drawable;		
	}
	
	public static Drawable loadAndScaleImage(String urlString, int maxLengthSide, boolean width)
	throws MalformedURLException, IOException {
		// Fetches the URL content as a stream and decodes it; URL and IO errors propagate to the
		// caller.
		URL url = new URL(urlString);
		InputStream inputStream = (InputStream) url.getContent();
		Bitmap bitmap = BitmapFactory.decodeStream(inputStream);
		inputStream.close();
        return scaleBitmap(bitmap, maxLengthSide, width);
	}
	
	public static Drawable loadAndScaleResource(int resource, int maxLengthSide, boolean width) {		
		Bitmap bitmap = BitmapFactory.decodeResource(SoftphoneApplication.sInstance.getResources(), resource);
        return scaleBitmap(bitmap, maxLengthSide, width);
	}
	

		
	public static void startWhitelableAccountDialog(Activity activity, boolean forceNew) {
		Intent i = new Intent();
		i.setClass(activity, Settings.formActivity);
		i.putExtra(FormActivityBase.INTENT_EXTRA_PATH, Settings.WHITELABLE_NEW_EDIT_ACCOUNT_PLIST_FILE);
		i.putExtra(FormActivityBase.INTENT_EXTRA_PROVIDER_INDEX, 0);
		i.putExtra(FormActivityBase.INTENT_EXTRA_PLIST_FILE, false);
		
		// Edit mode only when not forced and more than one account exists; otherwise the form
		// opens for a new account only.
		if (!forceNew && JNI.getAccountCount() > 1) {
			String[] accountIds = JNI.getAccounts();
			String id = null;
			String id2 = null;
			// Without a second-account prefix, the first non-GSM account is edited. With a prefix,
			// each non-GSM account goes to id if its map lacks the prefix key and to id2 if it has
			// it, and a later match overwrites an earlier one.
			if (Settings.secondAccountPrefix == null) {
				for (int i1 = 0; i1 < accountIds.length; i1++) {
					Account account = new Account(accountIds[i1]);
					if (!account.isGsm()) {
						id = account.mId; 
						break;
					}
				}	
			} else {
				for (int i1 = 0; i1 < accountIds.length; i1++) {					
					JNI.log2("--------------- Account " + i1 + "------------" + accountIds[i1]);
					Account account = new Account(accountIds[i1]);
					if (!account.isGsm()) {						
						if (account.mMap.get(Settings.secondAccountPrefix) == null) {
							id = account.mId; 
						} else {
							id2 = account.mId;
						}
					}
				}	
			}
			i.putExtra(FormActivityBase.INTENT_EXTRA_EDIT_ONLY, true);
			i.putExtra(FormActivityBase.INTENT_EXTRA_ID, id);
			i.putExtra(FormActivityBase.INTENT_EXTRA_ID2, id2);
			i.putExtra(FormActivityBase.INTENT_EXTRA_MENU_ENABLED, true);
			FormActivityBase.requestClear();
		} else {
			i.putExtra(FormActivityBase.INTENT_EXTRA_NEW_ONLY, true);
		}
		FormActivityBase.requestClear();
		// The form result comes back to the activity tagged with REQUEST_CODE_FORM.
		activity.startActivityForResult(i, REQUEST_CODE_FORM);
	}
	
	public final static int REQUEST_CODE_FORM = 0x9e;

	static public void exitNow() {
		JNI.log3("exitNow()");
		Context context = SoftphoneApplication.sInstance;
		// With no application instance there is nothing to stop, so the call does nothing.
		if (null != context) {			
			context.stopService(new Intent(context, SoftphoneService.class));
		}
	}
	
	public static boolean allUnregistered() {
    	int accountCount = JNI.getAccountCount();
    	// None, NotRegistered and Error count as unregistered; any other state returns false at
    	// once. With zero accounts the result is true.
    	for (int i = 0; i < accountCount; ++i) {
    		switch(Softphone.getRegistrationState(JNI.getAccountId(i))) {
    		case None:
    		case NotRegistered:
    		case Error:
    			continue;
    		default:
    			return false;
    		}
    	}
    	
    	return true;
    }
    
	/**
	 * Check counter shared with ExitCheck; reset before each shutdown and incremented on the
	 * handler's thread, where the seventh check forces the exit.
	 */
	static int tasks;
	
	static public void exitWithUnregisterAll() {
		JNI.log3("exitWithUnregisterAll()");
		JNI.unregisterAll();
		tasks = 0;
		Timer timer = new Timer();
		// The Handler binds to the calling thread's Looper, so this must run on a thread that has
		// one; every check then runs on that thread.
		Handler handler = new Handler();
		TimerTask task = new ExitCheck(handler, timer);
		// First check fires at once and then every 1000 ms, so the exit comes after at most seven
		// checks, about six seconds.
		timer.scheduleAtFixedRate(task, 0, 1000);
	}
			

	public static String generateId()
    {
   		// Current time in milliseconds as a decimal string; two calls in the same millisecond
   		// return the same id.
   		long timeStamp = Calendar.getInstance().getTimeInMillis();
    	return Long.toString(timeStamp);
    }
	
	/** Merges the default values of the account's props into the hash table
	 * @param account Account template tree containing the "props" element
	 * @param defaultValues Destination hash table of nodes where parsed nodes are inserted
	 */
	public static void addPropsToDefaultValues(Tree account, HashMap<String, Node> defaultValues) {
			
        Tree props = account.getFirstChild("props");
        List<Tree> propList = props.getChildren();
        Iterator<Tree> i = propList.iterator();
        while (i.hasNext()) {
        	Tree prop = i.next();
        	Map<String, String> attrs = prop.getAttributes();
        	String name = attrs.get("name");
        	String def = attrs.get("default");
        	// Props lacking either a name or a default are skipped; a prop whose name is already
        	// in the map replaces the earlier node.
        	if (name != null && def != null) {
        		defaultValues.put(name, new Node(name, def));
        	}
        }
	}
	
    static public final int OUTPUT_FILE_NOT_FOUND = 2;
    public static final int INPUT_FILE_NOT_FOUND = 1;
    public static final int INPUT_FILE_IO = 3;
    public static final int OUTPUT_FILE_IO = 4;
    /** Copies the content of `in` into `out` file.
     *  @Return 0 if success or error code (one of INPUT_FILE_NOT_FOUND OUTPUT_FILE_NOT_FOUND INPUT_FILE_IO OUTPUT_FILE_IO
     * @param in Input file
     * @param out Output file
     */
    public static int copy(String in, String out) {
    	// Tracks which side was in use when an exception hit: true around opening and reading the
    	// input, false around opening the output and writing. Example: if the output cannot be
    	// opened, inFlag is false and OUTPUT_FILE_NOT_FOUND is returned.
    	boolean inFlag = true;
    	FileInputStream fi = null;
    	FileOutputStream fo = null;
		try {
    		 fi = new FileInputStream(in);
    		 inFlag = false;
    		 fo = new FileOutputStream(out);

    		 byte[] buf = new byte[4096];
    		 int res;
    		 inFlag = true;
    		 while((res = fi.read(buf)) > 0) {
    			inFlag = false;
    			fo.write(buf, 0, res);
    			inFlag = true;
    		 }
    		 inFlag = true;
    		 fi.close();
    		 inFlag = false;
    		 fo.close();
    	 } catch (FileNotFoundException e) {
    		 if (inFlag)
    			 return INPUT_FILE_NOT_FOUND;
    		 return OUTPUT_FILE_NOT_FOUND;
    	 } catch (IOException e) {
    		 if (inFlag)
    			 return INPUT_FILE_IO;
    		 return OUTPUT_FILE_IO;
    	 } finally {
    		 // Runs on both success and failure; close ignores nulls and close errors, so closing
    		 // an already closed stream here does no harm.
    		 close(fi);
    		 close(fo);
    	 }
    	 // Reached only when no exception was thrown.
    	 return 0;
	}
	
    /** Closes a stream, if there is one, and ignores a failure to close it. */
    public static void close(Closeable stream) {
    	if (stream != null) {
    		try {
    			stream.close();
    		} catch (IOException e) {
    		}
    	}
    }

    /** Returns a multi-line string representation of `t` with its stack trace.
     * @param t Throwable object
     */
    public static String getStackTrace(Throwable t) {
    	StackTraceElement[] stack = t.getStackTrace();
    	StringBuffer buf = new StringBuffer();
    	// Output looks like the exception text, " at ", then one "method File.java:line" entry per
    	// frame, each ending in a newline.
    	buf.append(t.toString());
    	buf.append(" at \n");
    	for (int i = 0; i < stack.length; i++) {
    		StackTraceElement s = stack[i];
    		buf.append(s.getMethodName());
    		buf.append(' ');
    		buf.append(s.getFileName()); 
    		buf.append(':');
    		buf.append(s.getLineNumber());
    		buf.append('\n');
    	}
    	return buf.toString();
    }

    /** Returns unique id prefixed with addon code (if set) */
    public static String getLicense() {
    	// With an addon code of "X" the result is "X-" followed by the unique id; without one it
    	// is the bare id.
    	String license = (Settings.addonCode == null ? "" : (Settings.addonCode + "-"));
    	license += Instance.getUniqueId();
    	return license;
    }
    
    @SuppressWarnings("deprecation")
	public static boolean isProximitySensor() {
    	SensorManager manager = (SensorManager)SoftphoneApplication.sInstance.getSystemService(Context.SENSOR_SERVICE);
    	Sensor sensor =  manager.getDefaultSensor(Sensor.TYPE_PROXIMITY);
    	// True only when the device reports a default proximity sensor.
    	return (sensor != null);
    }
    
    /** Converts Map<String, String> into HashMap<String, Node> and returns thus converted map */
    public static HashMap<String, Node> convertMap(Map<String, String> in) {
    	HashMap<String, Node> out = new HashMap<String, Node>();
    	Iterator<String> i = in.keySet().iterator();
    	while (i.hasNext()) {
    		String key = i.next();
    		String val = in.get(key);
    		// Each entry becomes a Node named by its key, so the result has exactly the input's
    		// keys.
    		out.put(key, new Node(key, val));
    	}
    	return out;
    }

    public static String get(Map<String, Node> map, String key) {
    	Node n = map.get(key);
    	// A missing key gives null rather than an exception.
    	return n == null ? null : n.getBasicValue();
    }
    
    public static int getAudioMode() {
    	int index;
    	String value = Instance.Settings.getOptionValue("audioMode");
    	try {
    		// A missing or non-numeric option, or a value outside 0..3, falls back to 0; for
    		// example "5" gives 0.
    		index = Integer.valueOf(value);
    		if (index < 0 || index > 3) {
    			index = 0;
    		}
    	} catch (NullPointerException e) {
    		index = 0;
    	} catch (NumberFormatException e) {
    		index = 0;
    	}
    	return index;
    }
	
    public static boolean startAlert(String xml, boolean onlyIfNeeded) {
    	// Starts the alert unless one is already shown and onlyIfNeeded is set; the return value
    	// says whether an activity was started.
    	if (!CustomAlertActivity.instanceExists() || !onlyIfNeeded) {
    		Intent i = new Intent();
    		i.setClass(SoftphoneApplication.sInstance, CustomAlertActivity.class);
    		i.putExtra("EXTRA_XML", xml);
    		// NEW_TASK is required because the activity is started from the application context,
    		// not from an activity.
    		i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
    		SoftphoneApplication.sInstance.startActivity(i);
    		return true;
    	} else {
    		return false;
    	}
    }
    
    public static boolean isEmulator(Context context) {
    	try {
        	String deviceId = ((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE)).getDeviceId();	        	
			return "000000000000000".equals(deviceId);
		} catch (Exception e) {			
			// Any failure of the device id lookup yields false.
			return false;
		}
    }
    
    public static boolean isNonWiFi() {
    	ConnectivityManager man = (ConnectivityManager)SoftphoneApplication.sInstance.getSystemService(Context.CONNECTIVITY_SERVICE);
    	NetworkInfo info = man.getActiveNetworkInfo();
    	
    	// True only for an active, connected network that is not WiFi; no network or WiFi gives
    	// false.
    	return info != null && info.getState() == NetworkInfo.State.CONNECTED && info.getType() != ConnectivityManager.TYPE_WIFI;
    }

	public static void setBackToCallView(Activity activity) {
		View backToCall = activity.findViewById(R.id.back_to_call);
		if (backToCall != null) {
			// The view is always registered with the main tab activity, but it is only made
			// visible here, never hidden.
			MainTabActivity.instance.addBackToCallView(backToCall);
			if (Softphone.Calls.getNonTerminalCallCount() > 0) {
				backToCall.setVisibility(View.VISIBLE);
			}
		}
	}

	public static String getFirstCallBeeingTransfered() {
		int nGroup = Softphone.Calls.getGroupCount();
		// Scans groups in order and each group's calls in order, returning the first call in
		// transfer, or null if none is.
		for (int iGroup = 0; iGroup < nGroup; ++iGroup) {
			String groupId = Softphone.Calls.getGroup(iGroup);
			int nCall = Softphone.Calls.getGroupSize(groupId);
			for (int iCall = 0; iCall < nCall; ++iCall) {
				String callId = Softphone.Calls.getCallFromGroup(groupId, iCall);
				if (Softphone.Calls.isTransferring(callId)) {
					return callId;
				}
			}
		}
		return null;
	}

	/**
	 * Cancel all transfers (does not matter which call group they are)
	 */
	public static void cancelAllTransfers() {
		int nGroup = Softphone.Calls.getGroupCount();
		for (int iGroup = 0; iGroup < nGroup; ++iGroup) {
			String groupId = Softphone.Calls.getGroup(iGroup);
			int nCall = Softphone.Calls.getGroupSize(groupId);
			for (int iCall = 0; iCall < nCall; ++iCall) {
				String callId = Softphone.Calls.getCallFromGroup(groupId, iCall);
				if (Softphone.Calls.isTransferring(callId)) {					
					Softphone.Calls.cancelTransfer(callId);
				}
			}
		}
	}

	public static NetworkType.Type getNetworkType() {
    	NetworkInfo info = SoftphoneApplication.sInstance.mConnectivityManager.getActiveNetworkInfo();
    	// No active network maps to Wifi; any active non-WiFi network maps to ThreeG.
    	return (info != null && info.getType() != ConnectivityManager.TYPE_WIFI) ? NetworkType.Type.ThreeG : NetworkType.Type.Wifi; 
	}
	
	/**
	 * Removes from a comma list every item found in a second comma list, keeping order. Example:
	 * universum "a,b,c" and set "b" give "a,c"; repeated items in universum are all removed.
	 */
	public static String getComplementValues(String universum, String set) {
		String[] ca = universum.split(",");
		String[] cc = set.split(",");
		for (int i = 0; i < ca.length; ++i) {
			for (int j = 0; j < cc.length; ++j) {
				if (ca[i].equals(cc[j])) {
					ca[i] = null;					
					break;
				}
			}
		}
		StringBuffer s = new StringBuffer();
		for (int i = 0; i < ca.length; ++i) {
			if (ca[i] != null) {
				if (s.length() != 0) {
					s.append(',');
				}
				s.append(ca[i]);
			}
		}
		return s.toString();
	}

	public static boolean isAddonInList(String addonId, List<String> addons) {
		if (addonId == null || addons == null) {
			return false;
		}
		// Addon entries are matched against the application id, a dot and the addon id, compared
		// exactly; a null id or list gives false.
		String s = JNI.getApplicationId() + '.' + addonId;
		for (String string : addons) {
			if (string != null && string.equals(s)) {
				return true;
			}
		}
		return false;
	}

	
	public static boolean isG729InList(List<String> addOns) {
		String g729ClassId = JNI.getG729AddonId();
		return isAddonInList(g729ClassId, addOns);
	}

	public static boolean isZrtpInList(List<String> addOns) {
		return isAddonInList(JNI.getZrtpAddonId(), addOns);
	}

	public static boolean startWith(String s, String start) {
		// Null arguments or a string shorter than the prefix give false instead of throwing.
		return (s == null || start == null || s.length() < start.length() ? false : s.substring(0, start.length()).equals(start));
	}

	public static boolean endsWith(String s, String end) {
		// Same null and length guards as startWith, comparing the tail of s.
		return (s == null || end == null || s.length() < end.length() ? false : s.substring(s.length() - end.length(), s.length()).equals(end));
	}

	public static boolean canCall(boolean useActivityParent, Activity activity) {
		String accountId = InstanceEx.Registration.getDefaultAccountId();
		RegistrationState.Type state = Softphone.getRegistrationState(accountId);
		boolean out = true;
		// Registered and NotRegistered both allow the call. Any other state shows a dialog whose
		// id must match a case in createCallErrorDialog.
		if (state != RegistrationState.Type.Registered && state != RegistrationState.Type.NotRegistered) {
			out = false;
			if (useActivityParent) {
				// With useActivityParent the dialog goes on the parent activity, which must not be
				// null.
				activity = activity.getParent();
			}
			// No registration at all while offline gets the network dialog; every other failing
			// state gets the general one.
			if (state == RegistrationState.Type.None && !Softphone.isNetwork()) {
				activity.showDialog(MainTabActivity.DIALOG_CALL_FAILED_NETWORK);
			} else {
				activity.showDialog(MainTabActivity.DIALOG_CALL_FAILED);
			}
		}
		return out;
	}

	/**
	 * Returns null for any id other than DIALOG_CALL_FAILED and DIALOG_CALL_FAILED_NETWORK. The OK
	 * buttons have no action and only dismiss.
	 */
	public static AlertDialog createCallErrorDialog(int id, final Activity activity) {
		Resources r = activity.getResources();
		switch (id) {
		case MainTabActivity.DIALOG_CALL_FAILED:
			return new AlertDialog.Builder(activity)
					.setTitle(r.getString(R.string.connection_failed))
					.setMessage(r.getString(R.string.app_name) + r.getString(R.string.is_not_registered))
					.setPositiveButton(r.getString(R.string.ok), new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int whichButton) {
						}
					})
					.create();
		case MainTabActivity.DIALOG_CALL_FAILED_NETWORK:
			return new AlertDialog.Builder(activity)
					.setTitle(r.getString(R.string.no_network_connection))
					.setMessage(r.getString(R.string.please_connect_to_network))
					.setPositiveButton(r.getString(R.string.ok), new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int whichButton) {
						}
					})
					.create();
		default:
			return null;
		}
	}
}
