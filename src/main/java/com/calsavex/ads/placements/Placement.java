/*
 * Base for every ad placement. It holds the placement's id, name and unit type, and keeps the list
 * of ad requests made for it. Requests enter the list through the new* methods or the ORTB flow,
 * are found by id through getAdRequestById, and leave through destroyAdRequest or destroy. factory
 * turns a JSON placement description into the matching subclass.
 */
package com.calsavex.ads.placements;

import android.util.Log;

import com.calsavex.ads.ads.Ad;
import com.calsavex.ads.ads.AdUnitType;
import com.calsavex.ads.demo.DemoOptions;
import com.calsavex.ads.exceptions.DIOError;
import com.calsavex.ads.exceptions.DioSdkException;
import com.calsavex.ads.listeners.AdRequestListener;
import com.calsavex.ads.request.AdRequest;
import com.calsavex.ads.request.AdRequestBuilder;
import com.calsavex.ads.request.ORTBRequest;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

import org.json.JSONObject;

public abstract class Placement {
    public static final String DEFAULT_TITLE_TEXT = "Sponsored";
    protected String name;
    protected String id;
    protected AdUnitType type;
    /**
     * On by default. Only the getter and setter here touch it.
     */
    private boolean showSoundControl = true;
    /**
     * A raw List holding AdRequest objects, which are cast back on read. addAdRequest replaces an
     * entry with the same id instead of adding a second one.
     */
    private final List adRequests = new ArrayList<AdRequest>();

    /**
     * loadAdFromORTB routes both failed loads and no-ads results to onFailToLoad.
     */
    public interface OnORTBLoadListener {
        void onLoaded(Ad ad);
        void onFailToLoad(DIOError error);
    }

    public Placement(String id, String name) {
        this.id = id;
        this.name = name;
    }

    /**
     * The function which creates placement from Placement Description
     *
     * @param placementData object
     * @return an instance of a Placement
     */
    public static Placement factory(JSONObject placementData) {
        try {
            // The type is upper-cased with Locale.US, so "banner" becomes BANNER. A missing type
            // becomes "notype", and any name that valueOf does not recognise throws and ends in
            // the catch below with a null result.
            AdUnitType type = AdUnitType.valueOf(placementData.optString("type", "notype").toUpperCase(Locale.US));
            // getString throws when id or name is absent, which also makes the method return null.
            String placementId = placementData.getString("id");
            String placementName = placementData.getString("name");

            Placement placement;
            switch (type) {
                case INTERSTITIAL:
                    placement = new InterstitialPlacement(placementId, placementName);
                    break;
                case BANNER:
                    placement = new BannerPlacement(placementId, placementName);
                    break;
                case MEDIUMRECTANGLE:
                    placement = new MediumRectanglePlacement(placementId, placementName);
                    break;
                case INFEED:
                    placement = new InfeedPlacement(placementId, placementName);
                    break;
                case HEADLINE:
                    placement = new HeadlinePlacement(placementId, placementName);
                    break;
                case REWARDEDVIDEO:
                    placement = new RewardedVideoPlacement(placementId, placementName);
                    break;
                case INTERSCROLLER:
                    placement = new InterscrollerPlacement(placementId, placementName);
                    break;
                // Types with no case here, such as INLINE, give null without logging.
                default:
                    placement = null;
                    break;
            }
            return placement;
        } catch (Exception e) {
            Log.e("DIO_SDK", e.getLocalizedMessage(), e);
            return null;
        }
    }

    public void addAdRequest(AdRequest adRequest) {
        // The placement id is stamped on the request first, so every stored request points back to
        // this placement.
        adRequest.setPlacementId(this.id);
        AdRequest prevRequestInstance = null;
        try {
            // When no stored request matches, or the id is null, the lookup throws. That exception
            // is swallowed and the request is treated as new.
            prevRequestInstance = getAdRequestById(adRequest.getId());
        } catch (DioSdkException ignored) { }

        if (prevRequestInstance != null) {
            // A replacement keeps the old entry's position in the list.
            adRequests.set(adRequests.indexOf(prevRequestInstance), adRequest);
        } else {
            adRequests.add(adRequest);
        }
    }

    public void destroy() {
        adRequests.clear();
    }

    public void destroyAdRequest(String requestId) {
        // Removes only the first request whose id matches. An unknown id leaves the list
        // unchanged.
        int requestIndex = -1;
        for (int i = 0; i < adRequests.size(); i++) {
            if (((AdRequest) adRequests.get(i)).getId().equals(requestId)) {
                requestIndex = i;
                break;
            }
        }
        if (requestIndex != -1) {
            adRequests.remove(requestIndex);
        }
    }

    @Override
    public boolean equals(Object obj) {
        if (obj == null) {
            return false;
        }
        // The classes must match exactly, so a BannerPlacement never equals an InlinePlacement
        // with the same id and name.
        if (obj.getClass() != this.getClass()) {
            return false;
        }

        Placement target = (Placement) obj;
        return this.name.equals(target.name)
                && this.id.equals(target.id)
                && this.type == target.type;
    }

    public AdRequest getAdRequestById(String requestId) throws DioSdkException {
        if (requestId == null) {
            throw new DioSdkException("null passed as a request id");
        } else {
            Iterator iterator = this.adRequests.iterator();

            AdRequest request;
            // Linear scan that skips requests with a null id and throws when the list runs out, so
            // the method never returns null.
            do {
                if (!iterator.hasNext()) {
                    throw new DioSdkException("No ad request for id " + requestId);
                }
                request = (AdRequest) iterator.next();
            } while(request.getId() == null || !request.getId().equals(requestId));

            return request;
        }
    }

    public String getId() {
        return id;
    }

    public String getName() { return this.name; }

    public AdUnitType getType() {
        return type;
    }

    public boolean isShowSoundControl() {
        return showSoundControl;
    }

    protected void loadAdFromORTB(ORTBRequest ortbRequest, OnORTBLoadListener listener) {
        // The adapter is attached before requestAd, so the request already has a listener when
        // results arrive. Failure and no-ads both go to onFailToLoad.
        ortbRequest.setAdRequestListener(new AdRequestListener() {
            @Override
            public void onAdReceived(Ad ad) {
                listener.onLoaded(ad);
            }

            @Override
            public void onFailedToLoad(DIOError error) {
                listener.onFailToLoad(error);
            }

            @Override
            public void onNoAds(DIOError noAdsError) {
                listener.onFailToLoad(noAdsError);
            }
        });
        ortbRequest.requestAd();
    }

    public AdRequest newAdRequest() {
        // The new request is registered with this placement before it is returned, so
        // getAdRequestById can find it later. The builder and demo variants below do the same.
        AdRequest adRequest = new AdRequest(this.id);
        addAdRequest(adRequest);
        return adRequest;
    }

    public AdRequestBuilder newAdRequestBuilder() {
        AdRequest adRequest = new AdRequest(this.id);
        addAdRequest(adRequest);
        return new AdRequestBuilder(adRequest);
    }

    public AdRequest newDemoAdRequest(DemoOptions demoOptions) {
        AdRequest adRequest = new AdRequest(this.id, demoOptions);
        addAdRequest(adRequest);
        return adRequest;
    }

    protected void newORTBRequest(String requestBody, OnORTBLoadListener listener) {
        ORTBRequest ortbRequest = new ORTBRequest(this.id);
        // Only after init reports no error is the request added to this placement and loaded. On
        // error the listener is told and nothing is stored.
        ortbRequest.init(requestBody,  (DIOError error) -> {
            if (error != null) {
                listener.onFailToLoad(error);
            } else {
                addAdRequest(ortbRequest);
                loadAdFromORTB(ortbRequest, listener);
            }
        });
    }

    /**
     * Sets whether the sound control is shown.
     *
     * @param showSoundControl turn on/off the sound control.
     */
    public void setShowSoundControl(boolean showSoundControl) {
        this.showSoundControl = showSoundControl;
    }
}
