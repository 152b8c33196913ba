package cz.dorvezo.softphone;

import android.app.Activity;

public class RecordingActivity extends Activity {
}
