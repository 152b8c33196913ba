package cz.dorvezo.softphone;

import android.app.Activity;

public class SipLogMoverDialog extends Activity {
	public static final String INTENT_EXTRA_ALL_CHARACTERS = "INTENT_EXTRA_ALL_CHARACTERS";
	public static final String INTENT_EXTRA_POS_CHARACTERS = "INTENT_EXTRA_POS_CHARACTERS";
}
