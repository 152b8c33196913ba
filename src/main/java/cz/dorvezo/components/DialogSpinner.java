package cz.dorvezo.components;

import android.app.Dialog;
import android.content.Context;
import android.util.AttributeSet;
import android.widget.Spinner;

/**
 * Spinner whose click shows a dialog from its DialogProvider instead of the stock popup. The dialog
 * sets the selection itself.
 */
public class DialogSpinner extends Spinner {

	public interface DialogProvider {
		Dialog getDialog();
	}

	private DialogProvider mDialogProvider;

	public DialogSpinner(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setDialogProvider(DialogProvider provider) {
		mDialogProvider = provider;
	}

	/**
	 * Without a provider the stock popup opens.
	 */
	@Override
	public boolean performClick() {
		if (mDialogProvider == null) {
			return super.performClick();
		}
		mDialogProvider.getDialog().show();
		return true;
	}
}
