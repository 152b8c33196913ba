package cz.dorvezo.util;

public class Normalizer {

	/**
	 * Strips diacritics, e.g. "ČŠÁ" gives "CSA". Letters without a decomposition (Ł, Ø) stay as
	 * they are.
	 */
	public static String removeAccents(String s) {
		return java.text.Normalizer.normalize(s, java.text.Normalizer.Form.NFD)
				.replaceAll("\\p{InCombiningDiacriticalMarks}+", "");
	}
}
