/*
 * Tests of what the app does with the vendor server and with connectivity. They cover the provider
 * list, buying add-ons, buying on a computer, server alerts, registration reports, losing and
 * regaining the network, and hiding versus exiting. Much of this runs on background threads, so
 * waitUntil alternates real sleeps with main-looper time until a condition holds. The VendorServer
 * stub records every request, and the tests read those records.
 */
package cz.dorvezo.softphone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ListActivity;
import android.app.NotificationManager;
import android.app.TabActivity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import cz.dorvezo.forms.data.Account;
import cz.dorvezo.forms.gui.AccountTest;
import cz.dorvezo.jni.JNI;
import cz.dorvezo.libsoftphone.RegistrationState;
import cz.dorvezo.libsoftphone.Softphone;
import cz.dorvezo.provider.Contact;
import cz.dorvezo.service.SoftphoneService;
import cz.dorvezo.settings.Settings;
import cz.dorvezo.stubs.EngineCalls;
import cz.dorvezo.stubs.Host;
import cz.dorvezo.stubs.Phone;
import cz.dorvezo.stubs.VendorServer;
import cz.dorvezo.util.Util;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class NetworkTest {
	/**
	 * Runs up to 500 rounds, each a 10 ms real sleep, 10 ms of looper time and then check, which
	 * should set done[0]. That caps the wait at about 5 s. It does not fail on timeout, so each
	 * caller asserts done[0] itself.
	 */
	static void waitUntil(boolean[] done, Runnable check) throws InterruptedException {
		for (int i = 0; i < 500 && !done[0]; i++) {
			Thread.sleep(10);
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
			check.run();
		}
	}

	/**
	 * The dialer's status line, which reads for example no_net or the account's name.
	 */
	static String status(TabActivity main) {
		return ((TextView) AccountTest.dialer(main).findViewById(R.id.dialer_dialing_left_top_text)).getText().toString();
	}

	@Test
	public void providerListOffersTheVendorsProviders() throws InterruptedException {
		Phone.launch();
		Settings.whitelabel = false;
		// The extra makes the settings screen open the provider list.
		Intent settings = new Intent(RuntimeEnvironment.getApplication(), SettingsActivity.class).putExtra(ProviderListActivity.CREATE_PROVIDERS_ACTIVITY, true);
		Phone.start(settings);
		final ListActivity providers = (ListActivity) Phone.followNext();
		final ListView list = providers.getListView();
		final boolean[] loaded = {false};
		waitUntil(loaded, new Runnable() {
			public void run() {
				// Waits for all three entries and for the icon of entry 1, which arrives later
				// than the list. getView(1, null, list) builds a new row each time, so the check
				// does not depend on layout.
				loaded[0] = list.getCount() == 3 && ((ImageView) list.getAdapter().getView(1, null, list).findViewById(R.id.icon)).getDrawable() != null;
			}
		});
		assertTrue(loaded[0]);
		assertEquals("Carrier One", ((TextView) list.getAdapter().getView(1, null, list).findViewById(R.id.title)).getText().toString());

		// Picking provider 1 opens its account form, and the saved account takes that provider's
		// host and title.
		list.performItemClick(list.getAdapter().getView(1, null, list), 1, 1);
		Activity form = Phone.followNext();
		AccountTest.text(form, "username").setText("alice");
		AccountTest.text(form, "password").setText("secret");
		AccountTest.ok(form);
		Account account = new Account(JNI.getAccount(JNI.getDefaultAccountId()));
		assertEquals("sip.one.example", Util.get(account.mMap, "host"));
		assertEquals("Carrier One", Util.get(account.mMap, "title"));
	}

	@Test
	public void unpaidAddOnsStayOffAndBoughtOnesComeOn() throws InterruptedException {
		final TabActivity main = (TabActivity) Phone.launch();
		final boolean[] asked = {false};
		waitUntil(asked, new Runnable() {
			public void run() {
				// Ready once the newest request recorded by the vendor stub is the one asking for
				// purchased apps.
				asked[0] = !VendorServer.requests().isEmpty() && VendorServer.requests().get(VendorServer.requests().size() - 1).path.equals("/api/apps");
			}
		});
		Phone.followNext();
		assertTrue(asked[0]);
		// Neither add-on is enabled before it has been bought.
		assertFalse(JNI.isAddonEnabled(JNI.getG729AddonId()));
		assertFalse(JNI.isAddonEnabled(JNI.getZrtpAddonId()));
		Activity preferences = Phone.start(new Intent(main, PreferencesActivity.class));
		// The ZRTP preferences stay hidden while that add-on is not bought.
		assertEquals(View.GONE, preferences.findViewById(R.id.preferences_zrtp_layout).getVisibility());

		buyZrtp();
		assertFalse(JNI.isAddonEnabled(JNI.getG729AddonId()));
	}

	/** The shop sells the ZRTP add-on; the app, launched again, learns of it. */
	static TabActivity buyZrtp() throws InterruptedException {
		// The product id is the application id and the add-on id joined by a dot. The app learns
		// of the purchase only on its next launch, and the new main screen is returned for further
		// steps.
		VendorServer.sell(JNI.getApplicationId() + "." + JNI.getZrtpAddonId());
		TabActivity main = (TabActivity) Phone.launch();
		final boolean[] enabled = {false};
		waitUntil(enabled, new Runnable() {
			public void run() {
				enabled[0] = JNI.isAddonEnabled(JNI.getZrtpAddonId());
			}
		});
		assertTrue(enabled[0]);
		return main;
	}

	@Test
	public void buyingOnAComputerAndAlertsShow() {
		TabActivity main = (TabActivity) Phone.launch();
		Activity buy = Phone.start(new Intent(main, BuyWithPCActivity.class));
		assertEquals(Settings.SHOP_PC_ROOT_URL, ((TextView) buy.findViewById(R.id.buy_with_pc_url)).getText().toString());
		assertEquals(Util.getLicense(), ((TextView) buy.findViewById(R.id.buy_with_pc_code)).getText().toString());

		String xml = "<alert><title>News</title><message>A new version is out.</message><button url=\"https://www.vendor.example/\">Open</button><button>Close</button></alert>";
		// startAlert returns true when it opens an alert screen and false while one already
		// exists, as the second call shows.
		assertTrue(Util.startAlert(xml, true));
		Activity alert = Phone.followNext();
		assertTrue(CustomAlertActivity.instanceExists());
		assertFalse(Util.startAlert(xml, true));
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("News", shadowOf(dialog).getTitle().toString());
		// The button with a url becomes the positive button and the button without one the neutral
		// button.
		assertEquals("Close", dialog.getButton(AlertDialog.BUTTON_NEUTRAL).getText().toString());
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		// The positive button opens the button's url and closes the alert screen.
		assertEquals("https://www.vendor.example/", shadowOf(alert).getNextStartedActivity().getDataString());
		assertTrue(alert.isFinishing());
		Phone.settle();
		assertFalse(CustomAlertActivity.instanceExists());
	}

	@Test
	public void registrationIsReportedOncePerPeriod() throws InterruptedException {
		// Requests recorded before this test are not counted.
		final int before = VendorServer.requests().size();
		AccountTest.createAccount("0912345678");
		final boolean[] reported = {false};
		waitUntil(reported, new Runnable() {
			public void run() {
				reported[0] = reports(before) > 0;
			}
		});
		// registered again within the period: not reported again
		Phone.launch();
		// A real pause leaves the background report time to run, had it been going to.
		Thread.sleep(300);
		assertEquals(1, reports(before));
	}

	/**
	 * Counts the registration reports among the requests from index from on.
	 */
	static int reports(int from) {
		int count = 0;
		for (VendorServer.Request request : VendorServer.requests().subList(from, VendorServer.requests().size())) {
			count += request.path.equals("/api/registration") ? 1 : 0;
		}
		return count;
	}

	@Test
	public void losingTheNetworkUnregistersAndWifiRegistersAgain() {
		TabActivity main = AccountTest.createAccount("0912345678");
		NotificationManager notifications = (NotificationManager) main.getSystemService(Context.NOTIFICATION_SERVICE);
		// The green icon shows the account registered, and the red one below shows it not
		// registered.
		assertEquals(R.drawable.phonegreen2, shadowOf(notifications).getNotification(0).icon);
		Contact.call(AccountTest.dialer(main), "123");
		Activity busy = Phone.followNext();
		EngineCalls.busy(EngineCalls.lastCallId());
		shadowOf(Looper.getMainLooper()).idle();
		ConnectivityManager connectivity = (ConnectivityManager) main.getSystemService(Context.CONNECTIVITY_SERVICE);
		shadowOf(connectivity).setActiveNetworkInfo(null);
		// The shadow does not announce the change itself, so the broadcast is sent by hand.
		main.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		shadowOf(Looper.getMainLooper()).idle();
		// a retry that can place no call closes the call screen
		CallTest.press(busy, R.id.retry);
		assertTrue(busy.isFinishing());
		Phone.settle();
		assertEquals(main.getString(R.string.no_net), status(main));
		assertEquals(R.drawable.phonered, shadowOf(notifications).getNotification(0).icon);
		assertEquals(RegistrationState.Type.NotRegistered, cz.dorvezo.libsoftphone2.Instance2.Registration.getRegistrationState(JNI.getDefaultAccountId()));

		// A connected Wi-Fi network, announced the same way, makes the account register again.
		shadowOf(connectivity).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
				ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
		main.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(RegistrationState.Type.Registered, Softphone.getRegistrationState(JNI.getDefaultAccountId()));
		assertEquals("GoFone", status(main));
		assertEquals(R.drawable.phonegreen2, shadowOf(notifications).getNotification(0).icon);

		// on Wi-Fi a call takes the first codec of the account's Wi-Fi list
		assertEquals("PCMU/8000", CallTest.text(CallTest.answered(main, "123"), R.id.codec));
	}

	@Test
	public void exitUnregistersAndStopsTheServiceHideOnlyCloses() throws InterruptedException {
		TabActivity main = AccountTest.createAccount("0912345678");
		// a delete held down when the screen goes ends with it, and takes nothing down
		final Throwable[] crash = {null};
		// Replacing the default handler catches exceptions thrown on other threads. The old
		// handler is put back before the assertion.
		Thread.UncaughtExceptionHandler handler = Thread.getDefaultUncaughtExceptionHandler();
		Thread.setDefaultUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {
			public void uncaughtException(Thread thread, Throwable e) {
				crash[0] = e;
			}
		});
		long now = SystemClock.uptimeMillis();
		// A press with no release keeps the delete key held down while the screen goes away.
		AccountTest.dialer(main).findViewById(R.id.dial_button_delete).dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 0, 0, 0));
		shadowOf(AccountTest.dialer(main)).clickMenuItem(R.id.menu_dialer_hide);
		assertTrue(main.isFinishing());
		// Hiding finishes the tabs but stops no service.
		assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStoppedService());
		Phone.settle();
		Thread.sleep(300);
		Thread.setDefaultUncaughtExceptionHandler(handler);
		assertNull(crash[0]);

		main = (TabActivity) Phone.launch();
		// Exit asks for confirmation and then stops the service on another thread, so the test
		// waits for the stop.
		shadowOf(AccountTest.dialer(main)).clickMenuItem(R.id.menu_dialer_exit);
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		final Intent[] stopped = {null};
		final boolean[] done = {false};
		waitUntil(done, new Runnable() {
			public void run() {
				stopped[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStoppedService();
				done[0] = stopped[0] != null;
			}
		});
		assertNotNull(stopped[0]);
		assertEquals(SoftphoneService.class.getName(), stopped[0].getComponent().getClassName());
		assertTrue(main.isFinishing());
		assertEquals(RegistrationState.Type.NotRegistered, cz.dorvezo.libsoftphone2.Instance2.Registration.getRegistrationState(JNI.getDefaultAccountId()));
		// the service's end takes the notification and the process with it; the next start is afresh
		shadowOf(Looper.getMainLooper()).idle();
		NotificationManager notifications = (NotificationManager) main.getSystemService(Context.NOTIFICATION_SERVICE);
		assertNull(shadowOf(notifications).getNotification(0));
		assertTrue(Host.processEnded());
		main = (TabActivity) Phone.launch();
		// The account is saved, so a fresh start opens no account form.
		assertNull(Phone.followNext());
		assertEquals("GoFone", status(main));
		assertEquals(R.drawable.phonegreen2, shadowOf(notifications).getNotification(0).icon);
	}
}
