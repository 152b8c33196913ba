/*
 * Captures microphone audio one frame at a time and hands it to an EncoderThread, which it starts
 * and later stops. Frame arrays circulate through a FramePool shared with the encoder: the
 * recorder pulls one, fills it and offers it to a bounded queue, and the encoder pushes it back
 * after sending. Like the playback thread, it releases AudioRecord while sWantSilence is set and
 * queues zeroed frames meanwhile.
 */
package cz.dorvezo.sound;

import android.media.AudioRecord;
import android.media.MediaRecorder;
import android.os.Build;
import android.util.Log;

import java.util.EmptyStackException;
import java.util.Stack;
import java.util.concurrent.ArrayBlockingQueue;

/**
 * Audio recorder thread that reads audio from the microphone and hands the
 * frames over to an {@link EncoderThread}.
 */
class RecorderThread extends Thread
{
	private AudioRecord						mRecorder;
	
	private int								mSampleRate, mBufferSize;
	

	/**
	 * Stack of reusable frame arrays. pull pops one or, when the stack is empty, allocates a new
	 * array of the fixed length, so the pool grows only as far as frames are in flight.
	 */
	final class FramePool extends Stack<short[]>
	{
		private static final long serialVersionUID = -891535683751826583L;

		public FramePool(int length)
		{
			mLength = length;
		}

		public short[] pull()
		{
			try
			{
				return pop();
			}
			catch (EmptyStackException e)
			{
				return new short[mLength];
			}
		}
		
		private final int	mLength;
	}
	
	/**
	 * Chooses MIC for GT-I9100 devices below Honeycomb, VOICE_COMMUNICATION on Honeycomb and
	 * later, and DEFAULT otherwise.
	 */
	private int detectMicrophoneAudioSource()
	{
		final int api = Build.VERSION.SDK_INT;
		
		// The device check applies only below Honeycomb. Honeycomb and up always gets
		// VOICE_COMMUNICATION first.
		if (api < Build.VERSION_CODES.HONEYCOMB && Build.DEVICE.toUpperCase().startsWith("GT-I9100")) //Samsung Galaxy S II
		{
			// these devices use MediaRecorder.AudioSource.MIC
			Log.i("AudioSource.MIC",	"AudioSource.MIC");
			return MediaRecorder.AudioSource.MIC;
		}
		else
			if (api >= Build.VERSION_CODES.HONEYCOMB)
			{
				return MediaRecorder.AudioSource.VOICE_COMMUNICATION;
			}
			// Others use default policy (0 = default)
		return MediaRecorder.AudioSource.DEFAULT;
	}
	
	private void initAudioRecord()
	{
		int audioSource = 0;
		// Tries the detected source first and DEFAULT second; if both fail, sMicrophoneSilent
		// keeps its true value.
		for (int i = 0 ; i < 2 ; ++i)
		{
			audioSource = (i == 0) ? detectMicrophoneAudioSource() : MediaRecorder.AudioSource.DEFAULT;
			mRecorder = new AudioRecord(audioSource,
					mSampleRate,
					VoiceUnit.CHANNEL_CONFIGURATION,
					VoiceUnit.AUDIO_FORMAT,mBufferSize);
			if (mRecorder.getState() == AudioRecord.STATE_INITIALIZED)
			{
				mRecorder.startRecording();
				VoiceUnit.sMicrophoneSilent = false;
				break;
			}
			else
			{
				Log.w(VoiceUnit.TAG, "recorder.getState() != AudioRecord.STATE_INITIALIZED, source = " + audioSource +", sampleRate = " + mSampleRate + ", bufferSize = " + mBufferSize);
				mRecorder.release();
			}
		}
	}
	
	private void destroyAudioRecord()
	{
		if (mRecorder != null)
		{
			// a recorder that failed to initialize cannot be stopped
			if (mRecorder.getState() == AudioRecord.STATE_INITIALIZED)
				mRecorder.stop();
			mRecorder.release();
			mRecorder = null;
		}
		VoiceUnit.sMicrophoneSilent = true;
	}
	
	@Override
	public void run()
	{
		Log.d(VoiceUnit.TAG, "Recorder thread started");
		android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_AUDIO);
		
		mSampleRate = VoiceUnit.sSampleRate;
		mBufferSize = VoiceUnit.getRecorderBufferSize(mSampleRate);
		
		FramePool freeFrames = new FramePool(VoiceUnit.sFrameSize);
		Thread encoderThread;
		
		ArrayBlockingQueue<short[]> queue;
		// Holds 8 frames, about 160 ms at 20 ms per frame; offer below fails instead of blocking
		// when the queue is full.
		queue = new ArrayBlockingQueue<short[]>(8);
		encoderThread = new EncoderThread(mSampleRate, queue, freeFrames);
		encoderThread.start();
		

		initAudioRecord();
		
		// Fixed schedule: each pass moves the target time on by one frame length and sleeps until
		// that time.
		long wakeupTime = System.currentTimeMillis();
		int silent=0;
		while (VoiceUnit.sActive)
		{
			short[] frameBuffer = freeFrames.pull();
			boolean readAudio;
			if (VoiceUnit.sMicrophoneSilent)
			{
				if (VoiceUnit.sWantSilence)
				{
					readAudio = false;
				}
				else
				{
					initAudioRecord();
					// always read new audio packet if Microphone not silent
					readAudio = true;
				}
			}
			else
			{
				if (VoiceUnit.sWantSilence)
				{
					destroyAudioRecord();
					VoiceUnit.oneThreadSwitchedToSilence();
					readAudio = false;
				}
				else
				{
					// always read new audio packet if Microphone not silent
					readAudio = true;
				}
			}
			
			if (readAudio)
			{
				mRecorder.read(frameBuffer, 0, frameBuffer.length);
				// A nonzero sample resets the count of consecutive all-zero frames; a frame with
				// only zeros increments it.
				for (int k = 0; k < frameBuffer.length; k++)
				{
					if (frameBuffer[k] != 0)
					{
						silent = 0;
						break;
					}
					if (k == frameBuffer.length - 1)
					{
						++silent;
					}
				}
				
				if (silent == 3)
				{
					// restart the recorder when the microphone keeps
					// delivering only silence; this frame goes back to the pool and is not sent
					freeFrames.push(frameBuffer);
					frameBuffer = null;
					Log.w(VoiceUnit.TAG, "Silent microphone!");
					destroyAudioRecord();
					initAudioRecord();
				}
			}
			else
			{
				// While silent, a zeroed frame is still queued, so the encoder keeps sending at
				// the normal frame rate.
				for (int i = 0; i < frameBuffer.length; i++)
				{
					frameBuffer[i] = 0;
				}
			}
			
			if (frameBuffer != null && !queue.offer(frameBuffer))
			{
				Log.w(VoiceUnit.TAG, "Outgoing audio buffer overflow!");
				freeFrames.push(frameBuffer);
			}
			
			wakeupTime += VoiceUnit.FRAME_LENGTH;
			long timeToSleep = wakeupTime - System.currentTimeMillis();
			// Sleeps only when more than 5 ms ahead of schedule; when behind, the next pass starts
			// at once and catches up.
			if (timeToSleep > 5)
			{
				try
				{
					Thread.sleep(timeToSleep);
				}
				catch (InterruptedException e)
				{
				}
			}
		}
		
		destroyAudioRecord();
		
		try
		{
			// The empty array is the encoder's stop marker. put waits for room in the queue, then
			// join waits for the encoder to finish and exit.
			queue.put(new short[0]);
			encoderThread.join();
		}
		catch (InterruptedException e)
		{
			e.printStackTrace();
		}
		
		Log.d(VoiceUnit.TAG, "Recorder thread stopped");
	}
}
