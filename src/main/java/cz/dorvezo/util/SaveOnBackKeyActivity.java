package cz.dorvezo.util;

import android.widget.CompoundButton;
import android.widget.EditText;

/**
 * Settings screen that writes its values when the user leaves it with Back.
 */
public abstract class SaveOnBackKeyActivity extends SoftphoneActivity {

	/**
	 * Writes the screen's values. Called on Back, just before the activity finishes.
	 */
	protected abstract void save();

	@Override
	public void onBackPressed() {
		save();
		// finish() rather than super: newer platforms may only move a task's root activity to the back
		finish();
	}

	protected boolean getCheckBoxBoolean(int id) {
		return ((CompoundButton) findViewById(id)).isChecked();
	}

	/**
	 * A change of state reaches the view's OnCheckedChangeListener, if one is attached.
	 */
	protected void setCheckBox(int id, boolean checked) {
		((CompoundButton) findViewById(id)).setChecked(checked);
	}

	protected String getEditTextString(int id) {
		return ((EditText) findViewById(id)).getText().toString();
	}
}
