/*
 * Tracks whether Bluetooth SCO audio is connected by keeping a static flag in step with the SCO
 * audio state broadcast. init registers the receiver and seeds the flag, and each broadcast ends
 * with VoiceUnit.restore, so the audio threads reopen their devices after a silenced switch.
 */
package cz.dorvezo.sound;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

public final class BluetoothReceiver extends BroadcastReceiver
{
    public static boolean bluetoothActive = false;

	public static final String EXTRA_SCO_AUDIO_STATE = "android.media.extra.SCO_AUDIO_STATE";
    public static final int SCO_AUDIO_STATE_CONNECTED = 1;
    public static final int SCO_AUDIO_STATE_DISCONNECTED = 0;
    public static final int SCO_AUDIO_STATE_ERROR = -1;

    public static void init(Context context)
    {
    	IntentFilter filter = new IntentFilter("android.media.SCO_AUDIO_STATE_CHANGED");
        BroadcastReceiver receiver = new BluetoothReceiver();
        context.registerReceiver(receiver,filter);
        // The seed comes from the A2DP state, not SCO; the first SCO broadcast overwrites it.
        bluetoothActive = VoiceUnit.sAudioManager.isBluetoothA2dpOn();
    }

    @Override
    public void onReceive(Context context, Intent intent)
    {
    	// A missing extra falls back to ERROR, which leaves the flag as it was but still reaches
    	// restore.
    	switch(intent.getIntExtra(EXTRA_SCO_AUDIO_STATE, SCO_AUDIO_STATE_ERROR))
        {
	        case SCO_AUDIO_STATE_ERROR:
	        	break;
	        case SCO_AUDIO_STATE_CONNECTED:
	        	bluetoothActive = true;
	        	break;
	        case SCO_AUDIO_STATE_DISCONNECTED:
	        	bluetoothActive = false;
	        	break;
        }
        VoiceUnit.restore();
    }
}
