/*
 * Bubble event announcing that a bubble came back from the background, carrying only context and
 * bubble ids.
 */
package com.startapp.android.soda.events.bus;

public class BubbleReturnedFromBackgroundEvent extends BubbleEvent {

    public BubbleReturnedFromBackgroundEvent(String contextId, String bubbleId) {
        super(contextId, bubbleId);
    }

    @Override
    public String getEventType() {
        return "soda_event_type_bubble_returned_from_bg";
    }

}
