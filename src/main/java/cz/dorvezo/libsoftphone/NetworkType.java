/*
 * Enumerates the network kinds that Instance passes for calls and network changes.
 */
package cz.dorvezo.libsoftphone;

public final class NetworkType {
	public enum Type {NoneAvailable,Wifi,ThreeG}
}
