/*
 * Tests of the call history driven through the stub engine and phone helpers: calls are placed,
 * answered, missed or recorded first, and only then is the History tab opened and read. talk makes
 * one answered outgoing call. history switches to the History tab and waits until its list holds
 * the expected number of rows. row flattens a laid-out row into its visible fields, and click taps
 * a row. The tests cover grouping, the detail screen, calling back, removing and clearing entries,
 * playing and copying a recording, record labels, and the conditions a call back needs.
 */
package cz.dorvezo.softphone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ListActivity;
import android.app.TabActivity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.os.Environment;
import android.os.Looper;
import android.provider.ContactsContract.CommonDataKinds;
import android.text.format.DateUtils;
import android.text.format.Time;
import android.widget.ListView;
import android.widget.TextView;

import cz.dorvezo.forms.gui.AccountTest;
import cz.dorvezo.jni.JNI;
import cz.dorvezo.libsoftphone.Softphone;
import cz.dorvezo.libsoftphone2.CallHistory;
import cz.dorvezo.provider.Contact;
import cz.dorvezo.stubs.ContactsProvider;
import cz.dorvezo.stubs.EngineCalls;
import cz.dorvezo.stubs.Phone;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class HistoryTest {
	/**
	 * Advances the main looper's clock by the given seconds and runs whatever becomes due, so
	 * idle(0) runs only the tasks already pending.
	 */
	static void idle(int seconds) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
	}

	/** An outgoing call from the Dialer's path that the far end answers; it lasts the given seconds. */
	static String talk(TabActivity main, String number, int seconds) {
		// The call screen that this opens must be followed before the engine is told the far end
		// answered.
		Contact.call(AccountTest.dialer(main), number);
		Phone.followNext();
		String id = EngineCalls.lastCallId();
		EngineCalls.answer(id);
		idle(seconds);
		EngineCalls.hangUp(id);
		// The extra second lets the end-of-call handling run, so the call is in the history before
		// the caller opens the tab.
		idle(1);
		Phone.settle();
		return id;
	}

	/** The History tab once its background query has filled the list with rows rows. */
	static ListActivity history(TabActivity main, int rows) throws InterruptedException {
		// Tab index 1 is History, and getCurrentActivity returns the activity that tab hosts.
		main.getTabHost().setCurrentTab(1);
		ListActivity history = (ListActivity) main.getLocalActivityManager().getCurrentActivity();
		ContactsTest.loaded(history, rows);
		return history;
	}

	/**
	 * Joins the visible fields in the fixed order name, label, count, number, result, each
	 * followed by '|'. Absent or hidden fields are skipped, so a single call reads "Bea
	 * Nová|Mobile|123|Answered|" with no count. The position counts laid-out children, so only
	 * rows on screen can be read.
	 */
	static String row(ListActivity list, int position) {
		ListView view = list.getListView();
		StringBuilder text = new StringBuilder();
		// the row as the list laid it out
		android.view.View row = view.getChildAt(position);
		for (int id : new int[] {R.id.name, R.id.label, R.id.count, R.id.number, R.id.result}) {
			TextView field = (TextView) row.findViewById(id);
			if (field != null && field.getVisibility() == android.view.View.VISIBLE) {
				text.append(field.getText()).append('|');
			}
		}
		return text.toString();
	}

	static void click(ListActivity list, int position) {
		ContactsTest.click(list.getListView(), position);
	}

	@Test
	public void callsAreListedGroupedDetailedCalledBackAndRemoved() throws InterruptedException {
		ContactsProvider.add("Bea Nová", CommonDataKinds.Phone.TYPE_MOBILE, "123");
		TabActivity main = AccountTest.createAccount("0912345678");
		talk(main, "123", 2);
		talk(main, "523", 1);
		talk(main, "523", 1);
		// An incoming call from 777 that the caller cancels before anyone answers becomes a missed
		// call, newest of the four calls.
		String missed = EngineCalls.ring(JNI.getDefaultAccountId(), "777", "Carol");
		idle(0);
		Phone.followNext();
		EngineCalls.cancel(missed);
		idle(1);
		Phone.settle();

		// Four calls give three rows because the two calls to 523 share one row, which shows
		// "(2)". Newest comes first: Carol, then 523, then Bea.
		ListActivity history = history(main, 3);
		assertTrue(row(history, 0), row(history, 0).startsWith("Carol|"));
		assertTrue(row(history, 0), row(history, 0).contains("Missed"));
		assertTrue(row(history, 1), row(history, 1).contains("(2)"));
		assertEquals("Bea Nová|Mobile|123|Answered|", row(history, 2));

		// a call's detail; its first row calls back
		click(history, 2);
		ListActivity detail = (ListActivity) Phone.followNext();
		click(detail, 0);
		Phone.followNext();
		// The call placed from the detail screen goes to the number of the row that was opened.
		assertEquals("123", Softphone.Calls.getContact(EngineCalls.lastCallId()).username);
		Softphone.Calls.close(EngineCalls.lastCallId());
		idle(1);
		Phone.settle();
		Phone.back();

		// removed from the detail's menu, it leaves the list
		click(history(main, 4), 3);
		detail = (ListActivity) Phone.followNext();
		shadowOf(detail).clickMenuItem(R.id.menu_remove_history);
		Phone.settle();
		assertEquals(3, history(main, 3).getListView().getCount());

		// clear missed removes only the missed call
		history = history(main, 3);
		shadowOf(history).clickMenuItem(R.id.menu_clear_history_missed);
		// Clearing missed calls asks for confirmation, and the positive button carries it out.
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		history = history(main, 2);
		assertFalse(row(history, 0).contains("Missed"));

		// a row removed under an opened group leaves that group whole
		talk(main, "777", 1);
		talk(main, "123", 1);
		talk(main, "123", 1);
		click(history(main, 4), 0);
		click(history(main, 6), 3);
		shadowOf((ListActivity) Phone.followNext()).clickMenuItem(R.id.menu_remove_history);
		Phone.settle();
		assertTrue(row(history(main, 5), 3).contains("123"));
	}

	@Test
	public void recordedCallPlaysAndCopies() throws InterruptedException {
		TabActivity main = AccountTest.createAccount("0912345678");
		Contact.call(AccountTest.dialer(main), "123");
		Activity call = Phone.followNext();
		String id = EngineCalls.lastCallId();
		EngineCalls.answer(id);
		idle(0);
		call.findViewById(R.id.pager).findViewById(R.id.record).performClick();
		// A real sleep rather than looper time, so the recording spans about 2.5 s of wall time.
		Thread.sleep(2500);
		EngineCalls.hangUp(id);
		idle(1);
		Phone.settle();

		click(history(main, 1), 0);
		ListActivity detail = (ListActivity) Phone.followNext();
		// This call's detail has three rows, and the third opens the recording.
		assertEquals(3, detail.getListView().getCount());
		click(detail, 2);
		Activity recording = Phone.followNext();
		String duration = ((TextView) recording.findViewById(R.id.recording_duration)).getText().toString();
		// The "mm:ss" labels have a fixed width, so comparing them as strings orders them as
		// times.
		assertTrue(duration, duration.compareTo("00:02") >= 0);
		recording.findViewById(R.id.recording_play).performClick();
		assertTrue(JNI.isPlaybackFile());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1100));
		assertEquals("00:01", ((TextView) recording.findViewById(R.id.recording_position)).getText().toString());

		recording.findViewById(R.id.recording_copy).performClick();
		File copy = new File(Environment.getExternalStorageDirectory(), new File(recording.getIntent().getStringExtra("EXTRA_WAV_FILE")).getName());
		// A standard PCM WAV header is 44 bytes, so anything longer means the copy holds audio
		// samples.
		assertTrue(copy.length() > 44);
		assertEquals(recording.getString(R.string.file_copy_ok, copy.getAbsolutePath()), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void recordLabelsFollowItsDateAndResult() {
		Context context = RuntimeEnvironment.getApplication();
		Time now = new Time();
		now.setToNow();
		// A 65-second answered outgoing call made now.
		CallHistory.Record record = new CallHistory.Record(1, now.toMillis(false), 0, 65, CallHistory.Result.Type.answered,
				CallHistory.Direction.Type.outgoing, "Alice", "123", null);
		// A call from today gets its label from formatDateTime with the flags shown here.
		assertEquals(DateUtils.formatDateTime(context, record.date, 2817), record.getDateLabel(context));
		// 65 s gives one minute and five seconds.
		assertEquals("01:05", record.getDurationLabel());
		assertEquals("Answered", record.getResultLabel(context).toString());
		record.date -= DateUtils.DAY_IN_MILLIS;
		assertEquals(context.getString(R.string.yesterday), record.getDateLabel(context));
		// A call 31 days back is labelled with its date only.
		record.date -= 30 * DateUtils.DAY_IN_MILLIS;
		assertEquals(DateUtils.formatDateTime(context, record.date, DateUtils.FORMAT_SHOW_DATE), record.getDateLabel(context));
		record.result = CallHistory.Result.Type.answeredElsewhere;
		// A call answered elsewhere has an empty result label.
		assertEquals("", record.getResultLabel(context).toString());
	}

	@Test
	public void callBackNeedsRegistrationAndNetwork() throws InterruptedException {
		TabActivity main = AccountTest.createAccount("0912345678");
		talk(main, "123", 1);
		click(history(main, 1), 0);
		Activity detail = Phone.followNext();

		// the registrar refuses an account without a password: not registered
		main.getTabHost().setCurrentTab(2);
		Activity form = AccountTest.openForm(main);
		// With the password emptied, saving the form leaves the account unregistered.
		AccountTest.text(form, "password").setText("");
		AccountTest.ok(form);
		Phone.settle();
		Phone.back();
		click((ListActivity) detail, 0);
		assertEquals(main.getString(R.string.connection_failed), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());

		ConnectivityManager connectivity = (ConnectivityManager) main.getSystemService(Context.CONNECTIVITY_SERVICE);
		shadowOf(connectivity).setActiveNetworkInfo(null);
		// Without an active network, manageConnection brings the app into the no-network state
		// before the next tap.
		Softphone.manageConnection(main);
		idle(1);
		click((ListActivity) detail, 0);
		assertEquals(main.getString(R.string.no_network_connection), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
		// Neither failed tap left a call screen waiting to start.
		assertEquals(null, shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
	}
}
