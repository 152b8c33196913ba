package cz.dorvezo.softphone;

import android.app.Activity;

public class SettingsActivity extends Activity {
}
