/*
 * Receives events from the native library once set through Instance.setObserver. Most callbacks
 * carry only an account or call id, so details are read through Instance getters such as
 * getCallState.
 */
package cz.dorvezo.libsoftphone;

import cz.dorvezo.libsoftphone.data.RingtoneRecord;

public interface Observer {
	public void onRegistrationStateChanged(String accountId);
	public void onCallStateChanged(String id);
	public void onCallHoldStateChanged(String id);
	public void onDNSQueryDone(long requestId, DNSSRVRecord [] results);
	public void onIncomingCall(String id);
	public void onBalance(String accountId);
	public void onCallRate(String id);
	
	public void handleThrowable(Throwable throwable);
	public RingtoneRecord ringtoneForURI(String uri);
}
