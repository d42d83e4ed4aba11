/*
 * Base for objects that pending actions call back into, with one slot for the latest action.
 */
package com.gardenor.movieplayer;

/**
 * Receives the action a PendingActionRunnable posts, and keeps the last one run for reuse.
 */
abstract class ActionTarget {
	PendingActionRunnable lastAction;

	abstract void performAction(int id, int index, boolean enabled);
}
