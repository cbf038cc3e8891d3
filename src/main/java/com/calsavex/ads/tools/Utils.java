/*
 * Small static helpers for memory, streams, bitmaps, rectangles and strings, each independent of
 * the others.
 */
package com.calsavex.ads.tools;

import android.app.ActivityManager;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Point;
import android.graphics.Rect;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.Charset;

public final class Utils {
	public static final String TAG = "Utils";

	static public int getMemorySizeMB(Context context) {
		ActivityManager actManager = (ActivityManager) context
				.getSystemService(Context.ACTIVITY_SERVICE);
		ActivityManager.MemoryInfo memInfo = new ActivityManager.MemoryInfo();
		actManager.getMemoryInfo(memInfo);

		// availMem is in bytes and 1048576 bytes is one MiB, so 1572864000 bytes gives 1500. The
		// cast truncates any fraction.
		return (int) (memInfo.availMem / 1048576D);
	}

	static public String getStringFromStream(InputStream stream,
			Charset charset) {
		String line = "";
		StringBuilder builder = new StringBuilder();

		BufferedReader bufferedReader = new BufferedReader(
				new InputStreamReader(stream, charset));

		try {
			// readLine drops line endings, so "a\nb" comes back as "ab". An IOException yields an
			// empty string instead.
			while ((line = bufferedReader.readLine()) != null) {
				builder.append(line);
			}

		} catch (IOException e) {
			return "";
		} finally {
			try {
				// Closing the reader also closes the stream that was passed in.
				bufferedReader.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}

		return builder.toString();
	}

	static public Bitmap mergeTwoBitmaps(Bitmap bitmap1, Bitmap bitmap2,
			int y) {
		// Centers the overlay horizontally: a 400-wide base and a 100-wide overlay give a left
		// margin of 150. A y of 0 centers it vertically too, and any other y is used as the top
		// edge.
		float marginLeft = (float) (bitmap1.getWidth() * 0.5 - bitmap2
				.getWidth() * 0.5);
		float marginTop;

		if (y == 0)
			marginTop = (float) (bitmap1.getHeight() * 0.5 - bitmap2
					.getHeight() * 0.5);
		else
			marginTop = y;

		Bitmap merged = Bitmap.createBitmap(bitmap1.getWidth(),
				bitmap1.getHeight(), bitmap1.getConfig());

		Canvas canvas = new Canvas(merged);
		canvas.drawBitmap(bitmap1, new Matrix(), null);
		canvas.drawBitmap(bitmap2, marginLeft, marginTop, null);

		return merged;
	}

	/**
	 * Shifts the rect by minus the offset: (10,20,50,60) with offset (5,5) becomes (5,15,45,55).
	 */
	static public Rect subsRectOffset(Rect rect, Point offset) {
		return new Rect(rect.left - offset.x, rect.top - offset.y, rect.right
				- offset.x, rect.bottom - offset.y);
	}

	static public String trimString(String string, int maxLength) {
		if (string.length() > maxLength) {
			// The result can exceed maxLength by the three dots, so "abcdef" with 3 becomes
			// "abc...".
			return string.substring(0, maxLength) + "...";
		} else {
			return string;
		}
	}
}
