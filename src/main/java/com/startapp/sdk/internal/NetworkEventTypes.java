/*
 * Shared constants naming tracked network and ad lifecycle events, each a TrackedEvent wrapping
 * its string name. Many names come in groups: a base event plus variants ending in _s for success
 * and _f for failure, as for callback, meta_load, http_get, http_post and the video and HTML cache
 * steps. The _ext and _int variants split the sa_ad, banner view and banner request loads.
 */
package com.startapp.sdk.internal;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;

public interface NetworkEventTypes {
    /**
     * Base load events for sa_ad, native, banner view and banner request loads; these four names
     * match the set built in createCallbackSuccess.
     */
    public static final TrackedEvent adLoad = new TrackedEvent("sa_ad_load");
    public static final TrackedEvent nativeLoad = new TrackedEvent("native_load");
    public static final TrackedEvent bannerViewLoad = new TrackedEvent("banner_view_load");
    public static final TrackedEvent bannerReqLoad = new TrackedEvent("banner_req_load");
    public static final TrackedEvent bannerAttached = new TrackedEvent("banner_attached");
    public static final TrackedEvent callbackSuccess = createCallbackSuccess();

    // The set of load event names is built but not kept.
    static TrackedEvent createCallbackSuccess() {
        Collections.unmodifiableSet(new HashSet(Arrays.asList(new String[]{"sa_ad_load", "native_load", "banner_view_load", "banner_req_load"})));
        return new TrackedEvent("callback_s");
    }

    /**
     * Failure counterpart of callbackSuccess.
     */
    public static final TrackedEvent callbackFailed = new TrackedEvent("callback_f");
    /**
     * Video service events: a VAST retry, plus a pre-cache attempt with its success and failure
     * outcomes.
     */
    public static final TrackedEvent videoVastRetry = new TrackedEvent("vid_srv_vast_retry");
    public static final TrackedEvent videoPreCache = new TrackedEvent("vid_srv_pre_cache");
    public static final TrackedEvent videoPreCacheSuccess = new TrackedEvent("vid_srv_pre_cache_s");
    public static final TrackedEvent videoPreCacheFailed = new TrackedEvent("vid_srv_pre_cache_f");
    /**
     * Metadata load with its success and failure variants.
     */
    public static final TrackedEvent metaLoad = new TrackedEvent("meta_load");
    public static final TrackedEvent metaLoadSuccess = new TrackedEvent("meta_load_s");
    public static final TrackedEvent metaLoadFailed = new TrackedEvent("meta_load_f");
    /**
     * HTTP GET and POST events, each with success and failure variants.
     */
    public static final TrackedEvent httpGet = new TrackedEvent("http_get");
    public static final TrackedEvent httpGetSuccess = new TrackedEvent("http_get_s");
    public static final TrackedEvent httpGetFailed = new TrackedEvent("http_get_f");
    public static final TrackedEvent httpPost = new TrackedEvent("http_post");
    public static final TrackedEvent httpPostSuccess = new TrackedEvent("http_post_s");
    public static final TrackedEvent httpPostFailed = new TrackedEvent("http_post_f");
    /**
     * HTML cache load with its success and failure variants.
     */
    public static final TrackedEvent htmlCacheLoad = new TrackedEvent("html_srv_cache_load");
    public static final TrackedEvent htmlCacheLoadSuccess = new TrackedEvent("html_srv_cache_load_s");
    public static final TrackedEvent htmlCacheLoadFailed = new TrackedEvent("html_srv_cache_load_f");
    /**
     * Named for automatic loading of native ad images.
     */
    public static final TrackedEvent nativeAutoLoadImage = new TrackedEvent("native_auto_load_img");
    /**
     * Each of the sa_ad, banner view and banner request loads is split into an ext and an int
     * variant.
     */
    public static final TrackedEvent adLoadExternal = new TrackedEvent("sa_ad_load_ext");
    public static final TrackedEvent adLoadInternal = new TrackedEvent("sa_ad_load_int");
    public static final TrackedEvent bannerViewLoadExternal = new TrackedEvent("banner_view_load_ext");
    public static final TrackedEvent bannerViewLoadInternal = new TrackedEvent("banner_view_load_int");
    public static final TrackedEvent bannerReqLoadExternal = new TrackedEvent("banner_req_load_ext");
    public static final TrackedEvent bannerReqLoadInternal = new TrackedEvent("banner_req_load_int");
    /**
     * Banner lifecycle events covering HTML load, page finish, impression and detach.
     */
    public static final TrackedEvent bannerLoadHtml = new TrackedEvent("banner_load_html");
    public static final TrackedEvent bannerPageFinished = new TrackedEvent("banner_on_page_finished");
    public static final TrackedEvent bannerImpression = new TrackedEvent("banner_on_impression");
    public static final TrackedEvent bannerDetached = new TrackedEvent("banner_detached");
    /**
     * Named for reporting an HTTP status code and response headers.
     */
    public static final TrackedEvent httpStatusCode = new TrackedEvent("http_sc");
    public static final TrackedEvent httpResponseHeaders = new TrackedEvent("http_resp_headers");
}
