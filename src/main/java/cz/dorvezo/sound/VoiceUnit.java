/*
 * Holds the static audio state shared by the playback, recorder and encoder threads, plus the
 * controls the rest of the app uses. init must run first to get the AudioManager and the wake
 * lock. start sets the flags and launches the playback thread, which then starts the recorder;
 * stop clears sActive and joins both threads. silence, oneThreadSwitchedToSilence and restore form
 * a handshake: both audio threads close their devices before a callback such as a Bluetooth SCO
 * switch runs.
 */
package cz.dorvezo.sound;

import android.content.Context;
import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioRecord;
import android.media.AudioTrack;
import android.os.Build;
import android.os.Handler;
import android.os.PowerManager;
import android.os.Vibrator;
import android.util.Log;

import cz.dorvezo.libsoftphone.Instance;
import cz.dorvezo.preferences.PreferencesUtil;

import java.util.concurrent.ConcurrentLinkedQueue;

public class VoiceUnit
{
	public enum AudioRoute
	{
		Receiver,
		Speaker
	};
	public enum Implementation
	{
		Java,
		OpenSL
	};
	
	native static void recv(int sampleRate, short[] data);
	native static void send(int sampleRate, short[] data);
	// platform specific
	private static native boolean hasPlaybackMode();
	private static native boolean hasRecorderMode();
	
	static final int CHANNEL_CONFIGURATION = AudioFormat.CHANNEL_CONFIGURATION_MONO;
	static final int AUDIO_FORMAT = AudioFormat.ENCODING_PCM_16BIT;
	static final String TAG = "VoiceUnit";

	private static Context sContext;
	static AudioManager sAudioManager;
	private static PlaybackThread sPlaybackThread;
	static Thread sRecorderThread;
	private static Vibrator sVibrator;
	
	/**
	 * sActive keeps the audio thread loops running. Each silent flag reports that its thread holds
	 * no device, and sWantSilence asks both threads to release theirs.
	 */
	static volatile boolean sActive;
	static volatile int sSampleRate, sFrameSize;
	static volatile boolean sWantSilence;
	static volatile boolean sMicrophoneSilent;
	static volatile boolean sSpeakerSilent;
	private static boolean sProximity;

    static int getPlaybackBufferSize(int SAMPLE_RATE)
    {
    	return AudioTrack.getMinBufferSize(SAMPLE_RATE,
    			CHANNEL_CONFIGURATION, AUDIO_FORMAT);
    }
    
    static int getRecorderBufferSize(int SAMPLE_RATE)
    {
    return AudioRecord.getMinBufferSize(SAMPLE_RATE,
                CHANNEL_CONFIGURATION, AUDIO_FORMAT) * 2;
    }
    
    public static int getPlaybackToRecorderDelayInSamples(int SAMPLE_RATE)
    {
    	// Buffer sizes are in bytes; with 16-bit mono, halving the byte sum gives samples, e.g.
    	// 1024 + 2048 bytes gives 1536 samples.
    	return (getPlaybackBufferSize(SAMPLE_RATE) +
    	getRecorderBufferSize(SAMPLE_RATE)) / 2;
    }

    public static boolean isProximity()
    {
    	return sProximity;
    }

    public static void setProximity(boolean proximity)
    {
    	sProximity = proximity;
    }

	private static PowerManager.WakeLock sWakeLock;
    
    public static void setPowerLock(boolean enabled)
	{
    	// init must have run, since it creates sWakeLock. The isHeld checks stop repeated calls
    	// from acquiring or releasing twice.
    	if (enabled)
    	{
    		if (!sWakeLock.isHeld())
    			sWakeLock.acquire();
    	}
    	else
    	{
    		if (sWakeLock.isHeld())
    			sWakeLock.release();
    	}
	}

    public static int getSampleRate()
    {
    	return sSampleRate;
    }
    
    public static void setSampleRate(int sampleRate)
    {
    	sSampleRate = sampleRate;
    	// Samples per 20 ms frame, e.g. 8000 Hz gives 160 and 16000 Hz gives 320. Both threads
    	// read it when their run starts, so set it before start.
    	sFrameSize = sampleRate * VoiceUnit.FRAME_LENGTH / 1000;
    }
    
    public static Implementation implementation;

	static final int FRAME_LENGTH = 20; // in milliseconds
    
	private static final String[] microphoneTroublePhones =
		new String[] {"MB501", "Droid", "Milestone", "MB300", "ME600",
				"XT701", "MB200", "SAMSUNG", "SPH-","SGH-","GT-"};
	public static AudioRoute getRoute()
	{
		return sAudioManager.isSpeakerphoneOn() ?
				AudioRoute.Speaker : AudioRoute.Receiver;
	}

	private static void trySetBluetooth(boolean on)
	{
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO && PreferencesUtil.string2Boolean(Instance.Settings.getOptionValue("supportBluetooth")))
		{
			if (on)
			{
				BlueToothUtil22.canUseBluetooth();
				BlueToothUtil22.startBluetoothSco();
			} else
				BlueToothUtil22.stopBluetoothSco(false);
		}
	}
	
	public static void setRoute(AudioRoute route)
	{
		// The current route is read only from the speakerphone flag, so requesting that same route
		// does nothing.
		if (route == getRoute()) return;
		
		switch (route)
		{
		case Receiver:
			sAudioManager.setSpeakerphoneOn(false);
			trySetBluetooth(true);
			if (implementation == Implementation.Java)
			{
				String model = Build.MODEL;
				for (String phone : microphoneTroublePhones)
					if (model.contains(phone)) // filter out jittering microphone
					{
						sAudioManager.setMode(AudioManager.MODE_IN_CALL);
						sAudioManager.setMode(AudioManager.MODE_NORMAL);
						break;
					}
			}
			break;
		case Speaker:
			sAudioManager.setSpeakerphoneOn(true);
			break;
		}
	}
	
	public static boolean isRingerMuted()
	{
		// Silent and vibrate ringer modes both count as muted.
		if (sAudioManager.getRingerMode() != AudioManager.RINGER_MODE_NORMAL)
		{
			return true;
		}
		return false;
	}
	
	public static boolean shouldRingerVibrate()
	{
		return sAudioManager.shouldVibrate(AudioManager.VIBRATE_TYPE_RINGER);	
	}
	
	public static void setMode(int mode)
	{
		// Ringtone mode forces the speaker before the mode change; any other mode restores the
		// route from the app's speaker setting after it.
		if (mode == AudioManager.MODE_RINGTONE)
		{
			setRoute(AudioRoute.Speaker);
		}
				
		sAudioManager.setMode(mode);
		
		if (mode != AudioManager.MODE_RINGTONE)
		{
			setRoute(Instance.Audio.isSpeaker() ? AudioRoute.Speaker : AudioRoute.Receiver);
		}
	}
	
	public static int getMaxVolume()
	{
		return sAudioManager.getStreamMaxVolume(AudioManager.STREAM_VOICE_CALL);
	}
	
	public static int getVolume()
	{
		return sAudioManager.getStreamVolume(AudioManager.STREAM_VOICE_CALL);
	}
	
	public static void setVolume(int volume)
	{
		sAudioManager.setStreamVolume(AudioManager.STREAM_VOICE_CALL, volume,0);
		if (sPlaybackThread != null) sPlaybackThread.syncPlaybackVolume();
	}
	
	public static void volumeUp(int stream)
	{
		sAudioManager.adjustStreamVolume(stream, AudioManager.ADJUST_RAISE,
				AudioManager.FLAG_SHOW_UI | AudioManager.FLAG_REMOVE_SOUND_AND_VIBRATE);
		if (sPlaybackThread != null) sPlaybackThread.syncPlaybackVolume();
	}
	
	public static void volumeDown(int stream)
	{
		sAudioManager.adjustStreamVolume(stream, AudioManager.ADJUST_LOWER,
				AudioManager.FLAG_SHOW_UI | AudioManager.FLAG_REMOVE_SOUND_AND_VIBRATE);
		if (sPlaybackThread != null) sPlaybackThread.syncPlaybackVolume();
	}

	/**
	 * Start the VoiceUnit playback and recorder threads.
	 */
	public static void start()
	{
		Log.d(TAG,"Starting VoiceUnit:");

		sWantSilence = false;
		sMicrophoneSilent = true;
		sSpeakerSilent = true;
		sActive = true;

		// Created on the thread that calls start, which needs a Looper; oneThreadSwitchedToSilence
		// posts its checks here.
		sOnSilenceFinishedHandler = new Handler();
		
		if (!sAudioManager.isSpeakerphoneOn())
		trySetBluetooth(true);
		
		// the recorder thread is started by the playback thread
		if (hasPlaybackMode()) sPlaybackThread = new PlaybackThread();
		// Only constructed here; PlaybackThread.run starts it, so without a playback thread the
		// recorder never runs.
		if (hasRecorderMode()) sRecorderThread = new RecorderThread();
		if (sPlaybackThread != null) sPlaybackThread.start();
		
		Log.d(TAG,"VoiceUnit started");
	}
	
	public static void stop()
	{
		Log.d(TAG,"Stopping VoiceUnit:");

		sActive = false;

		try
		{
			if (sPlaybackThread != null)
			{
				sPlaybackThread.join();
				sPlaybackThread = null;
			}
			if (sRecorderThread != null)
			{
				sRecorderThread.join();
				sRecorderThread = null;
			}
		}
		catch (InterruptedException e)
		{
			e.printStackTrace();
		}

		trySetBluetooth(false);
		
		Log.d(TAG,"VoiceUnit stopped");
	}
	
	/**
	 * No initial delay, then 1000 ms on and 1000 ms off, repeating from index 0 until stopVibrate
	 * cancels it.
	 */
	private final static long[] VIBRATION = new long[] {0, 1000, 1000};
	public static void vibrate()
	{
		if (shouldRingerVibrate())
		{
			sVibrator = (Vibrator)sContext.getSystemService(Context.VIBRATOR_SERVICE);
			sVibrator.vibrate(VIBRATION, 0);
		}
	}
	
	public static boolean isVibrating()
	{
		// Reports only whether vibrate started it and stopVibrate has not yet run, not the
		// hardware state.
		return (sVibrator != null);
	}
	
	public static void stopVibrate()
	{
		if (sVibrator != null)
		{
			sVibrator.cancel();
			sVibrator = null;
		}
	}
	
	public static void init(Context context)
	{
		sContext = context;
		sWakeLock = ((PowerManager) context.getSystemService(
				Context.POWER_SERVICE)).newWakeLock(
						PowerManager.FULL_WAKE_LOCK, TAG);
		
		sAudioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
		sAudioManager.setMode(AudioManager.MODE_NORMAL);
		sAudioManager.setMicrophoneMute(false);
	}

	private static ConcurrentLinkedQueue<short[]> sFramePool =
			new ConcurrentLinkedQueue<short[]>();
	private static Handler sOnSilenceFinishedHandler;
	private static Runnable sOnSilenceFinished = null;
	
	public static void silence(Runnable onFinished)
	{
		// If both threads already hold no device, the callback runs at once on the caller's
		// thread; otherwise it is stored and the threads are asked to go silent. With no recorder
		// thread, sMicrophoneSilent stays true from start, so the speaker alone decides.
		if (sMicrophoneSilent && sSpeakerSilent)
		{
			onFinished.run();
		}
		else
		{
			sOnSilenceFinished = onFinished;
			sWantSilence = true;
		}
	}
	
	public static void oneThreadSwitchedToSilence()
	{
		// Each audio thread calls this after releasing its device; the posted check runs the
		// stored callback only when both silent flags are set.
		sOnSilenceFinishedHandler.post(new Runnable()
		{
			public void run()
			{
				if (sSpeakerSilent && sMicrophoneSilent)
				{
					if (sOnSilenceFinished != null)
						sOnSilenceFinished.run();
				}
			}
		});
	}
	
	public static void restore()
	{
		// The audio threads see the cleared flag on their next pass and reopen their devices.
		sWantSilence = false;
	}
}
