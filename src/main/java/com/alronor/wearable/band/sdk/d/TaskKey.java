package com.alronor.wearable.band.sdk.d;

/**
 * Equality and hash use value alone, so WorkQueue can find an already queued task with the same
 * key. run itself does nothing.
 */
public class TaskKey implements Runnable {
	public int value;

	public TaskKey(int value) {
		this.value = value;
	}

	@Override
	public boolean equals(Object object) {
		// a key of -1 never matches, so it is always queued as a new task
		if (this.value == -1) {
			return false;
		}
		return ((object instanceof TaskKey)) && (((TaskKey) object).value == this.value);
	}

	@Override
	public int hashCode() {
		return this.value;
	}

	@Override
	public void run() {

	}

	@Override
	public String toString() {
		return "Key:" + this.value;
	}
}
