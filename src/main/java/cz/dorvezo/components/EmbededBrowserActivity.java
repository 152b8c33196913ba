package cz.dorvezo.components;

import android.app.Activity;

public class EmbededBrowserActivity extends Activity {
}
