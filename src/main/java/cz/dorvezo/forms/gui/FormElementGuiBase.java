package cz.dorvezo.forms.gui;

import android.view.View;

/**
 * A form widget whose value is saved under its XML tag.
 */
public interface FormElementGuiBase {
	/**
	 * The value as stored in the account.
	 */
	public String getValue();

	public String getXmlTag();

	/**
	 * The widget itself; its parent is the form row.
	 */
	public View getView();

	public void validatorError() throws FormValidatorException;
}
