package cz.dorvezo.rate;

public class RateCache {
	public static final String LOADING = "LOADING";

	public interface RateQueryCallcack {
		void onRateQuerySuccess(String number, String rate);
	}

	public String queryNumber(String number, RateQueryCallcack callback) {
		return null;
	}
}
