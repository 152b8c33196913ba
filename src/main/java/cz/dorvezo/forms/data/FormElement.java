package cz.dorvezo.forms.data;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * A plist &lt;dict&gt;. Values are stored as converted, null included, and the typed getters give
 * null (or the default) when the key is absent or holds another kind of value.
 */
public class FormElement implements Value {
	private HashMap<String, Value> mValues = new HashMap<String, Value>();
	private String mLastKey;

	public FormElement() {
	}

	/**
	 * The key that the next setValue() stores under.
	 */
	public void addKey(String key) {
		mLastKey = key;
	}

	/**
	 * Stores v under the key added last. A repeated key keeps the last value.
	 */
	public void setValue(Value v) {
		mValues.put(mLastKey, v);
	}

	public Value getValue(String key) {
		return mValues.get(key);
	}

	public String getStringValue(String key) {
		Value v = mValues.get(key);
		if (v instanceof StringValue) return ((StringValue) v).mValue;
		return null;
	}

	public Integer getIntValue(String key) {
		Value v = mValues.get(key);
		if (v instanceof IntValue) return ((IntValue) v).mValue;
		return null;
	}

	/**
	 * The strings of a string array; an empty list when the key is absent or holds no string
	 * array.
	 */
	public List<String> getArrayStringValue(String key) {
		Value v = mValues.get(key);
		if (v instanceof ArrayString) return ((ArrayString) v).mElements;
		return new ArrayList<String>();
	}

	/**
	 * def when the key is absent; otherwise true only for &lt;true/&gt;.
	 */
	public boolean getBooleanValueDefault(String key, boolean def) {
		if (!mValues.containsKey(key)) return def;
		return mValues.get(key) instanceof TrueValue;
	}

	/**
	 * null when the key is absent; otherwise TRUE only for &lt;true/&gt;.
	 */
	public Boolean getBooleanValue(String key) {
		if (!mValues.containsKey(key)) return null;
		return Boolean.valueOf(mValues.get(key) instanceof TrueValue);
	}
}
