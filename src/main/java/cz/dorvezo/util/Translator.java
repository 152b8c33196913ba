/*
 * Builds one map from source text to translated text. init resolves each pair of resource ids in
 * two parallel arrays to their strings. putExtras adds the whitelabel pairs to the same map.
 * translate looks a text up and falls back to the text itself. The map and the Resources are
 * static and shared. init must run first, because put reads sResources, which only init sets.
 */
package cz.dorvezo.util;

import android.content.Context;
import android.content.res.Resources;

import cz.dorvezo.settings.Settings;
import cz.dorvezo.softphone.R;

import java.util.HashMap;
import java.util.Map;

/**
 * Maps English source texts (plist titles, engine messages) to the app's localized strings. Each
 * R.string.src_X holds the source text and R.string.X its translation.
 */
public class Translator {
	/**
	 * Parallel to sStrings: entry i here is the source of entry i there. put loops over this
	 * array's length and indexes the other array with the same i, so the translation array must be
	 * at least as long.
	 */
	private static final int[] sSourceStrings = new int[] {
		R.string.src_enter_sip_details,
		R.string.src_title,
		R.string.src_username,
		R.string.src_user_id,
		R.string.src_password,
		R.string.src_domain,
		R.string.src_display_name,
		R.string.src_incoming_cals,
		R.string.src_on,
		R.string.src_off,
		R.string.src_login_string,
		R.string.src_advanced_settings,
		R.string.src_dtmf_mode,
		R.string.src_discover_global_ip,
		R.string.src_auth_username,
		R.string.src_caller_id,
		R.string.src_codecs_for_wifi,
		R.string.src_codecs_for_3g,
		R.string.src_when_empty_stun,
		R.string.src_stun_server,
		R.string.src_proxy,
		R.string.src_proxy_port,
		R.string.src_transport_protocol,
		R.string.src_the_listening_port,
		R.string.src_sip_port,
		R.string.src_the_port_range,
		R.string.src_rtp_port_start,
		R.string.src_rtp_port_end,
		R.string.src_the_listening_port_leave,
		R.string.src_registration_period,
		R.string.src_expires,
		R.string.src_send_keepalive_packets,
		R.string.src_send_keepalives,
		R.string.src_sip_listening_port,
		R.string.src_enabled_dtmf_modes,
		R.string.src_disabled_dtmf_modes,
		R.string.src_move_the_dtmf,
		R.string.src_when_turned_on,
		R.string.src_send_all_enabled,
		R.string.src_enabled_codecs,
		R.string.src_disabled_codecs,
		R.string.src_move_thecodecs,
		R.string.src_higher_packet_times,
		R.string.src_packet_time,
		R.string.src_force_packet_time,
		R.string.src_honor_remote_codecs,
		R.string.src_honor_remote_codecs_long,
		R.string.src_coupons,
	};

	/**
	 * Translations of sSourceStrings, in the same order.
	 */
	private static final int[] sStrings = new int[] {
		R.string.enter_sip_details,
		R.string.title,
		R.string.username,
		R.string.user_id,
		R.string.password,
		R.string.domain,
		R.string.display_name,
		R.string.incoming_cals,
		R.string.on,
		R.string.off,
		R.string.login_string,
		R.string.advanced_settings,
		R.string.dtmf_mode,
		R.string.discover_global_ip,
		R.string.auth_username,
		R.string.caller_id,
		R.string.codecs_for_wifi,
		R.string.codecs_for_3g,
		R.string.when_empty_stun,
		R.string.stun_server,
		R.string.proxy,
		R.string.proxy_port,
		R.string.transport_protocol,
		R.string.the_listening_port,
		R.string.sip_port,
		R.string.the_port_range,
		R.string.rtp_port_start,
		R.string.rtp_port_end,
		R.string.the_listening_port_leave,
		R.string.registration_period,
		R.string.expires,
		R.string.send_keepalive_packets,
		R.string.send_keepalives,
		R.string.sip_listening_port,
		R.string.enabled_dtmf_modes,
		R.string.disabled_dtmf_modes,
		R.string.move_the_dtmf,
		R.string.when_turned_on,
		R.string.send_all_enabled,
		R.string.enabled_codecs,
		R.string.disabled_codecs,
		R.string.move_thecodecs,
		R.string.higher_packet_times,
		R.string.packet_time,
		R.string.force_packet_time,
		R.string.honor_remote_codecs,
		R.string.honor_remote_codecs_long,
		R.string.coupons,
	};

	/**
	 * Stays null until init; put calls getString on it for every pair.
	 */
	private static Resources sResources;
	/**
	 * Keyed by the resolved source string, not by resource id. A later put with the same text
	 * replaces the earlier translation.
	 */
	private static final Map<String, String> sTranslations = new HashMap<String, String>();

	/**
	 * Registers the built-in pairs. Must run before putExtras() and translate().
	 */
	public static void init(Context context) {
		sResources = context.getResources();
		// Fills the map from the built-in arrays; putExtras, run after this, can then override
		// entries.
		put(sSourceStrings, sStrings);
	}

	/**
	 * Adds the whitelabel pairs from Settings.extraStringKeys and Settings.extraStrings. A source
	 * text that is already registered gets the whitelabel translation.
	 */
	public static void putExtras() {
		put(Settings.extraStringKeys, Settings.extraStrings);
	}

	/**
	 * Each id is resolved in the current locale. For example, if sources[i] gives "Password", that
	 * exact string becomes the key for whatever translations[i] gives.
	 */
	private static void put(int[] sources, int[] translations) {
		for (int i = 0; i < sources.length; i++) {
			// On a duplicate source text the last pair written wins, which is how the whitelabel
			// pairs replace built-in ones.
			sTranslations.put(sResources.getString(sources[i]), sResources.getString(translations[i]));
		}
	}

	/**
	 * Returns the translation of an exactly matching source text, or the text itself when there is
	 * none.
	 */
	public static String translate(String text) {
		// The match is exact and case-sensitive: "password" does not find "Password", and the
		// input comes back unchanged. A null text finds nothing and comes back as null.
		String translation = sTranslations.get(text);
		return (translation != null) ? translation : text;
	}
}
