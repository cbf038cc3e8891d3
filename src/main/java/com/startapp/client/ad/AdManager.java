/*
 * Resolves an ad unit ID to its AdUnit, then to the AdNetwork named by that unit, and asks that
 * network for a banner or interstitial. Either method returns null when the ID is unknown, the
 * named network is missing, or the network itself returns null.
 */
package com.startapp.client.ad;

import java.util.Map;

public class AdManager {

    private final Map<String, AdNetwork> adNetworks;
    private final Map<String, AdUnit> adUnits;

    public AdManager(Map<String, AdNetwork> adNetworks, Map<String, AdUnit> adUnits) {
        this.adNetworks = adNetworks;
        this.adUnits = adUnits;
    }

    public AdBanner getBanner(String id) {
        AdBanner adBanner = null;
        AdUnit adUnit = adUnits.get(id);
        if (adUnit != null) {
            AdNetwork adNetwork = adNetworks.get(adUnit.getNetwork());
            if (adNetwork != null) {
                adBanner = adNetwork.getBanner(adUnit);
            }
        }
        return adBanner;
    }

    public AdInterstitial getInterstitial(String id) {
        AdInterstitial adInterstitial = null;
        AdUnit adUnit = adUnits.get(id);
        if (adUnit != null) {
            AdNetwork adNetwork = adNetworks.get(adUnit.getNetwork());
            if (adNetwork != null) {
                adInterstitial = adNetwork.getInterstitial(adUnit);
            }
        }
        return adInterstitial;
    }
}
