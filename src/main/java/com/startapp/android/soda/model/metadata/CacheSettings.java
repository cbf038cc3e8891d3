/*
 * Holds cache lifetimes and user image sizes with built-in defaults. It converts stored minutes to
 * milliseconds and stored sizes to pixels on every read, so callers get values ready for timers
 * and views.
 */
package com.startapp.android.soda.model.metadata;

import com.startapp.android.common.info.AppInfoUtil;
import com.startapp.android.soda.AppContextProvider;
import com.startapp.android.soda.util.DurationUtils;

public class CacheSettings {
	
	private long bubbleCacheTTLInMinutes = 60;
	private long userPictureTTLInMinutes = 60;
	/**
	 * Read as dp: each pixel getter passes the value to dpToPx with the app-wide context, so the
	 * result is computed per call and follows the current device.
	 */
	private int userImageWidth = 50;
	private int userImageHeight = 50; 
	
	public CacheSettings() {
	}

	/**
	 * @return the bubbleCacheTTLInMillis
	 */
	public long getBubbleCacheTTLInMillis() {
		// Computed on every call, so a replaced value is picked up at once.
		return DurationUtils.minutesToMillis(bubbleCacheTTLInMinutes);
	}

	/**
	 * @return the userPictureTTLInMillis
	 */
	public long getUserPictureTTLInMillis() {
		return DurationUtils.minutesToMillis(userPictureTTLInMinutes);
	}

	/**
	 * @return the userImageHeight in pixels
	 */
	public int getUserImageHeightPx() {
		return AppInfoUtil.dpToPx(AppContextProvider.getContext(), userImageHeight);
	}

	/**
	 * @return the userImageWidth in pixels
	 */
	public int getUserImageWidthPx() {
		return AppInfoUtil.dpToPx(AppContextProvider.getContext(), userImageWidth);
	}

			
}
