package cz.dorvezo.forms.data;

import java.util.ArrayList;
import java.util.List;

/**
 * A plist &lt;array&gt; of dicts, in document order. A child that converted to null is kept as null.
 */
public class ArrayFormElement implements Value {
	public List<FormElement> mElements = new ArrayList<FormElement>();

	public ArrayFormElement() {
	}

	public void add(FormElement element) {
		mElements.add(element);
	}
}
