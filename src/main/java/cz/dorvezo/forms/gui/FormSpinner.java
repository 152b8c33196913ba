package cz.dorvezo.forms.gui;

import android.content.Context;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Spinner;

import java.util.List;

/**
 * A choice of a form. It shows titles and stores the value at the same index; the first entry is
 * selected until setSelection() is called.
 */
public class FormSpinner extends Spinner implements FormElementGuiBase {
	private String mTag;
	private List<String> mValues;

	public FormSpinner(Context context, String tag, List<String> titles, List<String> values) {
		super(context);
		mTag = tag;
		mValues = values;
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(context, android.R.layout.simple_spinner_item, titles);
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		setAdapter(adapter);
	}

	/**
	 * null when nothing is selected (no entries).
	 */
	public String getValue() {
		int position = getSelectedItemPosition();
		if (position == INVALID_POSITION) return null;
		return mValues.get(position);
	}

	public String getXmlTag() {
		return mTag;
	}

	public View getView() {
		return this;
	}

	public void validatorError() throws FormValidatorException {
	}
}
