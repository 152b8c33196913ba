package cz.dorvezo.forms.gui;

import android.content.Context;
import android.view.View;
import android.widget.CheckBox;

import cz.dorvezo.preferences.PreferencesUtil;

/**
 * A toggle of a form. Its value is "1" when checked and "0" otherwise.
 */
public class FormCheckBox extends CheckBox implements FormElementGuiBase {
	private String mTag;

	public FormCheckBox(Context context, String tag) {
		super(context);
		mTag = tag;
	}

	/**
	 * "1" checks the box; anything else, null included, clears it.
	 */
	public void setValue(String value) {
		setChecked(PreferencesUtil.string2Boolean01(value));
	}

	public String getValue() {
		return isChecked() ? "1" : "0";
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
