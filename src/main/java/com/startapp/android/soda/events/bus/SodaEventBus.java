/*
 * Static front over BroadcastManager, using the app context from AppContextProvider. Receivers
 * register for one event type at a time, and post turns an event into its broadcast intent and
 * sends it. Every method catches any exception and only logs it, so callers never see a failure
 * and cannot tell from here whether one happened.
 */
package com.startapp.android.soda.events.bus;

import android.content.BroadcastReceiver;
import android.content.IntentFilter;
import android.util.Log;

import com.startapp.android.common.BroadcastManager;
import com.startapp.android.common.info.Logger;
import com.startapp.android.soda.AppContextProvider;

public class SodaEventBus {

    private static final String TAG = "SodaEventBus";

    public static void register(BroadcastReceiver receiver, String eventType) {
        try{
            // The filter matches a single action, so a receiver that needs several event types
            // must register once for each getEventType value.
            BroadcastManager.getInstance(AppContextProvider.getContext()).registerReceiver(receiver, new IntentFilter(eventType));
        } catch (Exception e) {
            Logger.log(TAG, Log.ERROR, "Failed to register with error: " + e.getLocalizedMessage());
        }
    }

    public static void unregister(BroadcastReceiver receiver) {
        try{
            BroadcastManager.getInstance(AppContextProvider.getContext()).unregisterReceiver(receiver);
        } catch (Exception e) {
            Logger.log(TAG, Log.ERROR, "Failed to unregister with error: " + e.getLocalizedMessage());
        }
    }

    public static void post(SodaEvent event) {
        try{
            Logger.log(TAG, Log.DEBUG, "Posting Soda Event: " + event.toString());
            // The intent is built inside the try, so an exception thrown while a subclass adds its
            // extras is logged instead of reaching the caller.
            BroadcastManager.getInstance(AppContextProvider.getContext()).sendBroadcast(event.buildBroadcastIntent());
        } catch (Exception e){
            Logger.log(TAG, Log.ERROR, "Failed to post Soda Event: " + event.toString() + ", with error: " + e.getLocalizedMessage());
        }
    }
}
