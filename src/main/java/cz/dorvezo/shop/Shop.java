package cz.dorvezo.shop;

import android.content.Context;

import java.util.List;

public class Shop {
	public static final String SOFTPHONE = "softphone";

	public static void hasBought(String appId, List<String> addons, ShopListener listener) {
	}

	public static void buyWithBrowser(String product, Context context) {
	}
}
