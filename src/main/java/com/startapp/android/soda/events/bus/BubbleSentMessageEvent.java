/*
 * Bubble event for an outgoing message; it attaches the raw message JSON string under its own key,
 * so receivers get it unparsed.
 */
package com.startapp.android.soda.events.bus;

import android.content.Intent;

public class BubbleSentMessageEvent extends BubbleEvent {

    private String sodaMessage;

    public BubbleSentMessageEvent(String contextId, String bubbleId, String sodaMessage) {
        super(contextId, bubbleId);
        this.sodaMessage = sodaMessage;
    }

    public String getSodaMessage() {
        return sodaMessage;
    }

    @Override
    public Intent buildBroadcastIntent() {
        Intent intent = super.buildBroadcastIntent();
        // The key differs from the one the local-message event uses, so receivers can tell the two
        // kinds of message apart.
        intent.putExtra("soda_event_key_outgoing_soda_message", sodaMessage);
        return intent;
    }

    @Override
    public String getEventType() {
        return "soda_event_type_outgoing_message";
    }

}
