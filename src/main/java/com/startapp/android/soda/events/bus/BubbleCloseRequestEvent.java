/*
 * Bubble event asking for a bubble to close, carrying only the inherited context and bubble ids.
 */
package com.startapp.android.soda.events.bus;

public class BubbleCloseRequestEvent extends BubbleEvent {

    public BubbleCloseRequestEvent(String contextId, String bubbleId) {
        super(contextId, bubbleId);
    }

    @Override
    public String getEventType() {
        return "soda_event_type_close_bubble_request";
    }

}
