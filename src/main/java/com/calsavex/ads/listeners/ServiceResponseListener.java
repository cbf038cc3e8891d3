/*
 * Callback pair that receives either a parsed JSON response or a DIOError.
 */
package com.calsavex.ads.listeners;

import com.calsavex.ads.exceptions.DIOError;

import org.json.JSONObject;

public interface ServiceResponseListener {
    void onSuccessResponse(JSONObject response);
    void onError(DIOError error);
}
