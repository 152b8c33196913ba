package cz.dorvezo.jni;

/**
 * A country found from the calling code of an international number.
 */
public class CountryCodeRecord {
	/**
	 * Calling code without "+" or "00", e.g. "420".
	 */
	public final String mCode;
	/**
	 * Three-letter flag code, e.g. "cze"; Code2flag turns it into the flag image.
	 */
	public final String mFlag;

	public CountryCodeRecord(String code, String flag) {
		mCode = code;
		mFlag = flag;
	}
}
