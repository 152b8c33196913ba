package cz.dorvezo.libsoftphone;

public final class Call {
	public static class Statistics {
		public int jitterBufferPacketLossPercentage;
		/**
		 * In RTP timestamp units of 8 kHz, so dividing by 8 gives milliseconds.
		 */
		public int maxJitter;

		public Statistics(int jitterBufferPacketLossPercentage, int maxJitter) {
			this.jitterBufferPacketLossPercentage = jitterBufferPacketLossPercentage;
			this.maxJitter = maxJitter;
		}
	}

	public static class PayloadNumbers {
	}
}
