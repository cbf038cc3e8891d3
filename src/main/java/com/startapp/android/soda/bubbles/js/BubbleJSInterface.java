/*
 * Bridges JavaScript running in a bubble's web view to native code. Each annotated method logs the
 * call and hands the work to one BubbleJSHelper built in the constructor, and most return that
 * helper's JSON string unchanged. Effects the hosting side must act on are posted as broadcast
 * intents instead of being performed here: closing the bubble, session updates, and handing
 * asynchronous location results back to a named JavaScript callback. Sending a message, local or
 * remote, also parses it and posts a session update when it carries a session id.
 */
package com.startapp.android.soda.bubbles.js;

import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.webkit.JavascriptInterface;

import com.google.gson.Gson;
import com.startapp.android.common.BroadcastManager;
import com.startapp.android.common.info.Logger;
import com.startapp.android.soda.AppContextProvider;
import com.startapp.android.soda.util.DurationUtils;
import com.startapp.android.soda.messaging.MessageCallbacks;
import com.startapp.android.soda.model.SodaContext;
import com.startapp.android.soda.model.SodaPayload;
import com.startapp.android.soda.model.metadata.MetaData;

import java.util.List;

/**
 * Interface exposed to soda.js running inside a bubble.<br/>
 * Methods annotated with {@link android.webkit.JavascriptInterface} are accessible from JavaScript.
 * <p/>
 * Most results are returned as JSON strings.
 */
public class BubbleJSInterface {

	private static final String TAG = "BubbleJSInterface";

	/**
	 * Built from the context, bubble id and permissions passed to the constructor, so every bridge
	 * call acts for that one bubble.
	 */
	private BubbleJSHelper helper;

	public BubbleJSInterface(Context appContext, SodaContext sodaContext, String bubbleId, List<String> bubblePermissions) {

		helper = new BubbleJSHelper(appContext, sodaContext, bubbleId, bubblePermissions);
	}

	@JavascriptInterface
	public void sendMessage(final String sodaMessage) {
		Logger.log(TAG, Log.INFO, "SendMessage:" + sodaMessage);
		// The session update runs only from the success callback, so a send that fails posts no
		// session update.
		helper.sendMessage(sodaMessage, new MessageCallbacks.MessageSentListener() {
			@Override
			public void onMessageSent() {
				onPayloadSent(sodaMessage);
			}

			@Override
			public void onFailedToSendMessage(Exception e) {
			}
		});
	}

	@JavascriptInterface
	public void sendLocalMessage(String sodaMessage) {
		Logger.log(TAG, Log.INFO, "sendLocalMessage:" + sodaMessage);
		helper.sendLocalMessage(sodaMessage);
		// Unlike sendMessage, the session update follows at once, with no callback from the helper
		// to wait for.
		onPayloadSent(sodaMessage);
	}

	@JavascriptInterface
	public void closeBubble() {
		Logger.log(TAG, Log.INFO, "closeBubble");
		// Nothing is closed here; a close broadcast is posted for whatever receiver handles it.
		sendCloseRequestEvent();
	}

	@JavascriptInterface
	public String getUserDetails() {
		Logger.log(TAG, Log.INFO, "getUserDetails");
		return helper.getUserDetailsJson();
	}

	@JavascriptInterface
	public String getFriendsDetails() {
		Logger.log(TAG, Log.INFO, "getFriendsDetails");
		return helper.getFriendsDetailsJson();
	}

	@JavascriptInterface
	public String getLastKnownLocation() {
		Logger.log(TAG, Log.INFO, "getLastKnownLocation");
		return helper.getLastKnownLocationJson();
	}

	@JavascriptInterface
	public String getCurrentLocationAsync(final String callback) {
		Logger.log(TAG, Log.INFO, "getCurrentLocationAsync");
		// The location arrives later through done, which posts an execute-JS broadcast naming
		// callback so the host can call that JavaScript function with the result.
		helper.getCurrentLocationJson(callback, new BubbleJSHelper.ActiveLocationCallbacks() {
			@Override
			public void done(String locationJson) {
				sendExecJSRequestEvent(locationJson, callback);
			}
		});
		// Always null; the script must wait for its callback instead of using this return value.
		return null;
	}

	@JavascriptInterface
	public String getUserPicture(String encodedUserId) {
		Logger.log(TAG, Log.INFO, "getUserPicture: userId: " + encodedUserId);
		return helper.getUserPictureJson(encodedUserId);
	}

	@JavascriptInterface
	public String getPayload(String sessionId) {
		Logger.log(TAG, Log.INFO, "getPayload: sessionId: " + sessionId);
		// The session broadcast goes out before the payload is fetched, so listeners hear of the
		// session even when the returned JSON holds nothing useful.
		sendUpdateSessionEvent(sessionId);
		return helper.getPayloadJson(sessionId);
	}

	@JavascriptInterface
	public String getContext() {
		Logger.log(TAG, Log.INFO, "getContext");
		return helper.getContextJson();
	}

	@JavascriptInterface
	public void sendTrackingMessage(String message) {
		Logger.log(TAG, Log.INFO, "sendTrackingMessage");
		// The destination URL is read from the MetaData singleton on every call, not taken from
		// the bubble.
		helper.sendTrackingMessage(MetaData.getInstance().getInBubbleTrackingUrl(), message);
	}

	@JavascriptInterface
	public String getProductId() {
		Logger.log(TAG, Log.INFO, "getProductId");
		return helper.getProductIdJson();
	}

	@JavascriptInterface
	public String getLastSession() {
		Logger.log(TAG, Log.INFO, "getLastSession");
		return helper.getLastSessionJson();
	}

	@JavascriptInterface
	public String copyToClipboard(String value){
		Logger.log(TAG, Log.INFO, "copyToClipboard(" + value + ")");
		return helper.copyToClipboard(value);
	}

	@JavascriptInterface
	public String openInExternalBrowser(String url){
		Logger.log(TAG, Log.INFO, "openInExternalBrowser(" + url + ")");
		return helper.openInExternalBrowser(url);
	}

	@JavascriptInterface
	public String getKeyboardInputLanguages(){
		Logger.log(TAG, Log.INFO, "getKeyboardInputLanguages");
		return helper.getKeyboardInputLanguagesJson();
	}

	@JavascriptInterface
	public String getLocale(){
		Logger.log(TAG, Log.INFO, "getLocale");
		return helper.getLocaleJson();
	}

	private void sendCloseRequestEvent() {
		Intent intent = new Intent("soda_event_type_js_close");
		BroadcastManager.getInstance(AppContextProvider.getContext()).sendBroadcast(intent);
	}

	private void sendUpdateSessionEvent(String sessionId) {
		Intent intent = new Intent("soda_event_type_bubble_session_updated");
		intent.putExtra("soda_event_key_js_bubble_session_id", sessionId);
		BroadcastManager.getInstance(AppContextProvider.getContext()).sendBroadcast(intent);
	}

	private void sendExecJSRequestEvent(String json, String callback) {
		Intent intent = new Intent("soda_event_type_bubble_execute_js_request");
		intent.putExtra("soda_event_key_js_execute_name", callback);
		// The JSON is attached only after passing through DurationUtils.encode, so receivers get
		// the encoded form, not the raw string.
		intent.putExtra("soda_event_key_js_execute_param", DurationUtils.encode(json));
		BroadcastManager.getInstance(AppContextProvider.getContext()).sendBroadcast(intent);
	}

	/**
	 * Posts a session update when the sent payload carries a session id.
	 * @param sodaMessage the sent payload as JSON
	 */
	private void onPayloadSent(String sodaMessage) {
		try {
			// Gson returns null for null or empty input, hence the null check; malformed JSON
			// throws and lands in the catch, so a bad message only logs an error.
			SodaPayload payload = new Gson().fromJson(sodaMessage, SodaPayload.class);
			if (payload != null && payload.getSessionId() != null) {
				sendUpdateSessionEvent(payload.getSessionId());
			}
		} catch (Exception e) {
			Logger.log(TAG, Log.ERROR, "Failed to dispatch payload: " + e.getLocalizedMessage());
		}
	}
}
