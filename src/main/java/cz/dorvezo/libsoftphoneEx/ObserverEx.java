package cz.dorvezo.libsoftphoneEx;

import cz.dorvezo.libsoftphone.Observer;

/**
 * Observer plus the callbacks of the libsoftphoneEx part: voicemail, messages, the call
 * repository and transfers. Registered through both Instance.setObserver and
 * InstanceEx.setObserver.
 */
public interface ObserverEx extends Observer {
	public void onVoiceMail(String accountId);
	public void onIncomingMessage(SMS.Message message);
	public void onMessageStateChanged(SMS.Message message);
	/**
	 * A call was added or released, or moved between groups.
	 */
	public void onCallRepositoryChanged();
	public void onTransferOffered(String callId);
	public void onTransferResult(String callId, boolean successful);
}
