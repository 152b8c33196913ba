package cz.dorvezo.libsoftphone;

public final class Balance {
	public static class Record {
		/**
		 * The balance as the provider formats it, shown as is.
		 */
		public String balanceString;

		public Record(String balanceString) {
			this.balanceString = balanceString;
		}
	}
}
