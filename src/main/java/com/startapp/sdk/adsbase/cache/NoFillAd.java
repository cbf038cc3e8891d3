/*
 * Acts as an Ad that never loads: loading does nothing, the error message always reports a no-fill
 * with code 204, and the ad id is null.
 */
package com.startapp.sdk.adsbase.cache;

import android.content.Context;

import com.startapp.sdk.adsbase.Ad;
import com.startapp.sdk.adsbase.adlisteners.AdEventListener;
import com.startapp.sdk.adsbase.model.AdPreferences;

class NoFillAd extends Ad {

	private final CachedAd cachedAd;

	public NoFillAd(CachedAd cachedAd, Context context, AdPreferences.Placement placement) {
		super(context, placement);
		this.cachedAd = cachedAd;
	}

	/**
	 * No request is made and the listener is never called, so callers get no load callback from
	 * this ad.
	 */
	@Override
	public final void loadAds(AdPreferences adPreferences, AdEventListener listener) { /* Do nothing. */ }

	@Override
	public final String getErrorMessage() {
		return "explicit call: nofill [204]";
	}

	@Override
	public final String getAdId() {
		// Nothing was served, so there is no id to return.
		return null;
	}

}
