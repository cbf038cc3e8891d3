/*
 * Collects string constants shared by the ad parsing code. They are JSON key names for both the
 * incoming bid response and the ad data map built from it, plus the messages attached to parse
 * errors.
 */
package com.calsavex.ads.tools;

public final class StaticFields {
    /**
     * Used as the optString fallback for cid and crid, so a missing id becomes an empty string
     * instead of a missing key.
     */
    public static final String EMPTY = "";
    public static final String ID = "id";
    public static final String VERIFICATION_SCRIPTS = "verificationScripts";
    public static final String VENDOR_KEY = "vendorKey";
    public static final String PLACEMENT_ID = "placementId";

    /**
     * Keys read from an OpenRTB bid response. seatbid[0].bid[0] holds price, adm, adomain and the
     * ext object.
     */
    public static final String SEATBID = "seatbid";
    public static final String BID = "bid";
    public static final String PRICE = "price";
    public static final String ADM = "adm";
    /**
     * Output keys that ORTBParser writes into the ad data map. The map uses width and height,
     * while the response uses w and h.
     */
    public static final String ECPM = "ecpm";
    public static final String HEIGHT = "height";
    public static final String WIDTH = "width";
    public static final String ADOMAIN = "adomain";
    public static final String AUCTION_ID = "auctionID";
    public static final String DWELL_TIME = "dwellTime";
    public static final String IMP_TRACKING_IN_VIEW = "impTrackingInView";
    public static final String URL = "url";
    public static final String VIDEO_URL = "videoUrl";
    public static final String IMPRESSIONS = "impressions";
    public static final String BITRATE = "bitrate";
    public static final String DURATION = "duration";
    public static final String CLICK_TRACKING = "clickTracking";
    public static final String CLICK_URL = "clickUrl";
    public static final String TYPE = "type";
    public static final String RESOURCE = "resource";
    public static final String CREATIVE_TYPE = "creativeType";
    public static final String ENDCARD = "endCard";
    public static final String TRACKING_EVENTS = "trackingEvents";
    public static final String VIDEO = "video";
    public static final String CPTR = "cptr";
    public static final String SCALE_WEBVIEW_TO_AD = "scaleWebviewToAd";
    public static final String DELIVERY = "delivery";
    public static final String VIDEO_DATA = "videoData";
    public static final String AD_UNIT_TYPE = "adUnitType";
    /**
     * requestId, markup and subtype are added only for HTML ads, with subtype set to html.
     */
    public static final String REQUEST_ID = "requestId";
    public static final String MARKUP = "markup";
    public static final String SUBTYPE = "subtype";
    public static final String PARAMS = "params";
    public static final String BID_ID = "bidid";
    public static final String X_BUTTON_COUNTDOWN = "xButtonCountdown";
    public static final String HEADLINE = "headline";
    public static final String DEFAULT_MUTE = "defaultMute";
    public static final String SKIPPABLE_IN = "skippableIn";
    public static final String REWARDED = "rewarded";

    /**
     * Together these name the nested ext.dio object that carries extra per-bid settings in
     * responses.
     */
    public static final String EXT = "ext";
    public static final String DIO = "dio";


    public static final String HTML = "html";
    /**
     * Messages placed in the Error that DIOError wraps when a response cannot be parsed.
     */
    public static final String WRONG_RESPONSE_DATA = "Wrong response data";
    public static final String FAILED_TO_GET_BID = "Failed to get bid";
    public static final String FAILED_TO_GET_ADM = "Failed to get adm";
    public static final String FAILED_TO_PARSE_VAST = "Failed to parse VAST";
    public static final String HTTP = "http";
    public static final String HTTPS = "https";
    /**
     * Short response keys for bid size. getBaseAdData copies their values to width and height.
     */
    public static final String H = "h";
    public static final String W = "w";
    /**
     * cid and crid keep the same name on both sides and are copied from the bid unchanged.
     */
    public static final String CID = "cid";
    public static final String CRID = "crid";
}
