package cz.dorvezo.ali;

import android.content.Context;
import android.util.Log;

/**
 * Java helpers of the native library. log() goes through android.util.Log, as it also runs before
 * the library is loaded.
 */
public class AndroidUtil {
	/**
	 * Version name of the installed package, set when the application starts.
	 */
	public static String sProgramVersionName;

	private static Context sContext;

	/**
	 * Keeps the context for calls that come from the native library.
	 */
	public static void init(Context context) {
		sContext = context;
	}

	public static void log(String tag, String msg) {
		Log.d(tag, msg);
	}
}
