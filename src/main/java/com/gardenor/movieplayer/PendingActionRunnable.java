/*
 * Reusable runnable that calls the target's performAction with a stored id, index and enabled
 * flag, then records itself as the target's last action.
 */
package com.gardenor.movieplayer;

class PendingActionRunnable implements Runnable {
	final ActionTarget target;
	private boolean enabled;
	private int mId;
	private int index;

	PendingActionRunnable(ActionTarget target, int id, int index,
			boolean enabled) {
		this.target = target;
		mId = id;
		this.index = index;
		this.enabled = enabled;
	}

	public void run() {
		target.performAction(mId, index, enabled);
		target.lastAction = this;
	}

	/**
	 * Replaces the stored arguments so the same instance can be posted again.
	 */
	public void setup(int id, int index, boolean enabled) {
		mId = id;
		this.index = index;
		this.enabled = enabled;
	}
}
