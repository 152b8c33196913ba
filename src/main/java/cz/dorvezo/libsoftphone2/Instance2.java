/*
 * Extends the base Instance with library startup and further native entry points, grouped by area:
 * system data, calls and call recording, account registration, and ringtones. init(Context) works
 * out a private data directory and a music directory and hands them to native code. It then runs
 * the base and per-class native setup in a fixed order. Apart from init, the Java methods here
 * only forward to Instance or turn an int resource id into a string.
 */
package cz.dorvezo.libsoftphone2;

import android.content.Context;
import android.os.Build;
import android.os.Environment;

import cz.dorvezo.libsoftphone.Balance;
import cz.dorvezo.libsoftphone.Instance;
import cz.dorvezo.libsoftphone.NetworkType;
import cz.dorvezo.libsoftphone.RegistrationState;

import java.util.List;

public class Instance2 extends Instance
{
    /**
     * Two private native overloads: the one taking paths runs first in init(Context), the one
     * without arguments runs last.
     */
    private native static void init(String dataPath, String musicPath);
    private native static void init();

    public native static String getLibraryType();

    public static void init(Context context)
    {
        // getDir creates a directory named data in the app's private storage if it is missing and
        // returns it.
        String dataPath = context.getDir("data", Context.MODE_PRIVATE)
                .getAbsolutePath();
        // getExternalStoragePublicDirectory exists only from API level 8, so older releases build
        // the Music path under the external storage root by hand.
        String musicPath = (Build.VERSION.SDK_INT < Build.VERSION_CODES.FROYO ?
                Environment.getExternalStorageDirectory().getAbsolutePath() + "/Music" :
                Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MUSIC).getAbsolutePath());

        // The paths reach native code before Instance.init, CallHistory.init, Tree.init and the
        // final native init run, in that order.
        init(dataPath, musicPath);
        Instance.init(context);
        CallHistory.init();
        Tree.init();
        init();
    }

    /**
     * Inside Instance2 and its subclasses the simple name System refers to this class, so
     * java.lang.System must be written out in full there.
     */
    public static class System
    {
        public native static void savePersistentData();
    }

    /**
     * Extending Instance.Calls lets callers reach the base call methods through Instance2.Calls as
     * well.
     */
    public static class Calls extends Instance.Calls
    {
        public native static String readIncomingCall(String callId);

        public native static String callWithAccountId(String accountId, NetworkType.Type networkType, String number);

        // Call recording
        public native static boolean startRecord(String callId);
        public native static RecordState.Type getRecordState(String callId);
        public native static void pauseRecord(String callId);
        public native static long getRecordedDuration(String callId);
        public native static CallHistory.Record getCallRecord(String callId);

    }

    /**
     * Unlike Calls, this class does not extend Instance.Registration, so networkParametersChanged
     * has to be forwarded by hand.
     */
    public static class Registration
    {
        public native static int getAccountCount();
        public native static void saveAccount(String accountId);
        public native static Tree findAccountById(String accountId);
        public native static boolean deleteAccount(String accountId);
        public native static int[] getEnabledAccounts();
        public native static boolean isAccountEnabled(String accountId);
        public native static Tree getAccount(int index);
        public native static String getAccountId(int index);
        public native static String getDefaultAccountId();
        public native static void setDefaultAccountId(String accountId);
        public native static void moveAccount(int from, int to);
        public native static RegistrationState.Type getRegistrationState(String accountId);
        public native static void updateAll(boolean immediate);
        public native static void unregisterAll();
        public native static CodecInfo[] getAllCodecs();
        public native static Balance.Record getBalance(String accountId);
        
        public static void networkParametersChanged(NetworkType.Type networkType)
        {
            Instance.Registration.networkParametersChanged(networkType);
        }
    }

    public static class Ringtones
    {
        public native static void registerGeneratedRingtone(String id, String ext, String title, int ringLength, int pauseLength);
        public native static void getRingtoneHandles(List<String> out);
        public native static String getRingtoneTitle(String handle);
        public native static String getDefaultHandle();
        public native static void setDefaultHandle(String handle);
        public native static boolean playRingtonePreview(String handle);
        public native static void stopRingtonePreview();
        public native static void save();

        /**
         * Converts the resource id to its decimal string, so 42 becomes "42", and uses that as the
         * handle.
         */
        public static void setDefaultHandle(int res)
        {
            setDefaultHandle(Integer.toString(res));
        }

        /**
         * Applies the same int-to-string conversion to the id, then registers through the String
         * overload.
         */
        public static void registerGeneratedRingtone(int res, String ext, String title, int ringLength, int pauseLength)
        {
            registerGeneratedRingtone(Integer.toString(res), ext, title, ringLength, pauseLength);
        }
    }
}
