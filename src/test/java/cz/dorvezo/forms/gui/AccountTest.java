/*
 * Robolectric tests that drive the account screens through their views, as a user would. The Phone
 * helpers launch the app and follow each started activity. Form fields are found by XML tag, and
 * OK is pressed. The tests then check the engine through JNI and Softphone, and the Dialer through
 * its status text, its connection indicator and the notification icon. createAccount relies on the
 * first launch opening the account form, and the other flows build on it.
 */
package cz.dorvezo.forms.gui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.NotificationManager;
import android.app.TabActivity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TableLayout;
import android.widget.TextView;

import cz.dorvezo.forms.data.Account;
import cz.dorvezo.jni.JNI;
import cz.dorvezo.libsoftphone.RegistrationState;
import cz.dorvezo.libsoftphone.Softphone;
import cz.dorvezo.settings.Settings;
import cz.dorvezo.softphone.ContactsTest;
import cz.dorvezo.softphone.ProvidersDialogActivity;
import cz.dorvezo.softphone.R;
import cz.dorvezo.stubs.Phone;
import cz.dorvezo.util.Util;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class AccountTest {
	/**
	 * A depth-first search over children in index order. It returns the first FormElementGuiBase
	 * whose XML tag equals tag, or null when the tree has none.
	 */
	public static FormElementGuiBase field(View view, String tag) {
		if (view instanceof FormElementGuiBase && tag.equals(((FormElementGuiBase) view).getXmlTag())) {
			return (FormElementGuiBase) view;
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				FormElementGuiBase found = field(((ViewGroup) view).getChildAt(i), tag);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	public static TextView text(Activity form, String tag) {
		return (TextView) field(form.getWindow().getDecorView(), tag);
	}

	/**
	 * Matches clickable TextViews, which include Buttons, by exact text. If a match's performClick
	 * returns false, the search goes on with the siblings.
	 */
	public static boolean click(View view, String text) {
		if (view instanceof TextView && view.isClickable() && text.equals(((TextView) view).getText().toString())) {
			return view.performClick();
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				if (click(((ViewGroup) view).getChildAt(i), text)) {
					return true;
				}
			}
		}
		return false;
	}

	public static void ok(Activity form) {
		// The OK label comes from resources, so the match follows the locale. Idling the main
		// looper runs posted work, so the form's handling is done before the caller asserts.
		assertTrue(click(form.getWindow().getDecorView(), form.getString(R.string.ok)));
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** First run: the form asks for the number, the G1 account and the password. */
	public static TabActivity createAccount(String number) {
		// With no account stored, the next activity the launch starts is the account form.
		TabActivity main = (TabActivity) Phone.launch();
		Activity form = Phone.followNext();
		text(form, "username").setText(number);
		text(form, "authUsername").setText("John");
		text(form, "password").setText("secret");
		ok(form);
		// The form finishing shows its values were accepted.
		assertTrue(form.isFinishing());
		Phone.settle();
		return main;
	}

	public static Activity dialer(TabActivity main) {
		// The Dialer is the tab activity currently shown.
		return main.getLocalActivityManager().getCurrentActivity();
	}

	static String status(TabActivity main) {
		return ((TextView) dialer(main).findViewById(R.id.dialer_dialing_left_top_text)).getText().toString();
	}

	static int indicator(TabActivity main) {
		// Compares the resource id the indicator drawable was created from, not the image itself.
		return shadowOf(((ImageView) dialer(main).findViewById(R.id.dial_provider)).getDrawable()).getCreatedFromResId();
	}

	/** The account form for the existing account, as the settings hub opens it. */
	public static Activity openForm(TabActivity main) {
		// The route goes from the settings button to the settings hub, then through the SIP
		// account entry, which opens the whitelabel account form.
		assertTrue(dialer(main).findViewById(R.id.dial_settings).performClick());
		Activity settings = Phone.followNext();
		assertTrue(settings.findViewById(R.id.settings_sip_accounts).performClick());
		return Phone.followNext();
	}

	/** A menu item of the form, then Back from the settings hub to the Dialer. */
	static void menu(Activity form, int item) {
		// Settle runs before Back, so the menu action has finished before the hub is left.
		shadowOf(form).clickMenuItem(item);
		Phone.settle();
		Phone.back();
	}

	@Test
	public void accountIsCreatedRegistersEditedDisabledAndDeleted() {
		TabActivity main = createAccount("0912345678");
		String id = JNI.getDefaultAccountId();
		assertEquals(RegistrationState.Type.Registered, Softphone.getRegistrationState(id));
		assertEquals("GoFone", status(main));
		assertEquals(R.drawable.conn_indicator_inout, indicator(main));
		assertEquals(View.VISIBLE, dialer(main).findViewById(R.id.dial_button_call).getVisibility());
		NotificationManager notifications = (NotificationManager) main.getSystemService(Context.NOTIFICATION_SERVICE);
		// The icon of notification id 0 follows the registration state.
		assertEquals(R.drawable.phonegreen2, shadowOf(notifications).getNotification(0).icon);

		// the form shows the saved values: the number with its leading 0, the G1 account with its domain
		Activity form = openForm(main);
		assertEquals("0912345678", text(form, "username").getText().toString());
		assertEquals("john@carrier.example", text(form, "authUsername").getText().toString());
		// a number that does not start with "09" is kept whole
		text(form, "username").setText("420912345678");
		// The first Back leaves the form, and the reopened form shows that the edit was kept; the
		// second Back leaves the settings hub.
		Phone.back();
		Phone.back();
		form = openForm(main);
		assertEquals("420912345678", text(form, "username").getText().toString());

		menu(form, R.id.menu_account_disable);
		assertEquals(RegistrationState.Type.NotRegistered, Softphone.getRegistrationState(id));
		assertEquals(R.drawable.conn_indicator_out, indicator(main));

		form = openForm(main);
		menu(form, R.id.menu_account_enable);
		assertEquals(RegistrationState.Type.Registered, Softphone.getRegistrationState(id));

		// a restart keeps the account
		main = (TabActivity) Phone.launch();
		assertEquals(id, JNI.getDefaultAccountId());
		assertEquals(RegistrationState.Type.Registered, Softphone.getRegistrationState(id));
		assertEquals("GoFone", status(main));

		form = openForm(main);
		shadowOf(form).clickMenuItem(R.id.menu_account_delete);
		AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
		confirm.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		Phone.settle();
		Phone.back();
		// The count after deleting is the same 1 that emptyNumberIsRefused sees before any account
		// is made.
		assertEquals(1, JNI.getAccountCount());
		assertEquals("No account", status(main));

		// the app asks for a new account: tapping the bar opens the form
		dialer(main).findViewById(R.id.dial_top_bar).performClick();
		// Only the intent is checked; the form is not started.
		Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(FormActivity.class.getName(), next.getComponent().getClassName());
	}

	/** A second account, through the new-account form. */
	static String addAccount(TabActivity main, String number) {
		// true asks for the new-account form, where SettingsActivity passes false to edit the
		// existing one.
		Util.startWhitelableAccountDialog(dialer(main), true);
		Activity form = Phone.followNext();
		text(form, "username").setText(number);
		text(form, "authUsername").setText("Jane");
		text(form, "password").setText("secret");
		ok(form);
		Phone.settle();
		String[] accounts = JNI.getAccounts();
		// The newest account is taken as the last one JNI lists, and Account parses it for its id.
		return new Account(accounts[accounts.length - 1]).mId;
	}

	static Menu menuOf(Activity form) {
		Menu menu = new RoboMenu(form);
		// The form fills the menu itself, so findItem shows which items it chose to add.
		form.onCreateOptionsMenu(menu);
		return menu;
	}

	@Test
	public void defaultAccountMovesAndMenusFollowTheAccountState() {
		TabActivity main = createAccount("0911111111");
		String first = JNI.getDefaultAccountId();
		String second = addAccount(main, "0922222222");
		assertEquals(first, JNI.getDefaultAccountId());

		// where several accounts are allowed, the menu offers what the account's state allows
		Settings.whitelabel = false;
		// The same intent is reused; each later putExtra overwrites the menu flag in place.
		Intent edit = new Intent(main, FormActivity.class).putExtra(FormActivityBase.INTENT_EXTRA_PATH, "editaccount.plist")
				.putExtra(FormActivityBase.INTENT_EXTRA_ID, first).putExtra(FormActivityBase.INTENT_EXTRA_MENU_ENABLED, true);
		Activity form = Phone.start(edit);
		Menu menu = menuOf(form);
		assertNotNull(menu.findItem(R.id.menu_account_disable));
		assertNull(menu.findItem(R.id.menu_account_enable));

		// disabling the default account makes the first enabled one the default
		shadowOf(form).clickMenuItem(R.id.menu_account_disable);
		Phone.settle();
		assertEquals(second, JNI.getDefaultAccountId());
		// The flag is set to false to match the now disabled account, so the menu should offer
		// enable.
		form = Phone.start(edit.putExtra(FormActivityBase.INTENT_EXTRA_MENU_ENABLED, false));
		menu = menuOf(form);
		assertNotNull(menu.findItem(R.id.menu_account_enable));
		assertNull(menu.findItem(R.id.menu_account_disable));
		shadowOf(form).clickMenuItem(R.id.menu_account_enable);
		Phone.settle();

		// the picker lists the enabled accounts, titles 20 sp high, and sets the one tapped as the default
		RuntimeEnvironment.setQualifiers("+xhdpi");
		Activity picker = Phone.start(new Intent(main, ProvidersDialogActivity.class));
		TableLayout table = (TableLayout) picker.findViewById(R.id.providers_dialog_table);
		// One row per enabled account; both are enabled again at this point.
		assertEquals(2, table.getChildCount());
		float title = ((TextView) ContactsTest.find(table.getChildAt(0), TextView.class)).getTextSize();
		assertEquals((int) (20 * picker.getResources().getDisplayMetrics().scaledDensity), title, 0);
		table.getChildAt(0).performClick();
		// Row 0 is the first account, so tapping it moves the default back from second.
		assertEquals(first, JNI.getDefaultAccountId());
		assertTrue(picker.isFinishing());
		Phone.settle();

		// deleting the default account makes the other one the default
		form = Phone.start(edit.putExtra(FormActivityBase.INTENT_EXTRA_MENU_ENABLED, true));
		shadowOf(form).clickMenuItem(R.id.menu_account_delete);
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		Phone.settle();
		assertEquals(second, JNI.getDefaultAccountId());
	}

	@Test
	public void aButtonForAScreenTheAppLacksIsOff() {
		Phone.launch();
		// The plist comes inline through INTENT_EXTRA_DATA. Its single pane names an activity
		// class the app does not declare.
		String plist = "<plist><dict><key>PreferenceSpecifiers</key><array><dict><key>Type</key><string>PSAndroidActivityPaneSpecifier</string>"
				+ "<key>Title</key><string>Extras</string><key>Activity</key><string>cz.dorvezo.softphone.ExtrasActivity</string></dict></array></dict></plist>";
		Activity form = Phone.start(new Intent(RuntimeEnvironment.getApplication(), FormActivity.class)
				.putExtra(FormActivityBase.INTENT_EXTRA_PATH, "extras.plist").putExtra(FormActivityBase.INTENT_EXTRA_DATA, plist));
		// The pane is the form's first Button in view order.
		Button extras = (Button) ContactsTest.find(form.getWindow().getDecorView(), Button.class);
		assertEquals("Extras", extras.getText().toString());
		assertFalse(extras.isEnabled());
	}

	@Test
	public void emptyNumberIsRefused() {
		Phone.launch();
		Activity form = Phone.followNext();
		text(form, "authUsername").setText("John");
		text(form, "password").setText("secret");
		// ok only asserts that the click happened; the empty number must keep the form open.
		ok(form);
		assertFalse(form.isFinishing());
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertNotNull(dialog);
		assertTrue(dialog.isShowing());
		assertEquals(1, JNI.getAccountCount());
	}
}
