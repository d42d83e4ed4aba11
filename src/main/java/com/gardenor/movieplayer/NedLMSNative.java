/*
 * Static JNI bindings to a native library that is loaded from a fixed system path when the class
 * initializes.
 */
package com.gardenor.movieplayer;

class NedLMSNative {
	static native int LMSInitializeNative(String path);

	static native void LMSFinalizeNative(int handle);

	static native void LMSPlayNative(int handle);

	static native void LMSStopNative(int handle);

	static {
		System.load("/system/lib/libcowon_ned_lms.so");
	}
}
