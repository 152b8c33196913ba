package cz.dorvezo.softphone;

import android.app.Activity;

public class AdvancedSettingsActivity extends Activity {
}
