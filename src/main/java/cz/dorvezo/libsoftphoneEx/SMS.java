/*
 * Holds the empty nested Message class that ObserverEx callbacks receive.
 */
package cz.dorvezo.libsoftphoneEx;

public final class SMS {
	public static class Message {
	}
}
