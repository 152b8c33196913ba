package cz.dorvezo.forms.gui;

import android.content.Context;
import android.widget.TextView;

import cz.dorvezo.softphone.R;

/**
 * A label of a form, in the form text color.
 */
public class FormTextView extends TextView {
	public FormTextView(Context context) {
		super(context);
		setTextColor(context.getResources().getColor(R.color.form_text));
	}
}
