/*
 * Java entry point to native softphone routines (logging, WAV playback, accounts, addons, HTTPS,
 * base64/DES and SHA-1 helpers), declared as static natives, plus three Java helpers built on
 * them. log3 writes to the Android log and, when logging is enabled, appends a timestamped line to
 * a file. setAddonEnabled keeps a per-addon SharedPreferences flag so the native call learns
 * whether an enable is the first one. createNewAccountFromSimpleXml gathers defaults from the
 * empty account and a plist template, then hands them to createAccount.
 */
package cz.dorvezo.jni;

import android.content.SharedPreferences;
import android.util.Log;

import cz.dorvezo.ali.xml.Node;
import cz.dorvezo.ali.xml.Tree;
import cz.dorvezo.forms.data.Account;
import cz.dorvezo.service.SoftphoneApplication;
import cz.dorvezo.settings.Settings;
import cz.dorvezo.util.Util;

import java.io.FileOutputStream;
import java.io.OutputStreamWriter;
import java.text.DecimalFormat;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class JNI  {
	public static boolean initialized	=	false;
	public static void log3(String s) {
		Log.d("Softphone",s);
		// The Android log line is written on every call; the file append happens only while
		// Settings.loggingEnabled is set.
		if (Settings.loggingEnabled) {
		FileOutputStream f = null;
		try {
		    // The second argument opens the file in append mode, so earlier log lines are kept.
		    f = new FileOutputStream("/sdcard/log.txt",true);
		    OutputStreamWriter out = new OutputStreamWriter(f,"UTF-8");
		    Calendar c = Calendar.getInstance();
		    int hours = c.get(Calendar.HOUR_OF_DAY);
		    int minutes = c.get(Calendar.MINUTE);
		    int seconds = c.get(Calendar.SECOND);
		    // Fractional seconds come from float division minus integer division: 12345678 ms
		    // gives 12345.678 - 12345 = 0.678. The "#.000000" format renders this as ".678000",
		    // appended straight after the unpadded seconds, e.g. "9:5:7.678000".
		    double fract = (double)c.getTimeInMillis()/1000.0 - c.getTimeInMillis()/1000;
		    DecimalFormat ff = new DecimalFormat("#.000000");
		    out.write(hours + ":" + minutes + ":" + seconds + ff.format(fract) + " " + s + "\n");
		    out.close();
		    f.close();
		} catch (Exception e) {
		    // Any failure, including opening the file or the UTF-8 writer, is swallowed after the
		    // raw stream is passed to Util.close.
		    Util.close(f);
		};
		}
	}
    public static native void setLoggingEnabled();
	public static native void clearLog();
	public static native void log2(String s);
	/**
	 * @param a name of a file to append to the path
	 * @return the path
	 */
	public static native String makePath(String a);

	public static native int				 getCurrentPlaybackPosition();
	public static native boolean			 isPlaybackFile();
	public static native void				 stopPlayback();
	public static native boolean			 playWavFile(String file,int flags);
	public static native int[]				 getWavFileInfo(String filename);
	public static native boolean			 saveSipLog(String name);
	public static native void				 setCurrentPlaybackPosition(int a);

	public static native HashMap<String,String> getEmptyAccount();
	public static native String  getG729AddonId();
    /**
     * The third argument is true only on the first enable of an addon id since it was last
     * disabled; setAddonEnabled computes it.
     */
    private static native void setAddonEnabledPrivate(String id,boolean enabled,boolean first);
    public static native boolean isAddonEnabled(String id);
    public static native int[] 		 getEnabledAccounts();
	public static native String  		 createEditPlist(String plist);
	public static native void    		 deleteAccount(String uuid);
	public static native String  		 getApplicationId();
	/**
	 * Create an account from an unformatted HashMap using the account plist template.
	 * @param accountTemplate
	 * @param rawAccount
	 * @return the uuid of the account
	 */
	public static native String createAccount(String accountTemplate,HashMap<String,Node> rawAccount,Map<String,String> extraValues,String accountUuid,boolean edited,boolean isEnabled,boolean automatic,boolean addDesDecode);
	public static native String accountFromAccounts(String strAccouns,int index);
	public static native String  		 getAccount(String uuid);
	public static native int  getAccountCount();
	public static native String  getAccountId(int index);
	public static native String[] getAccounts();
	

	public static native void unregisterAll();

	/**
	 * Post the current sip log
	 * @param s The url to send it as a post request
	 * @param name name of the file
	 * @param callback
	 */
	public static native boolean postSipLog(String s,String name,HttpsCallback callback);
	public static native String getDefaultAccountId();
	public static native void setDefaultAccountId(String uuid);
	public static native void postRegistration(String url,String args);
	public static native void postCall(String url,String args);
	public static native String 	getLog();
	public static native void 	trafficLog(String s);
	public static native String 	getZrtpAddonId();
	public static native boolean getHttps(String s,HttpsCallback callback);
	public static native boolean postHttps(String s,String ss,HttpsCallback callback);
	public static native String  base64DesEncode(String in,String key);
	public static native String  base64DesDecode(String in,String key);
	public static native String sha1HexaString(byte data[]);
	public static void setAddonEnabled(String id,boolean enabled) {
		SharedPreferences p;
		// The "AddonsFirst" preferences map each addon id to whether it has already been enabled.
		p = SoftphoneApplication.sInstance.getSharedPreferences("AddonsFirst", 0);
		if (enabled) {
		    // An id with no stored entry reads as false, so the native call gets first=true and
		    // the flag is then stored as true for later enables.
		    boolean first = p.getBoolean(id,false);
		    setAddonEnabledPrivate(id, true, !first);
		    if (!first) {
		        SharedPreferences.Editor editor = p.edit();
		        editor.putBoolean(id, true);
		        editor.commit();
		    }
		}
		else {
		    // Disabling stores false, so the next enable of this id is treated as a first enable
		    // again.
		    setAddonEnabledPrivate(id, false, false);
            SharedPreferences.Editor editor = p.edit();
            editor.putBoolean(id, false);
            editor.commit();		    
		}
    }

	/**
	 * Create a new account from a simple xml. The values of its child elements are added
	 * to the defaults taken from the empty account and the account plist template.
	 * @param simpleXml
	 * @return the result of {@link #createAccount}
	 */
	public static String createNewAccountFromSimpleXml(String simpleXml) {
	    HashMap<String,Node> accountDefaults = Util.convertMap(getEmptyAccount());
	    Tree smp = new Tree();
	    smp.load(simpleXml);
	    HashMap<String,Node> simple = new HashMap<String,Node>();
	    List<Tree>list = smp.getChildren();
	    Iterator<Tree> iter = list.iterator();
	    while (iter.hasNext()) {
	        Tree tree = iter.next();
	        // Only direct children of the root are copied; a repeated element name keeps the data
	        // of its last occurrence, because put overwrites.
	        simple.put(tree.getName(),new Node(tree.getName(),tree.getData()));
	    }
	    // smp.delete() is called only after every child's name and data have been copied into
	    // simple.
	    smp.delete();
        String template = Util.readResource(Settings.mapPlist2Resource.get(Settings.WHITELABLE_NEW_EDIT_ACCOUNT_PLIST_FILE));
        String uuid = Util.generateId();
        Tree t = new Tree();
        t.load(template);
        // The template's properties are added into accountDefaults before Account.add sees the
        // map.
        Util.addPropsToDefaultValues(t,accountDefaults);
        t.delete();
        Account.add(accountDefaults,simple);
        // The account is created with an empty extra-values map, a freshly generated uuid,
        // edited=true, isEnabled=false, automatic=false and addDesDecode=true.
        return createAccount(template,accountDefaults,new HashMap<String,String>(), uuid,true,false,false,true);
	}
}
