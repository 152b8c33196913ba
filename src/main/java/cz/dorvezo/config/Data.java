package cz.dorvezo.config;

import android.graphics.drawable.Drawable;

import cz.dorvezo.ali.xml.Tree;
import cz.dorvezo.forms.data.RawDataUtil;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * Data shared by the provider list and the account forms for the life of the process.
 */
public class Data {
	/**
	 * The provider list last fetched by ProviderListActivity; its children are the provider
	 * accounts.
	 */
	public static Tree preconfiguredProvidersTree;

	/**
	 * Header images of provider forms by URL. Filled from worker threads, read on the UI thread.
	 */
	private static Map<String, Drawable> sPreconfiguredMainIcons = Collections.synchronizedMap(new HashMap<String, Drawable>());

	private static Tree sWhitelableAccountTree;

	/**
	 * null when the image has not been loaded yet.
	 */
	public static Drawable getPreconfiguredMainIcon(String url) {
		return sPreconfiguredMainIcons.get(url);
	}

	public static void addPreconfiguredMainIcon(String url, Drawable d) {
		sPreconfiguredMainIcons.put(url, d);
	}

	/**
	 * The raw account template parsed once and kept; null when it cannot be read or parsed, and
	 * then the next call tries again.
	 */
	public static Tree getWhitelableAccountTree() {
		if (sWhitelableAccountTree == null) {
			String template = RawDataUtil.getAccountTemplate();
			if (template != null) {
				Tree tree = new Tree();
				if (tree.load(template)) {
					sWhitelableAccountTree = tree;
				}
			}
		}
		return sWhitelableAccountTree;
	}
}
