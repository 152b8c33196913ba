package cz.dorvezo.shop;

import java.util.List;

/**
 * Receives the steps of Shop.hasBought: the locally stored purchases first, then the shop's
 * answer, then the overall result. Every call arrives on the UI thread.
 */
public interface ShopListener {
	void onLocalCheckStart();
	void onLocalResult(boolean bought, List<String> boughtAddons, List<String> notBoughtAddons);
	void onServerCheckStart();
	void onServerResult(boolean bought, List<String> boughtAddons, List<String> notBoughtAddons);
	void onResult(boolean bought);
}
