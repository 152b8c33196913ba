package cz.dorvezo.forms.data;

/**
 * A plist &lt;integer&gt;.
 */
public class IntValue implements Value {
	Integer mValue;

	/**
	 * Throws NumberFormatException when the text is null or not a decimal integer.
	 */
	public IntValue(String value) {
		mValue = Integer.valueOf(Integer.parseInt(value));
	}
}
