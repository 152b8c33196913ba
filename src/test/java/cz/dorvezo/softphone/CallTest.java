/*
 * Drives the softphone's call screens end to end under Robolectric. Each test creates an account,
 * acts on views by id, and advances the main looper so that posted work and timers run before it
 * asserts. EngineCalls and Engine play the far end: they ring, answer, transfer or hang up calls,
 * and they report balances and message counts. Phone follows each activity the app starts.
 * Assertions read engine state back through Softphone and Instance2 and through the call history,
 * whose records the tests index newest first.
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
import android.app.Notification;
import android.app.NotificationManager;
import android.app.TabActivity;
import android.content.Context;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.media.AudioManager;
import android.os.Looper;
import android.os.PowerManager;
import android.os.SystemClock;
import android.os.Vibrator;
import android.telephony.TelephonyManager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import cz.dorvezo.components.TextViewWithSwKeyboard;
import cz.dorvezo.forms.gui.AccountTest;
import cz.dorvezo.jni.JNI;
import cz.dorvezo.libsoftphone.Call;
import cz.dorvezo.libsoftphone.CallState;
import cz.dorvezo.libsoftphone.HoldState;
import cz.dorvezo.libsoftphone.Instance;
import cz.dorvezo.libsoftphone.Softphone;
import cz.dorvezo.libsoftphone2.CallHistory;
import cz.dorvezo.libsoftphone2.Instance2;
import cz.dorvezo.provider.Contact;
import cz.dorvezo.service.SoftphoneApplication;
import cz.dorvezo.sound.VoiceUnit;
import cz.dorvezo.stubs.Engine;
import cz.dorvezo.stubs.EngineCalls;
import cz.dorvezo.stubs.Phone;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class CallTest {
	/**
	 * Asserts that each view is shown and enabled before clicking it, so a button hidden or
	 * disabled by the current call state fails the test instead of being clicked. Ids are pressed
	 * in the order given.
	 */
	static void press(Activity activity, int... ids) {
		for (int id : ids) {
			View view = activity.findViewById(id);
			assertTrue(view.isShown() && view.isEnabled());
			view.performClick();
		}
	}

	/**
	 * Sends a down event and an up event a hundred milliseconds apart, advancing the main looper
	 * by the same span between them, so handlers that react to the press itself see a press and a
	 * release rather than a click.
	 */
	public static void touch(View view) {
		long now = SystemClock.uptimeMillis();
		view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 0, 0, 0));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		view.dispatchTouchEvent(MotionEvent.obtain(now, now + 100, MotionEvent.ACTION_UP, 0, 0, 0));
	}

	/**
	 * Throws ClassCastException if the id names a view that is not a TextView.
	 */
	static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	/**
	 * Advances the main looper's clock by the given number of seconds and runs every task due in
	 * that span; zero runs only what is already due.
	 */
	static void idle(int seconds) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
	}

	@Test
	public void dialTalkAndHangUp() throws InterruptedException {
		TabActivity main = AccountTest.createAccount("0912345678");
		Activity dialer = AccountTest.dialer(main);
		// A long press on zero enters the plus sign rather than the digit.
		assertTrue(dialer.findViewById(R.id.dial_button_0).performLongClick());
		assertEquals("+", ((TextViewWithSwKeyboard) dialer.findViewById(R.id.dial_text)).getText());
		press(dialer, R.id.dial_scross);
		// The touch sends the key's tone to the engine. The callee's username asserted later is
		// built from the pressed digits alone, without the plus or this seven.
		touch(dialer.findViewById(R.id.dial_button_7));
		assertEquals('7', EngineCalls.sLastTone);
		press(dialer, R.id.dial_button_0, R.id.dial_button_0, R.id.dial_button_4, R.id.dial_button_2, R.id.dial_button_0, R.id.dial_button_1, R.id.dial_button_2,
				R.id.dial_button_3);
		// Once the 00420 prefix has been keyed, the dialer resolves the country and shows its
		// flag.
		assertEquals("cze", text(dialer, R.id.dial_country));
		assertEquals(View.VISIBLE, dialer.findViewById(R.id.dial_flag).getVisibility());
		press(dialer, R.id.dial_button_call);

		Activity call = Phone.followNext();
		String id = EngineCalls.lastCallId();
		assertEquals("00420123", Softphone.Calls.getContact(id).username);
		assertEquals(getText(CallState.Type.Ringing), text(call, R.id.state));
		// The far end answers. Three idle seconds let the state label update and give the timer a
		// running time to show.
		EngineCalls.answer(id);
		idle(3);
		assertEquals(getText(CallState.Type.Established), text(call, R.id.state));
		// the screen's one-second timer shows the running time
		for (int i = 0; i < 50 && !text(call, R.id.duration).equals("00:03"); i++) {
			// Real sleeps let wall-clock time pass alongside the looper's. The loop gives up after
			// fifty rounds, about five seconds, and the assertion below then reports the last text
			// shown.
			Thread.sleep(100);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertEquals("00:03", text(call, R.id.duration));
		// the codec is the first of the account's list for mobile data, the quality what the loop measured
		assertEquals("GSM/8000", text(call, R.id.codec));
		((Runnable) call).run();
		Call.Statistics measured = Softphone.Calls.getStatistics(id);
		assertEquals("Packet loss: " + measured.jitterBufferPacketLossPercentage + "%", text(call, R.id.packet_loss));
		// The expected jitter divides maxJitter by 8 and rounds half up through the int cast; for
		// example, 100 gives 12.5 + 0.5 = 13, shown as "13 ms".
		assertEquals("Jitter: " + (int) (measured.maxJitter / 8.0 + 0.5) + " ms", text(call, R.id.jitter));

		// Mute and hold are pressed in one go; the idle second lets both reach the engine before
		// their states are read.
		press(call, R.id.mute, R.id.hold);
		idle(1);
		assertTrue(Softphone.Audio.isMute());
		assertEquals(HoldState.Type.Held, Softphone.Calls.getHoldStates(id).local);
		// Pressing hold again resumes the call. The keypad keys touched afterwards collect as DTMF
		// digits, in order.
		press(call, R.id.hold);
		idle(1);
		touch(call.findViewById(R.id.keypad_5));
		touch(call.findViewById(R.id.keypad_hash));
		assertEquals("5#", Softphone.Calls.getDTMFDigits(id));

		// back on the tabs, the bar leads back to the call
		press(call, R.id.main);
		TabActivity tabs = (TabActivity) Phone.followNext();
		assertEquals(View.VISIBLE, tabs.findViewById(R.id.back_to_call).getVisibility());
		press(tabs, R.id.back_to_call);
		call = Phone.followNext();

		press(call, R.id.hangup);
		idle(1);
		assertTrue(call.isFinishing());
		CallHistory.Record[] records = CallHistory.getAllRecords();
		assertEquals(1, records.length);
		assertEquals(CallHistory.Result.Type.answered, records[0].result);
		// The recorded duration covers the idled seconds and real sleeps that passed between the
		// answer and the hangup.
		assertTrue(records[0].duration >= 4);
	}

	/** The account's SRTP form with one of its choices made, saved with the account. */
	static void srtp(TabActivity main, String tag, int position) {
		Activity form = AccountTest.openForm(main);
		assertTrue(AccountTest.click(form.getWindow().getDecorView(), "SRTP"));
		Activity srtp = Phone.followNext();
		((Spinner) AccountTest.field(srtp.getWindow().getDecorView(), tag)).setSelection(position);
		idle(0);
		// Both forms are confirmed innermost first, settling after each one, and back then returns
		// to the tabs.
		AccountTest.ok(srtp);
		Phone.settle();
		AccountTest.ok(form);
		Phone.settle();
		Phone.back();
	}

	/** A call to number that the far end answers, its screen refreshed. */
	static Activity answered(TabActivity main, String number) {
		Contact.call(AccountTest.dialer(main), number);
		Activity call = Phone.followNext();
		EngineCalls.answer(EngineCalls.lastCallId());
		idle(1);
		((Runnable) call).run();
		return call;
	}

	@Test
	public void sdesCallsAndZrtpCallsAfterTheSaleAreEncrypted() throws InterruptedException {
		TabActivity main = AccountTest.createAccount("0912345678");
		// Each srtp call saves one outgoing choice, and the next answered call shows which scheme
		// it used.
		srtp(main, "sdesOutgoing", 1);
		Activity call = answered(main, "123");
		assertEquals("SDES", text(call, R.id.secure_text));
		ContactsTest.hangUp();

		// From here on, main is the tab screen that buyZrtp returns.
		main = NetworkTest.buyZrtp();
		srtp(main, "zrtpOutgoing", 1);
		call = answered(main, "123");
		assertEquals("ZRTP", text(call, R.id.secure_text));
		// The far end's short authentication string fills the title, and the body asks the user to
		// compare it.
		assertEquals(EngineCalls.farEndSas(EngineCalls.lastCallId()), text(call, R.id.message_title));
		assertEquals(call.getString(R.string.please_compare), text(call, R.id.message_text));
		// verified and named, the next call shows the name and asks nothing
		press(call, R.id.verified);
		// Verifying opens a naming dialog; its text field is located by walking the dialog's view
		// tree.
		AlertDialog name = ShadowAlertDialog.getLatestAlertDialog();
		((EditText) ContactsTest.find(name.getWindow().getDecorView(), EditText.class)).setText("Alice");
		name.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		ContactsTest.hangUp();
		call = answered(main, "123");
		assertEquals("Alice", text(call, R.id.message_text));
		assertFalse(call.findViewById(R.id.verified).isShown());
		ContactsTest.hangUp();

		// a cleared cache asks again
		Activity zrtp = PreferencesTest.open(main, R.id.preferences_zrtp);
		// The clear is confirmed through the dialog's positive button before the preferences
		// screen is closed.
		zrtp.findViewById(R.id.zrtp_clear_cache).performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		PreferencesTest.close();
		call = answered(main, "123");
		assertEquals(call.getString(R.string.please_compare), text(call, R.id.message_text));
	}

	@Test
	public void theProvidersBalanceAndACallsRateShow() {
		TabActivity main = AccountTest.createAccount("0912345678");
		// The engine reports a balance for the default account, and idle(0) delivers it. The
		// dialer's top text then holds the provider's name on one line and the balance on the
		// next.
		Engine.balance(JNI.getDefaultAccountId(), "12.50 CZK");
		idle(0);
		assertEquals("GoFone\n12.50 CZK", text(AccountTest.dialer(main), R.id.dialer_dialing_left_top_text));
		Contact.call(AccountTest.dialer(main), "123");
		Activity call = Phone.followNext();
		assertEquals("12.50 CZK", text(call, R.id.balance));
		// Once the engine gives the call a rate, the same field shows the rate instead of the
		// balance.
		EngineCalls.rate(EngineCalls.lastCallId(), "0.20 CZK/min");
		idle(0);
		assertEquals("0.20 CZK/min", text(call, R.id.balance));
	}

	@Test
	public void theFarEndTransfersTheCallToAnotherParty() {
		AccountTest.createAccount("0912345678");
		// The engine rings the default account; idle(0) lets the ring reach the app before the
		// call screen is followed.
		String id = EngineCalls.ring(JNI.getDefaultAccountId(), "+420777111222", "Alice");
		idle(0);
		Activity call = Phone.followNext();
		press(call, R.id.answer);
		idle(1);
		// The far end transfers the call. The new call id becomes the last one, and the same
		// screen follows it back through Ringing to Established.
		EngineCalls.transfer(id, "+420777999888");
		idle(0);
		String transferred = EngineCalls.lastCallId();
		assertEquals(getText(CallState.Type.Ringing), text(call, R.id.state));
		EngineCalls.answer(transferred);
		idle(1);
		assertEquals(getText(CallState.Type.Established), text(call, R.id.state));
		// The screen's description doubles as the failure message, so a failed check shows what
		// was on screen.
		assertTrue(Phone.describe(call), Phone.describe(call).contains("+420777999888"));
		EngineCalls.hangUp(transferred);
		idle(1);
		// The transfer leaves two records, newest first: the answered new call, then the accepted
		// original.
		CallHistory.Record[] records = CallHistory.getAllRecords();
		assertEquals("+420777999888", records[0].number);
		assertEquals(CallHistory.Result.Type.answered, records[0].result);
		assertEquals("+420777111222", records[1].number);
		assertEquals(CallHistory.Result.Type.accepted, records[1].result);
	}

	static void proximity(Activity call, float distance) {
		// Delivers one proximity reading to the registered listeners; in the tests, 0 locks the
		// call screen and 5 unlocks it.
		SensorManager sensors = (SensorManager) call.getSystemService(Context.SENSOR_SERVICE);
		shadowOf(sensors).sendSensorEventToListeners(
				SensorEventBuilder.newBuilder(sensors.getDefaultSensor(Sensor.TYPE_PROXIMITY), new float[] {distance}).build());
	}

	static String getText(CallState.Type state) {
		// Uses the same localized label the call screen shows, so state assertions compare like
		// with like.
		return CallState.getLabel(RuntimeEnvironment.getApplication(), state).toString();
	}

	static void phoneState(String state) {
		// Broadcasts a cellular phone-state change, then idles a second so that receivers can act
		// on it.
		RuntimeEnvironment.getApplication().sendBroadcast(new Intent(TelephonyManager.ACTION_PHONE_STATE_CHANGED)
				.putExtra(TelephonyManager.EXTRA_STATE, state));
		idle(1);
	}

	@Test
	public void incomingCallIsAnsweredRejectedOrMissed() {
		AccountTest.createAccount("0912345678");
		String account = JNI.getDefaultAccountId();
		String first = EngineCalls.ring(account, "+420777111222", "Alice");
		idle(0);
		Activity call = Phone.followNext();
		assertEquals(View.VISIBLE, call.findViewById(R.id.answer).getVisibility());
		// it rings the chosen ringtone until answered
		AudioManager audio = (AudioManager) call.getSystemService(Context.AUDIO_SERVICE);
		Vibrator vibrator = (Vibrator) call.getSystemService(Context.VIBRATOR_SERVICE);
		// While ringing, the audio mode is ringtone, the engine plays the default ringtone handle,
		// and the vibrator stays off.
		assertEquals(AudioManager.MODE_RINGTONE, audio.getMode());
		assertEquals(Instance2.Ringtones.getDefaultHandle(), EngineCalls.sRingtone);
		assertFalse(shadowOf(vibrator).isVibrating());
		press(call, R.id.answer);
		// Answering stops the ringtone; EngineCalls.sRingtone goes back to null.
		idle(2);
		assertEquals(CallState.Type.Established, Softphone.Calls.getCallState(first));
		assertNull(EngineCalls.sRingtone);

		// held to the ear the screen locks, and unlocks away from it; on the speaker it stays open
		PowerManager.WakeLock power = ReflectionHelpers.getStaticField(VoiceUnit.class, "sWakeLock");
		assertTrue(power.isHeld());
		View locked = call.findViewById(R.id.call_locked_layout);
		proximity(call, 0);
		assertEquals(View.VISIBLE, locked.getVisibility());
		proximity(call, 5);
		assertEquals(View.GONE, locked.getVisibility());
		// With the speaker on, proximity no longer locks the screen. The second press turns the
		// speaker off again for the steps that follow.
		press(call, R.id.speaker);
		proximity(call, 0);
		assertEquals(View.GONE, locked.getVisibility());
		press(call, R.id.speaker);

		// a GSM call holds it, as the Controls setting says, until it ends
		Instance.Settings.setOptionValue("gsmCallInterruptionBehavior", "hold");
		phoneState(TelephonyManager.EXTRA_STATE_RINGING);
		assertEquals(HoldState.Type.Held, Softphone.Calls.getHoldStates(first).local);
		// and a SIP call that comes meanwhile is turned away, not offered
		String duringGsm = EngineCalls.ring(account, "+420777333444", "Bob");
		idle(0);
		assertEquals(CallState.Type.IncomingRejected, Softphone.Calls.getCallState(duringGsm));
		// The turned-away ring starts no activity, so no incoming screen appears.
		assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
		phoneState(TelephonyManager.EXTRA_STATE_IDLE);
		assertEquals(HoldState.Type.None, Softphone.Calls.getHoldStates(first).local);

		// a second call is turned away while one is live
		String second = EngineCalls.ring(account, "+420777333444", "Bob");
		idle(0);
		assertEquals(CallState.Type.IncomingRejected, Softphone.Calls.getCallState(second));
		// After the call ends and Phone settles, both the proximity lock and the wake lock are
		// released.
		EngineCalls.hangUp(first);
		idle(1);
		Phone.settle();
		assertFalse(VoiceUnit.isProximity());
		assertFalse(power.isHeld());

		// with the ringer on vibrate it only vibrates, until rejected or ignored
		audio.setRingerMode(AudioManager.RINGER_MODE_VIBRATE);
		String rejected = EngineCalls.ring(account, "+420777333444", "Bob");
		idle(0);
		call = Phone.followNext();
		// On vibrate no ringtone plays, but the vibrator runs.
		assertNull(EngineCalls.sRingtone);
		assertTrue(shadowOf(vibrator).isVibrating());
		press(call, R.id.reject);
		idle(1);
		assertEquals(CallState.Type.IncomingRejected, Softphone.Calls.getCallState(rejected));
		assertFalse(shadowOf(vibrator).isVibrating());
		Phone.settle();

		String missed = EngineCalls.ring(account, "+420777555666", "Carol");
		idle(0);
		press(Phone.followNext(), R.id.ignore);
		assertFalse(shadowOf(vibrator).isVibrating());
		assertEquals(CallState.Type.IncomingIgnored, Softphone.Calls.getCallState(missed));
		// After the far end cancels the ignored call, a missed-call notification is posted whose
		// intent opens the history detail screen.
		EngineCalls.cancel(missed);
		idle(1);
		Phone.settle();
		NotificationManager notifications = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
		Notification notification = shadowOf(notifications).getNotification(SoftphoneApplication.MISSED_CALL_NOTIFICATION_ID);
		assertEquals(R.drawable.ic_call_missed, notification.icon);
		Intent opens = shadowOf(notification.contentIntent).getSavedIntent();
		assertEquals(HistoryDetailActivity.class.getName(), opens.getComponent().getClassName());

		CallHistory.Record[] records = CallHistory.getAllRecords();
		assertEquals(CallHistory.Result.Type.missed, records[0].result);
		// The notification's id extra equals the newest record's id, so the detail screen opens
		// that exact call.
		assertEquals(opens.getLongExtra("id", 0), records[0].id);
		assertEquals(CallHistory.Result.Type.rejected, records[1].result);
		// Counting newest first, the five records are: missed, rejected, the ring turned away
		// while the first call was live, the ring turned away during the GSM call, then the first,
		// accepted call. Its duration of 4 is the two idled seconds after answering plus one for
		// each phone-state broadcast.
		assertEquals(CallHistory.Result.Type.accepted, records[4].result);
		assertEquals(4, records[4].duration);
	}

	@Test
	public void voicemailFallsBackAndOnlyOneCallAtATime() {
		TabActivity main = AccountTest.createAccount("0912345678");
		Activity dialer = AccountTest.dialer(main);
		// a box that gives no number to call, and no number of the account's own
		Engine.messageWaiting(JNI.getDefaultAccountId(), 1, "");
		idle(0);
		press(dialer, R.id.dial_voice_mail_note);
		// With no number from either source, the dialer shows the failed-to-dial dialog, which is
		// checked by its title.
		assertDialog(main.getString(R.string.failed_to_dial_vm));

		// the number the box gives
		Engine.messageWaiting(JNI.getDefaultAccountId(), 2, "*97");
		idle(0);
		// The voicemail note shows the count of waiting messages.
		assertEquals("2", text(dialer, R.id.dial_voice_mail_note));
		press(dialer, R.id.dial_voice_mail_note);
		Activity call = Phone.followNext();
		assertEquals("*97", Softphone.Calls.getContact(EngineCalls.lastCallId()).username);

		// a second call waits: the dialer says only one call at a time
		press(call, R.id.main);
		dialer = AccountTest.dialer((TabActivity) Phone.followNext());
		press(dialer, R.id.dial_button_1, R.id.dial_button_call);
		Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(DialogActivity.class.getName(), next.getComponent().getClassName());
		// The second dial opens DialogActivity with dialog extra 1 instead of a call screen.
		assertEquals(1, next.getIntExtra("dialog", 0));
		// Closing the voicemail call frees the line before the account form is edited.
		Softphone.Calls.close(EngineCalls.lastCallId());
		idle(1);

		// the account's own voicemail number comes first
		Activity form = AccountTest.openForm((TabActivity) Phone.settle());
		AccountTest.text(form, "voiceMailNumber").setText("800");
		// Back closes the form, and the next back returns to the tab screen whose dialer is used.
		Phone.back();
		dialer = AccountTest.dialer((TabActivity) Phone.back());
		press(dialer, R.id.dial_voice_mail_note);
		Phone.followNext();
		assertEquals("800", Softphone.Calls.getContact(EngineCalls.lastCallId()).username);
	}

	static void assertDialog(String title) {
		// Checks that the newest dialog is showing and carries the given title; the cast fails if
		// that dialog is not an AlertDialog.
		android.app.Dialog dialog = ShadowDialog.getLatestDialog();
		assertNotNull(dialog);
		assertTrue(dialog.isShowing());
		assertEquals(title, shadowOf((android.app.AlertDialog) dialog).getTitle().toString());
	}
}
