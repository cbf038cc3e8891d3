/*
 * Finds the ad unit by the caller's id, then the unit's network by its network key. It asks that
 * network for the unit's banner, interstitial or rewarded video.
 */
package io.start.ad.supervisor;

import java.util.Map;

/**
 * Resolves an ad unit ID to its network's ad. Returns null when the unit is unknown or its
 * network is not registered.
 */
public class AdManager {

    /**
     * Keyed by network id, matched against AdUnit.getNetwork().
     */
    private final Map<String, AdNetwork> adNetworks;
    /**
     * Keyed by the unit id callers pass to the getters.
     */
    private final Map<String, AdUnit> adUnits;

    public AdManager(Map<String, AdNetwork> adNetworks, Map<String, AdUnit> adUnits) {
        this.adNetworks = adNetworks;
        this.adUnits = adUnits;
    }

    /**
     * A missing unit yields null without a network lookup, so every getter's null check covers
     * both unknown ids and unknown networks.
     */
    private AdNetwork getNetwork(AdUnit adUnit) {
        return adUnit != null ? adNetworks.get(adUnit.getNetwork()) : null;
    }

    public AdBanner getBanner(String id) {
        AdUnit adUnit = adUnits.get(id);
        AdNetwork adNetwork = getNetwork(adUnit);
        return adNetwork != null ? adNetwork.getBanner(adUnit) : null;
    }

    public AdInterstitial getInterstitial(String id) {
        AdUnit adUnit = adUnits.get(id);
        AdNetwork adNetwork = getNetwork(adUnit);
        return adNetwork != null ? adNetwork.getInterstitial(adUnit) : null;
    }

    public AdRewardedVideo getRewardedVideo(String id) {
        AdUnit adUnit = adUnits.get(id);
        AdNetwork adNetwork = getNetwork(adUnit);
        return adNetwork != null ? adNetwork.getRewardedVideo(adUnit) : null;
    }
}
