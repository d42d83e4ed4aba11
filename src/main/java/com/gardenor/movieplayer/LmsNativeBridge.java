/*
 * Thin wrapper over NedLMSNative: initialize passes the path through, and the other three calls
 * turn milliseconds into whole seconds.
 */
package com.gardenor.movieplayer;

public class LmsNativeBridge {

	public int initialize(String path) {
		return  NedLMSNative.LMSInitializeNative(path);
	}

	public void finish(int millis) {
		// Integer division truncates, so 1999 ms becomes 1 and anything under 1000 becomes 0.
		NedLMSNative.LMSFinalizeNative(millis / 1000);
	}

	public void play(int millis) {
		NedLMSNative.LMSPlayNative(millis / 1000);
	}

	public void stop(int millis) {
		NedLMSNative.LMSStopNative(millis / 1000);
	}

}
