/*
 * Adds a further layer over Instance2, with native entry points for call groups, ZRTP and transfer
 * handling, voicemail, message sending and an observer. init(Context) first runs the whole
 * Instance2 startup and then this class's own native setup. Nested classes extend their Instance2
 * counterparts where one exists, so one class name reaches both the inherited and the added static
 * methods. RTPSecurity is a plain data holder for a call's media encryption state, as returned by
 * getSecurity.
 */
package cz.dorvezo.libsoftphoneEx;

import android.content.Context;

import cz.dorvezo.libsoftphone.NetworkType;
import cz.dorvezo.libsoftphone2.Instance2;

public class InstanceEx extends Instance2
{

    /**
     * Hides Instance2.init(Context); the full Instance2 startup, including the storage paths and
     * base setup, runs before this class's native init.
     */
    public static void init(Context context)
    {
        Instance2.init(context);
        // Resolves to this class's private native init, not Instance2's, since private static
        // methods are not inherited.
        init();
    }

    private native static void init();

    /**
     * Extends Instance2.Registration so the account methods and getVoicemail share one class name.
     */
    public static class Registration extends Instance2.Registration
    {
        public native static Voicemail.Record getVoicemail(String accountId);
    } // end of InstanceEx.Registration

    public static class Messaging
    {
       public native static boolean cancelSendMessage(long messageId);
       public native static boolean sendMessage(long messageId);
    }

    public static native void setObserver(ObserverEx observer);

    public static class Calls extends Instance2.Calls
    {
        /**
         * Call group accessors, keyed either by call id strings or by a position index.
         */
        public static native String getActiveGroup();
        public static native boolean setActiveGroup(String callId);
        public static native String getCallFromGroup(String callId, int position);
        public static native int getGroupCount();
        public static native String getGroup(int position);
        public static native int getGroupSize(String callId);
        public static native String getGroupIdForCall(String callId);
        public static native int getNonTerminalCallCount();
        public static native boolean moveCall(String callId, String groupId);
        public static native boolean splitCall(String callId);

        /**
         * ZRTP controls, each keyed by call id except clearZrtpCache, which takes no call.
         */
        public static native void clearZrtpCache();
        public static native boolean setZrtpSasVerified(String callId, boolean verified);
        public static native boolean isZrtpSasDismissed(String callId);
        public static native boolean dismissZrtpSas(String callId);
        public static native boolean isZrtpEnrollmentDismissed(String callId);
        public static native boolean toggleZrtpEnrollmentAccepted(String callId);
        public static native String getZrtpCallerId(String callId);
        public static native boolean setZrtpCallerId(String callId, String callerId);

        public static native boolean isTransferOffered(String callId);
        public static native CallEx.OfferedTransferInfo getOfferedTransferInfo(String callId);

        public static native boolean rejectOfferedTransfer(String callId);
        public static native String acceptOfferedTransfer(String callId, NetworkType.Type networkType);
        public static native void beginTransfer(String callId);
        public static native void finishTransfer(String callId, String attendedCallId, String resultText);
        public static native void cancelTransfer(String callId);
        public static native boolean isTransferring(String callId);
        public static native boolean attendedTransfer(String callId, String secondCallId);

        public static native RTPSecurity getSecurity(String callId);

        public static class RTPSecurity
        {
            /**
             * Single-bit masks for Zrtp.cacheEntryFlags that combine with |: 0x20 | 0x40 = 0x60
             * means both SAS flags are set, and one bit is tested with (cacheEntryFlags &
             * Flags.Pbx) != 0.
             */
            public static class Flags {
              public static final int Rs1 = 0x01;
              public static final int Rs2 = 0x02;
              public static final int Aux = 0x04;
              public static final int Pbx = 0x08;
              public static final int PbxAccepted = 0x10;
              public static final int LocalSasVerified = 0x20;
              public static final int RemoteSasVerified = 0x40;
            } // end of Flags

            public static enum State
            {
              Unencrypted,
              KeyExchange,
              Encrypted
            }

            public static enum KeyExchange
            {
              None,
              Zrtp,
              SdpSd
            }

            public static class Zrtp
            {
              public String sas;
              public boolean mitm;
              public boolean cacheMismatch;
              public boolean pbxEnrollment;
              public int cacheEntryFlags; // bit set of Flags
            }
            public State state;
            public KeyExchange keyExchange;
            public String cipherSuiteDescrShort;
            public String cipherSuiteDescrLong;
            public Zrtp zrtp;
        }
    }

}
