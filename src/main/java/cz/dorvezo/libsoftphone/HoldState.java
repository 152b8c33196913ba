/*
 * Declares the two hold values of a call side: None or Held.
 */
package cz.dorvezo.libsoftphone;

public final class HoldState {
	public enum Type {None, Held}
}
