package cz.dorvezo.sound;

import android.os.SystemClock;
import android.util.Log;

import java.util.concurrent.ArrayBlockingQueue;

/**
 * This thread receives audio frames from the {@link RecorderThread}, encodes
 * them by passing them to {@link VoiceUnit#send}, and returns the used frames
 * to the frame pool.
 */
	public class EncoderThread extends Thread
	{
		public EncoderThread(int sampleRate,ArrayBlockingQueue<short[]> queue,RecorderThread.FramePool pool)
		{
			mSampleRate = sampleRate;
			mQueue = queue;
			mPool = pool;
		}
		
		final RecorderThread.FramePool	mPool;
		final int						mSampleRate;
		final ArrayBlockingQueue<short[]>	mQueue;
		
		private static final boolean sEncoderTimeLogging = true;
		
		@Override
		public void run()
		{
			Log.d(VoiceUnit.TAG, "Encoder thread started");
			long overloadTime = 0;
			loop:
			while (true)
			{
				try
				{
					short[] frame = mQueue.take();
					// A zero-length frame is the stop marker queued by RecorderThread after its
					// loop ends. It is not returned to the pool.
					if (frame.length == 0) break;
					
					long t0 = 0;
					long dt = 0;
					// dt is measured only when logging is on. With logging off, dt stays 0,
					// overloadTime goes negative every frame and no frame is ever dropped.
					if (sEncoderTimeLogging)
					{
						t0 = SystemClock.currentThreadTimeMillis();
					}
					VoiceUnit.send(mSampleRate, frame);
					if (sEncoderTimeLogging)
					{
						dt = SystemClock.currentThreadTimeMillis() - t0;
						// This fires when encoding took longer than the audio it covers. Example:
						// 160 samples at 8000 Hz is 20 ms, so dt = 25 gives 200000 > 160000.
						if (dt * mSampleRate > frame.length * 1000)
						{
							Log.w("Voice unit", "Encoding performance problem: " +
									dt + "ms * " + mSampleRate +
									"Hz > 1000 *" + frame.length + " samples");
						}
					}
					// if we took more than 20ms of processing time
					// our audio frames are no longer correct
					// let's throw away audio frames if overload occurs
					overloadTime += dt - VoiceUnit.FRAME_LENGTH + 4; // elementary stabilization
					// threshold 4ms for a clear head
					
					if (overloadTime >= 0)
					{
						// time to throw away some packets!
						while (overloadTime >= VoiceUnit.FRAME_LENGTH)
						{
							// The debt is reduced before polling, so an empty queue still pays off
							// 20 ms. One dropped frame repays 20 ms. Example: dt = 36 adds 20 and
							// drops one frame.
							overloadTime -= VoiceUnit.FRAME_LENGTH;
							short[] dropped = mQueue.poll();
							if (dropped == null) continue;
							// A stop marker found while dropping ends the thread at once.
							if (dropped.length == 0) break loop;
							Log.w(VoiceUnit.TAG,
								"Outgoing audio frame dropped because of overload! Outgoing audio buffer has " + mQueue.size() + " frames now...");
							mPool.push(dropped);
						}
					} else
					{
						// Spare time is not banked. A fast frame cannot offset a later slow one.
						overloadTime = 0;
					}
					
					mPool.push(frame);
				}
				catch (InterruptedException e)
				{
					// An interrupt does not stop the thread. Only the stop marker does.
					e.printStackTrace();
				}
			}
			Log.d(VoiceUnit.TAG, "Encoder thread stopped");
		}
	}
