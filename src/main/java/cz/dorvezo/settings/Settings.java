/*
 * Keeps the app-wide configuration in mutable static fields with defaults. At startup the
 * whitelabel setup overwrites some of them, and the rest of the app reads them. It also maps plist
 * file names to raw resources, holds fixed service endpoint strings, and reads the app's version
 * code and name from the PackageManager.
 */
package cz.dorvezo.settings;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.view.View;
import android.webkit.WebViewClient;

import cz.dorvezo.forms.data.AccountManagement;
import cz.dorvezo.forms.gui.FormActivity;
import cz.dorvezo.softphone.EulaInterface;
import cz.dorvezo.softphone.R;

import java.util.HashMap;
import java.util.Map;

public class Settings {
	public static boolean whitelabel = false;
	public static boolean whitelabelLicensing = true;
	public static boolean useShop = true;
	public static boolean dontBuyAlien = false;
	/**
	 * Null until whitelabel setup assigns it.
	 */
	public static String applicationId;
	public static String addonCode = null;
	public static String couponId;
	public static Class<?> loginDialogClass = null;
	public static EulaInterface eula = null;
	public static String library = "softphone-audio";
	public static boolean requestCoupon = false;
	public static boolean payedMain = false;
	public static boolean beta = false;
	public static boolean demo = false;
	public static boolean loggingEnabled = false;
	public static boolean addonsInSettings = true;
	public static boolean addBalance = true;
	public static boolean shareWithFriends = false;
	public static String shareWithFriendsFacebookURL = null;
	public static String facebookAppId = null;
	public static String secondAccountPrefix = null;
	public static String secondAccountName = null;
	public static boolean voiceMailButtonHidden = false;
	public static boolean hideDeleteScross = false;
	public static boolean backspaceRightofNumber = false;
	public static int historyContactBackground = 0;
	public static int historyDetailEmptyPortrait = R.drawable.empty_portrait;
	public static boolean integrateWithNativeHistory = true;
	public static boolean backgroundOptionInExitConfirmation = true;
	public static Class<?> formActivity = FormActivity.class;
	/**
	 * The default handler. Whitelabel setup may swap in a subclass, and SoftphoneApplication.start
	 * calls initRingtones on whichever one is set by then.
	 */
	public static AccountManagement accountManagement = new AccountManagement();
	public static boolean showGSMAccount = false;
	public static boolean showSipAccountsListLegend = true;
	public static WebViewClient embededBrowserClient = null;
	public static boolean useNativeBrowser = false;
	public static boolean showNewAccountDialog = true;
	public static boolean showNewAccountDialogOnce = false;
	public static Class<?> customNewAccountActivity = null;
	public static boolean changeCallButtons = true;
	public static String defaultQuickdialDescription = null;
	public static boolean ignoreQuickdialLongClick = false;
	public static boolean hideQuickDialType = true;
	public static boolean quickDialShowEditWhenEmpty = true;
	public static boolean quickDialDescriptionEditText = false;
	public static boolean quickDialHideEmptyLabel = true;
	public static boolean enableDialerEditMode = true;
	public static boolean showCallEstablishedState= true;
	public static boolean showHistoryListResult= true;
	public static boolean showHistoryListNumber= true;
	public static boolean showHistoryListTypeGroup= true;
	public static int historyListCallTypeImageResource = R.id.icon;
	public static boolean g729ToFront = false;
	public static boolean historyListBackgroundColorDT = false;
	public static boolean showAdvancedPreferences = true;
	public static boolean hideSdcardLog = false;
	public static boolean hideSipLog = false;
	public static boolean forceHideLoggingSettings = false;
	public static boolean hideSipLogSendToDorvezo = false;
	public static String registrationUrl = null;
	public static boolean showScreenHardwareLockOptions = true;
	public static boolean showPhotoOnCallIfNoContact = false;
	public static int quickdialNewCaption = 0;
	public static boolean bluetoothSettingsEnabled = true;
	public static boolean reCreateDeletedAccount = false;
	public static boolean dialingNumberOnly = false;
	/**
	 * Holds a View visibility constant, GONE by default, rather than a boolean.
	 */
	public static int call6ButtonsHiddenState = View.GONE;
	public static boolean dialingDTMFNative = false;
	public static int simulatedMicrophoneResource = R.raw.gsminterruption;
	public static boolean showRecordAllCallsCheckbox = true;
	public static boolean changeCallButtonTextColor = false;
	public static boolean showFormSubactivityButtons = true;
	public static boolean configurableCountryFlag = true;
	
	/**
	 * Empty by default. WhitelableSpecificSettings replaces this array and extraStrings with two
	 * arrays of equal length, in matching order.
	 */
	public static int[] extraStringKeys = new int[]{};
	public static int[] extraStrings = new int[] {};
	/**
	 * Filled in the static initializer below with nine entries. RINGTONE_WAV_FILE has no entry, so
	 * looking it up returns null.
	 */
	public static Map<String, Integer> mapPlist2Resource = new HashMap<String, Integer>();
	
	public static final String RINGTONE_WAV_FILE = "rp.wav";
	public static final String CODEC_PLIST_FILE = "codec.plist";
	public static final String CODEC3G_PLIST_FILE = "codec3g.plist";
	public static final String DTMF_PLIST_FILE = "dtmf.plist";
	public static final String NEW_ACCOUNT_PLIST_FILE = "newaccount.plist";
	public static final String EDIT_ACCOUNT_PLIST_FILE = "editaccount.plist";
	public static final String WHITELABLE_NEW_EDIT_ACCOUNT_PLIST_FILE = "accounttemplate.plist";
	public static final String ADVANCED_PLIST_FILE = "advanced.plist";
	public static final String OUTBOUND_PROXY_PLIST_FILE = "outboundproxy.plist";
	public static final String SRTP_PLIST_FILE = "srtp.plist";

	
    public static final String SHOP_PC_ROOT_URL = "https://shop.vendor.example/";
    public static final String SHOP_HAS_BOUGHT_URL = "https://shop.vendor.example/api/apps";
    public static final String SHOP_BROWSER_SHOPPING_URL = "https://shop.vendor.example/purchase";
	public static final String SIP_LOG_URL = "https://www.vendor.example/SIPLog/upload.php";
    public static final String NEW_ACCOUNT_URL = "http://providers.vendor.example/api/accounts";

	/**
	 * Evaluates as 2*7*24*3600*1000 = 1,209,600,000 ms. This is int arithmetic, widened to long
	 * only on assignment, and it stays below Integer.MAX_VALUE (2,147,483,647), so it does not
	 * overflow. Raising the weeks factor to 2 or more further would overflow unless a factor is
	 * made long.
	 */
	public static final long WHITELABLE_CALL_REGISTRATION_PERIOD_MS = 2/*weeks*/ * 7/*days*/ * 24/*hours*/ * 3600/*seconds*/ * 1000/*milis*/;
	
	/**
	 * Zero until initSettings(Context) runs.
	 */
	public static int appVersionCode;
	/**
	 * The SDK level as a string; SoftphoneApplication.start writes it into the traffic log.
	 */
	public static String osVersionCode = android.os.Build.VERSION.SDK;
	
	//features
	public static final class Features {
		public static final class Calls {
			public static boolean recording = true;
			public static boolean multiple = false;
			public static boolean groups = false;
			public static boolean transfer = false;
		}
	}
	
	//visible components
	public static final class Show {
		public static final class Calls {
			public static boolean codec = true;
		}
	}
	
	/**
	 * Each addon has three independent flags: alwaysOn, addon and coupon.
	 */
	public static final class Addons {
		public static final class Zrtp {
			public static boolean alwaysOn = false;
			public static boolean addon = true;
			public static boolean coupon = false;
		}
		public static final class G729 {
			public static boolean alwaysOn = false;
			public static boolean addon = true;
			public static boolean coupon = false;
		}
	}
	
	static {
		// Runs once when the class is first used, so the map is complete before any code can read
		// it.
		mapPlist2Resource.put(NEW_ACCOUNT_PLIST_FILE, R.raw.newaccount); 
		mapPlist2Resource.put(EDIT_ACCOUNT_PLIST_FILE, R.raw.editaccount);
		mapPlist2Resource.put(WHITELABLE_NEW_EDIT_ACCOUNT_PLIST_FILE, R.raw.accounttemplate);
		mapPlist2Resource.put(ADVANCED_PLIST_FILE, R.raw.advanced);
		mapPlist2Resource.put(DTMF_PLIST_FILE, R.raw.dtmf);
		mapPlist2Resource.put(CODEC_PLIST_FILE, R.raw.codec);
		mapPlist2Resource.put(CODEC3G_PLIST_FILE, R.raw.codec3g);
		mapPlist2Resource.put(OUTBOUND_PROXY_PLIST_FILE, R.raw.outboundproxy);
		mapPlist2Resource.put(SRTP_PLIST_FILE, R.raw.srtp);
	}
	
	/**
	 * Not the same method as the no-argument WhitelableSpecificSettings.initSettings; this one
	 * only caches the version code.
	 */
	public static void initSettings(Context context) {
		appVersionCode = getAppVersion(context);
	}

	public static int getAppVersion(Context context) {
		String packageName = context.getPackageName(); 
		PackageManager pm = context.getPackageManager();
		// Returns -1 if the package lookup fails.
		int version = -1;
		try {
			PackageInfo infos = pm.getPackageInfo(packageName, 0);
			version = infos.versionCode;
		}
		catch (PackageManager.NameNotFoundException e) {
		}
		return version;
	}

	public static String getAppVersionName(Context context) {
		String packageName = context.getPackageName(); 
		PackageManager pm = context.getPackageManager();
		// Returns an empty string if the lookup fails.
		String version = "";
		try {
			PackageInfo infos = pm.getPackageInfo(packageName, 0);
			version = infos.versionName;
		}
		catch (PackageManager.NameNotFoundException e) {
		}
		return version;
	}
}
