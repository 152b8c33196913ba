/*
 * Collects the string keys of the app's settings options as constants, so callers share one
 * spelling per option; Contact.call, for one, stores the last dialed target through
 * Instance.Settings.setOptionValue under LAST_DIALED_URI.
 */
package cz.dorvezo.preferences;

public class Constants
{

    public static final String PROXIMITY_SENSOR = "proximitySensor";

    public static final String RECORD_ALL_CALLS = "recordAllCalls";

    public static final String REMEMBER_LAST_CALL_AUDIO_ROUTE = "rememberLastCallAudioRoute";

    public static final String RECORD_MULTICHANNEL = "recordMultichannel";

    public static final String DELETE_AFTER_WEEKS = "deleteRecordedAudioAfterWeeks";

    /**
     * The stored key text differs from the constant name, so search saved settings by the string,
     * not by AEC.
     */
    public static final String AEC = "echoSuppressionEnabled";


    public static final String AEC_DELAY = "aecDelay";

    public static final String BNS = "bns";

    public static final String HARDWARE_LOCK = "hardwareLock";

    public static final String SUPPORT_BLUETOOTH = "supportBluetooth";

    public static final String AUDIO_MODE = "audioMode";

    /**
     * Unlike most neighbours, the stored key is not the spelled-out name; renaming the constant
     * must keep this value or saved settings stop matching.
     */
    public static final String WIFI_ONLY = "wo";

    /**
     * Written by Contact.call each time a non-empty target is dialed while calls are enabled,
     * before any transfer or new call starts.
     */
    public static final String LAST_DIALED_URI = "lastDialedUri";

    public static final String ALL_CODECS = "allCodecs";

    public static final String VMCHECK = "vmcheck";

    public static final String KEYPAD_VOLUME = "keypadVolume";

    public static final String GSM_CALL_INTERUPTION_BEHAVIOR = "gsmCallInterruptionBehavior";

    public static final String AGC = "agc";


    public static final String SIP_TRAFFIC_LOGGING = "sipTrafficLogging";

    public static final String RECORD_WARNING_BEEP = "recordWarningBeep";

    public static final String LOCK_CALL_SCREEN = "lockCallScreen";

    public static final String KEY_TONES = "keyTones";

    public static final String PREFER_BASE_256_SAS = "preferBase256Sas";

    public static final String KEY_AGREEMENT_PREFER_DH2K = "keyAgreementPreferDH2k";

    public static final String HOLD = "hold";

    public static final String MUSIC = "music";

    public static final String NONE = "none";

    public static final String GLOBE = "globe";

    public static final String LOG_SDCARD = "logSdcard";

}
