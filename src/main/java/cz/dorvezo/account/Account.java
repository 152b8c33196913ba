/*
 * Holds string constants: key names for account settings such as core, template, host, transport
 * and DTMF or codec order entries, along with literal values used with them, such as the tls+sip:
 * prefix, the strings "0" and "1", and the full comma-separated DTMF list. The class has no state
 * or methods, so other code looks up or compares settings with these names directly.
 */
package cz.dorvezo.account;

public class Account {
	public static final String CORE = "core";
	public static final String TEMPLATE = "template";
	public static final String ID = "id";
	public static final String USERNAME = "username";
	public static final String PASSWORD = "password";
	public static final String AUTHUSERNAME = "authUsername";
	public static final String HOST = "host";
	public static final String TEMP_INCOMINGMODE = "temp_incomingMode";
	public static final String INCOMINGDISABLED = "incomingDisabled";
	public static final String TYPE = "type";
	public static final String TRANSPORT = "transport";
	public static final String TLS = "tls";
	public static final String ON = "on";
	public static final String GV = "gv";
	public static final String VOICEMAILNUMBER = "voiceMailNumber";
	public static final String SDESOUTGOING = "sdesOutgoing";
	public static final String ZRTPOUTGOING = "zrtpOutgoing";
	public static final String TITLE = "title";
	public static final String DTMF_ORDER = "dtmfOrder";
	public static final String DISABLED_DTMF_ORDER = "disabledDtmfOrder";
	public static final String GSM = "gsm";
	public static final String TLS_PLUS_SIP = "tls+sip:";
	public static final String ZERO = "0";
	/**
	 * Three DTMF methods in one comma-separated string: rfc2833, info, audio.
	 */
	public static final String ALL_DTMF ="rfc2833,info,audio";
	public static final String DISABLED_CODEC_ORDER = "disabledCodecOrder";
	public static final String DISABLED_CODEC_ORDER_3G  = "disabledCodecOrder3G";
	public static final String ONE = "1";
}
