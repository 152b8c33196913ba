package cz.dorvezo.forms.gui;

import android.content.Context;
import android.text.InputType;
import android.view.View;
import android.widget.EditText;

import cz.dorvezo.settings.Settings;

/**
 * An extension of android.widget.EditText which implements {@link FormElementGuiBase}.
 * The value is passed through the account management of {@link Settings}.
 * Validation always succeeds.
 */
public class FormEditText extends EditText implements FormElementGuiBase {
	private int mParentResource;
	private String mTag;
	public FormEditText(Context context, String tag, int parentRes) {
		super(context);
		mTag = tag;
		mParentResource = parentRes;
		setInputType(InputType.TYPE_CLASS_TEXT);
	}

	/**
	 * Never throws, so this field always passes validation.
	 */
	public void validatorError() throws FormValidatorException {
	}

	/**
	 * The returned string is whatever account management's saveValue gives back for this tag, text
	 * and parent resource, not necessarily the raw text.
	 */
	public String getValue() {
		return  Settings.accountManagement.saveValue(mTag,getText().toString(),mParentResource);
	}

	public String getXmlTag() {
		return mTag;
	}

	public View getView() {
		return this;
	}

}
