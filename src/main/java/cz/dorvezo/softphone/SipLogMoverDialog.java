package cz.dorvezo.softphone;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.SeekBar;

/**
 * Picks a place in the SIP log: a seek bar over the log's scroll size, started at the current
 * offset. OK returns the chosen offset in INTENT_EXTRA_POS_CHARACTERS; Cancel and Back return
 * RESULT_CANCELED.
 */
public class SipLogMoverDialog extends Activity {
	public static final String INTENT_EXTRA_ALL_CHARACTERS = "INTENT_EXTRA_ALL_CHARACTERS";
	public static final String INTENT_EXTRA_POS_CHARACTERS = "INTENT_EXTRA_POS_CHARACTERS";

	private SeekBar mSeekBar;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.sip_log_mover);

		Intent intent = getIntent();
		mSeekBar = (SeekBar) findViewById(R.id.sip_log_mover_seek_bar);
		mSeekBar.setMax(intent.getIntExtra(INTENT_EXTRA_ALL_CHARACTERS, 0));
		mSeekBar.setProgress(intent.getIntExtra(INTENT_EXTRA_POS_CHARACTERS, 0));

		findViewById(R.id.sip_log_mover_ok).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Intent result = new Intent();
				result.putExtra(INTENT_EXTRA_POS_CHARACTERS, mSeekBar.getProgress());
				setResult(RESULT_OK, result);
				finish();
			}
		});
	}

	/**
	 * The Cancel button of the layout (android:onClick).
	 */
	public void onCancelClick(View v) {
		setResult(RESULT_CANCELED);
		finish();
	}
}
