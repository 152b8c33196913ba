package cz.dorvezo.libsoftphone2;

public final class RecordState {
	/**
	 * Initial means the call was never recorded.
	 */
	public enum Type {Initial, Recording, Paused}
}
