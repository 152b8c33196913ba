/*
 * Plays the remote audio stream. Each pass of run pulls one frame from the native side with
 * VoiceUnit.recv and writes it to an AudioTrack, so the blocking write paces the loop. The thread
 * follows the VoiceUnit silence handshake: it releases the track while sWantSilence is set,
 * recreates it once the flag clears, and reports each change through sSpeakerSilent. It starts the
 * recorder thread only after its own track is playing.
 */
package cz.dorvezo.sound;

import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;
import android.util.Log;

/**
 * PlaybackThread fetches incoming audio frames via {@link VoiceUnit#recv} and
 * plays them using Android {@link AudioTrack}. It also starts the recorder
 * thread, if there is one.
 */
class PlaybackThread extends Thread
{
	private static final String TAG = "PlaybackThread";

	private int							mSampleRate;
	private int mBufferSize;
	private int mStream;
	
	private AudioTrack					mAudioTrack = null;
	private boolean						mShouldSyncVolume;

	private void initAudioTrack()
	{
		mShouldSyncVolume = false;
		mAudioTrack = new AudioTrack(mStream, mSampleRate,
				AudioFormat.CHANNEL_CONFIGURATION_MONO,
				VoiceUnit.AUDIO_FORMAT, mBufferSize,
				AudioTrack.MODE_STREAM);
		// If play() throws, the track is rebuilt on STREAM_MUSIC with the same rate and buffer
		// size; a second failure propagates out of run and ends the thread.
		try
		{
			mAudioTrack.play();
		}
		catch (Exception e)
		{
			Log.e(TAG,"AudioTrack init error");
			Log.e(TAG,"AudioTrack(" + mStream + ", " + mSampleRate + ", " + 
						AudioFormat.CHANNEL_CONFIGURATION_MONO + ", " +
					VoiceUnit.AUDIO_FORMAT + ", " + mBufferSize + ", " +
					AudioTrack.MODE_STREAM + ")");
			Log.e(TAG,"trying again with default values...");
			mAudioTrack.release();
			mAudioTrack = new AudioTrack(AudioManager.STREAM_MUSIC, mSampleRate,
					AudioFormat.CHANNEL_CONFIGURATION_MONO,
					VoiceUnit.AUDIO_FORMAT, mBufferSize,
					AudioTrack.MODE_STREAM);
			mAudioTrack.play();
		}
		VoiceUnit.sSpeakerSilent = false;
	}
	
	private void destroyAudioTrack()
	{
		if (mAudioTrack != null)
		{
			mAudioTrack.stop();
			mAudioTrack.release();
			mAudioTrack = null;
		}
		VoiceUnit.sSpeakerSilent = true;
	}
	
	void doSyncPlaybackVolume()
	{
		int volume = VoiceUnit.sAudioManager.getStreamVolume(AudioManager.STREAM_VOICE_CALL);
		int max = VoiceUnit.sAudioManager.getStreamMaxVolume(AudioManager.STREAM_VOICE_CALL);
		// The gain is the voice-call stream volume as a fraction of its maximum, e.g. volume 5 of
		// 7 gives about 0.71 on both channels.
		float vt = ((float)volume)/max;
		mAudioTrack.setStereoVolume(vt, vt);
		mShouldSyncVolume = false;
	}
	
	void syncPlaybackVolume()
	{
		// Only sets a flag, so callers on other threads never touch the AudioTrack; run applies
		// the volume before its next write.
		mShouldSyncVolume = true;
	}
	
	@Override
	public void run()
	{
		Log.d(VoiceUnit.TAG, "Playback thread started");
		android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_AUDIO);

		mSampleRate = VoiceUnit.sSampleRate;
		mBufferSize = VoiceUnit.getPlaybackBufferSize(mSampleRate);
		// voice call stream when recording, ring stream otherwise
		mStream = (VoiceUnit.sRecorderThread != null) ?
						AudioManager.STREAM_VOICE_CALL :
						AudioManager.STREAM_RING;
		short[] frameBuffer = new short[VoiceUnit.sFrameSize];
		
		initAudioTrack();
		if (VoiceUnit.sRecorderThread != null)
			VoiceUnit.sRecorderThread.start();
		Waiter waiter = new Waiter(VoiceUnit.FRAME_LENGTH);
		while (VoiceUnit.sActive)
		{
			// recv runs on every pass, even while silent, so the native side is still read once
			// per frame.
			VoiceUnit.recv(mSampleRate, frameBuffer);
			// With no track there is no blocking write to pace the loop, so both silent branches
			// call waiter.sleep instead.
			if (VoiceUnit.sSpeakerSilent)
			{
				if ( ! VoiceUnit.sWantSilence)
					initAudioTrack();
				waiter.sleep();
			}
			else if (VoiceUnit.sWantSilence)
			{
				destroyAudioTrack();
				VoiceUnit.oneThreadSwitchedToSilence();
				waiter.sleep();
			}
			else
			{
				if (mShouldSyncVolume) doSyncPlaybackVolume();
				mAudioTrack.write(frameBuffer, 0, frameBuffer.length);
			}
		}
		destroyAudioTrack();
		Log.d(VoiceUnit.TAG, "Playback thread stopped");
	}
};
