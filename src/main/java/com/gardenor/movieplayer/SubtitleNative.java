/*
 * Static JNI bindings, loaded from a fixed system library path, that open a subtitle path, fill
 * caller byte buffers with text and track names, and report the track count and Unicode type.
 */
package com.gardenor.movieplayer;

class SubtitleNative {
	static {
		System.load("/system/lib/libcowon_subtitlev2.so");
	}

	static native void closeNative();

	static native int getNextTextNative(byte[] textBuffer,
			byte[] extraBuffer);

	static native int getTotalTrackNative();

	static native void getTrackNameNative(int track,
			byte[] nameBuffer, byte[] extraBuffer);

	static native int getUnicodeTypeNative();

	static native int initNative(String path);

	static native void setTrackNative(int track);
}
