package cz.dorvezo.forms.data;

import java.util.ArrayList;
import java.util.List;

/**
 * A plist &lt;array&gt; of strings, in document order. Entries may be null.
 */
public class ArrayString implements Value {
	public List<String> mElements = new ArrayList<String>();

	public ArrayString() {
	}

	public void add(String s) {
		mElements.add(s);
	}
}
