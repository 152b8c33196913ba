package cz.dorvezo.softphone;

import android.app.Activity;

public class BuyWithPCActivity extends Activity {
}
