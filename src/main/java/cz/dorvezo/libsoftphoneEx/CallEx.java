/*
 * Holds one empty public nested class, OfferedTransferInfo, without members.
 */
package cz.dorvezo.libsoftphoneEx;

public final class CallEx {
	public static class OfferedTransferInfo {
	}
}
