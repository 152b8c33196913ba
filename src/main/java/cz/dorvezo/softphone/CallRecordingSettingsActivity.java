package cz.dorvezo.softphone;

import android.app.Activity;

public class CallRecordingSettingsActivity extends Activity {
}
