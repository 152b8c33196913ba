/*
 * Hosts the app's main tabbed screen and drives the first-run flow. onCreate starts the
 * application and loads settings. It builds four tabs sized from the longer screen side and opens
 * on the dialer, passing along any number to call from the launching intent. showFirstDialogs then
 * chains the start-up steps: an unaccepted EULA comes first, a purchase check through the shop may
 * follow, and the new-account prompt comes last. That prompt opens directly, from the shop result,
 * or from onActivityResult once the EULA is accepted. Static flags carry state across instances:
 * exitApp makes the next onResume stop the service and close, and the new-account flags keep the
 * prompt from repeating.
 */
package cz.dorvezo.softphone;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;
import android.widget.TabHost;
import android.widget.TabWidget;

import cz.dorvezo.components.BackToCallTabActivity;
import cz.dorvezo.components.EmbededBrowserActivity;
import cz.dorvezo.components.TabCaptionView;
import cz.dorvezo.jni.JNI;
import cz.dorvezo.libsoftphone.Instance;
import cz.dorvezo.libsoftphone2.Instance2;
import cz.dorvezo.service.SoftphoneApplication;
import cz.dorvezo.service.SoftphoneService;
import cz.dorvezo.settings.Settings;
import cz.dorvezo.shop.Shop;
import cz.dorvezo.shop.ShopListener;
import cz.dorvezo.util.Util;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class MainTabActivity extends BackToCallTabActivity {
	/**
	 * Result codes that a custom new-account activity or the registration browser returns;
	 * onActivityResult maps them to the login dialog or the registration page.
	 */
	public static final int RESULT_LOGIN = 1000;
	public static final int RESULT_REGISTER = 1001;
	public static final int RESULT_LOGIN_AFTER_REGISTER = 1002;

	/**
	 * Request codes passed to startActivityForResult so onActivityResult can tell the returning
	 * activities apart.
	 */
	private static final int REQUEST_CODE_EULA = 1;
	private static final int REQUEST_CODE_CUSTOM_NEW_ACCOUNT = 2;
	private static final int REQUEST_CODE_CUSTOM_REGISTER = 3;

	/**
	 * Tab tags given to newTabSpec; each string identifies its tab in the TabHost.
	 */
	public static final String CONTACTS_ID = "Contacts";
	public static final String HISTORY_ID = "History";
	public static final String QUICK_DIAL_ID = "QuickDial";
	public static final String DIALER_ID = "Dialer";

	/**
	 * Dialog ids passed to showDialog and resolved in onCreateDialog.
	 */
	private static final int DEMO_DIALOG = 1;
	private static final int BUY_DIALOG = 2;
	public static final int DIALOG_VOICEMAIL_FAILED = 5002;
	public static final int DIALOG_CALL_FAILED = 5003;
	public static final int DIALOG_CALL_FAILED_NETWORK = 5004;


	
	/**
	 * Extra key carrying a number to dial; onCreate reads it from the launching intent and addTab
	 * forwards it only to the dialer tab.
	 */
	public static final String INTENT_EXTRA_CALL_NUMBER = "INTENT_EXTRA_CALL_NUMBER";

	/**
	 * Set in onCreate and cleared in onDestroy, so it is null while no main screen exists.
	 */
	public static MainTabActivity instance = null;
	/**
	 * Must be true for showNewAccountIfNotExists to act. That method clears it, so the prompt runs
	 * once until onResume sets it again when showNewAccountDialogInOnResume is raised.
	 */
	public static boolean showNewAccountDialog = true;
	public static boolean showNewAccountDialogInOnResume = false;

	/**
	 * Set when the buy dialog is shown; the next onResume then stops the service and finishes.
	 * Because it is static, it stays set for the rest of the process.
	 */
	private static boolean exitApp = false;
	/**
	 * Static, so the demo dialog appears only on the first onCreate in the process, not when the
	 * activity is recreated.
	 */
	private static boolean first = true;

	@Override
	protected void onDestroy() {
		instance = null;
		// Persistent data is saved on every destroy, including when the activity is recreated.
		Instance2.System.savePersistentData();
		super.onDestroy();
	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		JNI.log3("Trying to start the application...");
		// The application is started before anything else here, and Settings.initSettings runs
		// before any Settings flag is read below.
		SoftphoneApplication.start();
		JNI.log3("Application started, preparing view...");
		instance = this;
		setContentView(R.layout.main_tab);
		JNI.log3("MainTabActivity.onCreate");
		Settings.initSettings(this);

		// In order to calculate the icon size we have to get the longer
		// side of the screen
		WindowManager wm = this.getWindowManager();
		@SuppressWarnings("deprecation")
		Display d = wm.getDefaultDisplay();
		int width = d.getWidth();
		int height = d.getHeight();
		int maxLength;
		if (height > width) {
			maxLength = height;
		} else {
			maxLength = width;
		}

		// Icon and tab sizes are given for a 480-pixel long side and scaled up on larger screens.
		// With an 800-pixel side the icon becomes 108 by 41 and the tab height 91.
		int iconWidth = scaleToHight(maxLength, 65);
		int iconHeight = scaleToHight(maxLength, 25);

		JNI.log3("creating tabs");
		TabHost tabs = getTabHost();
		
		// Set tab height
		tabs.getTabWidget().getLayoutParams().height = scaleToHight(maxLength, 55);
		
		// QuickDial
		this.addTab(QUICK_DIAL_ID, iconWidth, iconHeight, this.getResources().getText(R.string.quick_dial).toString(), R.drawable.selector_tab_quick_dial, QuickDialTableActivity.class, null);

		// History
		this.addTab(HISTORY_ID, iconWidth, iconHeight, this.getResources().getText(R.string.history).toString(), R.drawable.selector_tab_history, HistoryListActivity.class, null);

		// Dialer
		// Get the number of a call that is expected to be made, if any
		String number = null;
		// getExtras returns null when the intent carries no extras, so number stays null and the
		// dialer tab gets no extra.
		Bundle extras = this.getIntent().getExtras();
		if (extras != null) {
			number = extras.getString(INTENT_EXTRA_CALL_NUMBER);
		}
		// Tabs are added in the order QuickDial, History, Dialer, Contacts, so the index 2 used
		// below selects the dialer.
		this.addTab(DIALER_ID, iconWidth, iconHeight, this.getResources().getText(R.string.dialer).toString(), R.drawable.selector_tab_dialer, DialerActivity.class, number);

		// Contacts
		this.addTab(CONTACTS_ID, iconWidth, iconHeight, this.getResources().getText(R.string.contacts).toString(), R.drawable.selector_tab_contacts, ContactListActivity.class, null);

		// User interface
		tabs.setCurrentTab(2);

		// Gives every tab indicator the same background drawable.
		TabWidget w = tabs.getTabWidget();
		for (int i = 0; i < w.getChildCount(); ++i) {
			w.getChildAt(i).setBackgroundResource(R.drawable.tab);
		}

		if (first) {
			first=false;
			if (Settings.demo) {
				showDialog(DEMO_DIALOG);
			}
			
		}
		JNI.log3("Service started");

		// Runs last, after the tabs exist, because the shop result checks for a current tab
		// activity before showing the buy dialog.
		showFirstDialogs();

	}



	@Override
	public void onResume() {
		super.onResume();
		// exitApp is raised by the shop result when the app is not bought; the service is stopped
		// as well as the activity finished.
		if (exitApp) {
			Intent i = new Intent(this, SoftphoneService.class);
			stopService(i);
			finish();
		} else if (showNewAccountDialogInOnResume) {
			showNewAccountDialogInOnResume = false;
			showNewAccountDialog = true;
			this.showNewAccountIfNotExists();
		}
	}


	@Override
	protected Dialog onCreateDialog(int id) {
		// The shared helper builds call-error dialogs; when it returns null the id falls to the
		// switch, and ids unknown to both go to the superclass.
		Dialog d = Util.createCallErrorDialog(id, this);
		if (d == null) {
			switch (id) {
			case DEMO_DIALOG:
				// Not cancelable, so OK is the only way out. maybeTerminate then closes the app
				// only once the current date is past the cutoff it checks.
				d =  new AlertDialog.Builder(this)
				.setTitle(getResources().getString(R.string.demo_version))
				.setMessage(getResources().getString(R.string.will_not_work))
				.setPositiveButton(
						getResources().getString(R.string.ok),
						new DialogInterface.OnClickListener() {
							public void onClick(
									DialogInterface dialog,
									int whichButton) {
								maybeTerminate();
							}
						}).setCancelable(false)

						.create();
				break;

			case BUY_DIALOG:
				// Beta builds offer only an exit, and the message includes the id from
				// Instance.getUniqueId.
				if ( Settings.beta){
				d = new AlertDialog.Builder(this)
				.setTitle("Limited beta version")
				.setMessage("Available for beta testers only. Contact beta@vendor.example if you would like to beta test Vendor Softphone. Please include the code " + Instance.getUniqueId())
				.setPositiveButton(
						getResources().getString(
								R.string.exit),
								new DialogInterface.OnClickListener() {
									public void onClick(
											DialogInterface dialog,
											int whichButton) {
										JNI.log3("Not bought exit - beta");
										Intent i = new Intent(
												MainTabActivity.this,
												SoftphoneService.class);
										stopService(i);
										finish();
									}
								})
								.setCancelable(false)
								.create();
				} else {
				// Regular builds offer buying in the browser on the device, opening
				// BuyWithPCActivity, or exiting, which stops the service and finishes; the dialog
				// can't be cancelled.
				d = new AlertDialog.Builder(this)
				.setTitle(
						getResources().getString(
								R.string.please_buy))
								.setMessage(
										getResources()
										.getString(
												R.string.must_buy_softphone))
												.setPositiveButton(
														getResources().getString(
																R.string.buy_with_android_browser), 
																new DialogInterface.OnClickListener() {
																	public void onClick(
																			DialogInterface dialog,
																			int whichButton) {
																		Shop.buyWithBrowser(Shop.SOFTPHONE, MainTabActivity.this);
																	}
																})
																.setNeutralButton(
																		getResources().getString(
																				R.string.buy_with_pc_browser),
																				new DialogInterface.OnClickListener() {
																					public void onClick(
																							DialogInterface dialog,
																							int whichButton) {
																						Intent i = new Intent();
																						i.setClass(MainTabActivity.this, BuyWithPCActivity.class);
																						MainTabActivity.this.startActivity(i);
																					}
																				})
																				.setNegativeButton(
																						getResources().getString(
																								R.string.exit),
																								new DialogInterface.OnClickListener() {
																									public void onClick(
																											DialogInterface dialog,
																											int whichButton) {
																										JNI.log3("Not bought exit");
																										Intent i = new Intent(
																												MainTabActivity.this,
																												SoftphoneService.class);
																										stopService(i);
																										finish();
																									}
																								})
																								.setCancelable(false)
																								.create(); }
				break;
				// no voicemail setup
			case DIALOG_VOICEMAIL_FAILED:
				// The OK button only dismisses the dialog.
				d = new AlertDialog.Builder(this)
				.setTitle(
						getResources().getString(
								R.string.failed_to_dial_vm))
								.setMessage(
										getResources()
										.getString(
												R.string.please_make_sure_vm))
												.setPositiveButton(
														getResources().getString(
																R.string.ok),
																new DialogInterface.OnClickListener() {
																	public void onClick(
																			DialogInterface dialog,
																			int whichButton) {
																	}
																})
																.create();
				break;
			default:
				d = super.onCreateDialog(id);

			}
		}
		return d;
	}

	/**
	 * Builds one tab whose content is an intent for the given activity class; number is attached
	 * as INTENT_EXTRA_CALL_NUMBER only when it is not null.
	 */
	private void addTab(String id, int iconWidth, int iconHeight, String caption, int drawable, Class<?> cls, String number) {
		TabHost tabs = getTabHost();
		TabHost.TabSpec tab = tabs.newTabSpec(id);

		// using reflection for setIndicator with a TabCaptionView
		try {
			// Called by reflection. If the View overload is not found or the call throws, the
			// catch falls back to the text-and-icon indicator.
			Method method = tab.getClass().getMethod("setIndicator", View.class);
			method.invoke(tab, new TabCaptionView(this, caption, getResources().getDrawable(drawable), iconWidth, iconHeight));

		} catch (Exception e) { // if reflection fails or the method is not available
			// Fall back to setIndicator with caption and icon
			tab.setIndicator(caption, getResources().getDrawable(drawable));
		}

		Intent i = new Intent().setClass(this, cls);
		if (number != null) {
			i.putExtra(INTENT_EXTRA_CALL_NUMBER, number);
		}
		tab.setContent(i);
		tabs.addTab(tab);
	}
	/**
	 * Height/width of icon for tab depending on screen size
	 */
	private int scaleToHight(int screenHeight, int height) {
		// Screens up to 480 pixels keep the given size; longer ones scale it proportionally.
		// Multiplying before dividing means the integer division drops only the final remainder,
		// e.g. 65 on a 960-pixel side gives 130.
		int standardHeight = 480;

		if (screenHeight > standardHeight) { // larger than high resolution
			// Scale to standardHeight:
			height = height * screenHeight / standardHeight;
		}
		return height;

	}

	private void maybeTerminate()
	{
		// Calendar.MONTH is zero-based, so the month test counts January as 0. Before the cutoff
		// the demo dialog's OK simply dismisses.
		Calendar c = Calendar.getInstance();
		int year = c.get(Calendar.YEAR);
		int month = c.get(Calendar.MONTH);

		if (year > 2012 || (year == 2012 && month > 2))
		{
			// Stop the service and close
			Intent i = new Intent(MainTabActivity.this, SoftphoneService.class);
			stopService(i);
			finish();
		}
	}

	/*
	 * if no account exists (account count <= 1), than offer adding
	 */
	private void showNewAccountIfNotExists() {
		// Both the build flag and the static flag must allow the prompt. Clearing the static one
		// first stops repeat calls from the EULA result, the shop result or onResume from opening
		// it twice.
		if ((Settings.showNewAccountDialog) && (showNewAccountDialog)) {
			showNewAccountDialog = false;
			// With the once option, a flag in this activity's private preferences is written
			// before the prompt opens. It is then never offered again after the first attempt,
			// even if the user backs out.
			if (Settings.showNewAccountDialogOnce) {
				SharedPreferences pref = getPreferences(MODE_PRIVATE);
				boolean was = pref.getBoolean(NEW_ACCOUNT_PREFERENCES_STARTED, false);
				if (was)
					return;
				SharedPreferences.Editor e = pref.edit();
				e.putBoolean(NEW_ACCOUNT_PREFERENCES_STARTED, true);
				e.commit();
			}

			// One account or none counts as no account. The custom activity is tried first, then
			// the whitelabel account dialog, then the provider list in SettingsActivity.
			if (JNI.getAccountCount() <= 1) {
				if (Settings.customNewAccountActivity != null) {
					Intent i = new Intent();
					i.setClass(this, Settings.customNewAccountActivity);
					startActivityForResult(i, REQUEST_CODE_CUSTOM_NEW_ACCOUNT);

				} else {
					if(Settings.whitelabel) {
						Util.startWhitelableAccountDialog(this, false);
					} else {
						Intent i = new Intent();
						i.setClass(this, SettingsActivity.class);
						i.putExtra(ProviderListActivity.CREATE_PROVIDERS_ACTIVITY, true);
						startActivity(i);
					}
				}
			}
		}
	}


	/**
	 * Key in the getPreferences storage marking that the new-account prompt has already been
	 * started.
	 */
	private static final String NEW_ACCOUNT_PREFERENCES_STARTED = "NEW_ACCOUNT_PREFERENCES_STARTED";
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		case REQUEST_CODE_EULA:
			// Cancelling the EULA stops the service and closes. Accepting it continues to the
			// new-account prompt that showFirstDialogs held back while the EULA was open.
			if (resultCode == RESULT_CANCELED) {
				// no eula accepted -> shutdown service
				Intent i = new Intent(this, SoftphoneService.class);
				stopService(i);
				finish();
			} else {
				// eula was accepted -> ask for new acount settings
				showNewAccountIfNotExists();
			}
			break;
		case REQUEST_CODE_CUSTOM_NEW_ACCOUNT:
			// RESULT_LOGIN opens the whitelabel login dialog. RESULT_REGISTER loads
			// Settings.registrationUrl in the embedded browser, whose result comes back under
			// REQUEST_CODE_CUSTOM_REGISTER.
			switch (resultCode) {
			case RESULT_LOGIN:
				Util.startWhitelableAccountDialog(this, false);
				break;

			case RESULT_REGISTER:
				Intent intent = new Intent();
				intent.setAction(Intent.ACTION_VIEW);
				intent.setData(Uri.parse(Settings.registrationUrl));
				intent.setClass(this, EmbededBrowserActivity.class);
				startActivityForResult(intent, REQUEST_CODE_CUSTOM_REGISTER);
				break;
			}

		case REQUEST_CODE_CUSTOM_REGISTER:
			switch (resultCode) {
			// After a registration the login dialog follows; other result codes do nothing.
			case RESULT_LOGIN_AFTER_REGISTER:
				Util.startWhitelableAccountDialog(this, false);
				break;
			}

		}
	}


	/*
	 * Show eula activity, if not already accepted
	 * Returns true in case the eula activity was shown.
	 */
	private boolean maybeShowEula() {
		// Returns true only when the EULA activity was started. That happens when Settings.eula is
		// set and its accept flag is false or absent; the flag is stored under getAccept in the
		// preferences file named by getEula.
		boolean shown = true;
		if (Settings.eula != null) {
			SharedPreferences p = getSharedPreferences(Settings.eula.getEula(), MODE_PRIVATE);
			boolean accept = p.getBoolean(Settings.eula.getAccept(), false);
			if (!accept) {
				Intent i = new Intent(this, Settings.eula.getActivity());
				startActivityForResult(i, REQUEST_CODE_EULA);
				return shown;
			}
		}
		return !shown;
	}

	/*
	 * When Settings.useShop is set, we need to verify if the g729/zrtp add-ons were bought. For whitelabel or
	 * dontBuyAlien builds, add-ons stored as enabled in G729PREFS are turned on directly, and the shop check is
	 * skipped when both of them are enabled.
	 */
	private boolean shlouldPostShop() {
		// Returns whether doPostShop should run. It is false without useShop and true for regular
		// builds. Otherwise it is true unless both add-ons are remembered, e.g. G729 true and ZRTP
		// false gives true.
		boolean result = false;
		if (Settings.useShop) {
			if (!Settings.whitelabel && !Settings.dontBuyAlien) {
				result = true; // Conventional mechanism
			} else {
				SharedPreferences pref = getSharedPreferences("G729PREFS", MODE_PRIVATE);
				boolean enabledG729 = pref.getBoolean("G729ENABLED", false);
				boolean enabledZrtp = pref.getBoolean("ZRTPENABLED", false);
				if (enabledG729) {
					JNI.setAddonEnabled(JNI.getG729AddonId(), true);
				}
				if (enabledZrtp) {
					JNI.setAddonEnabled(JNI.getZrtpAddonId(), true);
				}

				if (enabledG729 && enabledZrtp) {
					result = false;
				} else {
					result = true;
				}
			}
		} else result = false;
		return result;
	}


	private void doPostShop(final boolean showDialog) {
		// Each add-on product id is the application id joined to the add-on id by a dot.
		String appId = JNI.getApplicationId();
		List<String> addons = new ArrayList<String>();
		addons.add("" + appId + '.' + JNI.getG729AddonId());
		addons.add("" + appId + '.' + JNI.getZrtpAddonId());
		Shop.hasBought(appId, addons, new ShopListener() {

			@Override
			public void onServerResult(boolean bought, List<String> boughtAddons, List<String> notBoughtAddons) {
				// Server results only turn add-ons on; one missing from boughtAddons is left as it
				// is.
				if (Util.isG729InList(boughtAddons)) {
					JNI.setAddonEnabled(JNI.getG729AddonId(), true);
				}
				if (Util.isZrtpInList(boughtAddons)) {
					JNI.setAddonEnabled(JNI.getZrtpAddonId(), true);
				}
			}

			@Override
			public void onServerCheckStart() {}

			@SuppressWarnings("deprecation")
			@Override
			public void onResult(boolean bought) {
				// Without a purchase, in a build that is not demo, whitelabel or paid, the buy
				// dialog shows only if the tab host has a current child activity. exitApp then
				// makes the next onResume close the app.
				if (!bought && !Settings.demo && !Settings.whitelabel && !Settings.payedMain) {
					if (getLocalActivityManager().getCurrentActivity() != null) {
						showDialog(BUY_DIALOG);
						exitApp = true;
					}
				} else {
					// showDialog is false while the EULA is open; the account prompt then comes
					// from onActivityResult instead.
					if (showDialog) {
						MainTabActivity.this.showNewAccountIfNotExists();
					}
				}
			}

			@Override
			public void onLocalResult(boolean bought, List<String> boughtAddons, List<String> notBoughtAddons) {
				// Local results set add-ons both ways: enabled when bought locally or marked
				// always on, otherwise disabled.
				JNI.setAddonEnabled(JNI.getG729AddonId(), Util.isG729InList(boughtAddons) || Settings.Addons.G729.alwaysOn);
				JNI.setAddonEnabled(JNI.getZrtpAddonId(), Util.isZrtpInList(boughtAddons) || Settings.Addons.Zrtp.alwaysOn);
			}

			@Override
			public void onLocalCheckStart() {}

		});
	}




	private void showFirstDialogs() {
		// The EULA goes first. Both the flag passed to doPostShop and the else branch keep the
		// account prompt from opening over the EULA.
		boolean dialogShown = maybeShowEula();
		if (shlouldPostShop()) {
			doPostShop(!dialogShown);
		} else if (!dialogShown)
			showNewAccountIfNotExists();
	}

}
