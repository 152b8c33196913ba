package cz.dorvezo.softphone;

import android.app.Activity;

public class LoggingSettingsActivity extends Activity {
}
