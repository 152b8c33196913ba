package cz.dorvezo.sound;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothClass;
import android.bluetooth.BluetoothDevice;
import android.os.Handler;

import cz.dorvezo.libsoftphone.Instance;
import cz.dorvezo.preferences.PreferencesUtil;

// This class is used only from 2.2 (API 8) and higher
public class BlueToothUtil22
{
	// bluetooth settings helper
	public static boolean canUseBluetooth()
	{		
		// check setting flag
		String v = Instance.Settings.getOptionValue("supportBluetooth");
		// Bluetooth is never reported usable while the supportBluetooth option is off, whatever
		// the adapter state.
		if (!PreferencesUtil.string2Boolean(v))
			return false;
		
		// check for bluetooth availability
		BluetoothAdapter dev = BluetoothAdapter.getDefaultAdapter();
		if (dev != null && dev.isEnabled()) {
			// check if available - heuristics...
			for (BluetoothDevice device : dev.getBondedDevices()) {
				// The first bonded device with an audio-like class decides the result. If no
				// device matches, or the adapter is missing or disabled, the result is false.
				BluetoothClass cls = device.getBluetoothClass();
	
				if ((cls != null) && (
						( (cls.hasService(BluetoothClass.Service.RENDER)) ||
								(cls.getDeviceClass() == BluetoothClass.Device.AUDIO_VIDEO_WEARABLE_HEADSET) ||
								(cls.getDeviceClass() == BluetoothClass.Device.AUDIO_VIDEO_CAR_AUDIO) ||
								(cls.getDeviceClass() == BluetoothClass.Device.AUDIO_VIDEO_HANDSFREE)
								)
								)
								)
								return VoiceUnit.sAudioManager.isBluetoothScoAvailableOffCall();
				
					
			}
		}
		return false;
		}

	// Simple methods that switch SCO directly
	static void startBluetoothScoSimple()
	{
		VoiceUnit.sAudioManager.startBluetoothSco();
	}
	
	static void stopBluetoothScoSimple()
	{
		VoiceUnit.sAudioManager.stopBluetoothSco();
	}
	
	public static void startBluetoothSco()
	{
		// silence audio while switching to bluetooth
		VoiceUnit.silence(new Runnable(){public void run(){
			// This Runnable runs either on the caller of silence() or on VoiceUnit's silence
			// handler thread. Either thread needs a Looper for the Handler below.
			startBluetoothScoSimple();
			// in 3 seconds restore (cancels even if bluetooth not set, it does not matter...)
			new Handler().postDelayed(new Runnable(){public void run(){VoiceUnit.restore();}}, 3000);
}});
	}
	
	public static void stopBluetoothSco(final boolean turnSpeakerphoneOn)
	{
		VoiceUnit.silence(new Runnable(){public void run(){
			stopBluetoothScoSimple();
			if (turnSpeakerphoneOn)
				VoiceUnit.sAudioManager.setSpeakerphoneOn(true);
			// in 3 seconds restore (cancels even if bluetooth not set, it does not matter...)
			new Handler().postDelayed(new Runnable(){public void run(){VoiceUnit.restore();}}, 3000);
		}});
	}
}
