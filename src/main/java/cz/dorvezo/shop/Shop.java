package cz.dorvezo.shop;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Handler;

import cz.dorvezo.jni.JNI;
import cz.dorvezo.service.SoftphoneApplication;
import cz.dorvezo.settings.Settings;
import cz.dorvezo.util.Util;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

/**
 * Tells whether the app and its add-ons were bought. Purchases the shop confirmed are kept in the
 * "SHOP_PURCHASES" preferences, keyed by product id, so the local check works offline.
 */
public class Shop {
	public static final String SOFTPHONE = "softphone";

	private static final String PURCHASES = "SHOP_PURCHASES";

	/**
	 * Reports the locally stored purchases of appId and addons, then asks the shop and reports its
	 * answer, then the overall result. Call it on the UI thread; every listener call comes on it.
	 */
	public static void hasBought(final String appId, final List<String> addons, final ShopListener listener) {
		final SharedPreferences p = SoftphoneApplication.sInstance.getSharedPreferences(PURCHASES, Context.MODE_PRIVATE);
		listener.onLocalCheckStart();
		final List<String> bought = new ArrayList<String>();
		final List<String> notBought = new ArrayList<String>();
		for (String addon : addons) {
			if (p.getBoolean(addon, false)) {
				bought.add(addon);
			} else {
				notBought.add(addon);
			}
		}
		final boolean localApp = p.getBoolean(appId, false);
		listener.onLocalResult(localApp, bought, notBought);

		listener.onServerCheckStart();
		final Handler handler = new Handler();
		new Thread() {
			public void run() {
				final List<String> serverBought = askShop(appId, addons);
				handler.post(new Runnable() {
					public void run() {
						if (serverBought == null) {
							// The shop can't be reached: the local purchases decide.
							listener.onResult(localApp);
							return;
						}
						SharedPreferences.Editor e = p.edit();
						List<String> boughtAddons = new ArrayList<String>();
						List<String> notBoughtAddons = new ArrayList<String>();
						for (String addon : addons) {
							if (serverBought.contains(addon)) {
								boughtAddons.add(addon);
								e.putBoolean(addon, true);
							} else {
								notBoughtAddons.add(addon);
							}
						}
						boolean app = serverBought.contains(appId);
						if (app) {
							e.putBoolean(appId, true);
						}
						e.commit();
						listener.onServerResult(app, boughtAddons, notBoughtAddons);
						listener.onResult(app || localApp);
					}
				});
			}
		}.start();
	}

	/**
	 * The products of appId and addons that the shop says were bought with this licence, or null
	 * when it can't be asked.
	 */
	private static List<String> askShop(String appId, List<String> addons) {
		try {
			StringBuffer products = new StringBuffer(appId);
			for (String addon : addons) {
				products.append(',').append(addon);
			}
			URL url = new URL(Settings.SHOP_HAS_BOUGHT_URL + "?app=" + URLEncoder.encode(appId, "UTF-8")
					+ "&products=" + URLEncoder.encode(products.toString(), "UTF-8")
					+ "&license=" + URLEncoder.encode(Util.getLicense(), "UTF-8"));
			HttpURLConnection connection = (HttpURLConnection) url.openConnection();
			if (connection.getResponseCode() != 200) {
				return null;
			}
			List<String> result = new ArrayList<String>();
			BufferedReader in = new BufferedReader(new InputStreamReader(connection.getInputStream(), "UTF-8"));
			String line;
			while ((line = in.readLine()) != null) {
				if (line.trim().length() > 0) {
					result.add(line.trim());
				}
			}
			in.close();
			return result;
		} catch (Exception e) {
			JNI.log3("Shop: " + e);
			return null;
		}
	}

	/**
	 * Opens the shop's page for product in the browser, for this licence.
	 */
	public static void buyWithBrowser(String product, Context context) {
		try {
			Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(Settings.SHOP_BROWSER_SHOPPING_URL + "?product="
					+ URLEncoder.encode(product, "UTF-8") + "&license=" + URLEncoder.encode(Util.getLicense(), "UTF-8")));
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			context.startActivity(intent);
		} catch (java.io.UnsupportedEncodingException e) {
			JNI.log3("Shop: " + e);
		}
	}
}
