/*
 * Base for ad lifecycle callbacks: subclasses must handle shown, clicked, closed and
 * failed-to-show, while completion and sound toggling default to no-ops.
 */
package com.calsavex.ads.listeners;

import com.calsavex.ads.ads.Ad;

public abstract class AdEventListener {

    public abstract void onShown(Ad ad);

    public abstract void onClicked(Ad ad);

    public abstract void onClosed(Ad ad);

    public abstract void onFailedToShow(Ad ad);

    public void onAdCompleted(Ad ad) {}
    public void onSoundToggle(boolean isMute) {}
}
