/*
 * Bubble event for an incoming message; it adds the message's session id to the broadcast intent
 * next to the context and bubble ids.
 */
package com.startapp.android.soda.events.bus;

import android.content.Intent;

public class BubbleReceivedMessageEvent extends BubbleEvent {

    private String sessionId;

    public BubbleReceivedMessageEvent(String contextId, String bubbleId, String sessionId) {
        super(contextId, bubbleId);
        this.sessionId = sessionId;
    }

    @Override
    public String getEventType() {
        return "soda_event_type_incoming_message";
    }

    @Override
    public Intent buildBroadcastIntent(){
        Intent intent = super.buildBroadcastIntent();
        // Stored as given, so a null session id still goes into the intent, as a null extra.
        intent.putExtra("soda_event_key_session_id", sessionId);
        return intent;
    }

    public String getSessionId() {
        return sessionId;
    }
}
