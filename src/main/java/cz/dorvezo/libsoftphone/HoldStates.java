package cz.dorvezo.libsoftphone;

/**
 * Hold state of one call: local is this side's hold, remote is the other party's.
 */
public class HoldStates {
	public HoldState.Type local;
	public HoldState.Type remote;

	public HoldStates(HoldState.Type local, HoldState.Type remote) {
		this.local = local;
		this.remote = remote;
	}
}
