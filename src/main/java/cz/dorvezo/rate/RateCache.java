package cz.dorvezo.rate;

import android.os.Handler;

import cz.dorvezo.forms.data.AccountManagement;
import cz.dorvezo.settings.Settings;

import java.util.HashMap;

/**
 * Call rates by number, as the account management looks them up. It outlives a configuration
 * change of the screen that made it, so it holds no activity.
 */
public class RateCache {
	/** A lookup runs and the callback follows. Compared by reference. */
	public static final String LOADING = new String("LOADING");

	public interface RateQueryCallcack {
		void onRateQuerySuccess(String number, String rate);
	}

	private final HashMap<String, String> mRates = new HashMap<String, String>();
	private final Handler mHandler = new Handler();

	/**
	 * The rate known for number, LOADING while it is looked up, or null when there is none. The
	 * callback gets a rate that arrives later, on the thread that made this cache.
	 */
	public String queryNumber(String number, final RateQueryCallcack callback) {
		if (mRates.containsKey(number)) {
			return mRates.get(number);
		}
		mRates.put(number, LOADING);
		boolean started = Settings.accountManagement.getNumberRate(number, new AccountManagement.RateCallback() {
			public void onRate(final String number, final String rate) {
				mHandler.post(new Runnable() {
					public void run() {
						mRates.put(number, rate);
						if (rate != null) {
							callback.onRateQuerySuccess(number, rate);
						}
					}
				});
			}
		});
		if (!started) {
			mRates.put(number, null);
		}
		return mRates.get(number);
	}
}
