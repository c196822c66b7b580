/*
 * TimerTask that calls the listener's finish method when the timer fires; with a null listener,
 * run does nothing.
 */
package com.alronor.wearable.band.sdk.d;

import java.util.TimerTask;

public class FinishTask extends TimerTask {
	public FinishListener listener;

	public FinishTask(FinishListener listener) {
		this.listener = listener;
	}

	@Override
	public void run() {
		if (this.listener != null) {
			this.listener.finish();
		}
	}

	public static abstract interface FinishListener {
		public abstract void finish();
	}
}
