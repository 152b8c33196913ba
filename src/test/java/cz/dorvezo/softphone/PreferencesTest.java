/*
 * Tests of the Preferences screens. Each test uses open to reach a screen, changes its controls,
 * and then uses close to go back through three screens, and leaving the first of them saves the
 * values. It then checks the effect on the engine or the app, and that the screen shows the saved
 * values when opened again.
 */
package cz.dorvezo.softphone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.TabActivity;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import cz.dorvezo.forms.gui.AccountTest;
import cz.dorvezo.jni.JNI;
import cz.dorvezo.libsoftphone.Instance;
import cz.dorvezo.libsoftphone.RegistrationState;
import cz.dorvezo.libsoftphone.Softphone;
import cz.dorvezo.libsoftphone2.Instance2;
import cz.dorvezo.libsoftphone2.RecordState;
import cz.dorvezo.provider.Contact;
import cz.dorvezo.service.SoftphoneApplication;
import cz.dorvezo.stubs.Engine;
import cz.dorvezo.stubs.EngineCalls;
import cz.dorvezo.stubs.Host;
import cz.dorvezo.stubs.Phone;
import cz.dorvezo.stubs.VendorServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class PreferencesTest {
	/** Settings → Preferences → the row's screen. */
	static Activity open(TabActivity main, int row) {
		AccountTest.dialer(main).findViewById(R.id.dial_settings).performClick();
		Phone.followNext().findViewById(R.id.settings_preferences).performClick();
		Phone.followNext().findViewById(row).performClick();
		return Phone.followNext();
	}

	/** Back from the screen (it saves), the preferences and the settings hub to the tabs. */
	static void close() {
		Phone.back();
		Phone.back();
		Phone.back();
	}

	/**
	 * Changing the checkbox state also triggers its listeners, as a user tap would.
	 */
	static void check(Activity screen, int id, boolean on) {
		((CheckBox) screen.findViewById(id)).setChecked(on);
	}

	static boolean checked(Activity screen, int id) {
		return ((CheckBox) screen.findViewById(id)).isChecked();
	}

	@Test
	public void soundRingtoneAndKeyTones() {
		TabActivity main = AccountTest.createAccount("0912345678");
		Activity sound = open(main, R.id.preferences_sound);
		sound.findViewById(R.id.ringtone).performClick();
		AlertDialog choose = ShadowAlertDialog.getLatestAlertDialog();
		// Picking a ringtone plays a preview of it, and confirming with the positive button makes
		// it the default.
		shadowOf(choose).clickOnItem(3);
		List<String> handles = new ArrayList<String>();
		Instance2.Ringtones.getRingtoneHandles(handles);
		assertEquals(handles.get(3), Engine.sPreviewRingtone);
		choose.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(checked(sound, R.id.sound_settings_key_beep));
		check(sound, R.id.sound_settings_key_beep, false);
		close();
		// Leaving the screen stops the preview.
		assertNull(Engine.sPreviewRingtone);
		assertEquals(handles.get(3), Instance2.Ringtones.getDefaultHandle());

		sound = open(main, R.id.preferences_sound);
		assertEquals(3, ((Spinner) sound.findViewById(R.id.ringtone)).getSelectedItemPosition());
		assertFalse(checked(sound, R.id.sound_settings_key_beep));
		close();
		// Cleared first so that a zero afterwards shows the key press played no tone.
		EngineCalls.sLastTone = 0;
		CallTest.touch(AccountTest.dialer(main).findViewById(R.id.dial_button_5));
		assertEquals(0, EngineCalls.sLastTone);
	}

	@Test
	public void wifiOnlyUnregistersOnAMobileConnection() {
		TabActivity main = AccountTest.createAccount("0912345678");
		Activity wifi = open(main, R.id.preferences_wifi);
		assertEquals(0, ((Spinner) wifi.findViewById(R.id.wi_fi_type)).getSelectedItemPosition());
		((Spinner) wifi.findViewById(R.id.wi_fi_type)).setSelection(1);
		close();
		shadowOf(Looper.getMainLooper()).idle();
		// With Wi-Fi only set and no Wi-Fi connection reported, the account unregisters and the
		// status shows no_wifi.
		assertEquals(RegistrationState.Type.NotRegistered, Instance2.Registration.getRegistrationState(JNI.getDefaultAccountId()));
		assertEquals(main.getString(R.string.no_wifi), ((TextView) AccountTest.dialer(main).findViewById(R.id.dialer_dialing_left_top_text)).getText().toString());
		assertEquals(1, ((Spinner) open(main, R.id.preferences_wifi).findViewById(R.id.wi_fi_type)).getSelectedItemPosition());
	}

	@Test
	public void audioModeLoggingAndRecordingSettings() {
		TabActivity main = AccountTest.createAccount("0912345678");
		AudioManager audio = (AudioManager) main.getSystemService(Context.AUDIO_SERVICE);
		Softphone.Audio.setMode(AudioManager.MODE_IN_CALL);
		// At the default setting, MODE_IN_CALL is applied as MODE_IN_COMMUNICATION. After audio
		// mode 1 is chosen, it is applied as given.
		assertEquals(AudioManager.MODE_IN_COMMUNICATION, audio.getMode());
		Activity advanced = open(main, R.id.preferences_advanced);
		((Spinner) advanced.findViewById(R.id.advanced_audio_mode)).setSelection(1);
		close();
		Softphone.Audio.setMode(AudioManager.MODE_IN_CALL);
		assertEquals(AudioManager.MODE_IN_CALL, audio.getMode());
		assertEquals(1, ((Spinner) open(main, R.id.preferences_advanced).findViewById(R.id.advanced_audio_mode)).getSelectedItemPosition());
		close();

		// the SD-card log gets what is logged from then on
		Activity logging = open(main, R.id.preferences_logging);
		check(logging, R.id.log_log_sdcard, true);
		close();
		// Logged after the setting was saved, so the line has to reach the external-storage log.
		JNI.log2("after logging was turned on");
		assertTrue(read(new File(Environment.getExternalStorageDirectory(), "log.txt")).contains("after logging was turned on"));
		assertTrue(checked(open(main, R.id.preferences_logging), R.id.log_log_sdcard));
		close();

		// record all calls: a call is recorded once it is established
		Activity recording = open(main, R.id.preferences_call_recording);
		check(recording, R.id.call_recording_settings_record_all, true);
		close();
		Contact.call(AccountTest.dialer(main), "123");
		Phone.followNext();
		EngineCalls.answer(EngineCalls.lastCallId());
		// Recording begins as soon as the call is answered.
		assertEquals(RecordState.Type.Recording, Softphone.Calls.getRecordState(EngineCalls.lastCallId()));
		EngineCalls.hangUp(EngineCalls.lastCallId());
		Phone.settle();
		assertTrue(checked(open(main, R.id.preferences_call_recording), R.id.call_recording_settings_record_all));
	}

	/**
	 * Reads the file as UTF-8, adding '\n' after every line. An IOException, such as a missing
	 * file, yields whatever was read so far, which is an empty string for a missing file.
	 */
	static String read(File file) {
		StringBuilder text = new StringBuilder();
		try {
			BufferedReader in = new BufferedReader(new InputStreamReader(new FileInputStream(file), "UTF-8"));
			String line;
			while ((line = in.readLine()) != null) {
				text.append(line).append('\n');
			}
			in.close();
		} catch (IOException e) {
			// no file: no text
		}
		return text.toString();
	}

	@Test
	public void controlsAndZrtpSettings() throws InterruptedException {
		TabActivity main = AccountTest.createAccount("0912345678");
		Activity controls = open(main, R.id.preferences_controls);
		((Spinner) controls.findViewById(R.id.controls_gsm)).setSelection(1);
		check(controls, R.id.controls_globe, false);
		close();
		// GSM setting 1 is stored in the engine as "hold".
		assertEquals("hold", Instance.Settings.getOptionValue("gsmCallInterruptionBehavior"));
		Activity dialer = AccountTest.dialer(main);
		// With the globe option off, dialing 00420 leaves the country layout invisible.
		CallTest.press(dialer, R.id.dial_button_0, R.id.dial_button_0, R.id.dial_button_4, R.id.dial_button_2, R.id.dial_button_0);
		assertEquals(View.INVISIBLE, dialer.findViewById(R.id.dial_country_layout).getVisibility());
		controls = open(main, R.id.preferences_controls);
		assertEquals(1, ((Spinner) controls.findViewById(R.id.controls_gsm)).getSelectedItemPosition());
		assertFalse(checked(controls, R.id.controls_globe));
		close();

		// The ZRTP screen only appears once the add-on is bought.
		main = NetworkTest.buyZrtp();
		Activity zrtp = open(main, R.id.preferences_zrtp);
		check(zrtp, R.id.zrtp_prefer_two_words, true);
		close();
		assertEquals("on", Instance.Settings.getOptionValue("preferBase256Sas"));
		assertTrue(checked(open(main, R.id.preferences_zrtp), R.id.zrtp_prefer_two_words));
	}

	@Test
	public void startOnBoot() {
		TabActivity main = AccountTest.createAccount("0912345678");
		Activity other = open(main, R.id.preferences_other);
		check(other, R.id.other_reboot_start, true);
		close();
		assertTrue(checked(open(main, R.id.preferences_other), R.id.other_reboot_start));

		// A fresh process, which then receives the boot broadcast, shows that the saved setting
		// alone starts the app.
		Host.newProcess();
		RuntimeEnvironment.getApplication().sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(SoftphoneApplication.running());
	}

	@Test
	public void sipLogShowsTheTrafficSendsAndClears() throws InterruptedException {
		TabActivity main = AccountTest.createAccount("0912345678");
		AccountTest.dialer(main).findViewById(R.id.dial_settings).performClick();
		Phone.followNext().findViewById(R.id.settings_sip_log).performClick();
		Activity log = Phone.followNext();
		assertTrue(JNI.getLog().contains("REGISTER sip:"));
		// shown as the page's HTML, not as URL-encoded data
		assertTrue(shadowOf((WebView) log.findViewById(R.id.sip_log_log)).getLastLoadDataWithBaseURL().data.contains("REGISTER sip:"));

		log.findViewById(R.id.sip_log_send_to_dorvezo).performClick();
		AlertDialog send = ShadowAlertDialog.getLatestAlertDialog();
		send.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// Polls for up to about 2 s until a result dialog replaces the confirmation.
		for (int i = 0; i < 200 && ShadowAlertDialog.getLatestAlertDialog() == send; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(10);
		}
		assertEquals(log.getString(R.string.result_two_hundred), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
		// The last request recorded by the stub is the upload, and its body carries the log.
		VendorServer.Request upload = VendorServer.requests().get(VendorServer.requests().size() - 1);
		assertEquals("/SIPLog/upload.php", upload.path);
		assertTrue(upload.body.contains("REGISTER sip:"));

		// saved under a bare name, nothing is written and the screen stays
		shadowOf(log).clickMenuItem(R.id.menu_sip_log_save);
		AlertDialog save = ShadowAlertDialog.getLatestAlertDialog();
		((EditText) ContactsTest.find(save.getWindow().getDecorView(), EditText.class)).setText("mylog.txt");
		save.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		assertFalse(new File("mylog.txt").exists());
		assertFalse(log.isFinishing());

		log.findViewById(R.id.sip_log_clear).performClick();
		// Clearing empties the engine's log.
		assertEquals("", JNI.getLog());
	}

}
