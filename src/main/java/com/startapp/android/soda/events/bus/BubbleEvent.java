/*
 * Base for events tied to one bubble, adding the bubble id next to the context id from SodaEvent
 * in both the intent and toString.
 */
package com.startapp.android.soda.events.bus;

import android.content.Intent;

public abstract class BubbleEvent extends SodaEvent {

    private String bubbleId;

    public BubbleEvent(String contextId, String bubbleId) {
        super(contextId);
        this.bubbleId = bubbleId;
    }

    public String getBubbleId() {
        return bubbleId;
    }

    @Override
    public Intent buildBroadcastIntent() {
        // Calling super first keeps the action and context id; every subclass that adds extras
        // does the same.
        Intent intent = super.buildBroadcastIntent();
        intent.putExtra("soda_event_key_bubble_id", bubbleId);
        return intent;
    }

    @Override
    public String toString() {
        return super.toString() + ", bubbleId=" + bubbleId;
    }
}
