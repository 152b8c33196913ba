package cz.dorvezo.util;

import cz.dorvezo.softphone.R;

import java.util.Locale;

/**
 * Maps a three-letter flag code (CountryCodeRecord.mFlag, e.g. "cze") to its flag drawable.
 */
public class Code2flag {

	/**
	 * @return R.drawable.flag_&lt;code in lower case&gt;, or 0 when there is no such flag
	 */
	public static int getFlagResource(String code) {
		try {
			return R.drawable.class.getField("flag_" + code.toLowerCase(Locale.US)).getInt(null);
		} catch (NoSuchFieldException e) {
			return 0;
		} catch (IllegalAccessException e) {
			return 0;
		}
	}
}
