package cz.dorvezo.softphone;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.view.View;
import android.widget.Button;
import android.widget.SeekBar;
import android.widget.Toast;

import cz.dorvezo.jni.JNI;
import cz.dorvezo.util.SoftphoneActivity;
import cz.dorvezo.util.Util;

import java.io.File;

/**
 * Plays the call recording passed under EXTRA_WAV_FILE through the engine, and copies, mails or
 * opens its file. The seek bar counts milliseconds, as the engine's playback position does.
 */
public class RecordingActivity extends SoftphoneActivity implements View.OnClickListener, SeekBar.OnSeekBarChangeListener {
	private static final String EXTRA_WAV_FILE = "EXTRA_WAV_FILE";

	private static final String AUDIO_WAV = "audio/wav";
	/** How often the position follows the playback, in ms. */
	private static final int TICK = 200;

	private String mFile;
	private Button mPlay;
	private SeekBar mSeeker;
	private final Handler mHandler = new Handler();
	private final Runnable mTick = new Runnable() {
		public void run() {
			updatePosition();
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.recording);

		mFile = getIntent().getStringExtra(EXTRA_WAV_FILE);

		mPlay = (Button) findViewById(R.id.recording_play);
		mPlay.setOnClickListener(this);
		mSeeker = (SeekBar) findViewById(R.id.recording_seeker);
		mSeeker.setOnSeekBarChangeListener(this);
		findViewById(R.id.recording_copy).setOnClickListener(this);
		findViewById(R.id.recording_mail).setOnClickListener(this);
		findViewById(R.id.recording_open).setOnClickListener(this);

		// {duration in ms, sample rate, channels}, or null when the file is no readable WAV.
		int[] info = JNI.getWavFileInfo(mFile);
		if (info != null) {
			mSeeker.setMax(info[0]);
			setTextViewString(R.id.recording_duration, Util.getHumanReadableTime(info[0]));
		} else {
			mPlay.setEnabled(false);
			mSeeker.setEnabled(false);
			Toast.makeText(this, R.string.cannot_read, Toast.LENGTH_LONG).show();
		}
		setTextViewString(R.id.recording_position, Util.getHumanReadableTime(0));
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Nothing plays on behind the screen.
		if (JNI.isPlaybackFile()) stop();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		mHandler.removeCallbacks(mTick);
	}

	public void onClick(View view) {
		int id = view.getId();
		if (id == R.id.recording_play) {
			if (JNI.isPlaybackFile()) {
				stop();
			} else {
				play();
			}
		} else if (id == R.id.recording_copy) {
			copy();
		} else if (id == R.id.recording_mail) {
			Intent intent = new Intent(Intent.ACTION_SEND);
			intent.setType(AUDIO_WAV);
			intent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(new File(mFile)));
			intent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.recording_email_subject));
			intent.putExtra(Intent.EXTRA_TEXT, getString(R.string.recording_email_body));
			startActivity(Intent.createChooser(intent, getString(R.string.mail)));
		} else if (id == R.id.recording_open) {
			Intent intent = new Intent(Intent.ACTION_VIEW);
			intent.setDataAndType(Uri.fromFile(new File(mFile)), AUDIO_WAV);
			startActivity(Intent.createChooser(intent, getString(R.string.open)));
		}
	}

	/**
	 * The engine starts the file from its beginning; a position picked on the seek bar before is
	 * then sought, so playback goes on where it was stopped.
	 */
	private void play() {
		if (JNI.playWavFile(mFile, 0)) {
			int position = mSeeker.getProgress();
			if (position > 0 && position < mSeeker.getMax()) JNI.setCurrentPlaybackPosition(position);
			mPlay.setText(R.string.stop);
			mHandler.removeCallbacks(mTick);
			mHandler.postDelayed(mTick, TICK);
		} else {
			Toast.makeText(this, R.string.cannot_read, Toast.LENGTH_LONG).show();
		}
	}

	/**
	 * Stops playback and keeps the position, for the next play.
	 */
	private void stop() {
		mHandler.removeCallbacks(mTick);
		JNI.stopPlayback();
		mPlay.setText(R.string.play);
	}

	private void updatePosition() {
		if (JNI.isPlaybackFile()) {
			showPosition(JNI.getCurrentPlaybackPosition());
			mHandler.postDelayed(mTick, TICK);
		} else {
			// The engine stopped by itself at the end of the file; the next play starts over.
			mPlay.setText(R.string.play);
			showPosition(0);
		}
	}

	private void showPosition(int ms) {
		mSeeker.setProgress(ms);
		setTextViewString(R.id.recording_position, Util.getHumanReadableTime(ms));
	}

	/**
	 * Copies the recording, under its own name, to the root of the external storage, where the
	 * user finds it from a computer.
	 */
	private void copy() {
		File out = new File(Environment.getExternalStorageDirectory(), new File(mFile).getName());
		int result = Util.copy(mFile, out.getAbsolutePath());
		if (result == 0) {
			Toast.makeText(this, getString(R.string.file_copy_ok, out.getAbsolutePath()), Toast.LENGTH_LONG).show();
		} else {
			JNI.log2("recording copy to " + out.getAbsolutePath() + " failed: " + result);
			Toast.makeText(this, R.string.file_copy_error, Toast.LENGTH_LONG).show();
		}
	}

	public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
		// Only the user's moves seek; the tick's own updates come back here with fromUser false.
		if (fromUser) {
			if (JNI.isPlaybackFile()) JNI.setCurrentPlaybackPosition(progress);
			setTextViewString(R.id.recording_position, Util.getHumanReadableTime(progress));
		}
	}

	public void onStartTrackingTouch(SeekBar seekBar) {
	}

	public void onStopTrackingTouch(SeekBar seekBar) {
	}
}
