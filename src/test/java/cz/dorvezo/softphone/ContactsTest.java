/*
 * Covers the contact list, search, calling by contact, search-suggestion intents and quick-dial
 * slots under Robolectric. Before each test, ContactsProvider is seeded with three contacts, one
 * of them with two numbers. List screens fill their rows from a background query, so loaded polls
 * until the expected count appears. Calls are checked through the username of the engine's last
 * call id and ended with hangUp, which the call tests reuse too.
 */
package cz.dorvezo.softphone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ListActivity;
import android.app.SearchManager;
import android.app.TabActivity;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Looper;
import android.provider.ContactsContract.CommonDataKinds;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CursorAdapter;
import android.widget.ListView;
import android.widget.SectionIndexer;
import android.widget.TextView;

import cz.dorvezo.forms.gui.AccountTest;
import cz.dorvezo.libsoftphone.Softphone;
import cz.dorvezo.provider.Contact;
import cz.dorvezo.stubs.ContactsProvider;
import cz.dorvezo.stubs.EngineCalls;
import cz.dorvezo.stubs.Phone;
import cz.dorvezo.util.QuickDialUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class ContactsTest {
	/**
	 * Row id of the contact that gets a second number, set before each test.
	 */
	long mAdam;

	@Before
	public void contacts() {
		mAdam = ContactsProvider.add("Adam Kovář", CommonDataKinds.Phone.TYPE_MOBILE, "+420601111111");
		// The second, home number makes this contact offer a choice when called.
		ContactsProvider.addPhone(mAdam, CommonDataKinds.Phone.TYPE_HOME, "+420222333444");
		ContactsProvider.add("Čeněk Dvořák", CommonDataKinds.Phone.TYPE_WORK, "+420123456789");
		ContactsProvider.add("Zdena Malá", CommonDataKinds.Phone.TYPE_MOBILE, "+420777888999");
	}

	/** The list once its background query has given it rows rows. */
	static ListView loaded(ListActivity list, int rows) throws InterruptedException {
		// Polls up to 200 times, each round a 10 ms real sleep and a main-looper idle (about two
		// seconds in all). It then asserts the count, so a short list fails showing its actual
		// size.
		for (int i = 0; i < 200 && list.getListView().getCount() != rows; i++) {
			Thread.sleep(10);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertEquals(rows, list.getListView().getCount());
		return list.getListView();
	}

	static String name(ListView list, int position) {
		// Binds a fresh row view at position, independent of what the list has laid out.
		View row = list.getAdapter().getView(position, null, list);
		return ((TextView) row.findViewById(R.id.name)).getText().toString();
	}

	static void click(ListView list, int position) {
		// Imitates a tap by passing a freshly bound row, its position and its adapter id to the
		// item-click handling.
		list.performItemClick(list.getAdapter().getView(position, null, list), position, list.getAdapter().getItemId(position));
	}

	static String callee() {
		return Softphone.Calls.getContact(EngineCalls.lastCallId()).username;
	}

	static void hangUp() {
		// Closes the engine's last call, runs pending main-looper work, and lets Phone settle the
		// screens that are finishing.
		Softphone.Calls.close(EngineCalls.lastCallId());
		shadowOf(Looper.getMainLooper()).idle();
		Phone.settle();
	}

	@Test
	public void contactsAreListedByLetterSearchedAndCalled() throws InterruptedException {
		TabActivity main = AccountTest.createAccount("0912345678");
		// Tab index 3 holds the contact list.
		main.getTabHost().setCurrentTab(3);
		ListActivity contacts = (ListActivity) main.getLocalActivityManager().getCurrentActivity();
		ListView list = loaded(contacts, 3);
		assertEquals("Adam Kovář", name(list, 0));
		// A blank section comes first, then one per initial; the contacts starting with A, Č and Z
		// give A, C and Z.
		assertEquals("[ , A, C, Z]", Arrays.toString(((SectionIndexer) list.getAdapter()).getSections()));

		// the search narrows the list
		Intent search = new Intent(main, ContactListActivity.class).setAction(Intent.ACTION_SEARCH).putExtra(SearchManager.QUERY, "zd");
		// Searching "zd" leaves the single contact whose name begins with those letters.
		ListView found = loaded((ListActivity) Phone.start(search), 1);
		assertEquals("Zdena Malá", name(found, 0));
		click(found, 0);
		ListActivity detail = (ListActivity) Phone.followNext();
		// The detail lists that contact's single number, and tapping it calls that number.
		assertEquals(1, loaded(detail, 1).getCount());
		click(detail.getListView(), 0);
		Activity call = Phone.followNext();
		assertEquals("+420777888999", callee());
		assertTrue(Phone.describe(call).contains("Zdena Malá"));
		hangUp();
		// The two backs close the detail screen and the search screen, returning to the original
		// list.
		Phone.back();
		Phone.back();

		// a contact with two numbers asks which, and remembers it when told to
		View adam = list.getAdapter().getView(0, null, list);
		adam.findViewById(R.id.call).performClick();
		AlertDialog choose = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(2, choose.getListView().getCount());
		((CheckBox) find(choose.getWindow().getDecorView(), CheckBox.class)).setChecked(true);
		shadowOf(choose).clickOnItem(1);
		Phone.followNext();
		String chosen = callee();
		hangUp();
		adam.findViewById(R.id.call).performClick();
		Phone.followNext();
		assertEquals(chosen, callee());

		// the list's cursor is closed with the screen
		hangUp();
		Cursor cursor = ((CursorAdapter) list.getAdapter()).getCursor();
		main.finish();
		Phone.settle();
		assertTrue(cursor.isClosed());
	}

	@Test
	public void searchSuggestionsDialOrHandTheNumberToThePhone() {
		TabActivity main = AccountTest.createAccount("0912345678");
		Intent dial = new Intent(Contact.Search.ACTION_DIAL, Uri.parse("tel:555"));
		// A dial suggestion finishes the list at once and starts the call screen for the number in
		// the tel URI.
		assertTrue(Phone.start(dial.setClass(main, ContactListActivity.class)).isFinishing());
		assertEquals(CallActivity.class, Phone.followNext().getClass());
		assertEquals("555", callee());
		hangUp();

		Intent create = new Intent(Contact.Search.ACTION_CREATE, Uri.parse("tel:555"));
		assertTrue(Phone.start(create.setClass(main, ContactListActivity.class)).isFinishing());
		// A create suggestion also finishes at once, but followNext finds no activity started from
		// it.
		assertNull(Phone.followNext());
	}

	public static View find(Object parent, Class<?> type) {
		// Depth-first search returning the first view that is an instance of type, the parent
		// included; returns null when nothing matches.
		if (type.isInstance(parent)) {
			return (View) parent;
		}
		if (parent instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) parent).getChildCount(); i++) {
				View found = find(((ViewGroup) parent).getChildAt(i), type);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	@Test
	public void quickDialSlotIsSetCalledKeptAndRemoved() throws InterruptedException {
		TabActivity main = AccountTest.createAccount("0912345678");
		// Tab 0 holds the quick-dial table, and its first slot has view id 0.
		main.getTabHost().setCurrentTab(0);
		Activity table = main.getLocalActivityManager().getCurrentActivity();
		View slot = table.findViewById(0);
		slot.performClick();
		Activity edit = Phone.followNext();
		shadowOf(edit).clickMenuItem(R.id.menu_contacts);
		ListActivity pick = (ListActivity) Phone.followNext();
		// Of the three loaded rows, sorted by name, position 2 is the contact starting with Z.
		click(loaded(pick, 3), 2);
		Phone.settle();
		assertEquals("Zdena Malá", ((TextView) edit.findViewById(R.id.name)).getText().toString());
		edit.findViewById(R.id.save).performClick();
		Phone.settle();
		assertEquals("Zdena Malá", ((TextView) slot.findViewById(R.id.name)).getText().toString());

		slot.performClick();
		Phone.followNext();
		assertEquals("+420777888999", callee());
		hangUp();

		// kept across a restart
		main = (TabActivity) Phone.launch();
		main.getTabHost().setCurrentTab(0);
		table = main.getLocalActivityManager().getCurrentActivity();
		slot = table.findViewById(0);
		assertEquals("Zdena Malá", ((TextView) slot.findViewById(R.id.name)).getText().toString());

		// a long press edits it; removing empties the slot
		slot.performLongClick();
		edit = Phone.followNext();
		shadowOf(edit).clickMenuItem(R.id.menu_clear);
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		Phone.settle();
		assertEquals(View.VISIBLE, slot.findViewById(R.id.add).getVisibility());
		// Once cleared, QuickDialUtil.load has no entry for slot 0.
		assertNull(QuickDialUtil.load(table).get(0));

		// started without a slot to edit, the editor closes at once
		assertTrue(Phone.start(new Intent(table, QuickDialEditActivity.class)).isFinishing());
	}

}
