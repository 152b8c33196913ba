package cz.dorvezo.forms.data;

/**
 * A plist &lt;string&gt;. The text is null for an empty element.
 */
public class StringValue implements Value {
	String mValue;

	public StringValue(String value) {
		mValue = value;
	}
}
