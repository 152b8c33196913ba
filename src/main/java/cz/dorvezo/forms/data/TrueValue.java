package cz.dorvezo.forms.data;

/**
 * A plist &lt;true/&gt;. There is no false value: &lt;false/&gt; is stored as null.
 */
public class TrueValue implements Value {
	public TrueValue() {
	}
}
