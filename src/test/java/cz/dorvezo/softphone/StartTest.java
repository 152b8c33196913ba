/*
 * Launching the app with no account shows four tabs with the dialer selected, a "No account"
 * status and a started SoftphoneService. The next screen is the account form, which asks for a
 * phone number, a G1 account and a password.
 */
package cz.dorvezo.softphone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.TabActivity;
import android.widget.TabHost;
import android.widget.TextView;

import cz.dorvezo.forms.gui.FormActivity;
import cz.dorvezo.service.SoftphoneService;
import cz.dorvezo.stubs.Phone;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class StartTest {
	@Test
	public void launcherShowsTheTabsThenAsksForTheAccount() {
		TabActivity main = (TabActivity) Phone.launch();
		TabHost tabs = main.getTabHost();
		assertEquals(4, tabs.getTabWidget().getTabCount());
		assertEquals(MainTabActivity.DIALER_ID, tabs.getCurrentTabTag());
		TextView status = (TextView) main.getLocalActivityManager().getCurrentActivity().findViewById(R.id.dialer_dialing_left_top_text);
		assertEquals("No account", status.getText().toString());
		assertEquals(SoftphoneService.class.getName(),
				shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService().getComponent().getClassName());

		Activity form = Phone.followNext();
		assertEquals(FormActivity.class, form.getClass());
		// describe gives the screen's text, which is also the failure message if the check does
		// not pass.
		String screen = Phone.describe(form);
		assertTrue(screen, screen.contains("Phone number") && screen.contains("G1 account") && screen.contains("Password"));
	}

}
