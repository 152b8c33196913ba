package cz.dorvezo.softphone;

import android.view.View;

/**
 * A click listener that remembers which row it belongs to, by position or by id.
 */
public abstract class IndexClickListener implements View.OnClickListener {
	protected int mIndex;
	protected String mId;

	public IndexClickListener(int index) {
		mIndex = index;
	}

	public IndexClickListener(String id) {
		mId = id;
	}
}
