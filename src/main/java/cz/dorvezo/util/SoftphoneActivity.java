package cz.dorvezo.util;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

/**
 * Base activity of the app's plain screens. It sets no content of its own, so subclasses may still
 * call requestWindowFeature after super.onCreate.
 */
public class SoftphoneActivity extends Activity {

	/**
	 * A click on the view starts the activity cls.
	 */
	public void setStartActivityView(int viewId, final Class<?> cls) {
		findViewById(viewId).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				startActivity(new Intent(SoftphoneActivity.this, cls));
			}
		});
	}

	public void setTextViewString(int viewId, int stringRes) {
		((TextView) findViewById(viewId)).setText(stringRes);
	}

	/**
	 * A null text empties the view.
	 */
	public void setTextViewString(int viewId, String text) {
		((TextView) findViewById(viewId)).setText(text);
	}
}
