package cz.dorvezo.jni;

/**
 * Receives the answer to JNI.postSipLog, getHttps and postHttps.
 */
public interface HttpsCallback {
	/**
	 * @param result the HTTP status code, 200 on success
	 * @param content the response body
	 */
	public void onResponse(int result, String content);
}
