package com.startapp.android.soda.bubbles.js;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.net.Uri;
import android.os.Build;
import android.util.Log;

import com.startapp.android.common.util.LocationUtil;
import com.startapp.android.common.util.Logger;
import com.startapp.android.common.util.NetworkUtil;
import com.startapp.android.soda.data.SodaDataProvider;
import com.startapp.android.soda.data.SodaIdProvider;
import com.startapp.android.soda.loader.UserPictureProvider;
import com.startapp.android.soda.messaging.MessageCallbacks;
import com.startapp.android.soda.model.SodaContext;
import com.startapp.android.soda.model.SodaUser;
import com.startapp.android.soda.util.DurationUtils;
import com.startapp.android.soda.util.IdEncoder;

import java.util.List;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Builds the JSON results of the bubble's JS API.
 */
public class BubbleJSHelper {

    private static final String TAG = "BubbleJSHelper";
    private Context context;
    private SodaContext sodaContext;
    private String bubbleId;
    private List<String> bubblePermissions;


    /**
     * Day first and 24-hour clock, used for the location timestamp.
     */
    private static final String LOC_DATE_FORMAT = "dd-MM-yyyy HH:mm:ss";

    private static final String RESULT_KEY_SUCCESS_INDICATOR = "success";
    private static final String RESULT_KEY_RESULT = "result";
    private static final String RESULT_KEY_ERROR = "errorId";

    private static final String KEY_LOC_LAT = "lat";
    private static final String KEY_LOC_LON = "lon";
    private static final String KEY_LOC_ACC = "accuracy";
    private static final String KEY_LOC_TS = "timestamp";

    private static final String KEY_USER_USERID = "userId";
    private static final String KEY_USER_FIRSTNAME = "firstName";
    private static final String KEY_USER_LASTNAME = "lastName";
    private static final String KEY_USER_USERNAME = "userName";
    private static final String KEY_USER_PIC = "picture";
    private static final String KEY_CONTEXT_ID = "context";
    private static final String KEY_PAYLOAD = "payload";
    private static final String KEY_PRODUCT_ID = "productId";
    private static final String KEY_LAST_SESSION_ID = "sessionId";
    private static final String KEY_LOCALE = "locale";

    private static final String PERMISSION_CURRENT_LOCATION = "CURRENT_LOCATION";
    private static final String PERMISSION_LAST_KNOWN_LOCATION = "LAST_KNOWN_LOCATION";
    private static final String PERMISSION_USER_DETAILS = "USER_DETAILS";
    private static final String PERMISSION_FRIENDS_DETAILS = "FRIENDS_DETAILS";
    private static final String PERMISSION_USER_PICTURE = "USER_PICTURE";
    private static final String PERMISSION_OPEN_EXTERNAL_BROWSER = "OPEN_EXTERNAL_BROWSER";
    private static final String PERMISSION_ALL = "ALL";

    /**
     * Sent to the bubble's JS as errorId, so these values must stay stable.
     */
    private static final int ERROR_CODE_GENERAL = 0;
    private static final int ERROR_CODE_NO_PERMISSION = 1;
    private static final int ERROR_CODE_USER_DOESNT_EXIST = 2;
    private static final int ERROR_CODE_TIMEOUT = 3;
    private static final int ERROR_CODE_NO_LISTENER = 4;
    private static final int ERROR_CODE_DATA_UNAVAILABLE = 5;
    private static final int ERROR_CODE_UNSUPPORTED_API_LEVEL = 6;

    /**
     * Lets the JS use the picture directly as a data URI.
     */
    private static final String BASE64_IMAGE_PREFIX = "data:image/png;base64,";

    public BubbleJSHelper(Context context, SodaContext sodaContext, String bubbleId, List<String> bubblePermissions) {
        this.context = context;
        this.sodaContext = sodaContext;
        this.bubbleId = bubbleId;
        this.bubblePermissions = bubblePermissions;
    }


    /**
     * JS API, gets the last known location
     * @return JSON representing the location.
     */
    public String getLastKnownLocationJson(){
        // Needs both the bubble's grant and the app's location permission. Missing either gives
        // error 1, even before checking for a location.
        if (!checkBubblePermission(PERMISSION_LAST_KNOWN_LOCATION) || !checkLocationPermission(context)){
            return noPermissionErrorJson();
        }
        Location location = LocationUtil.getLastKnownLocation(context);

        if (location == null) {
            return noDataErrorJson();
        }

        try {
            JSONObject locationJson = locationToJson(location);
            return buildResult(true, locationJson);
        } catch (JSONException e) {
            return generalErrorJson();
        }
    }


    /**
     * JS API, gets the current location using the location API
     * @param apiCallListenerId - The id of the API call's listener; an error is returned if it is null.
     * @param activeLocationCallbacks - Wrapper interface to get a callback from the API call.
     */
    public void getCurrentLocationJson(String apiCallListenerId, final ActiveLocationCallbacks activeLocationCallbacks) {
        // Every outcome is reported through done rather than a return value. A null listener id
        // gives error 4 before any permission check.
        if (apiCallListenerId == null) {
            activeLocationCallbacks.done(buildResult(false, buildError(ERROR_CODE_NO_LISTENER)));
            return;
        }
        if (!checkBubblePermission(PERMISSION_CURRENT_LOCATION) || !checkLocationPermission(context)){
            activeLocationCallbacks.done(noPermissionErrorJson());
            return;
        }

        // Both a null location and a failure report error 5.
        LocationUtil.LocationListener locationListener = new LocationUtil.LocationListener() {
            @Override
            public void onLocationReceived(Location location) {
            Logger.log(TAG, Log.DEBUG, "onLocationReceived: " + location);
            if (location == null) {
                activeLocationCallbacks.done(noDataErrorJson());
                return;
            }

            try {
                JSONObject locationJson = locationToJson(location);
                activeLocationCallbacks.done(buildResult(true, locationJson));

            } catch (JSONException e) {
                activeLocationCallbacks.done(generalErrorJson());
            }
            }

            @Override
            public void onFailedToReceiveLocation(final String reason) {
                Logger.log(TAG, Log.DEBUG, "onFailedToReceiveLocation: " + reason);
                activeLocationCallbacks.done(noDataErrorJson());
            }
        };
        LocationUtil.requestCurrentLocation(context, locationListener);
    }

    /**
     * JS API, gets the user's details in JSON
     * @return the DTO of the JSON result.
     */
    public String getUserDetailsJson() {
        if (!checkBubblePermission(PERMISSION_USER_DETAILS)) {
            return noPermissionErrorJson();
        }

        SodaUser currentUser = sodaContext.getCurrentUser();

        // No current user gives error 5.
        if (currentUser == null) {
            return noDataErrorJson();
        }

        try {
            JSONObject userDetails = userDetailsToJson(currentUser);
            return buildResult(true, userDetails);
        }
        catch (JSONException e) {
            return generalErrorJson();
        }
    }

    /**
     * JS API, gets the user's friends details in JSON
     * @return the DTO of the JSON result.
     */
    public String getFriendsDetailsJson(){
        if (!checkBubblePermission(PERMISSION_FRIENDS_DETAILS)) {
            return noPermissionErrorJson();
        }

        List<SodaUser> participants = sodaContext.getParticipants();

        // A null list gives error 5, but an empty list succeeds with an empty array.
        if (participants == null) {
            return noDataErrorJson();
        }

        JSONArray friendsArray = new JSONArray();
        try {
            for (SodaUser participant : participants) {
                JSONObject userDetails = userDetailsToJson(participant);
                friendsArray.put(userDetails);
            }

            return buildResult(true, friendsArray);
        }
        catch (JSONException e) {
            return generalErrorJson();
        }
    }

    /**
     * Returns the picture of a specific user id as a base 64 string.
     * @param encodedUserId - The encoded id of the user.
     * @return String of the base64 picture if exists. Return success = false, fail result for error.
     */
    public String  getUserPictureJson(String encodedUserId) {
        String pictureBase64 = null;
        if (!checkBubblePermission(PERMISSION_USER_PICTURE)) {
            return noPermissionErrorJson();
        }
        // The id is passed to the provider still encoded. No picture gives error 5.
        pictureBase64  = UserPictureProvider.getUserPictureBase64(encodedUserId);
        if (pictureBase64  == null ){
            return noDataErrorJson();
        }

        try {
            JSONObject pictureJson = new JSONObject ();
            // For example, picture data "iVBO..." becomes "data:image/png;base64,iVBO...".
            pictureJson.put(KEY_USER_PIC,  BASE64_IMAGE_PREFIX + pictureBase64 );

            return buildResult(true, pictureJson);
        }
        catch (Exception e) {
            return generalErrorJson();
        }
    }

    /**
     * JS API, gets the result of the context JSON.
     * @return the JSON result in DTO
     */
    public String getContextJson() {
        JSONObject contextJson;

        try {
            contextJson = new JSONObject();
            // The context id is encoded with the same IdEncoder as user ids, so the JS sees
            // matching encoded ids.
            contextJson.put(KEY_CONTEXT_ID, IdEncoder.encode(sodaContext.getContextId()));

            return buildResult(true, contextJson);
        }
        catch (JSONException e) {
            return generalErrorJson();
        }
    }

    /**
     * JS API, gets the Json payload.
     * @param sessionId - The session id the JS supplied
     */
    public String getPayloadJson(String sessionId) {
        String payload;

        try {
             // The provider gets the raw context id and bubble id together with the session id
             // the JS supplied. Any exception from it gives error 0.
             payload = SodaDataProvider.getPayload(sodaContext.getContextId(), bubbleId,sessionId);
        } catch (Exception e) {
            return generalErrorJson();
        }

        // No payload gives error 5. The same pattern applies to product id, session id and locale
        // below.
        if (payload == null) {
            return noDataErrorJson();

        } else {
            try {
                final JSONObject payloadJson = new JSONObject();
                payloadJson.put(KEY_PAYLOAD, payload);

                return buildResult(true, payloadJson);
            }
            catch (Exception e) {
                return generalErrorJson();
            }
        }
    }

    /**
     * JS API, gets the Json productId.
     */
    public String getProductIdJson() {
        String productId;

        try {
            productId = SodaIdProvider.getProductId();
        } catch (Exception e) {
            return generalErrorJson();
        }

        if (productId == null) {
            return noDataErrorJson();

        } else {
            try {
                final JSONObject payloadJson = new JSONObject();
                payloadJson.put(KEY_PRODUCT_ID, productId);

                return buildResult(true, payloadJson);
            }
            catch (Exception e) {
                return generalErrorJson();
            }
        }
    }

    /**
     * JS API, gets the last session id for this bubble
     */
    public String getLastSessionJson() {
        String sessionId = null;

        try {
            sessionId = SodaDataProvider.getLastSessionId(sodaContext.getContextId(), bubbleId);
        } catch (Exception e) {
            return generalErrorJson();
        }

        if (sessionId == null) {
            return noDataErrorJson();

        } else {
            try {
                final JSONObject sessionIdJson = new JSONObject();
                sessionIdJson.put(KEY_LAST_SESSION_ID, sessionId);

                return buildResult(true, sessionIdJson);
            }
            catch (Exception e) {
                return generalErrorJson();
            }
        }
    }

    /**
     * JS API, sends a Soda message.
     * @param messageJson - The JSON string that is passed into the method.
     * @param messageSentListener - An interface to call when done, with the proper result.
     */
    public void sendMessage(String messageJson, final MessageCallbacks.MessageSentListener messageSentListener) {
        MessageCallbacks.sendMessage(bubbleId, sodaContext, messageJson, new MessageCallbacks.MessageSentListener() {
            @Override
            public void onMessageSent() {
                messageSentListener.onMessageSent();
            }

            @Override
            public void onFailedToSendMessage(Exception e) {
                messageSentListener.onFailedToSendMessage(e);
            }
        });
    }

    /**
     * JS API, sends a Soda local message
     * @param messageJson - The JSON string of the message.
     */
    public void sendLocalMessage(String messageJson) {
        MessageCallbacks.sendLocalMessage(sodaContext, bubbleId, messageJson);
    }

    /**
     * JS API, sends a tracking event.
     * @param trackingUrl - The in-bubble tracking URL.
     * @param action - the action of the tracking event.
     */
    public void sendTrackingMessage(final String trackingUrl, final String action) {
        DurationUtils.sendTrackingEvent(context, trackingUrl, action);
    }

    /**
     * Copies the text to the clipboard.
     * @param text - the text to copy.
     * @return the JSON result.
     */
    public String copyToClipboard(final String text) {
        // ClipboardManager and ClipData used here exist from Honeycomb on. Older devices get error
        // 6.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            try {
                ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
                ClipData clip = ClipData.newPlainText(null, text);
                clipboard.setPrimaryClip(clip);

                // Success carries an empty object as the result.
                return buildResult(true, new JSONObject());

            } catch (Exception e) {
                Logger.log(TAG, Log.ERROR, "Failed to copy to clipboard: " + e.getLocalizedMessage());
                return generalErrorJson();
            }


        } else {
            // clipboard is unsupported
           return buildResult(false, buildError(ERROR_CODE_UNSUPPORTED_API_LEVEL));
        }
    }

    /**
     * Opens the URL in an external browser
     * @param url - The URL to load in the browser.
     */
    public String openInExternalBrowser(final String url) {
        // Unlike the clipboard call, this requires the OPEN_EXTERNAL_BROWSER or ALL grant.
        if (checkBubblePermission(PERMISSION_OPEN_EXTERNAL_BROWSER)) {
            try {
                Intent intent = new Intent(Intent.ACTION_VIEW).setData(Uri.parse(url));
                // Needed because the context need not be an Activity. Android rejects
                // startActivity from a non-Activity context without this flag, and that exception
                // becomes error 0 here.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(intent);

                return buildResult(true, new JSONObject());

            } catch (Exception e) {
                Logger.log(TAG, Log.ERROR, "Failed to open in external browser: " + e.getLocalizedMessage());
                return generalErrorJson();
            }

        } else {
            // doesn't have permission to open an external browser
            return noPermissionErrorJson();
        }
    }

    /**
     * Returns keyboard input languages from the operating system
     * @return Json string representation from the keyboard languages
     */
    public String getKeyboardInputLanguagesJson() {
        Set<String> keyboardLanguages = NetworkUtil.getKeyboardInputLanguages(context);

        // A null set and an empty set both give error 5.
        if (keyboardLanguages == null || keyboardLanguages.isEmpty()) {
            return noDataErrorJson();

        } else {
            final JSONArray keyboardLanguagesJson = new JSONArray();

            for (String currentLanguage: keyboardLanguages) {
                keyboardLanguagesJson.put(currentLanguage);
            }

            return buildResult(true, keyboardLanguagesJson);
        }
    }

    /**
     * Returns device's locale from the operating system
     * @return Json string representation from the device's locale
     */
    public String getLocaleJson() {
        String locale;

        try {
            locale = NetworkUtil.getLocale(context);
        } catch (Exception e) {
            return generalErrorJson();
        }

        if (locale == null) {
            return noDataErrorJson();

        } else {
            try {
                final JSONObject localeJson = new JSONObject();
                localeJson.put(KEY_LOCALE, locale);

                return buildResult(true, localeJson);
            }
            catch (Exception e) {
                return generalErrorJson();
            }
        }
    }

    /**
     * JSON error for no permission.
     * @return the JSON result.
     */
    private String noPermissionErrorJson() {
        return buildResult(false, buildError(ERROR_CODE_NO_PERMISSION));
    }

    /**
     * Converts user details to JSON.
     * @param user - The SodaUser object
     * @return the JSONObject.
     * @throws JSONException - error that occurs during conversion.
     */
    private JSONObject userDetailsToJson(SodaUser user) throws JSONException {
        JSONObject userDetails = new JSONObject();

        // Only the user id is encoded. Names go out as they are, and a null name drops its key
        // from the object.
        userDetails.put(KEY_USER_USERID, IdEncoder.encode(user.getUserId()));
        userDetails.put(KEY_USER_FIRSTNAME, user.getFirstName());
        userDetails.put(KEY_USER_LASTNAME, user.getLastName());
        userDetails.put(KEY_USER_USERNAME, user.getUserName());

        return userDetails;
    }

    /**
     * Converts a location to JSON.
     * @param location of type location.
     * @return - JSONObject representation
     * @throws JSONException - error that occurs during conversion.
     */
    private static JSONObject locationToJson(Location location) throws JSONException {
        JSONObject locationObj = new JSONObject();
        // Numbers are sent as strings, for example latitude 32.08 becomes "32.08".
        locationObj.put(KEY_LOC_LAT, String.valueOf(location.getLatitude()));
        locationObj.put(KEY_LOC_LON, String.valueOf(location.getLongitude()));
        locationObj.put(KEY_LOC_ACC, String.valueOf(location.getAccuracy()));
        locationObj.put(KEY_LOC_TS, DurationUtils.formatDate(location.getTime(), LOC_DATE_FORMAT));
        return locationObj;
    }

    /**
     * JSON error for no data provided.
     * @return the JSON result in DTO
     */
    private static String noDataErrorJson() {
        return buildResult(false, buildError(ERROR_CODE_DATA_UNAVAILABLE));
    }

    /**
     * JSON error for a general error.
     * @return the JSON result in DTO
     */
    private static String generalErrorJson() {
        return buildResult(false, buildError(ERROR_CODE_GENERAL));
    }

    /**
     * Builds the result error encoding and returns it in DTO.
     * @param code - error code
     * @return the JSON result in DTO
     */
    private static JSONObject buildError(int code) {
        JSONObject result = new JSONObject();
        try {
            result.put(RESULT_KEY_ERROR, code);
            return result;
        } catch (JSONException e) {
            return null;
        }
    }

    /**
     * Builds the result encoding.
     * @param success boolean whether the call succeeded
     * @param resultObj the result in JSONObject
     * @return the JSON result in DTO
     */
    private static String buildResult(boolean success, JSONObject resultObj) {
        // A null resultObj leaves out the "result" key. If building fails, null is returned to the
        // caller.
        JSONObject result = new JSONObject();
        try {
            result.put(RESULT_KEY_SUCCESS_INDICATOR, success);
            result.put(RESULT_KEY_RESULT, resultObj);
            return result.toString();
        } catch (JSONException e) {
            Logger.log(TAG, Log.ERROR, "Failed to build json result: " + e.getLocalizedMessage());
            return null;
        }
    }

    /**
     * Builds the result encoding.
     * @param success boolean whether the call succeeded
     * @param resultArray the result in JSONArray
     * @return the JSON result in DTO
     */
    private static String buildResult(boolean success, JSONArray resultArray) {
        JSONObject result = new JSONObject();
        try {
            result.put(RESULT_KEY_SUCCESS_INDICATOR, success);
            result.put(RESULT_KEY_RESULT, resultArray);
            return result.toString();
        } catch (JSONException e) {
            return null;
        }
    }

    /**
     * Checks whether there's location permission on the current device.
     * @param context - The application context.
     * @return Boolean value whether there's location permission on the current device.
     */
    private boolean checkLocationPermission(Context context) {
        return LocationUtil.hasLocationPermission(context);
    }

    /**
     * Checks whether the bubble was granted the given permission.
     * @return Boolean value whether the bubble's permissions contain the given one or ALL.
     */
    private boolean checkBubblePermission(String permission) {
        // A null permission list denies every check. "ALL" satisfies any permission.
        return (bubblePermissions != null && (bubblePermissions.contains(PERMISSION_ALL) || bubblePermissions.contains(permission)));
    }

    /**
     * Interface used for active location retrieval.
     */
    public interface ActiveLocationCallbacks {
        /**
         * Called when the operation is complete.
         * @param result the result of the operation.
         */
        void done(String result);
    }
}
