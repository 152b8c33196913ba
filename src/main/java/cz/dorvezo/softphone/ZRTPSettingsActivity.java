package cz.dorvezo.softphone;

import android.app.Activity;

public class ZRTPSettingsActivity extends Activity {
}
