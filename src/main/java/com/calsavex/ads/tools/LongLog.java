/*
 * Writes long messages to the Android log as a series of 2000-character pieces, at debug or error
 * level.
 */
package com.calsavex.ads.tools;

import android.util.Log;

public class LongLog {

	private enum LogLevel {
		debug, error
	}

	// Logs the message in chunks of 2000 characters
	private static void logChunked(LogLevel level, String tag, String msg) {
	    // A 4500-character message gives i = 0..2 and logs 0-2000, 2000-4000 and 4000-4500. A
	    // length of exactly 4000 adds a trailing empty piece.
	    for (int i = 0; i <= msg.length() / 2000; i++) {
    		int start = i * 2000;
    		int end = Math.min((i + 1) * 2000, msg.length());

    		switch (level) {
    			case debug:
			    Log.d(tag, msg.substring(start, end));
			    break;
			case error:
			    Log.e(tag, msg.substring(start, end));
			    break;
    		}
    	}
	}

	public static void d(String tag, String msg) {
		logChunked(LogLevel.debug, tag, msg);
	}

	public static void e(String tag, String msg) {
		logChunked(LogLevel.error, tag, msg);
	}
}
