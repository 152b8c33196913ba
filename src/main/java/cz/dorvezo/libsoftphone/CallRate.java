package cz.dorvezo.libsoftphone;

public final class CallRate {
	public static class Record {
		/**
		 * The rate of the call as the provider formats it, shown as is.
		 */
		public String formattedRate;

		public Record(String formattedRate) {
			this.formattedRate = formattedRate;
		}
	}
}
