package cz.dorvezo.softphone;

import android.os.Bundle;
import android.view.Window;

import cz.dorvezo.settings.Settings;
import cz.dorvezo.util.SoftphoneActivity;
import cz.dorvezo.util.Util;

/**
 * For buying on a computer: the shop's address and this phone's licence code to enter there.
 */
public class BuyWithPCActivity extends SoftphoneActivity {
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.buy_with_pc);
		setTextViewString(R.id.buy_with_pc_url, Settings.SHOP_PC_ROOT_URL);
		setTextViewString(R.id.buy_with_pc_code, Util.getLicense());
	}
}
