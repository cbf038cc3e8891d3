/*
 * Placement that can serve several inline ad unit types under one id and name. setSupportedAdUnits
 * fills a map from unit type to sub-placement. When a container is requested, the ad already
 * loaded for that request decides which sub-placement builds it. No ad request is created until at
 * least one unit type is supported.
 */
package com.calsavex.ads.placements;

import android.content.Context;
import android.util.Log;

import com.calsavex.ads.ads.Ad;
import com.calsavex.ads.ads.AdUnitType;
import com.calsavex.ads.containers.InlineContainer;
import com.calsavex.ads.exceptions.DioSdkException;
import com.calsavex.ads.request.AdRequest;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Set;

public class InlinePlacement extends Placement implements InlinePlacementInterface {
    /**
     * Keyed by unit type, so each type has at most one sub-placement.
     */
    protected final HashMap<AdUnitType, InlinePlacementInterface> subPlacements = new HashMap<>();

    public InlinePlacement(String id, String name) {
        super(id, name);
        super.type = AdUnitType.INLINE;
    }

    @Override
    public InlineContainer getContainer(Context context, String adRequestId) {
        try {
            Ad ad = getAdRequestById(adRequestId).getAd();
            // The ad's own unit type chooses the sub-placement, not this placement's INLINE type.
            // For example, an INFEED ad goes to the InfeedPlacement.
            InlinePlacementInterface subPlacement = subPlacements.get(ad.getAdUnitType());
            if (subPlacement == null) {
                throw new DioSdkException("Unsupported ad unit for placement id: " + this.id);
            }
            return subPlacement.getContainer(context, adRequestId);

        } catch (DioSdkException e) {
            // An unknown request id or an unsupported unit type is logged and reaches the caller
            // as null.
            Log.e("DIO_SDK", "Error: " + e.getMessage());
            return null;
        }
    }

    public ArrayList<AdUnitType> getSupportedAdUnits() {
        Set<AdUnitType> units = subPlacements.keySet();
        // Returns a new list on each call, in the map's iteration order, which is not fixed.
        return new ArrayList<>(units);
    }

    public Placement getSupportedPlacement(AdUnitType adUnit) {
        // Returns null when the type is unsupported. The cast holds for every value that
        // setSupportedAdUnits stores.
        return (Placement) subPlacements.get(adUnit);
    }

    @Override
    public AdRequest newAdRequest() {
        // With no supported units there is nothing to serve a request, so none is created or
        // registered.
        if (subPlacements.isEmpty()) return null;
        return super.newAdRequest();
    }

    public void setSupportedAdUnits(ArrayList<AdUnitType> adUnits) {

        // Replaces rather than merges, so earlier sub-placements are dropped. Duplicate types in
        // the list collapse to one entry, and types outside the five handled, such as
        // INTERSTITIAL, are ignored.
        subPlacements.clear();
        for (AdUnitType adUnit: adUnits) {
            switch (adUnit) {
                case BANNER:
                    subPlacements.put(AdUnitType.BANNER, new BannerPlacement(this.id, name));
                    break;
                case INFEED:
                    subPlacements.put(AdUnitType.INFEED, new InfeedPlacement(this.id, name));
                    break;
                case HEADLINE:
                    subPlacements.put(AdUnitType.HEADLINE, new HeadlinePlacement(this.id, name));
                    break;
                case MEDIUMRECTANGLE:
                    subPlacements.put(AdUnitType.MEDIUMRECTANGLE, new MediumRectanglePlacement(this.id, name));
                    break;
                case INTERSCROLLER:
                    subPlacements.put(AdUnitType.INTERSCROLLER, new InterscrollerPlacement(this.id, name));
                    break;
                default:
                    break;
            }
        }
    }
}
