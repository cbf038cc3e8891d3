/*
 * Bubble event announcing that a bubble was displayed, carrying only the inherited context and
 * bubble ids.
 */
package com.startapp.android.soda.events.bus;

public class BubbleDisplayedEvent extends BubbleEvent {

    public BubbleDisplayedEvent(String contextId, String bubbleId) {
        super(contextId, bubbleId);
    }

    @Override
    public String getEventType() {
        return "soda_event_type_bubble_displayed";
    }

}
