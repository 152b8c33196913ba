package cz.dorvezo.sound;

/**
 * Paces a loop on an absolute schedule of one wakeup per period, like RecorderThread does inline:
 * a late iteration shortens the next sleep instead of causing drift.
 */
class Waiter {
	/**
	 * When the schedule lags by more than this many periods (for example after a stretch in which
	 * the loop was paced by something else), it restarts from now instead of catching up.
	 */
	private static final int MAX_LAG_PERIODS = 5;

	private final int mPeriod;
	private long mWakeupTime;

	Waiter(int periodMs) {
		mPeriod = periodMs;
		mWakeupTime = System.currentTimeMillis();
	}

	/**
	 * Sleeps until the next wakeup. Sleeps of 5 ms or less are skipped.
	 */
	void sleep() {
		mWakeupTime += mPeriod;
		long now = System.currentTimeMillis();
		long timeToSleep = mWakeupTime - now;
		if (timeToSleep < -MAX_LAG_PERIODS * mPeriod) {
			mWakeupTime = now + mPeriod;
			timeToSleep = mPeriod;
		}
		if (timeToSleep > 5) {
			try {
				Thread.sleep(timeToSleep);
			} catch (InterruptedException e) {
			}
		}
	}
}
