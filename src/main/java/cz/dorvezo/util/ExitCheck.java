/*
 * Polls on a timer until the app may exit. Each tick posts a check to a handler, counts it in the
 * shared Util.tasks counter, and on exit cancels the timer, saves persistent data and stops the
 * service.
 */
package cz.dorvezo.util;

import android.os.Handler;

import cz.dorvezo.libsoftphone2.Instance2;

import java.util.Timer;
import java.util.TimerTask;

class ExitCheck extends TimerTask {
	private final Handler handler;
	private final Timer timer;

	ExitCheck(Handler handler, Timer timer) {
		this.handler = handler;
		this.timer = timer;
	}
	
	public void run() {
		// exits once all accounts are unregistered, or after the 7th check
		handler.post(new Runnable() {
			public void run() {
				++Util.tasks;
				if (Util.tasks == 7 || Util.allUnregistered()) {
					timer.cancel();
					Instance2.System.savePersistentData();
					Util.exitNow();
				}
			}
		});
	}
}
