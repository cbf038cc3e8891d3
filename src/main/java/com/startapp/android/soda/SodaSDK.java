/*
 * Static entry point for the SDK. initialize first stores the context in AppContextProvider and
 * then passes the app ID, API key and an optional user to the SodaSessionManager singleton.
 * setCurrentUser and addWrapper also delegate to that manager. handleSodaMessage stores the
 * context and registers a handler for one message type with MessageCallbacks.
 */
package com.startapp.android.soda;

import android.content.Context;

import com.startapp.android.soda.messaging.MessageCallbacks;
import com.startapp.android.soda.messaging.NativeSodaMessageHandler;
import com.startapp.android.soda.model.SodaUser;

public class SodaSDK {

    /**
     * Same as the four-argument initialize with no user.
     */
    public static void initialize(Context context ,String appID, String apiKey) {
        initialize(context, appID, apiKey, null);
    }

    /**
     * Init Soda SDK.
     * @param appID app ID.
     * @param apiKey API key.
     */
    public static void initialize(Context context ,String appID, String apiKey, SodaUser user) {
        AppContextProvider.getInstance().setContext(context);
        SodaSessionManager.getInstance().initialize(appID, apiKey, user);
    }

    public static void setCurrentUser(SodaUser sodaUser) {
        SodaSessionManager.getInstance().setCurrentUser(sodaUser);
    }

    /**
     * Assigns soda message handling to the given handler.
     */
    public static void handleSodaMessage(Context context, String messageType, NativeSodaMessageHandler nativeSodaMessageHandler) {
        // The context is stored before registration, so it is set even when this runs before
        // initialize.
        AppContextProvider.getInstance().setContext(context);
        MessageCallbacks.registerHandler(messageType, nativeSodaMessageHandler);
    }

    public static void addWrapper(Context context, String name, String version) {
            SodaSessionManager.getInstance().addWrapper(context, name, version);
        }

}
