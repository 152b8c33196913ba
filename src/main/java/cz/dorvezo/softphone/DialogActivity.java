package cz.dorvezo.softphone;

import android.app.Activity;

public class DialogActivity extends Activity {
}
