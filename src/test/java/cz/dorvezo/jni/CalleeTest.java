/*
 * Checks how Callee maps a dialled string to a country record, both for numbers that share a
 * calling code and for inputs that have no country at all.
 */
package cz.dorvezo.jni;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;

/** The country lookup behind the Dialer's and the call screen's flag. */
public class CalleeTest {
	/**
	 * Turns a missing record into null, so tests can assert absence without touching the record.
	 */
	static String flag(String number) {
		CountryCodeRecord country = new Callee(number).getCountryRecord();
		return country == null ? null : country.mFlag;
	}

	@Test
	public void sharedCallingCodeTakesTheLongestPrefix() {
		assertEquals("can", flag("+12045551234"));
		assertEquals("usa", flag("+12125551234"));
	}

	@Test
	public void nationalNumbersAndAddressesHaveNoCountry() {
		assertNull(flag("0912345678"));
		assertNull(flag("alice@sip.example"));
		assertEquals("alice@sip.example", new Callee("alice@sip.example").humanReadable());
	}
}
