/*
 * Edits an AdRequest's BidRequest in place through chained setters, each writing one field and
 * returning this builder. The builder holds the same BidRequest that the request returns from
 * getAdRequestData, so changes land in the request itself, and build returns that request
 * unchanged. body serializes the current state. requestAd creates its own builder and calls body,
 * so setters take effect only when called before requestAd.
 */
package com.calsavex.ads.request;

import com.calsavex.ads.consent.CompliantState;

import java.util.ArrayList;
import java.util.Collections;

import org.json.JSONObject;

public class AdRequestBuilder {
    private final BidRequest requestData;
    private final AdRequest adRequest;

    public AdRequestBuilder(AdRequest adRequest) {
        this.adRequest = adRequest;
        // Keeps the request's own BidRequest by reference, not a copy.
        this.requestData = adRequest.getAdRequestData();
    }

    public JSONObject body() {
        // Serializes whatever state the setters have left at call time; repeated calls reflect
        // later changes.
        return requestData.toJson();
    }

    /**
     * Returns the wrapped request itself; no new object is made and no field is checked.
     */
    public AdRequest build() {
        return adRequest;
    }

    public AdRequestBuilder setAppVersion(String version) {
        // Setters like this one write through appData and its nested objects, so those objects
        // must already exist in the BidRequest.
        requestData.appData.version = version;
        return this;
    }

    public AdRequestBuilder setBadv(ArrayList<String> badv) {
        // Stores the caller's list itself, so that same list object ends up inside the request.
        requestData.blockedAdvertisers = badv;
        return this;
    }

    public AdRequestBuilder setBapp(ArrayList<String> bapp) {
        requestData.blockedApps = bapp;
        return this;
    }

    public AdRequestBuilder setBcat(ArrayList<String> bcat) {
        requestData.blockedCategories = bcat;
        return this;
    }

    public AdRequestBuilder setBidFloor(double bidFloor) {
        // Only the first impression gets the floor; any further impressions are left untouched.
        requestData.imps.get(0).bidFloor = bidFloor;
        return this;
    }

    public AdRequestBuilder setBuyerUId(String buyerUId) {
        requestData.userData.buyerUid = buyerUId;
        return this;
    }

    public AdRequestBuilder setCat(ArrayList<String> cat) {
        requestData.appData.categories = cat;
        return this;
    }

    public AdRequestBuilder setChildCompliant(CompliantState childCompliant) {
        // The enum is converted here through getValue, so the request stores that raw value rather
        // than the CompliantState.
        requestData.regsData.coppa = childCompliant.getValue();
        return this;
    }

    public AdRequestBuilder setContentAlbum(String album) {
        // This and the following setContent methods fill appData.contentData, which
        // AppContentData.body later turns into JSON. A null string or list passed in leaves that
        // key out.
        requestData.appData.contentData.album = album;
        return this;
    }

    public AdRequestBuilder setContentArtist(String artist) {
        requestData.appData.contentData.artist = artist;
        return this;
    }

    public AdRequestBuilder setContentCat(ArrayList<String> cats) {
        requestData.appData.contentData.categories = cats;
        return this;
    }

    public AdRequestBuilder setContentContext(int context) {
        // Ints passed here are boxed into Integer fields. A value set once can therefore be
        // overwritten but never cleared back to absent through this builder.
        requestData.appData.contentData.context = context;
        return this;
    }

    public AdRequestBuilder setContentData(ArrayList<AppContentData.Data> data) {
        // The list must hold AppContentData.Data items, since AppContentData.body casts each
        // element to Data.
        requestData.appData.contentData.dataList = data;
        return this;
    }

    public AdRequestBuilder setContentEmbeddable(int embeddable) {
        requestData.appData.contentData.embeddable = embeddable;
        return this;
    }

    public AdRequestBuilder setContentEpisode(int episode) {
        requestData.appData.contentData.episode = episode;
        return this;
    }

    public AdRequestBuilder setContentGenre(String genre) {
        requestData.appData.contentData.genre = genre;
        return this;
    }

    public AdRequestBuilder setContentId(String id) {
        requestData.appData.contentData.id = id;
        return this;
    }

    public AdRequestBuilder setContentIsrc(String isrc) {
        requestData.appData.contentData.isrc = isrc;
        return this;
    }

    public AdRequestBuilder setContentKeywords(String keywords) {
        requestData.appData.contentData.keywords = keywords;
        return this;
    }

    public AdRequestBuilder setContentLanguage(String language) {
        requestData.appData.contentData.language = language;
        return this;
    }

    public AdRequestBuilder setContentLen(int len) {
        requestData.appData.contentData.len = len;
        return this;
    }

    public AdRequestBuilder setContentLivestream(int livestream) {
        requestData.appData.contentData.livestream = livestream;
        return this;
    }

    public AdRequestBuilder setContentProdq(int prodq) {
        requestData.appData.contentData.prodq = prodq;
        return this;
    }

    public AdRequestBuilder setContentProducer(AppContentData.ContentProducer producer) {
        // The producer object is kept as given and written later through its own body under the
        // producer key.
        requestData.appData.contentData.producer = producer;
        return this;
    }

    public AdRequestBuilder setContentQagmediarating(int qagmediarating) {
        requestData.appData.contentData.qagMediaRating = qagmediarating;
        return this;
    }

    public AdRequestBuilder setContentRating(String contentRating) {
        requestData.appData.contentData.contentRating = contentRating;
        return this;
    }

    public AdRequestBuilder setContentSeason(String season) {
        requestData.appData.contentData.season = season;
        return this;
    }

    public AdRequestBuilder setContentSeries(String series) {
        requestData.appData.contentData.series = series;
        return this;
    }

    public AdRequestBuilder setContentSourcerelationship(int sourcerelationship) {
        requestData.appData.contentData.sourceRelationship = sourcerelationship;
        return this;
    }

    public AdRequestBuilder setContentTitle(String contentTitle) {
        requestData.appData.contentData.title = contentTitle;
        return this;
    }

    public AdRequestBuilder setContentUrl(String url) {
        requestData.appData.contentData.url = url;
        return this;
    }

    public AdRequestBuilder setContentUserrating(String userRating) {
        requestData.appData.contentData.userRating = userRating;
        return this;
    }

    public AdRequestBuilder setCur(String cur) {
        // Replaces any existing currency list with a new mutable list holding only cur. Passing
        // null stores a one-element list containing null.
        requestData.currencies = new ArrayList<>(Collections.singletonList(cur));
        return this;
    }

    public AdRequestBuilder setDomain(String domain) {
        // Writes into appData.publisher, so that object must exist.
        requestData.appData.publisher.domain = domain;
        return this;
    }

    public AdRequestBuilder setGender(Gender gender) {
        requestData.userData.gender = gender;
        return this;
    }

    public AdRequestBuilder setKeywords(String keywords) {
        requestData.userData.keywords = keywords;
        return this;
    }

    public AdRequestBuilder setMediationPlatform(MediationPlatform mediationPlatform) {
        // Assumes extData.mediationExt exists. Otherwise this throws NullPointerException.
        requestData.extData.mediationExt.platform = mediationPlatform;
        return this;
    }

    public AdRequestBuilder setPageCat(ArrayList<String> cats) {
        requestData.appData.pageCategories = cats;
        return this;
    }

    public AdRequestBuilder setPaid(int paid) {
        requestData.appData.paid = paid;
        return this;
    }

    public AdRequestBuilder setPrivacyPolicy(int privacyPolicy) {
        requestData.appData.privacyPolicy = privacyPolicy;
        return this;
    }

    public AdRequestBuilder setPublisherCats(ArrayList<String> pubCat) {
        requestData.appData.publisher.categories = pubCat;
        return this;
    }

    public AdRequestBuilder setSectionCats(ArrayList<String> cats) {
        requestData.appData.sectionCategories = cats;
        return this;
    }

    /**
     * The argument named version is stored as the store URL.
     */
    public AdRequestBuilder setStoreUrl(String version) {
        requestData.appData.storeUrl = version;
        return this;
    }

    public AdRequestBuilder setTmax(int tmax) {
        // Stored on the top-level BidRequest, unlike the app and user fields set elsewhere.
        requestData.tmax = tmax;
        return this;
    }

    public AdRequestBuilder setUserId(String userId) {
        // User id, buyer id, gender, keywords and year of birth all go into the shared userData
        // object.
        requestData.userData.userId = userId;
        return this;
    }

    public AdRequestBuilder setYob(int yob) {
        requestData.userData.yearOfBirth = yob;
        return this;
    }
}
