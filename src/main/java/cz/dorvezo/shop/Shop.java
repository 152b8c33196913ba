package cz.dorvezo.shop;

import android.content.Context;
import android.content.SharedPreferences;

import cz.dorvezo.service.SoftphoneApplication;

import java.util.ArrayList;
import java.util.List;

/**
 * Tells whether the app and its add-ons were bought. Purchases the shop confirmed are kept in the
 * "SHOP_PURCHASES" preferences, keyed by product id.
 */
public class Shop {
	public static final String SOFTPHONE = "softphone";

	private static final String PURCHASES = "SHOP_PURCHASES";

	/**
	 * Reports the locally stored purchases of appId and addons to the listener, then the overall
	 * result. Call it on the UI thread.
	 */
	public static void hasBought(String appId, List<String> addons, ShopListener listener) {
		SharedPreferences p = SoftphoneApplication.sInstance.getSharedPreferences(PURCHASES, Context.MODE_PRIVATE);
		listener.onLocalCheckStart();
		List<String> bought = new ArrayList<String>();
		List<String> notBought = new ArrayList<String>();
		for (String addon : addons) {
			if (p.getBoolean(addon, false)) {
				bought.add(addon);
			} else {
				notBought.add(addon);
			}
		}
		boolean app = p.getBoolean(appId, false);
		listener.onLocalResult(app, bought, notBought);
		listener.onResult(app);
	}

	public static void buyWithBrowser(String product, Context context) {
	}
}
