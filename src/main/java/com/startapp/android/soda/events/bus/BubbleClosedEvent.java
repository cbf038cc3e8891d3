/*
 * Bubble event announcing that a bubble closed; it carries only the inherited context and bubble
 * ids.
 */
package com.startapp.android.soda.events.bus;

public class BubbleClosedEvent extends BubbleEvent {

    public BubbleClosedEvent(String contextId, String bubbleId) {
        super(contextId, bubbleId);
    }

    @Override
    public String getEventType() {
        return "soda_event_type_bubble_closed";
    }

}
