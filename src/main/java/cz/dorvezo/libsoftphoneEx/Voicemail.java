package cz.dorvezo.libsoftphoneEx;

public final class Voicemail {
	/**
	 * Message summary of one account.
	 */
	public static class Record {
		public int newMessages;
		/**
		 * The number to dial to listen to the messages.
		 */
		public String messageAccount;

		public Record(int newMessages, String messageAccount) {
			this.newMessages = newMessages;
			this.messageAccount = messageAccount;
		}
	}
}
